/*
 * Shared parent of the compass, history and info screens, which call super.onCreate before setting
 * their layouts; on Android 4.4 and newer it makes the status bar translucent.
 */
package com.taldavex.xiaozhi_outdoor_v0_1_0;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

public class A_BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android4.4 - StatusBar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = this.getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Returns the localized string for resId via getString.
     */
    public String getResString(int resId) {
        return this.getString(resId);
    }

}
