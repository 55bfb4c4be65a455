/*
 * Thin wrappers around SQLiteDatabase insert, raw query, update and delete. Each one works on a
 * database that the caller opens, passes in and remains responsible for closing.
 */
package com.dorratro.tianxingjian.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DBManager {

    private SQliteDBHelp helper;

    public DBManager(Context context) {
        helper = new SQliteDBHelp(context);
    }

    /**
     * 向表中插入数据
     *
     * @param tab     表名
     * @param value   插入表的数据
     */
    public int add(SQLiteDatabase db, String tab, ContentValues value) {
        // Stays 0 if insert throws. The long row id from insert, which is -1 when the row cannot
        // be added, is cast to int.
        int resultId = 0;
        try {
            resultId = (int) db.insert(tab, null, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultId;
    }
    /**
     * 查询表中的数据
     *
     * @return 无结果时返回 null
     */
    public Cursor query(SQLiteDatabase db, String sql, String[] selArgs) {
        Cursor cur = db.rawQuery(sql, selArgs);
        // A returned cursor already sits on the first row, so callers must read that row before
        // calling moveToNext, or it is skipped.
        if (!cur.moveToFirst()) {
            cur.close();
            cur = null;
        }
        return cur;
    }

    /**
     * 更新表中的数据
     */
    public int update(SQLiteDatabase db, String table, ContentValues values, String whereClause, String[] whereArgs) {

        return db.update(table, values, whereClause, whereArgs);
    }

    /**
     * 删除表中数据
     */
    public int delete(SQLiteDatabase db, String table, String whereClause, String[] whereArgs) {

        return db.delete(table, whereClause, whereArgs);
    }

}
