/*
 * Runs as a started service that keeps polling the registered light switches. Each start begins a
 * BLE scan, reloads the room table from the database and launches a background thread that runs
 * one pass per second. The scan callback sets isHomeRangeCheck when an advertiser's address
 * matches a room's address, and that flag gates the thread's work. While in range and
 * DeviceControlActivity reports no working link, the thread arms a countdown at second 0 of each
 * minute and, step by step, binds BluetoothLeService to each room's switch, writes a time frame to
 * it, and unbinds. The scan callback, the service connection and the thread share mDeviceAddress,
 * mBluetoothLeService and the static flags without locks.
 */
package com.jalsavo.iotswitch2;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.util.Log;

import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class CheckAlarmTime extends Service {

    int cnt=0;
    List<BluetoothDevice> deviceList;
    volatile BackgroudThread bThread;     // 이 스레드만 동작, 바뀌거나 null이면 이전 스레드 종료
    private BluetoothLeService mBluetoothLeService;
    private boolean mScanning;
    /**
     * Written by the background thread just before each bindService and read by the connection
     * callback. A room address of "0" makes the thread skip the bind, write and unbind steps for
     * that room.
     */
    private String mDeviceAddress;
    /**
     * Set true by the scan callback when a room's switch is seen, and also switched by the
     * thread's retry logic. Because the field is static, its value outlives a service instance,
     * and onStartCommand reads it before the new scan has reported anything.
     */
    public static boolean isHomeRangeCheck, isHomeGPSCheck;
    private static final long SCAN_PERIOD=10000;
    private final int periodConnect = 60;
    /**
     * Holds the default adapter, used only to check whether Bluetooth is enabled before arming the
     * countdown. Scanning goes through mBluetoothAdapter, which is taken from BluetoothManager.
     */
    private BluetoothAdapter mBtAdapter = null;
    private boolean isScreenOff = false;
    private boolean isScreenOnOffRegistered = false;

    private BluetoothAdapter mBluetoothAdapter;

    double dLatitude_db[] = new double[6];
    double dLongitude_db[] = new double[6];
    SQLiteDatabase database;

    private static final String TAG = "MyBLE2";


    /**
     * Reads the second advertising structure of the scan record into a hex string and a character
     * string for the log. It then compares the device address with every room row.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

            // 첫 번째 AD 구조를 건너뛰고 두 번째 AD 구조를 읽는다.
            String hex = "";
            String tmp2 = "";
            if (scanRecord != null && scanRecord.length > 0) {
                // scanRecord[0] is the length of the first structure, so adding one gives the
                // index of the second structure's length byte. For example, a first structure of
                // length 2 fills bytes 1 and 2 and puts z at 3. A negative or too-large z skips
                // the parsing.
                int z = scanRecord[0]+1;
                if (z > 0 && z < scanRecord.length) {
                    // q covers the length byte, the type byte and the data of the second
                    // structure, clipped to the end of the record so the loop stays inside it.
                    // tmp2 takes only the bytes after i = 1, which is the data without the length
                    // and type bytes.
                    int q = Math.min(scanRecord[z]+1, scanRecord.length - z);
                    for (int i = 0; i < q; i++) {
                        hex = hex + String.format("%02x", scanRecord[z + i]);
                        if(i>1){
                            char c = (char) scanRecord[z + i];
                            tmp2 = tmp2 + c;
                        }
                    }
                }
            }
            Log.d(TAG, "[BG]=>BLE device=" + device.getName() + " tmp2=" + tmp2);

            // 방에 등록된 스위치가 스캔범위 내에 있다
            for (String[] room : MainActivity.strArrRoomInfo) {
                // A match with any one of the room rows is enough. Nothing in this callback sets
                // the flag back to false.
                if (room[2].equals(device.getAddress())) isHomeRangeCheck = true;
            }

            // Scanning stops at the first reported device, whichever it is. After that, only the
            // thread's retry logic changes isHomeRangeCheck until the next start command begins a
            // new scan.
            if (mScanning) {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
                mScanning = false;
            }

        }
    };


    // Code to manage Service lifecycle.
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder is cast to BluetoothLeService's LocalBinder. connect runs with the
            // address the thread stored before bindService, and it runs even when initialize
            // reports a failure.
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) iBinder).getService();
            if (!mBluetoothLeService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
            }
            // Connects to the selected device.
            mBluetoothLeService.connect(mDeviceAddress);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clearing the reference makes the thread's write step skip until a later binding
            // connects.
            mBluetoothLeService = null;
        }

    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        // bThread is cleared before the interrupt so that the loop condition bThread == this
        // fails. The interrupt only cuts short the one-second sleep; the loop catches the
        // exception, re-checks the condition and exits.
        Thread thread = bThread;
        bThread = null;
        if (thread != null) thread.interrupt();
        // The scan is stopped here only if no result has arrived yet, because the callback clears
        // mScanning. The receiver is unregistered only when onStartCommand registered it.
        if (mScanning) mBluetoothAdapter.stopLeScan(mLeScanCallback);
        if (isScreenOnOffRegistered) unregisterReceiver(screenOnOff);
    }


    /**
     * Stores a new helper in the shared MainActivity.databaseHelper field on each call, so
     * DatabaseHelper's onCreate or onUpgrade can run here. Any exception makes it return false
     * without assigning database.
     */
    private boolean openDatabase() {
        try {
            Log.d(TAG, "[BG]openDatabase() 데이터베이스이름:"+MainActivity.dbName + " Version=" + MainActivity.dbVersion);

            MainActivity.databaseHelper = new DatabaseHelper(getApplicationContext(), MainActivity.dbName, null, MainActivity.dbVersion);

            if(MainActivity.databaseHelper !=null) {
                database = MainActivity.databaseHelper.getReadableDatabase();
            }
            else{
                Log.d(TAG, "[BG]openDatabase fail");
                return false;
            }
        } catch (Exception ex) {
            Log.d(TAG, "[BG]openDatabase() 데이터베이스 open fail: " + ex.getMessage());
            ex.printStackTrace();

            return false;
        }

        return true;
    }



    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused, so the service works only through start commands.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "[BG]onCreate()");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The screen receiver is registered only if an earlier scan already saw a switch, because
        // the scan started below has not reported yet.
        if(isHomeRangeCheck == true) {
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction(Intent.ACTION_SCREEN_OFF);
            iFilter.addAction(Intent.ACTION_SCREEN_ON);
            registerReceiver(screenOnOff, iFilter);
            isScreenOnOffRegistered = true;
        }

        // Each start command replaces bThread. An earlier thread sees that the field has changed
        // and leaves its loop on its next pass.
        bThread = new BackgroudThread();
        bThread.start();
        Log.d(TAG, "===>[BG]onStartCommand(): BackgroudThread start");


        final BluetoothManager bluetoothManager = (BluetoothManager) getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // The scan starts after the thread. The thread's first passes therefore use the flag value
        // left from before this start.
        mBluetoothAdapter.startLeScan(mLeScanCallback);
        mScanning = true;

        //데이터베이스 Open
        if(openDatabase()){
            // queryData reads through the readable handle, which is closed right after. The log
            // loop below reads rows 0 to 5 of strArrRoomInfo, so it relies on six room rows.
            MainActivity.queryData(database);
            database.close();
        }

        Log.d(TAG, "------------- [BG]각방에 대한 2중배열 정보---------------");
        for(int i=0; i<6; i++) {
            Log.d(TAG, "[BG]Room #" + i +" *방이름=>" + MainActivity.strArrRoomInfo[i][0] + " *디바이스=>" + MainActivity.strArrRoomInfo[i][1] + " *어드레스=>" + MainActivity.strArrRoomInfo[i][2]);
        }

        // Returns the default restart mode of Service.
        return super.onStartCommand(intent, flags, startId);
    }

    class BackgroudThread extends Thread{
        public void run(){
            int selectedDevice_temp = 0;
            int timeout = 0;
            // rxBytes is the 20-byte outgoing frame and sTran holds its four time bytes. Both
            // arrays are reused on every pass.
            byte rxBytes[] = new byte[20];

            char sTran[] = new char[20];
            final Intent mBluetoothlEIntent = new Intent(CheckAlarmTime.this, BluetoothLeService.class);
            boolean trial_flag = false;

            // The thread keeps looping only while it is the thread stored in bThread.
            while(bThread == this){
                try{
                    Calendar c = Calendar.getInstance();
                    int hour = c.get(Calendar.HOUR_OF_DAY);

                    // Midnight is sent as hour 24, so 00:05 gives sTemp "2405". sTemp always has
                    // four digits, HHMM.
                    if(hour == 0) hour =24;
                    String sTemp = String.format("%02d", hour);
                    sTemp += String.format("%02d", c.get(Calendar.MINUTE));
                    int sec = c.get(Calendar.SECOND);


                    //AlarmStatus Read Request (BT 장비이상 또는 미연결 상태일때만)
                    if((sec%60 == 0) && (isHomeRangeCheck == true) && (DeviceControlActivity.isCommOk == false)){
                        // The countdown is armed at most once per minute. timeout becomes 18 plus
                        // a random 0 to 5, so 18 to 23, which leaves 0 to 5 idle seconds before
                        // the first device step. If the adapter is disabled, timeout keeps its
                        // current value.
                        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
                        if (mBtAdapter.isEnabled()) {
                            Random rand = new Random();
                            int randNum = rand.nextInt(6);
                            Log.d(TAG, "Rand=" + randNum);
                            timeout = 18 + randNum;
                        } else{
                            Log.d(TAG, "[BG]BluetoothAdapter disable!!");
                        }
                    }


                    if(sec%60 == 0)
                        Log.d(TAG, "[BG]Time=" + sTemp +":"+ sec +" A1=" + DeviceControlActivity.strTimeAlarm1 + " A2=" + DeviceControlActivity.strTimeAlarm2 + " A3=" + DeviceControlActivity.strTimeAlarm3  + " =>CommSt=" + DeviceControlActivity.isCommOk + " ScreenOff=" + isScreenOff + " RangeChk=" + isHomeRangeCheck );


                    if(isHomeRangeCheck == true){ //스마트폰의 스캔범위 내에 1개 이상의 전등스위치가 있을때Checking
                        //사용자가 공간 별로 구분하여 추가한 등기구장치와 통신한다.
                        sTran[0] = (char) (Integer.parseInt(sTemp.substring(0, 1)) << 4);
                        // Each time field is packed as two BCD digits, with the tens digit in the
                        // high nibble. At 09:30:45, sTemp is "0930", so sTran[0] = 0x09, sTran[1]
                        // = 0x30 and sTran[2] = 0x45.
                        sTran[0] = (char) (sTran[0] | ((Integer.parseInt(sTemp.substring(1, 2))) & 0xF)); //Time-Hour
                        sTran[1] = (char) (Integer.parseInt(sTemp.substring(2, 3)) << 4);
                        sTran[1] = (char) (sTran[1] | ((Integer.parseInt(sTemp.substring(3, 4))) & 0xF)); //Time-Minute
                        sTran[2] = (char) (sec/10<<4);
                        sTran[2] = (char) (sTran[2] | ((sec%10) & 0xF)); //Time-Second

                        // sTran[3] is always the fixed byte 0x3C.
                        sTran[3] = (char) (0x03<<4);
                        sTran[3] = (char) (sTran[3] | (0xC & 0xF));

                        // The frame is rebuilt from zero on each pass, so bytes 11 to 19 are
                        // always 0.
                        for(int j=0; j<20; j++)
                            rxBytes[j] = 0;
                        rxBytes[0] = (byte) (0x7E); //HSB
                        rxBytes[1] = (byte) (0x020); //ADDRESS TIMER 시스템
                        rxBytes[2] = (byte) (0xF); //CMD1
                        rxBytes[3] = (byte) (0x6F); //CMD2
                        rxBytes[4] = (byte) (0x04); //DEV ID
                        for(int j=0; j <4; j++)
                            rxBytes[5+j] = (byte) (sTran[j]); //Time

                        byte chk_tmp = 0;
                        byte chk_tmp2 = 0;
                        // Bytes 0 to 8 are folded into two check bytes. Byte 9 is their XOR, and
                        // byte 10 is their byte sum plus that XOR, both wrapping at 8 bits.
                        for( int i = 0; i< 9; i++) {
                            chk_tmp = (byte) (chk_tmp ^ rxBytes[i]);
                            chk_tmp2 += rxBytes[i];
                        }
                        rxBytes[9] = chk_tmp;
                        rxBytes[10] =  (byte) (chk_tmp2+chk_tmp);

                        // timeout 카운트다운 값에 따라 장치 연결/전송/해제를 순서대로 진행
                        switch(timeout){
                            // The countdown goes down in three-second steps. At 18 the room 0
                            // switch is bound, at 17 the frame is written to it and at 16 it is
                            // unbound. Steps 15/14/13 do the same for room 1, and so on down to
                            // 3/2/1 for room 5. Values 19 to 23 fall to default as idle time.
                            case 18:
                                selectedDevice_temp = 0;
                                mDeviceAddress = MainActivity.strArrRoomInfo[selectedDevice_temp][2];

                                // The write and unbind steps check the same "0" address, so a room
                                // that was never bound is never written to or unbound.
                                if(!mDeviceAddress.equals("0")) {
                                    bindService(mBluetoothlEIntent, mServiceConnection, BIND_AUTO_CREATE);
                                    Log.d(TAG, "[BG]Try Connect!! #" + selectedDevice_temp);

                                }
                                break;
                            case 15:
                                selectedDevice_temp =1;
                                mDeviceAddress = MainActivity.strArrRoomInfo[selectedDevice_temp][2];

                                if(!mDeviceAddress.equals("0")) {
                                    bindService(mBluetoothlEIntent, mServiceConnection, BIND_AUTO_CREATE);
                                    Log.d(TAG, "[BG]Try Connect!! #" + selectedDevice_temp);
                                }
                                break;
                            case 12:
                                selectedDevice_temp =2;
                                mDeviceAddress = MainActivity.strArrRoomInfo[selectedDevice_temp][2];

                                if(!mDeviceAddress.equals("0")) {
                                    bindService(mBluetoothlEIntent, mServiceConnection, BIND_AUTO_CREATE);
                                    Log.d(TAG, "[BG]Try Connect!! #" + selectedDevice_temp);

                                }
                                break;
                            case 9:
                                selectedDevice_temp =3;
                                mDeviceAddress = MainActivity.strArrRoomInfo[selectedDevice_temp][2];

                                if(!mDeviceAddress.equals("0")) {
                                    bindService(mBluetoothlEIntent, mServiceConnection, BIND_AUTO_CREATE);
                                    Log.d(TAG, "[BG]Try Connect!! #" + selectedDevice_temp);

                                }
                                break;
                            case 6:
                                selectedDevice_temp =4;
                                mDeviceAddress = MainActivity.strArrRoomInfo[selectedDevice_temp][2];

                                if(!mDeviceAddress.equals("0")) {
                                    bindService(mBluetoothlEIntent, mServiceConnection, BIND_AUTO_CREATE);
                                    Log.d(TAG, "[BG]Try Connect!! #" + selectedDevice_temp);

                                }
                                break;
                            case 3:
                                selectedDevice_temp =5;
                                mDeviceAddress = MainActivity.strArrRoomInfo[selectedDevice_temp][2];

                                if(!mDeviceAddress.equals("0")) {
                                    bindService(mBluetoothlEIntent, mServiceConnection, BIND_AUTO_CREATE);
                                    Log.d(TAG, "[BG]Try Connect!! #" + selectedDevice_temp);
                                }
                                break;

                            // Unbinding also requires isCommOk to be false. If the retry logic set
                            // trial_flag, this step clears trial_flag and isHomeRangeCheck.
                            case 1:
                            case 4:
                            case 7:
                            case 10:
                            case 13:
                            case 16:
                                if((DeviceControlActivity.isCommOk == false) && (!mDeviceAddress.equals("0"))){
                                    unbindService(mServiceConnection);
                                    Log.d(TAG, "[BG]Try DisConnect @" + selectedDevice_temp);

                                    if(trial_flag == true)
                                    {
                                        trial_flag = false;
                                        isHomeRangeCheck = false;
                                        Log.d(TAG, "[BG]isHomeRangeCheck End(false)");

                                        trial_flag = false;
                                    }
                                }

                                break;
                            // The write needs a connected service reference. It is skipped if the
                            // binding made one step earlier has not connected yet.
                            case 2:
                            case 5:
                            case 8:
                            case 11:
                            case 14:
                            case 17:

                                if((DeviceControlActivity.isCommOk == false)&& (!mDeviceAddress.equals("0")) && (mBluetoothLeService != null)){
                                    mBluetoothLeService.writeRXCharacteristic(rxBytes); //변경내역 write
                                }
                                break;
                            default:
                                break;
                        }
                        // timeout counts down only while the flag is true, and it stays at 0 until
                        // second 0 of a later minute arms it again.
                        if(timeout != 0) timeout--;
                    }

                    else{ //어떤 등기구장치도 반경 내에 감지되지 않았을 경우 진입됨
                        // With the flag false and a countdown still running, the flag is set back
                        // to true once and trial_flag records this. The next disconnect step
                        // clears the flag again, so the sequence goes on with a one-pass pause.
                        // After the disconnect at timeout 1, the countdown is 0 and the flag stays
                        // false.
                        if(timeout != 0) {
                            Log.d(TAG, "[BG]Err : timeout=" + timeout);
                            if(trial_flag == false){
                                trial_flag = true;
                                isHomeRangeCheck = true;
                            }
                        }
                    }

                    // 설정된 알람 시각과 현재 시각 비교 (일치해도 별도 동작 없음)
                    if( (sec == 0) && (FragmentCtlConvAlarm.enableAlarm == true)){
                        if(sTemp.equals(DeviceControlActivity.strTimeAlarm1)){
                        }
                        else if(sTemp.equals(DeviceControlActivity.strTimeAlarm2)){
                        }
                        else if(sTemp.equals(DeviceControlActivity.strTimeAlarm3)){
                        }
                    }
                    // The sec%60 == 0 checks depend on this sleep letting one pass land in each
                    // second 0. Any exception, including the interrupt, is only printed, and the
                    // loop then re-checks its condition.
                    Thread.sleep(1000);

                } catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Keeps isScreenOff in step with the display. The thread only writes this flag to its log.
     */
    BroadcastReceiver screenOnOff = new BroadcastReceiver() { //스크린 On/Off 상태 수신

        public static final String ScreenOn = "android.intent.action.SCREEN_ON";
        public static final String ScreenOff = "android.intent.action.SCREEN_OFF";
        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();
            if (strAction.equals(ScreenOff)) {
                Log.d(TAG, "Screen Off");
                isScreenOff = true;
            } else if(strAction.equals(ScreenOn)) {
                Log.d(TAG, "Screen On");
                isScreenOff = false;
            }
        }
    };

}
