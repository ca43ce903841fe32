/*
 * Shared helpers for the test classes. start builds a new MainActivity. register writes a switch
 * into a room's database row and reloads the static room data. open taps that room and builds
 * DeviceControlActivity from the intent the tap started. idle advances the main looper by a given
 * span of looper time.
 */
package com.jalsavo.iotswitch2;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.robolectric.Robolectric;

import java.time.Duration;

// Opens rooms as a user does: MainActivity, then a tap on the room
class Rooms {
    /**
     * Holds the MainActivity from the latest start; open reads its room list, so start must run
     * first.
     */
    static MainActivity main;

    /**
     * idleFor runs every main-looper task due within the span, including delayed ones, and moves
     * the looper clock forward.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static MainActivity start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return main;
    }

    /**
     * Rooms are numbered from 1 here but room_num is zero-based, so room 3 updates room_num 2.
     * queryData then rereads the table so the running app sees the new switch.
     */
    static void register(int room, WallSwitch wallSwitch) {
        String address = wallSwitch.device.getAddress();
        MainActivity.databaseHelper.getWritableDatabase().execSQL("UPDATE " + MainActivity.tableName
                + " SET device_name = ?, device_addr = ? WHERE room_num = ?", new Object[]{wallSwitch.device.getName(), address, room - 1});
        MainActivity.queryData(MainActivity.databaseHelper.getReadableDatabase());
    }

    static DeviceControlActivity open(int room) {
        ListView list = main.findViewById(R.id.listRooms);
        // performItemClick takes the zero-based row, so room 1 is row 0.
        shadowOf(list).performItemClick(room - 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        DeviceControlActivity activity = Robolectric.buildActivity(DeviceControlActivity.class, intent).setup().get();
        // Three seconds of looper time let the connection and the first exchange finish before
        // callers read the screen.
        idle(3000);
        return activity;
    }
}
