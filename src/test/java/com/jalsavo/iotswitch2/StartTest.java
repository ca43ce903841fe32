/*
 * Checks MainActivity's first start and its database. The list shows six rooms, FragmentMain fills
 * the main container, CheckAlarmTime is started, and RECORD_AUDIO is the first permission asked. A
 * registered room's tap starts DeviceControlActivity with its number and address. A new database
 * holds six rooms with no switch, and a version 1 table without room_num is upgraded with room
 * numbers while keeping each room's switch.
 */
package com.jalsavo.iotswitch2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsTheSixRoomsAsksPermissionsAndStartsTheBackgroundService() {
        MainActivity main = Rooms.start();
        ListView list = main.findViewById(R.id.listRooms);
        assertEquals(6, list.getAdapter().getCount());
        // Rows read as room name, colon, device name, with the unregistered text where no switch
        // is stored.
        assertEquals("거실 : 미등록", list.getAdapter().getItem(0));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof FragmentMain);
        assertEquals(CheckAlarmTime.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());

        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.RECORD_AUDIO, asked[0]);
        // Only the first result, for RECORD_AUDIO, is granted; -1 is PERMISSION_DENIED for the
        // rest.
        main.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, -1, -1, -1});
        assertTrue(MainActivity.recordPermission);

        WallSwitch wallSwitch = new WallSwitch("C0:FF:EE:00:00:21", "IOTSW-21");
        Rooms.register(3, wallSwitch);
        // Row 2 is room 3, and the extras carry the number as the string "3" together with the
        // switch address.
        shadowOf(list).performItemClick(2);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DeviceControlActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("3", intent.getStringExtra(DeviceControlActivity.EXTRAS_ROOM_NUMBER));
        assertEquals("C0:FF:EE:00:00:21", intent.getStringExtra(DeviceControlActivity.EXTRAS_DEVICE_ADDRESS));

        // Clearing the static copy shows that the next start reloads the room from the database
        // rather than from memory.
        MainActivity.strArrRoomInfo[2][2] = "0";
        ListView later = Rooms.start().findViewById(R.id.listRooms);     // read from the database
        assertEquals("안방 : IOTSW-21", later.getAdapter().getItem(2));
    }

    @Test
    public void aNewDatabaseHoldsTheSixRoomsWithNoSwitch() {
        Rooms.start();
        Cursor cursor = MainActivity.databaseHelper.getReadableDatabase().rawQuery(
                "SELECT room_num, room_name, device_addr FROM " + MainActivity.tableName + " ORDER BY room_num", null);
        assertEquals(6, cursor.getCount());
        // Row 5 is the last room, room_num 5, and "0" in device_addr means it has no switch.
        cursor.moveToPosition(5);
        assertEquals(5, cursor.getInt(0));
        assertEquals("침실3", cursor.getString(1));
        assertEquals("0", cursor.getString(2));
        cursor.close();
    }

    @Test
    public void aVersion1DatabaseGainsRoomNumAndKeepsItsRoomsAndSwitches() {
        String path = RuntimeEnvironment.getApplication().getDatabasePath(MainActivity.dbName).getPath();
        // Builds the old schema by hand: no room_num column and one row per entry of
        // strArrRoomInfo, in that order, with only the 주방 row holding a switch.
        RuntimeEnvironment.getApplication().getDatabasePath(MainActivity.dbName).getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE " + MainActivity.tableName + " (_id integer PRIMARY KEY autoincrement, room_name text, device_name text, device_addr text)");
        for (String[] room : MainActivity.strArrRoomInfo) {
            boolean kitchen = room[0].equals("주방");
            old.execSQL("INSERT INTO " + MainActivity.tableName + " (room_name, device_name, device_addr) VALUES (?, ?, ?)",
                    new Object[]{room[0], kitchen ? "SW-OLD-2" : "0", kitchen ? "11:22:33:44:55:02" : "0"});
        }
        // SQLiteOpenHelper calls onUpgrade when the stored version is lower than its own, so
        // marking version 1 makes the next start upgrade this table.
        old.setVersion(1);
        old.close();

        MainActivity main = Rooms.start();
        Cursor cursor = MainActivity.databaseHelper.getReadableDatabase().rawQuery(
                "SELECT room_num, device_addr FROM " + MainActivity.tableName + " WHERE room_name = '주방'", null);
        cursor.moveToFirst();
        // 주방 is the second room, so it gains room_num 1 and keeps its address, and its list row
        // shows the old device name.
        assertEquals(1, cursor.getInt(0));
        assertEquals("11:22:33:44:55:02", cursor.getString(1));
        ListView list = main.findViewById(R.id.listRooms);
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("주방 : SW-OLD-2", list.getAdapter().getItem(1));
        assertEquals("거실 : 미등록", list.getAdapter().getItem(0));
        cursor.close();
    }
}
