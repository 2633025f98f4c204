/*
 * Checks the History tab's day and week charts against values written straight into the hourly
 * tables, including the week view's day swipes and the schema upgrade from version 1. Each test
 * starts the app, changes the UV rows by SQL, then reads the charts' first points, viewports and
 * labels.
 */
package com.taldavex.xiaozhi_outdoor_v0_1_0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.taldavex.xiaozhi_outdoor_v0_1_0.Tool.MyDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import lecho.lib.hellocharts.view.LineChartView;

/**
 * The History tab's day and week charts, and the database they read.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    static float firstPoint(LineChartView chart) {
        // The Y value of the hour 0 point of the first line.
        return chart.getLineChartData().getLines().get(0).getValues().get(0).getY();
    }

    static void swipe(LineChartView chart, float fromX, float toX) {
        // A down and an up at the same height with no move events in between; the sign of toX
        // minus fromX decides the direction.
        long now = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    @Test
    public void dayChartsWeekViewAndSwipe() throws Exception {
        AppHost host = new AppHost().start();
        SQLiteDatabase db = new MyDatabaseHelper(host.app, "users.db01", 2).getWritableDatabase();
        db.execSQL("update UV set h0 = 2, h12 = 12 where day = 0");
        db.execSQL("update UV set h0 = 3 where day = 1");
        db.execSQL("update UV set h0 = 4 where day = 7");
        D_HistoryActivity history = host.tab(1);
        LineChartView day = history.findViewById(R.id.chart_DA_DayUV);
        assertEquals(2f, firstPoint(day), 0f);
        // With a peak of 12 in the data, the top of the viewport is 15.
        assertEquals(15f, day.getMaximumViewport().top, 0f);

        history.findViewById(R.id.tx_D_Week).performClick();
        AppHost.idle();
        LineChartView week = history.findViewById(R.id.chart_DB_WeekUV);
        TextView label = history.findViewById(R.id.tx_DB_WitchDayUV);
        // The week view replaces the day charts, so the day chart view is no longer found.
        assertNull(history.findViewById(R.id.chart_DA_DayUV));
        assertTrue(label.getText().toString().endsWith("1 day ago"));
        assertEquals(3f, firstPoint(week), 0f);

        swipe(week, 300, 100);
        // A leftward swipe from day 1 goes to day 7 and the opposite swipe comes back, so stepping
        // wraps at the ends.
        assertTrue(label.getText().toString().endsWith("7 days ago"));
        assertEquals(4f, firstPoint(week), 0f);
        // The swipe closes the cursor it read from.
        assertTrue(ReflectionHelpers.<Cursor>getField(history.chartEngineWeek, "cursor").isClosed());
        swipe(week, 100, 300);
        assertTrue(label.getText().toString().endsWith("1 day ago"));

        history.findViewById(R.id.tx_D_Day).performClick();
        assertNotNull(history.findViewById(R.id.chart_DA_DayUV));
        assertNull(history.findViewById(R.id.chart_DB_WeekUV));
    }

    @Test
    public void recreatedHistoryUpdatesTheDayChartItShows() throws Exception {
        AppHost host = new AppHost().start();
        ActivityController<D_HistoryActivity> first = Robolectric.buildActivity(D_HistoryActivity.class).setup();
        first.get().findViewById(R.id.tx_D_Week).performClick();
        AppHost.idle();
        Bundle saved = new Bundle();
        // The saved state was taken while the week view was showing.
        first.saveInstanceState(saved).pause().stop().destroy();
        D_HistoryActivity history = Robolectric.buildActivity(D_HistoryActivity.class).setup(saved).get();

        SQLiteDatabase db = new MyDatabaseHelper(host.app, "users.db01", 2).getWritableDatabase();
        db.execSQL("update UV set h0 = 3 where day = 0");
        db.execSQL("update UV set h0 = 4 where day = 1");
        host.broadcast("ACTION_UPDATE_DAY_HISTORY");
        // The recreated activity shows the day chart and redraws it when the day-history broadcast
        // arrives.
        assertEquals(3f, firstPoint(history.findViewById(R.id.chart_DA_DayUV)), 0f);
        history.findViewById(R.id.tx_D_Week).performClick();
        AppHost.idle();
        assertEquals(4f, firstPoint(history.findViewById(R.id.chart_DB_WeekUV)), 0f);
    }

    @Test
    public void upgradeFromVersionOneRenamesHrToRh() throws Exception {
        // Builds a version 1 database and renames RH to HR, so that opening it at version 2 has to
        // run the upgrade.
        SQLiteDatabase old = new MyDatabaseHelper(RuntimeEnvironment.getApplication(), "users.db01", 1).getWritableDatabase();
        old.execSQL("alter table RH rename to HR");
        old.close();

        AppHost host = new AppHost().start();
        D_HistoryActivity history = host.tab(1);
        assertNotNull(history.findViewById(R.id.chart_DA_DayRH));
        SQLiteDatabase db = new MyDatabaseHelper(host.app, "users.db01", 2).getReadableDatabase();
        // group_concat over both names gives just "RH", so HR no longer exists after the upgrade.
        assertEquals("RH", DatabaseUtils.stringForQuery(db,
                "select group_concat(name) from sqlite_master where name in ('HR', 'RH')", null));
    }
}
