/*
 * Shows a waiting screen while DeviceControlActivity connects to a switch. The screen has a room
 * picture chosen from DeviceControlActivity.mRoomNumber and a status line refreshed by a 15-second
 * countdown that ticks once a second. Each tick reads static flags on DeviceControlActivity and
 * MainActivity to pick the message and stops the timer once the first exchange is done. In
 * display-test mode it switches the activity to the control screen after five ticks. If the
 * countdown runs out with no first exchange, the control activity is finished, and the static
 * timer is cancelled when the view is destroyed.
 */
package com.jalsavo.iotswitch2;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class FragmentConnecting extends Fragment {
    private final static String TAG = "MyBLE2";
    /**
     * Because the field is static, only the most recently created timer is reachable here, and
     * onDestroyView cancels whichever one it holds.
     */
    public static CountDownTimer timer ;
    ImageView imageView2;
    TextView textView3;
    DeviceControlActivity ctlMainActivity;
    /**
     * Tick counter shown in the status text. It is reset when a view is built, when the timer is
     * cancelled and in onFinish, and the Handler below also increments it.
     */
    int cnt = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ctlMainActivity =((DeviceControlActivity) getActivity());
        // Element 0 of a new Throwable's stack trace is the current frame, so this logs this class
        // and onCreateView.
        StackTraceElement[] st = new Throwable().getStackTrace();
        StackTraceElement ste = st[0];
        String _Class_Name = ste.getClassName();
        String _Method_Name = ste.getMethodName();
        Log.d(TAG, _Class_Name + " " + _Method_Name);

        cnt=0;

        Log.d(TAG, "CountDownTimer 15s Start!!");
        //---------------카운트다운 시작--------------------------------------------15000은 총시간, 1000은 주기
        timer = new CountDownTimer(15000, 1000) {
            public void onTick(long millisUntilFinished) {
                cnt++;
                Log.d(TAG, "CountDownTimer onTick() cnt=" + cnt);
                // Later setText calls overwrite earlier ones, so the registration-wait message
                // beats the connect messages and display-test mode beats all of them.
                if(DeviceControlActivity.isCommFirstEnd) {
                    textView3.setText("스위치와 동기화중입니다 #" + cnt);
                }else {
                    // A cnt above 13 falls in the last seconds of the 15-second window, where the
                    // text reports that the connection failed.
                    if(cnt > 13){
                        textView3.setText("스위치에 연결할 수 없습니다 #" + cnt);
                    }else{
                        textView3.setText("스위치에 연결중입니다 #" + cnt);
                    }
                }
                if(DeviceControlActivity.mDeviceAddress.equals("0")) {
                    textView3.setText("스위치 [설정]버튼을 길게 누르세요 \n 등록대기중입니다 #" + cnt);
                }

                if(MainActivity.isDisplayTest){
                    textView3.setText("BLE연결없이 화면전환테스트 \n 잠시기다리세요 #" + cnt);
                    if(cnt == 5){
                        timer.cancel(); //timer 정지
                        cnt=0;
                        ctlMainActivity.onFragmentChanged(R.integer.Display_CtlMain) ;
                    }
                }

                // Cancelling here means onFinish never runs once the first exchange has ended, so
                // the activity is not closed.
                if(DeviceControlActivity.isCommFirstEnd){
                    timer.cancel(); //timer 정지
                    Log.d(TAG, "-->CountDownTimer Cancel!!");
                    cnt=0;
                }
            }

            public void onFinish() {
                Log.d(TAG, "-->CountDownTimer onFinish()");
                cnt=0;
                // The flag is checked again because it may have turned true after the last tick.
                if(!DeviceControlActivity.isCommFirstEnd){
                    Log.d(TAG, "Connecting Stop!!");
                    DeviceControlActivity.ctlActivity.finish();
                }

            }
        };//timer 생성
        timer.start();

        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_connecting, container, false); //새로 만든 rootView를 최종 출력한다.
        textView3 = rootView.findViewById(R.id.textView3);
        imageView2 = rootView.findViewById(R.id.imageView2);

        if(MainActivity.isTablet) {
            float mFontTableSize = this.getResources().getDimension(R.dimen.text_title_size);
            // getDimension returns pixels, hence COMPLEX_UNIT_PX, and the size is scaled by
            // MainActivity.fontSizeTable for tablets.
            textView3.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontTableSize * MainActivity.fontSizeTable);
        }

        connectDisplay();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        timer.cancel();     // 화면을 떠나면 카운트다운도 멈춘다
        super.onDestroyView();
    }

    /**
     * Shows a horizontal progress dialog at the bottom of the screen while doInBackground polls
     * DeviceControlActivity.isCommInitEnd once a second; onPostExecute dismisses it.
     */
    private class CheckTypeTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog asyncDialog = new ProgressDialog(
                getActivity());

        @Override
        protected void onPreExecute() {
            Log.d(TAG, "CheckTypeTask onPreExecute");
            // 프로그레스 다이얼로그 타입 설정
            asyncDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // 프로그레스 다이얼로그 메시지 설정
            asyncDialog.setMessage("데이터 동기화중입니다");
            // 프로그레스 다이얼로그 보여주기
            asyncDialog.show();
            asyncDialog.getWindow().setGravity(Gravity.BOTTOM);

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            // 프로그레스 다이얼로그 없애기
            asyncDialog.dismiss();
            Log.d(TAG, "CheckTypeTask onPostExecute");
            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(Void... arg0) { //Background 작업을 처리하는 곳, UI는 불가하다.
            // Runs at most 9 rounds, setting progress from 10 to 90 before each one-second sleep.
            // It jumps to 100 and stops early when init ends, and an interrupt also ends the loop.
            for (int i = 1; i < 10; i++) {
                try {
                    // 프로그레스 다이얼로그 퍼센티지 설정
                    asyncDialog.setProgress(i * 10);
                    // 작업에 1초가 걸린다고 가정
                    Thread.sleep(1000);
                    Log.d(TAG, "doInBackground 진행중#" + i);
                    if(DeviceControlActivity.isCommInitEnd) {
                        asyncDialog.setProgress(100);
                        break;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }

            return null;
        }

    }

    public void connectDisplay() {
        Log.d(TAG, "mRoomNumber=" + DeviceControlActivity.mRoomNumber);
        // parseInt throws NumberFormatException if mRoomNumber is not a whole number. Rooms 4 to 6
        // share one bedroom image, and any other number keeps the layout's image.
        switch (Integer.parseInt(DeviceControlActivity.mRoomNumber)) {
            case 1:
                imageView2.setImageResource(R.mipmap.a3_loading1_livingroom);
                break;
            case 2:
                imageView2.setImageResource(R.mipmap.a3_loading2_kitchen);
                break;
            case 3:
                imageView2.setImageResource(R.mipmap.a3_loading3_ownersbedroom);
                break;
            case 4:
            case 5:
            case 6:
                imageView2.setImageResource(R.mipmap.a3_loading4_bedroom);
                break;
            default:
                break;
        }
    }


    // 1초마다 cnt를 증가시키는 Handler
    Handler handler =     new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ProgressDialog mDialog = new ProgressDialog(getActivity());
            cnt++;
            Log.d(TAG, "handler=" + handler+ " cnt="+cnt);
            // Re-posting from inside handleMessage keeps this running every second once a first
            // message is sent, until the messages are removed.
            handler.sendEmptyMessageDelayed(0, 1000); //1000 = 1초
        }
    };





}
