/*
 * Lets the user classify a batch of photos passed in the "filelist" extra, with one
 * MrPhotoClassifyFragment page per path in a ViewPager. On creation it makes sure every path has a
 * row in the ReportClassifyDbHelper store. The left title button asks for confirmation, then
 * blanks the stored fields for every path and closes. The right button hands the paths to
 * CacheUtils.saveNewMrPhotos and closes.
 */
package com.landatro.chaoyangmrb.mr.ui;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.common.Constant;
import com.landatro.chaoyangmrb.common.base.BaseActivity;
import com.landatro.chaoyangmrb.common.db.db.ReportClassifyDbHelper;
import com.landatro.chaoyangmrb.common.view.TitleBarView;
import com.landatro.chaoyangmrb.mr.adapter.MrClassifyAdapter;
import com.landatro.chaoyangmrb.utils.CacheUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 照片分类
 */
public class MrClassifyActivity extends BaseActivity implements View.OnClickListener {
    private TitleBarView titleBarView;
    private TextView leftText;
    private TextView rightText;
    private ViewPager vp_viewPager;
    private ReportClassifyDbHelper dbHelper;
    /**
     * Photo paths from the intent. They drive the pages, the database rows and the final save.
     */
    private ArrayList<String> filelist;

    private ArrayList<Fragment> fragmentList;
    private String customCamera_tagFlag;

    @Override
    protected int getLayoutView() {
        return R.layout.activity_mr_classify;
    }

    @Override
    public void initWidget() {
        titleBarView = (TitleBarView) findViewById(R.id.title_bar);
        vp_viewPager = (ViewPager) findViewById(R.id.vp_viewPager);
        leftText = titleBarView.getLeftText();
        rightText = titleBarView.getRightText();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData reads titleBarView and vp_viewPager, so initWidget must already have set them
        // when this runs.
        initData();
        initListener();

    }

    private void initData() {
        filelist = getIntent().getStringArrayListExtra("filelist");
        customCamera_tagFlag = getIntent().getStringExtra(Constant.CUSTOMCAMERA_TAGFLAG);

        titleBarView.setTitleText("上传图片");
        titleBarView.setLeftText("取消");
        titleBarView.setRightText("确定");

        // The fragments must exist before the adapter, because setData receives fragmentList.
        initClassifyFragment();
        MrClassifyAdapter mrClassifyAdapter = new MrClassifyAdapter(getSupportFragmentManager());

        mrClassifyAdapter.setData(fragmentList);
        vp_viewPager.setAdapter(mrClassifyAdapter);
        initDataBase();
    }

    /**
     * 创建数据库,用来保存文件的相关信息
     */
    private void initDataBase() {
        // Creates the helper only if none exists; it is closed once every path has been handled.
        if (dbHelper == null) {
            dbHelper = new ReportClassifyDbHelper(MrClassifyActivity.this);
        }
        for (String filePath : filelist) {
            Cursor cursor = dbHelper.selectByPath(filePath);
            if (cursor != null) {
                // A path with no stored row gets one with four empty fields, so the classify pages
                // and cancel have a row to update.
                if (!cursor.moveToNext()) {
                    dbHelper.insert(filePath, "", "", "", "");
                } else {
                    while (cursor.moveToNext()) {
                        String cursorPath = cursor.getString(cursor.getColumnIndex("path"));
                        if (!TextUtils.isEmpty(cursorPath) && !cursorPath.equals(filePath)) {
                            dbHelper.insert(filePath, "", "", "", "");
                        }
                    }
                }
                // Each cursor is closed per path before the next query.
                cursor.close();
            }
        }
        dbHelper.close();
    }

    private void initListener() {
        leftText.setOnClickListener(this);
        rightText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_tv_left:
                // A null negative listener just dismisses the dialog and keeps the activity open.
                new AlertDialog.Builder(this)
                        .setMessage(R.string.tip_quit_upload_photo)
                        .setNegativeButton(R.string.dialog_navigative_txt, null)
                        .setPositiveButton(R.string.dialog_positive_txt, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A fresh helper is used here because initDataBase closed its own.
                                ReportClassifyDbHelper dbHelper = new ReportClassifyDbHelper(MrClassifyActivity.this);
                                for (String filePath : filelist) {
                                    // Cancel empties the four fields for each path rather than
                                    // deleting the rows.
                                    dbHelper.updateByPath(filePath, "", "", "", "");
                                }
                                dbHelper.close();
                                finish();
                            }
                        })
                        .show();
                break;
            case R.id.title_tv_right:
                // Confirm saves the path list through CacheUtils and closes; the database rows are
                // left as they are.
                CacheUtils.saveNewMrPhotos(this, filelist);
                finish();
                break;

        }
    }

    /**
     * Builds one fragment per path and reuses an existing list after clearing it, so a rebuild
     * adds no duplicates. The page label is (i + 1), File.separator, then the total, so the third
     * of five photos reads "3/5" on Android. A null or empty filelist leaves fragmentList
     * untouched.
     */
    private void initClassifyFragment() {
        if (filelist != null && filelist.size() > 0) {
            if (fragmentList == null) {
                fragmentList = new ArrayList<>();
            } else {
                fragmentList.clear();
            }
            for (int i = 0; i < filelist.size(); i++) {
                String path = filelist.get(i);
                Bundle bundle = new Bundle();
                bundle.putString("photoPath", path);
                bundle.putString("pageIndex", String.valueOf(i + 1) + File.separator + String.valueOf(filelist.size()));
                MrPhotoClassifyFragment mrPhotoClassifyFragment = new MrPhotoClassifyFragment();
                mrPhotoClassifyFragment.setArguments(bundle);
                fragmentList.add(mrPhotoClassifyFragment);
            }
        }
    }
}
