package com.jalsavo.iotswitch2;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootStartReceiver extends BroadcastReceiver {
    private static final String TAG = "MyBLE2";

    @Override
    public void onReceive(Context context, Intent intent) {

        boolean service_running = false;

        Log.d(TAG, "===>BootStartReceiver onReceive()");

        String packageName = context.getPackageName();
        String mServiceName = packageName + ".CheckAlarmTime";    // 확인할 서비스의 클래스명

        Log.d(TAG, "BootStartReceiver: PackageName=" + packageName + " mServiceName=" + mServiceName);

        // 서비스가 동작하고 있는지 체크한다.

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(200))
        {
            // 지금 꺼내온 서비스가 우리가 찾고자 하는 서비스 이름과 일치하는 지 확인
            if (service.service.getClassName().equals(mServiceName))
            {
                // 이미 서비스가 동작 중
                service_running = true;
                break;
            }
        }

        if(!service_running){
            // 서비스가 동작하고 있지 않은 경우엔 서비스를 시작한다.
            context.startService(new Intent(context, CheckAlarmTime.class));    // 서비스 동작 코드
            Log.d(TAG, "####### BootStartReceiver : Service(CheckAlarmTime) Start");

        } else {
            Log.d(TAG, "####### BootStartReceiver : BG thread(CheckAlarmTime) aleady running");
        }
    }

}
