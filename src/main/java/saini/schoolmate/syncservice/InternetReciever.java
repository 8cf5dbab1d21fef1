/*
 * On every broadcast it is registered for, it asks InternetConnection whether the device is
 * online. Only then does it have SchSysncData upload the rows waiting to go to the server.
 */
package saini.schoolmate.syncservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dbconnect.InternetConnection;
import saini.schoolmate.sqlSync.SchSysncData;

public class InternetReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (InternetConnection.checkConnection(context)) {
            SchSysncData.UploadWaitingRows(context);
        }
    }
}
