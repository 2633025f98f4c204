/*
 * Shows a menu screen whose five rows open other activities and whose exit button asks for
 * confirmation before broadcasting an exit action. onCreate finds each row and the button, gives
 * them one shared click listener, and then calls E_Init to fetch the default Bluetooth adapter
 * that the Device row checks. Confirming in the exit dialog sends ACTION_EXIT through
 * LocalBroadcastManager. Cancelling only closes the dialog.
 */
package com.taldavex.xiaozhi_outdoor_v0_1_0;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

public class E_MeActivity extends A_BaseActivity
{
    RelativeLayout RL_E_Device,RL_E_Setting,RL_E_Knowledge,RL_E_Help,RL_E_About;
    Button bt_E_Exit;
    TableLayout exitReport;
    /**
     * Reused by every click branch and by the exit broadcast, so it only ever holds the most
     * recently built intent.
     */
    Intent intent;
    /**
     * Set by E_Init at the end of onCreate; the Device row reads it each time it is tapped.
     */
    BluetoothAdapter bluetoothAdapter;
    /**
     * Sent as a local broadcast when exit is confirmed; receivers must register for this exact
     * action string to react.
     */
    public final String ACTION_EXIT = "com.example.taldavex.xiaozhi_outdoor_v1_1_01.ACTION_EXIT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.e_me_activity_layout);

        RL_E_Device = findViewById(R.id.RL_E_Device);
        RL_E_Device.setOnClickListener(listener);

        RL_E_Setting = findViewById(R.id.RL_E_Setting);
        RL_E_Setting.setOnClickListener(listener);

        RL_E_Knowledge = findViewById(R.id.RL_E_Knowledge);
        RL_E_Knowledge.setOnClickListener(listener);

        RL_E_Help = findViewById(R.id.RL_E_Help);
        RL_E_Help.setOnClickListener(listener);

        RL_E_About = findViewById(R.id.RL_E_About);
        RL_E_About.setOnClickListener(listener);

        bt_E_Exit = findViewById(R.id.bt_E_Exit);
        bt_E_Exit.setOnClickListener(listener);

        // Runs after the listeners are attached but still within onCreate, so bluetoothAdapter is
        // set before any tap can reach the Device branch.
        E_Init();
    }

    /**
     * One listener serves all six views by switching on the clicked view's id; an id not listed in
     * the switch does nothing.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id){
                case R.id.RL_E_Device:
                    // When Bluetooth is off, only the system enable request is started and the
                    // device screen is not opened afterwards, so the user taps the row again once
                    // Bluetooth is on.
                    if(!bluetoothAdapter.isEnabled())
                    {
                        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivity(enableIntent);
                    }
                    else
                    {
                        intent = new Intent(E_MeActivity.this,EA_DeviceActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.RL_E_Setting:
                    intent = new Intent(E_MeActivity.this,EB_SettingActivity.class);
                    startActivity(intent);
                    break;
                case R.id.RL_E_Knowledge:
                    intent = new Intent(E_MeActivity.this,EC_KnowledgeActivity.class);
                    startActivity(intent);
                    break;
                case R.id.RL_E_Help:
                    intent = new Intent(E_MeActivity.this,ED_HelpActivity.class);
                    startActivity(intent);
                    break;
                case R.id.RL_E_About:
                    intent = new Intent(E_MeActivity.this,EE_AboutActivity.class);
                    startActivity(intent);
                    break;
                case R.id.bt_E_Exit:
                    E_Back();
                    break;
            }
        }
    };

    private void E_Init()
    {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }


    private void E_Back()
    {
        exitReport = (TableLayout)getLayoutInflater().inflate(R.layout.e_exit_dialog_layout,null);
        // The dialog is shown before its window is resized and given content, so the width and the
        // inflated layout apply to the window that show() has set up.
        final AlertDialog exitDialog = new AlertDialog.Builder(this).create();
        exitDialog.show();
        WindowManager wm = (WindowManager) getBaseContext().getSystemService(Context.WINDOW_SERVICE);
        int width= wm.getDefaultDisplay().getWidth();
        WindowManager.LayoutParams params = exitDialog.getWindow().getAttributes();
        // The dialog takes 85% of the display width, truncated by the int cast; a 1080-pixel-wide
        // display gives 918 pixels.
        params.width=(int) (width*0.85);//宽度0.85
        exitDialog.getWindow().setAttributes(params);
        exitDialog.getWindow().setContentView(exitReport);
        exitDialog.getWindow().findViewById(R.id.bt_Negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dropping the reference lets the inflated layout be released; the next exit tap
                // inflates a fresh one.
                exitReport = null;
                exitDialog.dismiss();
            }
        });
        exitDialog.getWindow().findViewById(R.id.bt_Positive).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                /* 发送退出广播 */
                intent = new Intent(ACTION_EXIT);
                // Every receiver registered with LocalBroadcastManager for ACTION_EXIT in this
                // process gets the broadcast, and the dialog then closes the same way as on
                // cancel.
                LocalBroadcastManager.getInstance(E_MeActivity.this).sendBroadcast(intent);
                exitReport = null;
                exitDialog.dismiss();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Swaps in a_null_layout before super.onDestroy so the menu's view tree is detached from
        // the window; System.gc only requests a collection.
        setContentView(R.layout.a_null_layout);//换成空布局
        System.gc();
        super.onDestroy();
    }
}
