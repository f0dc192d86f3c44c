/*
 * Runs ReportClassifyDbHelper's row lifecycle, keyed by image path. insert returns a positive row
 * id, updateByPath fills in a row's type fields, and selectByPath finds exactly that row.
 * deleteByPath then removes only the given path's row, which leaves the other row in place.
 */
package com.landatro.chaoyangmrb.common.db.db;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReportClassifyDbHelperTest {

    /**
     * Reads a column by its name rather than by its position.
     */
    private static String column(Cursor cursor, String name) {
        return cursor.getString(cursor.getColumnIndex(name));
    }

    @Test
    public void insert_classify_selectByPath_delete() {
        ReportClassifyDbHelper helper = new ReportClassifyDbHelper(RuntimeEnvironment.getApplication());
        // The row is inserted with empty classification fields, which updateByPath fills in below.
        assertTrue(helper.insert("/photos/a.jpg", "", "", "", "") > 0);
        helper.insert("/photos/b.jpg", "5", "处方", "", "");

        helper.updateByPath("/photos/a.jpg", "1", "检验", "血常规", "血常规");
        Cursor cursor = helper.selectByPath("/photos/a.jpg");
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("1", column(cursor, "reportType"));
        assertEquals("检验", column(cursor, "reportTypeName"));
        assertEquals("血常规", column(cursor, "reportClassName"));
        cursor.close();

        helper.deleteByPath("/photos/a.jpg");
        cursor = helper.select();
        // After a.jpg is deleted, b.jpg is the only row left in the table.
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("/photos/b.jpg", column(cursor, "path"));
        cursor.close();
    }
}
