/*
 * Hosts the three bottom tabs (monitor, history and mine), each running its own activity inside
 * the TabHost. Initialize requests coarse location, makes the status bar translucent, registers
 * the listener that recolours the tab indicators, then adds the tabs in the fixed order that
 * listener relies on. onRequestPermissionsResult handles the answer to that request, and onDestroy
 * drops the tab intents and swaps in an empty layout.
 */
package com.taldavex.xiaozhi_outdoor_v0_1_0;

import android.Manifest;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

public class B_MainActivity extends TabActivity {

    private TabHost tabHost;
    /**
     * Kept as fields so onDestroy can null them; each launches the activity shown inside its tab.
     */
    private Intent detectionIntent , historyIntent , meIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b_main_activity_layout);
        Initialize();
    }

    private void Initialize() {

        // Asks for coarse location only when it is not yet granted; request code 1 must match the
        // case in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(B_MainActivity.this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(B_MainActivity.this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},1);
        }

        // Android4.4 - StatusBar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = this.getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        tabHost = getTabHost();
        tabHost.setFocusable(true);
        // Ignores tabId and works by index: the current tab gets the green text colour #7DE380 and
        // its *_green icon, and every other tab gets #4C000000 (black at alpha 0x4C) and its plain
        // icon.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // getChildCount gives the number of tab indicators, three once all tabs are added.
                for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
                    View tabChildView = tabHost.getTabWidget().getChildAt(i);
                    TextView label = tabChildView.findViewById(R.id.tab_tx_text);
                    ImageView img = tabChildView.findViewById(R.id.tab_img_icon);
                    if(tabHost.getCurrentTab() == i){
                        label.setTextColor(Color.parseColor("#7DE380"));
                        // Index 0 is the monitor tab, 1 history, and any other index the mine tab,
                        // matching the addTab order below; adding or reordering tabs means
                        // updating both branches.
                        if(i == 0){
                            img.setImageDrawable(getResources().getDrawable(R.drawable.detection_green));
                        } else if(i==1){
                            img.setImageDrawable(getResources().getDrawable(R.drawable.history_green));
                        } else {
                            img.setImageDrawable(getResources().getDrawable(R.drawable.me_green));
                        }
                    } else{
                        label.setTextColor(Color.parseColor("#4C000000"));
                        if(i == 0){
                            img.setImageDrawable(getResources().getDrawable(R.drawable.detection));
                        } else if(i==1){
                            img.setImageDrawable(getResources().getDrawable(R.drawable.history));
                        } else {
                            img.setImageDrawable(getResources().getDrawable(R.drawable.me));
                        }
                    }
                }
            }
        });

        detectionIntent = new Intent(this, C_MonitorActivity.class);
        historyIntent = new Intent(this, D_HistoryActivity.class);
        meIntent = new Intent(this, E_MeActivity.class);

        // The order of these calls fixes the indices the change listener uses; the label string
        // also serves as the tab tag.
        tabHost.addTab(buildTabSpec(getString(R.string.detection), R.drawable.detection,  detectionIntent));
        tabHost.addTab(buildTabSpec(getString(R.string.history), R.drawable.history,  historyIntent));
        tabHost.addTab(buildTabSpec(getString(R.string.mine), R.drawable.me,  meIntent));
    }

    /**
     * Builds one indicator from b_main_activity_tab: resLabel is the icon drawable, and tag is
     * both the shown text and the tab's id. Because that id is the localized label, code that
     * identifies tabs should use the index, as the change listener does.
     */
    private TabHost.TabSpec buildTabSpec(String tag, int resLabel , final Intent content) {
        /** 装载自定义的布局文件 */
        final View view = View.inflate(this, R.layout.b_main_activity_tab, null);
        final ImageView img = view.findViewById(R.id.tab_img_icon);
        img.setImageResource(resLabel);
        ((TextView) view.findViewById(R.id.tab_tx_text)).setText(tag);
        return tabHost.newTabSpec(tag).setIndicator(view).setContent(content);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Rechecks the current permission state rather than reading grantResults. While location
        // stays denied, the request is repeated with the same code 1, unless the user chose not
        // to be asked again.
        switch (requestCode){
            case 1:
                if (ContextCompat.checkSelfPermission(B_MainActivity.this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    Log.i("B_Log","B_L - 已开启定位权限");
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(B_MainActivity.this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    ActivityCompat.requestPermissions(B_MainActivity.this,
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},1);
                    Log.i("B_Log","B_L - 未开启定位权限");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Clears the tab intents and replaces the content with a_null_layout before the superclass
     * tears the activity down; System.gc only requests a collection.
     */
    @Override
    public void onDestroy() {
        try {
            detectionIntent = null;
            historyIntent = null;
            meIntent = null;
        } catch (Exception e) {
            Log.e("B_Log","B_L1 - Error = "+ e.toString());
        }
        setContentView(R.layout.a_null_layout);
        System.gc();
        super.onDestroy();
    }
}
