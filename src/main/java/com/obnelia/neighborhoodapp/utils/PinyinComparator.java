/*
 * Orders NeighborhoodBean items so that those whose first pinyin starts with A to Z come first,
 * sorted by full pinyin, and all others follow, equal to each other.
 */
package com.obnelia.neighborhoodapp.utils;

import com.obnelia.neighborhoodapp.beans.NeighborhoodBean;

import java.util.Comparator;

public class PinyinComparator implements Comparator<NeighborhoodBean> {
    @Override
    public int compare(NeighborhoodBean lhs, NeighborhoodBean rhs) {
        return sort(lhs,rhs);
    }
    // 首字母为A-Z的排在前面，并按拼音比较；其他排在后面
    private int  sort(NeighborhoodBean lhs, NeighborhoodBean rhs)
    {
        int ascii_l = lhs.getFirstPinYin().toUpperCase().charAt(0);
        int ascii_r = rhs.getFirstPinYin().toUpperCase().charAt(0);
        // 65 to 90 are the codes of A to Z after uppercasing; B against # gives -1. An empty first
        // pinyin makes charAt(0) throw.
        if (ascii_l >=65 && ascii_l <=90) {
            if (ascii_r >=65 && ascii_r <=90) {
                return lhs.getPinYin().compareTo(rhs.getPinYin());
            }
            return -1;
        }
        // 两个都不是字母时相等,保持原来的先后
        return (ascii_r >=65 && ascii_r <=90) ? 1 : 0;



    }
    }
