/*
 * Shows the knowledge screen, whose back button finishes it; onDestroy swaps in a_null_layout and
 * requests a garbage collection before the normal teardown.
 */
package com.taldavex.xiaozhi_outdoor_v0_1_0;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

public class EC_KnowledgeActivity extends A_BaseActivity {

    ImageButton bt_EB_Back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ec_knowledge_activity_layout);

        bt_EB_Back = findViewById(R.id.bt_EB_Back);
        bt_EB_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EB_Back();
            }
        });

    }

    /**
     * Finishing returns to the previous activity in the task.
     */
    private void EB_Back(){
        this.finish();
    }

    @Override
    public void onDestroy(){
        setContentView(R.layout.a_null_layout);
        System.gc();
        super.onDestroy();
    }
}
