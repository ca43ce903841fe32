/*
 * Fragment that only inflates the fragment_main layout and returns it, logging when it is
 * constructed and when its view is created.
 */
package com.jalsavo.iotswitch2;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class FragmentMain extends Fragment {
    private static final String TAG = "MyBLE2";

    /**
     * Fragments need a public no-argument constructor so the system can recreate them; this one
     * only logs.
     */
    public FragmentMain(){
        Log.d(TAG, "FragmentMain 생성자호출됨");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "FragmentMain onCreateView()호출됨");
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        return rootView;
    }
}
