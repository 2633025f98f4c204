/*
 * Drives the warning settings screen, reached from the Mine tab through RL_E_Setting. save() opens
 * the TEMP limit dialog, fill() types each limit and presses its select button, then Save is
 * pressed. row() reads a SETTING row as upper,lower,upper_select,lower_select,enable. The tests
 * cover a valid save, each refusal toast with row 3 left unchanged, and the UV and shake switches
 * with the warning icon.
 */
package com.taldavex.xiaozhi_outdoor_v0_1_0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import com.taldavex.xiaozhi_outdoor_v0_1_0.Tool.MyDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The warning settings page, opened from the Mine tab on a fresh install.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    AppHost host;
    EB_SettingActivity setting;
    SQLiteDatabase db;

    @Before
    public void open() throws Exception {
        host = new AppHost().start();
        E_MeActivity me = host.tab(2);
        me.findViewById(R.id.RL_E_Setting).performClick();
        setting = (EB_SettingActivity) host.next();
        db = new MyDatabaseHelper(host.app, "users.db01", 2).getWritableDatabase();
    }

    String row(int id) {
        // Joins the five columns with commas, e.g. "35,5,1,1,0" after saving 35 and 5; a fresh row
        // 3 reads "10000,10000,0,0,0".
        return DatabaseUtils.stringForQuery(db, "select upper_value || ',' || lower_value || ',' || upper_select"
                + " || ',' || lower_select || ',' || enable from SETTING where _id = " + id, null);
    }

    /** Opens the TEMP dialog, fills in the limits given (null leaves a side unselected) and saves. */
    Dialog save(String upper, String lower) {
        setting.findViewById(R.id.tx_EB_ContentTEMP).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        fill(dialog, R.id.tx_EB_UpperContent, R.id.bt_EB_Upper, upper);
        fill(dialog, R.id.tx_EB_LowerContent, R.id.bt_EB_Lower, lower);
        dialog.findViewById(R.id.bt_EB_Save).performClick();
        AppHost.idle();
        return dialog;
    }

    static void fill(Dialog dialog, int field, int button, String value) {
        // Only pressing the select button marks a side selected, so a null value leaves both the
        // field empty and its select flag 0.
        if (value != null) {
            ((TextView) dialog.findViewById(field)).setText(value);
            dialog.findViewById(button).performClick();
        }
    }

    @Test
    public void savedLimitReachesItsRowAndSummary() {
        Dialog dialog = save("35", "5");
        // Both sides are selected (1,1) while enable stays 0: saving limits does not switch the
        // warning on.
        assertEquals("35,5,1,1,0", row(3));
        assertEquals("Above 35 ℃\nBelow 5 ℃", ((TextView) setting.findViewById(R.id.tx_EB_ContentTEMP)).getText().toString());
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(false, dialog.isShowing());
    }

    @Test
    public void dialogRefusesEmptyOutOfRangeAndUpperNotAboveLower() {
        // The TEMP icon opens the same dialog as the TEMP text.
        setting.findViewById(R.id.img_EB_ContentTEMP).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.bt_EB_Upper).performClick();
        assertEquals("Enter a number first", ShadowToast.getTextOfLatestToast());
        fill(dialog, R.id.tx_EB_UpperContent, R.id.bt_EB_Upper, "20");
        ((TextView) dialog.findViewById(R.id.tx_EB_UpperContent)).setText("");
        // The field was selected with 20 and then emptied, so Save checks the field text itself,
        // not only the select flag.
        dialog.findViewById(R.id.bt_EB_Save).performClick();
        assertEquals("Enter the upper limit", ShadowToast.getTextOfLatestToast());

        // Each refused save shows its own toast: 70 is above the 0 to 60 range, -1 below it, and
        // upper 10 is not above lower 20.
        save("70", null);
        assertEquals("Upper temperature limit: 0 to 60", ShadowToast.getTextOfLatestToast());
        save("30", "-1");
        assertEquals("Lower temperature limit: 0 to 60", ShadowToast.getTextOfLatestToast());
        save("10", "20");
        assertEquals("The upper limit must be above the lower limit", ShadowToast.getTextOfLatestToast());
        // None of the refused saves wrote to row 3.
        assertEquals("10000,10000,0,0,0", row(3));
    }

    @Test
    public void switchesStoreTheirFlagAndIconsFollowWarnings() throws Exception {
        // The UV and shake switches set enable on rows 1 and 5, giving "1,1".
        setting.findViewById(R.id.img_EB_ConnectUV).performClick();
        setting.findViewById(R.id.img_EB_ConnectShake).performClick();
        AppHost.idle();
        assertEquals("On", ((TextView) setting.findViewById(R.id.tx_EB_ConnectStateUV)).getText().toString());
        assertEquals("1,1", DatabaseUtils.stringForQuery(db, "select group_concat(enable) from SETTING where _id in (1, 5)", null));

        db.execSQL("update SETTING set warning = 1 where _id = 1");
        // The flag is written directly to the database, and the icon becomes visible only after
        // just over a second of real time plus idling.
        Thread.sleep(1100);
        AppHost.idle();
        assertEquals(View.VISIBLE, setting.findViewById(R.id.img_EB_WarningUV).getVisibility());
        assertTrue(setting.cursorWarning.isClosed());

        // Turning UV off stores 0 and hides the icon even though warning is still 1 in row 1.
        setting.findViewById(R.id.img_EB_ConnectUV).performClick();
        assertEquals("0", DatabaseUtils.stringForQuery(db, "select enable from SETTING where _id = 1", null));
        assertEquals(View.INVISIBLE, setting.findViewById(R.id.img_EB_WarningUV).getVisibility());
    }
}
