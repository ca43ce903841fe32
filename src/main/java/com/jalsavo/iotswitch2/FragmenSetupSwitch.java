/*
 * Presents a settings screen of ten spinners for a switch and keeps each choice in a public static
 * int, so the values outlive the fragment and other code can read or write them. displaySetup
 * clamps each static value into its spinner's range and selects the matching item. It runs when
 * the view is built and again on every resume. Selection listeners turn the chosen position back
 * into the stored value, and the save button only raises a request flag on the hosting
 * DeviceControlActivity. Each option list ends in an "err" entry, which is where out-of-range
 * values land.
 */
package com.jalsavo.iotswitch2;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

public class FragmenSetupSwitch extends Fragment {
    private final static String TAG = "MyBLE2";
    /**
     * Each spinner is bound in onCreateView to the array of the matching name; sp_3way uses way3,
     * and sp_id2 shares the id array with sp_id.
     */
    Spinner sp_id,sp_id2, sp_lamp, sp_concent, sp_wallpad, sp_3way, sp_pattern, sp_relay, sp_touch, sp_ct;
    /**
     * The stored encodings differ: setup_id, setup_id2, setup_lamp and setup_concent are 1-based
     * (position + 1), setup_touch is offset by 5 (position + 5), and the rest equal the spinner
     * position. A field still at its default 0 is turned into the "err" item by displaySetup where
     * 0 is not a valid value.
     */
    public static int setup_id, setup_id2, setup_lamp, setup_concent, setup_wallpad, setup_way3, setup_pattern, setup_relay, setup_touch, setup_ct;
    /**
     * Starts true, and in this class only the save button changes it, setting it to false.
     */
    public static boolean isSetupFirst = true;

    /**
     * Holds 30 IDs plus "err", so its length is 31; a setup_id of 31 selects "err".
     */
    final String[] id = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10",
            "11", "12", "13", "14", "15", "16", "17", "18", "19", "20","21", "22", "23", "24", "25", "26", "27", "28", "29", "30","err"};
    final String[] lampNum = {"1개", "2개", "3개", "4개","err"};
    final String[] concentNum = {"1개", "2개", "3개","err"};
    final String[] wallpad = {"0(현대통신)", "1(서울통신)", "2(코콘)", "3(코맥스)", "4(기타)","err"};
    final String[] way3 = {"0(연동없음)", "1(3로 마스터)", "2(3로 슬레이브)", "3(기계식=텀블러)",
            "4(2회로 3로 마스터)", "5(2회로 3로 슬레이브)", "6(2회로 기계식=텀블러)", "7(Fan연동 3로 슬레이브)","err"};
    final String[] pattern = {"0(사용안함)", "1(사용함)","err"};
    final String[] relay = {"0(오미론)", "1(홍파)","err"};
    /**
     * Holds 36 values from 05 to 40 plus "err", so its length is 37; a stored value v maps to
     * position v - 5, so "05" is 5 and "err" is 41.
     */
    final String[] touch = {"05", "06", "07", "08", "09", "10", "11", "12",
            "13", "14", "15", "16", "17", "18", "19", "20","21", "22", "23", "24", "25", "26", "27", "28", "29", "30","31","32","33","34","35","36","37","38","39","40","err"};
    final String[] ct={"0(CT제거된 Shunt전용)", "1(CT사용)","err"};

    DeviceControlActivity deviceControlActivity;


    public FragmenSetupSwitch() {
        // Required empty public constructor
        Log.d(TAG, "FragmenSetupSwitch 생성자호출됨");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The cast assumes the host is DeviceControlActivity; any other host throws
        // ClassCastException here. The save button uses this reference later.
        deviceControlActivity=((DeviceControlActivity) getActivity());
        Log.d(TAG, "FragmenSetupSwitch onCreateView()호출됨");
        // Inflate the layout for this fragment
        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_setup_switch, container, false);

        Button bt_setup = rootView.findViewById(R.id.bt_setup);
        sp_id = rootView.findViewById(R.id.sp_id);
        sp_id2 = rootView.findViewById(R.id.sp_id2);
        sp_lamp = rootView.findViewById(R.id.sp_lamp);
        sp_concent = rootView.findViewById(R.id.sp_concent);
        sp_wallpad = rootView.findViewById(R.id.sp_wallpad);
        sp_3way = rootView.findViewById(R.id.sp_3way);
        sp_pattern = rootView.findViewById(R.id.sp_pattern);
        sp_relay = rootView.findViewById(R.id.sp_relay);
        sp_touch = rootView.findViewById(R.id.sp_touch);
        sp_ct = rootView.findViewById(R.id.sp_ct);

        // Applies the stored values before the adapters below are attached; onResume runs
        // displaySetup again once the adapters exist.
        displaySetup();

        ArrayAdapter<String> adapter_1 = new ArrayAdapter<String>(getActivity(), R.layout.support_simple_spinner_dropdown_item, id);
        sp_id.setAdapter(adapter_1);
        ArrayAdapter<String> adapter_12 = new ArrayAdapter<String>(getActivity(), R.layout.support_simple_spinner_dropdown_item, id);
        sp_id2.setAdapter(adapter_12);

        ArrayAdapter<String> adapter_2 = new ArrayAdapter<String>(getActivity(), R.layout.support_simple_spinner_dropdown_item, lampNum);
        sp_lamp.setAdapter(adapter_2);

        ArrayAdapter<String> adapter_3 = new ArrayAdapter<String>(getActivity(), R.layout.support_simple_spinner_dropdown_item, concentNum);
        sp_concent.setAdapter(adapter_3);

        ArrayAdapter<String> adapter_4 = new ArrayAdapter<String>(getActivity(), R.layout.support_simple_spinner_dropdown_item, wallpad);
        sp_wallpad.setAdapter(adapter_4);

        ArrayAdapter<String> adapter_5 = new ArrayAdapter<String>(getActivity(), R.layout.support_simple_spinner_dropdown_item, way3);
        sp_3way.setAdapter(adapter_5);

        ArrayAdapter<String> adapter_6 = new ArrayAdapter<String>(getActivity(), R.layout.support_simple_spinner_dropdown_item, pattern);
        sp_pattern.setAdapter(adapter_6);

        ArrayAdapter<String> adapter_7 = new ArrayAdapter<String>(getActivity(), R.layout.support_simple_spinner_dropdown_item, relay);
        sp_relay.setAdapter(adapter_7);

        ArrayAdapter<String> adapter_8 = new ArrayAdapter<String>(getActivity(), R.layout.support_simple_spinner_dropdown_item, touch);
        sp_touch.setAdapter(adapter_8);

        ArrayAdapter<String> adapter_9 = new ArrayAdapter<String>(getActivity(), R.layout.support_simple_spinner_dropdown_item, ct);
        sp_ct.setAdapter(adapter_9);

        sp_id.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //id는 아이디가 아니라 해당아이템의 위치를 뜻한다.
                Log.d(TAG, "선택된 아이템=" + position);
                // Converts the 0-based position to a 1-based value: position 0 ("01") stores 1,
                // and position 30 ("err") stores 31.
                setup_id = position +1;
            }
            @Override public void onNothingSelected(AdapterView<?> parent) {
                Log.d(TAG, "선택안됨.");
            }
        });
        sp_id2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //id는 아이디가 아니라 해당아이템의 위치를 뜻한다.
                Log.d(TAG, "선택된 아이템=" + position);
                setup_id2 = position +1;
            }
            @Override public void onNothingSelected(AdapterView<?> parent) {
                Log.d(TAG, "선택안됨.");
            }
        });
        sp_lamp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //id는 아이디가 아니라 해당아이템의 위치를 뜻한다.
                Log.d(TAG, "선택된 아이템=" + position);
                setup_lamp = position +1;
            }
            @Override public void onNothingSelected(AdapterView<?> parent) {
                Log.d(TAG, "선택안됨.");
            }
        });
        sp_concent.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //id는 아이디가 아니라 해당아이템의 위치를 뜻한다.
                Log.d(TAG, "선택된 아이템=" + position);
                setup_concent = position +1;
            }
            @Override public void onNothingSelected(AdapterView<?> parent) {
                Log.d(TAG, "선택안됨.");
            }
        });
        sp_wallpad.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //id는 아이디가 아니라 해당아이템의 위치를 뜻한다.
                Log.d(TAG, "선택된 아이템=" + position);
                // Stores the raw position, so the number in front of each label is the stored
                // value, e.g. the "3" item is position 3; "err" stores 5.
                setup_wallpad = position;
            }
            @Override public void onNothingSelected(AdapterView<?> parent) {
                Log.d(TAG, "선택안됨.");
            }
        });
        sp_3way.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //id는 아이디가 아니라 해당아이템의 위치를 뜻한다.
                Log.d(TAG, "선택된 아이템=" + position);
                setup_way3 = position;
            }
            @Override public void onNothingSelected(AdapterView<?> parent) {
                Log.d(TAG, "선택안됨.");
            }
        });
        sp_pattern.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //id는 아이디가 아니라 해당아이템의 위치를 뜻한다.
                Log.d(TAG, "선택된 아이템=" + position);
                setup_pattern = position;
            }
            @Override public void onNothingSelected(AdapterView<?> parent) {
                Log.d(TAG, "선택안됨.");
            }
        });
        sp_relay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //id는 아이디가 아니라 해당아이템의 위치를 뜻한다.
                Log.d(TAG, "선택된 아이템=" + position);
                setup_relay = position;
            }
            @Override public void onNothingSelected(AdapterView<?> parent) {
                Log.d(TAG, "선택안됨.");
            }
        });
        sp_touch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //id는 아이디가 아니라 해당아이템의 위치를 뜻한다.
                Log.d(TAG, "선택된 아이템=" + position);
                // Position 0 ("05") stores 5 and position 36 ("err") stores 41; displaySetup
                // subtracts the same 5 when it selects.
                setup_touch = position+5;
            }
            @Override public void onNothingSelected(AdapterView<?> parent) {
                Log.d(TAG, "선택안됨.");
            }
        });
        sp_ct.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //id는 아이디가 아니라 해당아이템의 위치를 뜻한다.
                Log.d(TAG, "선택된 아이템=" + position);
                setup_ct = position;
            }
            @Override public void onNothingSelected(AdapterView<?> parent) {
                Log.d(TAG, "선택안됨.");
            }
        });


        bt_setup.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Log.d(TAG, "저장선택.");
                // Saving reads no spinner, because the static fields already hold the latest
                // selections from the listeners. It only marks setup as no longer first and raises
                // the activity's txDcommReqSwitchSet flag for the code that acts on it.
                isSetupFirst = false;
                deviceControlActivity.txDcommReqSwitchSet=true;
            }
        });

        return rootView;
    }
    @Override public void onResume() {
        Log.d(TAG, "FragmenSetupSwitch onResume()");
        // Re-selects from the static fields before the superclass resume, so values changed
        // elsewhere while the fragment was away show when it returns.
        displaySetup();
        super.onResume();
    }
    /**
     * Normalises each static field, then moves its spinner to match. A default 0 or a too-large
     * value is replaced by the index of the trailing "err" item before setSelection sees it.
     */
    public void displaySetup(){

        // For the 1-based fields, 0 means never set, so 0 or anything above the length becomes the
        // length, which is the 1-based index of "err"; e.g. setup_id 0 becomes 31 and selects
        // position 30.
        if (setup_id == 0 || setup_id > id.length) {
            setup_id = id.length;
        }
        if (setup_id2 == 0 || setup_id2 > id.length) {
            setup_id2 = id.length;
        }

        if (setup_lamp == 0 || setup_lamp > lampNum.length) {
            setup_lamp = lampNum.length;
        }
        if (setup_concent == 0 || setup_concent > concentNum.length) {
            setup_concent = concentNum.length;
        }

        // For the 0-based fields, 0 is a valid choice, so only values at or past the length are
        // clamped, to length - 1; e.g. setup_wallpad 9 becomes 5 ("err").
        if (setup_wallpad >= wallpad.length) {
            setup_wallpad = wallpad.length -1;
        }
        if (setup_way3 >= way3.length) {
            setup_way3 = way3.length -1;
        }
        if (setup_pattern >= pattern.length) {
            setup_pattern = pattern.length -1;
        }
        if (setup_relay >= relay.length) {
            setup_relay = relay.length -1;
        }


        // The valid stored range is 5 to 41 for the 37-item list; anything outside it becomes 41,
        // which selects position 36 ("err").
        if (setup_touch < 5 || setup_touch >= touch.length + 5) {
            setup_touch = touch.length + 4;
        }
        if (setup_ct >= ct.length) {
            setup_ct = ct.length -1;
        }

        // Each setSelection undoes its field's encoding: minus 1 for the 1-based fields, minus 5
        // for touch, and nothing for the rest.
        sp_id.setSelection(setup_id-1);
        sp_id2.setSelection(setup_id2-1);
        sp_lamp.setSelection(setup_lamp-1);
        sp_concent.setSelection(setup_concent-1);

        sp_wallpad.setSelection(setup_wallpad);
        sp_3way.setSelection(setup_way3);
        sp_pattern.setSelection(setup_pattern);
        sp_relay.setSelection(setup_relay);

        sp_touch.setSelection(setup_touch-5);
        sp_ct.setSelection(setup_ct);

    }

}
