/*
 * Shows a heating panel with the current and target temperatures and an on/off toggle, using state
 * shared through static fields. The target lives as a string in
 * DeviceControlActivity.strTempSetting. The up and down buttons step it by 0.5 within fixed bounds
 * and raise TxDcommSetTemp. The toggle flips enableTempExit and raises TxDcommSetExit. Every
 * button does nothing but show a toast while enableTempPower is false, and each change ends with
 * tempDisplay redrawing from the shared values.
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.text.DecimalFormat;

public class FragmentControlTemp extends Fragment {
    private final static String TAG = "MyBLE2";
    Button bt_Temp_down, bt_Temp_up, bt_temp_exitset;
    /**
     * These are public static, so they are shared by every instance and can be set from outside
     * the fragment; enableTempPower gates all three buttons.
     */
    public static boolean enableTempPower, enableTempExit;
    TextView textV_curTemp, textV_setTemp;
    ImageView imageV_tempSt;
    /**
     * This is only a working copy: each click parses it again from the shared string, so that
     * string stays the source of truth.
     */
    float flt_TempSetting;
    DeviceControlActivity deviceControlActivity;

    public FragmentControlTemp() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_control_temp, container, false);

        bt_Temp_down = rootView.findViewById(R.id.bt_Temp_down);
        bt_Temp_up = rootView.findViewById(R.id.bt_Temp_up);
        bt_temp_exitset = rootView.findViewById(R.id.bt_temp_exitset);
        textV_curTemp = rootView.findViewById(R.id.textV_curTemp);
        textV_setTemp = rootView.findViewById(R.id.textV_setTemp);
        imageV_tempSt = rootView.findViewById(R.id.imageV_tempSt);
        TextView textV_TempEtc1 = rootView.findViewById(R.id.textV_TempEtc1);
        TextView textV_TempEtc2 = rootView.findViewById(R.id.textV_TempEtc2);
        TextView textV_TempEtc3 = rootView.findViewById(R.id.textV_TempEtc3);

        // The dimension is in pixels, so it is scaled by the tablet factor and applied with
        // COMPLEX_UNIT_PX to avoid a second scaling, e.g. 40px with a factor of 1.5 becomes 60px.
        if (MainActivity.isTablet == true) {
            // 크기 조정
            float originalSize = getResources().getDimension(R.dimen.text_numtemp_size);
            float adjustedSize = originalSize * MainActivity.fontSizeTable;
            textV_curTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, adjustedSize);
            textV_setTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, adjustedSize);

            // 크기 조정
            float originalSize2 = getResources().getDimension(R.dimen.text_comtemp_size);
            float adjustedSize2 = originalSize2 * MainActivity.fontSizeTable;
            textV_TempEtc1.setTextSize(TypedValue.COMPLEX_UNIT_PX, adjustedSize2);
            textV_TempEtc2.setTextSize(TypedValue.COMPLEX_UNIT_PX, adjustedSize2);
            textV_TempEtc3.setTextSize(TypedValue.COMPLEX_UNIT_PX, adjustedSize2);
        }

        bt_Temp_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With heating power off, the click only shows the toast; no value changes and no
                // send flag is raised.
                if (enableTempPower == false) {
                    Toast.makeText(getActivity(), "난방 전원이 꺼져있습니다.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Float.parseFloat throws if the shared string is null or not numeric.
                flt_TempSetting = Float.parseFloat(DeviceControlActivity.strTempSetting);
                // The value only drops while above 5, so "05.5" becomes 5.0 and the next press
                // leaves it there; "00.0" pads it to "05.0".
                if (flt_TempSetting > 5) {
                    flt_TempSetting -= 0.5;
                    DecimalFormat form = new DecimalFormat("00.0");
                    DeviceControlActivity.strTempSetting = form.format(flt_TempSetting);
                    // The send flag is raised only when the value actually changed; at a bound
                    // only the redraw below runs.
                    DeviceControlActivity.TxDcommSetTemp = true;
                    Log.d(TAG, "Chang temp:" + DeviceControlActivity.strTempSetting);
                }
                tempDisplay();
            }
        });

        bt_Temp_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (enableTempPower == false) {
                    Toast.makeText(getActivity(), "난방 전원이 꺼져있습니다.", Toast.LENGTH_SHORT).show();
                    return;
                }

                flt_TempSetting = Float.parseFloat(DeviceControlActivity.strTempSetting);
                // The upper bound works the same way: 39.5 becomes "40.0", then further presses
                // change nothing.
                if (flt_TempSetting < 40) {
                    flt_TempSetting += 0.5;
                    DecimalFormat form = new DecimalFormat("00.0");
                    DeviceControlActivity.strTempSetting = form.format(flt_TempSetting);
                    DeviceControlActivity.TxDcommSetTemp = true;
                    Log.d(TAG, "Chang temp:" + DeviceControlActivity.strTempSetting);
                }
                tempDisplay();
            }
        });

        bt_temp_exitset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (enableTempPower == false) {
                    Toast.makeText(getActivity(), "난방 전원이 꺼져있습니다.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The state flips on every press, and TxDcommSetExit is raised either way so the
                // new state is flagged for sending.
                if (enableTempExit == true) {
                    enableTempExit = false;
                } else {
                    enableTempExit = true;
                }
                DeviceControlActivity.TxDcommSetExit = true;
                tempDisplay();
            }
        });

        // This draws the shared state once on creation; tempDisplay depends on the views bound
        // above.
        tempDisplay();

        return rootView;
    }


    /**
     * 난방 온도 표시
     **/

    public void tempDisplay() {
        // Both the button background and the status image follow enableTempExit only; the power
        // state is not drawn here.
        if (enableTempExit == true) {
            bt_temp_exitset.setBackgroundResource(R.mipmap.a08_bt_on);
            imageV_tempSt.setImageResource(R.mipmap.a08_heat_on);
        } else {
            bt_temp_exitset.setBackgroundResource(R.mipmap.a08_bt_off);
            imageV_tempSt.setImageResource(R.mipmap.a08_heat_off);
        }
        // The current temperature is only displayed here and never changed by this fragment.
        textV_curTemp.setText(DeviceControlActivity.strTempCurrent + "℃");
        textV_setTemp.setText(DeviceControlActivity.strTempSetting + "℃");
    }

}
