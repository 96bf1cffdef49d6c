/*
 * Stand-in for the TimePickerDialog library's OnDateSetListener (com.jzxiang.pickerview.listener),
 * written for this app: told the chosen time when the user confirms the dialog.
 */
package com.jzxiang.pickerview.listener;

import com.jzxiang.pickerview.TimePickerDialog;

public interface OnDateSetListener {
    void onDateSet(TimePickerDialog timePickerView, long millseconds);
}
