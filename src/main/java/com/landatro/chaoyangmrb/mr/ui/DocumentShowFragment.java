/*
 * Shows one document image in a zoomable PhotoView, loaded by Glide from the URL that UrlWrapper
 * builds for a DocIndex. The DocIndex and the updateNewPage flag come from fragment arguments,
 * from saved state, or later from setData. Loading starts in initData, in setData, or on retry
 * through operateListener, and each path handles results the same way: success shows the image and
 * closes the error view, while failure hides the image and shows the error view with a retry
 * action. initData and the retry path skip loading and show the error view when no network type is
 * reported.
 */
package com.landatro.chaoyangmrb.mr.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.common.base.BaseFragment;
import com.landatro.chaoyangmrb.common.http.UrlWrapper;
import com.landatro.chaoyangmrb.common.view.CustomedDialog;
import com.landatro.chaoyangmrb.common.view.ErrorHintView;
import com.landatro.chaoyangmrb.mr.vo.DocIndex;
import com.landatro.chaoyangmrb.utils.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.orhanobut.logger.Logger;
import com.dorredor.frame.utils.NetUtils;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class DocumentShowFragment extends BaseFragment {
    PhotoView documentShowImg;
    ErrorHintView errorHintView;
    private ProgressBar pg_progressbar;
    /**
     * When true, a failed retry leaves the image hidden without showing the error view again.
     */
    private boolean updateNewPage = false;
    private DocIndex docIndex = null;
    private CustomedDialog customedDialog;

    /**
     * Last drawable Glide delivered, kept so onDestroyView can clear its callback.
     */
    private GlideDrawable glideDrawable = null;

    @Override
    public View creatView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored in the inherited view field, which onDestroyView uses later to find the content
        // view.
        view = inflater.inflate(R.layout.fragment_document_show, null);
        return view;
    }

    @Override
    public void initWidget(View view) {
        documentShowImg = (PhotoView) view.findViewById(R.id.document_show);
        errorHintView = (ErrorHintView) view.findViewById(R.id.error_hint);
        pg_progressbar = (ProgressBar) view.findViewById(R.id.pg_progressbar);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        if (savedInstanceState != null) {
            docIndex = (DocIndex) savedInstanceState.getSerializable("docIndex");
        }
    }

    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        if (docIndex != null) {
            outState.putSerializable("docIndex", docIndex);
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Arguments are read only when no docIndex was restored, so a restored value wins over the
        // original arguments.
        if (docIndex == null) {
            Bundle bundle = getArguments();
            docIndex = (DocIndex) bundle.getSerializable("docIndex");
            updateNewPage = bundle.getBoolean("updateNewPage", false);
        }
        // An empty network type is treated as offline; no load is attempted and the user can retry
        // from the error view.
        if (TextUtils.isEmpty(NetUtils.GetNetworkType(context))) {
            ToastUtils.showToast(R.string.tip_no_internet);
            documentShowImg.setVisibility(View.GONE);
            errorHintView.loadFailure(operateListener);
        } else {
            documentShowImg.setVisibility(View.VISIBLE);
            errorHintView.close();
            // The wait dialog is created once and reused; each listener callback dismisses it,
            // whichever way the load ends.
            if (customedDialog == null) {
                customedDialog = CustomedDialog.getWaitInstance(context, "正在加载...");
            }
            customedDialog.show();
            Glide
                    .with(mFragment)
                    .load(UrlWrapper.getDocStreamUrl(docIndex))
                    .fitCenter()
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            customedDialog.dismiss();
                            documentShowImg.setVisibility(View.GONE);
                            errorHintView.loadFailure(operateListener);
                            // Returning false leaves Glide's own handling in place; in
                            // onResourceReady that means Glide still puts the drawable into
                            // documentShowImg.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            glideDrawable = resource;
                            customedDialog.dismiss();
                            documentShowImg.setVisibility(View.VISIBLE);
                            errorHintView.close();
                            return false;
                        }
                    }).into(documentShowImg);
        }

        // The zoom attacher is set up on both branches, including offline, so the view is zoomable
        // once an image arrives. update() applies the scale type just set.
        PhotoViewAttacher attacher = new PhotoViewAttacher(documentShowImg);
        attacher.setZoomable(true);
        attacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
            }
        });
        attacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
        attacher.update();
        documentShowImg.invalidate();
    }

    @Override
    public void setListener() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.i("=================onDestroyView");
        if (documentShowImg != null) {
            if (documentShowImg.getDrawable() != null) {
                documentShowImg.getDrawable().setCallback(null);
            }
        }
        if (glideDrawable != null) {
            Logger.i("==========================glide");
            glideDrawable.setCallback(null);
        }
        unbindDrawables(view.findViewById(R.id.content));
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Retry action for the error view. It repeats the network check and load but shows no wait
     * dialog. On failure it re-shows the error view only when updateNewPage is false.
     */
    ErrorHintView.OperateListener operateListener = new ErrorHintView.OperateListener() {
        @Override
        public void operate() {
            if (TextUtils.isEmpty(NetUtils.GetNetworkType(context))) {
                ToastUtils.showToast(R.string.tip_no_internet);
                documentShowImg.setVisibility(View.GONE);
                errorHintView.loadFailure(operateListener);
                // 无网络的处理
            } else {
                documentShowImg.setVisibility(View.VISIBLE);
                errorHintView.close();
                Glide
                        .with(mFragment)
                        .load(UrlWrapper.getDocStreamUrl(docIndex))
                        .fitCenter()
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                documentShowImg.setVisibility(View.GONE);
                                if (!updateNewPage)
                                    errorHintView.loadFailure(operateListener);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                glideDrawable = resource;
                                documentShowImg.setVisibility(View.VISIBLE);
                                errorHintView.close();
                                return false;
                            }
                        }).into(documentShowImg);
            }
        }
    };

    public boolean isUpdateNewPage() {
        return updateNewPage;
    }

    public void setUpdateNewPage(boolean updateNewPage) {
        this.updateNewPage = updateNewPage;
    }

    /**
     * Switches this fragment to another document from a bundle with the same keys as the
     * arguments, then reloads straight away with the wait dialog. Unlike initData, it does no
     * network check first. The attacher is created again here, as in initData.
     */
    public void setData(Bundle bundle) {
        errorHintView.setVisibility(View.GONE);
        documentShowImg.setVisibility(View.VISIBLE);
        docIndex = (DocIndex) bundle.getSerializable("docIndex");
        updateNewPage = bundle.getBoolean("updateNewPage", false);

        documentShowImg.setVisibility(View.VISIBLE);
        errorHintView.close();
        if (customedDialog == null) {
            customedDialog = CustomedDialog.getWaitInstance(context, "正在加载...");
        }
        customedDialog.show();
        Glide
                .with(mFragment)
                .load(UrlWrapper.getDocStreamUrl(docIndex))
                .fitCenter()
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        customedDialog.dismiss();
                        documentShowImg.setVisibility(View.GONE);
                        errorHintView.loadFailure(operateListener);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        glideDrawable = resource;
                        customedDialog.dismiss();
                        documentShowImg.setVisibility(View.VISIBLE);
                        errorHintView.close();
                        return false;
                    }
                }).into(documentShowImg);

        PhotoViewAttacher attacher = new PhotoViewAttacher(documentShowImg);
        attacher.setZoomable(true);
        attacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
            }
        });
        attacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
        attacher.update();
        documentShowImg.invalidate();

    }


    /**
     * Exposes the wait dialog, which stays null until a load first creates it.
     */
    public CustomedDialog getCustomedDialog() {
        return customedDialog;
    }

    public void setCustomedDialog(CustomedDialog customedDialog) {
        this.customedDialog = customedDialog;
    }
}
