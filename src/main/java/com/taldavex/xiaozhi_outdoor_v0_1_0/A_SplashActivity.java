package com.taldavex.xiaozhi_outdoor_v0_1_0;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class A_SplashActivity extends AppCompatActivity {

    Intent intent;
    Timer timer;
    TimerTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_splash_activity_layout);
        NextPage();
    }

    /**
     * Waits 2.5 s on a background thread, opens the main screen unless this activity was destroyed
     * meanwhile, then finishes this activity 3 s later. The splash stays alive about 5.5 s in total.
     */
    private void NextPage(){
        new Thread(){
            @Override
            public void run() {
                try{
                    sleep(2500);
                    // A splash recreated meanwhile runs its own thread, which opens the main screen.
                    if (isDestroyed()) return;
                    intent = new Intent(A_SplashActivity.this,B_MainActivity.class);
                    startActivity(intent);
                    task = new TimerTask() {
                        @Override
                        public void run() {
                            A_SplashActivity.this.finish();
                        }
                    };

                    timer = new Timer();
                    timer.schedule(task,3000);
                }catch(Exception e){
                    Log.i("A_Log","A_L1 - Error = "+e.toString());
                }
            }
        }.start();
    }

    /**
     * Back is ignored so the splash cannot be dismissed early.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onDestroy(){
        try {
            // timer is still null if this runs within the first 2.5 s. The catch absorbs that
            // exception.
            timer.cancel();
            timer = null;
        } catch (Exception e){

        }
        setContentView(R.layout.a_null_layout);
        System.gc();
        super.onDestroy();
    }
}
