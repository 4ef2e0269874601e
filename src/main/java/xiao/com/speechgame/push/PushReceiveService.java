/*
 * Handles intents delivered by starting the service, not by binding it. onStartCommand switches on
 * the intent action and logs each of four known actions. For the bind action it also stores the
 * delivered client id in PushPrefs so other code can read it later.
 */
package xiao.com.speechgame.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import xiao.com.speechgame.prefs.PushPrefs;

/**
 *@类描述 接收service的广播，用于测试参考
 *
 */
public class PushReceiveService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (action.equals("com.evrovan.pushservice.action.message.RECEIVE")) {//收到消息
                Log.v("TAG", "pushTest-service-message-receive");
            } else if (action.equals("com.evrovan.pushservice.action.bind.RECEIVE")) {//帮定帐号
                Log.v("TAG", "pushTest-service-bind-receive");
                Log.v("TAG", "clientid=" + intent.getStringExtra("clientid"));
                // The clientid extra is read a second time here; if the extra is missing,
                // getStringExtra returns null and that null is stored.
                PushPrefs.getInstance(this).setClientId(intent.getStringExtra("clientid"));
            } else if (action.equals("com.evrovan.pushservice.action.notification.SHOW_ACK")){//收到通知消息
                Log.d("xiao1","nid="+intent.getIntExtra("message_key",0));
            } else if(action.equals("com.evrovan.pushservice.action.message.CLICK")){//点击收到的消息
                Log.v("TAG","pushTest-service-message-click");
            }
        } else {
            Log.v("TAG", "pushmap intent == null");
        }
        // START_STICKY asks the system to restart the service after it is killed, and such a
        // restart can deliver a null intent, which the branch above handles.
        return Service.START_STICKY;
    }

}
