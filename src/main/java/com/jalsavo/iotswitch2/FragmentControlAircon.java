/*
 * Drives the air-conditioner control screen. The power button toggles a static on/off flag, and
 * the up and down buttons move a set temperature held as text on DeviceControlActivity. Each
 * change raises a matching static Tx request flag there. Every handler ends by calling
 * airconDisplay, which redraws the power button, the unit image and both temperature labels from
 * that shared state. Because the state lives in static fields and not in the fragment, a newly
 * created view shows the last values, and other classes can read or change them.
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

// 에어컨 제어
//  bt_air_onset(에어컨 ON/OFF), bt_air_strength(풍량조절), bt_air_down(온도 하강), bt_air_up(온도 올림)
public class FragmentControlAircon extends Fragment
{
    private static final String TAG = "MyBLE2";
    DeviceControlActivity deviceControlActivity;
    ImageView imageV_airconSt;

    TextView textV_curTemp_air, textV_setTemp_air;
    Button bt_air_down, bt_air_up, bt_air_onset, bt_air_strength;

    float flt_TempAirSetting;
    /**
     * Static, so the power state outlives this fragment instance. The temperature and wind
     * handlers check it first and do nothing while it is false.
     */
    public static boolean enableAirPwr = false;
    /**
     * Wind step, cycled 1 to 3 by the wind button, with 0 before any wind tap. The power handler
     * resets it to 0, and airconDisplay sets it to 3 whenever power is on.
     */
    public static int stepWind = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View viewAircon = inflater.inflate(R.layout.fragment_control_aricon, container, false);

        bt_air_down = viewAircon.findViewById(R.id.bt_air_down);
        bt_air_up = viewAircon.findViewById(R.id.bt_air_up);
        bt_air_onset = viewAircon.findViewById(R.id.bt_air_onset);

        textV_curTemp_air = viewAircon.findViewById(R.id.textV_curTemp_air);
        textV_setTemp_air = viewAircon.findViewById(R.id.textV_setTemp_air);

        imageV_airconSt = viewAircon.findViewById(R.id.imageV_airconSt);
        bt_air_strength = viewAircon.findViewById(R.id.bt_air_strength);
        // Hidden with GONE, so the click handler attached below cannot be reached by a tap while
        // the button stays hidden.
        bt_air_strength.setVisibility(View.GONE);       // 풍량조절 버튼은 표시하지 않음

        // 폰트 크기 재설정
        TextView textV_TempEtc1 = viewAircon.findViewById(R.id.textV_TempEtc1);
        TextView textV_TempEtc2 = viewAircon.findViewById(R.id.textV_TempEtc2);
        TextView textV_TempEtc3 = viewAircon.findViewById(R.id.textV_TempEtc3);

        // On tablets each dimension resource, already converted to pixels, is multiplied by
        // MainActivity.fontSizeTable and applied in pixel units.
        if (MainActivity.isTablet) {
            textV_setTemp_air.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.fontSizeTable * getResources().getDimension(R.dimen.text_numtemp_size) );
            textV_curTemp_air.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.fontSizeTable * getResources().getDimension(R.dimen.text_numtemp_size) );

            textV_TempEtc1.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.fontSizeTable * getResources().getDimension(R.dimen.text_comtemp_size) );
            textV_TempEtc2.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.fontSizeTable * getResources().getDimension(R.dimen.text_comtemp_size) );
            textV_TempEtc3.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.fontSizeTable * getResources().getDimension(R.dimen.text_comtemp_size) );
        }

        // 에어콘 온도 낮추기
        bt_air_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (enableAirPwr == false)
                    return;

                // The setting string must parse as a number, or Float.parseFloat throws. The lower
                // bound is 16: "17" becomes 16 and is stored as "16". At "16" nothing changes and
                // no request flag is set, but the display still refreshes.
                flt_TempAirSetting = Float.parseFloat(DeviceControlActivity.strTAirSetting);
                if (flt_TempAirSetting > 16.0f) {
                    flt_TempAirSetting -= 1.0f;
                    // The "00" pattern prints at least two integer digits and no fraction, so
                    // 23.0f is stored as "23".
                    DecimalFormat form = new DecimalFormat("00");
                    DeviceControlActivity.strTAirSetting = form.format(flt_TempAirSetting);
                    DeviceControlActivity.TxDcommSetTempAir = true;
                    Log.d(TAG, "Chang Air temp:"+DeviceControlActivity.strTAirSetting);
                }
                airconDisplay();
            }
        });

        // 에어콘 온도 올리기
        bt_air_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (enableAirPwr == false)
                    return;

                flt_TempAirSetting = Float.parseFloat(DeviceControlActivity.strTAirSetting);
                // The upper bound is 30, matching the 16 lower bound of the down button: "29"
                // becomes "30", and at "30" the value is left alone.
                if (flt_TempAirSetting < 30.0f) {
                    flt_TempAirSetting += 1.0f;
                    DecimalFormat form = new DecimalFormat("00");
                    DeviceControlActivity.strTAirSetting = form.format(flt_TempAirSetting);
                    DeviceControlActivity.TxDcommSetTempAir = true;
                    Log.d(TAG, "Chang Air temp:"+DeviceControlActivity.strTAirSetting);
                }
                airconDisplay();
            }
        });

        bt_air_onset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Flips power whatever its current state and always flags a power request, so each
                // tap yields one toggle request. The wind step is reset to 0 before the redraw.
                if (FragmentControlAircon.enableAirPwr) {
                    FragmentControlAircon.enableAirPwr = false;
                } else {
                    FragmentControlAircon.enableAirPwr = true;
                }
                stepWind = 0;
                DeviceControlActivity.TxDcommSetPwrAir = true;
                airconDisplay();
            }
        });

        bt_air_strength.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (enableAirPwr == false)
                    return;

                // Pre-increment, then wrap: 0→1, 1→2, 2→3, 3→1, so after the first tap the step
                // stays within 1..3.
                if (++stepWind > 3) stepWind = 1;

                Log.d(TAG, "stepWind="+stepWind);

                DeviceControlActivity.TxDcommSetWindAir = true;
                airconDisplay();
            }
        });

        airconDisplay();

        return viewAircon;
    }

    // bt_air_strength		에어컨 풍량크기 (1,2,3 = 약, 중, 강)
    // imageV_airconSt		에어컨 실내기 디스플레이
    // bt_air_up,	bt_air_down		에어컨 온도조절
    // textV_curTemp_air 	실내 현재온도 표시
    // textV_setTemp_air		설정되어 있는 실내 온도
    public void airconDisplay() {

        // When power is on, the cool-off image is replaced at once by the step-3 image, and
        // stepWind is forced to 3 whatever value the wind button left.
        if (enableAirPwr) {
            bt_air_onset.setBackgroundResource(R.mipmap.a08_bt_on);
            imageV_airconSt.setImageResource(R.mipmap.a08_cool_off);

            stepWind = 3;
            imageV_airconSt.setImageResource(R.mipmap.a08_cool_step3);
        }
        else {
            bt_air_onset.setBackgroundResource(R.mipmap.a08_bt_off);
            imageV_airconSt.setImageResource(R.mipmap.a08_cool_off);
        }

        // Both labels show the shared strings as they are, with a degree-Celsius sign appended.
        // Nothing is parsed here, so any text in those fields is displayed.
        textV_curTemp_air.setText(DeviceControlActivity.strTAirCurrent+"\u2103");
        textV_setTemp_air.setText(DeviceControlActivity.strTAirSetting+"\u2103");
    }
}
