/*
 * Shows the DICOM image series for one document index, one series group at a time. Loading runs in
 * two asynchronous steps: the group list is fetched first, and then the file list for the current
 * group is fetched. The images from every file in that group are joined into one list and handed
 * to the surface view, with the seek bar, the position text and the group indicator kept in step.
 * Group switches come from surface view callbacks or from the group picker activity, and each one
 * goes through handleDcmFileInfo, which shows the file infos cached on the group or fetches them
 * first. A Handler-driven task also polls /proc/self/net/dev and works out byte deltas between
 * polls.
 */
package com.landatro.chaoyangmrb.mr.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.common.base.BaseActivity;
import com.landatro.chaoyangmrb.common.http.BaseEntry;
import com.landatro.chaoyangmrb.common.http.BaseEntryResponse;
import com.landatro.chaoyangmrb.common.http.HttpHelper;
import com.landatro.chaoyangmrb.common.http.UrlWrapper;
import com.landatro.chaoyangmrb.common.view.CustomProgressView;
import com.landatro.chaoyangmrb.common.view.Panel;
import com.landatro.chaoyangmrb.common.view.TitleBarView;
import com.landatro.chaoyangmrb.mr.dicom.BackGestureListener;
import com.landatro.chaoyangmrb.mr.dicom.DicomShowSurfaceView;
import com.landatro.chaoyangmrb.mr.dicom.OnActivityMovementListener;
import com.landatro.chaoyangmrb.mr.vo.DcmFileInfo;
import com.landatro.chaoyangmrb.mr.vo.DcmGroupInfo;
import com.landatro.chaoyangmrb.mr.vo.DcmImg;
import com.landatro.chaoyangmrb.mr.vo.DcmTag;
import com.landatro.chaoyangmrb.mr.vo.DocIndex;
import com.landatro.chaoyangmrb.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DcmImageShowActivity extends BaseActivity implements OnActivityMovementListener, View.OnClickListener {

    private TitleBarView title_bar;
    private DicomShowSurfaceView mySurfaceView;
    private ImageButton previousBtn;
    private ImageButton nextBtn;
    private ImageButton playSetBtn;
    private SeekBar seekBar;
    private TextView tagPatientName;
    private TextView tagPicDate;
    private TextView tagPicTime;
    private TextView tagMrn;
    private TextView tagPicSize;
    private TextView tagWindowWidth;
    private TextView tagWindowLoc;
    private TextView tagDicom;
    private Panel tagPanel;
    private ImageView tipIcon;
    private LinearLayout tagContent;
    private CustomProgressView customProgressView;
    private TextView imgPosView;
    private ImageView playSetIcon;
    private LinearLayout bottomLine;
    private TextView dicomIndicator;

    GestureDetector mGestureDetector;
    /**
     * Gates the back-gesture check in dispatchTouchEvent; while true, a gesture the detector
     * consumes never reaches the views.
     */
    private boolean mNeedBackGesture = true;
    /**
     * Set and cleared by the seek bar's start and stop tracking callbacks.
     */
    private boolean isTouching = false;//true为手指触碰中...
    private DocIndex docIndex;
    /**
     * Stays null until the first request succeeds, so group navigation and the group picker do
     * nothing before then.
     */
    private ArrayList<DcmGroupInfo> dcmGroupList = null;
    /**
     * The element of dcmGroupList at currentGroupIndex; file infos fetched for it are cached on
     * this object, so returning to a group does not fetch again.
     */
    private DcmGroupInfo currentDcmGroup;

    private int currentGroupIndex = 0;//当前组Index
    /**
     * Total image count across all files of the current group; used as the denominator of the
     * position text.
     */
    private int currentGroupImgNum;//当前组的图片数
    /**
     * Zero-based index of the image shown, reported by the surface view; the position text adds
     * one.
     */
    private int currentDisplayPos = 0;//当前显示张数的坐标

    /**
     * Passed to startActivityForResult when opening the group picker and matched in
     * onActivityResult.
     */
    private static final int REQUEST_DCM_GROUP_CODE = 0x1000;//请求影像组值

    /**
     * Receives play state, position and group-switch requests from the surface view.
     */
    private DicomShowSurfaceView.AnimationStatusChangeListener animationStatusChangeListener = new DicomShowSurfaceView.AnimationStatusChangeListener() {
        @Override
        public void animationStatusChange(int status) {
            // Only PLAY_STATUS is tested; every other status sets the other icon.
            if (status == DicomShowSurfaceView.PLAY_STATUS)//播放中，更改播放icon
                playSetBtn.setImageResource(R.drawable.play_icon_selector);
            else
                playSetBtn.setImageResource(R.drawable.stop_icon_selector);
        }

        @Override
        public void currentPosChange(int currentPos) {
            // If the value changes, setProgress fires the seek bar listener in initData with
            // fromUser false.
            seekBar.setProgress(currentPos);
            currentDisplayPos = currentPos;
            // Sent through the handler, which is bound to the thread that built the activity, so
            // the text update runs there.
            Message message = Message.obtain();
            message.what = SHOW_DCM_IMG_NUM;
            handler.sendMessage(message);
        }

        @Override
        public void previousDicomGroup() {
            // Group switches are ignored until the group list has loaded.
            if (dcmGroupList != null) {
                // At index 0 the index stays unchanged and a toast is shown.
                if (currentGroupIndex - 1 >= 0) {
                    currentGroupIndex = currentGroupIndex - 1;
                    currentDcmGroup = dcmGroupList.get(currentGroupIndex);
                    handleDcmFileInfo();
                } else {
                    ToastUtils.showToast("当前已是第一张");
                }
            }
        }

        @Override
        public void nextDicomGroup() {
            if (dcmGroupList != null) {
                // With 3 groups, index 2 is the last one; asking for the next group there only
                // shows a toast.
                if (currentGroupIndex + 1 < dcmGroupList.size()) {
                    currentGroupIndex = currentGroupIndex + 1;
                    currentDcmGroup = dcmGroupList.get(currentGroupIndex);
                    handleDcmFileInfo();
                } else {
                    ToastUtils.showToast("当前已是最后一张");
                }
            }
        }
    };

    private static final int UPDATE_DCM_TAG = 0X1001;
    private static final int SHOW_NET_TRAFFIC = 0X1002;
    private static final int SHOW_DCM_IMG_NUM = 0X1;
    /**
     * Built without a Looper argument, so it uses the looper of the creating thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_DCM_IMG_NUM:
                    imgPosView.post(new Runnable() {
                        @Override
                        public void run() {
                            // For example, currentDisplayPos 4 in a group of 20 images shows
                            // "5/20".
                            imgPosView.setText((currentDisplayPos + 1) + "/" + currentGroupImgNum);
                        }
                    });
                    break;
                case UPDATE_DCM_TAG:
                    break;
            }
        }
    };

    /**
     * Implements OnActivityMovementListener by handing over to the normal back handling.
     */
    @Override
    public void doBack() {
        onBackPressed();
    }

    /**
     * On recreation the saved docIndex is used, otherwise the intent extra; this must run before
     * getDcmGroupInfoByServer, which skips the request while docIndex is null.
     */
    public void setSaveInstanceState(Bundle instanceState) {
        if (instanceState != null) {
            docIndex = (DocIndex) instanceState.getSerializable("docIndex");
        } else {
            docIndex = (DocIndex) getIntent().getExtras().getSerializable("docIndex");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the key setSaveInstanceState reads back.
        outState.putSerializable("docIndex", docIndex);
    }

    @Override
    protected int getLayoutView() {
        return R.layout.activity_medicine_imagevideo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps below use fields assigned in initWidget, so those views must be bound by the
        // time super.onCreate returns.
        super.onCreate(savedInstanceState);
        initSystemBar(this, android.R.color.black);
        initTitleBar();
        setSaveInstanceState(savedInstanceState);
        // The request is asynchronous, so initData and initListener finish before any response
        // arrives.
        getDcmGroupInfoByServer();
        initData();
        initListener();
        initGestureDetector();
    }


    @Override
    public void initWidget() {
        title_bar = (TitleBarView) findViewById(R.id.title_bar);
        title_bar.setTitleBarBackGroundColor(getResources().getColor(android.R.color.black));
        mySurfaceView = (DicomShowSurfaceView) findViewById(R.id.dicom_img_show);
        previousBtn = (ImageButton) findViewById(R.id.previous);
        nextBtn = (ImageButton) findViewById(R.id.next);
        playSetBtn = (ImageButton) findViewById(R.id.play_set);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        tagPatientName = (TextView) findViewById(R.id.tag_patient_name);
        tagPicDate = (TextView) findViewById(R.id.tag_pic_date);
        tagPicTime = (TextView) findViewById(R.id.tag_pic_time);
        tagMrn = (TextView) findViewById(R.id.tag_patient_mrn);
        tagPicSize = (TextView) findViewById(R.id.tag_pic_size);
        tagWindowWidth = (TextView) findViewById(R.id.tag_window_width);
        tagWindowLoc = (TextView) findViewById(R.id.tag_window_loc);
        tagDicom = (TextView) findViewById(R.id.tag_dicom);
        tagPanel = (Panel) findViewById(R.id.tags_panel);
        tipIcon = (ImageView) findViewById(R.id.tip_icon);
        tagContent = (LinearLayout) findViewById(R.id.show_section);
        customProgressView = (CustomProgressView) findViewById(R.id.custom_progress);
        imgPosView = (TextView) findViewById(R.id.img_pos);
        playSetIcon = (ImageView) findViewById(R.id.play_set_icon);
        bottomLine = (LinearLayout) findViewById(R.id.bottom_line);
        dicomIndicator = (TextView) findViewById(R.id.dicom_indicator);
    }

    /**
     * First request: fetches the group list for hospitalNo and imageAccNo, selects the group at
     * currentGroupIndex (0 on first load) and chains the file request. The progress view shown
     * here is hidden by the file request.
     */
    private void getDcmGroupInfoByServer() {
        if (docIndex != null) {
            HttpHelper.get(UrlWrapper.getRequestUrl("/app/dcm/getSerialIdGroup##1.0.0##", new String[]{"hospitalNo", "imageAccNo"}, new String[]{docIndex.getHospitalNo(), docIndex.getImageAccNo()}), new BaseEntryResponse() {
                @Override
                public void onStart() {
                    super.onStart();
                    customProgressView.setVisibility(View.VISIBLE);
                }

                @Override
                public void success(BaseEntry baseEntry) {
                    super.success(baseEntry);
                    // Cast to ArrayList because the list is put into a Bundle as a Serializable
                    // when the group picker opens.
                    dcmGroupList = (ArrayList<DcmGroupInfo>) JSON.parseArray(baseEntry.getData(), DcmGroupInfo.class);
                    if (dcmGroupList != null && dcmGroupList.size() > 0) {
                        currentDcmGroup = dcmGroupList.get(currentGroupIndex);
                        if (currentDcmGroup != null) {
                            getDcmFileByserialIdFromServer();
                        }
                    }
                }
            });
        }
    }

    /**
     * Second request: fetches the file infos for currentDcmGroup's serialId, so currentDcmGroup
     * must be non-null when this is called.
     */
    private void getDcmFileByserialIdFromServer() {
        if (docIndex != null) {
            HttpHelper.get(UrlWrapper.getRequestUrl("/app/dcm/getSerialIdDcmInfo##1.0.0##", new String[]{"hospitalNo", "imageAccNo", "serialId"}, new String[]{docIndex.getHospitalNo(), docIndex.getImageAccNo(), currentDcmGroup.getSerialId()}), new BaseEntryResponse() {
                @Override
                public void onStart() {
                    super.onStart();
                    customProgressView.setVisibility(View.VISIBLE);
                }

                @Override
                public void success(BaseEntry baseEntry) {
                    super.success(baseEntry);
                    // Drops any queued traffic-refresh runs from the handler.
                    handler.removeCallbacks(runnable);
                    customProgressView.setVisibility(View.GONE);
                    List<DcmFileInfo> dcmFileInfos = JSON.parseArray(baseEntry.getData(), DcmFileInfo.class);
                    // Caching the result on the group makes handleDcmFileInfo take its display
                    // branch for this group from now on.
                    currentDcmGroup.setDcmFileInfos(dcmFileInfos);
                    handleDcmFileInfo();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseEntry errorResponse) {
                    super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                    // The group's file infos stay null, so the next handleDcmFileInfo for this
                    // group tries the request again.
                    customProgressView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Binds the surface view and controls; the surface view gets docIndex here, before any images
     * exist.
     */
    private void initData() {
        mySurfaceView.setDcmIndex(docIndex);
        mySurfaceView.setStatusChangeListener(animationStatusChangeListener);
        previousBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        playSetBtn.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The second argument of showBitmapByPos depends on the play state: false while
                // paused, true otherwise.
                if (mySurfaceView.getCurrentPlayStatus() == DicomShowSurfaceView.PAUSE_STATUS) {
                    mySurfaceView.showBitmapByPos(progress, false);
                } else
                    mySurfaceView.showBitmapByPos(progress, true);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isTouching = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isTouching = false;
            }
        });
    }

    private void initListener() {
        // Tags are refreshed each time the panel opens, so they match the image shown at that
        // moment.
        tagPanel.setOnPanelListener(new Panel.OnPanelListener() {
            @Override
            public void onPanelClosed(Panel panel) {
                tipIcon.setImageResource(R.mipmap.tip_dcm_tag_down);
            }

            @Override
            public void onPanelOpened(Panel panel) {
                tipIcon.setImageResource(R.mipmap.tip_dcm_tag_up);
                showTags();
            }
        });
        playSetIcon.setOnClickListener(this);
    }

    /**
     * Either shows the cached images of currentDcmGroup or fetches them; a successful fetch calls
     * back into this method with the file infos set.
     */
    private void handleDcmFileInfo() {
        if (currentDcmGroup != null) {
            if (currentDcmGroup.getDcmFileInfos() != null) {
                List<DcmImg> showImgs = new ArrayList<>();
                // Joins the images of each file in file order; files with 3 and 2 images give 5
                // images, indexed 0 to 4.
                for (DcmFileInfo fileInfo : currentDcmGroup.getDcmFileInfos()) {
                    if (fileInfo.getDcmImgs() != null) {
                        showImgs.addAll(fileInfo.getDcmImgs());
                    }
                }
                //当前组的图片数量
                currentGroupImgNum = showImgs.size();
                // The bottom controls are hidden when the group has 0 or 1 images.
                if (currentGroupImgNum > 1) {
                    bottomLine.setVisibility(View.VISIBLE);
                } else {
                    bottomLine.setVisibility(View.GONE);
                }
                if (dcmGroupList != null) {
                    dicomIndicator.setText((currentGroupIndex + 1) + "/" + dcmGroupList.size());
                }
                // Closes the panel so tags from the previous group are not left showing; reopening
                // it runs showTags again.
                if (tagPanel.isOpen()) {
                    tagPanel.setOpen(false, true);
                }
                // Refreshes the position text with the new image count.
                Message message = Message.obtain();
                message.what = SHOW_DCM_IMG_NUM;
                handler.sendMessage(message);
                setShowDcmFileInfo(showImgs);
            } else {
                getDcmFileByserialIdFromServer();
            }
        }
    }

    private void setShowDcmFileInfo(List<DcmImg> dcmImgs) {
        if (dcmImgs != null) {
            // The maximum is size minus one, so seek bar progress equals the zero-based image
            // index.
            seekBar.setMax(dcmImgs.size() - 1);
            seekBar.setProgress(0);
            mySurfaceView.setDcmImages(dcmImgs);
            mySurfaceView.setVisibility(View.VISIBLE);
            mySurfaceView.postInvalidate();
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 返回手势识别后不再分发给图像
        if (mNeedBackGesture && mGestureDetector != null && mGestureDetector.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Created once; the listener is given this activity as its OnActivityMovementListener.
     */
    private void initGestureDetector() {
        if (mGestureDetector == null) {
            mGestureDetector = new GestureDetector(getApplicationContext(), new BackGestureListener(this));
        }
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.play_set:
                // Toggles playback: paused starts the animation, any other state stops it.
                if (mySurfaceView.getCurrentPlayStatus() == DicomShowSurfaceView.PAUSE_STATUS)
                    mySurfaceView.startAnimation(true);
                else
                    mySurfaceView.startAnimation(false);
                break;
            case R.id.previous:
                // Playback is stopped before a single-step move.
                mySurfaceView.startAnimation(false);
                mySurfaceView.previousBitmap();
                break;
            case R.id.next:
                mySurfaceView.startAnimation(false);
                mySurfaceView.nextBitmap();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_DCM_GROUP_CODE:
                if (data != null) {
                    if (dcmGroupList != null) {
                        currentGroupIndex = data.getExtras().getInt("groupIndex");
                        currentDcmGroup = dcmGroupList.get(currentGroupIndex);
                        handleDcmFileInfo();
                    }
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Stops the surface view's thread and removes queued traffic runs before the activity is
        // torn down.
        if (mySurfaceView != null)
            mySurfaceView.stopThread();
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    private void initTitleBar() {
        title_bar.setTitleText("影像报告");
        title_bar.setBtnLeft(R.mipmap.quit);
        // The left button finishes the activity.
        title_bar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DcmImageShowActivity.this.finish();
            }
        });
        title_bar.setRightText("全部");
        // Opens the group picker only after the group list has loaded, and pauses playback first.
        // It passes the list, the current index and docIndex.
        title_bar.setTextRightOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dcmGroupList != null) {
                    mySurfaceView.startAnimation(false);
                    Intent intent = new Intent(DcmImageShowActivity.this, DcmGroupShowActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("dcmGroupList", dcmGroupList);
                    bundle.putInt("groupIndex", currentGroupIndex);
                    bundle.putSerializable("docIndex", docIndex);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_DCM_GROUP_CODE);
                }
            }
        });
    }

    /**
     * Finds the file holding the image shown and fills the tag views from that file's tags.
     */
    private void showTags() {
        if (currentDcmGroup != null) {
            if (currentDcmGroup.getDcmFileInfos() != null) {
                List<DcmFileInfo> dcmFileInfos = currentDcmGroup.getDcmFileInfos();
                DcmFileInfo displayDcmFile = null;
                // temp is the one-based position and is reduced by each earlier file's image
                // count. With files of 3 and 2 images and currentDisplayPos 3, temp 4 fails the
                // first file, becomes 1 and fits the second. Files with null image lists are
                // skipped without reducing temp.
                int temp = currentDisplayPos + 1;
                // 找出当前显示图片所在的文件
                for (DcmFileInfo dcmFileInfo : dcmFileInfos) {
                    if (dcmFileInfo.getDcmImgs() != null && temp <= dcmFileInfo.getDcmImgs().size()) {
                        displayDcmFile = dcmFileInfo;
                        break;
                    }
                    if (dcmFileInfo.getDcmImgs() != null) {
                        temp -= dcmFileInfo.getDcmImgs().size();
                    }
                }
                if (displayDcmFile != null) {
                    DcmTag dcmTag = displayDcmFile.getTags();
                    tagPatientName.setText(dcmTag.getPatientsName());
                    tagPicDate.setText(dcmTag.getStudyDate());
                    tagPicTime.setText(dcmTag.getStudyTime());
                    // MRN and image size are cleared rather than filled.
                    tagMrn.setText("");
                    tagPicSize.setText("");
                    tagWindowWidth.setText(dcmTag.getWindowWidth());
                    tagWindowLoc.setText(dcmTag.getWindowCenter());
                }
                // Shows 0 as the total when the group list is missing.
                int groupCount = dcmGroupList != null ? dcmGroupList.size() : 0;
                tagDicom.setText((currentGroupIndex + 1) + "/" + groupCount);
            }
        }
    }

    public final String DEV_FILE = "/proc/self/net/dev"; //网络流量文件
    /**
     * Sixteen counters per interface line, the layout readDev's comment describes: eight receive
     * columns, then eight transmit columns.
     */
    String[] ethData = {"0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0"};
    String[] gprsData = {"0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0"};
    String[] wifiData = {"0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0"};
    /**
     * Previous snapshot of twelve chosen counters: columns 0, 1, 8 and 9 of eth, then gprs, then
     * wifi. These are received bytes and packets and sent bytes and packets.
     */
    String[] data = {"0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0"};


    /**
     * Each line of the file is matched to an interface by substring, in the order eth, rmnet,
     * wlan.
     */
    final String ETHLINE = "eth0";
    final String WIFILINE = "wlan0";
    final String GPRSLINE = "rmnet0";

    /**
     * 延迟启动流量刷新任务
     */
    public void showNetTraffic() {
        // The first refresh runs after 1 s; each refresh then schedules the next one.
        handler.postDelayed(runnable, 1000);
    }

    Runnable runnable = new Runnable() {
        public void run() {
            refresh();
            // Reposts itself every 2 s until removeCallbacks takes it off the handler.
            handler.postDelayed(this, 2000);
        }
    };

    public void refresh() {
        readDev();
        // Each delta is the current counter minus the stored one; ethData[0] "1500" with data[0]
        // "1000" gives 500. parseInt throws NumberFormatException for any counter that does not
        // fit in an int.
        int[] delta = {Integer.parseInt(ethData[0]) - Integer.parseInt(data[0]), Integer.parseInt(ethData[1]) - Integer.parseInt(data[1]), Integer.parseInt(ethData[8]) - Integer.parseInt(data[2]), Integer.parseInt(ethData[9]) - Integer.parseInt(data[3]), Integer.parseInt(gprsData[0]) - Integer.parseInt(data[4]), Integer.parseInt(gprsData[1]) - Integer.parseInt(data[5]), Integer.parseInt(gprsData[8]) - Integer.parseInt(data[6]), Integer.parseInt(gprsData[9]) - Integer.parseInt(data[7]), Integer.parseInt(wifiData[0]) - Integer.parseInt(data[8]), Integer.parseInt(wifiData[1]) - Integer.parseInt(data[9]), Integer.parseInt(wifiData[8]) - Integer.parseInt(data[10]), Integer.parseInt(wifiData[9]) - Integer.parseInt(data[11])};
        // Stores the current values as the baseline for the next call.
        data[0] = ethData[0];
        data[1] = ethData[1];
        data[2] = ethData[8];
        data[3] = ethData[9];
        data[4] = gprsData[0];
        data[5] = gprsData[1];
        data[6] = gprsData[8];
        data[7] = gprsData[9];
        data[8] = wifiData[0];
        data[9] = wifiData[1];
        data[10] = wifiData[8];
        data[11] = wifiData[9];
        // Sums the received-byte deltas of the three interfaces; on the first call the baseline is
        // "0", so the full counters are summed.
        int traffic_data = delta[0] + delta[4] + delta[8];
        Message msg = handler.obtainMessage();
        msg.what = SHOW_NET_TRAFFIC;
        // The total travels in arg1 under SHOW_NET_TRAFFIC.
        msg.arg1 = traffic_data;
        handler.sendMessage(msg);
    }


    /*
     * 前8个数据表示接收的数据（接收数据，接收包数，错误数，丢包数，fifo数，帧数，吞吐量，多点广播），后8个数据表示发送的数据（发送数据，发送包数，错误数，丢包数，fifo数，碰撞数，载波，压缩）
	 */
    public void readDev() {

        // Reads the interface statistics file line by line, updating the array of each matched
        // interface.
        FileReader fr = null;
        try {
            fr = new FileReader(DEV_FILE);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast("系统流量文件读取失败");
        }
        BufferedReader bufr = new BufferedReader(fr, 500);
        String line;
        String[] netData;
        try {
            while ((line = bufr.readLine()) != null) {
                // The interface name is before the colon and the counters are after it.
                String[] data_temp = line.trim().split(":");

                if (line.contains(ETHLINE)) {
                    // Splitting on single spaces leaves empty strings inside runs of spaces; the
                    // loop skips them and packs the counters from index 0. "10   20" becomes
                    // ethData[0]="10" and ethData[1]="20".
                    netData = data_temp[1].trim().split(" ");
                    int j = 0;
                    for (int k = 0; k < netData.length; k++) {
                        if (netData[k].length() > 0) {
                            ethData[j] = netData[k];
                            j++;
                        }
                    }
                } else if (line.contains(GPRSLINE)) {
                    // Same compaction as for eth, into gprsData.
                    netData = data_temp[1].trim().split(" ");
                    int j = 0;
                    for (int k = 0; k < netData.length; k++) {
                        if (netData[k].length() > 0) {
                            gprsData[j] = netData[k];
                            j++;
                        }
                    }
                } else if (line.contains(WIFILINE)) {
                    // Same compaction as for eth, into wifiData.
                    netData = data_temp[1].trim().split(" ");
                    int j = 0;
                    for (int k = 0; k < netData.length; k++) {
                        if (netData[k].length() > 0) {
                            wifiData[j] = netData[k];
                            j++;
                        }
                    }
                }
            }
            // Closed only after every line has been read.
            fr.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
