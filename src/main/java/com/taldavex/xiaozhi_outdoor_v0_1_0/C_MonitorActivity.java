/*
 * Decodes each sensor frame, keeps today's hourly history and the warning flags current, and
 * answers the device list about the link. onCreate binds UartService and registers one local
 * receiver for device choices, GATT link events, data frames, warning re-checks and exit. A valid
 * frame goes decode, then storeReadings, then checkWarnings, then handler message 1, which paints
 * the views. The receiver writes readings, shake, warnings, flag_Linked and the connected* fields;
 * the handler and the state reply only read them. storeReadings and checkWarnings both index
 * readings, so they must only run after a frame has set it.
 */
package com.taldavex.xiaozhi_outdoor_v0_1_0;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.taldavex.xiaozhi_outdoor_v0_1_0.Tool.GuardService;
import com.taldavex.xiaozhi_outdoor_v0_1_0.Tool.MyDatabaseHelper;
import com.taldavex.xiaozhi_outdoor_v0_1_0.Tool.UartService;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Detection tab. Binds UartService, links the device chosen on the device list and answers the
 * device list's state requests. Each notification of 0000fff4 is one frame of 9 bytes, big-endian:
 * UV index x10 (unsigned 16-bit), relative humidity % x10 (unsigned 16-bit), temperature in °C
 * x10 (signed 16-bit), pressure in hPa x10 (unsigned 16-bit), then shake (0 or 1). A frame of
 * another length is ignored. Each reading is shown, stored in the current hour's slot of today's
 * (day = 0) UV, RH, TEMP and ATM rows, and checked against the SETTING limits.
 */
public class C_MonitorActivity extends A_BaseActivity {
    /**
     * These action strings must match, character for character, those that UartService and the
     * other tabs send and listen for; the tests build the same strings from one shared prefix.
     */
    public final String ACTION_GATT_CONNECTED = "com.example.taldavex.xiaozhi_outdoor_v1_1_01.ACTION_GATT_CONNECTED";
    public final String ACTION_GATT_DISCONNECTED = "com.example.taldavex.xiaozhi_outdoor_v1_1_01.ACTION_GATT_DISCONNECTED";
    public final String ACTION_GATT_SERVICES_DISCOVERED = "com.example.taldavex.xiaozhi_outdoor_v1_1_01.ACTION_GATT_SERVICES_DISCOVERED";
    public final String ACTION_DATA_AVAILABLE = "com.example.taldavex.xiaozhi_outdoor_v1_1_01.ACTION_DATA_AVAILABLE";
    public final String EXTRA_DATA = "com.example.taldavex.xiaozhi_outdoor_v1_1_01.EXTRA_DATA";
    public final String ACTION_SELECTED_DEVICE = "com.example.taldavex.xiaozhi_outdoor_v1_1_01.ACTION_SELECTED_DEVICE";
    public final String ACTION_DISSELECTED_DEVICE = "com.example.taldavex.xiaozhi_outdoor_v1_1_01.ACTION_DISSELECTED_DEVICE";
    public final String ACTION_REQUEST_STATE = "com.example.taldavex.xiaozhi_outdoor_v1_1_01.ACTION_REQUEST_STATE";
    public final String ACTION_RESPONSE_STATE = "com.example.taldavex.xiaozhi_outdoor_v1_1_01.ACTION_RESPONSE_STATE";
    public final String ACTION_SEND_WARNING = "com.example.taldavex.xiaozhi_outdoor_v1_1_01.ACTION_SEND_WARNING";
    public final String ACTION_EXIT = "com.example.taldavex.xiaozhi_outdoor_v1_1_01.ACTION_EXIT";
    public final String ACTION_UPDATE_DAY_HISTORY = "com.example.taldavex.xiaozhi_outdoor_v1_1_01.ACTION_UPDATE_DAY_HISTORY";
    public final String ACTION_UPDATE_WEEK_HISTORY = "com.example.taldavex.xiaozhi_outdoor_v1_1_01.ACTION_UPDATE_WEEK_HISTORY";

    /**
     * Reading tables in frame order; SETTING rows _id 1 to 4 hold their limits, row 5 the shake
     * switch.
     */
    static final String[] TABLES = {"UV", "RH", "TEMP", "ATM"};

    TextView tx_C_UV, tx_C_RH, tx_C_TEMP, tx_C_ATM, tx_C_Shake;
    Button bt_C_Compass;
    Intent intent;
    UartService uartService;
    MyDatabaseHelper db;
    /**
     * flag_Bound holds the result of bindService, so C_Exit and onDestroy unbind at most once
     * between them; flag_Linked is set only by ACTION_GATT_CONNECTED and cleared by a disconnect
     * or a deselect.
     */
    boolean flag_Bound = false, flag_Linked = false;

    /**
     * "NULL" means no device, as on the device list.
     */
    String connectedName = "NULL", connectedAddress = "NULL", connectedRSSI = "NULL";
    /**
     * Latest UV, RH, TEMP and ATM values, null until the first frame; warnings follows TABLES with
     * shake last.
     */
    float[] readings;
    /**
     * Raw frame[8]; the handler treats only the value 1 as a shake, and checkWarnings copies it as
     * row 5's warning.
     */
    int shake = 0;
    /**
     * Indexes 0 to 3 follow TABLES and index 4 is the shake; the handler reads them to pick each
     * view's colour.
     */
    int[] warnings = new int[5];

    /**
     * uartService is non-null only between these two callbacks; initialize runs before any connect
     * request can reach it.
     */
    final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            uartService = ((UartService.LocalBinder) service).getService();
            uartService.initialize();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            uartService = null;
        }
    };

    /**
     * One intent carries one action, so at most one of these branches does anything per call.
     */
    final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(ACTION_SELECTED_DEVICE)) {
                connectedName = intent.getStringExtra("Name");
                connectedAddress = intent.getStringExtra("Address");
                connectedRSSI = intent.getStringExtra("RSSI");
                // The name, address and RSSI are kept from the moment of choice, but
                // ACTION_REQUEST_STATE reports them only once flag_Linked is true.
                uartService.connect(connectedAddress);
                uartService.setManuallySelectState();
            }
            if (action.equals(ACTION_DISSELECTED_DEVICE)) {
                // Clearing the fields back to "NULL" makes the next state reply report no device,
                // even before the link actually drops.
                uartService.disconnect();
                connectedName = "NULL";
                connectedAddress = "NULL";
                connectedRSSI = "NULL";
                flag_Linked = false;
            }
            if (action.equals(ACTION_GATT_CONNECTED)) {
                flag_Linked = true;
                // The About page shows this column.
                db.getWritableDatabase().execSQL("update DATE set device_number = ? where _id = 1",
                        new Object[]{intent.getStringExtra("Name")});
            }
            if (action.equals(ACTION_GATT_SERVICES_DISCOVERED)) {
                // Notifications are turned on only once the services are discovered, since the
                // characteristic has to be known before it can be enabled.
                uartService.enableTXNotification();
            }
            if (action.equals(ACTION_GATT_DISCONNECTED)) {
                flag_Linked = false;
            }
            // While a device is chosen but not yet linked, every field in the reply, STATE
            // included, is "NULL".
            if (action.equals(ACTION_REQUEST_STATE)) {
                Intent response = new Intent(ACTION_RESPONSE_STATE);
                response.putExtra("Name", flag_Linked ? connectedName : "NULL");
                response.putExtra("Address", flag_Linked ? connectedAddress : "NULL");
                response.putExtra("RSSI", flag_Linked ? connectedRSSI : "NULL");
                response.putExtra("STATE", flag_Linked ? getResString(R.string.on) : "NULL");
                LocalBroadcastManager.getInstance(C_MonitorActivity.this).sendBroadcast(response);
            }
            if (action.equals(ACTION_DATA_AVAILABLE)) {
                byte[] frame = intent.getByteArrayExtra(EXTRA_DATA);
                // A null extra or any length other than 9 leaves readings, shake and the warnings
                // exactly as they were.
                if (frame != null && frame.length == 9) {
                    // Example: bytes 0x00 0x20 give 32, so UV 3.2; for temperature, 0xFF 0xF6
                    // gives 65526, which the short cast turns into -10, so -1.0 °C.
                    readings = new float[]{unsigned(frame, 0) / 10f, unsigned(frame, 2) / 10f,
                            (short) unsigned(frame, 4) / 10f, unsigned(frame, 6) / 10f};
                    shake = frame[8];
                    // Storing comes first, then the limit check, then the repaint, so the UI shows
                    // warnings worked out from this same frame.
                    storeReadings();
                    checkWarnings();
                    handler.sendEmptyMessage(1);
                } else {
                    Log.i("C_Log", "C_L - 帧长度不对, 已忽略");
                }
            }
            if (action.equals(ACTION_SEND_WARNING)) {
                // Runs the stored limits again against the latest reading without needing a new
                // frame; with no frame yet, readings is null and every warning becomes 0.
                checkWarnings();
                handler.sendEmptyMessage(1);
            }
            if (action.equals(ACTION_EXIT)) {
                C_Exit();
            }
        }
    };

    /**
     * Message 1 shows the latest reading and marks the items in warning.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The views array is in the same order as warnings, so index i colours the matching
            // item.
            if (msg.what == 1) {
                TextView[] views = {tx_C_UV, tx_C_RH, tx_C_TEMP, tx_C_ATM, tx_C_Shake};
                // Until the first frame the texts stay as the layout set them, but the colours are
                // still applied from warnings.
                if (readings != null) {
                    tx_C_UV.setText(String.format("%.1f", readings[0]));
                    tx_C_RH.setText(String.format("%.1f %%", readings[1]));
                    tx_C_TEMP.setText(String.format("%.1f ℃", readings[2]));
                    tx_C_ATM.setText(String.format("%.1f hPa", readings[3]));
                    tx_C_Shake.setText(getResString(shake == 1 ? R.string.shake_yes : R.string.shake_no));
                }
                for (int i = 0; i < views.length; i++) {
                    views[i].setTextColor(getResources().getColor(warnings[i] == 1 ? R.color.warning : R.color.text));
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c_monitor_activity_layout);

        tx_C_UV = findViewById(R.id.tx_C_UV);
        tx_C_RH = findViewById(R.id.tx_C_RH);
        tx_C_TEMP = findViewById(R.id.tx_C_TEMP);
        tx_C_ATM = findViewById(R.id.tx_C_ATM);
        tx_C_Shake = findViewById(R.id.tx_C_Shake);
        bt_C_Compass = findViewById(R.id.bt_C_Compass);
        bt_C_Compass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(C_MonitorActivity.this, CA_CompassActivity.class);
                startActivity(intent);
            }
        });

        // Tests open the same file name and version 2 to inspect the tables this tab writes.
        db = new MyDatabaseHelper(C_MonitorActivity.this, "users.db01", 2);
        flag_Bound = bindService(new Intent(this, UartService.class), serviceConnection, Context.BIND_AUTO_CREATE);

        // Lists exactly the actions the receiver handles; any action left out here never reaches
        // it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_SELECTED_DEVICE);
        intentFilter.addAction(ACTION_DISSELECTED_DEVICE);
        intentFilter.addAction(ACTION_GATT_CONNECTED);
        intentFilter.addAction(ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction(ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(ACTION_REQUEST_STATE);
        intentFilter.addAction(ACTION_DATA_AVAILABLE);
        intentFilter.addAction(ACTION_SEND_WARNING);
        intentFilter.addAction(ACTION_EXIT);
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);

        // Started here and stopped only in C_Exit, through GuardService.finish.
        GuardService.trigger(this);
    }

    private static int unsigned(byte[] frame, int index) {
        // Each byte is masked with 0xFF before shifting, so a byte such as 0xF4 counts as 244 and
        // not -12; 0x01 0xF4 gives 500.
        return ((frame[index] & 0xFF) << 8) | (frame[index + 1] & 0xFF);
    }

    /**
     * Rolls the days over when the date has moved on since DATE.monitor_day, then writes the
     * reading into the current hour's slot of today's rows.
     */
    private void storeReadings() {
        SQLiteDatabase database = db.getWritableDatabase();
        Calendar now = Calendar.getInstance();
        // Day-level text, so a change of date alone triggers the rollover, whatever the time of
        // day.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String today = format.format(now.getTime());

        // Assumes DATE row 1 exists; monitor_day may be null, which the code treats as never
        // stored.
        Cursor cursor = database.rawQuery("select monitor_day from DATE where _id = 1", new String[]{});
        cursor.moveToNext();
        String monitorDay = cursor.getString(0);
        cursor.close();
        if (!today.equals(monitorDay)) {
            long passed = 0;
            try {
                if (monitorDay != null) {
                    // Rounding to whole days absorbs a daylight-saving day of 23 or 25 hours:
                    // 23/24 rounds to 1. If parsing throws, passed stays 0.
                    passed = Math.round((format.parse(today).getTime() - format.parse(monitorDay).getTime()) / 86400000.0);
                }
            } catch (Exception e) {
                Log.i("C_Log", "C_L - Error = " + e.toString());
            }
            // A clock moved backwards gives passed of 0 or less, so neither the shift below nor
            // the monitor_day update runs.
            if (passed > 0) {
                for (String table : TABLES) {
                    // Example with passed = 2: rows for days 0 to 7 become days 2 to 9, rows 8 and
                    // 9 are deleted, and the loop below inserts zero rows for days 0 and 1.
                    database.execSQL("update " + table + " set day = day + ?", new Object[]{passed});
                    database.execSQL("delete from " + table + " where day > 7");
                    // Refilling any missing day from 0 to 7 keeps one row per day, so the week
                    // chart and the hourly update always find a day 0 row.
                    for (int day = 0; day <= 7; day++) {
                        if (DatabaseUtils.queryNumEntries(database, table, "day = ?", new String[]{day + ""}) == 0) {
                            MyDatabaseHelper.insertZeroRow(database, table, day);
                        }
                    }
                }
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_UPDATE_WEEK_HISTORY));
            }
            if (monitorDay == null || passed > 0) {
                database.execSQL("update DATE set monitor_day = ? where _id = 1", new Object[]{today});
            }
        }

        for (int i = 0; i < TABLES.length; i++) {
            // The hour picks the column from h0 to h23, for example h14 at 14:35; later frames in
            // the same hour overwrite it, so the last one wins.
            database.execSQL("update " + TABLES[i] + " set h" + now.get(Calendar.HOUR_OF_DAY) + " = ? where day = 0",
                    new Object[]{readings[i]});
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_UPDATE_DAY_HISTORY));
    }

    /**
     * Sets SETTING.warning for rows 1 to 5: an enabled row is 1 while the latest reading is above
     * its selected upper limit or below its selected lower limit (row 5 takes the shake flag).
     */
    private void checkWarnings() {
        SQLiteDatabase database = db.getWritableDatabase();
        for (int id = 1; id <= 5; id++) {
            // Assumes SETTING rows 1 to 5 exist; their columns are read by position.
            Cursor cursor = database.rawQuery("select * from SETTING where _id = ?", new String[]{id + ""});
            cursor.moveToNext();
            int warning = 0;
            // Column 6 switches a row on; while it is off, or before the first frame, the warning
            // is 0.
            if ((cursor.getInt(6) == 1) && (readings != null)) {
                if (id == 5) {
                    warning = shake;
                } else if (((cursor.getInt(4) == 1) && (readings[id - 1] > cursor.getInt(2)))
                        || ((cursor.getInt(5) == 1) && (readings[id - 1] < cursor.getInt(3)))) {
                    warning = 1;
                }
            }
            cursor.close();
            warnings[id - 1] = warning;
            // Written back for every row, including cleared ones, so SETTING.warning always
            // mirrors this check.
            database.execSQL("update SETTING set warning = ? where _id = ?", new Object[]{warning, id});
        }
    }

    /**
     * Drops the link, stops the services and closes the tab host with every tab.
     */
    private void C_Exit() {
        // uartService is null when the service is not bound, so the disconnect is skipped then.
        if (uartService != null) {
            uartService.disconnect();
        }
        // Clearing flag_Bound here stops onDestroy from unbinding the same connection a second
        // time.
        if (flag_Bound) {
            unbindService(serviceConnection);
            flag_Bound = false;
        }
        GuardService.finish(this);
        // The parent is the tab host; finishing it takes down every tab, this one included.
        getParent().finish();
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops broadcasts from reaching a receiver that relies on db after it
        // is closed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        if (flag_Bound) {
            unbindService(serviceConnection);
            flag_Bound = false;
        }
        db.close();
        setContentView(R.layout.a_null_layout);
        System.gc();
        super.onDestroy();
    }
}
