/*
 * Shows the about screen: after binding its views, it opens MyDatabaseHelper on users.db01 and
 * fills the device field from the row whose _id is 1 in table DATE. The helper stays open until
 * onDestroy closes it, and the back button finishes the screen.
 */
package com.taldavex.xiaozhi_outdoor_v0_1_0;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.taldavex.xiaozhi_outdoor_v0_1_0.Tool.MyDatabaseHelper;

public class EE_AboutActivity extends A_BaseActivity {

    ImageButton bt_ED_Back;
    TextView tx_ED_Device , tx_ED_Software , tx_ED_Hardware , tx_ED_Firmware;

    MyDatabaseHelper db;
    Cursor cursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ee_about_activity_layout);

        bt_ED_Back = findViewById(R.id.bt_ED_Back);
        bt_ED_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ED_Back();
            }
        });

        tx_ED_Device = findViewById(R.id.tx_ED_Device);
        tx_ED_Software = findViewById(R.id.tx_ED_Software);
        tx_ED_Hardware = findViewById(R.id.tx_ED_Hardware);
        tx_ED_Firmware = findViewById(R.id.tx_ED_Firmware);
        ED_Init();
    }

    /**
     * Expects a row with _id 1 to exist; getString(5) reads the sixth column of select *, counted
     * from 0 in table order. The software, hardware and firmware fields are not set here.
     */
    private void ED_Init(){
        db = new MyDatabaseHelper(EE_AboutActivity.this, "users.db01", 2);
        cursor = db.getReadableDatabase().rawQuery(
                "select * from DATE where _id = 1", new String[] {});
        cursor.moveToNext() ;
        tx_ED_Device.setText(cursor.getString(5));
        cursor.close();
    }

    private void ED_Back(){
        this.finish();
    }

    /**
     * Closes the helper opened in ED_Init; the null check covers a destroy that comes before
     * ED_Init has run.
     */
    @Override
    public void onDestroy(){
        if(db != null){
            db.close();
        }
        setContentView(R.layout.a_null_layout);
        System.gc();
        super.onDestroy();
    }
}
