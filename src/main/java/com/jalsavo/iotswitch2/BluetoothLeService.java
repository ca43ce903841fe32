/*
 * Keeps one BLE connection to a switch and exposes it to a bound activity in the same process. The
 * flow runs connect, then service discovery, then enableTXNotification, after which
 * writeRXCharacteristic can send frames. Connection changes, finished discovery and each TX
 * notification are broadcast as intents with the action constants below. mBluetoothGatt is the one
 * shared handle: connect replaces it, close releases it, and every GATT call first checks it.
 */
package com.jalsavo.iotswitch2;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.UUID;

// BLE UART(Nordic UART Service) 클라이언트: 스위치에 연결, RX에 프레임 write, TX 알림은 broadcast로 전달
public class BluetoothLeService extends Service {
    private final static String TAG = "MyBLE2";

    /**
     * Receivers register for these actions. broadcastUpdate delivers them only inside this app's
     * package.
     */
    public final static String ACTION_GATT_CONNECTED = "com.jalsavo.iotswitch2.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.jalsavo.iotswitch2.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.jalsavo.iotswitch2.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_AVAILABLE = "com.jalsavo.iotswitch2.ACTION_DATA_AVAILABLE";
    public final static String EXTRA_DATA = "com.jalsavo.iotswitch2.EXTRA_DATA";

    /**
     * The app writes to RX_CHAR_UUID and receives notifications on TX_CHAR_UUID. getCharacteristic
     * looks up both under RX_SERVICE_UUID.
     */
    public static final UUID RX_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID RX_CHAR_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID TX_CHAR_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * This is the standard Client Characteristic Configuration descriptor. Writing
     * ENABLE_NOTIFICATION_VALUE to it asks the peer to send notifications.
     */
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private BluetoothAdapter mBluetoothAdapter;
    /**
     * This is non-null from connect until close, and null when nothing is connected.
     */
    private BluetoothGatt mBluetoothGatt;

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.d(TAG, "Connected to GATT server");
                broadcastUpdate(new Intent(ACTION_GATT_CONNECTED));
                // Characteristics cannot be used until this discovery finishes and
                // onServicesDiscovered reports success.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.d(TAG, "Disconnected from GATT server");
                broadcastUpdate(new Intent(ACTION_GATT_DISCONNECTED));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery broadcasts nothing, so listeners keep waiting in their connecting
            // state.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(new Intent(ACTION_GATT_SERVICES_DISCOVERED));
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Only TX notifications are forwarded. The raw value array becomes EXTRA_DATA.
            if (TX_CHAR_UUID.equals(characteristic.getUuid())) {
                broadcastUpdate(new Intent(ACTION_DATA_AVAILABLE).putExtra(EXTRA_DATA, characteristic.getValue()));
            }
        }
    };

    private void broadcastUpdate(Intent intent) {
        sendBroadcast(intent.setPackage(getPackageName()));
    }

    public class LocalBinder extends Binder {
        BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The GATT client is closed once all clients have unbound.
        close();
        return super.onUnbind(intent);
    }

    /**
     * Call this before connect. When there is no adapter it returns false and connect then
     * refuses.
     */
    public boolean initialize() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        return mBluetoothAdapter != null;
    }

    public boolean connect(final String address) {
        if (mBluetoothAdapter == null || address == null) return false;
        // Closing the previous GATT first keeps at most one connection open. Returning true means
        // only that the attempt started; the outcome arrives through mGattCallback.
        close();
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        Log.d(TAG, "Trying to create a new connection: " + address);
        return true;
    }

    public void disconnect() {
        // This keeps mBluetoothGatt, unlike close, which releases it and sets it to null.
        if (mBluetoothGatt != null) mBluetoothGatt.disconnect();
    }

    public void close() {
        if (mBluetoothGatt == null) return;
        mBluetoothGatt.close();
        mBluetoothGatt = null;
    }

    private BluetoothGattCharacteristic getCharacteristic(UUID uuid) {
        // Returns null when not connected, before discovery, or when the peer lacks the service.
        BluetoothGattService service = mBluetoothGatt == null ? null : mBluetoothGatt.getService(RX_SERVICE_UUID);
        return service == null ? null : service.getCharacteristic(uuid);
    }

    // 스위치의 응답(TX) 알림 켜기
    public void enableTXNotification() {
        BluetoothGattCharacteristic tx = getCharacteristic(TX_CHAR_UUID);
        if (tx == null) return;
        // There are two steps. This local call routes notifications to onCharacteristicChanged,
        // and the descriptor write tells the peer to send them.
        mBluetoothGatt.setCharacteristicNotification(tx, true);
        BluetoothGattDescriptor descriptor = tx.getDescriptor(CCCD);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        mBluetoothGatt.writeDescriptor(descriptor);
    }

    public void writeRXCharacteristic(byte[] value) {
        BluetoothGattCharacteristic rx = getCharacteristic(RX_CHAR_UUID);
        if (rx == null) {
            Log.d(TAG, "writeRXCharacteristic: not connected");
            return;
        }
        // When not connected the frame is dropped with only a log line.
        rx.setValue(value);
        mBluetoothGatt.writeCharacteristic(rx);
    }
}
