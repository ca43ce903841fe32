/*
 * Compound view that fills itself from the timeadd_item layout. Both constructors call init, so it
 * works when built in code and when inflated from XML.
 */
package com.jalsavo.iotswitch2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

public class TimeAddItemView extends LinearLayout {

    public TimeAddItemView(Context context) {
        super(context);

        init(context);
    }

    public TimeAddItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }


    /**
     * attachToRoot is true, so the layout's views become children of this LinearLayout; since init
     * is public, another call would append a second copy.
     */
    public void init(Context context) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.timeadd_item, this, true);
    }
}
