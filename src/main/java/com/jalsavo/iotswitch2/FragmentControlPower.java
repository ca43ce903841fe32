/*
 * Shows the current power draw from DeviceControlActivity.strPowerVal in two text labels and a
 * progress bar. The refresh button only sets the static txDcommReqWatt flag. When
 * DeviceControlActivity.isGovernment is true, tapping the power image sets txDcommReqSumPwr and
 * shows a short wait toast. Neither action updates the screen; that happens only when powerDisplay
 * is called again. A separate tablet layout is inflated, so both layouts must define the same view
 * ids.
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

// 소비전력 표시
public class FragmentControlPower extends Fragment
{
    private static final String TAG = "MyBLE2";
    DeviceControlActivity ctlMainActivity;

    TextView textPower, textPower2;
    ProgressBar progressBarPower;
    ImageView imgV_Power;
    Button bt_refresh;

    /**
     * Last parsed watt value. A failed parse leaves the previous value here.
     */
    int currentPower=0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ctlMainActivity = (DeviceControlActivity)getActivity ();
        ViewGroup viewPower;

        if (MainActivity.isTablet)
            viewPower = (ViewGroup) inflater.inflate(R.layout.fragment_control_power_tablet, container, false);
        else
            viewPower = (ViewGroup) inflater.inflate(R.layout.fragment_control_power, container, false);

        textPower = viewPower.findViewById(R.id.textPower);
        textPower2 = viewPower.findViewById(R.id.textPower2);
        progressBarPower = viewPower.findViewById(R.id.progressBarPower);
        imgV_Power = viewPower.findViewById(R.id.imgV_Power);
        bt_refresh = viewPower.findViewById(R.id.bt_refresh);

        TextView textPower_1 = viewPower.findViewById(R.id.textPower_1);
        TextView textView = viewPower.findViewById(R.id.textView);

        if (MainActivity.isTablet) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.fontSizeTable * getResources().getDimension(R.dimen.text_power1_size) );
            textPower_1.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.fontSizeTable * getResources().getDimension(R.dimen.text_power2_size) );
            textPower2.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.fontSizeTable * getResources().getDimension(R.dimen.text_power3_size) );
            textPower.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.fontSizeTable * getResources().getDimension(R.dimen.text_power3_size) );
        }

        // The image listener is attached only in this mode; otherwise tapping the image does
        // nothing.
        if (DeviceControlActivity.isGovernment) {
            imgV_Power.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeviceControlActivity.txDcommReqSumPwr = true;
                    Toast.makeText(getActivity(), "잠시 기다려주세요!!", Toast.LENGTH_SHORT).show();
                }
            });
        }

        bt_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceControlActivity.txDcommReqWatt = true;
                Log.d(TAG, "bt_refresh 클릭");
            }
        });

        powerDisplay();

        return viewPower;

    }

    public void powerDisplay() {
        try {
            // strPowerVal must hold an integer. Null or non-numeric text lands in the catch block.
            currentPower = Integer.parseInt(ctlMainActivity.strPowerVal);
            // 3600W를 100%로 환산
            int percentage = currentPower * 100 / 3600;
            Log.d(TAG, "currentPower="+currentPower+" percentage="+percentage+"%");
            textPower.setText(currentPower + "w");
            textPower2.setText(currentPower + "w");
            // Uses integer division with 3600 W as full scale: 1800 gives 50, and 100 gives 2
            // (10000/3600 truncated). Draws above 3600 give values over 100.
            progressBarPower.setProgress( percentage );
        } catch (Exception e) {
            // On failure the two labels become an error text and a blank, and the progress bar
            // keeps its last value.
            Log.d(TAG, "ERR: powerDisplay: "+e.getMessage());
            textPower.setText("Error");
            textPower2.setText("");
        }
    }
}
