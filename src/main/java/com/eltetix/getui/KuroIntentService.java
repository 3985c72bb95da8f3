/*
 * Receives push-service callbacks in a background service and passes each one to the running game
 * activity through KuroPushIntentServiceCallBack, as a callback name plus one string argument.
 * Each handler flattens its input into that string. Numbers are joined to an empty string, the
 * online flag becomes "true" or "false", and notification details become comma-separated key=value
 * pairs. Each handler calls GameActivity.Get() at the moment of the event, so it needs that
 * accessor to return a live activity whenever the push service delivers one.
 */
package com.eltetix.getui;

import android.content.Context;
import android.util.Log;

import com.epicgames.ue4.GameActivity;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public class KuroIntentService extends GTIntentService {
    private String serviceTag = "KuroPushIntentService";

    public KuroIntentService() {

    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        GameActivity.Get().KuroPushIntentServiceCallBack("onReceiveServicePid","" + pid);
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.e(TAG, "onReceiveClientId -> " + "clientid = " + clientid);
        GameActivity.Get().KuroPushIntentServiceCallBack("onReceiveClientId",clientid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        // The payload is decoded with the platform default charset and is only written to the
        // debug log. The forwarded string carries just the two ids, e.g. taskId=t1,messageId=m1.
        byte[] payload = msg.getPayload();
        String data = new String(payload);

        Log.d(TAG, "receiver payload = " + data);

        String ret = "";
        ret += "taskId=" + msg.getTaskId();
        ret += ",messageId=" + msg.getMessageId();

        GameActivity.Get().KuroPushIntentServiceCallBack("onReceiveMessageData",ret);
    }


    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        String arg = "false";
        if(online) {
            arg = "true";
        }
        GameActivity.Get().KuroPushIntentServiceCallBack("onReceiveOnlineState",arg);
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        Log.d(TAG, "onReceiveCommandResult -> " + cmdMessage);
        int action = cmdMessage.getAction();
        // Only the command's action code is forwarded, as decimal text. The full message object
        // goes only to the debug log.
        GameActivity.Get().KuroPushIntentServiceCallBack("onReceiveCommandResult", "" + action);
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
        String arg = "";
        // Builds appId=...,taskId=...,messageId=...,pkg=...,cid=...,content=...,title=... in this
        // fixed order. Values are not escaped, and a null getter result appears as the text null.
        arg = "appId=" + msg.getAppid() +
                ",taskId=" + msg.getTaskId() +
                ",messageId=" + msg.getMessageId() +
                ",pkg=" + msg.getPkgName() +
                ",cid=" + msg.getClientId() +
                ",content=" + msg.getContent() +
                ",title=" + msg.getTitle();
        GameActivity.Get().KuroPushIntentServiceCallBack("onNotificationMessageArrived",arg);
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
        String arg = "";
        arg += "appId=" + msg.getAppid() +
                ",taskId=" + msg.getTaskId() +
                ",messageId=" + msg.getMessageId() +
                ",pkg=" + msg.getPkgName() +
                ",cid=" + msg.getClientId() +
                ",content=" + msg.getContent() +
                ",title=" + msg.getTitle();
        GameActivity.Get().KuroPushIntentServiceCallBack("onNotificationMessageClicked",arg);
    }
}
