/*
 * Edits a single sleep time and its enable switch, kept in the shared static
 * DeviceControlActivity.strTimeSleep as "HHMM" with "0000" meaning not set. The hour and minute
 * are typed into two separate fields; pressing Done in either runs onEditorAction, which checks
 * the range and splices the value into the stored string. The buttons change enableSleep or clear
 * the time. Each change redraws through sleepDisplay and raises
 * DeviceControlActivity.TxDcommSetSleep.
 */
package com.jalsavo.iotswitch2;

import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

public class FragmentCtlConvSleep extends Fragment implements TextView.OnEditorActionListener {
    DeviceControlActivity deviceControlActivity;
    private static final String TAG = "MyBLE2";
    EditText texS_time1, texS_time2;

    Button bt_on_sleep, bt_del_sleep;
    /**
     * Static, so it is shared by every instance and kept across view recreation; sleepDisplay
     * reads it for the button background.
     */
    public static boolean enableSleep = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        deviceControlActivity = (DeviceControlActivity)getActivity();
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_ctl_conv_sleep, container, false);

        texS_time1 = viewGroup.findViewById(R.id.texS_time1);
        texS_time2 = viewGroup.findViewById(R.id.texS_time2);

        bt_on_sleep  = viewGroup.findViewById(R.id.bt_on_sleep);
        bt_del_sleep = viewGroup.findViewById(R.id.bt_del_sleep);

        TextView textV_etc0_Sleep = viewGroup.findViewById(R.id.textV_etc0_Sleep);
        TextView textV_etc1_Sleep = viewGroup.findViewById(R.id.textV_etc1_Sleep);
        TextView textV_etc2_Sleep = viewGroup.findViewById(R.id.textV_etc2_Sleep);
        TextView texV_Sleep_T1 = viewGroup.findViewById(R.id.texV_Sleep_T1);
        TextView texV_Sleep_T2 = viewGroup.findViewById(R.id.texV_Sleep_T2);

         // Scaled pixel sizes are applied with COMPLEX_UNIT_PX because getDimension already
         // returns pixels.
         if(MainActivity.isTablet) {
            float time_size = MainActivity.fontSizeTable*getResources().getDimension(R.dimen.text_time1_size);
             textV_etc0_Sleep.setTextSize(TypedValue.COMPLEX_UNIT_PX, time_size);
             textV_etc1_Sleep.setTextSize(TypedValue.COMPLEX_UNIT_PX, time_size);

             time_size = MainActivity.fontSizeTable*getResources().getDimension(R.dimen.text_time2_size);
            textV_etc2_Sleep.setTextSize(TypedValue.COMPLEX_UNIT_PX, time_size);
            texV_Sleep_T1.setTextSize(TypedValue.COMPLEX_UNIT_PX, time_size);
            texV_Sleep_T2.setTextSize(TypedValue.COMPLEX_UNIT_PX, time_size);

            time_size = MainActivity.fontSizeTable*getResources().getDimension(R.dimen.text_time3_size);
            texS_time1.setTextSize(TypedValue.COMPLEX_UNIT_PX, time_size);
             texS_time2.setTextSize(TypedValue.COMPLEX_UNIT_PX, time_size);
        }

        // Both fields send their Done action to this fragment's onEditorAction, which tells them
        // apart by view id.
        texS_time1.setOnEditorActionListener(this);

        texS_time2.setOnEditorActionListener(this);

        texS_time1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        texS_time2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        bt_on_sleep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A press while enabled always disables; enabling is refused only for "0000", so
                // 00:00 cannot be enabled because it equals the unset value. The flag is raised
                // after every press.
                if(enableSleep) {
                    enableSleep = false;
                } else {
                    if(DeviceControlActivity.strTimeSleep.equals("0000")) {
                        Toast.makeText(getActivity(), "[안내]취침시간 미설정!!!", Toast.LENGTH_SHORT).show();
                    } else {
                        enableSleep = true;
                    }
                }
                sleepDisplay();
                DeviceControlActivity.TxDcommSetSleep = true;
            }
        });
        bt_del_sleep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears to the "0000" sentinel, so enabling is refused until a time is entered
                // again.
                enableSleep = false;
                DeviceControlActivity.strTimeSleep = "0000";
                sleepDisplay();
                DeviceControlActivity.TxDcommSetSleep = true;
            }
        });
        sleepDisplay();
        return viewGroup;
    }
    /**
     * Splits the stored "HHMM" into the hour and minute fields; the string must hold at least four
     * characters or substring throws.
     */
    public void sleepDisplay() {
        if(enableSleep) {
            bt_on_sleep.setBackgroundResource(R.mipmap.a11_autoon);
        } else {
            bt_on_sleep.setBackgroundResource(R.mipmap.a11_autooff);
        }
        texS_time1.setText(DeviceControlActivity.strTimeSleep.substring(0, 2));
        texS_time2.setText(DeviceControlActivity.strTimeSleep.substring(2, 4));
    }
    /**
     * Repaints on resume because the static flag and time can change while this fragment is not
     * showing.
     */
    @Override
    public void onResume() {
        super.onResume();

        sleepDisplay();
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if(textView.getId() == R.id.texS_time1 && actionId == EditorInfo.IME_ACTION_DONE) {
            String intext = texS_time1.getText().toString();
            // Pads the input to two digits: empty gives "00", "7" gives "07".
            if(intext.length() == 0) intext = "00";
            else if(intext.length() == 1) intext = "0" + intext;

            if(Integer.parseInt(intext) >23) {
                Log.d(TAG,  "입력값 범위 초과");
                Toast.makeText(getActivity(), "범위 초과되었습니다. 다시 입력하세요", Toast.LENGTH_LONG).show();
                // A rejected value leaves the stored time unchanged; returning false here, as
                // below, leaves the Done key to its default handling.
                return false;
            } else {
                // Replaces the hour and keeps the minutes: "2230" with input "7" becomes "0730".
                DeviceControlActivity.strTimeSleep = intext + DeviceControlActivity.strTimeSleep.substring(2, 4);
                sleepDisplay();
                Log.d(TAG,  "texS_time1 완료 클릭: " +DeviceControlActivity.strTimeSleep);
                DeviceControlActivity.TxDcommSetSleep = true;
            }
        }
        if(textView.getId() == R.id.texS_time2 && actionId == EditorInfo.IME_ACTION_DONE) {
            String intext = texS_time2.getText().toString();
            if(intext.length() == 0) intext = "00";
            else if(intext.length() == 1) intext = "0" + intext;

            // Minutes must be 0-59; above that the stored time is left unchanged.
            if(Integer.parseInt(intext) >59) {
                Log.d(TAG,  "입력값 범위 초과");
                Toast.makeText(getActivity(), "범위 초과되었습니다. 다시 입력하세요", Toast.LENGTH_LONG).show();
                return false;
            } else {
                // Keeps the hour and replaces the minutes: "0730" with input "5" becomes "0705".
                DeviceControlActivity.strTimeSleep = DeviceControlActivity.strTimeSleep.substring(0,2) + intext;
                sleepDisplay();
                Log.d(TAG,  "texS_time2 완료 클릭: " +DeviceControlActivity.strTimeSleep);
                // Raised after any accepted edit, whether or not sleep is enabled.
                DeviceControlActivity.TxDcommSetSleep = true;
            }
        }
        return false;
    }
}
