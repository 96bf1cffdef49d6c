/*
 * Checks for an 11-digit mobile number: 1, then a digit from 3 to 9, then nine digits. 13812345678
 * passes and 12812345678 fails; a null argument throws NullPointerException.
 */
package com.obnelia.neighborhoodapp.utils;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexpUtil {

    private static final String TAG = "RegexpUtil";

    public static boolean isMobileNumber(String mobileNum) {

        String telestr = "^1[3-9]{1}\\d{9}$";

        Pattern pattern = Pattern.compile(telestr); // 正则表達式
        Matcher matcher = pattern.matcher(mobileNum);
        Log.d(TAG, matcher.matches() + "-telnum-");
        return matcher.matches(); // 正则验证 返回是否符合正则表達式规则
    }

}
