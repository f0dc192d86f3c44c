/*
 * Bottom-anchored popup with two linked wheels for picking a department. The first wheel lists the
 * keys of the supplied map, and the second lists the Dict children of whichever key is current.
 * Turning the first wheel rebuilds the second wheel's adapter and resets it to row 0, so both
 * wheel indices point into one map entry. Pressing submit dismisses the popup and hands the chosen
 * child Dict to the registered OnSubmitInterface. Touching the root view dismisses it with no
 * result.
 */
package com.landatro.chaoyangmrb.common.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.common.view.wheelView.OnWheelChangedListener;
import com.landatro.chaoyangmrb.common.view.wheelView.WheelView;
import com.landatro.chaoyangmrb.common.view.wheelView.adapters.ArrayWheelAdapter;
import com.landatro.chaoyangmrb.mr.adapter.DeptChooseAdapter;
import com.landatro.chaoyangmrb.others.vo.Dict;
import com.landatro.chaoyangmrb.utils.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeptSelectPopup extends PopupWindow implements View.OnClickListener {

    private Context mContext;
    private int mScreenWidth;
    private int mScreenHeight;
    private int popupGravity = Gravity.BOTTOM;


    private WheelView firstDept;
    private WheelView secondDept;

    /**
     * Index-aligned with the first wheel's rows; built from deptMap's key set and read back by
     * index in updateDeptInfo and onClick.
     */
    private String[] firstDepts;


    /**
     * Keys are first-level department names and values are their child Dict lists; the constructor
     * replaces this default with the caller's map.
     */
    private Map<String, List<Dict>> deptMap = new HashMap<>();


    private TextView btn_submit;


    private OnSubmitInterface onSubmitInterface;


    public DeptSelectPopup(Context context, Map<String, List<Dict>> deptMap) {

        super(context);
        mContext = context;
        this.deptMap = deptMap;

        this.setFocusable(true);
        this.setTouchable(true);
        this.setOutsideTouchable(true);


        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mScreenWidth = wm.getDefaultDisplay().getWidth();
        mScreenHeight = wm.getDefaultDisplay().getHeight();

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background lets the outside-touch setting take effect; initUI later swaps in
        // a transparent ColorDrawable.
        this.setBackgroundDrawable(new BitmapDrawable());

        this.setAnimationStyle(R.style.bottomToTopAnim);


        this.setContentView(LayoutInflater.from(mContext).inflate(
                R.layout.col_num_view, null));

        initUI();


    }

    private void initUI() {


        //一级科室改变时更新二级科室
        OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
            // Fires on every change of the first wheel, so the second wheel always shows the
            // children of the current first-level row.
            public void onChanged(WheelView wheel, int oldValue,
                                  int newValue) {
                updateDeptInfo(firstDept, secondDept);

            }
        };

        //点击外面，弹窗消失
        View rootView=getContentView().findViewById(R.id.root_view);
        // Returning false dismisses the popup without consuming the touch, so the event still
        // reaches other handlers.
        rootView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                dismiss();
                return false;
            }
        });

        // Must be set before updateDeptInfo runs, because that method returns early while
        // firstDepts is null.
        firstDepts = StringUtil.parseStrings(deptMap.keySet());
        firstDept = (WheelView) getContentView().findViewById(R.id.col_first);
        firstDept.setVisibility(View.VISIBLE);
        firstDept.setViewAdapter(new ArrayWheelAdapter<String>(mContext, firstDepts));
        firstDept.setCurrentItem(0);
        firstDept.addChangingListener(wheelListener);


        secondDept = (WheelView) getContentView().findViewById(R.id.col_second);
        secondDept.setVisibility(View.VISIBLE);

        // Fills the second wheel for row 0 of the first wheel; the change listener only covers
        // later turns.
        updateDeptInfo(firstDept, secondDept);


        firstDept.setVisibleItems(8);
        secondDept.setVisibleItems(8);

        TextView submit = (TextView) getContentView().findViewById(R.id.submit);
        submit.setClickable(true);
        submit.setOnClickListener(this);

        ColorDrawable dw = new ColorDrawable(0);

        firstDept.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
        secondDept.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));


        this.setBackgroundDrawable(dw);


    }

    /**
     * 更新部门信息
     *
     * @param firstDept
     * @param secondDept
     */
    private void updateDeptInfo(WheelView firstDept, WheelView secondDept) {


        // Returns without touching the second wheel when the first-level list is missing or the
        // current index is past its end, e.g. an empty map gives length 0 and index 0.
        if (firstDepts == null || firstDept == null || firstDepts.length<=firstDept.getCurrentItem()) return;

        String deptName = firstDepts[firstDept.getCurrentItem()];

        // Map.get returns null for a name with no entry; the list is passed to the adapter as it
        // is.
        List<Dict> children = deptMap.get(deptName);
        //科室适配器
        DeptChooseAdapter deptChooseAdapter = new DeptChooseAdapter(mContext, children);
        secondDept.setViewAdapter(deptChooseAdapter);
        // Resets to row 0 so a child index left from the previous department cannot point into the
        // new list.
        secondDept.setCurrentItem(0);

    }


    /**
     * Only forwards to PopupWindow.showAtLocation with the same arguments.
     */
    public void showAtLocation(View parent, int gravity,
                               int x, int y) {
        super.showAtLocation(parent, gravity, x,
                y);
    }


    @Override
    public void onClick(View v) {
        // The popup closes before the callback runs, so the listener is free to open other UI.
        dismiss();
        if (onSubmitInterface != null) {


            String firstDeptName = firstDepts[firstDept.getCurrentItem()];
            int childPos = secondDept.getCurrentItem();

            List<Dict> childs = deptMap.get(firstDeptName);


            // childPos indexes the same list the second wheel's adapter was built from in
            // updateDeptInfo, so the highlighted row and the returned Dict match.
            Dict dict = childs.get(childPos);
            onSubmitInterface.onSubmit(dict);

        }
    }


    public OnSubmitInterface getOnSubmitInterface() {
        return onSubmitInterface;
    }

    public void setOnSubmitInterface(OnSubmitInterface onSubmitInterface) {
        this.onSubmitInterface = onSubmitInterface;
    }


    /**
     * Receives the child Dict chosen when submit is pressed; it is not called on outside
     * dismissal.
     */
    public interface OnSubmitInterface {

        void onSubmit(Dict dict);
    }


}
