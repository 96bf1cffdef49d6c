/*
 * Receives Baidu push bind results and stores the channelId under ConstantValue.CHANNELID only
 * when errorCode is 0, so a failed bind keeps any earlier value.
 */
package com.obnelia.neighborhoodapp.utils;

import android.content.Context;

import com.baidu.android.pushservice.PushMessageReceiver;

/**
 * 推送消息接收: 绑定成功后保存 channelId, 注册/登录时上传
 */
public class PushReceiver extends PushMessageReceiver {

    @Override
    public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
        if (errorCode == 0) {
            SharedPreferencesUtil.saveStringData(context, ConstantValue.CHANNELID, channelId);
        }
    }
}
