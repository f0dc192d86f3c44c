/*
 * Checks WheelView with a four-item ArrayWheelAdapter and three visible rows. The test looks at
 * which texts the rows show around the current item, confirms that tapping a row selects it, and
 * records which changes reach the changing listener, logged as old->new in changes.
 */
package com.landatro.chaoyangmrb.common.view.wheelView;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.widget.TextView;

import com.landatro.chaoyangmrb.common.view.wheelView.adapters.ArrayWheelAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮：显示adapter的项（职称、科室选择弹窗依赖），选中项改变时通知
 */
@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

    private String text(WheelView wheel, int row) {
        return ((TextView) wheel.getChildAt(row)).getText().toString();
    }

    @Test
    public void showsArrayItemsAroundCurrentAndReportsChanges() {
        WheelView wheel = new WheelView(RuntimeEnvironment.getApplication());
        wheel.setViewAdapter(new ArrayWheelAdapter<String>(RuntimeEnvironment.getApplication(),
                new String[]{"住院医师", "主治医师", "副主任医师", "主任医师"}));
        wheel.setVisibleItems(3);
        final List<String> changes = new ArrayList<String>();
        wheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView w, int oldValue, int newValue) {
                changes.add(oldValue + "->" + newValue);
            }
        });

        // With item 0 current, the middle row holds it, so row 0 above is empty and rows 1 and 2
        // show items 0 and 1.
        assertEquals("", text(wheel, 0));
        assertEquals("住院医师", text(wheel, 1));
        assertEquals("主治医师", text(wheel, 2));

        // Item 3 is the last one, so the row below it is empty and the row above shows item 2.
        wheel.setCurrentItem(3);
        assertEquals("副主任医师", text(wheel, 0));
        assertEquals("主任医师", text(wheel, 1));
        assertEquals("", text(wheel, 2));

        // 点击最上一行选中它；超出范围取最后一项；不变时不通知
        int rowHeight = wheel.getChildAt(0).getLayoutParams().height;
        // The touch is at half of the row height taken from the layout params, so it lands in the
        // top row, which shows item 2.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, rowHeight / 2f, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, rowHeight / 2f, 0));
        assertEquals(2, wheel.getCurrentItem());
        wheel.setCurrentItem(9);
        wheel.setCurrentItem(3);

        // The first setCurrentItem(3) gives 0->3 and the tap gives 3->2. Then 9 is clamped to 3
        // and logs 2->3. The second setCurrentItem(3) changes nothing and logs nothing, which
        // leaves exactly three entries.
        assertEquals("[0->3, 3->2, 2->3]", changes.toString());
    }
}
