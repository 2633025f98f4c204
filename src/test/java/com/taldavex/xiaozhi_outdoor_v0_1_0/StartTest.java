/*
 * Starts the app through AppHost as a launch would and checks the splash screen and the main tab
 * activity. Back does not close the splash, and main asks for coarse location. Each of the three
 * tabs hosts its expected activity with main as parent and only its own label highlighted. It
 * prints the shown screen and each tab's visible texts, replays denied permission results, then
 * waits for the splash to finish.
 */
package com.taldavex.xiaozhi_outdoor_v0_1_0;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The app's start, as the README's start command runs it: prints the screen shown and its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION};

    @Test
    public void startsFromLauncherIntoThreeTabs() throws Exception {
        AppHost host = new AppHost().start();
        host.splash.get().onBackPressed();
        assertFalse(host.splash.get().isFinishing());
        ShadowActivity shadowMain = Shadow.extract(host.main);
        // The location request is made when main starts, before any tab is selected.
        assertArrayEquals(LOCATION, shadowMain.getLastRequestedPermission().requestedPermissions);

        String[] tabs = {"Detection", "History", "Mine"};
        Class<?>[] screens = {C_MonitorActivity.class, D_HistoryActivity.class, E_MeActivity.class};
        System.out.println("Shown: " + host.main.getClass().getSimpleName());
        for (int i = 0; i < 3; i++) {
            Activity child = host.tab(i);
            assertSame(screens[i], child.getClass());
            // getParent answers mParent through ParentShadow, so this holds only with those
            // shadows enabled.
            assertSame(host.main, child.getParent());
            for (int t = 0; t < 3; t++) {
                TextView label = host.main.getTabWidget().getChildTabViewAt(t).findViewById(R.id.tab_tx_text);
                assertEquals(tabs[t], label.getText().toString());
                // The selected label is #7DE380; the others use #4C000000, black with alpha 0x4C.
                assertEquals(t == i ? Color.parseColor("#7DE380") : Color.parseColor("#4C000000"), label.getCurrentTextColor());
            }
            System.out.println("Tab " + tabs[i] + ": " + child.getClass().getSimpleName() + " " + texts(child.getWindow().getDecorView()));
        }

        // Still denied: asked again, unless the user chose not to be asked again.
        Intent denied = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, LOCATION)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED});
        // With rationale allowed a new request replaces the last one; with it refused the last
        // request object stays the same.
        for (boolean askAgain : new boolean[]{true, false}) {
            shadowOf(host.app.getPackageManager()).setShouldShowRequestPermissionRationale(LOCATION[0], askAgain);
            ShadowActivity.PermissionsRequest last = shadowMain.getLastRequestedPermission();
            // Delivers request code 1 with the denied result through the activity's result
            // dispatch, as the system would.
            ReflectionHelpers.callInstanceMethod(Activity.class, host.main, "dispatchRequestPermissionsResult",
                    ClassParameter.from(int.class, 1), ClassParameter.from(Intent.class, denied));
            assertEquals(askAgain, last != shadowMain.getLastRequestedPermission());
        }
        assertArrayEquals(LOCATION, shadowMain.getLastRequestedPermission().requestedPermissions);

        // Real time, not looper time: the splash is expected to be finishing only after about
        // three seconds.
        Thread.sleep(3200);
        assertTrue(host.splash.get().isFinishing());
    }

    /**
     * Collects the text of each visible non-empty TextView depth first as "[text]" pieces, e.g.
     * "[Detection][History]"; isShown is false when the view or an ancestor is hidden.
     */
    static String texts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            return "[" + ((TextView) view).getText() + "]";
        }
        String all = "";
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all += texts(((ViewGroup) view).getChildAt(i));
            }
        }
        return all;
    }
}
