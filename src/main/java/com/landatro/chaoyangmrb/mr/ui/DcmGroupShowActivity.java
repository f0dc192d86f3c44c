/*
 * Shows a grid of image groups received through intent extras and returns the one the user taps.
 * onCreate reads "dcmGroupList", "groupIndex" and "docIndex", sizes square cells to about a
 * quarter of the screen width, and passes all three values to DicomDisplayAdapter. A tap returns
 * the chosen DcmGroupInfo and its grid position with RESULT_OK.
 */
package com.landatro.chaoyangmrb.mr.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.common.base.BaseActivity;
import com.landatro.chaoyangmrb.common.view.TitleBarView;
import com.landatro.chaoyangmrb.mr.dicom.DicomDisplayAdapter;
import com.landatro.chaoyangmrb.mr.vo.DcmGroupInfo;
import com.landatro.chaoyangmrb.mr.vo.DocIndex;
import com.landatro.chaoyangmrb.utils.DensityUtil;
import com.dorredor.frame.utils.encrypt.SystemBarUtils;

import java.util.ArrayList;

/**
 * 影像列表
 */
public class DcmGroupShowActivity extends BaseActivity {

    private TitleBarView titleBarView;
    private ArrayList<DcmGroupInfo> dcmGroupInfoList;
    private GridView dcmGroupGrid;
    private DicomDisplayAdapter dicomDisplayAdapter;
    private DocIndex docIndex;
    private int groupIndex;

    @Override
    protected int getLayoutView() {
        return R.layout.activity_dcm_group_layout;
    }

    @Override
    public void initWidget() {
        titleBarView = (TitleBarView) findViewById(R.id.title_bar);
        dcmGroupGrid = (GridView) findViewById(R.id.dcm_group_grid);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        dcmGroupInfoList = (ArrayList<DcmGroupInfo>) bundle.getSerializable("dcmGroupList");
        // The incoming index is only passed on to the adapter. The result carries the tapped
        // position instead.
        groupIndex = bundle.getInt("groupIndex");
        docIndex = (DocIndex) bundle.getSerializable("docIndex");
        initTitleBar();
        // A 6 dp margin converted to pixels is taken off the screen width, and the rest is split
        // into four square cells. If the width is 1080 px and the margin converts to 16 px, the
        // result is (1080 − 16) / 4 = 266, and 266 + 0.5 is cast down to 266.
        int itemwh = (int) (((SystemBarUtils.getScreenWidth(this) - DensityUtil.dp2px(this, 3 * 2)) / 4) + 0.5f);
        dicomDisplayAdapter = new DicomDisplayAdapter(this, itemwh, itemwh);
        dcmGroupGrid.setAdapter(dicomDisplayAdapter);
        dicomDisplayAdapter.addDatas(dcmGroupInfoList,docIndex,groupIndex);
        initListener();
    }

    private void initTitleBar() {
        titleBarView.setTitleText("全部");
        titleBarView.setBtnLeft(R.mipmap.go_back);
        titleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initListener() {
        dcmGroupGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The grid position indexes the list that was passed in, so the adapter has to
                // show the groups in list order.
                DcmGroupInfo dcmGroupInfo = dcmGroupInfoList.get(position);
                Bundle bundle = new Bundle();
                bundle.putSerializable("dcmGroup", dcmGroupInfo);
                // The result's groupIndex is the tapped position, which replaces the index this
                // screen was opened with.
                bundle.putInt("groupIndex", position);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }
}
