/*
 * Drives one room's switch over BLE: it binds BluetoothLeService, connects or first registers a
 * switch, and exchanges 20-byte BCD frames. Screens set the request flags and the static value
 * fields. txCheck runs every 100 ms on the main looper and sends one frame chosen by nextFrame.
 * Answers arrive through mGattUpdateReceiver, are validated by checkFrame, stored by onAnswer, and
 * repainted in the current fragment. After services are discovered a STATE read starts an initial
 * read sequence, and the SETUP answer ends it by switching to the main control screen.
 */
package com.jalsavo.iotswitch2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.text.DecimalFormat;

// 방 하나의 스위치 제어: BLE 연결, 스위치 상태 읽기, 화면 전환, 요청 플래그를 프레임으로 전송
public class DeviceControlActivity extends AppCompatActivity {
    private final static String TAG = "MyBLE2";
    public static final String EXTRAS_ROOM_NUMBER = "ROOM_NUMBER";
    public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";

    /*
     * 프레임 (양방향 같은 형식, CheckAlarmTime의 시간 프레임과 같다), 20 bytes, 나머지는 0
     *   [0] 0x7E  [1] ADDRESS 0x20  [2] CMD1  [3] CMD2  [4] DEV ID 0x04  [5..] DATA
     *   DATA 다음: 앞의 모든 byte의 XOR, 그 다음: 앞의 모든 byte의 합 + XOR
     * CMD1: 0x0F 설정(앱->스위치, DATA 있음), 0x0E 읽기요청(DATA 없음), 0x1F 스위치 응답(DATA 있음)
     * 숫자는 BCD 한 byte에 두 자리 ("2130" -> 0x21 0x30), on/off는 01/00
     * CMD2  항목     DATA                                                    응답
     * 0x10  STATE   램프갯수, 램프1~4, 난방유무, 에어컨유무, 환기유무, 관공서모델   STATE
     * 0x11  LAMP    램프번호, 램프상태                                        STATE
     * 0x12  PATTEN  램프1~4                                                 STATE
     * 0x20  WATT    소비전력 W (2 bytes)                                     WATT
     * 0x21  SUMPWR  합산전력 W (3 bytes)                                     SUMPWR
     * 0x30  TEMP    현재온도, 설정온도 (각 2 bytes, 0.1도 단위 "0205"=20.5), 전원, 난방 on/off
     * 0x40  AIRCON  현재온도, 설정온도, 전원, 풍량
     * 0x50  FAN     전원, 타이머(분), 풍량
     * 0x60  ALARM   알람시각1~3 (각 HHMM 2 bytes), 선택1~3, 알람 on/off
     * 0x61  SLEEP   취침시각 HHMM, on/off
     * 0x62  SAFE    방범 켜짐시각 HHMM, 꺼짐시각 HHMM, on/off
     * 0x6F  TIME    시, 분, 초, 0x3C (CheckAlarmTime)
     * 0x70  SETUP   id, id2, lamp, concent, wallpad, 3way, pattern, relay, touch, ct
     * 설정/읽기요청에 스위치는 그 항목의 DATA로 응답한다 (LAMP, PATTEN은 STATE로).
     */
    static final int CMD_READ = 0x0E, CMD_SET = 0x0F, CMD_ANSWER = 0x1F;
    /**
     * These are the CMD2 item codes. nextFrame, dataLength and onAnswer all switch on them.
     */
    static final int ITEM_STATE = 0x10, ITEM_LAMP = 0x11, ITEM_PATTEN = 0x12, ITEM_WATT = 0x20, ITEM_SUMPWR = 0x21,
            ITEM_TEMP = 0x30, ITEM_AIRCON = 0x40, ITEM_FAN = 0x50, ITEM_ALARM = 0x60, ITEM_SLEEP = 0x61,
            ITEM_SAFE = 0x62, ITEM_TIME = 0x6F, ITEM_SETUP = 0x70;

    // 항목별 DATA byte 수 (없는 항목은 -1)
    static int dataLength(int item) {
        // checkFrame uses this count to find the checksum bytes. An unknown item gives -1, which
        // makes checkFrame reject the frame.
        switch (item) {
            case ITEM_STATE: return 9;
            case ITEM_LAMP: case ITEM_WATT: return 2;
            case ITEM_PATTEN: case ITEM_AIRCON: case ITEM_TIME: return 4;
            case ITEM_SUMPWR: case ITEM_FAN: case ITEM_SLEEP: return 3;
            case ITEM_TEMP: return 6;
            case ITEM_ALARM: case ITEM_SETUP: return 10;
            case ITEM_SAFE: return 5;
            default: return -1;
        }
    }

    // data: BCD 숫자열 ("2130" -> 0x21 0x30)
    static byte[] makeFrame(int cmd1, int item, String data) {
        // Bytes after the two check bytes stay zero, so the frame is always 20 bytes long.
        byte[] frame = new byte[20];
        frame[0] = (byte) 0x7E;
        frame[1] = (byte) 0x20;
        frame[2] = (byte) cmd1;
        frame[3] = (byte) item;
        frame[4] = (byte) 0x04;
        // Each pair of characters becomes one byte, so "0201" gives n = 7. Data may be at most 26
        // characters, which keeps both check bytes inside the array.
        int n = 5 + data.length() / 2;
        for (int i = 5; i < n; i++)
            frame[i] = (byte) Integer.parseInt(data.substring(2 * i - 10, 2 * i - 8), 16);
        // Worked example for (CMD_SET, ITEM_LAMP, "0201"): the XOR of 7E 20 0F 11 04 02 01 is 0x47
        // and the sum is 0xC5. The frame ends 0x47, then 0xC5 + 0x47 = 0x10C, kept as 0x0C.
        byte chk_tmp = 0, chk_tmp2 = 0;
        for (int i = 0; i < n; i++) {
            chk_tmp = (byte) (chk_tmp ^ frame[i]);
            chk_tmp2 += frame[i];
        }
        frame[n] = chk_tmp;
        frame[n + 1] = (byte) (chk_tmp2 + chk_tmp);
        return frame;
    }

    // 받은 프레임의 DATA (BCD 숫자열), 헤더나 체크섬이 틀리면 null
    static String checkFrame(byte[] frame) {
        // Seven bytes is the shortest frame: a five-byte header plus two check bytes with no DATA.
        if (frame == null || frame.length < 7 || frame[0] != (byte) 0x7E) return null;
        // A read request carries no DATA. For an unknown item n becomes 4, which the next check
        // rejects.
        int n = 5 + (frame[2] == CMD_READ ? 0 : dataLength(frame[3]));
        if (n < 5 || n + 2 > frame.length) return null;
        byte chk_tmp = 0, chk_tmp2 = 0;
        StringBuilder data = new StringBuilder();
        for (int i = 0; i < n; i++) {
            chk_tmp = (byte) (chk_tmp ^ frame[i]);
            chk_tmp2 += frame[i];
            // Each DATA byte is written back as two uppercase hex digits, so 0x21 becomes "21",
            // the same string form makeFrame takes.
            if (i >= 5) data.append(String.format("%02X", frame[i]));
        }
        if (frame[n] != chk_tmp || frame[n + 1] != (byte) (chk_tmp2 + chk_tmp)) return null;
        return data.toString();
    }

    /**
     * Static reference to the most recently created instance, set in onCreate.
     */
    public static DeviceControlActivity ctlActivity;
    /**
     * Overwritten from the intent extras in onCreate. Address "0" means the room has no registered
     * switch.
     */
    public static String mRoomNumber = "1";
    public static String mDeviceAddress = "0";
    /**
     * isCommOk is true from service discovery until disconnect, and gates txCheck. isCommFirstEnd
     * is set by the first STATE answer. isCommInitEnd is set by the SETUP answer that closes the
     * initial reads.
     */
    public static boolean isCommOk, isCommFirstEnd, isCommInitEnd;
    public static boolean isSpeechRecognizer;
    /**
     * Filled from the STATE answer. isAddTempAircon is true when any of the three devices is
     * present.
     */
    public static boolean isAddTempAircon, enableDevTemp, enableDevAircon, enableDevFan, isGovernment;

    /**
     * Lamp states are ASCII '0' or '1', copied from the STATE answer. lampNumber is ASCII '1' to
     * '4', and lampNumber - '1' gives the index.
     */
    public char[] lampState = {'0', '0', '0', '0'};
    public char lampCount = '4';     // ASCII 숫자
    public char lampNumber = '1';
    public String strPowerVal = "0";
    /**
     * Temperatures use the "00.0" text form from the TEMP answer. tenths turns them back into four
     * BCD digits.
     */
    public static String strTempSetting = "20.0", strTempCurrent = "20.0";
    public static String strTAirSetting = "24", strTAirCurrent = "24";
    public static String strFanTime = "30";
    /**
     * Times are HHMM strings, sent as two BCD bytes and read back unchanged.
     */
    public static String strTimeAlarm1 = "0000", strTimeAlarm2 = "0000", strTimeAlarm3 = "0000";
    public static String strTimeSleep = "0000", strTimeSafeOn = "0000", strTimeSafeOff = "0000";

    // 화면에서 설정하는 요청 플래그: txCheck가 프레임을 보내고 지운다
    public boolean txDcommSetLamp, txDcommReqSwitchSet;
    /**
     * Setting a flag to true queues a frame. nextFrame clears exactly one flag, or one group of
     * related flags, per tick.
     */
    public static boolean txDcommReqWatt, txDcommReqSumPwr, txDcommReqTempStatus, txDcommReqAirconStatus, txDcommReqFanStatus;
    public static boolean TxDcommSetPatten, TxDcommSetTemp, TxDcommSetExit, TxDcommSetPwrAir, TxDcommSetTempAir,
            TxDcommSetWindAir, TxDcommSetPwrFan, TxDcommSetTimeFan, TxDcommSetWindFan, TxDcommSetAlarm,
            TxDcommSetSleep, TxDcommSetBang;
    // 연결 후 처음 읽는 항목: STATE, 그 다음 INIT_READS 차례로
    private boolean txReqState;
    /**
     * SETUP comes last because its answer ends initialisation.
     */
    private static final int[] INIT_READS = {ITEM_TEMP, ITEM_AIRCON, ITEM_FAN, ITEM_ALARM, ITEM_SLEEP, ITEM_SAFE, ITEM_SETUP};
    /**
     * Starting at the array length means no initial read is sent until the first STATE answer
     * resets this to 0.
     */
    private int initRead = INIT_READS.length;

    /**
     * Milliseconds between txCheck runs, so at most one frame goes out every 100 ms.
     */
    private static final long TX_PERIOD = 100;
    /**
     * The main looper puts txCheck on the same thread as the broadcast receiver, which is
     * registered without a handler, so the flags and fields are touched from one thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BluetoothLeService mBluetoothLeService;
    private BluetoothAdapter mBluetoothAdapter;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            // No Bluetooth adapter means there is nothing to drive, so the activity closes.
            if (!mBluetoothLeService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                finish();
                return;
            }
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // An unregistered room scans and registers the first free switch it finds. A
            // registered room connects directly.
            if (mDeviceAddress.equals("0")) {
                mBluetoothAdapter.startLeScan(mLeScanCallback);     // 스위치 등록 대기
            } else {
                mBluetoothLeService.connect(mDeviceAddress);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // txCheck and registerDevice check this for null before using the service.
            mBluetoothLeService = null;
        }
    };

    // 미등록 방: 아직 어느 방에도 등록되지 않은 첫 스위치를 이 방에 등록하고 연결한다
    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Runs registerDevice on the UI thread, alongside the rest of the activity's state.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    registerDevice(device);
                }
            });
        }
    };

    private void registerDevice(BluetoothDevice device) {
        // After the first registration mDeviceAddress is no longer "0", so scan results still
        // queued are ignored.
        if (!mDeviceAddress.equals("0") || mBluetoothLeService == null) return;
        // Any switch already assigned to some room is skipped.
        for (String[] room : MainActivity.strArrRoomInfo) {
            if (room[2].equals(device.getAddress())) return;
        }
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
        // Room numbers are 1-based strings: room "3" becomes index 2. This is the same value
        // stored as room_num by MainActivity.createTable.
        int room = Integer.parseInt(mRoomNumber) - 1;
        mDeviceAddress = device.getAddress();
        String name = device.getName() == null ? mDeviceAddress : device.getName();
        MainActivity.strArrRoomInfo[room][1] = name;
        MainActivity.strArrRoomInfo[room][2] = mDeviceAddress;
        // Persisting the address lets MainActivity.queryData restore the registration on the next
        // start.
        MainActivity.databaseHelper.getWritableDatabase().execSQL("UPDATE " + MainActivity.tableName
                + " SET device_name = ?, device_addr = ? WHERE room_num = ?", new Object[]{name, mDeviceAddress, room});
        Log.d(TAG, "Room #" + mRoomNumber + " 스위치 등록: " + name + " " + mDeviceAddress);
        mBluetoothLeService.connect(mDeviceAddress);
    }

    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Discovery enables TX notifications, opens the transmit gate and queues the STATE
            // read that starts the initial sequence.
            if (BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                mBluetoothLeService.enableTXNotification();
                isCommOk = true;
                txReqState = true;
            } else if (BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(action)) {
                isCommOk = false;
            } else if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) {
                byte[] frame = intent.getByteArrayExtra(BluetoothLeService.EXTRA_DATA);
                String data = checkFrame(frame);
                // Frames that fail checkFrame, or that are not CMD_ANSWER, are only logged.
                if (data == null || frame[2] != CMD_ANSWER) {
                    Log.d(TAG, "RX frame ignored");
                    return;
                }
                onAnswer(frame[3], data);
            }
        }
    };

    // 주기적으로 설정된 요청 플래그 하나를 프레임으로 보내고 지운다
    private final Runnable txCheck = new Runnable() {
        @Override
        public void run() {
            // Flags set while disconnected stay set and are sent once isCommOk is true again.
            if (isCommOk && mBluetoothLeService != null) {
                byte[] frame = nextFrame();
                if (frame != null) mBluetoothLeService.writeRXCharacteristic(frame);
            }
            // Reschedules itself unconditionally. Only onDestroy removes it.
            mHandler.postDelayed(this, TX_PERIOD);
        }
    };

    private static String onOff(boolean on) {
        // An on/off value becomes one BCD byte, "01" or "00".
        return on ? "01" : "00";
    }

    private static String twoDigits(int value) {
        // Values 0 to 99 give one BCD byte: 3 becomes "03".
        return new DecimalFormat("00").format(value);
    }

    private static String tenths(String temp) {
        // For example "20.5" becomes 205, then "0205". onAnswer reverses this for TEMP.
        return new DecimalFormat("0000").format(Math.round(Float.parseFloat(temp) * 10));
    }

    private byte[] nextFrame() {
        // Returns one frame per call. The order of the checks sets priority: the STATE read first,
        // user settings next, and the initial reads last. Returns null when nothing is pending.
        if (txReqState) {
            txReqState = false;
            return makeFrame(CMD_READ, ITEM_STATE, "");
        }
        if (txDcommSetLamp) {
            txDcommSetLamp = false;
            // With lampNumber '2' and lampState[1] '1' the DATA is "0201", meaning lamp 2 is on.
            return makeFrame(CMD_SET, ITEM_LAMP, "0" + lampNumber + "0" + lampState[lampNumber - '1']);
        }
        if (TxDcommSetPatten) {
            TxDcommSetPatten = false;
            return makeFrame(CMD_SET, ITEM_PATTEN, "0" + lampState[0] + "0" + lampState[1] + "0" + lampState[2] + "0" + lampState[3]);
        }
        if (txDcommReqWatt) {
            txDcommReqWatt = false;
            return makeFrame(CMD_READ, ITEM_WATT, "");
        }
        if (txDcommReqSumPwr) {
            txDcommReqSumPwr = false;
            return makeFrame(CMD_READ, ITEM_SUMPWR, "");
        }
        if (txDcommReqTempStatus) {
            txDcommReqTempStatus = false;
            return makeFrame(CMD_READ, ITEM_TEMP, "");
        }
        if (txDcommReqAirconStatus) {
            txDcommReqAirconStatus = false;
            return makeFrame(CMD_READ, ITEM_AIRCON, "");
        }
        if (txDcommReqFanStatus) {
            txDcommReqFanStatus = false;
            return makeFrame(CMD_READ, ITEM_FAN, "");
        }
        // The TEMP DATA holds every temperature field, so either flag sends the whole item and
        // both are cleared. The aircon and fan groups below work the same way.
        if (TxDcommSetTemp || TxDcommSetExit) {
            TxDcommSetTemp = TxDcommSetExit = false;
            return makeFrame(CMD_SET, ITEM_TEMP, tenths(strTempCurrent) + tenths(strTempSetting)
                    + onOff(FragmentControlTemp.enableTempPower) + onOff(FragmentControlTemp.enableTempExit));
        }
        if (TxDcommSetPwrAir || TxDcommSetTempAir || TxDcommSetWindAir) {
            TxDcommSetPwrAir = TxDcommSetTempAir = TxDcommSetWindAir = false;
            // The aircon temperatures are already two-digit strings from the AIRCON answer, giving
            // one BCD byte each.
            return makeFrame(CMD_SET, ITEM_AIRCON, strTAirCurrent + strTAirSetting
                    + onOff(FragmentControlAircon.enableAirPwr) + twoDigits(FragmentControlAircon.stepWind));
        }
        if (TxDcommSetPwrFan || TxDcommSetTimeFan || TxDcommSetWindFan) {
            TxDcommSetPwrFan = TxDcommSetTimeFan = TxDcommSetWindFan = false;
            return makeFrame(CMD_SET, ITEM_FAN, onOff(FragmentControlFan.enableFanPwr) + strFanTime
                    + twoDigits(FragmentControlFan.stepFanWind));
        }
        if (TxDcommSetAlarm) {
            TxDcommSetAlarm = false;
            return makeFrame(CMD_SET, ITEM_ALARM, strTimeAlarm1 + strTimeAlarm2 + strTimeAlarm3
                    + onOff(FragmentCtlConvAlarm.select1) + onOff(FragmentCtlConvAlarm.select2)
                    + onOff(FragmentCtlConvAlarm.select3) + onOff(FragmentCtlConvAlarm.enableAlarm));
        }
        if (TxDcommSetSleep) {
            TxDcommSetSleep = false;
            return makeFrame(CMD_SET, ITEM_SLEEP, strTimeSleep + onOff(FragmentCtlConvSleep.enableSleep));
        }
        if (TxDcommSetBang) {
            TxDcommSetBang = false;
            return makeFrame(CMD_SET, ITEM_SAFE, strTimeSafeOn + strTimeSafeOff + onOff(FragmentCtlConvSafe.enableSafe));
        }
        if (txDcommReqSwitchSet) {
            txDcommReqSwitchSet = false;
            return makeFrame(CMD_SET, ITEM_SETUP, twoDigits(FragmenSetupSwitch.setup_id) + twoDigits(FragmenSetupSwitch.setup_id2)
                    + twoDigits(FragmenSetupSwitch.setup_lamp) + twoDigits(FragmenSetupSwitch.setup_concent)
                    + twoDigits(FragmenSetupSwitch.setup_wallpad) + twoDigits(FragmenSetupSwitch.setup_way3)
                    + twoDigits(FragmenSetupSwitch.setup_pattern) + twoDigits(FragmenSetupSwitch.setup_relay)
                    + twoDigits(FragmenSetupSwitch.setup_touch) + twoDigits(FragmenSetupSwitch.setup_ct));
        }
        // Sends one initial read per tick and advances the index. It stops when the index reaches
        // INIT_READS.length.
        if (initRead < INIT_READS.length) {
            return makeFrame(CMD_READ, INIT_READS[initRead++], "");
        }
        return null;
    }

    // DATA의 at번째 byte부터 len bytes의 숫자
    static int num(String data, int at, int len) {
        // Parses the hex digits as a decimal number, which is how BCD bytes are read. For example
        // "02050000" with at = 0 and len = 2 gives 205.
        return Integer.parseInt(data.substring(2 * at, 2 * (at + len)));
    }

    static boolean on(String data, int at) {
        // Only the byte "01" counts as on.
        return num(data, at, 1) == 1;
    }

    private void onAnswer(int item, String data) {
        Log.d(TAG, "RX item=" + Integer.toHexString(item) + " data=" + data);
        switch (item) {
            case ITEM_STATE:
                // STATE byte 0 is "0N", and character 1 keeps the ASCII lamp count. Lamp i sits in
                // byte 1 + i, and its low digit is character 3 + 2i.
                lampCount = data.charAt(1);
                for (int i = 0; i < 4; i++) lampState[i] = data.charAt(3 + 2 * i);
                enableDevTemp = on(data, 5);
                enableDevAircon = on(data, 6);
                enableDevFan = on(data, 7);
                isGovernment = on(data, 8);
                isAddTempAircon = enableDevTemp || enableDevAircon || enableDevFan;
                // Only the first STATE answer starts INIT_READS. Later STATE answers, such as
                // those after a LAMP setting, do not restart it.
                if (!isCommFirstEnd) {
                    isCommFirstEnd = true;
                    initRead = 0;
                }
                break;
            case ITEM_WATT:
                strPowerVal = String.valueOf(num(data, 0, 2));
                break;
            case ITEM_SUMPWR:
                strPowerVal = String.valueOf(num(data, 0, 3));
                break;
            case ITEM_TEMP:
                DecimalFormat form = new DecimalFormat("00.0");
                // "0205" becomes 205, then 20.5, formatted as "20.5".
                strTempCurrent = form.format(num(data, 0, 2) / 10.0);
                strTempSetting = form.format(num(data, 2, 2) / 10.0);
                FragmentControlTemp.enableTempPower = on(data, 4);
                FragmentControlTemp.enableTempExit = on(data, 5);
                break;
            case ITEM_AIRCON:
                strTAirCurrent = data.substring(0, 2);
                strTAirSetting = data.substring(2, 4);
                FragmentControlAircon.enableAirPwr = on(data, 2);
                FragmentControlAircon.stepWind = num(data, 3, 1);
                break;
            case ITEM_FAN:
                FragmentControlFan.enableFanPwr = on(data, 0);
                // In the FAN DATA byte 0 is power, byte 1 is the timer kept as two digits, and
                // byte 2 is the wind step.
                strFanTime = data.substring(2, 4);
                FragmentControlFan.stepFanWind = num(data, 2, 1);
                break;
            case ITEM_ALARM:
                // Each alarm takes two bytes, which is four characters. The selections are bytes 6
                // to 8 and the alarm on/off flag is byte 9.
                strTimeAlarm1 = data.substring(0, 4);
                strTimeAlarm2 = data.substring(4, 8);
                strTimeAlarm3 = data.substring(8, 12);
                FragmentCtlConvAlarm.select1 = on(data, 6);
                FragmentCtlConvAlarm.select2 = on(data, 7);
                FragmentCtlConvAlarm.select3 = on(data, 8);
                FragmentCtlConvAlarm.enableAlarm = on(data, 9);
                break;
            case ITEM_SLEEP:
                strTimeSleep = data.substring(0, 4);
                FragmentCtlConvSleep.enableSleep = on(data, 2);
                break;
            case ITEM_SAFE:
                strTimeSafeOn = data.substring(0, 4);
                strTimeSafeOff = data.substring(4, 8);
                FragmentCtlConvSafe.enableSafe = on(data, 4);
                break;
            case ITEM_SETUP:
                FragmenSetupSwitch.setup_id = num(data, 0, 1);
                FragmenSetupSwitch.setup_id2 = num(data, 1, 1);
                FragmenSetupSwitch.setup_lamp = num(data, 2, 1);
                FragmenSetupSwitch.setup_concent = num(data, 3, 1);
                FragmenSetupSwitch.setup_wallpad = num(data, 4, 1);
                FragmenSetupSwitch.setup_way3 = num(data, 5, 1);
                FragmenSetupSwitch.setup_pattern = num(data, 6, 1);
                FragmenSetupSwitch.setup_relay = num(data, 7, 1);
                FragmenSetupSwitch.setup_touch = num(data, 8, 1);
                FragmenSetupSwitch.setup_ct = num(data, 9, 1);
                // The SETUP answer that closes the initial sequence replaces the connecting screen
                // with the main control screen. It returns early because the new fragment has no
                // view yet. Later SETUP answers only repaint.
                if (!isCommInitEnd && isCommFirstEnd) {
                    isCommInitEnd = true;
                    onFragmentChanged(R.integer.Display_CtlMain);
                    return;
                }
                break;
        }
        repaint();
    }

    // 현재 화면의 표시 갱신
    private void repaint() {
        // Nothing happens unless the current fragment has a view. Fragments not listed below are
        // not refreshed.
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (f == null || f.getView() == null) return;
        if (f instanceof FragmentControlMain) {
            ((FragmentControlMain) f).lampDisplay();
            ((FragmentControlMain) f).etcDisplay();
        } else if (f instanceof FragmentControlPower) ((FragmentControlPower) f).powerDisplay();
        else if (f instanceof FragmentControlTemp) ((FragmentControlTemp) f).tempDisplay();
        else if (f instanceof FragmentControlAircon) ((FragmentControlAircon) f).airconDisplay();
        else if (f instanceof FragmentControlFan) ((FragmentControlFan) f).fanDisplay();
        else if (f instanceof FragmentControlConvenience) ((FragmentControlConvenience) f).convenienceDisplay();
        else if (f instanceof FragmentCtlConvAlarm) ((FragmentCtlConvAlarm) f).alarmDisplay();
        else if (f instanceof FragmentCtlConvSleep) ((FragmentCtlConvSleep) f).sleepDisplay();
        else if (f instanceof FragmentCtlConvSafe) ((FragmentCtlConvSafe) f).safeDisplay();
    }

    // index: R.integer.Display_* 리소스 id
    public void onFragmentChanged(int index) {
        Fragment fragment;
        // The switch runs on R.integer resource ids. Any other id does nothing.
        switch (index) {
            case R.integer.Display_CtlMain: fragment = new FragmentControlMain(); break;
            case R.integer.Display_CtlPower:
                // Opening the power screen queues a WATT read so the screen receives a fresh
                // value.
                txDcommReqWatt = true;
                fragment = new FragmentControlPower();
                break;
            case R.integer.Display_CtlTemp: fragment = new FragmentControlTemp(); break;
            case R.integer.Display_CtlAircon: fragment = new FragmentControlAircon(); break;
            case R.integer.Display_CtlFan: fragment = new FragmentControlFan(); break;
            case R.integer.Display_CtlConvMain: fragment = new FragmentControlConvenience(); break;
            case R.integer.Display_CtlConvAlarm: fragment = new FragmentCtlConvAlarm(); break;
            case R.integer.Display_CtlConvSleep: fragment = new FragmentCtlConvSleep(); break;
            case R.integer.Display_CtlConvSafe: fragment = new FragmentCtlConvSafe(); break;
            default: return;
        }
        // Only the main control screen skips the back stack, so Back from it leaves the activity.
        showFragment(fragment, index != R.integer.Display_CtlMain);
    }

    // 메인제어화면은 연결화면을 대체하고, 나머지 화면은 Back으로 이전 화면에 돌아간다
    private void showFragment(Fragment fragment, boolean addToBackStack) {
        if (addToBackStack) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_control);

        final Intent intent = getIntent();
        // These extras replace the static defaults. MainActivity passes address "0" for a room
        // with no switch.
        mRoomNumber = intent.getStringExtra(EXTRAS_ROOM_NUMBER);
        mDeviceAddress = intent.getStringExtra(EXTRAS_DEVICE_ADDRESS);
        ctlActivity = this;
        // The static flags outlive earlier instances, so each new instance clears them.
        isCommOk = isCommFirstEnd = isCommInitEnd = false;
        isSpeechRecognizer = SpeechRecognizer.isRecognitionAvailable(this);
        Log.d(TAG, "DeviceControlActivity Room #" + mRoomNumber + " " + mDeviceAddress);

        // The connecting screen stays until the SETUP answer ends the initial reads.
        showFragment(new FragmentConnecting(), false);

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
        filter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
        filter.addAction(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED);
        filter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
        // From API 33 the flag form keeps this runtime receiver unexported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(mGattUpdateReceiver, filter, RECEIVER_NOT_EXPORTED);
        else registerReceiver(mGattUpdateReceiver, filter);
        // Connecting continues in onServiceConnected once the bind completes.
        bindService(new Intent(this, BluetoothLeService.class), mServiceConnection, BIND_AUTO_CREATE);
        // Starts the periodic transmit loop.
        mHandler.post(txCheck);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_device_control, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_setup_switch) {
            showFragment(new FragmenSetupSwitch(), true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the gate and removing txCheck stops all sending. Unbinding lets the service
        // close its GATT in onUnbind.
        isCommOk = false;
        mHandler.removeCallbacks(txCheck);
        if (mBluetoothAdapter != null) mBluetoothAdapter.stopLeScan(mLeScanCallback);
        unregisterReceiver(mGattUpdateReceiver);
        unbindService(mServiceConnection);
    }
}
