/*
 * Loads every image of a DICOM series through SimpleImageLoader and hands the image now on screen
 * to a listener. setDocIndex must come before setDcmImages, which resets the loader, its static
 * counters and the row-key map, then queues one request per image numbered in list order. As each
 * bitmap arrives, onCompleteLoad maps its row key back to a list position and forwards it only if
 * the DicomShowSurfaceView is showing that position. getCurrentShowBitmap reads the loader's
 * bitmap cache for a position, and stopLoadData halts the loader and blocks further callbacks.
 */
package com.landatro.chaoyangmrb.mr.dicom;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.landatro.chaoyangmrb.common.http.UrlWrapper;
import com.landatro.chaoyangmrb.mr.vo.DcmImg;
import com.landatro.chaoyangmrb.mr.vo.DocIndex;
import com.landatro.imageloader.cache.DoubleCache;
import com.landatro.imageloader.config.ImageLoaderConfig;
import com.landatro.imageloader.core.SimpleImageLoader;
import com.landatro.imageloader.policy.SerialPolicy;
import com.landatro.imageloader.request.BitmapRequest;
import com.landatro.imageloader.utils.Md5Helper;
import com.orhanobut.logger.Logger;
import com.dorredor.frame.utils.encrypt.DeviceUtiles;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Function: dcm图片加载帮助类
 */
public class DcmBitMapHelper {

    private static String TAG = DcmBitMapHelper.class.getSimpleName();

    /**
     * Receives the bitmap for the position currently on screen, called from the loader's
     * completion callback.
     */
    public interface CurrentBitmapLoadListener {
        void onSyncLoadBitmap(Bitmap bitmap);
    }

    private List<DcmImg> dcmImages;
    private Context context;
    private DocIndex docIndex;
    private SimpleImageLoader imageLoader;
    /**
     * Filled by setDcmImages; a repeated row key keeps the index of its last occurrence.
     */
    private Map<String, Integer> rowkeyPositions = new HashMap<>();  //rowkey与图片位置的对应关系
    /**
     * Switched by setCallBackable; while false, finished loads are not passed on.
     */
    private boolean isCallback = true;
    private CurrentBitmapLoadListener currentBitmapLoadListener;
    private DicomShowSurfaceView dicomShowSurfaceView;
    private int currentPos;
    /**
     * Set by stopLoadData and reset by no method in this class, so once stopped the helper passes
     * on no more bitmaps.
     */
    private boolean isStop = false;

    public DcmBitMapHelper(Context context, CurrentBitmapLoadListener bitmapLoadListener, DicomShowSurfaceView dicomShowSurfaceView) {
        this.context = context;
        this.currentBitmapLoadListener = bitmapLoadListener;
        this.dicomShowSurfaceView = dicomShowSurfaceView;

        // The loader gets a DoubleCache and a SerialPolicy; of the two thread counts set, 5 is the
        // one set last.
        ImageLoaderConfig config = new ImageLoaderConfig();
        config.setCache(new DoubleCache(context));
        config.setLoadPolicy(new SerialPolicy());
        config.setThreadCount(DeviceUtiles.getCpuNumCores());
        config.setThreadCount(5);

        imageLoader = SimpleImageLoader.getInstance();
        imageLoader.init(config);
    }

    /**
     * 获取当前显示的图片
     *
     * @param currentPos (当前显示图像的位置)
     */
    public Bitmap getCurrentShowBitmap(int currentPos) {
        Bitmap resBitmap = null;
        // No list yet, or a position at or past the list size, returns null.
        if (this.dcmImages != null && currentPos < this.dcmImages.size()) {
            // The cache is looked up by the MD5 of the image's row key.
            resBitmap = imageLoader.getConfig().bitmapCache.get(Md5Helper.toMD5(this.dcmImages.get(currentPos).getImgRowkey()));
            if (resBitmap == null) {
                Logger.i("====currentPos: " + currentPos + ",==========bitmap null");
                DcmImg dcmImg = this.dcmImages.get(currentPos);
                // On a miss, restartRedict is called with the row key and null is returned.
                imageLoader.restartRedict(dcmImg.getImgRowkey());
            } else {
                // On a hit, the static loadedNum counter is lowered by one.
                SimpleImageLoader.loadedNum.addAndGet(-1);
            }
        }
        return resBitmap;
    }

    public void setCallBackable(boolean callBack) {
        this.isCallback = callBack;
    }

    public List<DcmImg> getDcmImages() {
        return dcmImages;
    }

    /**
     * 图片装载完毕回调
     */
    private SimpleImageLoader.ImageListener imageListener = new SimpleImageLoader.ImageListener() {
        @Override
        public void onComplete(ImageView imageView, Bitmap bitmap, String uri) {

        }

        @Override
        public void onCompleteLoad(final String rowkey, final Bitmap bitmap) {
            // Results for unknown row keys, results arriving after stopLoadData, or results while
            // callbacks are off are dropped.
            if (rowkeyPositions.containsKey(rowkey) && !isStop && isCallback) {
                int pos = rowkeyPositions.get(rowkey);
                //仅当加载的是当前显示的图片时回调
                if(pos == dicomShowSurfaceView.getCurrentPos()){
                    currentBitmapLoadListener.onSyncLoadBitmap(bitmap);

                }
            }
        }

        @Override
        public void onLoadFailure(String rowkey) {

        }
    };

    public void setDcmImages(List<DcmImg> dcmImages) {

        // A null or empty list leaves the previous images, map and loader state untouched.
        if (dcmImages != null && dcmImages.size() > 0) {
            this.dcmImages = dcmImages;

            // Clearing the loader and zeroing both static counters before start makes serial
            // numbers begin at 0 for this series.
            this.imageLoader.clear();

            //重置加载计数
            SimpleImageLoader.increment.set(0);
            SimpleImageLoader.loadedNum.set(0);
            rowkeyPositions.clear();
            this.imageLoader.start();

            for (int i = 0; i < dcmImages.size(); i++) {
                // docIndex must be set beforehand, since its hospital number goes into every image
                // URL.
                DcmImg dimg = dcmImages.get(i);
                //开始加载
                String uri = UrlWrapper.getDcmImgStream(dimg, docIndex.getHospitalNo());

                BitmapRequest bitmapRequest = new BitmapRequest(uri, dimg.getImgRowkey(), imageListener);
                // Example: three images get serial numbers 0, 1 and 2 in list order, and the
                // counter ends at 3.
                bitmapRequest.setSerialNum(SimpleImageLoader.increment.getAndAdd(1));
                this.imageLoader.addBitmapRequest(bitmapRequest);
                // This entry lets onCompleteLoad turn a finished row key back into position i.
                rowkeyPositions.put(dimg.getImgRowkey(), i);
            }
        }
    }

    public DocIndex getDocIndex() {
        return docIndex;
    }

    public void setDocIndex(DocIndex docIndex) {
        this.docIndex = docIndex;
    }

    /**
     * 停止加载数据
     */
    public void stopLoadData() {
        if (imageLoader != null) {
            this.imageLoader.stop();
        }

        // The flag is set even when there is no loader, so late completions are dropped either
        // way.
        this.isStop = true;
    }
}
