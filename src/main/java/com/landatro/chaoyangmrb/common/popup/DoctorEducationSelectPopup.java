/*
 * Single-wheel popup for choosing one of four fixed physician titles, which it passes as a string
 * to a SumbitClickListener. The constructor sizes the window, inflates the shared two-column
 * layout and calls initUI, which wires only the first column and the submit button. show places
 * the popup at the bottom of the window that holds the given view. Touching the root view
 * dismisses it with no result.
 */
package com.landatro.chaoyangmrb.common.popup;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.common.view.wheelView.WheelView;
import com.landatro.chaoyangmrb.common.view.wheelView.adapters.ArrayWheelAdapter;

import java.util.ArrayList;

/**
 * 会诊主治医师职称选择
 */
public class DoctorEducationSelectPopup extends PopupWindow {
    protected final int LIST_PADDING = 10;
    private Rect mRect = new Rect();
    private final int[] mLocation = new int[2];
    private int mScreenWidth, mScreenHeight;
    private int popupGravity = Gravity.BOTTOM;
    private ListView mListView;
    private Context mContext;
    private ArrayList<String> mActionItems = new ArrayList<String>();
    private String data[][];
    /**
     * Row order of the wheel; getCurrentItem indexes straight into this array, so reordering it
     * changes which title each row returns.
     */
    private String[] doctorEducations = {"住院医师","主治医师","副主任医师","主任医师"};


    /**
     * Stores each passed column array by reference, one slot per argument; e.g. setShowData(a, b)
     * gives data[0] == a and data[1] == b.
     */
    public void setShowData(String[]... columns) {
        int columnCount = columns.length;
        data = new String[columnCount][];
        for (int i = 0; i < columns.length; i++) {
            data[i] = columns[i];
        }
    }

    /**
     * Defaults to full width and content height, matching the bottom-sheet placement used in show.
     */
    public DoctorEducationSelectPopup(Context context) {
        this(context, ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public DoctorEducationSelectPopup(Context context, int width, int height) {
        mContext = context;

        this.setFocusable(true);
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        final WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        mScreenWidth = wm.getDefaultDisplay().getWidth();
        mScreenHeight = wm.getDefaultDisplay().getHeight();

        this.setWidth(width);
        this.setHeight(height);
        // A non-null background lets the outside-touch setting above take effect.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setContentView(LayoutInflater.from(mContext).inflate(
                R.layout.col_num_view, null));
        this.setAnimationStyle(R.style.bottomToTopAnim);


        initUI();
    }

    private void initUI() {
        //点击外面，弹窗消失
        View rootView=getContentView().findViewById(R.id.root_view);
        // Returning false dismisses the popup without consuming the touch.
        rootView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                dismiss();
                return false;
            }
        });

        final WheelView colFirst = (WheelView) getContentView().findViewById(
                R.id.col_first);
        colFirst.setVisibility(View.VISIBLE);


        colFirst.setViewAdapter(new ArrayWheelAdapter<String>(mContext,
                doctorEducations));
        TextView  submit = (TextView) getContentView().findViewById(R.id.submit);
        submit.setClickable(true);
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // With no listener set, submit only dismisses; otherwise the title is read before
                // the popup closes.
                if(sumbitClickListener!=null){
                    String title=doctorEducations[colFirst.getCurrentItem()];
                    sumbitClickListener.selectedResult(title);
                }
                dismiss();
            }
        });

    }


    /**
     * Records the view's on-screen rectangle in mRect, but placement uses bottom gravity with zero
     * offsets, so the popup sits at the window's bottom wherever the view is.
     */
    public void show(View view) {

        view.getLocationOnScreen(mLocation);

        mRect.set(mLocation[0], mLocation[1], mLocation[0] + view.getWidth(),
                mLocation[1] + view.getHeight());

        showAtLocation(view, popupGravity, 0, 0);
    }

    /**
     * Package-private, so classes in this package can set it directly as well as through the
     * setter.
     */
    SumbitClickListener sumbitClickListener;

    public SumbitClickListener getSumbitClickListener() {
        return sumbitClickListener;
    }

    public void setSumbitClickListener(SumbitClickListener sumbitClickListener) {
        this.sumbitClickListener = sumbitClickListener;
    }

    public  interface SumbitClickListener {
        void selectedResult(String result);
    }
}
