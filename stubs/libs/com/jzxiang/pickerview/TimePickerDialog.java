/*
 * Stand-in for the TimePickerDialog library (com.jzxiang.pickerview.TimePickerDialog), written for
 * this app from PropertyServicesActivity's use: a support DialogFragment made by a Builder, with a
 * toolbar (cancel, title, sure) in the theme colour and one wheel (NumberPicker) each for year,
 * month, day, hour and minute, followed by their labels. The wheels start at the current time
 * and keep within the minimum and maximum time; "sure" hands the chosen time (seconds 0) to the
 * OnDateSetListener and closes the dialog, "cancel" just closes it. Built in code, as a stand-in
 * has no resources.
 */
package com.jzxiang.pickerview;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.Calendar;

/**
 * Builder setters write straight into one dialog instance, and onCreateView reads those fields
 * once to build the toolbar and the five NumberPicker wheels, so changes made after the view
 * exists do not show. The wheels hold the state: each value change and the sure press rebuild a
 * time from them through chosenMillseconds, and showTime writes a time back, also setting the day
 * wheel's top to that month's length.
 */
public class TimePickerDialog extends DialogFragment {

    /** Confirms: calls the OnDateSetListener with the chosen time, then dismisses. */
    public Button sureButton;
    /** Dismisses without a call. */
    public Button cancelButton;
    /** The wheels; month is 1..12. Values set on them are read when sure is pressed. */
    public NumberPicker yearPicker;
    public NumberPicker monthPicker;
    public NumberPicker dayPicker;
    public NumberPicker hourPicker;
    public NumberPicker minutePicker;

    /** Which wheels to show; ALL, the only type, shows all five. */
    private Type mType = Type.ALL;
    private OnDateSetListener mCallBack;
    private String mCancelString = "Cancel";
    private String mSureString = "Sure";
    private String mTitleString = "";
    private String mYear = "";
    private String mMonth = "";
    private String mDay = "";
    private String mHour = "";
    private String mMinute = "";
    private boolean mCyclic = true;
    private long mMinMillseconds;
    private long mMaxMillseconds = Long.MAX_VALUE;
    private long mCurrentMillseconds = System.currentTimeMillis();
    private int mThemeColor = 0xFFE60012;
    private int mNormalColor = 0xFF999999;
    private int mSelectorColor = 0xFF404040;
    private int mTextSize = 12;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (8 * density + 0.5f);

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout toolbar = new LinearLayout(getActivity());
        toolbar.setOrientation(LinearLayout.HORIZONTAL);
        toolbar.setGravity(Gravity.CENTER_VERTICAL);
        toolbar.setBackgroundColor(mThemeColor);
        toolbar.setPadding(padding, 0, padding, 0);
        cancelButton = toolbarButton(mCancelString);
        toolbar.addView(cancelButton);
        TextView title = new TextView(getActivity());
        title.setText(mTitleString);
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setGravity(Gravity.CENTER);
        toolbar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        sureButton = toolbarButton(mSureString);
        toolbar.addView(sureButton);
        root.addView(toolbar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout wheels = new LinearLayout(getActivity());
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);
        wheels.setPadding(padding, padding, padding, padding);
        yearPicker = wheel(wheels, mYear);
        monthPicker = wheel(wheels, mMonth);
        dayPicker = wheel(wheels, mDay);
        hourPicker = wheel(wheels, mHour);
        minutePicker = wheel(wheels, mMinute);
        root.addView(wheels, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Calendar min = calendar(mMinMillseconds);
        Calendar max = calendar(mMaxMillseconds);
        yearPicker.setMinValue(min.get(Calendar.YEAR));
        yearPicker.setMaxValue(max.get(Calendar.YEAR));
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        dayPicker.setMinValue(1);
        dayPicker.setMaxValue(31);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        NumberPicker[] pickers = {yearPicker, monthPicker, dayPicker, hourPicker, minutePicker};
        for (NumberPicker picker : pickers) {
            picker.setWrapSelectorWheel(mCyclic);
            picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    // Out-of-range choices snap back: with a minimum at 14:30 today, turning the
                    // hour wheel to 13 makes chosenMillseconds return 14:30, and showTime sets the
                    // wheels to it. The library instead narrows each wheel's range to the allowed
                    // values.
                    showTime(chosenMillseconds());
                }
            });
        }
        showTime(Math.max(mMinMillseconds, Math.min(mMaxMillseconds, mCurrentMillseconds)));

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long millseconds = chosenMillseconds();
                mCurrentMillseconds = millseconds;
                if (mCallBack != null) {
                    mCallBack.onDateSet(TimePickerDialog.this, millseconds);
                }
                dismiss();
            }
        });
        return root;
    }

    private Button toolbarButton(String text) {
        Button button = new Button(getActivity());
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.TRANSPARENT);
        return button;
    }

    private NumberPicker wheel(LinearLayout row, String label) {
        NumberPicker picker = new NumberPicker(getActivity());
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // Wheel text colour and size are applied only on API 29 and later, where NumberPicker has
        // those setters; below that the wheels keep the platform look, unlike the library, whose
        // own wheels apply them on every version.
        if (Build.VERSION.SDK_INT >= 29) {
            picker.setTextColor(mSelectorColor);
            picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mTextSize,
                    getResources().getDisplayMetrics()));
        }
        row.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView text = new TextView(getActivity());
        text.setText(label);
        // Here the normal colour goes to the unit label, while the library uses it for the wheel's
        // unselected items.
        text.setTextColor(mNormalColor);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
        row.addView(text, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return picker;
    }

    private static Calendar calendar(long millseconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millseconds);
        return calendar;
    }

    /** The wheels' time, the day cut to the month's length, kept within min and max. */
    private long chosenMillseconds() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1,
                hourPicker.getValue(), minutePicker.getValue(), 0);
        calendar.set(Calendar.DAY_OF_MONTH,
                Math.min(dayPicker.getValue(), calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        long millseconds = calendar.getTimeInMillis();
        // The minimum may lie inside a minute: its own minute is the first that can be chosen.
        long firstMinute = mMinMillseconds - mMinMillseconds % 60000L;
        return Math.max(firstMinute, Math.min(mMaxMillseconds, millseconds));
    }

    private void showTime(long millseconds) {
        Calendar calendar = calendar(millseconds);
        yearPicker.setValue(calendar.get(Calendar.YEAR));
        monthPicker.setValue(calendar.get(Calendar.MONTH) + 1);
        dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        dayPicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));
        hourPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY));
        minutePicker.setValue(calendar.get(Calendar.MINUTE));
    }

    public static class Builder {

        private final TimePickerDialog mDialog = new TimePickerDialog();

        /**
         * The type is stored but never read, so all five wheels always show, unlike the library,
         * whose Type values such as YEAR_MONTH_DAY choose which wheels appear.
         */
        public Builder setType(Type type) {
            mDialog.mType = type;
            return this;
        }

        public Builder setCallBack(OnDateSetListener listener) {
            mDialog.mCallBack = listener;
            return this;
        }

        public Builder setCancelStringId(String text) {
            mDialog.mCancelString = text;
            return this;
        }

        public Builder setSureStringId(String text) {
            mDialog.mSureString = text;
            return this;
        }

        public Builder setTitleStringId(String text) {
            mDialog.mTitleString = text;
            return this;
        }

        public Builder setYearText(String text) {
            mDialog.mYear = text;
            return this;
        }

        public Builder setMonthText(String text) {
            mDialog.mMonth = text;
            return this;
        }

        public Builder setDayText(String text) {
            mDialog.mDay = text;
            return this;
        }

        public Builder setHourText(String text) {
            mDialog.mHour = text;
            return this;
        }

        public Builder setMinuteText(String text) {
            mDialog.mMinute = text;
            return this;
        }

        public Builder setCyclic(boolean cyclic) {
            mDialog.mCyclic = cyclic;
            return this;
        }

        public Builder setMinMillseconds(long millseconds) {
            mDialog.mMinMillseconds = millseconds;
            return this;
        }

        public Builder setMaxMillseconds(long millseconds) {
            mDialog.mMaxMillseconds = millseconds;
            return this;
        }

        public Builder setCurrentMillseconds(long millseconds) {
            mDialog.mCurrentMillseconds = millseconds;
            return this;
        }

        public Builder setThemeColor(int color) {
            mDialog.mThemeColor = color;
            return this;
        }

        public Builder setWheelItemTextNormalColor(int color) {
            mDialog.mNormalColor = color;
            return this;
        }

        public Builder setWheelItemTextSelectorColor(int color) {
            mDialog.mSelectorColor = color;
            return this;
        }

        /** Text size of the wheels, in sp. */
        public Builder setWheelItemTextSize(int size) {
            mDialog.mTextSize = size;
            return this;
        }

        public TimePickerDialog build() {
            return mDialog;
        }
    }
}
