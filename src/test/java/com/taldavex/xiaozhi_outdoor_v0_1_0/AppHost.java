package com.taldavex.xiaozhi_outdoor_v0_1_0;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.taldavex.xiaozhi_outdoor_v0_1_0.Tool.UartService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import sensor.OutdoorSensor;

/**
 * Runs the app in Robolectric as a phone would: UartService bound for real, the launcher activity
 * taken from the manifest, and each started activity brought up in turn.
 */
public class AppHost {
    public static final String PREFIX = "com.example.taldavex.xiaozhi_outdoor_v1_1_01.";
    public final Application app = RuntimeEnvironment.getApplication();
    public UartService uartService;
    public ActivityController<? extends Activity> splash;
    public B_MainActivity main;

    /** Starts from the launcher and waits out the splash until B_MainActivity is up. */
    public AppHost start() throws Exception {
        // The broadcast manager is a static singleton: drop the one an earlier test's app left.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        uartService = Robolectric.setupService(UartService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UartService.class),
                uartService.onBind(null));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup();
        Intent next = null;
        for (int i = 0; next == null && i < 100; i++) {
            Thread.sleep(50);
            next = shadowOf(app).getNextStartedActivity();
        }
        main = (B_MainActivity) open(next);
        return this;
    }

    /** Chooses the sensor as the device list does, and lets it answer. */
    public OutdoorSensor link(OutdoorSensor sensor) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(PREFIX + "ACTION_SELECTED_DEVICE")
                .putExtra("Name", sensor.device.getName()).putExtra("Address", sensor.device.getAddress())
                .putExtra("RSSI", "-60"));
        idle();
        return sensor;
    }

    public void broadcast(String action) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(PREFIX + action));
        idle();
    }

    /** Brings up an activity that the app started. */
    public Activity open(Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        idle();
        return activity;
    }

    /** Brings up the activity the app started last. */
    public Activity next() throws Exception {
        idle();
        return open(shadowOf(app).getNextStartedActivity());
    }

    /** Selects a tab and returns its activity. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T tab(int index) {
        main.getTabHost().setCurrentTab(index);
        idle();
        return (T) main.getLocalActivityManager().getCurrentActivity();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
