/*
 * Logs broadcasts about the connection state: onReceive compares the intent action with two fixed
 * action strings and writes one verbose log line for a successful or a failed connection, ignoring
 * any other action.
 */
package xiao.com.speechgame.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 接收应用状态相关广播用于测试参考
 */

public class MessageReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
        if (action.equals("com.evrovan.pushservice.action.pushstate.conn")) {//长连接连接成功广播
            Log.v("TAG", "demo-receive-state-conn");
        } else if (action.equals("com.evrovan.pushservice.action.pushstate.unconn")) {//长连接失败广播
            Log.v("TAG", "demo-receive-state-unconn");
        }
	}
}
