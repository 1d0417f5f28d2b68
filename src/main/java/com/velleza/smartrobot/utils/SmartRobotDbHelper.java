package com.velleza.smartrobot.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database. Each table is named after its entity class, and each column is
 * "SMARTROBOT_" plus the field name (see EntityDao).
 */
public class SmartRobotDbHelper extends SQLiteOpenHelper {
    public static String databaseName = "smartrobot.db";
    public static int databaseVersion = 1;

    public SmartRobotDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Push messages (push.MG_UserMsgM).
        db.execSQL("create table if not exists MG_UserMsgM (_id integer primary key autoincrement,"
                + " SMARTROBOT_Context text, SMARTROBOT_OffsetLatlng text, SMARTROBOT_Local_desc text,"
                + " SMARTROBOT_From text, SMARTROBOT_To text, SMARTROBOT_UserId text,"
                + " SMARTROBOT_IsRead integer, SMARTROBOT_CreateTime text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists MG_UserMsgM");
        onCreate(db);
    }
}
