/*
 * Stand-in for the TimePickerDialog library's Type (com.jzxiang.pickerview.data), written for this
 * app: which wheels the dialog shows. The app uses ALL (year, month, day, hour and minute).
 */
package com.jzxiang.pickerview.data;

public enum Type {
    ALL
}
