/*
 * Shows a list of DICOM images on a SurfaceView and supports drag, pinch zoom, swipe-to-switch and
 * timed playback. showCurrentBitmap asks DcmBitMapHelper for the bitmap at a position. If none is
 * ready it turns on the helper's callback, and onSyncLoadBitmap later stores the result and posts
 * to the handler, which redraws. Every draw goes through calcRect, adjustCenter and then
 * showBitmap, which copy the mRectSrc part of the image into mRectDes on the surface. Geometry and
 * drawing lock on the class object. A worker thread running run() steps currentPos while isPlay is
 * true.
 */
package com.landatro.chaoyangmrb.mr.dicom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Toast;

import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.mr.vo.DcmImg;
import com.landatro.chaoyangmrb.mr.vo.DocIndex;
import com.landatro.chaoyangmrb.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示照片的SurfaceView类
 */
public class DicomShowSurfaceView extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener, Runnable, DcmBitMapHelper.CurrentBitmapLoadListener {

    private static String TAG = "DicomShowSurfaceView";
    private static final int SWIPE_MIN_DISTANCE = 120;
    /**
     * Compared with VelocityTracker output after computeCurrentVelocity(1000), so the unit is
     * pixels per second.
     */
    private static final int SWIPE_THRESHOLD_VELOCITY = 1800;                       // 切换图片的最小滑动速度
    /**
     * Passed to setCurrentPlayStatus and to the listener's animationStatusChange.
     */
    public static int PLAY_STATUS = 1;
    public static int PAUSE_STATUS = 2;

    private Bitmap mBitmap;

    private AnimationStatusChangeListener statusChangeListener;

    /**
     * 动画播放相关变量
     */

    private List<DcmImg> dcmImages;
    /**
     * Index into dcmImages; the playback loop does not advance while it is -1.
     */
    private int currentPos = 0;

    private boolean isStop = false;
    private boolean isPlay = false;                                // 是否正在播放
    /**
     * Handshake with the playback loop: showBitmap sets it true after a draw, and run() only
     * advances when it finds it true; otherwise it waits one extra 75 ms tick.
     */
    private boolean isChange = true;                                // 是否改变
    private int currentPlayStatus = PAUSE_STATUS;                    // 当前DICOM播放状态

    private Thread thread;

    /**
     * Set by adjustCenter when horizontal clamping hits an image edge and cleared on finger up, so
     * a fast swipe only switches images once the view cannot pan further that way.
     */
    private boolean isSwitchNext = false;                             //判断 当前是否应切换图片

    private Context context;

    /**
     * 拖动放大缩小功能变量
     */
    private static final int NONE = 0;                        //初始状态
    private static final int DRAG = 1;                        //拖动
    private static final int ZOOM = 2;                        //缩放
    private static final float MAX_ZOOM_SCALE = 4.0f;                // 最大放大级别
    private static final float MIN_ZOOM_SCALE = 1.0f;                // 最小缩放级别
    private static final float FLOAT_TYPE = 1.0F;                    // 浮点型
    private int mStatus = NONE;                           //当前图像拖动和缩放的状态
    /**
     * Computed by init and clamped into by zoomAcition; setMaxZoom overrides it only until the
     * next init.
     */
    private float mCurrentMaxScale = MAX_ZOOM_SCALE;    // 当前最大缩放
    private float mCurrentScale = MIN_ZOOM_SCALE;               // 当前缩放级别
    /**
     * Region of the bitmap, in image pixels, that is drawn.
     */
    private Rect mRectSrc = new Rect();                         //矩阵 源
    /**
     * Region of the surface, in screen pixels, that receives the image.
     */
    private Rect mRectDes = new Rect();                         //矩阵 返回
    private PointF mStartPoint = new PointF();                  //起点
    /**
     * Centre of the visible region in image pixel coordinates, not screen coordinates.
     */
    private int mCenterX;                                     //中心X坐标
    private int mCenterY;                                     //中心Y坐标

    /**
     * Finger spacing at the previous zoom step; each move scales by the ratio to it.
     */
    private float mStartDistance = 0;
    private SurfaceHolder mSurHolder = null;
    /**
     * Handler message codes sent from onSyncLoadBitmap.
     */
    private static final int NULL_BITMAP = 1;                 //空图像标号
    private static final int DATA_BITMAP = 2;                 //要显示数据
    /**
     * 拖动变量
     */
    int mImageHeight;                                         // 图片的高度
    int mImageWidth;                                         // 图片的宽度
    int mSurfaceHeight;                                       //SurfaceView的高度
    int mSurfaceWidth;                                        //SurfaceView的宽度
    private VelocityTracker mVelocityTracker;
    private DcmBitMapHelper dcmBitMapHelper;
    ArrayList<String> tempLoadRowKey = new ArrayList<>();
    /**
     * Drawing is skipped while false, so nothing is locked on a surface that does not exist.
     */
    private boolean isSurfaveCreated = false;
    private boolean isLoading = false;

    public DicomShowSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        mSurHolder = this.getHolder();
        mSurHolder.addCallback(this);
        mSurHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // The helper receives this view as its load callback, which arrives in onSyncLoadBitmap.
        dcmBitMapHelper = new DcmBitMapHelper(context, this, this);
        this.setOnTouchListener(this);
    }

    public void setDcmIndex(DocIndex docIndex) {
        dcmBitMapHelper.setDocIndex(docIndex);
    }

    /**
     * 方法目的：初始化放大或缩小的最大倍数
     * 设置默认高度和宽度，重置矩阵缩放级别，
     */
    private void init() {
        // Caps zoom relative to how much the image is shrunk to fit. For a 512x512 image on a
        // 1080x1920 surface, min(512/1920, 512/1080) is about 0.267, times 4 gives about 1.07. If
        // the image is smaller than the surface the result falls below 1 and is raised to 1, which
        // disables zoom.
        mCurrentMaxScale = Math.max(MIN_ZOOM_SCALE, MAX_ZOOM_SCALE * Math.min(mImageHeight * 1.0F / mSurfaceHeight, mImageWidth * 1.0F / mSurfaceWidth));
        mCurrentScale = MIN_ZOOM_SCALE;
        // Resets the view to the image centre at scale 1, losing any previous pan.
        mCenterX = mImageWidth / 2;
        mCenterY = mImageHeight / 2;
        calcRect();
    }

    /**
     * 方法目的：将中心点限制在图片范围内，并据此调整源矩形
     * X方向到达左右边界时标记可切换图片
     */
    private void adjustCenter() {
        // Uses the source size that calcRect just produced, so calcRect must run first.
        int w = mRectSrc.right - mRectSrc.left;
        int h = mRectSrc.bottom - mRectSrc.top;
        // X方向：超出左边界、超出右边界或在范围内
        if (mCenterX - w / 2 < 0) {
            mCenterX = w / 2;
            mRectSrc.left = 0;
            mRectSrc.right = w;
            isSwitchNext = true;
        } else if (mCenterX + w / 2 >= mImageWidth) {
            mCenterX = mImageWidth - w / 2;
            mRectSrc.right = mImageWidth;
            mRectSrc.left = mRectSrc.right - w;
            isSwitchNext = true;
        } else {
            mRectSrc.left = mCenterX - w / 2;
            mRectSrc.right = mRectSrc.left + w;
        }
        // Y方向：超出上边界、超出下边界或在范围内
        if (mCenterY - h / 2 < 0) {
            mCenterY = h / 2;
            mRectSrc.top = 0;
            mRectSrc.bottom = h;
        } else if (mCenterY + h / 2 >= mImageHeight) {
            mCenterY = mImageHeight - h / 2;
            mRectSrc.bottom = mImageHeight;
            mRectSrc.top = mRectSrc.bottom - h;
        } else {
            mRectSrc.top = mCenterY - h / 2;
            mRectSrc.bottom = mRectSrc.top + h;
        }

    }

    /**
     * 方法目的：判断surfaceView放大或缩小的矩阵大小
     */
    private void calcRect() {
        // Fits the image into the surface by aspect ratio. A 512x512 image on 1080x1920 gives a
        // 1080x1080 destination starting at top (1920-1080)/2 = 420.
        float imageRatio = mImageWidth * 1.0F / mImageHeight;
        float surfaceRatio = mSurfaceWidth * 1.0F / mSurfaceHeight;
        int h, w;
        /*
            当Image宽高比例和SurfaceView宽高比例比较
         */
        if (imageRatio < surfaceRatio) {
            h = mSurfaceHeight;
            w = (int) (h * imageRatio);
        } else {
            w = mSurfaceWidth;
            h = (int) (w / imageRatio);
        }
        // Zooming grows the destination up to the full surface. At scale 2 the 1080x1080 box
        // becomes 1080x1920.
        if (mCurrentScale > MIN_ZOOM_SCALE) {
            w = Math.min(mSurfaceWidth, (int) (w * mCurrentScale));         //按缩放级别放大，不超过surfaceView的宽度
            h = Math.min(mSurfaceHeight, (int) (h * mCurrentScale));        //按缩放级别放大，不超过surfaceView的高度
        } else {
            mCurrentScale = MIN_ZOOM_SCALE;
        }

        //确定有图像的矩形框变量的值（属于surfaceView的，并记录各边与surfaceView边框的距离）
        mRectDes.left = (mSurfaceWidth - w) / 2;
        mRectDes.top = (mSurfaceHeight - h) / 2;
        mRectDes.right = mRectDes.left + w;
        mRectDes.bottom = mRectDes.top + h;
        //确定图片源矩形的大小（以宽或高其中一边为基准，按显示区域的比例求另一边）
        float curImageRatio = w * 1.0F / h;                 //当前显示区域的宽高比
        int h2, w2;
        // Crops the source to the destination's aspect so nothing is stretched. In the scale-2
        // example, the ratio 0.5625 is not above 1, so w2 = 512/2 = 256 and h2 = 256/0.5625 = 455.
        if (curImageRatio > imageRatio) {
            h2 = (int) (mImageHeight / mCurrentScale);
            w2 = (int) (h2 * curImageRatio);                //将高作为基准，以高底为标准来求宽
        } else {
            w2 = (int) (mImageWidth / mCurrentScale);
            h2 = (int) (w2 / curImageRatio);                //将宽作为基准，以宽为标准来求高
        }
        // These bounds may fall outside the image; adjustCenter clamps them afterwards.
        mRectSrc.left = mCenterX - w2 / 2;                  //确定源矩形移动的位置
        mRectSrc.top = mCenterY - h2 / 2;                   //根据 屏幕显示中心点 确定图片的左右坐标
        mRectSrc.right = mRectSrc.left + w2;
        mRectSrc.bottom = mRectSrc.top + h2;

    }

    /**
     * 显示图像
     * 矩阵给Bitmap时的情景
     */
    private void showBitmap() {
        try {
            // Shares the class lock with the touch handlers, surfaceChanged and onSyncLoadBitmap,
            // so the rectangles and bitmap are not changed mid-draw.
            synchronized (DicomShowSurfaceView.class) {
                if (isSurfaveCreated) {
                    if (mBitmap != null) {

                        // Marks a frame as drawn so the playback loop may advance on its next
                        // tick.
                        isChange = true;
                        Canvas c = this.getHolder().lockCanvas();        //得到Canvas
                        c.drawColor(Color.BLACK);
                        c.drawBitmap(mBitmap, mRectSrc, mRectDes, new Paint());
                        this.getHolder().unlockCanvasAndPost(c);
                    }
                }

            }
        } catch (Exception e) {
            // Any failure while locking or drawing, such as a null canvas, is printed and the
            // frame is dropped.
            e.printStackTrace();
        }
    }

    /**
     * 触摸拖动时调用方法
     *
     * @param event
     */

    private void dragAction(MotionEvent event) {
        synchronized (DicomShowSurfaceView.class) {
            if (mBitmap != null) {
                PointF currentPoint = new PointF();
                currentPoint.set(event.getX(), event.getY());
                // Offsets are measured from the previous move event, and mStartPoint is then
                // replaced, so each move applies only its own delta.
                int offsetX = (int) currentPoint.x - (int) mStartPoint.x;
                int offsetY = (int) currentPoint.y - (int) mStartPoint.y;
                mStartPoint = currentPoint;
                // The centre moves opposite to the finger, so content follows the finger. The
                // screen-pixel offset is applied directly to image coordinates.
                mCenterX -= offsetX;
                mCenterY -= offsetY;
                calcRect();
                adjustCenter();
                showBitmap();
            }
        }
    }

    /**
     * 放大、缩小图像时候调用方法
     */
    private void zoomAcition(MotionEvent event) {
        synchronized (DicomShowSurfaceView.class) {
            if (mBitmap != null) {
                float newDist = spacing(event);
                // Incremental ratio. For example, a spacing change from 200 to 220 multiplies the
                // scale by 1.1, so 1.0 becomes 1.1 before clamping to [1, mCurrentMaxScale].
                float scale = newDist / mStartDistance;
                mStartDistance = newDist;
                mCurrentScale *= scale;
                mCurrentScale = Math.max(MIN_ZOOM_SCALE, Math.min(mCurrentScale, mCurrentMaxScale));
                calcRect();
                adjustCenter();
                showBitmap();
            }
        }
    }

    /*
        移动两点间距离
     */
    private float spacing(MotionEvent event) {
        // Reads pointers 0 and 1, so callers only invoke it when at least two pointers are down.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /*
        当屏幕被触摸调用方法--> 区分拖动和缩放
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 判断是进行什么动作 拖动 还是 缩放
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:                   // 触屏被触摸,记录起点
                // 当第一个手指按在屏幕上
                mStartPoint.set(event.getX(), event.getY());
                mStatus = DRAG;
                // A fresh tracker is obtained for every gesture and fed each drag move for the
                // swipe check on release.
                mVelocityTracker = VelocityTracker.obtain();
                if (mVelocityTracker != null) {
                    mVelocityTracker.addMovement(event);
                } else {
                    Log.i(TAG, "Velocity tracker is null");
                }
                break;
            case MotionEvent.ACTION_MOVE:                   //触屏被触摸后滑动,调用方法dragAction（）
                if (mStatus == DRAG) {
                    dragAction(event);
                    if (mVelocityTracker != null) {
                        mVelocityTracker.addMovement(event);
                    }
                } else {
                    // Zoom is applied only after ACTION_POINTER_DOWN set ZOOM and while more than
                    // one finger is down.
                    if (event.getPointerCount() != 1) {
                        zoomAcition(event);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            // Lifting one finger of a pinch also ends the gesture; the remaining finger does
            // nothing until the next ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
                if (mStatus == DRAG) {
                    mVelocityTracker.addMovement(event);
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float vX = mVelocityTracker.getXVelocity();
                    if (isSwitchNext) {
                        // For example, vX = -2000 exceeds 1800 and is negative (finger moving
                        // left), so the next image is shown; +2000 shows the previous one.
                        if (Math.abs(vX) > SWIPE_THRESHOLD_VELOCITY) {
                            if (vX < 0) {
                                nextBitmap();
                            } else {
                                previousBitmap();
                            }
                        }
                    }
                }
                mStatus = NONE;
                isSwitchNext = false;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:                // 当有两个以上手指同时按在屏幕上
                float distance = spacing(event);
                // Requires more than 10 px of spacing so mStartDistance, later used as a divisor,
                // is never near zero.
                if (distance > 10) {
                    mStatus = ZOOM;
                    mStartDistance = distance;
                }
                break;
        }
        // Consumes every event so later move and up events keep arriving here.
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        isSurfaveCreated = true;

    }

    /**
     * 重写surfaceChanged（）函数
     */
    @Override
    public void surfaceChanged(final SurfaceHolder holder, int format, int width, int height) {
        synchronized (DicomShowSurfaceView.class) {
            isSurfaveCreated = true;
            // The full-surface destination is only a placeholder; init recomputes it when a bitmap
            // exists.
            mRectDes.set(0, 0, width, height);
            mSurfaceHeight = height;
            mSurfaceWidth = width;
            if (mBitmap != null) {
                init();
                showBitmap();
            }
        }
        // Runs after showBitmap set isChange, so a surface change costs the playback loop one
        // tick.
        isChange = false;
    }

    /**
     * 重写surfaceDestroyed（）函数，摧毁前
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Later showBitmap calls become no-ops until the surface returns.
        isSurfaveCreated = false;
    }

    /**
     * 动画播放时
     */
    @Override
    public void run() {
        while (isPlay) {
            if (!isChange) {
                // Re-arms the flag so, even without a draw, the loop advances after one idle tick.
                isChange = true;
                try {
                    Thread.sleep(75);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                continue;
            }
            isChange = false;
            try {
                synchronized (this) {
                    if (dcmImages != null && dcmImages.size() > 0 && currentPos != -1) {
                        // Wraps around. With 20 images, position 19 goes to 0.
                        currentPos = (currentPos + 1) % dcmImages.size();
                        // Called on the playback thread, so drawing and listener callbacks happen
                        // off the main thread. The listener gets currentPosChange twice per step:
                        // once inside showCurrentBitmap and once below.
                        showCurrentBitmap(currentPos);
                        if (statusChangeListener != null) {
                            statusChangeListener.currentPosChange(currentPos);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Thread.sleep(75);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * .......提供外部set函数取得各个属性.....
     */
    public void setMaxZoom(float value) {
        // Overwritten by init on the next surface change or image-size change.
        mCurrentMaxScale = value;
    }

    /**
     * 开始或暂停动画播放
     */
    public void startAnimation(boolean flag) {
        if (flag) {
            // 设置线程开始条件
            this.isPlay = true;
            this.isChange = true;
            // 开始播放线程
            thread = new Thread(this);
            // Each call with true starts a new thread running run(); pausing only clears isPlay,
            // which ends the loop after its current sleep.
            thread.start();
            setCurrentPlayStatus(PLAY_STATUS);
            if (statusChangeListener != null) {
                statusChangeListener.animationStatusChange(PLAY_STATUS);
            }
        } else {
            // 重置线程
            this.isPlay = false;
            this.isChange = false;
            setCurrentPlayStatus(PAUSE_STATUS);
            if (statusChangeListener != null) {
                statusChangeListener.animationStatusChange(PAUSE_STATUS);
            }
        }
    }

    //获得最后一张图片的下标
    public int getBitmapNum() {
        // A null list gives 0 and an empty list gives -1.
        return dcmImages != null ? dcmImages.size() - 1 : 0;
    }

    /**
     * 得到当前显示图片位置
     *
     * @return
     */
    public int getShowBitmapIndex() {
        return currentPos;
    }

    /**
     * 方法目的：通过点击更改图片；
     */
    public void showBitmapByPos(int pos, boolean isPlayable) {
        // Only an upper bound is checked, and a null list skips even that.
        if (dcmImages == null || pos < dcmImages.size()) {
            if (isPlayable) {
                // Keeps isPlay true so a running playback thread continues from pos; no thread is
                // started here.
                this.isPlay = true;
                this.isChange = true;
                currentPos = pos;
                showCurrentBitmap(currentPos);
            } else {
                this.isPlay = false;
                this.isChange = false;
                setCurrentPlayStatus(PAUSE_STATUS);
                if (statusChangeListener != null) {
                    statusChangeListener.animationStatusChange(PAUSE_STATUS);
                }
                currentPos = pos;
                showCurrentBitmap(currentPos);
            }
        }
    }

    /**
     * 切换上一张
     */
    public void previousBitmap() {
        // At the first image or with no usable list, hands off to the listener's
        // previousDicomGroup, or toasts when there is no listener.
        if (currentPos == 0 || dcmImages == null || dcmImages.size() <= 0 || currentPos >= dcmImages.size()) {
            if (statusChangeListener != null) {
                statusChangeListener.previousDicomGroup();
            } else {
                Toast.makeText(context, "当前为第一张", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        currentPos--;
        // Manual stepping stops playback by clearing isPlay and reports the pause.
        setCurrentPlayStatus(PAUSE_STATUS);
        this.isPlay = false;
        showCurrentBitmap(currentPos);
        if (statusChangeListener != null) {
            statusChangeListener.animationStatusChange(PAUSE_STATUS);
            statusChangeListener.currentPosChange(currentPos);
        }
    }

    /**
     * 切换下一张
     */
    public void nextBitmap() {
        // With no images this returns without notifying anyone, unlike the last-image case.
        if (dcmImages == null || dcmImages.size() <= 0) {
            return;
        }
        int nextPos = currentPos + 1;
        if (nextPos >= dcmImages.size()) {
            if (statusChangeListener != null) {
                statusChangeListener.nextDicomGroup();
            } else {
                Toast.makeText(context, "当前为最后一张", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        currentPos++;
        showCurrentBitmap(currentPos);
        setCurrentPlayStatus(PAUSE_STATUS);
        this.isPlay = false;
        if(statusChangeListener!=null){
            statusChangeListener.animationStatusChange(PAUSE_STATUS);
            statusChangeListener.currentPosChange(currentPos);
        }
    }

    /**
     * 得到动画状态
     *
     * @return
     */
    public int getCurrentPlayStatus() {
        return currentPlayStatus;
    }

    /**
     * 设置动画状态
     *
     * @param currentPlayStatus
     */
    public void setCurrentPlayStatus(int currentPlayStatus) {
        this.currentPlayStatus = currentPlayStatus;
    }

    public AnimationStatusChangeListener getStatusChangeListener() {
        return statusChangeListener;
    }

    public void setStatusChangeListener(AnimationStatusChangeListener statusChangeListener) {
        this.statusChangeListener = statusChangeListener;
    }

    public List<DcmImg> getDcmImages() {
        return dcmImages;
    }

    /**
     * 设置DicomShowSurfaceView 中的图片，作为加载bitmap的依据，通过异步加载bitmap。
     *
     * @param dcmImages 动画播放图
     */
    public void setDcmImages(List<DcmImg> dcmImages) {
        this.dcmImages = dcmImages;
        currentPos = 0;
        // The helper is given the new list before the lookup so position 0 resolves against it.
        dcmBitMapHelper.setDcmImages(dcmImages);
        showCurrentBitmap(currentPos);
    }

    /**
     * 显示当前位置的dicom图片
     *
     * @param currentPos
     */
    public void showCurrentBitmap(int currentPos) {
        //获取当前位置dicom图片的bitmap
        Bitmap mBitmapTemp = dcmBitMapHelper.getCurrentShowBitmap(currentPos);
        if (mBitmapTemp == null) {
            dcmBitMapHelper.setCallBackable(true);
        } else {
            mBitmap = mBitmapTemp;
            dcmBitMapHelper.setCallBackable(false);
            // Recomputes geometry only when the size changes, so zoom and pan carry over between
            // same-sized images in a series.
            if (mImageHeight != mBitmap.getHeight() || mImageWidth != mBitmap.getWidth()) {
                mImageHeight = mBitmap.getHeight();
                mImageWidth = mBitmap.getWidth();
                init();
            }
            showBitmap();
        }
        // Position is reported even when the bitmap is still loading.
        if (statusChangeListener != null) {
            statusChangeListener.currentPosChange(currentPos);
        }


    }

    public int getCurrentPos() {
        return currentPos;
    }

    public void setCurrentPos(int currentPos) {
        this.currentPos = currentPos;
    }

    @Override
    public void onSyncLoadBitmap(Bitmap bitmap) {
        // Only stores the bitmap here; sizing and drawing are done by the handler.
        synchronized (DicomShowSurfaceView.class) {
            if (bitmap != null) {
                //加载图片成功
                mBitmap = bitmap;
                Message message = Message.obtain();
                message.what = DATA_BITMAP;
                handler.sendMessage(message);
            } else {
                // During playback a missing image re-arms isChange so the loop moves on instead of
                // showing a toast.
                if (isPlay) {
                    isChange = true;
                } else {
                    // 提醒该图像不存在
                    Message message = Message.obtain();
                    message.what = NULL_BITMAP;
                    handler.sendMessage(message);
                }
            }
        }
    }

    public void stopThread() {
        // isPlay is cleared only if a thread was ever started; the helper's loading is stopped in
        // either case.
        if (thread != null) {
            isPlay = false;
        }
        if (dcmBitMapHelper != null) {
            dcmBitMapHelper.stopLoadData();
        }
    }

    /**
     * 播放状态及当前位置变化的回调
     */
    public interface AnimationStatusChangeListener {
        /**
         * Receives PLAY_STATUS or PAUSE_STATUS.
         */
        void animationStatusChange(int status);

        void currentPosChange(int pos);

        /**
         * Called instead of a toast when stepping back from the first image or when the list is
         * empty.
         */
        void previousDicomGroup();

        /**
         * Called instead of a toast when stepping past the last image.
         */
        void nextDicomGroup();
    }

    /**
     * Created during construction, so it runs messages on the looper of the thread that built the
     * view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case NULL_BITMAP:
                    //空图像，提醒它空
                    ToastUtils.showBottomToast(R.string.dicom_no_exist);
                    break;
                case DATA_BITMAP:
                    // mBitmap was set under the lock before this message was sent; geometry is
                    // reset only if the image size differs.
                    if ((mImageHeight != mBitmap.getHeight() || mImageWidth != mBitmap.getWidth())) {
                        mImageHeight = mBitmap.getHeight();
                        mImageWidth = mBitmap.getWidth();
                        init();
                    }
                    showBitmap();
                    postInvalidate();
                    break;
            }
        }
    };

}
