/*
 * Stand-in for the Baidu Cloud Push client library (com.baidu.android.pushservice.PushManager),
 * written for this app from its one call, PushManager.startWork(Context, int, String). The real
 * library is not served by any package registry.
 *
 * It plays the push service's part of a bind: it gives this install a channel id (made once at
 * random and kept in its own SharedPreferences, so it stays the same across runs) and hands the
 * result to the app's receiver by a broadcast, the way the service does, with action
 * PushMessageReceiver.ACTION_RECEIVE and method "method_bind".
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.security.SecureRandom;

public class PushManager {

    private static final String PREFS = "com.baidu.android.pushservice.stand_in";
    private static final String KEY_CHANNEL_ID = "channel_id";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_APP_ID = "app_id";
    private static final String KEY_API_KEY = "api_key";

    /** Error code handed to onBind when no api key was given. */
    static final int ERROR_NO_API_KEY = 10001;

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Binds this install to the push service and reports the bind to the app's receiver.
     *
     * @param context   any context of the app
     * @param loginType the login type (0 = api key)
     * @param apiKey    the app's api key
     */
    public static void startWork(Context context, int loginType, String apiKey) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE);
        intent.setPackage(app.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_METHOD, PushMessageReceiver.METHOD_BIND);
        intent.putExtra(PushMessageReceiver.EXTRA_REQUEST_ID, randomDigits(10));
        if (TextUtils.isEmpty(apiKey)) {
            intent.putExtra(PushMessageReceiver.EXTRA_ERROR, ERROR_NO_API_KEY);
        } else {
            SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            String channelId = prefs.getString(KEY_CHANNEL_ID, null);
            if (channelId == null) {
                // Same shape as a service channel id: 19 digits, no leading zero.
                channelId = (1 + RANDOM.nextInt(9)) + randomDigits(18);
                editor.putString(KEY_CHANNEL_ID, channelId);
            }
            String userId = prefs.getString(KEY_USER_ID, null);
            String appId = prefs.getString(KEY_APP_ID, null);
            // A new api key is a new app on the service side, so it gets its own user id and app id.
            if (userId == null || appId == null || !apiKey.equals(prefs.getString(KEY_API_KEY, null))) {
                userId = (1 + RANDOM.nextInt(9)) + randomDigits(17);
                appId = (1 + RANDOM.nextInt(9)) + randomDigits(6);
                editor.putString(KEY_USER_ID, userId);
                editor.putString(KEY_APP_ID, appId);
                editor.putString(KEY_API_KEY, apiKey);
            }
            editor.apply();
            intent.putExtra(PushMessageReceiver.EXTRA_ERROR, 0);
            intent.putExtra(PushMessageReceiver.EXTRA_APP_ID, appId);
            intent.putExtra(PushMessageReceiver.EXTRA_USER_ID, userId);
            intent.putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, channelId);
        }
        app.sendBroadcast(intent);
    }

    private static String randomDigits(int count) {
        StringBuilder sb = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }
}
