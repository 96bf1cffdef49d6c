/*
 * Serves as OkHttp's cookie jar: cookies from each response go into a PersistentCookieStore and
 * are returned from it for later requests. Both directions also copy the first cookie's name and
 * value into SharedPreferences under COOKIEKEY and COOKIEVALUE. A PHONECHANGE preference flag,
 * read on every request, makes one request go out without cookies and then resets itself.
 */
package com.obnelia.neighborhoodapp.utils;

import android.content.Context;

import com.obnelia.neighborhoodapp.base.EApplication;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class CookiesManager implements CookieJar {
    private PersistentCookieStore cookieStore;
    private Context mContext;


    public CookiesManager(Context context) {
        mContext=context;
        if (cookieStore == null) {
            cookieStore = new PersistentCookieStore(mContext);
        }

    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // Only the first cookie in the list is recorded in preferences: with cookies a and b, a's
        // name and value are saved, while both go into the store.
        if(cookies!=null&&cookies.size()>0)
        {
            //得到cookie
            String name = cookies.get(0).name();
            String value = cookies.get(0).value();
            //保存请求cookie
            SharedPreferencesUtil.saveStringData(EApplication.getContext(),ConstantValue.COOKIEKEY,name);
            SharedPreferencesUtil.saveStringData(EApplication.getContext(),ConstantValue.COOKIEVALUE,value);
        }
        if (cookies != null && cookies.size() > 0) {
            for (Cookie cookie : cookies) {
                System.out.println("saveFromResponse:cookie.name ="+cookie.name()+",domain="+cookie.domain());
                cookieStore.add(url, cookie);
            }
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> cookies = cookieStore.get(url);
        //可以逻辑判断，切换可以clear
        //验证码登录
        boolean phoneChange = SharedPreferencesUtil.getBoolData(EApplication.getContext(), ConstantValue.PHONECHANGE,false);
        // One-shot: when the flag is true, this request sends an emptied list and the flag is
        // written back to false, so the next request loads cookies again.
        if(phoneChange)
        {
            //清除缓存
            cookies.clear();
            //记得清除标记
            SharedPreferencesUtil.saveBoolData(EApplication.getContext(),ConstantValue.PHONECHANGE,false);
        }

        //保存第一个cookie的名和值
        if(cookies!=null&&cookies.size()>0)
        {
            //得到cookie
            String name = cookies.get(0).name();
            String value = cookies.get(0).value();
            //保存请求cookie
            SharedPreferencesUtil.saveStringData(EApplication.getContext(),ConstantValue.COOKIEKEY,name);
            SharedPreferencesUtil.saveStringData(EApplication.getContext(),ConstantValue.COOKIEVALUE,value);
        }
        for (Cookie cookie : cookies) {
            System.out.println("loadForRequest:cookie.name ="+cookie.name()+",domain="+cookie.domain());
        }
        return cookies;
    }
}
