/*
 * Goes through the Mine tab's rows from a full app start: the info pages, About with the stored
 * device number, and the exit dialog that takes down the link, the services and the tab host. The
 * last test runs GuardService on its own to check its foreground notification.
 */
package com.taldavex.xiaozhi_outdoor_v0_1_0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import com.taldavex.xiaozhi_outdoor_v0_1_0.Tool.GuardService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import sensor.OutdoorSensor;

/**
 * The Mine tab's rows, from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class MeTest {

    @Test
    public void knowledgeAndHelpOpenAndBackClosesThem() throws Exception {
        AppHost host = new AppHost().start();
        E_MeActivity me = host.tab(2);
        // Each pair holds a row to tap and the back button on the page it opens.
        int[][] rows = {{R.id.RL_E_Knowledge, R.id.bt_EB_Back}, {R.id.RL_E_Help, R.id.bt_EC_Back}};
        Class<?>[] pages = {EC_KnowledgeActivity.class, ED_HelpActivity.class};
        for (int i = 0; i < rows.length; i++) {
            me.findViewById(rows[i][0]).performClick();
            Activity page = host.next();
            assertEquals(pages[i], page.getClass());
            page.findViewById(rows[i][1]).performClick();
            assertTrue(page.isFinishing());
        }
    }

    @Test
    public void aboutShowsTheStoredDeviceNumber() throws Exception {
        AppHost host = new AppHost().start();
        E_MeActivity me = host.tab(2);
        me.findViewById(R.id.RL_E_About).performClick();
        Activity about = host.next();
        // Empty before any device has ever linked.
        assertEquals("", ((TextView) about.findViewById(R.id.tx_ED_Device)).getText().toString());

        // Linking makes the Monitor tab store the name on GATT connect, and a newly opened About
        // page shows it.
        host.link(new OutdoorSensor("XIAO ZHI 07", "AA:BB:CC:DD:EE:07", -60, false));
        me.findViewById(R.id.RL_E_About).performClick();
        about = host.next();
        assertEquals("XIAO ZHI 07", ((TextView) about.findViewById(R.id.tx_ED_Device)).getText().toString());
    }

    @Test
    public void exitAsksAndConfirmClosesTheWholeApp() throws Exception {
        AppHost host = new AppHost().start();
        OutdoorSensor sensor = host.link(new OutdoorSensor("XIAO ZHI 01", "AA:BB:CC:DD:EE:01", -60, false));
        // The second started service is GuardService, started when the Monitor tab is created.
        assertEquals(GuardService.class.getName(), shadowOf(host.app).getAllStartedServices().get(1).getComponent().getClassName());
        E_MeActivity me = host.tab(2);

        me.findViewById(R.id.bt_E_Exit).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling closes the dialog and leaves the app and the link as they were.
        dialog.getWindow().findViewById(R.id.bt_Negative).performClick();
        AppHost.idle();
        assertFalse(dialog.isShowing());
        assertFalse(host.main.isFinishing());
        assertTrue(shadowOf(sensor.gatt()).isConnected());

        me.findViewById(R.id.bt_E_Exit).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.bt_Positive).performClick();
        AppHost.idle();
        assertTrue(host.main.isFinishing());
        assertFalse(shadowOf(sensor.gatt()).isConnected());
        // Exactly one connection was unbound, the Monitor tab's, through C_Exit.
        assertEquals(1, shadowOf(host.app).getUnboundServiceConnections().size());
        assertEquals(GuardService.class.getName(), shadowOf(host.app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void guardServiceHoldsAForegroundNotificationUntilStopped() {
        ServiceController<GuardService> guard = Robolectric.buildService(GuardService.class).create();
        assertNotNull(shadowOf(guard.get()).getLastForegroundNotification());
        guard.destroy();
        // Destroying the service ends its foreground state.
        assertTrue(shadowOf(guard.get()).isForegroundStopped());
    }
}
