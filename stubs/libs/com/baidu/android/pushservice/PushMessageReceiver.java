/*
 * Stand-in for the Baidu Cloud Push client library's receiver base class
 * (com.baidu.android.pushservice.PushMessageReceiver), written for this app. Only the bind
 * callback exists, the only one the app needs: onReceive turns the bind broadcast sent by
 * PushManager.startWork into a call of onBind.
 */
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    /** Action of the broadcasts the push service sends to the app. */
    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";

    static final String EXTRA_METHOD = "method";
    static final String METHOD_BIND = "method_bind";
    static final String EXTRA_ERROR = "error_msg";
    static final String EXTRA_APP_ID = "appid";
    static final String EXTRA_USER_ID = "user_id";
    static final String EXTRA_CHANNEL_ID = "channel_id";
    static final String EXTRA_REQUEST_ID = "request_id";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_RECEIVE.equals(intent.getAction())) {
            return;
        }
        if (METHOD_BIND.equals(intent.getStringExtra(EXTRA_METHOD))) {
            onBind(context,
                    intent.getIntExtra(EXTRA_ERROR, 0),
                    intent.getStringExtra(EXTRA_APP_ID),
                    intent.getStringExtra(EXTRA_USER_ID),
                    intent.getStringExtra(EXTRA_CHANNEL_ID),
                    intent.getStringExtra(EXTRA_REQUEST_ID));
        }
    }

    /**
     * Called with the result of PushManager.startWork.
     *
     * @param errorCode 0 when the bind succeeded; the ids are null otherwise
     */
    public abstract void onBind(Context context, int errorCode, String appid, String userId,
                                String channelId, String requestId);
}
