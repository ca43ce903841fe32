/*
 * List item view built from two layouts: timeset_item, then timeadd_item appended after it inside
 * the same LinearLayout. Both constructors run init, which also looks up the label view so that
 * setName can set its text.
 */
package com.jalsavo.iotswitch2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TimeSetItemView extends LinearLayout {

    TextView nameTextView;

    public TimeSetItemView(Context context) {
        super(context);

        init(context);
    }

    public TimeSetItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }


    private void init(Context context) {

        LayoutInflater inflater
                = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.timeset_item, this, true);
        // Inflated second, so these views follow the timeset_item views in this LinearLayout's
        // child order.
        inflater.inflate(R.layout.timeadd_item, this, true);
        // Looked up after both inflations, so the search covers the views from both layouts.
        nameTextView = findViewById(R.id.textV_TimeAlarm);

    }


    /**
     * Relies on nameTextView from init, which both constructors run before this can be called.
     */
    public void setName(String name) {
        nameTextView.setText(name);
    }

}
