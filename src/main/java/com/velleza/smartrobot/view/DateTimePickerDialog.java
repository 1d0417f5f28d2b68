/*
 * Shows a date picker above a 24-hour time picker, with a single OK button, all built in code.
 * isClickFinished is cleared on every show() and set only by OK, so after the dialog closes a
 * caller can tell a confirm from a back press or outside touch. The nested DateTimePicker hides
 * either part, caps the selectable date through DateView's max calendar, and converts between a
 * Date and the two pickers.
 */
package com.velleza.smartrobot.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.velleza.smartrobot.R;

import java.util.Calendar;
import java.util.Date;

/**
 * A dialog to pick a date and/or a time. isClickFinished says whether it was closed by its
 * confirm button.
 */
public class DateTimePickerDialog extends Dialog {
    /**
     * Public so callers can configure the pickers beforehand and read getCurDate() once the dialog
     * is closed.
     */
    public final DateTimePicker mDateTimePicker;
    public boolean isClickFinished;

    public DateTimePickerDialog(Context context, int themeResId) {
        super(context, themeResId);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        mDateTimePicker = new DateTimePicker(context);
        root.addView(mDateTimePicker);
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before dismiss() so a dismiss listener already sees the confirmed state.
                isClickFinished = true;
                dismiss();
            }
        });
        root.addView(ok, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    @Override
    public void show() {
        // Cleared on each show so a confirm from an earlier session does not carry over.
        isClickFinished = false;
        super.show();
    }

    public static class DateTimePicker extends LinearLayout {
        public final DateView date;
        private final TimePicker time;

        DateTimePicker(Context context) {
            super(context);
            setOrientation(VERTICAL);
            date = new DateView(context);
            time = new TimePicker(context);
            // Shown as 24-hour to match the HOUR_OF_DAY values exchanged by setDate and
            // getCurDate.
            time.setIs24HourView(true);
            addView(date);
            addView(time);
        }

        public DateTimePicker setShowTime(boolean show) {
            // GONE rather than INVISIBLE, so a hidden part takes no room in the vertical layout.
            time.setVisibility(show ? VISIBLE : GONE);
            return this;
        }

        public DateTimePicker setShowDate(boolean show) {
            date.setVisibility(show ? VISIBLE : GONE);
            return this;
        }

        public DateTimePicker setMaxYear(int year) {
            // Each setMax method edits one field of the shared max calendar and reapplies the
            // whole limit, so calls combine; max starts at the moment DateView was built, time of
            // day included.
            date.max.set(Calendar.YEAR, year);
            date.applyMax();
            return this;
        }

        /**
         * month is 1..12.
         */
        public DateTimePicker setMaxMonth(int month) {
            // The day is moved to 1 before the month changes so the change cannot roll over, then
            // clamped to the new month's length: a max of 31 March with setMaxMonth(2) in a
            // non-leap year gives 28 February.
            int day = date.max.get(Calendar.DAY_OF_MONTH);
            date.max.set(Calendar.DAY_OF_MONTH, 1);
            date.max.set(Calendar.MONTH, month - 1);
            date.max.set(Calendar.DAY_OF_MONTH, Math.min(day, date.max.getActualMaximum(Calendar.DAY_OF_MONTH)));
            date.applyMax();
            return this;
        }

        public DateTimePicker setMaxDay(int day) {
            // The day is not clamped here; Calendar is lenient by default, so a day past the
            // month's end carries into the next month.
            date.max.set(Calendar.DAY_OF_MONTH, day);
            date.applyMax();
            return this;
        }

        public void setDate(Date value) {
            Calendar c = Calendar.getInstance();
            c.setTime(value);
            // DatePicker and Calendar both count months from 0, so the month passes through
            // unchanged.
            date.picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            time.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
            time.setCurrentMinute(c.get(Calendar.MINUTE));
        }

        public Date getCurDate() {
            Calendar c = Calendar.getInstance();
            // Seconds are set to 0 here, but this set call leaves MILLISECOND untouched, hence the
            // next line; the result holds only what the pickers show.
            c.set(date.picker.getYear(), date.picker.getMonth(), date.picker.getDayOfMonth(),
                    time.getCurrentHour(), time.getCurrentMinute(), 0);
            c.set(Calendar.MILLISECOND, 0);
            return c.getTime();
        }
    }

    public static class DateView extends FrameLayout {
        final DatePicker picker;
        /**
         * Upper bound for the picker, starting at the creation time and then edited one field at a
         * time.
         */
        final Calendar max = Calendar.getInstance();

        DateView(Context context) {
            super(context);
            picker = new DatePicker(context);
            addView(picker);
        }

        /**
         * The last year offered.
         */
        public void setYearEnd(int year) {
            // Has the same effect as DateTimePicker.setMaxYear.
            max.set(Calendar.YEAR, year);
            applyMax();
        }

        void applyMax() {
            // The picker offers no date after this instant.
            picker.setMaxDate(max.getTimeInMillis());
        }
    }
}
