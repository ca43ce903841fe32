/*
 * Shows up to three alarm times, kept as four-digit "HHMM" strings in static fields of
 * DeviceControlActivity, as rows of a ListView, and lets the user select, retime, add and delete
 * them. alarmDisplay clears the adapter and rebuilds every row from those strings and the static
 * select flags, so each handler changes the shared static state first and then calls it. Time
 * edits go through a TimePickerDialog whose listener writes the chosen slot and raises
 * DeviceControlActivity.TxDcommSetAlarm. The static AlarmNew switch picks the layout: with it,
 * three rows always show and each row's image toggles that alarm; without it, rows follow how many
 * slots differ from "0000", and on, delete and select-all controls are wired.
 */
package com.jalsavo.iotswitch2;

import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class FragmentCtlConvAlarm extends Fragment {
    private static final String TAG = "MyBLE2";

    /**
     * Number of rows holding a time; alarmDisplay recomputes it (3 when AlarmNew, else the count
     * of slots not equal to "0000"), and onButtonTimeAddClick reads it as the index of the next
     * free slot.
     */
    public static int alarmCount = 0;
    /**
     * Per-slot selection flags for slots 1 to 3, static so they outlive this fragment instance;
     * they are drawn in each row and drive the toggle and delete logic.
     */
    public static boolean select1,select2,select3;
    /**
     * Overall alarm on state; in AlarmNew mode it is recomputed after each toggle as true when any
     * select flag is set.
     */
    public static boolean enableAlarm = false;
    /**
     * 1-based slot being edited by the time picker, set before the dialog opens and read by
     * listener2 when it returns; 0 matches no case in listener2, so nothing is written.
     */
    int alarmSelcet = 0;
    /**
     * Chooses the layout and the behavior of rows and buttons; read by onCreateView, alarmDisplay
     * and getView.
     */
    static boolean AlarmNew = true;


    /**
     * Only looked up in the non-AlarmNew layout and left null otherwise, which is why alarmDisplay
     * touches bt_on_alarm only when AlarmNew is false.
     */
    Button bt_on_alarm, bt_del_alarm;
    TextView textV_alarm_select;

    ListView listView;
    AlarmSetAdapter adapter;

    //알람 시간설정TimePickerDialog 관련
    private TimePickerDialog.OnTimeSetListener listener2 = new TimePickerDialog.OnTimeSetListener(){
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Midnight is stored as hour 24, so a midnight alarm becomes "2400" and alarmDisplay
            // does not count it as an unset "0000" slot.
            if(hourOfDay == 0) hourOfDay = 24;
            // Builds the slot string from two zero-padded fields; for example 7:05 gives "0705"
            // and 0:30 gives "2430".
            switch(alarmSelcet){
                case 1:
                    DeviceControlActivity.strTimeAlarm1 = String.format("%02d",hourOfDay);
                    DeviceControlActivity.strTimeAlarm1 += String.format("%02d",minute);
                    break;
                case 2:
                    DeviceControlActivity.strTimeAlarm2 = String.format("%02d",hourOfDay);
                    DeviceControlActivity.strTimeAlarm2 += String.format("%02d",minute);
                    break;
                case 3:
                    DeviceControlActivity.strTimeAlarm3 = String.format("%02d",hourOfDay);
                    DeviceControlActivity.strTimeAlarm3 += String.format("%02d",minute);
                     break;
            }
            // Rows are redrawn first, then the shared send flag is raised for every time edit, in
            // either layout.
            alarmDisplay();
            DeviceControlActivity.TxDcommSetAlarm = true;
            Log.d(TAG, "Alarm1="+DeviceControlActivity.strTimeAlarm1 + " Alarm2="+DeviceControlActivity.strTimeAlarm2 + " Alarm3="+DeviceControlActivity.strTimeAlarm3);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Element 0 of a fresh stack trace is this method, so the log line carries this class and
        // method name.
        StackTraceElement[] stes = new Throwable().getStackTrace();
        String classmsg = stes[0].getClassName();
        Log.d(TAG, classmsg+" "+stes[0].getMethodName());

        ViewGroup rootView = null;
        // The AlarmNew layout has no on or delete buttons, so only the other branch looks them up.
        if(AlarmNew){
            // Inflate the layout for this fragment
            rootView = (ViewGroup) inflater.inflate(
                    R.layout.fragment_ctl_conv_alarm2, container, false);
        }else {
            // Inflate the layout for this fragment
            rootView = (ViewGroup) inflater.inflate(
                    R.layout.fragment_ctl_conv_alarm, container, false);

            bt_on_alarm = rootView.findViewById(R.id.bt_on_alarm);
            bt_del_alarm = rootView.findViewById(R.id.bt_del_alarm);
        }

        // Present in both layouts; on tablets the dimension (already in pixels) is multiplied by
        // MainActivity.fontSizeTable and applied as px, e.g. 20px times 1.5 gives 30px.
        textV_alarm_select = rootView.findViewById(R.id.textV_alarm_select);
        TextView textEtc1_Alarm = rootView.findViewById(R.id.textEtc1_Alarm);
        TextView textEtc2_Alarm = rootView.findViewById(R.id.textEtc2_Alarm);
        if(MainActivity.isTablet) {
            float fontSizeD = getResources().getDimension(R.dimen.text_time1_size) * MainActivity.fontSizeTable;
            textV_alarm_select.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeD);
            textEtc1_Alarm.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeD);
            fontSizeD = getResources().getDimension(R.dimen.text_time2_size) * MainActivity.fontSizeTable;
            textEtc2_Alarm.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeD);
        }

        listView = rootView.findViewById(R.id.listView);
        // The adapter must exist before the first alarmDisplay call, which clears and fills it.
        adapter = new AlarmSetAdapter();
        listView.setAdapter(adapter);
        //Setting listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // A whole-row click only logs; the real actions come from the listeners the
                // adapter puts on views inside each row.
                Log.d(TAG, "\ub9ac\uc2a4\ud2b8\ubdf0 \ud074\ub9ad: " + position);
            }
        });

        //리스트내의 버튼 클릭 콜백
        adapter.setOnButtonClickMyListener(new onButtonClickMyListener() {
            @Override
            public void onButtonSelectClick(ListViewItem item, int index) {
                Log.d(TAG, "\ub9ac\uc2a4\ud2b8\ub0b4\uc758 \ub77c\ub514\uc624\ubc84\ud2bc \ud074\ub9ad: index=" + index);
                // Index is the 0-based row, mapping to slots 1 to 3; any other index leaves the
                // flags unchanged but still redraws.
                switch (index) {
                    case 0:
                        if (select1)
                            select1 = false;
                        else
                            select1 = true;
                        break;
                    case 1:
                        if (select2)
                            select2 = false;
                        else
                            select2 = true;
                        break;
                    case 2:
                        if (select3)
                            select3 = false;
                        else
                            select3 = true;
                        break;
                }
                alarmDisplay();
                // In AlarmNew mode a selection is a per-alarm on/off, so each toggle raises the
                // send flag and enableAlarm becomes the OR of the three flags.
                if(AlarmNew) {
                    DeviceControlActivity.TxDcommSetAlarm = true;
                    if(select1 || select2 || select3)
                        enableAlarm = true;
                    else
                        enableAlarm = false;
                }
            }
            @Override
            public void onButtonTimeClick(ListViewItem item, int index) {
                Log.d(TAG, "\ub9ac\uc2a4\ud2b8\ub0b4\uc758 \uc2dc\uac04\ucd94\uac00\ubc0f \ubcc0\uacbd \ud074\ub9ad: index=" + index);
                // Stored in a field rather than passed along because listener2 only receives the
                // picked time and must know which slot to write.
                alarmSelcet = index+1;
                //TimePicker 의 초기화를 위한 시/분 값 추출
                int hourD = 0, minutesD = 0;
                switch(alarmSelcet){
                    case 1:
                        // Parsing needs the slot string to hold at least four digits; a shorter
                        // string makes substring throw.
                        hourD = Integer.parseInt(DeviceControlActivity.strTimeAlarm1.substring(0,2));
                        minutesD = Integer.parseInt(DeviceControlActivity.strTimeAlarm1.substring(2,4));
                        break;
                    case 2:
                        hourD = Integer.parseInt(DeviceControlActivity.strTimeAlarm2.substring(0,2));
                        minutesD = Integer.parseInt(DeviceControlActivity.strTimeAlarm2.substring(2,4));
                        break;
                    case 3:
                        hourD = Integer.parseInt(DeviceControlActivity.strTimeAlarm3.substring(0,2));
                        minutesD = Integer.parseInt(DeviceControlActivity.strTimeAlarm3.substring(2,4));
                        break;
                }
                // Converts the stored hour to the picker's 0 to 23 range: 24 becomes 0, so "2415"
                // opens at 00:15, while an hour of 0, as in "0000", opens at 12.
                if(hourD == 0)
                    hourD = 12;
                else if(hourD == 24)
                    hourD = 0;
                //TimePickerDialog 띄우기
                TimePickerDialog dialog2 = new TimePickerDialog(getActivity(), android.app.AlertDialog.THEME_HOLO_LIGHT, listener2, hourD, minutesD, false);
                // The last constructor argument false puts the dialog in 12-hour mode with the
                // HOLO light theme.
                dialog2.show();
            }
            @Override
            public void onButtonTimeAddClick(ListViewItem item, int index) {
                Log.d(TAG, "\ub9ac\uc2a4\ud2b8\ub0b4\uc758 \uc54c\ub78c\ucd94\uac00 \ud074\ub9ad: ");

                // Slots stay packed from slot 1 in the non-AlarmNew mode, so alarmCount names the
                // first empty one and gets a default time; with alarmCount 3 nothing changes, and
                // unlike a time edit no send flag is raised here.
                switch (alarmCount) {
                    case 0:
                        DeviceControlActivity.strTimeAlarm1 = "0610";
                        break;
                    case 1:
                        DeviceControlActivity.strTimeAlarm2 = "0620";
                        break;
                    case 2:
                        DeviceControlActivity.strTimeAlarm3 = "0630";
                        break;
                }
                alarmDisplay();
            }
        });

        // Only the non-AlarmNew layout has the select-all label and the on and delete buttons.
        if(!AlarmNew){
            //버튼 이벤트 설정
            //전체선택 클릭
            textV_alarm_select.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    Log.d(TAG, "\uc804\uccb4\uc120\ud0dd \ud074\ub9ad ");
                    // The choice rests on select1 alone: if slot 1 is selected all three are
                    // cleared, otherwise all three are set, whatever slots 2 and 3 were.
                    if (select1) {
                        select1 = false;
                        select2 = false;
                        select3 = false;
                    } else {
                        select1 = true;
                        select2 = true;
                        select3 = true;
                    }
                    alarmDisplay();
                }
            });

            //알람온 클릭
            bt_on_alarm.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    // Turning on is refused with a toast when all three slots are "0000"; turning
                    // off is always allowed, and the send flag is raised in every case, including
                    // a refusal.
                    if (enableAlarm != true) {
                        if(DeviceControlActivity.strTimeAlarm1.equals("0000") && DeviceControlActivity.strTimeAlarm2.equals("0000") && DeviceControlActivity.strTimeAlarm3.equals("0000")) {
                            Toast myToast = Toast.makeText(getActivity(), "[\uc548\ub0b4]\uc54c\ub78c\uc2dc\uac04 \ubbf8\uc124\uc815!!!", Toast.LENGTH_SHORT);
                            myToast.show();
                        }else{
                            enableAlarm = true;
                        }
                    } else {
                        enableAlarm = false;
                    }
                    alarmDisplay();
                    DeviceControlActivity.TxDcommSetAlarm = true;
                }
            });
            //알람삭제 클릭
            bt_del_alarm.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    Log.d(TAG, "\uc54c\ub78c\uc0ad\uc81c\ud074\ub9ad => \ucd5c\ucd08 \ub77c\ub514\uc624\ubc84\ud2bc:"+select1+select2+select3);
                    // Raises the send flag only if the alarm was on before this delete; deleting
                    // all three raises it regardless below.
                    if(enableAlarm)
                        DeviceControlActivity.TxDcommSetAlarm = true;
                    // Deletion moves remaining times toward slot 1 so the packed order that
                    // alarmDisplay and the add handler rely on holds; for example, with all three
                    // set and slots 1 and 2 selected, the slot 3 time moves to slot 1.
                    if (select1 && select2 && select3) {
                        alarmCount = 0;
                        enableAlarm = false;
                        DeviceControlActivity.TxDcommSetAlarm = true;
                        select1 = false;
                        select2 = false;
                        select3 = false;
                        DeviceControlActivity.strTimeAlarm1 = "0000";
                        DeviceControlActivity.strTimeAlarm2 = "0000";
                        DeviceControlActivity.strTimeAlarm3 = "0000";
                        Log.d(TAG, "\uc804\uccb4\uc120\ud0dd \uc0ad\uc81c");

                    } else if (select1 && select2) {
                        select1 = false;
                        select2 = false;
                        DeviceControlActivity.strTimeAlarm1 = DeviceControlActivity.strTimeAlarm3;
                        DeviceControlActivity.strTimeAlarm2 = "0000";
                        DeviceControlActivity.strTimeAlarm3 = "0000";
                    } else if (select1 && select3) {
                        select1 = false;
                        select3 = false;
                        DeviceControlActivity.strTimeAlarm1 = DeviceControlActivity.strTimeAlarm2;
                        DeviceControlActivity.strTimeAlarm2 = "0000";
                        DeviceControlActivity.strTimeAlarm3 = "0000";
                    } else if (select2 && select3) {
                        select2 = false;
                        select3 = false;
                        DeviceControlActivity.strTimeAlarm2 = "0000";
                        DeviceControlActivity.strTimeAlarm3 = "0000";
                    } else{
                        // Every pair and the triple are handled above, so here at most one flag is
                        // set; for example, with only select2, the slot 3 time moves to slot 2 and
                        // slot 3 is cleared.
                        if (select1) {
                            select1 = false;
                            DeviceControlActivity.strTimeAlarm1 = DeviceControlActivity.strTimeAlarm2;
                            DeviceControlActivity.strTimeAlarm2 = DeviceControlActivity.strTimeAlarm3;
                            DeviceControlActivity.strTimeAlarm3 = "0000";
                        }
                        if (select2) {
                            select2 = false;
                            DeviceControlActivity.strTimeAlarm2 = DeviceControlActivity.strTimeAlarm3;
                            DeviceControlActivity.strTimeAlarm3 = "0000";
                        }
                        if (select3) {
                            select3 = false;
                            DeviceControlActivity.strTimeAlarm3 = "0000";
                        }
                    }
                    // If no time remains the alarm is switched off, though this step raises no
                    // send flag itself.
                    if(DeviceControlActivity.strTimeAlarm1.equals("0000") && DeviceControlActivity.strTimeAlarm2.equals("0000") && DeviceControlActivity.strTimeAlarm3.equals("0000"))
                        enableAlarm = false;
                    alarmDisplay();
                }
            });
        }
        // Initial fill of the list from the current static state.
        alarmDisplay();
        return rootView;
    }

    /**
     * Redraws the on button (non-AlarmNew only) and rebuilds every row from the slot strings and
     * select flags, so it can be called after any state change.
     */
    public void alarmDisplay(){
        if(!AlarmNew) {
            if (enableAlarm) {
                bt_on_alarm.setBackgroundResource(R.mipmap.a11_autoon);
            } else {
                bt_on_alarm.setBackgroundResource(R.mipmap.a11_autooff);
            }
        }

        // Rows are never edited in place; the list is cleared and fully derived again each time.
        adapter.deleteItemAll();
        if(AlarmNew){
            alarmCount = 3;
        }else {
            //알람갯수 판단
            alarmCount = 0;
            if (!DeviceControlActivity.strTimeAlarm1.equals("0000"))
                alarmCount++;
            if (!DeviceControlActivity.strTimeAlarm2.equals("0000"))
                alarmCount++;
            if (!DeviceControlActivity.strTimeAlarm3.equals("0000"))
                alarmCount++;
        }
        // Shows the first alarmCount slots, trusting them to be packed from slot 1, plus an add
        // row when fewer than three exist; for example a count of 2 yields slot 1, slot 2, then
        // the add row.
        switch (alarmCount) {
            case 0:
                adapter.addItem();
                break;
            case 1:
                adapter.addItem(DeviceControlActivity.strTimeAlarm1, select1);
                adapter.addItem();
                break;
            case 2:
                adapter.addItem(DeviceControlActivity.strTimeAlarm1, select1);
                adapter.addItem(DeviceControlActivity.strTimeAlarm2, select2);
                adapter.addItem();
                break;
            case 3:
                adapter.addItem(DeviceControlActivity.strTimeAlarm1, select1);
                adapter.addItem(DeviceControlActivity.strTimeAlarm2, select2);
                adapter.addItem(DeviceControlActivity.strTimeAlarm3, select3);
                break;
        }

        // Tells the ListView to re-query count, types and views after the rebuild.
        adapter.notifyDataSetChanged();
    }

    //리스트 버튼 클릭 리스너
    public interface onButtonClickMyListener {
        /**
         * Each callback receives the row's item and its 0-based position.
         */
        void onButtonSelectClick(ListViewItem item, int position);
        void onButtonTimeClick(ListViewItem item, int position);
        void onButtonTimeAddClick(ListViewItem item, int position);
    }

    // Adapter 생성
    class AlarmSetAdapter extends BaseAdapter {
        // Adapter에 추가된 데이터를 저장하기 위한 ArrayList

        private ArrayList<ListViewItem> listViewItemList = new ArrayList<ListViewItem>();

        //버튼 클릭 콜백 선언
        private onButtonClickMyListener adptCallback = null;

        public AlarmSetAdapter() {

        }

        // 아이템 데이터 추가를 위한 함수.
        public void addItem(String time, boolean radioCheck) {
            // Builds a time row carrying its select state for the row image.
            ListViewItem item = new ListViewItem();
            item.setType(ITEM_VIEW_TYPE_SET);
            item.setTime(time);
            item.setRadioCheck(radioCheck);
            listViewItemList.add(item);
        }
        /**
         * Same as the two-argument form, but select keeps the default false.
         */
        public void addItem(String time) {
            ListViewItem item = new ListViewItem();
            item.setType(ITEM_VIEW_TYPE_SET);
            item.setTime(time);
            listViewItemList.add(item);
        }
        /**
         * The add row carries no time; getView never reads a time for this type.
         */
        public void addItem() {
            ListViewItem item = new ListViewItem();
            item.setType(ITEM_VIEW_TYPE_ADD);
            listViewItemList.add(item);
        }
        public void deleteItemAll() {
            listViewItemList.clear();
        }


        public void setOnButtonClickMyListener(onButtonClickMyListener callback) {
            // Row clicks reach the fragment only through this callback; the select and time
            // handlers skip the call when it is null.
            this.adptCallback = callback;
        }

        /**
         * 아이템 타입 개수 리턴
         */
        @Override
        public int getViewTypeCount() {
            // BaseAdapter requires every value from getItemViewType to fall in 0 to this count
            // minus 1, which ADD=0 and SET=1 satisfy.
            return MAX_ITEM_COUNT;
        }

        /**
         * position 위치 아이템 타입 리턴
         * @param position : position
         * @return int
         */
        @Override
        public int getItemViewType(int position) {
            return listViewItemList.get(position).getType();
        }

        // 커스텀 레이아웃에 대한 값과 타입 설정.
        private static final int ITEM_VIEW_TYPE_ADD = 0;
        /**
         * Type values double as view-type ids for the ListView's view recycling, so they must stay
         * below MAX_ITEM_COUNT.
         */
        private static final int ITEM_VIEW_TYPE_SET = 1;
        private static final int MAX_ITEM_COUNT = 2;



        // Adapter에 사용된 데이터의 개수를 리턴
        @Override
        public int getCount() {
            return listViewItemList.size();
        }



        // position에 위치한 데이터를 화면에 출력하는 데 사용될 View를 리턴
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Context context = parent.getContext();


            // 지정한 위치(position)에 있는 아이템 타입
            int viewType = getItemViewType(position);

            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = convertView;
            // 지정한 위치(position)에 있는 데이터 리턴
            ListViewItem listViewItem = listViewItemList.get(position);

            // Inflates one of two layouts according to the row type.
            switch (viewType) {
                case ITEM_VIEW_TYPE_ADD:
                    v = mInflater.inflate(R.layout.timeadd_item, parent, false);
                    ImageButton addAlarmButton = v.findViewById(R.id.bt_add_alarm) ;
                    addAlarmButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The position captured when the row was bound picks the item, so the
                            // click reports that row's index.
                            ListViewItem item = listViewItemList.get(position);
                            adptCallback.onButtonTimeAddClick(item,position);
                        }
                    });
                    break;
                case ITEM_VIEW_TYPE_SET:
                    v = mInflater.inflate(R.layout.timeset_item, parent, false);
                    ImageView SelectImageView = v.findViewById(R.id.imgView_slect) ;
                    SelectImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (adptCallback != null) {
                                ListViewItem item = listViewItemList.get(position) ;
                                adptCallback.onButtonSelectClick(item, position);
                            }
                        }
                    });
                    // The row image shows on/off icons in AlarmNew mode and check marks otherwise,
                    // following the item's select state.
                    boolean radioSetCheck = listViewItem.getSelect();
                    if(AlarmNew) {
                        if (radioSetCheck)
                            SelectImageView.setImageResource(R.mipmap.a11_autoon);
                        else
                            SelectImageView.setImageResource(R.mipmap.a11_autooff);
                    }else {
                        if (radioSetCheck)
                            SelectImageView.setImageResource(R.mipmap.a11_checkon);
                        else
                            SelectImageView.setImageResource(R.mipmap.a11_checkoff);
                    }
                    TextView iconTextView = v.findViewById(R.id.textV_TimeAlarm) ;
                    iconTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (adptCallback != null) {
                                ListViewItem item = listViewItemList.get(position) ;
                                adptCallback.onButtonTimeClick(item, position);
                            }
                        }
                    });
                    TextView tv1 = v.findViewById(R.id.bt_TimeAM);
                    TextView tv2 = v.findViewById(R.id.bt_TimePM);
                    // Tablet scaling multiplies the dimension pixels by the same factor used in
                    // onCreateView.
                    if(MainActivity.isTablet) {
                        float fontSizeD = getResources().getDimension(R.dimen.text_time2_size) * MainActivity.fontSizeTable;
                        tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeD);
                        tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeD);
                        fontSizeD = getResources().getDimension(R.dimen.text_time3_size) * MainActivity.fontSizeTable;
                        iconTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeD);
                    }
                    // setCompoundDrawables draws nothing for a drawable without bounds, so each is
                    // sized to its intrinsic width and height first.
                    Drawable d1 = v.getResources().getDrawable(R.mipmap.a11_am);
                    d1.setBounds(0, 0, d1.getIntrinsicWidth(), d1.getIntrinsicHeight());
                    Drawable d2 = v.getResources().getDrawable(R.mipmap.a11_pm);
                    d2.setBounds(0, 0, d2.getIntrinsicWidth(), d2.getIntrinsicHeight());

                    // Turns the 24-hour slot string into a 12-hour label, with tv1 getting the
                    // current half's icon and tv2 the other: "2405" shows "12:05" with am on tv1,
                    // "1430" shows "02:30" with pm on tv1, "1200" shows pm, and "0915" shows am.
                    int hourD = Integer.parseInt(listViewItem.getTime().substring(0,2));
                    if(hourD == 24){
                        iconTextView.setText(String.format("%02d",12)+":"+listViewItem.getTime().substring(2,4));
                        tv1.setCompoundDrawables(null, null, d1, null);
                        tv2.setCompoundDrawables(null, null, d2, null);
                    }else if(hourD > 12) {
                        hourD -= 12;
                        iconTextView.setText(String.format("%02d",hourD)+":"+listViewItem.getTime().substring(2,4));
                        tv1.setCompoundDrawables(null, null, d2, null);
                        tv2.setCompoundDrawables(null, null, d1, null);
                    }else {
                        iconTextView.setText(listViewItem.getTime().substring(0, 2)+":"+listViewItem.getTime().substring(2,4));
                        if (hourD == 12) {
                            tv1.setCompoundDrawables(null, null, d2, null);
                            tv2.setCompoundDrawables(null, null, d1, null);
                        } else {
                            tv1.setCompoundDrawables(null, null, d1, null);
                            tv2.setCompoundDrawables(null, null, d2, null);
                        }
                    }
                    break;
            }

            return v;

        }

        // 지정한 위치(position)에 있는 데이터와 관계된 아이템(row)의 ID를 리턴 : 필수 구현
        @Override
        public long getItemId(int position) {
            // Rows have no stable identity, so the position serves as the id.
            return position;
        }

        // 지정한 위치(position)에 있는 데이터 리턴 : 필수 구현
        @Override
        public Object getItem(int position) {
            return listViewItemList.get(position);
        }
    }

    /* 아이템을 세트로 담기 위한 어떤 클래스 생성. */
    public class ListViewItem {
        /**
         * Row kind, ITEM_VIEW_TYPE_ADD or ITEM_VIEW_TYPE_SET, returned by getItemViewType.
         */
        private int type;
        private Drawable iconDrawable;
        /**
         * Slot string in "HHMM" form, read by getView for time rows.
         */
        private String strTime;
        /**
         * Selection state for the row image, set through setRadioCheck.
         */
        private boolean select;

        public void setType(int type) {
            this.type = type;
        }
        public void setIcon(Drawable icon) {
            iconDrawable = icon ;
        }
        public void setTime(String time) {
            strTime = time ;
        }
        public void setRadioCheck(boolean s)
        {
            select = s;
        }

        public int getType() {
            return this.type;
        }
        public Drawable getIcon() {
            return this.iconDrawable ;
        }
        public String getTime() {
            return this.strTime;
        }
        public boolean getSelect()
        {
            return this.select;
        }



    }
}
