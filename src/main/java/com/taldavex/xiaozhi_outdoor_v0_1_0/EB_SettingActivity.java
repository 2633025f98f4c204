/*
 * Provides the alarm settings screen for four readings (UV, RH, TEMP, ATM) and a shake switch,
 * each stored as one SETTING row with _id 1 to 5. EB_Init fills each item's summary and on/off
 * switch from its row, then starts a one-second timer that posts to handler, which shows or hides
 * each enabled item's warning icon from that row. Tapping an item opens showWarningDialog, where
 * the Save listener checks the entered limits, writes them to the row and calls setWarningContent
 * to redraw the summary. The switch taps go through setSettingWarning or the shake branch, and
 * both write the enable column through updateSQL. The dialog, its Save listener and
 * setWarningContent share s_Type and the upper/lower fields, so they must run in that order for a
 * single item.
 */
package com.taldavex.xiaozhi_outdoor_v0_1_0;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldavex.xiaozhi_outdoor_v0_1_0.Tool.MyDatabaseHelper;

import java.util.Timer;
import java.util.TimerTask;

public class EB_SettingActivity extends A_BaseActivity {

    /**
     * Views for the item summaries, switch labels and dialog fields. The switch labels double as
     * state: their text, compared with the on and off strings, is the only record of each switch's
     * current state on this screen.
     */
    TextView tx_EB_DialogTitle, tx_EB_UpperContent, tx_EB_UpperUnit, tx_EB_LowerContent, tx_EB_LowerUnit, tx_EB_ContentUV, tx_EB_ContentRH, tx_EB_ContentTEMP, tx_EB_ContentATM;
    TextView tx_EB_ConnectStateUV, tx_EB_ConnectStateRH, tx_EB_ConnectStateTEMP, tx_EB_ConnectStateATM, tx_EB_ConnectStateShake;
    Button bt_EB_Dismiss, bt_EB_Save, bt_EB_Upper, bt_EB_Lower;
    ImageButton bt_EB_Back;
    ImageView img_EB_WarningUV, img_EB_WarningRH, img_EB_WarningTEMP, img_EB_WarningATM;
    ImageView img_EB_ContentUV, img_EB_ContentRH, img_EB_ContentTEMP, img_EB_ContentATM, img_EB_ConnectUV, img_EB_ConnectRH, img_EB_ConnectTEMP, img_EB_ConnectATM, img_EB_ConnectShake;
    TableLayout hintReport;
    Intent intent;
    /**
     * Action of the local broadcast sent after a switch toggle or a validated save, so that any
     * receiver registered for it in this app can react to the changed settings.
     */
    public final String ACTION_SEND_WARNING = "com.example.taldavex.xiaozhi_outdoor_v1_1_01.ACTION_SEND_WARNING";
    MyDatabaseHelper db;
    /**
     * cursor is reused for the one-row reads in EB_Init and showWarningDialog; cursorWarning is
     * kept apart for the timed checks in handler, so a poll never closes the cursor another step
     * is reading.
     */
    Cursor cursor, cursorWarning;
    /**
     * Created in EB_Init and cancelled in onDestroy; it drives the periodic warning checks.
     */
    Timer timerWarning;
    InputMethodManager imm;

    /**
     * upper_value and lower_value hold the row's stored limits while the dialog loads, with 10000
     * meaning unset. upper_warning and lower_warning hold the numbers parsed at Save. The *_select
     * fields are 0/1 flags saying whether each limit is included; the dialog buttons toggle them
     * and they are written back to the row.
     */
    int upper_value = 0, upper_warning = 0, upper_select = 0, lower_value = 0, lower_warning = 0, lower_select = 0;
    /**
     * s_Type names the item whose dialog is open and drives validation and setWarningContent;
     * s_ConnectType names the switch setSettingWarning should toggle; s_Show is scratch text for
     * summaries and toast messages.
     */
    String s_Type = "UV", s_ConnectType = "UV", s_Show = "";
    /**
     * Reset to true at each Save and cleared when a limit fails its range or ordering check; a
     * save is written only while both stay true.
     */
    boolean flag_UpperLegal = true, flag_LowerLegal = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eb_setting_activity_layout);

        img_EB_ContentUV = findViewById(R.id.img_EB_ContentUV);
        img_EB_ContentUV.setOnClickListener(listener);
        img_EB_ContentRH = findViewById(R.id.img_EB_ContentRH);
        img_EB_ContentRH.setOnClickListener(listener);
        img_EB_ContentTEMP = findViewById(R.id.img_EB_ContentTEMP);
        img_EB_ContentTEMP.setOnClickListener(listener);
        img_EB_ContentATM = findViewById(R.id.img_EB_ContentATM);
        img_EB_ContentATM.setOnClickListener(listener);

        tx_EB_ContentUV = findViewById(R.id.tx_EB_ContentUV);
        tx_EB_ContentUV.setOnClickListener(listener);
        tx_EB_ContentRH = findViewById(R.id.tx_EB_ContentRH);
        tx_EB_ContentRH.setOnClickListener(listener);
        tx_EB_ContentTEMP = findViewById(R.id.tx_EB_ContentTEMP);
        tx_EB_ContentTEMP.setOnClickListener(listener);
        tx_EB_ContentATM = findViewById(R.id.tx_EB_ContentATM);
        tx_EB_ContentATM.setOnClickListener(listener);

        img_EB_WarningUV = findViewById(R.id.img_EB_WarningUV);
        img_EB_WarningRH = findViewById(R.id.img_EB_WarningRH);
        img_EB_WarningTEMP = findViewById(R.id.img_EB_WarningTEMP);
        img_EB_WarningATM = findViewById(R.id.img_EB_WarningATM);

        tx_EB_ConnectStateUV = findViewById(R.id.tx_EB_ConnectStateUV);
        tx_EB_ConnectStateRH = findViewById(R.id.tx_EB_ConnectStateRH);
        tx_EB_ConnectStateTEMP = findViewById(R.id.tx_EB_ConnectStateTEMP);
        tx_EB_ConnectStateATM = findViewById(R.id.tx_EB_ConnectStateATM);
        tx_EB_ConnectStateShake = findViewById(R.id.tx_EB_ConnectStateShake);
        img_EB_ConnectUV = findViewById(R.id.img_EB_ConnectUV);
        img_EB_ConnectUV.setOnClickListener(listener);
        img_EB_ConnectRH = findViewById(R.id.img_EB_ConnectRH);
        img_EB_ConnectRH.setOnClickListener(listener);
        img_EB_ConnectTEMP = findViewById(R.id.img_EB_ConnectTEMP);
        img_EB_ConnectTEMP.setOnClickListener(listener);
        img_EB_ConnectATM = findViewById(R.id.img_EB_ConnectATM);
        img_EB_ConnectATM.setOnClickListener(listener);
        img_EB_ConnectShake = findViewById(R.id.img_EB_ConnectShake);
        img_EB_ConnectShake.setOnClickListener(listener);

        bt_EB_Back = findViewById(R.id.bt_EB_Back);
        bt_EB_Back.setOnClickListener(listener);

        // Runs after every view lookup above, because EB_Init writes into these views straight
        // away.
        EB_Init();
    }

    /**
     * Reads rows 1 to 5 once to build the summaries and switch states, then starts the polling.
     * Each read takes the first row of its query, so these rows must exist; on an empty result the
     * cursor stays before the first row and getInt cannot read it.
     */
    private void EB_Init() {
        // Opens the helper on the database name and version given here; the same helper serves
        // every query and update in this activity until onDestroy closes it.
        db = new MyDatabaseHelper(EB_SettingActivity.this, "users.db01", 2);
        cursor = db.getReadableDatabase().rawQuery("select * from SETTING where _id = 1", new String[]{});
        cursor.moveToNext();
        upper_select = 0;
        lower_select = 0;
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // 10000 marks a limit that is not set
        s_Show = "";
        // Index 2 of the row is read as the upper limit, index 3 as the lower limit, index 6 as
        // the enable flag and, in handler, index 7 as the warning flag. UV shows only an upper
        // limit and no unit.
        if (cursor.getInt(2) != 10000) {
            s_Show = getResString(R.string.higher) + cursor.getInt(2);
        }
        tx_EB_ContentUV.setText(s_Show);
        // Only the "on" state is applied here, so a row with enable 0 keeps whatever label and
        // image the layout starts with.
        if (cursor.getInt(6) == 1) {
            tx_EB_ConnectStateUV.setText(getResString(R.string.on));
            img_EB_ConnectUV.setImageResource(R.drawable.switch_on);
        }

        cursor.close();
        cursor = db.getReadableDatabase().rawQuery("select * from SETTING where _id = 2", new String[]{});
        cursor.moveToNext();
        s_Show = "";
        // Picks one of three summary forms from which limits are set. For example, upper 80 and
        // lower 10000 gives the higher label followed by "80 %"; upper 80 and lower 30 gives two
        // lines, the higher one with 80 % and the lower one with 30 %. Both unset leaves the
        // summary empty.
        if ((cursor.getInt(2) != 10000) & (cursor.getInt(3) == 10000)) {
            s_Show = getResString(R.string.higher) + cursor.getInt(2) + " %";
        } else if ((cursor.getInt(2) == 10000) & (cursor.getInt(3) != 10000)) {
            s_Show = getResString(R.string.lower) + cursor.getInt(3) + " %";
        } else if ((cursor.getInt(2) != 10000) & (cursor.getInt(3) != 10000)) {
            s_Show = getResString(R.string.higher) + cursor.getInt(2) + " %\n" + getResString(R.string.lower) + cursor.getInt(3) + " %";
        }
        tx_EB_ContentRH.setText(s_Show);
        if (cursor.getInt(6) == 1) {
            tx_EB_ConnectStateRH.setText(getResString(R.string.on));
            img_EB_ConnectRH.setImageResource(R.drawable.switch_on);
        }

        cursor.close();
        cursor = db.getReadableDatabase().rawQuery("select * from SETTING where _id = 3", new String[]{});
        cursor.moveToNext();
        s_Show = "";
        if ((cursor.getInt(2) != 10000) & (cursor.getInt(3) == 10000)) {
            s_Show = getResString(R.string.higher) + cursor.getInt(2) + " ℃";
        } else if ((cursor.getInt(2) == 10000) & (cursor.getInt(3) != 10000)) {
            s_Show = getResString(R.string.lower) + cursor.getInt(3) + " ℃";
        } else if ((cursor.getInt(2) != 10000) & (cursor.getInt(3) != 10000)) {
            s_Show = getResString(R.string.higher) + cursor.getInt(2) + " ℃\n" + getResString(R.string.lower) + cursor.getInt(3) + " ℃";
        }
        tx_EB_ContentTEMP.setText(s_Show);
        if (cursor.getInt(6) == 1) {
            tx_EB_ConnectStateTEMP.setText(getResString(R.string.on));
            img_EB_ConnectTEMP.setImageResource(R.drawable.switch_on);
        }

        cursor.close();
        cursor = db.getReadableDatabase().rawQuery("select * from SETTING where _id = 4", new String[]{});
        cursor.moveToNext();
        s_Show = "";
        if ((cursor.getInt(2) != 10000) & (cursor.getInt(3) == 10000)) {
            s_Show = getResString(R.string.higher) + cursor.getInt(2) + " hPa";
        } else if ((cursor.getInt(2) == 10000) & (cursor.getInt(3) != 10000)) {
            s_Show = getResString(R.string.lower) + cursor.getInt(3) + " hPa";
        } else if ((cursor.getInt(2) != 10000) & (cursor.getInt(3) != 10000)) {
            s_Show = getResString(R.string.higher) + cursor.getInt(2) + " hPa\n" + getResString(R.string.lower) + cursor.getInt(3) + " hPa";
        }
        tx_EB_ContentATM.setText(s_Show);
        if (cursor.getInt(6) == 1) {
            tx_EB_ConnectStateATM.setText(getResString(R.string.on));
            img_EB_ConnectATM.setImageResource(R.drawable.switch_on);
        }

        cursor.close();
        // Row 5 holds only the shake switch, so just its enable flag is read.
        cursor = db.getReadableDatabase().rawQuery("select * from SETTING where _id = 5", new String[]{});
        cursor.moveToNext();
        if (cursor.getInt(6) == 1) {
            tx_EB_ConnectStateShake.setText(getResString(R.string.on));
            img_EB_ConnectShake.setImageResource(R.drawable.switch_on);
        }
        cursor.close();

        // Check the warning flags now and then every second
        Message msg = Message.obtain();
        msg.what = 1;
        handler.sendMessage(msg);
        timerWarning = new Timer();
        // Timer tasks run on a background thread, so each tick only posts a message; handler then
        // does the database read and view changes on the thread it was created on. The first tick
        // comes after 500 ms, then every 1000 ms.
        timerWarning.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }, 500, 1000);
    }

    /**
     * Shared click handler for every tappable view: the summaries open the limit dialog with index
     * 0 to 3, the switch images toggle the enable state, and the back button closes the screen.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_EB_Back:
                    finish();
                    break;
                // The icon and the text of an item open the same dialog, with the index that
                // selects its row (index + 1) in showWarningDialog.
                case R.id.img_EB_ContentUV:
                case R.id.tx_EB_ContentUV:
                    showWarningDialog(0);
                    Log.i("EB_Log", "EB_L - 点击UV");
                    break;
                case R.id.img_EB_ContentRH:
                case R.id.tx_EB_ContentRH:
                    showWarningDialog(1);
                    Log.i("EB_Log", "EB_L - 点击RH");
                    break;
                case R.id.img_EB_ContentTEMP:
                case R.id.tx_EB_ContentTEMP:
                    showWarningDialog(2);
                    Log.i("EB_Log", "EB_L - 点击TEMP");
                    break;
                case R.id.img_EB_ContentATM:
                case R.id.tx_EB_ContentATM:
                    showWarningDialog(3);
                    Log.i("EB_Log", "EB_L - 点击ATM");
                    break;
                // The four reading switches set s_ConnectType first, because setSettingWarning
                // picks the item from that field alone.
                case R.id.img_EB_ConnectUV:
                    s_ConnectType = "UV";
                    setSettingWarning();
                    break;
                case R.id.img_EB_ConnectRH:
                    s_ConnectType = "RH";
                    setSettingWarning();
                    break;
                case R.id.img_EB_ConnectTEMP:
                    s_ConnectType = "TEMP";
                    setSettingWarning();
                    break;
                case R.id.img_EB_ConnectATM:
                    s_ConnectType = "ATM";
                    setSettingWarning();
                    break;
                // The shake switch toggles inline and writes row 5; unlike the four readings it
                // sends no broadcast.
                case R.id.img_EB_ConnectShake:
                    if (tx_EB_ConnectStateShake.getText().toString().equals(getResString(R.string.off))) {
                        tx_EB_ConnectStateShake.setText(getResString(R.string.on));
                        img_EB_ConnectShake.setImageResource(R.drawable.switch_on);
                    } else if (tx_EB_ConnectStateShake.getText().toString().equals(getResString(R.string.on))) {
                        tx_EB_ConnectStateShake.setText(getResString(R.string.off));
                        img_EB_ConnectShake.setImageResource(R.drawable.switch_off);
                    }
                    // Passes the new label text; updateSQL turns it back into 1 or 0, so the label
                    // and the stored flag stay in step.
                    updateSQL(4, tx_EB_ConnectStateShake.getText().toString());
                    break;
            }
        }
    };

    /**
     * Flips the chosen item's label and image, stores the new state with updateSQL, then
     * broadcasts ACTION_SEND_WARNING. If the label matches neither string, nothing flips and
     * updateSQL writes 0.
     */
    public void setSettingWarning() {
        if (s_ConnectType.equals("UV")) {
            if (tx_EB_ConnectStateUV.getText().toString().equals(getResString(R.string.off))) {
                tx_EB_ConnectStateUV.setText(getResString(R.string.on));
                img_EB_ConnectUV.setImageResource(R.drawable.switch_on);
            } else if (tx_EB_ConnectStateUV.getText().toString().equals(getResString(R.string.on))) {
                tx_EB_ConnectStateUV.setText(getResString(R.string.off));
                img_EB_ConnectUV.setImageResource(R.drawable.switch_off);
                // The icon is hidden when the switch goes off because handler skips disabled items
                // and would otherwise leave a stale warning showing.
                img_EB_WarningUV.setVisibility(View.INVISIBLE);
            }
            // Indices 0 to 3 here match rows _id 1 to 4 in updateSQL.
            updateSQL(0, tx_EB_ConnectStateUV.getText().toString());
        } else if (s_ConnectType.equals("RH")) {
            if (tx_EB_ConnectStateRH.getText().toString().equals(getResString(R.string.off))) {
                tx_EB_ConnectStateRH.setText(getResString(R.string.on));
                img_EB_ConnectRH.setImageResource(R.drawable.switch_on);
            } else if (tx_EB_ConnectStateRH.getText().toString().equals(getResString(R.string.on))) {
                tx_EB_ConnectStateRH.setText(getResString(R.string.off));
                img_EB_ConnectRH.setImageResource(R.drawable.switch_off);
                img_EB_WarningRH.setVisibility(View.INVISIBLE);
            }
            updateSQL(1, tx_EB_ConnectStateRH.getText().toString());
        } else if (s_ConnectType.equals("TEMP")) {
            if (tx_EB_ConnectStateTEMP.getText().toString().equals(getResString(R.string.off))) {
                tx_EB_ConnectStateTEMP.setText(getResString(R.string.on));
                img_EB_ConnectTEMP.setImageResource(R.drawable.switch_on);
            } else if (tx_EB_ConnectStateTEMP.getText().toString().equals(getResString(R.string.on))) {
                tx_EB_ConnectStateTEMP.setText(getResString(R.string.off));
                img_EB_ConnectTEMP.setImageResource(R.drawable.switch_off);
                img_EB_WarningTEMP.setVisibility(View.INVISIBLE);
            }
            updateSQL(2, tx_EB_ConnectStateTEMP.getText().toString());
        } else if (s_ConnectType.equals("ATM")) {
            if (tx_EB_ConnectStateATM.getText().toString().equals(getResString(R.string.off))) {
                tx_EB_ConnectStateATM.setText(getResString(R.string.on));
                img_EB_ConnectATM.setImageResource(R.drawable.switch_on);
            } else if (tx_EB_ConnectStateATM.getText().toString().equals(getResString(R.string.on))) {
                tx_EB_ConnectStateATM.setText(getResString(R.string.off));
                img_EB_ConnectATM.setImageResource(R.drawable.switch_off);
                img_EB_WarningATM.setVisibility(View.INVISIBLE);
            }
            updateSQL(3, tx_EB_ConnectStateATM.getText().toString());
        }

        // Sent after every toggle of the four readings, whichever way it went.
        intent = new Intent(ACTION_SEND_WARNING);
        LocalBroadcastManager.getInstance(EB_SettingActivity.this).sendBroadcast(intent);
    }

    /**
     * Builds and shows the limit editor for item type 0 to 3. The form starts from the stored row,
     * the Upper and Lower buttons toggle the select flags, Save checks the input and writes row
     * type + 1, and Dismiss closes it without writing.
     */
    public void showWarningDialog(final int type) {
        String title = "";
        String s_unit = "";
        s_Type = "UV";
        // Each branch fixes the title, the row and the unit; UV keeps an empty unit.
        if (type == 0) {
            title = getResString(R.string.setting_sub_uv);
            s_Type = "UV";
            cursor = db.getReadableDatabase().rawQuery("select * from SETTING where _id = 1", new String[]{});
        } else if (type == 1) {
            title = getResString(R.string.setting_sub_rh);
            s_Type = "RH";
            cursor = db.getReadableDatabase().rawQuery("select * from SETTING where _id = 2", new String[]{});
            s_unit = "%";
        } else if (type == 2) {
            title = getResString(R.string.setting_sub_temp);
            s_Type = "TEMP";
            cursor = db.getReadableDatabase().rawQuery("select * from SETTING where _id = 3", new String[]{});
            s_unit = "℃";
        } else if (type == 3) {
            title = getResString(R.string.setting_sub_atm);
            s_Type = "ATM";
            cursor = db.getReadableDatabase().rawQuery("select * from SETTING where _id = 4", new String[]{});
            s_unit = "hPa";
        }
        // Loads the stored limits and select flags into the shared fields, which the buttons below
        // then change in place; the cursor is closed before the dialog opens.
        cursor.moveToNext();
        upper_value = cursor.getInt(2);
        lower_value = cursor.getInt(3);
        upper_select = cursor.getInt(4);
        lower_select = cursor.getInt(5);
        cursor.close();
        // UV uses its own layout with only an upper field, so every lower-field step below is
        // guarded by an s_Type or type check.
        if (!s_Type.equals("UV")) {
            hintReport = (TableLayout) getLayoutInflater().inflate(R.layout.eb_hint_dialog_layout, null);
        } else {
            hintReport = (TableLayout) getLayoutInflater().inflate(R.layout.eb_hint_dialog_uv_layout, null);
        }

        // The dialog is created empty and shown first; its width and the inflated form are applied
        // to its window at the end of this method.
        final AlertDialog hintDialog = new AlertDialog.Builder(EB_SettingActivity.this).create();
        hintDialog.show();

        WindowManager wm = (WindowManager) this.getBaseContext().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        WindowManager.LayoutParams alertDialogParams = hintDialog.getWindow().getAttributes();
        // The dialog takes 85% of the display width; on a 1080 px wide display that is (int)(1080
        // * 0.85) = 918 px.
        alertDialogParams.width = (int) (width * 0.85);

        if (s_Type.equals("UV")) {
            tx_EB_UpperContent = hintReport.findViewById(R.id.tx_EB_UpperContent);
        } else {
            tx_EB_UpperContent = hintReport.findViewById(R.id.tx_EB_UpperContent);
            tx_EB_LowerContent = hintReport.findViewById(R.id.tx_EB_LowerContent);
        }

        tx_EB_DialogTitle = hintReport.findViewById(R.id.tx_EB_DialogTitle);
        tx_EB_DialogTitle.setText(title);
        // 10000 shows as an empty field, so an unset limit reads as blank rather than as a number.
        if (upper_value != 10000) {
            tx_EB_UpperContent.setText(upper_value + "");
        } else {
            tx_EB_UpperContent.setText("");
        }
        tx_EB_UpperUnit = hintReport.findViewById(R.id.tx_EB_UpperUnit);
        tx_EB_UpperUnit.setText(s_unit);
        bt_EB_Upper = hintReport.findViewById(R.id.bt_EB_Upper);
        bt_EB_Upper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A limit can be selected only while its field has text; otherwise a toast asks
                // for a number and the flag stays unchanged. The filled background with white text
                // marks selected, the outline with green text marks not selected.
                if (tx_EB_UpperContent.getText().toString().length() > 0) {
                    if (upper_select == 0) {
                        bt_EB_Upper.setBackground(getResources().getDrawable(R.drawable.bg_editview_green_full));
                        bt_EB_Upper.setTextColor(getResources().getColor(R.color.white));
                        upper_select = 1;
                    } else if (upper_select == 1) {
                        bt_EB_Upper.setBackground(getResources().getDrawable(R.drawable.bg_editview_green_null));
                        bt_EB_Upper.setTextColor(getResources().getColor(R.color.green_sub));
                        upper_select = 0;
                    }
                } else {
                    Toast.makeText(EB_SettingActivity.this, getResString(R.string.toast_enter_number), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Redraws the button as selected when the stored row already had this limit enabled, so
        // the form opens in the saved state.
        if (upper_select == 1) {
            bt_EB_Upper.setBackground(getResources().getDrawable(R.drawable.bg_editview_green_full));
            bt_EB_Upper.setTextColor(getResources().getColor(R.color.white));
        }

        // Same load and toggle logic as the upper limit, for items that have a lower limit.
        if (!s_Type.equals("UV")) {
            if (lower_value != 10000) {
                tx_EB_LowerContent.setText(lower_value + "");
            } else {
                tx_EB_LowerContent.setText("");
            }
            tx_EB_LowerUnit = hintReport.findViewById(R.id.tx_EB_LowerUnit);
            tx_EB_LowerUnit.setText(s_unit);
            bt_EB_Lower = hintReport.findViewById(R.id.bt_EB_Lower);
            bt_EB_Lower.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tx_EB_LowerContent.getText().toString().length() > 0) {
                        if (lower_select == 0) {
                            bt_EB_Lower.setBackground(getResources().getDrawable(R.drawable.bg_editview_green_full));
                            bt_EB_Lower.setTextColor(getResources().getColor(R.color.white));
                            lower_select = 1;
                        } else if (lower_select == 1) {
                            bt_EB_Lower.setBackground(getResources().getDrawable(R.drawable.bg_editview_green_null));
                            bt_EB_Lower.setTextColor(getResources().getColor(R.color.green_sub));
                            lower_select = 0;
                        }
                    } else {
                        Toast.makeText(EB_SettingActivity.this, getResString(R.string.toast_enter_number), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            if (lower_select == 1) {
                bt_EB_Lower.setBackground(getResources().getDrawable(R.drawable.bg_editview_green_full));
                bt_EB_Lower.setTextColor(getResources().getColor(R.color.white));
            }
        }

        // Save runs in stages: an empty-field check, then range checks per limit, then an
        // upper-above-lower check, and it writes only if every stage adds no message.
        bt_EB_Save = hintReport.findViewById(R.id.bt_EB_Save);
        bt_EB_Save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset at every press, since a failed earlier attempt may have left them false.
                flag_UpperLegal = true;
                flag_LowerLegal = true;

                s_Show = "";
                // A selected limit with an empty field is reported and stops the save; unselected
                // empty fields are ignored.
                if ((upper_select == 1) & (tx_EB_UpperContent.getText().toString().length() == 0)) {
                    s_Show = s_Show + getResString(R.string.toast_up_empty);
                }
                // The lower check applies only to non-UV items, which have a lower field.
                if (type != 0) {
                    if ((lower_select == 1) & (tx_EB_LowerContent.getText().toString().length() == 0) & (!s_Type.equals("UV"))) {
                        if (!s_Show.equals("")) {
                            s_Show = s_Show + "\n";
                        }
                        s_Show = s_Show + getResString(R.string.toast_low_empty);
                    }
                }
                // On an empty-field error the dialog stays open with nothing written and no
                // broadcast.
                if (!s_Show.equals("")) {
                    Toast.makeText(EB_SettingActivity.this, s_Show, Toast.LENGTH_SHORT).show();
                    s_Show = "";
                } else {
                    // Only selected limits are parsed; an unselected upper keeps the upper_warning
                    // from an earlier save attempt.
                    if (upper_select == 1) {
                        upper_warning = Integer.parseInt(tx_EB_UpperContent.getText().toString());
                        // Allowed ranges, inclusive: UV 0 to 10, RH 0 to 100, TEMP 0 to 60, ATM
                        // 700 to 1050. For example, ATM upper 1100 fails and adds the ATM upper
                        // message.
                        if (s_Type.equals("UV")) {
                            if ((upper_warning < 0) | (upper_warning > 10)) {
                                flag_UpperLegal = false;
                                s_Show = s_Show + getResString(R.string.toast_up_uv);
                            }
                        } else if (s_Type.equals("RH")) {
                            if ((upper_warning < 0) | (upper_warning > 100)) {
                                flag_UpperLegal = false;
                                s_Show = s_Show + getResString(R.string.toast_up_rh);
                            }
                        } else if (s_Type.equals("TEMP")) {
                            if ((upper_warning < 0) | (upper_warning > 60)) {
                                flag_UpperLegal = false;
                                s_Show = s_Show + getResString(R.string.toast_up_temp);
                            }
                        } else if (s_Type.equals("ATM")) {
                            if ((upper_warning < 700) | (upper_warning > 1050)) {
                                flag_UpperLegal = false;
                                s_Show = s_Show + getResString(R.string.toast_up_atm);
                            }
                        }

                        // A failed limit is cleared and deselected, so the next Save will not
                        // include it unless the user enters and selects it again.
                        if (!flag_UpperLegal) {
                            tx_EB_UpperContent.setText("");
                            bt_EB_Upper.setBackground(getResources().getDrawable(R.drawable.bg_editview_green_null));
                            bt_EB_Upper.setTextColor(getResources().getColor(R.color.green_sub));
                            upper_select = 0;
                        }
                    }

                    // The lower limit is never checked for UV (type 0), which has no lower field.
                    if ((lower_select == 1) & (type != 0)) {
                        lower_warning = Integer.parseInt(tx_EB_LowerContent.getText().toString());
                        if (s_Type.equals("UV")) {
                            if ((lower_warning < 0) | (lower_warning > 10)) {
                                flag_LowerLegal = false;
                                // A newline separates this message from the upper one only when
                                // the upper check has already added text.
                                if (!flag_UpperLegal) {
                                    s_Show = s_Show + "\n";
                                }
                                s_Show = s_Show + getResString(R.string.toast_low_uv);
                            }
                        } else if (s_Type.equals("RH")) {
                            if ((lower_warning < 0) | (lower_warning > 100)) {
                                flag_LowerLegal = false;
                                if (!flag_UpperLegal) {
                                    s_Show = s_Show + "\n";
                                }
                                s_Show = s_Show + getResString(R.string.toast_low_rh);
                            }
                        } else if (s_Type.equals("TEMP")) {
                            if ((lower_warning < 0) | (lower_warning > 60)) {
                                flag_LowerLegal = false;
                                if (!flag_UpperLegal) {
                                    s_Show = s_Show + "\n";
                                }
                                s_Show = s_Show + getResString(R.string.toast_low_temp);
                            }
                        } else if (s_Type.equals("ATM")) {
                            if ((lower_warning < 700) | (lower_warning > 1050)) {
                                flag_LowerLegal = false;
                                if (!flag_UpperLegal) {
                                    s_Show = s_Show + "\n";
                                }
                                s_Show = s_Show + getResString(R.string.toast_low_atm);
                            }
                        }
                        if (!flag_LowerLegal) {
                            tx_EB_LowerContent.setText("");
                            bt_EB_Lower.setBackground(getResources().getDrawable(R.drawable.bg_editview_green_null));
                            bt_EB_Lower.setTextColor(getResources().getColor(R.color.green_sub));
                            lower_select = 0;
                        }

                        // Runs only when both limits are still selected after the range checks.
                        // For example, RH upper 30 and lower 30 fails because 30 <= 30, and both
                        // flags go false; upper 80 and lower 30 passes.
                        if ((upper_warning <= lower_warning) & (upper_select == 1) & (lower_select == 1)) {
                            if (!(flag_UpperLegal & flag_LowerLegal)) {
                                s_Show = s_Show + "\n";
                            }
                            s_Show = s_Show + getResString(R.string.toast_up_bigger);
                            flag_UpperLegal = false;
                            flag_LowerLegal = false;
                        }
                    }

                    // Any message means at least one check failed: the toast lists them all and
                    // the dialog stays open.
                    if (!s_Show.equals("")) {
                        Toast.makeText(EB_SettingActivity.this, s_Show, Toast.LENGTH_SHORT).show();
                    } else {
                        // With no limit selected there is nothing to save, so only a toast is
                        // shown.
                        if ((upper_select > 0) | (lower_select > 0)) {
                            if (flag_UpperLegal & flag_LowerLegal) {
                                if ((upper_select == 1) & (lower_select == 0)) {
                                    // An unselected limit is stored as 10000 with select 0, so
                                    // EB_Init and the dialog read it as unset. The row is type +
                                    // 1, mapping dialog index 0 to 3 onto _id 1 to 4.
                                    db.getReadableDatabase().execSQL("update SETTING set upper_value = ?, lower_value = ?, upper_select = ?, lower_select = ? where _id = ?", new Object[]{upper_warning, 10000, 1, 0, type + 1});
                                    Log.i("EB_Log", "EB_L - a1, 0");
                                } else if ((upper_select == 0) & (lower_select == 1)) {
                                    db.getReadableDatabase().execSQL("update SETTING set upper_value = ?, lower_value = ?, upper_select = ?, lower_select = ? where _id = ?", new Object[]{10000, lower_warning, 0, 1, type + 1});
                                    Log.i("EB_Log", "EB_L - a0, 1");
                                } else if ((upper_select == 1) & (lower_select == 1)) {
                                    db.getReadableDatabase().execSQL("update SETTING set upper_value = ?, lower_value = ?, upper_select = ?, lower_select = ? where _id = ?", new Object[]{upper_warning, lower_warning, 1, 1, type + 1});
                                    Log.i("EB_Log", "EB_L - a1, 1");
                                }
                                // Redraws the summary from the values just saved, which must run
                                // while s_Type and the fields still describe this item.
                                setWarningContent();
                                hintReport = null;
                                hintDialog.dismiss();
                                Toast.makeText(EB_SettingActivity.this, getResString(R.string.toast_saved), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(EB_SettingActivity.this, s_Show, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(EB_SettingActivity.this, getResString(R.string.toast_need_select), Toast.LENGTH_SHORT).show();
                        }
                    }

                    // The broadcast and the keyboard toggle run whenever the empty-field check
                    // passed, even when a range check then blocked the save.
                    intent = new Intent(ACTION_SEND_WARNING);
                    LocalBroadcastManager.getInstance(EB_SettingActivity.this).sendBroadcast(intent);
                    // Toggles the soft keyboard, so one brought up by the dialog's fields is put
                    // away again.
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });

        // Dismiss drops the edits: the shared fields may hold edited values, but the next dialog
        // reloads them from the row.
        bt_EB_Dismiss = hintReport.findViewById(R.id.bt_EB_Dismiss);
        bt_EB_Dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hintReport = null;
                hintDialog.dismiss();
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        // Applies the 85% width computed above to the shown dialog's window.
        hintDialog.getWindow().setAttributes(alertDialogParams);
        // Let the dialog's text fields bring up the soft keyboard
        hintDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Replaces the empty dialog's content with the inflated form, so every view and listener
        // set up above is what the user sees.
        hintDialog.getWindow().setContentView(hintReport);
    }

    /**
     * Rebuilds the summary of the item in s_Type from upper_warning, lower_warning and the select
     * flags left by Save. UV always shows the upper value with no unit; the others use the same
     * three forms as EB_Init.
     */
    public void setWarningContent() {
        s_Show = "";
        if (s_Type.equals("UV")) {
            s_Show = getResString(R.string.higher) + upper_warning;
            tx_EB_ContentUV.setText(s_Show);
        } else if (s_Type.equals("RH")) {
            // Both flags 0 cannot reach here from Save, which asks for a selection first, so one
            // of these branches always sets the text.
            if ((upper_select == 1) & (lower_select == 0)) {
                s_Show = getResString(R.string.higher) + upper_warning + " %";
            } else if ((upper_select == 0) & (lower_select == 1)) {
                s_Show = getResString(R.string.lower) + lower_warning + " %";
            } else if ((upper_select == 1) & (lower_select == 1)) {
                s_Show = getResString(R.string.higher) + upper_warning + " %\n" + getResString(R.string.lower) + lower_warning + " %";
            }
            tx_EB_ContentRH.setText(s_Show);
        } else if (s_Type.equals("TEMP")) {
            if ((upper_select == 1) & (lower_select == 0)) {
                s_Show = getResString(R.string.higher) + upper_warning + " ℃";
            } else if ((upper_select == 0) & (lower_select == 1)) {
                s_Show = getResString(R.string.lower) + lower_warning + " ℃";
            } else if ((upper_select == 1) & (lower_select == 1)) {
                s_Show = getResString(R.string.higher) + upper_warning + " ℃\n" + getResString(R.string.lower) + lower_warning + " ℃";
            }
            tx_EB_ContentTEMP.setText(s_Show);
        } else if (s_Type.equals("ATM")) {
            if ((upper_select == 1) & (lower_select == 0)) {
                s_Show = getResString(R.string.higher) + upper_warning + " hPa";
            } else if ((upper_select == 0) & (lower_select == 1)) {
                s_Show = getResString(R.string.lower) + lower_warning + " hPa";
            } else if ((upper_select == 1) & (lower_select == 1)) {
                s_Show = getResString(R.string.higher) + upper_warning + " hPa\n" + getResString(R.string.lower) + lower_warning + " hPa";
            }
            tx_EB_ContentATM.setText(s_Show);
        }
    }

    /**
     * Turns the label text into 1 or 0 and writes it to the enable column of row type + 1. Text
     * that matches neither string leaves the value at 0.
     */
    private void updateSQL(int type, String state) {
        float value = 0f;
        if (state.equals(getResString(R.string.on))) {
            value = 1f;
        } else if (state.equals(getResString(R.string.off))) {
            value = 0f;
        }

        if (type == 0) {
            db.getReadableDatabase().execSQL("update SETTING set enable = ? where _id = 1", new Object[]{value});
        } else if (type == 1) {
            db.getReadableDatabase().execSQL("update SETTING set enable = ? where _id = 2", new Object[]{value});
        } else if (type == 2) {
            db.getReadableDatabase().execSQL("update SETTING set enable = ? where _id = 3", new Object[]{value});
        } else if (type == 3) {
            db.getReadableDatabase().execSQL("update SETTING set enable = ? where _id = 4", new Object[]{value});
        } else if (type == 4) {
            db.getReadableDatabase().execSQL("update SETTING set enable = ? where _id = 5", new Object[]{value});
        } else if (type == 5) {
            db.getReadableDatabase().execSQL("update SETTING set enable = ? where _id = 6", new Object[]{value});
        }
    }

    // Shows or hides each enabled item's warning icon from column 7 of its SETTING row
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message code 1, posted by EB_Init and the timer, triggers a check.
            if (msg.what == 1) {
                // Disabled items are skipped, so their icons keep the state setSettingWarning
                // left, which is hidden after a switch-off.
                if (tx_EB_ConnectStateUV.getText().toString().equals(getResString(R.string.on))) {
                    cursorWarning = db.getReadableDatabase().rawQuery("select * from SETTING where _id = 1", new String[]{});
                    cursorWarning.moveToNext();
                    // Index 7 set to 1 shows the icon and 0 hides it; the visibility is changed
                    // only when it differs, so an unchanged state causes no redraw.
                    if ((cursorWarning.getInt(7) == 1) & (img_EB_WarningUV.getVisibility() == View.INVISIBLE)) {
                        img_EB_WarningUV.setVisibility(View.VISIBLE);
                    } else if ((cursorWarning.getInt(7) == 0) & (img_EB_WarningUV.getVisibility() == View.VISIBLE)) {
                        img_EB_WarningUV.setVisibility(View.INVISIBLE);
                    }
                    cursorWarning.close();
                }

                if (tx_EB_ConnectStateRH.getText().toString().equals(getResString(R.string.on))) {
                    cursorWarning = db.getReadableDatabase().rawQuery("select * from SETTING where _id = 2", new String[]{});
                    cursorWarning.moveToNext();
                    if ((cursorWarning.getInt(7) == 1) & (img_EB_WarningRH.getVisibility() == View.INVISIBLE)) {
                        img_EB_WarningRH.setVisibility(View.VISIBLE);
                    } else if ((cursorWarning.getInt(7) == 0) & (img_EB_WarningRH.getVisibility() == View.VISIBLE)) {
                        img_EB_WarningRH.setVisibility(View.INVISIBLE);
                    }
                    cursorWarning.close();
                }

                if (tx_EB_ConnectStateTEMP.getText().toString().equals(getResString(R.string.on))) {
                    cursorWarning = db.getReadableDatabase().rawQuery("select * from SETTING where _id = 3", new String[]{});
                    cursorWarning.moveToNext();
                    if ((cursorWarning.getInt(7) == 1) & (img_EB_WarningTEMP.getVisibility() == View.INVISIBLE)) {
                        img_EB_WarningTEMP.setVisibility(View.VISIBLE);
                    } else if ((cursorWarning.getInt(7) == 0) & (img_EB_WarningTEMP.getVisibility() == View.VISIBLE)) {
                        img_EB_WarningTEMP.setVisibility(View.INVISIBLE);
                    }
                    cursorWarning.close();
                }

                if (tx_EB_ConnectStateATM.getText().toString().equals(getResString(R.string.on))) {
                    cursorWarning = db.getReadableDatabase().rawQuery("select * from SETTING where _id = 4", new String[]{});
                    cursorWarning.moveToNext();
                    if ((cursorWarning.getInt(7) == 1) & (img_EB_WarningATM.getVisibility() == View.INVISIBLE)) {
                        img_EB_WarningATM.setVisibility(View.VISIBLE);
                    } else if ((cursorWarning.getInt(7) == 0) & (img_EB_WarningATM.getVisibility() == View.VISIBLE)) {
                        img_EB_WarningATM.setVisibility(View.INVISIBLE);
                    }
                    cursorWarning.close();
                }

                Log.i("EB_Log", "EB_L - 预警检查");
            }
        }
    };

    @Override
    public void onDestroy() {
        // Cancelling the timer stops new check messages from being posted before the database
        // helper is closed; any exception in this cleanup is ignored so the rest of onDestroy
        // still runs.
        try {
            if (timerWarning != null) {
                timerWarning.cancel();
                timerWarning = null;
            }
            db.close();
        } catch (Exception e) {
        }
        // Swaps in a separate, nearly empty layout before the activity is torn down, so this
        // screen's view tree is no longer the window content.
        setContentView(R.layout.a_null_layout);
        System.gc();
        super.onDestroy();
    }
}
