/*
 * Converts Chinese text to lowercase toneless pinyin one character at a time. Each character above
 * 127 is looked up through pinyin4j with a fixed output format, and the first reading returned is
 * appended. Any character without a reading is copied unchanged, so mixed text keeps its Latin
 * letters, digits and punctuation in place.
 */
package com.obnelia.neighborhoodapp.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音
 */
public class PinyinUtils {

    /**
     * 全拼, 小写不带声调(ü 写作 v), 多音字取第一个读音; 非汉字原样保留
     */
    public static String getPingYin(String inputString) {
        // A null input gives an empty string instead of throwing, so callers can pass unchecked
        // text.
        if (inputString == null) {
            return "";
        }
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder output = new StringBuilder();
        for (int i = 0; i < inputString.length(); i++) {
            char c = inputString.charAt(i);
            String[] pinyins = null;
            // Characters 0–127 are ASCII and skip the lookup, so "Ab中" becomes "Abzhong".
            if (c > 127) {
                try {
                    pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    // A rejected format combination is treated like having no reading: the raw
                    // character is kept and the whole call does not fail.
                    pinyins = null;
                }
            }
            // pinyin4j returns null for characters that are not Chinese (for example full-width
            // symbols), so they fall through to the raw append.
            if (pinyins != null && pinyins.length > 0) {
                output.append(pinyins[0]);
            } else {
                output.append(c);
            }
        }
        return output.toString();
    }
}
