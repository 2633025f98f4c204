/*
 * Creates and seeds the app's SQLite store. There are four reading tables (UV, RH, TEMP, ATM),
 * keyed by day, each with 25 hourly FLOAT slots h0 to h24. There is also one DATE table of text
 * fields and one SETTING table of limits per type. onCreate builds every table and adds starting
 * rows through insertZeroRow, while onUpgrade only renames an older HR table to RH. Both log and
 * swallow any exception instead of passing it on.
 */
package com.taldavex.xiaozhi_outdoor_v0_1_0.Tool;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MyDatabaseHelper extends SQLiteOpenHelper
{
    /**
     * Every reading table has this same layout, and insertZeroRow fills exactly these 25 columns,
     * h0 to h24.
     */
    final String CREATE_TABLE_SQL_UV =
            "create table UV(_id integer primary key autoincrement, "
                    + "day INTEGER, h0 FLOAT, h1 FLOAT, h2 FLOAT, h3 FLOAT, h4 FLOAT, h5 FLOAT, h6 FLOAT, h7 FLOAT, h8 FLOAT, h9 FLOAT, h10 FLOAT, h11 FLOAT, h12 FLOAT, h13 FLOAT, h14 FLOAT, h15 FLOAT, h16 FLOAT, h17 FLOAT, h18 FLOAT, h19 FLOAT, h20 FLOAT, h21 FLOAT, h22 FLOAT, h23 FLOAT, h24 FLOAT)";
    final String CREATE_TABLE_SQL_RH =
            "create table RH(_id integer primary key autoincrement, "
                    + "day INTEGER, h0 FLOAT, h1 FLOAT, h2 FLOAT, h3 FLOAT, h4 FLOAT, h5 FLOAT, h6 FLOAT, h7 FLOAT, h8 FLOAT, h9 FLOAT, h10 FLOAT, h11 FLOAT, h12 FLOAT, h13 FLOAT, h14 FLOAT, h15 FLOAT, h16 FLOAT, h17 FLOAT, h18 FLOAT, h19 FLOAT, h20 FLOAT, h21 FLOAT, h22 FLOAT, h23 FLOAT, h24 FLOAT)";
    final String CREATE_TABLE_SQL_TEMP =
            "create table TEMP(_id integer primary key autoincrement, "
                    + "day INTEGER, h0 FLOAT, h1 FLOAT, h2 FLOAT, h3 FLOAT, h4 FLOAT, h5 FLOAT, h6 FLOAT, h7 FLOAT, h8 FLOAT, h9 FLOAT, h10 FLOAT, h11 FLOAT, h12 FLOAT, h13 FLOAT, h14 FLOAT, h15 FLOAT, h16 FLOAT, h17 FLOAT, h18 FLOAT, h19 FLOAT, h20 FLOAT, h21 FLOAT, h22 FLOAT, h23 FLOAT, h24 FLOAT)";
    final String CREATE_TABLE_SQL_ATM =
            "create table ATM(_id integer primary key autoincrement, "
                    + "day INTEGER, h0 FLOAT, h1 FLOAT, h2 FLOAT, h3 FLOAT, h4 FLOAT, h5 FLOAT, h6 FLOAT, h7 FLOAT, h8 FLOAT, h9 FLOAT, h10 FLOAT, h11 FLOAT, h12 FLOAT, h13 FLOAT, h14 FLOAT, h15 FLOAT, h16 FLOAT, h17 FLOAT, h18 FLOAT, h19 FLOAT, h20 FLOAT, h21 FLOAT, h22 FLOAT, h23 FLOAT, h24 FLOAT)";
    final String CREATE_TABLE_SQL_DATE =
            "create table DATE(_id integer primary key autoincrement, "
                    + "monitor_day TINYTEXT, monitor_week TINYTEXT, history_day TINYTEXT, history_week TINYTEXT, device_number TINYTEXT, software TINYTEXT, hardware TINYTEXT, firmware TINYTEXT)";
    final String CREATE_TABLE_SQL_SETTING =
            "create table SETTING(_id integer primary key autoincrement, "
                    + "type TINYTEXT, upper_value INTEGER, lower_value INTEGER, upper_select INTEGER, lower_select INTEGER, enable INTEGER, warning INTEGER)";

    // 旧表 HR 改名为 RH
    final String ALTER_TABLE_HR_NAME =
            "ALTER TABLE HR RENAME TO RH";

    /**
     * The null factory makes the database use the default cursor, and version decides whether
     * onUpgrade runs.
     */
    public MyDatabaseHelper(Context context, String name, int version)
    {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {try {
        // All statements share one try, so the first failure skips the remaining tables and seed
        // rows and is only logged. Since nothing is rethrown, the helper still counts the database
        // as created.
        db.execSQL(CREATE_TABLE_SQL_UV);
        db.execSQL(CREATE_TABLE_SQL_RH);
        db.execSQL(CREATE_TABLE_SQL_TEMP);
        db.execSQL(CREATE_TABLE_SQL_ATM);
        db.execSQL(CREATE_TABLE_SQL_DATE);
        db.execSQL(CREATE_TABLE_SQL_SETTING);
        // Starting rows that every screen reads: days 0 to 7 of each reading table, DATE row 1
        // with no dates and no device, and SETTING rows 1 to 5 with no limit set (10000).
        for (String table : new String[]{"UV", "RH", "TEMP", "ATM"}) {
            // Adds eight rows per table, days 0 to 7, which gives 32 zero rows in all.
            for (int day = 0; day <= 7; day++) {
                insertZeroRow(db, table, day);
            }
        }
        // Every DATE column is null here; in a new table this row gets _id 1.
        db.execSQL("insert into DATE (device_number) values (null)");
        for (String type : new String[]{"UV", "RH", "TEMP", "ATM", "SHAKE"}) {
            // The type is bound as an argument, so the five rows differ only in type.
            db.execSQL("insert into SETTING (type, upper_value, lower_value, upper_select, lower_select, enable, warning) values (?, 10000, 10000, 0, 0, 0, 0)",
                    new Object[]{type});
        }
        Log.i("MDH_Log","MDH_L1 - 生成新表");}
        catch (Exception e)
        {
            Log.i("MDH_Log","MDH_L2 - Error = "+e.toString());
        }
    }

    /**
     * Adds a row for the given day to a reading table with every slot 0.
     */
    public static void insertZeroRow(SQLiteDatabase db, String table, int day)
    {
        ContentValues values = new ContentValues();
        values.put("day", day);
        // h runs from 0 to 24 inclusive: 25 puts, one per hourly column.
        for (int h = 0; h <= 24; h++)
        {
            values.put("h" + h, 0f);
        }
        // insert reports a failure by returning -1 instead of throwing, so onCreate's catch never
        // sees a failed zero row.
        db.insert(table, null, values);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {try {
        // Runs for any stored version lower than the one given to the constructor. If no HR table
        // exists, the statement throws and the error is only logged.
        db.execSQL(ALTER_TABLE_HR_NAME);

        Log.i("MDH_Log","MDH_L3 - 老版本："+oldVersion+", 新版本："+newVersion);}
        catch (Exception e){Log.i("MDH_Log","MDH_L3 - 更新出错 Error = "+e.toString());
    }
    }
}
