package saini.schoolmate.syncservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InternetReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
