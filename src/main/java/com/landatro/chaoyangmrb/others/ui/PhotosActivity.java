/*
 * Lets the user pick image files from one local folder shown in a grid, then hands the chosen
 * paths on. onCreate asks the media scanner to scan external storage and loads the local folder
 * list through Util. initDate then picks the folder to show: a FileTraversal passed in under
 * "data", or else a folder named "Camera" or "DCIM". Grid taps go through onItemClickClass, which
 * keeps the chosen paths in filelist. The right title text sends filelist back to the caller or on
 * to MrClassifyActivity, depending on the tag flag, and the left text opens PhotosListActivity so
 * onActivityResult can swap in another folder.
 */
package com.landatro.chaoyangmrb.others.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.common.Constant;
import com.landatro.chaoyangmrb.common.base.BaseActivity;
import com.landatro.chaoyangmrb.common.engine.FileTraversal;
import com.landatro.chaoyangmrb.common.engine.Util;
import com.landatro.chaoyangmrb.common.view.TitleBarView;
import com.landatro.chaoyangmrb.mr.ui.MrClassifyActivity;
import com.landatro.chaoyangmrb.others.adapter.PhotosAdapter;

import java.util.ArrayList;
import java.util.List;

public class PhotosActivity extends BaseActivity implements View.OnClickListener {
    private TitleBarView titleBarView;
    private PhotosAdapter photosAdapter;
    private GridView gv_photos;
    private FileTraversal fileTraversal;
    private ArrayList<String> filelist;
    private List<FileTraversal> locallist;
    private Util util;
    /**
     * Being static, this value is shared by every instance of this activity and outlives it;
     * nothing in this class assigns it, so it keeps whatever value other code last set.
     */
    public static boolean isSingleSelecte = false; //是否为点击单个图片时传送数据，true：执行传送
    /**
     * An empty or absent tag makes the confirm button return the paths as a result instead of
     * opening the classify screen.
     */
    private String customCamera_tagFlag = "";           //跳转到拍照界面的标签

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.initWindow();
        super.onCreate(savedInstanceState);
        // The scan request for the external storage root is broadcast before the folder list is
        // read below.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory())));

        util = new Util(this);
        // May be null; initDate checks for that before searching it.
        locallist = util.LocalImgFileList();
        initTitleBar();
        initDate();
    }

    @Override
    protected int getLayoutView() {
        return R.layout.activity_medicine_photos;
    }

    @Override
    public void initWidget() {
        titleBarView = findViewById(R.id.title_bar);
        gv_photos = findViewById(R.id.gv_photos);
    }

    /**
     * Resets filelist, so the selection always starts empty when the screen is built.
     */
    private void initDate() {
        filelist = new ArrayList<>();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        FileTraversal data = null;
        if (null != bundle) {
            data = (FileTraversal) bundle.get("data");
        }
        // getStringExtra returns null when the extra is missing; TextUtils.isEmpty later treats
        // null and "" alike.
        customCamera_tagFlag = intent.getStringExtra(Constant.CUSTOMCAMERA_TAGFLAG);   //返回的标签
        if (data != null) {
            fileTraversal = data;
        } else {
            if (locallist != null) {
                // There is no break, so when several folders match, the last one wins; for the
                // list [DCIM, Camera], Camera is shown.
                for (int i = 0; i < locallist.size(); i++) {
                    if ("Camera".equals(locallist.get(i).filename) || "DCIM".equals(locallist.get(i).filename)) {
                        fileTraversal = locallist.get(i);
                    }
                }
            }
        }
        // If no folder was passed and none matched, no adapter is set and the grid stays empty;
        // confirming then returns an empty list.
        if (fileTraversal != null) {
            photosAdapter = new PhotosAdapter(this, fileTraversal.filecontent, onItemClickClass);
            gv_photos.setAdapter(photosAdapter);
        }

    }

    private void initTitleBar() {

        titleBarView.setTitleText("选择图片");
        titleBarView.setRightText("确定");
        titleBarView.setLeftText("列表");

        TextView leftText = titleBarView.getLeftText();
        leftText.setOnClickListener(this);

        TextView rightText = titleBarView.getRightText();
        rightText.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_tv_left:
                Intent intent = new Intent(this, PhotosListActivity.class);
                setResult(4102, intent);
                // The reply to request 8198 is handled in onActivityResult, which replaces the
                // folder on screen.
                startActivityForResult(intent, 8198);
                break;
            case R.id.title_tv_right:
                // With no tag, the paths go back to the caller under the "photos" key.
                if (TextUtils.isEmpty(customCamera_tagFlag)) {
                    Intent intent_result = new Intent();
                    intent_result.putStringArrayListExtra("photos", filelist);
                    setResult(4102, intent_result);
                    finish();
                } else if (Constant.CUSTOMCAMERA_TAGFLAG_NEWMEDICINE.equals(customCamera_tagFlag)) {
                    Intent intent_classify = new Intent(this, MrClassifyActivity.class);
                    intent_classify.putStringArrayListExtra("filelist", filelist);
                    startActivity(intent_classify);
                    finish();
                } else if (Constant.CUSTOMCAMERA_TAGFLAG_EDITMEDICINE.equals(customCamera_tagFlag)) {
                    Intent intent_classify = new Intent(this, MrClassifyActivity.class);
                    intent_classify.putExtra(Constant.CUSTOMCAMERA_TAGFLAG, customCamera_tagFlag);
                    intent_classify.putStringArrayListExtra("filelist", filelist);
                    startActivity(intent_classify);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {

            case 8198:
                if (intent != null) {
                    Bundle bundle = intent.getExtras();
                    if (null != bundle) {
                        FileTraversal data = (FileTraversal) bundle.get("data");
                        // A reply without "data" keeps the current folder, but the branch below
                        // still runs for it.
                        if (data != null) {
                            fileTraversal = data;
                        }
                        if (fileTraversal != null) {
                            // Earlier selections are dropped whenever the grid is rebuilt, even
                            // when the folder has not changed.
                            filelist.clear();
                            photosAdapter = new PhotosAdapter(this, fileTraversal.filecontent, onItemClickClass);
                            gv_photos.setAdapter(photosAdapter);
                        }
                    }
                }

                break;
            default:
                break;
        }

    }

    /**
     * Position indexes fileTraversal.filecontent, the same list given to the adapter, so it maps
     * straight to a file path.
     */
    PhotosAdapter.OnItemClickClass onItemClickClass = new PhotosAdapter.OnItemClickClass() {

        @Override
        public void OnItemClick(View v, int Position, ImageButton ibSelect) {
            if (!isSingleSelecte) {
                String filePath = fileTraversal.filecontent.get(Position);
                // Multi-select toggles by string equality, so a path is held at most once; tapping
                // it again unchecks and removes it.
                if (filelist.contains(filePath)) {
                    ibSelect.setImageResource(R.mipmap.checkbox_unselected);
                    filelist.remove(filePath);
                } else {
                    ibSelect.setImageResource(R.mipmap.checkbox_selected);
                    filelist.add(filePath);
                }
            } else {
                String filePath = fileTraversal.filecontent.get(Position);
                ibSelect.setImageResource(R.mipmap.checkbox_selected);
                filelist.add(filePath);
                // In single-select mode the first tap makes the size 1, so that path is returned
                // at once and the activity closes.
                if (filelist.size() == 1) {
                    Intent intent_result = new Intent();
                    intent_result.putStringArrayListExtra("photos", filelist);
                    setResult(4102, intent_result);
                    PhotosActivity.this.finish();
                }
            }

        }
    };

}
