/*
 * Lists local image folders from Util.LocalImgFileList as "name（count）" rows. Tapping a row
 * returns that folder's FileTraversal under "data" with RESULT_OK and closes the screen. The back
 * button closes without setting a result.
 */
package com.landatro.chaoyangmrb.others.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.common.base.BaseActivity;
import com.landatro.chaoyangmrb.common.engine.FileTraversal;
import com.landatro.chaoyangmrb.common.engine.Util;
import com.landatro.chaoyangmrb.common.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片文件夹列表：选中的文件夹以 "data" 返回给 PhotosActivity
 */
public class PhotosListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private TitleBarView titleBarView;
    private ListView lv_folders;
    private List<FileTraversal> locallist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.initWindow();
        // titleBarView and lv_folders are set in initWidget and used right after this call, so
        // that call has to come first.
        super.onCreate(savedInstanceState);
        titleBarView.setTitleText("选择相册");
        titleBarView.setBtnLeft(R.mipmap.nav_back);
        titleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Names are built in the same order as locallist, so a row position indexes the matching
        // folder in onItemClick.
        locallist = new Util(this).LocalImgFileList();
        List<String> names = new ArrayList<>();
        for (FileTraversal folder : locallist) {
            // Uses full-width parentheses around the file count, for example "Camera（12）".
            names.add(folder.filename + "（" + folder.filecontent.size() + "）");
        }
        lv_folders.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        lv_folders.setOnItemClickListener(this);
    }

    @Override
    protected int getLayoutView() {
        return R.layout.activity_photos_list;
    }

    @Override
    public void initWidget() {
        titleBarView = (TitleBarView) findViewById(R.id.title_bar);
        lv_folders = (ListView) findViewById(R.id.lv_folders);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // putSerializable accepts FileTraversal because that class is Serializable. The whole
        // folder object, including its file list, is copied into the result.
        bundle.putSerializable("data", locallist.get(position));
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }
}
