/*
 * Lists six rooms from a SQLite table and opens DeviceControlActivity for the room the user taps.
 * queryData loads table rows into strArrRoomInfo by room_num, and onResume turns that array into
 * list text. DeviceControlActivity.registerDevice writes new registrations into the same array and
 * table through the static databaseHelper. Creation also requests permissions, starts the
 * CheckAlarmTime service and shows FragmentMain.
 */
package com.jalsavo.iotswitch2;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

// 시작화면: 방 목록(방이름과 등록된 스위치), 방을 누르면 DeviceControlActivity로 연결
public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MyBLE2";
    private static final int REQUEST_PERMISSIONS = 1;

    /**
     * DatabaseHelper and the SQL in DeviceControlActivity.registerDevice use these names.
     */
    public static String dbName = "iotswitch2.db";
    public static String tableName = "room_info";
    public static final int dbVersion = 2;     // 버전 2: room_num 추가 (DatabaseHelper.onUpgrade)
    /**
     * Static so DeviceControlActivity can write registrations through it.
     */
    public static DatabaseHelper databaseHelper;
    SQLiteDatabase database;

    // 방별 {방이름, 디바이스이름, 디바이스어드레스}, 어드레스 "0" = 스위치 미등록
    public static String[][] strArrRoomInfo = {
            {"거실", "0", "0"}, {"주방", "0", "0"}, {"안방", "0", "0"},
            {"침실1", "0", "0"}, {"침실2", "0", "0"}, {"침실3", "0", "0"}};

    public static boolean isTablet;
    public static float fontSizeTable = 1.0f;
    public static boolean isDisplayTest = false;    // true: BLE연결없이 화면전환테스트
    /**
     * Set from the permission check at start, then updated by onRequestPermissionsResult.
     */
    public static boolean recordPermission;

    ListView listRooms;
    ArrayAdapter<String> roomAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Opening the database runs createTable on first creation. queryData fills strArrRoomInfo
        // before onResume builds the list.
        databaseHelper = new DatabaseHelper(this, dbName, null, dbVersion);
        database = databaseHelper.getWritableDatabase();
        queryData(database);

        // Large and xlarge screens count as tablets and get a 1.5 font scale.
        isTablet = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        if (isTablet) fontSizeTable = 1.5f;

        recordPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        // Requested on every start. Only the RECORD_AUDIO result is stored.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSIONS);

        startService(new Intent(this, CheckAlarmTime.class));

        // After a recreation the fragment manager restores FragmentMain itself, so it is added
        // only on first creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.main_container, new FragmentMain()).commit();
        }

        listRooms = findViewById(R.id.listRooms);
        roomAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        listRooms.setAdapter(roomAdapter);
        listRooms.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the zero-based room index, and the room number is passed 1-based. An
                // address of "0" makes DeviceControlActivity scan and register a switch.
                Log.d(TAG, "Room #" + (position + 1) + " 선택: " + strArrRoomInfo[position][2]);
                Intent intent = new Intent(MainActivity.this, DeviceControlActivity.class);
                intent.putExtra(DeviceControlActivity.EXTRAS_ROOM_NUMBER, String.valueOf(position + 1));
                intent.putExtra(DeviceControlActivity.EXTRAS_DEVICE_ADDRESS, strArrRoomInfo[position][2]);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding the list on every resume shows a switch registered in DeviceControlActivity
        // when the user returns.
        roomAdapter.clear();
        for (String[] room : strArrRoomInfo) {
            roomAdapter.add(room[0] + " : " + (room[2].equals("0") ? "미등록" : room[1]));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; i < permissions.length; i++) {
            // The result arrays follow the order of the request, so matching by name finds the
            // right grant.
            if (permissions[i].equals(Manifest.permission.RECORD_AUDIO)) {
                recordPermission = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
    }

    // DatabaseHelper.onCreate()에서 호출: 테이블 생성 후 스위치 미등록인 6개 방 추가
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName
                + " (_id integer PRIMARY KEY autoincrement, room_name text, device_name text, device_addr text, room_num integer)");
        // room_num runs 0 to 5, matching the strArrRoomInfo index used by queryData and
        // registerDevice.
        for (int i = 0; i < 6; i++) {
            db.execSQL("INSERT INTO " + tableName + " (room_name, device_name, device_addr, room_num) VALUES (?, ?, ?, ?)",
                    new Object[]{strArrRoomInfo[i][0], "0", "0", i});
        }
    }

    // 테이블을 읽어 room_num 순서로 strArrRoomInfo에 채운다
    public static void queryData(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT room_num, room_name, device_name, device_addr FROM " + tableName, null);
        // Rows are placed by room_num, not by row order, so each room_num must be between 0 and 5
        // for the six-entry array.
        while (cursor.moveToNext()) {
            int room = cursor.getInt(0);
            strArrRoomInfo[room][0] = cursor.getString(1);
            strArrRoomInfo[room][1] = cursor.getString(2);
            strArrRoomInfo[room][2] = cursor.getString(3);
        }
        cursor.close();
    }
}
