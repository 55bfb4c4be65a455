/*
 * Opens the app database named by Constants.DATABASE_NAME, using Constants.DATABASE_VERSION unless
 * a version is passed in. Its onCreate and onUpgrade are empty, so tables come from subclasses
 * such as CarInfoDBHelper.
 */
package com.dorratro.tianxingjian.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorratro.tianxingjian.utils.Constants;

public class SQliteDBHelp extends SQLiteOpenHelper {

    public SQliteDBHelp(Context context, String name, SQLiteDatabase.CursorFactory factory,
                        int version) {
        super(context, name, factory, version);
    }

    public SQliteDBHelp(Context context) {
        this(context, Constants.DATABASE_NAME, null, Constants.DATABASE_VERSION);
    }

    public SQliteDBHelp(Context context, int version) {
        this(context, Constants.DATABASE_NAME, null, version);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {

    }


    /**
     * A version increase runs this empty hook, which leaves existing tables unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


}
