/*
 * Exercises the CheckAlarmTime background service under Robolectric. It checks that a switch
 * registered and in range has its clock set within about a minute. It checks that a second start
 * leaves one worker thread, and that destroy stops that thread and removes the Bluetooth LE scan.
 * It checks that the boot broadcast starts the service only when the activity manager does not
 * list it as running.
 */
package com.jalsavo.iotswitch2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Calendar;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    @Test
    public void onceAMinuteTheRegisteredSwitchInRangeGetsTheCurrentTime() throws Exception {
        WallSwitch wallSwitch = new WallSwitch("C0:FF:EE:00:00:31", "IOTSW-31");
        Rooms.start();
        Rooms.register(1, wallSwitch);
        Robolectric.buildService(CheckAlarmTime.class).create().startCommand(0, 1);
        wallSwitch.advertise();
        assertTrue(CheckAlarmTime.isHomeRangeCheck);

        // The wait is bounded at 150 seconds, so a switch that never receives the time fails the
        // assertion below instead of hanging. The loop treats a negative hour as not yet set.
        long end = System.currentTimeMillis() + 150_000;    // a minute passes, and maybe one more
        while (wallSwitch.hour < 0 && System.currentTimeMillis() < end) {
            // idle runs queued main-looper work for 100 ms of looper time, and the sleep gives
            // real time to the service's own thread.
            Rooms.idle(100);
            Thread.sleep(100);
        }
        Calendar now = Calendar.getInstance();
        // Midnight is counted as hour 24, so 00:05:00 gives (24*60+5)*60 = 86700. The switch's
        // fields must follow the same convention for the comparison to hold near midnight.
        int hour = now.get(Calendar.HOUR_OF_DAY) == 0 ? 24 : now.get(Calendar.HOUR_OF_DAY);
        int seconds = (hour * 60 + now.get(Calendar.MINUTE)) * 60 + now.get(Calendar.SECOND);
        int switchSeconds = (wallSwitch.hour * 60 + wallSwitch.minute) * 60 + wallSwitch.second;
        // The 10-second tolerance covers the delay between sending the time and reading it here.
        // For example, 36005 against 36000 is 5 s apart and passes.
        assertTrue("switch clock " + switchSeconds + " now " + seconds, Math.abs(seconds - switchSeconds) <= 10);
    }

    @Test
    public void aSecondStartLeavesOneThreadAndDestroyEndsItAndTheScan() throws Exception {
        Rooms.start();
        ServiceController<CheckAlarmTime> controller = Robolectric.buildService(CheckAlarmTime.class).create().startCommand(0, 1);
        Thread first = controller.get().bThread;
        controller.startCommand(0, 2);
        Thread second = controller.get().bThread;
        // The first thread must end within 3 s of the second start, while an LE scan callback
        // stays registered, so only one thread remains.
        first.join(3000);
        assertFalse(first.isAlive());
        assertFalse(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());

        // After destroy, both the remaining thread and every registered LE scan callback must be
        // gone.
        controller.destroy();
        second.join(3000);
        assertFalse(second.isAlive());
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void bootStartsCheckAlarmTimeUnlessItIsRunning() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Rooms.idle(100);
        assertEquals(CheckAlarmTime.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, CheckAlarmTime.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        // With the service listed as running, calling the receiver directly must start nothing.
        // The start checked above was already taken from the queue, so any new start would show
        // here.
        new BootStartReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
