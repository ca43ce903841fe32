/*
 * Drives the fan control screen in the same way as the air-conditioner screen. A power button
 * toggles a static flag, up and down buttons step a timer stored as text in
 * DeviceControlActivity.strFanTime, and a wind button cycles a static step. Each change raises the
 * matching Tx request flag on DeviceControlActivity, then calls fanDisplay, which redraws the
 * power button, the fan image for the current step and the timer label. The timer and wind
 * handlers return at once while power is off.
 */
package com.jalsavo.iotswitch2;

import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.DecimalFormat;

// 송풍
//  bt_fan_onset(팬 ON/OFF), bt_fan_strength(풍량조절), bt_fan_up(시간 상승), bt_fan_down(시간 하강)
public class FragmentControlFan extends Fragment
{
    private static final String TAG = "MyBLE2";
    DeviceControlActivity deviceControlActivity;
    ImageView imageV_fanSt;

    TextView textV_time_fan;
    Button bt_fan_up, bt_fan_down, bt_fan_onset, bt_fan_strength;

    int timeFanSetting;
    public static boolean enableFanPwr = false;
    /**
     * Stays 0 until the wind button is first pressed, and fanDisplay draws 0 and 1 the same way.
     * The power toggle on this screen does not reset it.
     */
    public static int stepFanWind = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewFan = inflater.inflate(R.layout.fragment_control_fan, container, false);

        bt_fan_down = viewFan.findViewById(R.id.bt_fan_down);
        bt_fan_up = viewFan.findViewById(R.id.bt_fan_up);
        bt_fan_onset = viewFan.findViewById(R.id.bt_fan_onset);
        textV_time_fan = viewFan.findViewById(R.id.textV_time_fan);
        imageV_fanSt = viewFan.findViewById(R.id.imageV_fanSt);
        bt_fan_strength = viewFan.findViewById(R.id.bt_fan_strength);

        // 폰트 크기 재설정
        TextView textV_FanEtc1 = viewFan.findViewById(R.id.textV_FanEtc1);
        TextView textV_FanEtc2 = viewFan.findViewById(R.id.textV_FanEtc2);

        // On tablets the number and caption sizes are the dimension resources scaled by
        // MainActivity.fontSizeTable, applied in pixels.
        if (MainActivity.isTablet) {
            textV_time_fan.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.fontSizeTable * getResources().getDimension(R.dimen.text_numtemp_size) );

            textV_FanEtc1.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.fontSizeTable * getResources().getDimension(R.dimen.text_comtemp_size) );
            textV_FanEtc2.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.fontSizeTable * getResources().getDimension(R.dimen.text_comtemp_size) );
        }

        // 팬 타이머 시간 줄이기
        bt_fan_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (enableFanPwr == false)
                    return;

                // The timer string must parse as an int. It moves in 30-minute steps: "60" becomes
                // "30", then "00". At 0 the value stays and no request flag is set.
                timeFanSetting = Integer.parseInt(DeviceControlActivity.strFanTime);
                Log.d(TAG, "bt_fan_down 클릭");
                if (timeFanSetting > 0) {
                    timeFanSetting -= 30;
                    // Formats with at least two digits, so 0 is stored as "00" and 30 as "30".
                    DecimalFormat form = new DecimalFormat("00");
                    DeviceControlActivity.strFanTime = form.format(timeFanSetting);
                    DeviceControlActivity.TxDcommSetTimeFan = true;
                    Log.d(TAG, "Chang fan Time:"+DeviceControlActivity.strFanTime);
                }
                fanDisplay();
            }
        });

        // 팬 타이머 시간 늘리기
        bt_fan_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (enableFanPwr == false)
                    return;

                timeFanSetting = Integer.parseInt(DeviceControlActivity.strFanTime);
                Log.d(TAG, "bt_fan_up 클릭");
                // The upper limit is 90: "00"→"30"→"60"→"90", and further taps leave it at "90".
                if (timeFanSetting < 90) {
                    timeFanSetting += 30;
                    DecimalFormat form = new DecimalFormat("00");
                    DeviceControlActivity.strFanTime = form.format(timeFanSetting);
                    DeviceControlActivity.TxDcommSetTimeFan = true;
                    Log.d(TAG, "Chang fan Time:"+DeviceControlActivity.strFanTime);
                }
                fanDisplay();
            }
        });

        bt_fan_onset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "bt_fan_onset 클릭");
                // Flips power and always sends a power request. The wind step and the timer keep
                // their values.
                if (FragmentControlFan.enableFanPwr) {
                    FragmentControlFan.enableFanPwr = false;
                } else {
                    FragmentControlFan.enableFanPwr = true;
                }
                DeviceControlActivity.TxDcommSetPwrFan = true;
                fanDisplay();
            }
        });

        bt_fan_strength.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (enableFanPwr == false)
                    return;

                // Wraps 3 back to 1, so after the first tap the step is 1, 2 or 3.
                if (++stepFanWind > 3) stepFanWind = 1;
                Log.d(TAG, "stepFanWind="+stepFanWind);

                DeviceControlActivity.TxDcommSetWindFan = true;
                fanDisplay();
            }
        });

        fanDisplay();

        return viewFan;
    }

    // bt_fan_strength		팬 풍량크기 (1,2,3 = 약, 중, 강)
    // imageV_fanSt		팬 실내기 디스플레이
    // bt_fan_up,	bt_fan_down		팬 타이머 조절
    public void fanDisplay() {

        if (enableFanPwr) {
            bt_fan_onset.setBackgroundResource(R.mipmap.a08_bt_on);
            // The switch replaces this step-0 image for steps 0 to 3. For any other stepFanWind
            // value, this image stays shown.
            imageV_fanSt.setImageResource(R.mipmap.a08_fan_on_step0);

            switch (stepFanWind) {
                case 0: case 1: imageV_fanSt.setImageResource(R.mipmap.a08_fan_on_step1); break;
                case 2: imageV_fanSt.setImageResource(R.mipmap.a08_fan_on_step2); break;
                case 3: imageV_fanSt.setImageResource(R.mipmap.a08_fan_on_step3); break;
            }
        }
        else {
            bt_fan_onset.setBackgroundResource(R.mipmap.a08_bt_off);
            imageV_fanSt.setImageResource(R.mipmap.a08_fan_off);
        }

        // Appends the Korean minute unit to the shared timer string.
        textV_time_fan.setText(DeviceControlActivity.strFanTime+"분");
    }
}
