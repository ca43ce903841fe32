/*
 * Shows the convenience menu, with image buttons for the alarm, sleep and safe features. Each tap
 * asks the hosting DeviceControlActivity to switch to that feature's screen through
 * onFragmentChanged. convenienceDisplay colors each button and label from the static enable flag
 * of the matching feature fragment, so the menu reflects settings made on those screens whenever
 * it is redrawn. The host must be a DeviceControlActivity, because getActivity is cast to it in
 * onCreateView.
 */
package com.jalsavo.iotswitch2;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class FragmentControlConvenience extends Fragment
{
    TextView textV_conv_alarm, textV_conv_sleep, textV_conv_safe;
    ImageButton bt_conv_alarm, bt_conv_sleep, bt_conv_safe;
    DeviceControlActivity deviceControlActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The cast throws ClassCastException if the fragment is attached to any other activity.
        // All three click handlers use this reference.
        deviceControlActivity = (DeviceControlActivity)getActivity ();

        View viewConvenience = inflater.inflate(R.layout.fragment_control_convenience, container, false);
        bt_conv_alarm = viewConvenience.findViewById(R.id.bt_conv_alarm);
        bt_conv_sleep = viewConvenience.findViewById(R.id.bt_conv_sleep);
        bt_conv_safe = viewConvenience.findViewById(R.id.bt_conv_safe);

        textV_conv_alarm = viewConvenience.findViewById(R.id.textV_conv_alarm);
        textV_conv_sleep = viewConvenience.findViewById(R.id.textV_conv_sleep);
        textV_conv_safe = viewConvenience.findViewById(R.id.textV_conv_safe);

        if (MainActivity.isTablet) {
            // On tablets the layout's left padding is doubled, e.g. 12 px becomes 24 px, and that
            // value is applied to all three labels. Top, right and bottom padding are set to 0.
            int paddingLeft = 2 * textV_conv_alarm.getPaddingLeft();
            textV_conv_alarm.setPadding( paddingLeft, 0, 0, 0);
            textV_conv_sleep.setPadding( paddingLeft, 0, 0, 0);
            textV_conv_safe.setPadding( paddingLeft, 0, 0, 0);

            // One pixel size is shared by the three labels: the resource dimension times
            // MainActivity.fontSizeTable.
            float scaled = getResources().getDimension(R.dimen.text_convenience_size) * MainActivity.fontSizeTable;

            textV_conv_alarm.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaled);
            textV_conv_sleep.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaled);
            textV_conv_safe.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaled);
        }

        bt_conv_alarm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Passes the R.integer resource identifier itself as the screen selector, so
                // onFragmentChanged must compare against these same identifiers.
                deviceControlActivity.onFragmentChanged(R.integer.Display_CtlConvAlarm);
            }
        });

        bt_conv_sleep.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                deviceControlActivity.onFragmentChanged(R.integer.Display_CtlConvSleep);
            }
        });

        bt_conv_safe.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                deviceControlActivity.onFragmentChanged(R.integer.Display_CtlConvSafe);
            }
        });

        // Runs after the views are bound, so the initial colors come from the feature flags as
        // they stand when the view is created.
        convenienceDisplay();

        return viewConvenience;
    }

    public void convenienceDisplay() {
        // Each feature is drawn on its own: enabled uses the normal icon and green text, and
        // disabled uses the _not icon and white text.
        if (FragmentCtlConvAlarm.enableAlarm) {
            bt_conv_alarm.setBackgroundResource(R.mipmap.a10_bt_1alarm);
            textV_conv_alarm.setTextColor(Color.parseColor("#61a431"));
        } else {
            bt_conv_alarm.setBackgroundResource(R.mipmap.a10_bt_1alarm_not);
            textV_conv_alarm.setTextColor(Color.parseColor("#ffffff"));
        }

        if (FragmentCtlConvSleep.enableSleep) {
            bt_conv_sleep.setBackgroundResource(R.mipmap.a10_bt_2sleep);
            textV_conv_sleep.setTextColor(Color.parseColor("#61a431"));
        } else {
            bt_conv_sleep.setBackgroundResource(R.mipmap.a10_bt_2sleep_not);
            textV_conv_sleep.setTextColor(Color.parseColor("#ffffff"));
        }

        if (FragmentCtlConvSafe.enableSafe) {
            bt_conv_safe.setBackgroundResource(R.mipmap.a10_bt_3safe);
            textV_conv_safe.setTextColor(Color.parseColor("#61a431"));
        } else {
            bt_conv_safe.setBackgroundResource(R.mipmap.a10_bt_3safe_not);
            textV_conv_safe.setTextColor(Color.parseColor("#ffffff"));
        }
    }
}
