/*
 * Shows the compass screen: it applies the font from fonts/hyyl.ttf to the two angle views, leaves
 * the direction view with its layout font, and closes when the back button is pressed.
 */
package com.taldavex.xiaozhi_outdoor_v0_1_0;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class CA_CompassActivity extends A_BaseActivity {

    Typeface tf;

    TextView tx_CA_Angle;
    TextView tx_CA_Angle2;
    TextView tx_CA_Direction;

    ImageButton bt_CA_Back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ca_compass_activity_layout);

        bt_CA_Back = findViewById(R.id.bt_CA_Back);
        bt_CA_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CA_Back();
            }
        });

        tf = Typeface.createFromAsset(getAssets(), "fonts/hyyl.ttf"); //根据路径得到Typeface
        tx_CA_Angle = findViewById(R.id.tx_CA_Angle);
        tx_CA_Angle.setTypeface(tf);
        tx_CA_Angle2 = findViewById(R.id.tx_CA_Angle2);
        tx_CA_Angle2.setTypeface(tf);

        tx_CA_Direction = findViewById(R.id.tx_CA_Direction);

    }

    /**
     * Finishing returns to the previous activity in the task.
     */
    private void CA_Back(){
        this.finish();
    }

    /**
     * Replaces the content with a_null_layout and requests a garbage collection before the normal
     * teardown.
     */
    @Override
    public void onDestroy(){
        setContentView(R.layout.a_null_layout);
        System.gc();
        super.onDestroy();
    }
}
