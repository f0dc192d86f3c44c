/*
 * Reads every image path from the external media store, newest modification first, and groups the
 * paths by parent directory into FileTraversal entries. Rows whose file no longer exists on disk
 * are skipped. The grouping keeps insertion order, so folders come out in the order of their
 * newest image, and the paths inside each folder stay newest first.
 */
package com.landatro.chaoyangmrb.common.engine;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地图片查询：按所在文件夹分组
 */
public class Util {

    private Context context;

    public Util(Context context) {
        this.context = context;
    }

    /**
     * 查询媒体库中的所有图片，按文件夹分组（最新的图片在前）
     */
    public List<FileTraversal> LocalImgFileList() {
        // Keyed by the full parent path rather than the folder name, so two folders with the same
        // name stay separate. LinkedHashMap keeps first-seen order.
        Map<String, FileTraversal> folders = new LinkedHashMap<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        // A null cursor produces an empty list.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                File file = new File(path);
                // Media store rows whose file is missing are dropped before any folder is created,
                // so no empty folder can appear.
                if (!file.exists()) {
                    continue;
                }
                String dir = file.getParent();
                FileTraversal folder = folders.get(dir);
                if (folder == null) {
                    folder = new FileTraversal();
                    folder.filename = file.getParentFile().getName();
                    folders.put(dir, folder);
                }
                folder.filecontent.add(path);
            }
            cursor.close();
        }
        return new ArrayList<>(folders.values());
    }
}
