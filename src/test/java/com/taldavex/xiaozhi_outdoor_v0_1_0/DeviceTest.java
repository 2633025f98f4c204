/*
 * Drives the device list opened from the Mine tab: scanning, linking, unlinking and a link that
 * gets no answer, with OutdoorSensor advertising and replying through UartService. Each test
 * starts a fresh app and reads results from the list views, toasts, the Monitor tab and the
 * database.
 */
package com.taldavex.xiaozhi_outdoor_v0_1_0;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.taldavex.xiaozhi_outdoor_v0_1_0.Tool.MyDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import sensor.OutdoorSensor;

/**
 * The device list from the Mine tab, with the sensor stand-in answering through UartService.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    AppHost host;
    E_MeActivity me;

    /**
     * Tab index 2 is the Mine tab, which holds the device row.
     */
    @Before
    public void start() throws Exception {
        host = new AppHost().start();
        me = host.tab(2);
    }

    EA_DeviceActivity openList() throws Exception {
        // The adapter has to be enabled first; otherwise the click asks to turn Bluetooth on
        // instead, as bluetoothOffAsksToEnableIt checks.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        me.findViewById(R.id.RL_E_Device).performClick();
        return (EA_DeviceActivity) host.next();
    }

    static ListView list(EA_DeviceActivity device) {
        return device.findViewById(R.id.List_EA_All);
    }

    static View row(EA_DeviceActivity device, int index) {
        // The row is built fresh from the adapter, so it shows the data as it is at the time of
        // the call.
        return list(device).getAdapter().getView(index, null, list(device));
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void bluetoothOffAsksToEnableIt() {
        me.findViewById(R.id.RL_E_Device).performClick();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(host.app).getNextStartedActivity().getAction());
    }

    @Test
    public void scanListsOnlyTheSensorsWithTheirRssi() throws Exception {
        EA_DeviceActivity device = openList();
        assertEquals("Searching…", text(device, R.id.tx_EA_DeviceListHint));
        new OutdoorSensor("XIAO ZHI 01", "AA:BB:CC:DD:EE:01", -61, false).advertise();
        new OutdoorSensor("OTHER BAND", "AA:BB:CC:DD:EE:02", -40, false).advertise();
        AppHost.idle();

        // Of the two advertisers only the first is listed, with its own RSSI; refreshing then
        // clears the list.
        assertEquals(1, list(device).getAdapter().getCount());
        assertEquals("XIAO ZHI 01", text(row(device, 0), R.id.tx_EA_Name));
        assertEquals("-61", text(row(device, 0), R.id.tx_EA_RSSI));

        device.findViewById(R.id.bt_EA_Refresh).performClick();
        AppHost.idle();
        assertEquals(0, list(device).getAdapter().getCount());
    }

    static String text(EA_DeviceActivity device, int id) {
        return ((TextView) device.findViewById(id)).getText().toString();
    }

    @Test
    public void tapLinksAndTapAgainUnlinks() throws Exception {
        EA_DeviceActivity device = openList();
        OutdoorSensor sensor = new OutdoorSensor("XIAO ZHI 01", "AA:BB:CC:DD:EE:01", -61, false);
        sensor.advertise();
        AppHost.idle();
        View row = row(device, 0);
        row.findViewById(R.id.img_EA_Connect).performClick();
        // The second tap lands while the first is still being handled and only gets the retry
        // toast.
        row.findViewById(R.id.img_EA_Connect).performClick();
        assertEquals("Please try again in a moment", ShadowToast.getTextOfLatestToast());
        AppHost.idle();
        // The wait lets the link finish before the status is read.
        Thread.sleep(1200);
        AppHost.idle();
        assertEquals("Connected", text(device, R.id.tx_EA_DeviceListHint));
        assertEquals("On", text(row, R.id.tx_EA_Status));

        // The frame reaches the Monitor tab, which shows UV 3.2 and stores the name in
        // DATE.device_number on connect.
        sensor.send(3.2, 55, 21.5, 1008, false);
        AppHost.idle();
        assertEquals("3.2", ((TextView) host.<C_MonitorActivity>tab(0).findViewById(R.id.tx_C_UV)).getText().toString());
        assertEquals("XIAO ZHI 01", DatabaseUtils.stringForQuery(new MyDatabaseHelper(host.app, "users.db01", 2)
                .getReadableDatabase(), "select device_number from DATE where _id = 1", null));
        // Checks the other direction: bytes written to the RX characteristic arrive at the sensor
        // unchanged.
        host.uartService.writeRXCharacteristic(new byte[]{0x0A, (byte) 0xFF});
        assertArrayEquals(new byte[]{0x0A, (byte) 0xFF}, sensor.received());

        // A second list shows the linked device on its own, and its scan lists the others.
        EA_DeviceActivity again = openList();
        ListView linked = again.findViewById(R.id.List_EA_Connected);
        assertEquals("XIAO ZHI 01", text(linked.getAdapter().getView(0, null, linked), R.id.tx_EA_Name));
        again.findViewById(R.id.bt_EA_Refresh).performClick();
        AppHost.idle();
        sensor.advertise();
        new OutdoorSensor("XIAO ZHI 02", "AA:BB:CC:DD:EE:02", -50, false).advertise();
        AppHost.idle();
        // The linked sensor advertises again but stays out of the scan list, which shows only the
        // other one.
        assertEquals(1, list(again).getAdapter().getCount());
        assertEquals("XIAO ZHI 02", text(row(again, 0), R.id.tx_EA_Name));

        // Unlinked from its own switch, the linked list hides; linked again, it shows once more.
        linked.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        linked.layout(0, 0, 480, 800);
        linked.getChildAt(0).findViewById(R.id.img_EA_Connect).performClick();
        AppHost.idle();
        assertEquals(View.GONE, linked.getVisibility());
        assertFalse(shadowOf(sensor.gatt()).isConnected());
        host.link(sensor);
        again.findViewById(R.id.bt_EA_Refresh).performClick();
        AppHost.idle();
        assertEquals(View.VISIBLE, linked.getVisibility());

        // Waits out the busy period after the last tap before using the first list's row.
        Thread.sleep(2100);
        row.findViewById(R.id.img_EA_Connect).performClick();
        AppHost.idle();
        assertEquals("Off", text(row, R.id.tx_EA_Status));
        assertFalse(shadowOf(sensor.gatt()).isConnected());
    }

    @Test
    public void linkWithoutAnswerFailsOnceAfterTenSecondsAndBackWaits() throws Exception {
        EA_DeviceActivity device = openList();
        // The final true makes this sensor stay silent, so the link never completes.
        new OutdoorSensor("XIAO ZHI 09", "AA:BB:CC:DD:EE:09", -70, true).advertise();
        AppHost.idle();
        // A first attempt, dropped and undone: only the attempt after it reports.
        View connect = row(device, 0).findViewById(R.id.img_EA_Connect);
        connect.performClick();
        for (int i = 0; i < 2; i++) {
            host.broadcast("ACTION_GATT_DISCONNECTED");
            Thread.sleep(2100);
            connect.performClick();
        }
        AppHost.idle();
        final int[] failures = {0};
        // Registered only after the earlier attempts, so it counts failures of the last attempt
        // alone.
        LocalBroadcastManager.getInstance(host.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                failures[0]++;
            }
        }, new IntentFilter(AppHost.PREFIX + "ACTION_DISSELECTED_DEVICE"));
        assertEquals("Connecting…", text(device, R.id.tx_EA_DeviceListHint));
        // Back is refused while connecting: the activity stays and a toast explains why.
        device.findViewById(R.id.bt_EA_Back).performClick();
        assertFalse(device.isFinishing());
        assertEquals("Connecting, please wait", ShadowToast.getTextOfLatestToast());

        // Waits a little past the ten-second limit for the failure to be reported.
        Thread.sleep(10500);
        AppHost.idle();
        assertEquals("Connection failed", text(device, R.id.tx_EA_DeviceListHint));
        assertEquals(1, failures[0]);
        // The failure's deselect broadcast has also cleared the Monitor tab's address.
        assertEquals("NULL", host.<C_MonitorActivity>tab(0).connectedAddress);
        device.findViewById(R.id.bt_EA_Back).performClick();
        assertTrue(device.isFinishing());
    }
}
