/*
 * Shows the help screen and closes it from its back button; on destruction it swaps in
 * a_null_layout and requests a collection before the superclass teardown.
 */
package com.taldavex.xiaozhi_outdoor_v0_1_0;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

public class ED_HelpActivity extends A_BaseActivity {

    ImageButton bt_EC_Back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ed_help_activity_layout);

        bt_EC_Back = findViewById(R.id.bt_EC_Back);
        bt_EC_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EC_Back();
            }
        });
    }

    /**
     * Finishing returns to the previous activity in the task.
     */
    private void EC_Back(){
        this.finish();
    }

    @Override
    public void onDestroy(){
        setContentView(R.layout.a_null_layout);
        System.gc();
        super.onDestroy();
    }
}
