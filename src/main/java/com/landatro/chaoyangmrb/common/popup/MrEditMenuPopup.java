/*
 * Small edit/delete menu popup whose size is given in dp and converted to pixels with the display
 * metrics. show places it at a computed pixel position from the window's top-left, because
 * NO_GRAVITY treats the offsets as absolute. Tapping edit or delete calls the matching
 * OperateMrListener method and dismisses. With no listener set, taps do nothing.
 */
package com.landatro.chaoyangmrb.common.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.landatro.chaoyangmrb.R;
import com.orhanobut.logger.Logger;
import com.dorredor.frame.utils.encrypt.SystemBarUtils;

public class MrEditMenuPopup extends PopupWindow implements View.OnClickListener{

    private Context context;
    private OperateMrListener operateMrListener;

    /**
     * Only calls the PopupWindow constructor; context, size and content are left unset, and the
     * menu is built only by the two-float constructor.
     */
    public MrEditMenuPopup(Context context) {
        super(context);
    }


    public MrEditMenuPopup(Context context, float width, float height) {
        this.context = context;
        this.setTouchable(true);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // Width and height arrive in dp; e.g. 100 dp at density 3 gives 300 px after
        // applyDimension and the int cast.
        this.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, context.getResources().getDisplayMetrics()));
        this.setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, context.getResources().getDisplayMetrics()));
        this.setBackgroundDrawable(new BitmapDrawable());
        View contentView= LayoutInflater.from(context).inflate(R.layout.popup_mr_operate_menu, null);
        this.setContentView(contentView);

        contentView.findViewById(R.id.edit).setOnClickListener(this);
        contentView.findViewById(R.id.delete).setOnClickListener(this);
    }

    public void show(View view) {
        int screenWidth= SystemBarUtils.getScreenWidth(context);
        Logger.i("====================screenWidth:"+screenWidth);
        int x= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 113.5f, context.getResources().getDisplayMetrics());
        Logger.i("====================x:"+x);
        // Left edge sits 113.5 dp in from the screen's right edge; e.g. 1080 px wide at density 3
        // gives 340.5 cast to 340, so x is 740.
        int result=screenWidth-x;
        Logger.i("====================result:"+result);
        int measuredHeight=view.getMeasuredHeight();
        int y= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15.0f, context.getResources().getDisplayMetrics());
        // Top is the anchor's measured height plus 15 dp from the window top, not from the
        // anchor's screen position; e.g. 120 px + 45 px gives 165.
        int resultY=measuredHeight+y;
        Logger.i("====================measuredHeight:"+measuredHeight);
        showAtLocation(view, Gravity.NO_GRAVITY,result,resultY);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.edit:
                // Dismissal happens only when a listener exists, so with none the menu stays open
                // after a tap.
                if(operateMrListener!=null){
                    operateMrListener.edit();
                    dismiss();
                }
                break;
            case R.id.delete:
                if(operateMrListener!=null){
                    operateMrListener.delete();
                    dismiss();
                }
                break;
            default:
                break;
        }
    }

    public interface OperateMrListener{
        /**
         * 编辑
         * */
        public void edit();
        /**删除**/
        public void delete();
    }

    public OperateMrListener getOperateMrListener() {
        return operateMrListener;
    }

    public void setOperateMrListener(OperateMrListener operateMrListener) {
        this.operateMrListener = operateMrListener;
    }
}
