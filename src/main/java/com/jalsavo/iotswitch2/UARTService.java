package com.jalsavo.iotswitch2;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class UARTService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
