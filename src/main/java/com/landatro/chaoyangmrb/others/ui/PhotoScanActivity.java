/*
 * A full-screen pager over local image paths from the "images" extra. The pager starts at
 * "position", and the title shows the current index out of the total. When "isdel" is true, a
 * right-side delete action removes the current image from the list and rebuilds the pages;
 * removing the last image closes the screen. Every close goes through the overridden finish, which
 * returns the current list as the result.
 */
package com.landatro.chaoyangmrb.others.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.common.base.BaseActivity;
import com.landatro.chaoyangmrb.common.view.TitleBarView;

import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 * 大图浏览：左右滑动查看 "images"，从第 "position" 张开始；"isdel" 为 true 时可删除当前图片。
 * 关闭时以 "M_LIST" 带回剩下的图片路径
 */
public class PhotoScanActivity extends BaseActivity implements View.OnClickListener {
    private TitleBarView titleBarView;
    private ViewPager vp_photos;
    private ArrayList<String> images;
    private PagerAdapter photoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.initWindow();
        // titleBarView and vp_photos are assigned only in initWidget, so this code relies on
        // super.onCreate having already run it before they are used below.
        super.onCreate(savedInstanceState);
        images = getIntent().getStringArrayListExtra("images");
        // A missing extra becomes an empty list so later size calls do not hit null.
        if (images == null) {
            images = new ArrayList<>();
        }
        titleBarView.setBtnLeft(R.mipmap.nav_back);
        titleBarView.getBtnLeft().setOnClickListener(this);
        // The delete listener is attached only when "isdel" is true, so without it the
        // title_tv_right case in onClick is never reached.
        if (getIntent().getBooleanExtra("isdel", false)) {
            titleBarView.setRightText("删除");
            titleBarView.getRightText().setOnClickListener(this);
        }

        photoAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                PhotoView photoView = new PhotoView(container.getContext());
                // fitCenter shows the whole image, unlike the center-cropped grid cells, and
                // PhotoView adds zoom.
                Glide.with(PhotoScanActivity.this).load(new File(images.get(position))).fitCenter().into(photoView);
                container.addView(photoView);
                return photoView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes the pager drop and rebuild every page on
                // notifyDataSetChanged. After a delete, each slot then reloads the image now at
                // its index instead of keeping the removed one.
                return POSITION_NONE;
            }
        };
        vp_photos.setAdapter(photoAdapter);
        vp_photos.setCurrentItem(getIntent().getIntExtra("position", 0));
        vp_photos.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex();
            }
        });
        // The page listener is added after setCurrentItem, so the first title has to be set here.
        showIndex();
    }

    @Override
    protected int getLayoutView() {
        return R.layout.activity_photo_scan;
    }

    @Override
    public void initWidget() {
        titleBarView = (TitleBarView) findViewById(R.id.title_bar);
        vp_photos = (ViewPager) findViewById(R.id.vp_photos);
    }

    private void showIndex() {
        // For example, current item 2 with 5 images shows "3/5".
        titleBarView.setTitleText((vp_photos.getCurrentItem() + 1) + "/" + images.size());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn_left:
                finish();
                break;
            case R.id.title_tv_right:
                // Removes by index, since the argument is an int. The pager then rebuilds, and
                // showIndex reads the new current item and size.
                images.remove(vp_photos.getCurrentItem());
                if (images.isEmpty()) {
                    finish();
                } else {
                    photoAdapter.notifyDataSetChanged();
                    showIndex();
                }
                break;
        }
    }

    /**
     * 返回键和左上角返回都带回剩下的图片
     */
    @Override
    public void finish() {
        // The result is RESULT_OK with the current list even if nothing was deleted. It is the
        // same ArrayList read from the intent, minus any deletions.
        Intent intent = new Intent();
        intent.putStringArrayListExtra("M_LIST", images);
        setResult(RESULT_OK, intent);
        super.finish();
    }
}
