/*
 * Checks the path from the room list into DeviceControlActivity. Opening a room with a registered
 * switch fills the control screen from the switch's lamp state. A room with no switch takes the
 * first advertising switch that no other room holds, and stores its name and address in the
 * database. A frame with one altered byte leaves the lamp state untouched. A connection that never
 * answers finishes the activity.
 */
package com.jalsavo.iotswitch2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    @Test
    public void openingARoomReachesTheMainControlScreenWithTheSwitchState() {
        WallSwitch wallSwitch = new WallSwitch("C0:FF:EE:00:00:01", "IOTSW-01");
        // Three lamps means the fourth label shows the unregistered text. lamps[1] = 1 is the
        // second lamp on, so textV2_lamp2 reads 켜짐 (on) and textV2_lamp1 reads 꺼짐 (off).
        wallSwitch.lampCount = 3;
        wallSwitch.lamps[1] = 1;
        Rooms.start();
        Rooms.register(2, wallSwitch);
        DeviceControlActivity activity = Rooms.open(2);

        // mRoomNumber holds the room as a string, numbered from 1 like the arguments to register
        // and open.
        assertEquals("2", DeviceControlActivity.mRoomNumber);
        assertTrue(DeviceControlActivity.isCommOk && DeviceControlActivity.isCommInitEnd);
        View screen = activity.findViewById(R.id.fragment_container);
        assertEquals("켜짐", ((TextView) screen.findViewById(R.id.textV2_lamp2)).getText().toString());
        assertEquals("꺼짐", ((TextView) screen.findViewById(R.id.textV2_lamp1)).getText().toString());
        assertEquals("(미등록)", ((TextView) screen.findViewById(R.id.textV2_lamp4)).getText().toString());
    }

    @Test
    public void aRoomWithNoSwitchRegistersTheFirstFreeSwitchFound() {
        WallSwitch held = new WallSwitch("C0:FF:EE:00:00:05", "IOTSW-05");
        WallSwitch wallSwitch = new WallSwitch("C0:FF:EE:00:00:02", "IOTSW-02");
        Rooms.start();
        Rooms.register(1, held);
        // Room 4 sits at index 3 of strArrRoomInfo and has no switch, so the screen asks for the
        // switch's setup button to be held.
        DeviceControlActivity activity = Rooms.open(4);
        TextView message = activity.findViewById(R.id.textView3);
        assertTrue(message.getText().toString().startsWith("스위치 [설정]버튼을 길게 누르세요"));

        // held is already registered to room 1, so its advertisement must be passed over and room
        // 4's address stays "0".
        held.advertise();
        Rooms.idle(500);
        assertEquals("0", MainActivity.strArrRoomInfo[3][2]);
        wallSwitch.advertise();
        // Three seconds of looper time let the registration and connection finish before the
        // array, database and flags are read.
        Rooms.idle(3000);

        assertEquals("C0:FF:EE:00:00:02", MainActivity.strArrRoomInfo[3][2]);
        Cursor cursor = MainActivity.databaseHelper.getReadableDatabase().rawQuery(
                "SELECT device_name, device_addr FROM " + MainActivity.tableName + " WHERE room_num = 3", null);
        cursor.moveToFirst();
        assertEquals("IOTSW-02", cursor.getString(0));
        assertEquals("C0:FF:EE:00:00:02", cursor.getString(1));
        cursor.close();
        assertTrue(DeviceControlActivity.isCommInitEnd);
    }

    @Test
    public void aFrameWithABadChecksumChangesNothing() {
        WallSwitch wallSwitch = new WallSwitch("C0:FF:EE:00:00:03", "IOTSW-03");
        Rooms.start();
        Rooms.register(1, wallSwitch);
        DeviceControlActivity activity = Rooms.open(1);
        // Builds a well-formed state answer and then alters one byte of it. The frame must be
        // rejected, so lampState keeps its initial '0's.
        byte[] frame = DeviceControlActivity.makeFrame(DeviceControlActivity.CMD_ANSWER, DeviceControlActivity.ITEM_STATE, "040101010100000000");
        frame[15]++;
        activity.sendBroadcast(new Intent(BluetoothLeService.ACTION_DATA_AVAILABLE)
                .putExtra(BluetoothLeService.EXTRA_DATA, frame).setPackage(activity.getPackageName()));
        Rooms.idle(500);
        assertArrayEquals(new char[]{'0', '0', '0', '0'}, activity.lampState);
    }

    @Test
    public void noAnswerIn15SecondsClosesTheScreen() {
        new WallSwitch("C0:FF:EE:00:00:04", "IOTSW-04");
        Rooms.start();
        // No WallSwitch in this test has this address, so the connection never gets an answer.
        MainActivity.strArrRoomInfo[0][2] = "C0:FF:EE:00:00:09";    // a switch that is not there
        DeviceControlActivity activity = Rooms.open(1);
        assertTrue(((TextView) activity.findViewById(R.id.textView3)).getText().toString().startsWith("스위치에 연결중입니다"));
        // open already idled 3000 ms, so 13000 more brings the total to 16000 ms, past the 15
        // seconds in the test name.
        Rooms.idle(13000);
        assertTrue(activity.isFinishing());
    }
}
