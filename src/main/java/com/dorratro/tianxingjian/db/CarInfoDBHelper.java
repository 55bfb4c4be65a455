/*
 * Stores vehicle records in one SQLite table and reads them back as CarInfo objects. It uses its
 * parent helper's database name and version, and onCreate creates the table when that helper first
 * creates the database file. insert writes a batch of rows. queryByKeyWord returns all rows, or
 * only those whose car number contains a keyword. Both methods open the database themselves and
 * close it before returning, so callers hold no connection between calls.
 */
package com.dorratro.tianxingjian.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dorratro.tianxingjian.views.model.CarInfo;

import java.util.ArrayList;
import java.util.List;

public class CarInfoDBHelper extends SQliteDBHelp {

    /**
     * The create statement, insert and the cursor reads all use these column names, so each name
     * must match in all three places.
     */
    public static final String TABLE_CAR_INFO = "table_car_info";
    public static final String NO___ = "no___";
    public static final String CAR_NO = "car_no";
    public static final String POSTION = "postion";
    public static final String TERMINAL_ID = "terminal_id";
    public static final String ORGS_ID = "orgs_id";
    public static final String NAME = "name";
    public static final String STATE = "state";
    public static final String LAT = "lat";
    public static final String LNG = "lng";
    public static final String WARN = "warn";
    public static final String MILEAGE = "mileage";
    public static final String SPEED = "speed";
    /**
     * IF NOT EXISTS lets this run on a database that already has the table without failing. There
     * is no primary key or unique column, so inserting the same record twice stores two rows.
     */
    public static final String CREATE_TABLE_CAR_INFO =
            "CREATE TABLE IF NOT EXISTS " + TABLE_CAR_INFO + "("
                    + NO___ + " TEXT,"
                    + CAR_NO + " TEXT,"
                    + POSTION + " TEXT,"
                    + TERMINAL_ID + " TEXT,"
                    + ORGS_ID+" TEXT,"
                    + NAME+" TEXT,"
                    + STATE+" INTEGER,"
                    + LAT+" DOUBLE,"
                    + LNG+" DOUBLE,"
                    + WARN+" INTEGER,"
                    + MILEAGE+" INTEGER,"
                    + SPEED+" INTEGER"
                    + ")";

    public CarInfoDBHelper(Context context) {
        super(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * Removes every row, because the where clause is null, but keeps the table. The caller
     * supplies the open database and stays responsible for it.
     */
    public void deleteTable(SQLiteDatabase db) {
        db.delete(TABLE_CAR_INFO, null, null);
    }

    private void createTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_CAR_INFO);
    }

    /**
     * Each CarInfo becomes one row through its own insert call. An empty list just opens and
     * closes the database.
     */
    public void insert(List<CarInfo> data) {
        SQLiteDatabase db =getWritableDatabase();
        for (CarInfo carInfo : data) {
            ContentValues cv = new ContentValues();
            cv.put(NO___,carInfo.getNo___());
            cv.put(CAR_NO,carInfo.getCar_no());
            cv.put(POSTION,carInfo.getPostion());
            cv.put(TERMINAL_ID,carInfo.getTerminal_id());
            cv.put(ORGS_ID,carInfo.getOrgs_id());
            cv.put(NAME,carInfo.getName());
            cv.put(STATE,carInfo.getState());
            cv.put(LAT,carInfo.getLat());
            cv.put(LNG,carInfo.getLng());
            cv.put(WARN,carInfo.getWarn());
            cv.put(MILEAGE,carInfo.getMileage());
            cv.put(SPEED,carInfo.getSpeed());
            db.insert(TABLE_CAR_INFO,null,cv);
        }
        db.close();
    }
    public List<CarInfo> queryByKeyWord(String keyword){
        SQLiteDatabase db =getWritableDatabase();
        String sql;
        Cursor cursor;
        // A null or empty keyword selects every row. Otherwise the keyword is wrapped in %
        // wildcards and bound as an argument, so "A1" becomes "%A1%" and matches any car number
        // containing A1.
        if(!TextUtils.isEmpty(keyword)){
            sql ="select * from "+ TABLE_CAR_INFO +" where "+ CAR_NO +" like ?";
            cursor=db.rawQuery(sql,new String[]{"%"+ keyword +"%"});
        }else{
            sql ="select * from "+ TABLE_CAR_INFO ;
            cursor=db.rawQuery(sql,null);
        }

        // An empty table gives an empty list. Null is returned only when rawQuery yields no
        // cursor.
        if(cursor!=null){
            List<CarInfo> data =new ArrayList<>();
            while(cursor.moveToNext()){
                CarInfo carInfo =new CarInfo();
                // Each value is looked up by column name through getColumnIndex, so the mapping
                // does not depend on the column order in CREATE_TABLE_CAR_INFO.
                String no=cursor.getString(cursor.getColumnIndex(NO___));
                carInfo.setNo___(no);
                String car_no=cursor.getString(cursor.getColumnIndex(CAR_NO));
                carInfo.setCar_no(car_no);
                String position =cursor.getString(cursor.getColumnIndex(POSTION));
                carInfo.setPostion(position);
                String terminal_id =cursor.getString(cursor.getColumnIndex(TERMINAL_ID));
                carInfo.setTerminal_id(terminal_id);
                String orgs_id =cursor.getString(cursor.getColumnIndex(ORGS_ID));
                carInfo.setOrgs_id(orgs_id);
                String name =cursor.getString(cursor.getColumnIndex(NAME));
                carInfo.setName(name);
                int state =cursor.getInt(cursor.getColumnIndex(STATE));
                carInfo.setState(state);
                double lat =cursor.getDouble(cursor.getColumnIndex(LAT));
                carInfo.setLat(lat);
                double lng =cursor.getDouble(cursor.getColumnIndex(LNG));
                carInfo.setLng(lng);
                int warn =cursor.getInt(cursor.getColumnIndex(WARN));
                carInfo.setWarn(warn);
                int mileage =cursor.getInt(cursor.getColumnIndex(MILEAGE));
                carInfo.setMileage(mileage);
                int speed =cursor.getInt(cursor.getColumnIndex(SPEED));
                carInfo.setSpeed(speed);
                data.add(carInfo);
            }
            cursor.close();
            db.close();
            return data;
        }
        return null;
    }
}
