/*
 * Checks that a reading from the linked sensor reaches the detection tab. The reading is shown in
 * the tab's text fields, stored in the hourly column of today's row (day 0) of each quantity
 * table, and drawn on the history tab's charts. Each test gets a fresh host in start(), keeps tab
 * 0 as monitor, and opens its own handle on users.db01 to seed or read rows with SQL. Other tests
 * cover moving the days along when the stored date is older than today, SETTING warning flags
 * following limits and shake, the state answer, and the compass screen.
 */
package com.taldavex.xiaozhi_outdoor_v0_1_0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.taldavex.xiaozhi_outdoor_v0_1_0.Tool.MyDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import lecho.lib.hellocharts.view.LineChartView;
import sensor.OutdoorSensor;

/**
 * The detection tab with the sensor stand-in linked through the real UartService.
 */
@RunWith(RobolectricTestRunner.class)
public class MonitorTest {
    AppHost host;
    C_MonitorActivity monitor;
    SQLiteDatabase db;
    OutdoorSensor sensor;

    @Before
    public void start() throws Exception {
        host = new AppHost().start();
        monitor = host.tab(0);
        // The assertions read values the tabs wrote, so this name and version must match the
        // database the activities use.
        db = new MyDatabaseHelper(host.app, "users.db01", 2).getWritableDatabase();
        // Not silent, so the sensor answers connectGatt; the name, address and RSSI -60 are what
        // the state answer is expected to echo.
        sensor = new OutdoorSensor("XIAO ZHI 01", "AA:BB:CC:DD:EE:01", -60, false);
    }

    /**
     * Casts without checking, so an id that is not a TextView throws ClassCastException.
     */
    String text(int id) {
        return ((TextView) monitor.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first column of the first row as text and throws SQLiteDoneException if the
     * query yields no row.
     */
    String query(String sql) {
        return DatabaseUtils.stringForQuery(db, sql, null);
    }

    @Test
    public void readingIsShownStoredAndDrawnOnTheDayChart() {
        // The history tab is created before the reading arrives so its day chart can be checked
        // afterwards; tab 0 is then selected again.
        D_HistoryActivity history = host.tab(1);
        host.tab(0);
        // The frame carries each value times ten as a 16-bit short, e.g. 1013.2 becomes 10132 and
        // -3.5 becomes -35; the screen divides back and adds one decimal and a unit, so 40 shows
        // as "40.0 %".
        host.link(sensor).send(5.5, 40, -3.5, 1013.2, false);
        AppHost.idle();
        // Column names are "h" plus the hour 0 to 23, e.g. h14 at 2 pm, and chart point indexes
        // use the same hour.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        assertEquals("5.5", text(R.id.tx_C_UV));
        assertEquals("40.0 %", text(R.id.tx_C_RH));
        assertEquals("-3.5 ℃", text(R.id.tx_C_TEMP));
        assertEquals("1013.2 hPa", text(R.id.tx_C_ATM));
        assertEquals("Still", text(R.id.tx_C_Shake));
        assertEquals(-3.5f, Float.parseFloat(query("select h" + hour + " from TEMP where day = 0")), 0.001f);
        assertEquals(1013.2f, Float.parseFloat(query("select h" + hour + " from ATM where day = 0")), 0.001f);
        LineChartView chart = history.findViewById(R.id.chart_DA_DayUV);
        assertEquals(5.5f, chart.getLineChartData().getLines().get(0).getValues().get(hour).getY(), 0.001f);

        // A frame of another length is ignored.
        sensor.send(new byte[]{0, 1, 2, 3, 4, 5, 6, 7});
        AppHost.idle();
        assertEquals("5.5", text(R.id.tx_C_UV));
    }

    @Test
    public void aLaterDateRollsTheDaysOver() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // Storing yesterday in yyyy-MM-dd form makes the next reading find a changed date and move
        // the days along.
        db.execSQL("update DATE set monitor_day = ? where _id = 1", new Object[]{format.format(yesterday.getTime())});
        // Markers: today's UV 7 should move to day 1, the day-7 UV 9 should fall off the end, and
        // RH's missing day 3 tests a gap.
        db.execSQL("update UV set h0 = 7 where day = 0");
        db.execSQL("update UV set h0 = 9 where day = 7");
        db.execSQL("delete from RH where day = 3");
        D_HistoryActivity history = host.tab(1);
        history.findViewById(R.id.tx_D_Week).performClick();
        AppHost.idle();
        host.tab(0);

        host.link(sensor).send(1, 50, 20, 1000, false);
        AppHost.idle();

        assertEquals(format.format(Calendar.getInstance().getTime()), query("select monitor_day from DATE where _id = 1"));
        for (String table : C_MonitorActivity.TABLES) {
            // Every table ends with exactly days 0 to 7, even RH, whose day 3 was deleted
            // beforehand.
            assertEquals("0,1,2,3,4,5,6,7", query("select group_concat(day) from (select day from " + table + " order by day)"));
        }
        assertEquals("7.0", query("select h0 from UV where day = 1"));
        assertEquals("0", query("select count(*) from UV where h0 = 9"));
        // RH day 3 was absent, so after the shift its day 4 holds 0.0 rather than carried data.
        assertEquals("0.0", query("select h0 from RH where day = 4"));
        // The week view shows 1 day ago, which now holds yesterday's readings.
        LineChartView week = history.findViewById(R.id.chart_DB_WeekUV);
        assertEquals(7f, week.getLineChartData().getLines().get(0).getValues().get(0).getY(), 0.001f);
    }

    @Test
    public void warningsFollowLimitsAndShake() {
        // Rows 1, 2, 3 and 5 get UV above 5, the second quantity below 30, TEMP above 10 but
        // disabled, and shake enabled; row 4 keeps its defaults.
        db.execSQL("update SETTING set upper_value = 5, upper_select = 1, enable = 1 where _id = 1");
        db.execSQL("update SETTING set lower_value = 30, lower_select = 1, enable = 1 where _id = 2");
        db.execSQL("update SETTING set upper_value = 10, upper_select = 1, enable = 0 where _id = 3");
        db.execSQL("update SETTING set enable = 1 where _id = 5");
        int red = monitor.getResources().getColor(R.color.warning);

        // UV 6 > 5, RH 20 < 30 and shake on raise rows 1, 2 and 5; TEMP 30 > 10 stays 0 because
        // row 3 is disabled, giving "1,1,0,0,1".
        host.link(sensor).send(6, 20, 30, 1000, true);
        AppHost.idle();
        assertEquals("1,1,0,0,1", query("select group_concat(warning) from SETTING"));
        assertEquals(red, ((TextView) monitor.findViewById(R.id.tx_C_UV)).getCurrentTextColor());
        assertEquals(red, ((TextView) monitor.findViewById(R.id.tx_C_Shake)).getCurrentTextColor());

        // UV 4, RH 35 and no shake put every value back inside its limits, so all flags clear.
        sensor.send(4, 35, 30, 1000, false);
        AppHost.idle();
        assertEquals("0,0,0,0,0", query("select group_concat(warning) from SETTING"));
        assertFalse(red == ((TextView) monitor.findViewById(R.id.tx_C_UV)).getCurrentTextColor());

        // UV 6 raises row 1 again; once row 1 is disabled, the warning broadcast must clear its
        // flag although 6 is still above 5.
        sensor.send(6, 35, 30, 1000, false);
        AppHost.idle();
        db.execSQL("update SETTING set enable = 0 where _id = 1");
        host.broadcast("ACTION_SEND_WARNING");
        assertEquals("0", query("select warning from SETTING where _id = 1"));
    }

    @Test
    public void stateAnswerNamesTheLinkedDeviceOrNull() {
        final List<Intent> answers = new ArrayList<>();
        // Registered before the first request so both answers are caught; answer index 0 belongs
        // to the request made before linking, index 1 to the one after.
        LocalBroadcastManager.getInstance(host.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answers.add(intent);
            }
        }, new IntentFilter(AppHost.PREFIX + "ACTION_RESPONSE_STATE"));

        host.broadcast("ACTION_REQUEST_STATE");
        host.link(sensor);
        host.broadcast("ACTION_REQUEST_STATE");

        assertEquals("NULL", answers.get(0).getStringExtra("Name"));
        assertEquals("NULL", answers.get(0).getStringExtra("STATE"));
        assertEquals("XIAO ZHI 01", answers.get(1).getStringExtra("Name"));
        assertEquals("AA:BB:CC:DD:EE:01", answers.get(1).getStringExtra("Address"));
        // RSSI comes back as the text "-60", not as an int extra.
        assertEquals("-60", answers.get(1).getStringExtra("RSSI"));
        assertEquals("On", answers.get(1).getStringExtra("STATE"));
    }

    @Test
    public void compassOpensWithItsFontAndBackClosesIt() throws Exception {
        monitor.findViewById(R.id.bt_C_Compass).performClick();
        // next() yields the activity started by the click; its Back button must finish it.
        Activity compass = host.next();
        assertEquals(CA_CompassActivity.class, compass.getClass());
        assertNotNull(((TextView) compass.findViewById(R.id.tx_CA_Angle)).getTypeface());
        compass.findViewById(R.id.bt_CA_Back).performClick();
        assertTrue(compass.isFinishing());
    }
}
