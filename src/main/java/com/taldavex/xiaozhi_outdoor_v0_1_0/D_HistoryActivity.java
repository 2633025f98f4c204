/*
 * Shows day and week history charts, each a fragment inside its own inflated layout, and switches
 * between them by swapping the activity's content view. The day chart is added at creation, and
 * the week chart only when the week view is first opened, with flag_AddChart keeping it to a
 * single add. A local broadcast receiver, registered in onCreate and unregistered in onDestroy,
 * refreshes whichever charts can take an update. One click listener serves both switch labels and
 * tells them apart by view id, while mode records which view is showing.
 */
package com.taldavex.xiaozhi_outdoor_v0_1_0;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.taldavex.xiaozhi_outdoor_v0_1_0.Tool.ChartEngineDay;
import com.taldavex.xiaozhi_outdoor_v0_1_0.Tool.ChartEngineWeek;

public class D_HistoryActivity extends A_BaseActivity {
    /**
     * The receiver is registered only with LocalBroadcastManager, so senders must post exactly
     * these strings through it.
     */
    public final String ACTION_UPDATE_DAY_HISTORY = "com.example.taldavex.xiaozhi_outdoor_v1_1_01.ACTION_UPDATE_DAY_HISTORY";
    public final String ACTION_UPDATE_WEEK_HISTORY = "com.example.taldavex.xiaozhi_outdoor_v1_1_01.ACTION_UPDATE_WEEK_HISTORY";

    ChartEngineDay chartEngineDay;
    ChartEngineWeek chartEngineWeek;
    View layoutDay = null , layoutWeek = null;
    TextView tx_D_Day , tx_D_Week;

    int mode = 0;//0 : Day History ; 1 : Week History

    /**
     * Set once the week fragment has been added and tx_D_Day wired; it is never reset, so later
     * switches only swap the content view.
     */
    boolean flag_AddChart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = getLayoutInflater();
        layoutDay = inflater.inflate(R.layout.da_day_activity_layout,null);
        layoutWeek = inflater.inflate(R.layout.db_week_activity_layout,null);

        // Must come before adding the day fragment and before looking up tx_D_Week, since both
        // live in layoutDay.
        setContentView(layoutDay);

        // After recreation the fragment manager has already restored the day chart, so that
        // instance is the one to set up and update. A restored week chart is dropped, since the
        // week view adds its own chart when it is first shown.
        chartEngineDay = savedInstanceState == null ? new ChartEngineDay()
                : (ChartEngineDay) getSupportFragmentManager().findFragmentById(R.id.LL_DA_Container);
        chartEngineDay.setParameters(this);
        // commitNow removes the restored fragment at once, before the fresh week instance is
        // created.
        Fragment restoredWeek = getSupportFragmentManager().findFragmentById(R.id.LL_DB_Container);
        if (restoredWeek != null) {
            getSupportFragmentManager().beginTransaction().remove(restoredWeek).commitNow();
        }
        chartEngineWeek = new ChartEngineWeek();
        chartEngineWeek.setParameters(this);

        mode = 0;
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.LL_DA_Container,  chartEngineDay)
                    .commit();
        }

        tx_D_Week = findViewById(R.id.tx_D_Week);
        tx_D_Week.setOnClickListener(listener);

        // 动态注册广播接受者
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_UPDATE_DAY_HISTORY);
        intentFilter.addAction(ACTION_UPDATE_WEEK_HISTORY);
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Builds a filter for two action strings that differ from the ACTION_UPDATE_* fields; the
     * receiver in onCreate is registered with its own filter instead.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.taldavex.simdol_v1_1_0.ACTION_UPDATE_DAY_HISTORY");
        intentFilter.addAction("com.example.taldavex.simdol_v1_1_0.ACTION_UPDATE_WEEK_HISTORY");
        return intentFilter;
    }

    /**
     * Clears the day chart and unregisters the receiver registered in onCreate before the empty
     * layout replaces the content.
     */
    @Override
    public void onDestroy(){
        chartEngineDay.clear();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        setContentView(R.layout.a_null_layout);
        System.gc();
        super.onDestroy();
    }

    final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.i("D_Log","D_L - 收到广播信息");
            // The two checks are separate, and an intent carries one action, so it runs at most
            // one branch.
            if (action.equals(ACTION_UPDATE_DAY_HISTORY)) {
                Log.i("D_Log","D_L - 更新日历史");
                if(chartEngineDay != null) {
                    chartEngineDay.updateHistory();
                }
                Log.i("D_Log","D_L - 更新日历史 - 完毕");
            }
            if (action.equals(ACTION_UPDATE_WEEK_HISTORY)) {
                Log.i("D_Log","D_L - 更新周历史");
                // The week chart is updated only once getInitState reports true; an update that
                // arrives earlier is logged as failed and dropped, not retried.
                if(chartEngineWeek.getInitState()) {
                    chartEngineWeek.updateHistory();
                    Log.i("D_Log","D_L - 更新周历史 - 完毕");
                } else {
                    Log.i("D_Log","D_L - 更新周历史 - 失败");
                }

            }
        }
    };

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.tx_D_Week:

                    if (mode == 0) {
                        mode = 1;
                        // The week layout must be the content before the fragment is added to
                        // LL_DB_Container and before tx_D_Day, which lives in layoutWeek, is
                        // looked up.
                        D_HistoryActivity.this.setContentView(layoutWeek);
                        if(!flag_AddChart){
                            D_HistoryActivity.this.getSupportFragmentManager().beginTransaction()
                                    .add(R.id.LL_DB_Container,  chartEngineWeek)
                                    .commit();
                            tx_D_Day = findViewById(R.id.tx_D_Day);
                            tx_D_Day.setOnClickListener(listener);
                            flag_AddChart = true;

                            DisplayMetrics dm = new DisplayMetrics();
                            D_HistoryActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
                            // Passes the display's full width in pixels to the week chart, for
                            // example 1080 on a screen 1080 pixels wide.
                            chartEngineWeek.setWidth(dm.widthPixels);
                        }
                        System.gc();
                    }
                    break;
                case R.id.tx_D_Day:
                    if(mode == 1) {
                        mode = 0;
                        // Reattaches the same layoutDay view, so the day chart added in onCreate
                        // shows again without a new transaction.
                        D_HistoryActivity.this.setContentView(layoutDay);
                        System.gc();
                    }
                    break;
                default:
                    break;
            }
        }
    };

}
