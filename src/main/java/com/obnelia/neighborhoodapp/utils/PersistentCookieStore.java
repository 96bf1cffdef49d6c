/*
 * Keeps OkHttp Cookie values in a single preferences file: add writes or removes one entry per
 * cookie identity, and get scans every entry, deletes those that are expired or no longer decode,
 * and returns those matching the URL.
 */
package com.obnelia.neighborhoodapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * 持久化的 cookie 存储, 保存在 SharedPreferences 中.
 * 每个 cookie 以 "名称|域|路径" 为键, 值为 "主机\n" + cookie 文本; 读取时用 Cookie.parse 还原.
 * 每次都读写 SharedPreferences, 所以多个实例看到的是同一份 cookie.
 */
public class PersistentCookieStore {
    private static final String COOKIE_PREFS = "cookies_prefs";
    /**
     * The lock is static so that separate instances, which share the same preferences file, also
     * serialise their read-modify-write steps.
     */
    private static final Object LOCK = new Object();

    private final SharedPreferences cookiePrefs;

    public PersistentCookieStore(Context context) {
        cookiePrefs = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * 保存 cookie, 同名(同域同路径)的旧值被替换; 已过期的 cookie 表示删除
     */
    public void add(HttpUrl url, Cookie cookie) {
        // For a cookie named sid with domain d and path /, the key is "sid|d|/", so the same name
        // on another path is a separate entry.
        String key = cookieKey(cookie);
        synchronized (LOCK) {
            SharedPreferences.Editor editor = cookiePrefs.edit();
            if (isExpired(cookie)) {
                editor.remove(key);
            } else {
                editor.putString(key, url.host() + "\n" + cookie.toString());
            }
            // commit writes synchronously while the lock is still held.
            editor.commit();
        }
    }

    /**
     * 返回与 url 匹配且未过期的 cookie; 返回的列表可修改
     */
    public List<Cookie> get(HttpUrl url) {
        List<Cookie> result = new ArrayList<Cookie>();
        synchronized (LOCK) {
            SharedPreferences.Editor editor = null;
            for (Map.Entry<String, ?> entry : cookiePrefs.getAll().entrySet()) {
                Cookie cookie = decode(entry.getValue());
                // Removals are collected in one editor and committed once after the scan instead
                // of once per entry.
                if (cookie == null || isExpired(cookie)) {
                    if (editor == null) {
                        editor = cookiePrefs.edit();
                    }
                    editor.remove(entry.getKey());
                    continue;
                }
                if (cookie.matches(url)) {
                    result.add(cookie);
                }
            }
            if (editor != null) {
                editor.commit();
            }
        }
        return result;
    }

    private static String cookieKey(Cookie cookie) {
        return cookie.name() + "|" + cookie.domain() + "|" + cookie.path();
    }

    private static boolean isExpired(Cookie cookie) {
        return cookie.expiresAt() < System.currentTimeMillis();
    }

    private static Cookie decode(Object stored) {
        if (!(stored instanceof String)) {
            return null;
        }
        String value = (String) stored;
        int split = value.indexOf('\n');
        // No newline, or a newline at index 0 (an empty host), means the entry cannot be decoded,
        // and get will delete it.
        if (split <= 0) {
            return null;
        }
        // The saved host is rebuilt into an origin URL so Cookie.parse can check the cookie's
        // domain against it again.
        HttpUrl origin = HttpUrl.parse("https://" + value.substring(0, split) + "/");
        if (origin == null) {
            return null;
        }
        return Cookie.parse(origin, value.substring(split + 1));
    }
}
