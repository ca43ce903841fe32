/*
 * Opens the app's SQLite database and hands table creation and the room list to MainActivity's
 * static members. When the stored version is 1, it adds a room_num column and fills it for the six
 * room names.
 */
package com.jalsavo.iotswitch2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "MyBLE2";

    // 생성자
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    // 최초 DB를 만들때 한번만 호출 된다.
    @Override
    public void onCreate(SQLiteDatabase db) {

        Log.d(TAG, "(1)헬퍼안에서 onCreate() ");
        // Runs only when the database does not exist yet, the first time it is opened through this
        // helper.
        MainActivity.createTable(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {

        Log.d(TAG, "(1)헬퍼안에서 onOpen() 데이터베이스 Open ok:");
        super.onOpen(db);
    }


    // 버전이 업데이트 되었을때 호출된다.
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Log.d(TAG, "(1)헬퍼안에서 onUpgrade() 데이터베이스 Upgrade ok. 이전버전:"+ oldVersion + " 현재버전:"+ newVersion);

        if(oldVersion == 1) {
            db.execSQL("ALTER TABLE "+ MainActivity.tableName + " ADD room_num integer");

            for(int i=0; i<6; i++){
                // 버전1의 스위치 (방이름으로 찾기)를 strArrRoomInfo에 읽어 아래 UPDATE가 그대로 쓴다
                Cursor cursor = db.rawQuery("SELECT device_name, device_addr FROM " + MainActivity.tableName + " WHERE room_name = ?",
                        new String[]{MainActivity.strArrRoomInfo[i][0]});
                // Only the first matching row is used. If no row has this room name, the UPDATE's
                // WHERE matches nothing either, and the array keeps its earlier values.
                if (cursor.moveToFirst()) {
                    MainActivity.strArrRoomInfo[i][1] = cursor.getString(0);
                    MainActivity.strArrRoomInfo[i][2] = cursor.getString(1);
                }
                cursor.close();
                // room_num gets the room's index as text, which SQLite stores as an integer
                // because the column has integer affinity.
                db.execSQL("UPDATE " + MainActivity.tableName + " SET room_num = ?, device_addr = ? WHERE room_name = ?",
                        new Object[]{String.valueOf(i), MainActivity.strArrRoomInfo[i][2], MainActivity.strArrRoomInfo[i][0]});
                Log.d(TAG, "onUpgrade() 데이터 추가 ok! #"+ i);
            }
        }
    }

}
