/*
 * Shows and edits a pair of on/off times for the safe schedule, and an enable switch, all kept in
 * shared static state. The times live in DeviceControlActivity.strTimeSafeOn and strTimeSafeOff as
 * "HHMM" strings, with "0000" meaning not set. Tapping a time opens a 12-hour TimePickerDialog,
 * and its listener writes the chosen time back into that string. The two buttons change enableSafe
 * or clear the times. Each change ends in safeDisplay, which redraws the whole screen from the
 * shared values, and raises DeviceControlActivity.TxDcommSetBang.
 */
package com.jalsavo.iotswitch2;

import android.app.TimePickerDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

public class FragmentCtlConvSafe extends Fragment {
    DeviceControlActivity deviceControlActivity;
    private static final String TAG = "MyBLE2";

    /**
     * Each of these views carries one of the two drawables on its right side, marking whether the
     * matching time falls in AM or PM.
     */
    TextView  bt_Time1AM, bt_Time1PM, bt_Time2AM, bt_Time2PM;
    TextView text_time1, text_time2;

    Button bt_on_safe, bt_del_safe;
    /**
     * Static, so every instance shares it and it outlives the view; only the two buttons below
     * change it, and safeDisplay reads it to choose the button background.
     */
    public static boolean enableSafe = false;

    /**
     * Each AM/PM pair always gets one of each: icon_enable on the half of the day that is
     * selected, icon_disable on the other.
     */
    Drawable icon_enable, icon_disable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        deviceControlActivity = (DeviceControlActivity)getActivity();
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_ctl_conv_safe, container, false);

        text_time1 = viewGroup.findViewById(R.id.text_time1);
        text_time2 = viewGroup.findViewById(R.id.text_time2);

        bt_on_safe  = viewGroup.findViewById(R.id.bt_on_safe);
        bt_del_safe = viewGroup.findViewById(R.id.bt_del_safe);

        bt_Time1AM = viewGroup.findViewById(R.id.bt_Time1AM);
        bt_Time1PM = viewGroup.findViewById(R.id.bt_Time1PM);
        bt_Time2AM = viewGroup.findViewById(R.id.bt_Time2AM);
        bt_Time2PM = viewGroup.findViewById(R.id.bt_Time2PM);

        TextView textEtc0_Safe = viewGroup.findViewById(R.id.textEtc0_Safe);
        TextView textEtc1_Safe = viewGroup.findViewById(R.id.textEtc1_Safe);
        TextView textEtc2_Safe = viewGroup.findViewById(R.id.textEtc2_Safe);
        TextView text_safe_on = viewGroup.findViewById(R.id.text_safe_on);
        TextView text_safe_off = viewGroup.findViewById(R.id.text_safe_off);

        // getDimension returns pixels, so the scaled size is applied with COMPLEX_UNIT_PX to avoid
        // scaling it a second time; three size tiers are used, one per dimen resource.
        if(MainActivity.isTablet) {
            float time_size = MainActivity.fontSizeTable*getResources().getDimension(R.dimen.text_time1_size);
            textEtc0_Safe.setTextSize(TypedValue.COMPLEX_UNIT_PX, time_size);
            textEtc1_Safe.setTextSize(TypedValue.COMPLEX_UNIT_PX, time_size);
            text_safe_on.setTextSize(TypedValue.COMPLEX_UNIT_PX, time_size);
            text_safe_off.setTextSize(TypedValue.COMPLEX_UNIT_PX, time_size);

            time_size = MainActivity.fontSizeTable*getResources().getDimension(R.dimen.text_time2_size);
            textEtc2_Safe.setTextSize(TypedValue.COMPLEX_UNIT_PX, time_size);
            bt_Time1AM.setTextSize(TypedValue.COMPLEX_UNIT_PX, time_size);
            bt_Time1PM.setTextSize(TypedValue.COMPLEX_UNIT_PX, time_size);
            bt_Time2AM.setTextSize(TypedValue.COMPLEX_UNIT_PX, time_size);
            bt_Time2PM.setTextSize(TypedValue.COMPLEX_UNIT_PX, time_size);

            time_size = MainActivity.fontSizeTable*getResources().getDimension(R.dimen.text_time3_size);
            text_time1.setTextSize(TypedValue.COMPLEX_UNIT_PX, time_size);
            text_time2.setTextSize(TypedValue.COMPLEX_UNIT_PX, time_size);

        }

        // Drawable 객체에 이미지 로드
        icon_enable = viewGroup.getResources().getDrawable( R.mipmap.a11_am );
        // setCompoundDrawables draws a drawable at its current bounds, so without setBounds these
        // would have zero size and not appear.
        icon_enable.setBounds(0, 0, icon_enable.getIntrinsicWidth(), icon_enable.getIntrinsicHeight());
        icon_disable = viewGroup.getResources().getDrawable( R.mipmap.a11_pm );
        icon_disable.setBounds(0, 0, icon_disable.getIntrinsicWidth(), icon_disable.getIntrinsicHeight());

        text_time1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored value must start with four digits or substring/parseInt throws; its
                // hour runs 01 to 24, where 24 is midnight and 00 only appears in the unset
                // "0000".
                int tHour = Integer.parseInt(DeviceControlActivity.strTimeSafeOn.substring(0, 2));
                int tMinute = Integer.parseInt(DeviceControlActivity.strTimeSafeOn.substring(2, 4));

                // Maps the stored hour to the picker's 0-23 hour: 24 (midnight) becomes 0, shown
                // as 12 AM, and the unset 00 becomes 12, so "2415" opens at 12:15 AM and "0000"
                // opens at 12:00 PM.
                if (tHour == 0) tHour = 12;
                else if (tHour == 24) tHour = 0;
                // The false argument puts the picker in 12-hour mode; the picked time goes to
                // listener1, which rewrites strTimeSafeOn.
                TimePickerDialog dialog = new TimePickerDialog(getActivity(), android.app.AlertDialog.THEME_HOLO_LIGHT, listener1, tHour, tMinute, false);
                dialog.show();
            }
        });
        text_time2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same mapping as for the on time, here for strTimeSafeOff, with the result going
                // to listener2.
                int tHour = Integer.parseInt(DeviceControlActivity.strTimeSafeOff.substring(0, 2));
                int tMinute = Integer.parseInt(DeviceControlActivity.strTimeSafeOff.substring(2, 4));

                if (tHour == 0) tHour = 12;
                else if (tHour == 24) tHour = 0;
                TimePickerDialog dialog = new TimePickerDialog(getActivity(), android.app.AlertDialog.THEME_HOLO_LIGHT, listener2, tHour, tMinute, false);
                dialog.show();
            }
        });

        bt_on_safe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A press while enabled always disables. Enabling needs both times set and
                // different: On "2200" with Off "0600" enables; a "0000" in either shows the
                // not-set toast, and equal times show the same-time toast, both leaving it
                // disabled.
                if(enableSafe) {
                    enableSafe = false;
                } else {
                    if(DeviceControlActivity.strTimeSafeOn.equals("0000") || DeviceControlActivity.strTimeSafeOff.equals("0000")) {
                        Toast.makeText(getActivity(), "[안내]방범시간 미설정!!!", Toast.LENGTH_SHORT).show();
                    } else if(DeviceControlActivity.strTimeSafeOn.equals(DeviceControlActivity.strTimeSafeOff)) {
                        Toast.makeText(getActivity(), "[안내]방범시간 동일!!!", Toast.LENGTH_SHORT).show();
                    } else {
                        enableSafe = true;
                    }
                }
                safeDisplay();
                // Raised after every press, including one rejected by a toast.
                DeviceControlActivity.TxDcommSetBang = true;
            }
        });
        bt_del_safe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets both times to the "0000" sentinel, so a later enable press is refused
                // until both times are picked again.
                enableSafe = false;
                DeviceControlActivity.strTimeSafeOn = "0000";
                DeviceControlActivity.strTimeSafeOff = "0000";
                safeDisplay();
                DeviceControlActivity.TxDcommSetBang = true;
            }
        });
        // Paints from the shared static values, so a recreated fragment shows the current setting.
        safeDisplay();
        return viewGroup;

    }

    /**
     * The picker gives hours 0-23; hour 0 is stored as 24 so midnight never yields "00", keeping
     * "0000" for unset only. Example: 0:05 gives "2405", 18:30 gives "1830".
     */
    private TimePickerDialog.OnTimeSetListener listener1 = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int hour, int minute) {
            DeviceControlActivity.strTimeSafeOn = String.format("%02d", (hour==0) ? 24:hour);
            DeviceControlActivity.strTimeSafeOn += String.format("%02d", minute);
            safeDisplay();
            // Raised only while enabled; a time changed while disabled is flagged by the next
            // enable press instead.
            if(enableSafe) DeviceControlActivity.TxDcommSetBang = true;
        }
    };
    /**
     * Mirror of listener1 for the off time, with the same 0-to-24 hour mapping.
     */
    private TimePickerDialog.OnTimeSetListener listener2 = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int hour, int minute) {

            DeviceControlActivity.strTimeSafeOff = String.format("%02d", (hour==0) ? 24:hour);
            DeviceControlActivity.strTimeSafeOff += String.format("%02d", minute);
            safeDisplay();
            if(enableSafe) DeviceControlActivity.TxDcommSetBang = true;

        }
    };

    /**
     * Needs the views assigned in onCreateView. For each time it turns "HHMM" into 12-hour "hh:mm"
     * text and puts icon_enable on the AM or PM view.
     */
    public void safeDisplay() {
        if(enableSafe) {
            bt_on_safe.setBackgroundResource(R.mipmap.a11_autoon);
        } else {
            bt_on_safe.setBackgroundResource(R.mipmap.a11_autooff);
        }

        int tHour = Integer.parseInt(DeviceControlActivity.strTimeSafeOn.substring(0, 2));
        // Hour 24 is midnight: "2405" shows "12:05" with AM marked.
        if (tHour == 24) {  //24시
            String timew = String.format("%02d", 12) + ":"
            + DeviceControlActivity.strTimeSafeOn.substring(2,4);
            text_time1.setText(timew);    // 화면에 설정 시간 보여주기
            bt_Time1AM.setCompoundDrawables(null, null, icon_enable, null);
            bt_Time1PM.setCompoundDrawables(null, null, icon_disable, null);
        } else if (tHour > 12) {
            tHour -= 12;
            String timew = String.format("%02d", tHour) + ":"
                    + DeviceControlActivity.strTimeSafeOn.substring(2,4);
            text_time1.setText(timew);    // 화면에 설정 시간 보여주기
            bt_Time1AM.setCompoundDrawables(null, null, icon_disable, null);
            bt_Time1PM.setCompoundDrawables(null, null, icon_enable, null);
        } else {
            // Hours 00-12 are shown as stored; 12 counts as PM and the rest as AM, so the unset
            // "0000" shows "00:00" with AM marked.
            text_time1.setText(DeviceControlActivity.strTimeSafeOn.substring(0, 2) + ":"
                    + DeviceControlActivity.strTimeSafeOn.substring(2,4));    // 화면에 설정 시간 보여주기
            if(tHour == 12) {
                bt_Time1AM.setCompoundDrawables(null, null, icon_disable, null);
                bt_Time1PM.setCompoundDrawables(null, null, icon_enable, null);
            } else {
                bt_Time1AM.setCompoundDrawables(null, null, icon_enable, null);
                bt_Time1PM.setCompoundDrawables(null, null, icon_disable, null);
            }
        }

        // Same conversion for the off time, into text_time2 and the second AM/PM pair.
        tHour = Integer.parseInt(DeviceControlActivity.strTimeSafeOff.substring(0, 2));
        if (tHour == 24) {  //24시
            String timew = String.format("%02d", 12) + ":"
                    + DeviceControlActivity.strTimeSafeOff.substring(2,4);
            text_time2.setText(timew);    // 화면에 설정 시간 보여주기
            bt_Time2AM.setCompoundDrawables(null, null, icon_enable, null);
            bt_Time2PM.setCompoundDrawables(null, null, icon_disable, null);
        } else if (tHour > 12) {
            tHour -= 12;
            String timew = String.format("%02d", tHour) + ":"
                    + DeviceControlActivity.strTimeSafeOff.substring(2,4);
            text_time2.setText(timew);    // 화면에 설정 시간 보여주기
            bt_Time2AM.setCompoundDrawables(null, null, icon_disable, null);
            bt_Time2PM.setCompoundDrawables(null, null, icon_enable, null);
        } else {
            text_time2.setText(DeviceControlActivity.strTimeSafeOff.substring(0, 2) + ":"
                    + DeviceControlActivity.strTimeSafeOff.substring(2,4));    // 화면에 설정 시간 보여주기
            if(tHour == 12) {
                bt_Time2AM.setCompoundDrawables(null, null, icon_disable, null);
                bt_Time2PM.setCompoundDrawables(null, null, icon_enable, null);
            } else {
                bt_Time2AM.setCompoundDrawables(null, null, icon_enable, null);
                bt_Time2PM.setCompoundDrawables(null, null, icon_disable, null);
            }
        }
    }

}
