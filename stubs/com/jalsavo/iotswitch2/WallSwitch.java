/*
 * Stand-in for the wall light switch (a device, not rebuilt), on Robolectric's Bluetooth shadows.
 * It advertises its name, serves the Nordic UART service when the app connects, applies each frame
 * written to RX to its state and, with TX notifications on, answers through TX as the switch would.
 * It keeps every frame it received in 'received'.
 */
package com.jalsavo.iotswitch2;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WallSwitch {
    public final BluetoothDevice device;

    public int lampCount = 4;
    public final int[] lamps = new int[4];
    public boolean heating = true, aircon = true, fan = true, government;
    public int watt = 900, sumPower = 123456;
    public int tempCurrent = 215, tempSetting = 230;    // 0.1 degrees
    public boolean tempPower = true, tempExit;
    public int airCurrent = 27, airSetting = 24, airWind;
    public boolean airPower;
    public int fanTime = 30, fanWind;
    public boolean fanPower;
    public final String[] alarms = {"0000", "0000", "0000"};
    public final boolean[] alarmSelect = new boolean[3];
    public boolean alarmOn;
    public String sleep = "0000", safeOn = "0000", safeOff = "0000";
    public boolean sleepOn, safeEnabled;
    public final int[] setup = {1, 2, 4, 1, 0, 0, 0, 0, 10, 1};
    public int hour = -1, minute, second;
    public final List<byte[]> received = new ArrayList<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic tx;

    public WallSwitch(String address, String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);     // the phone's Bluetooth is on
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        service = new BluetoothGattService(BluetoothLeService.RX_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(BluetoothLeService.RX_CHAR_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        tx = new BluetoothGattCharacteristic(BluetoothLeService.TX_CHAR_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        tx.addDescriptor(new BluetoothGattDescriptor(BluetoothLeService.CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(rx);
        service.addCharacteristic(tx);
        shadowOf(device).setGattConnectionInterceptor(this::serve);
    }

    // scan record: a flags AD structure, then the complete local name
    public void advertise() {
        byte[] name = device.getName().getBytes(StandardCharsets.US_ASCII);
        byte[] record = new byte[5 + name.length];
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = (byte) (name.length + 1);
        record[4] = 0x09;
        System.arraycopy(name, 0, record, 5, name.length);
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
            callback.onLeScan(device, -60, record);
        }
    }

    private void serve(final BluetoothGatt gatt) {
        final ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        final BluetoothGattCallback app = shadowGatt.getGattCallback();
        final boolean[] notifying = {false};
        shadowGatt.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                notifying[0] = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                final byte[] frame = characteristic.getValue().clone();
                app.onCharacteristicWrite(g, characteristic, status);
                main.post(() -> {
                    byte[] answer = receive(frame);
                    if (answer != null && notifying[0]) {
                        tx.setValue(answer);
                        app.onCharacteristicChanged(gatt, tx, answer);
                    }
                });
            }
        });
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(tx);
        main.post(() -> shadowGatt.notifyConnection(device.getAddress()));
    }

    // applies a frame and returns the answer, or null for a frame the switch ignores
    byte[] receive(byte[] frame) {
        received.add(frame);
        String data = DeviceControlActivity.checkFrame(frame);
        if (data == null) return null;
        int item = frame[3];
        if (frame[2] == DeviceControlActivity.CMD_SET) apply(item, data);
        if (item == DeviceControlActivity.ITEM_LAMP || item == DeviceControlActivity.ITEM_PATTEN) item = DeviceControlActivity.ITEM_STATE;
        return DeviceControlActivity.makeFrame(DeviceControlActivity.CMD_ANSWER, item, state(item));
    }

    private void apply(int item, String d) {
        switch (item) {
            case DeviceControlActivity.ITEM_LAMP:
                int lamp = DeviceControlActivity.num(d, 0, 1);
                if (lamp <= lampCount) lamps[lamp - 1] = DeviceControlActivity.num(d, 1, 1);
                break;
            case DeviceControlActivity.ITEM_PATTEN:
                for (int i = 0; i < lampCount; i++) lamps[i] = DeviceControlActivity.num(d, i, 1);
                break;
            case DeviceControlActivity.ITEM_TEMP:
                tempSetting = DeviceControlActivity.num(d, 2, 2);
                tempExit = DeviceControlActivity.on(d, 5);
                break;
            case DeviceControlActivity.ITEM_AIRCON:
                airSetting = DeviceControlActivity.num(d, 1, 1);
                airPower = DeviceControlActivity.on(d, 2);
                airWind = DeviceControlActivity.num(d, 3, 1);
                break;
            case DeviceControlActivity.ITEM_FAN:
                fanPower = DeviceControlActivity.on(d, 0);
                fanTime = DeviceControlActivity.num(d, 1, 1);
                fanWind = DeviceControlActivity.num(d, 2, 1);
                break;
            case DeviceControlActivity.ITEM_ALARM:
                for (int i = 0; i < 3; i++) {
                    alarms[i] = d.substring(4 * i, 4 * i + 4);
                    alarmSelect[i] = DeviceControlActivity.on(d, 6 + i);
                }
                alarmOn = DeviceControlActivity.on(d, 9);
                break;
            case DeviceControlActivity.ITEM_SLEEP:
                sleep = d.substring(0, 4);
                sleepOn = DeviceControlActivity.on(d, 2);
                break;
            case DeviceControlActivity.ITEM_SAFE:
                safeOn = d.substring(0, 4);
                safeOff = d.substring(4, 8);
                safeEnabled = DeviceControlActivity.on(d, 4);
                break;
            case DeviceControlActivity.ITEM_TIME:
                hour = DeviceControlActivity.num(d, 0, 1);
                minute = DeviceControlActivity.num(d, 1, 1);
                second = DeviceControlActivity.num(d, 2, 1);
                break;
            case DeviceControlActivity.ITEM_SETUP:
                for (int i = 0; i < setup.length; i++) setup[i] = DeviceControlActivity.num(d, i, 1);
                if (setup[2] >= 1 && setup[2] <= 4) lampCount = setup[2];
                break;
        }
    }

    private static String b(boolean on) {
        return on ? "01" : "00";
    }

    private String state(int item) {
        switch (item) {
            case DeviceControlActivity.ITEM_STATE:
                return String.format("%02d%02d%02d%02d%02d", lampCount, lamps[0], lamps[1], lamps[2], lamps[3])
                        + b(heating) + b(aircon) + b(fan) + b(government);
            case DeviceControlActivity.ITEM_WATT:
                return String.format("%04d", watt);
            case DeviceControlActivity.ITEM_SUMPWR:
                return String.format("%06d", sumPower);
            case DeviceControlActivity.ITEM_TEMP:
                return String.format("%04d%04d", tempCurrent, tempSetting) + b(tempPower) + b(tempExit);
            case DeviceControlActivity.ITEM_AIRCON:
                return String.format("%02d%02d", airCurrent, airSetting) + b(airPower) + String.format("%02d", airWind);
            case DeviceControlActivity.ITEM_FAN:
                return b(fanPower) + String.format("%02d%02d", fanTime, fanWind);
            case DeviceControlActivity.ITEM_ALARM:
                return alarms[0] + alarms[1] + alarms[2] + b(alarmSelect[0]) + b(alarmSelect[1]) + b(alarmSelect[2]) + b(alarmOn);
            case DeviceControlActivity.ITEM_SLEEP:
                return sleep + b(sleepOn);
            case DeviceControlActivity.ITEM_SAFE:
                return safeOn + safeOff + b(safeEnabled);
            case DeviceControlActivity.ITEM_TIME:
                return String.format("%02d%02d%02d3C", hour, minute, second);
            default:
                StringBuilder s = new StringBuilder();
                for (int v : setup) s.append(String.format("%02d", v));
                return s.toString();
        }
    }
}
