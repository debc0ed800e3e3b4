/*
 * Lets the user pick a date, a time and a supervision level for an obstetric treatment form, and
 * copies each choice into the TreatmentForm shared with the parent AddObstetricFragment.
 * onCreateView reads the operation type from the arguments. initViews then builds the date
 * formats, fetches the shared form, restores or defaults the inputs and attaches listeners. The
 * date is shown as dd/MM/yyyy but written to the form as yyyy-MM-dd through setPatientName; the
 * time goes in as HH:mm through setPatientId, and the supervision label through setTriage. Tapping
 * either text field opens the matching picker, whose callback updates both the field and the form.
 */
package com.pritazo.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.pritazo.R;
import com.pritazo.model.TreatmentForm;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ObstetricGeneralFragment extends Fragment implements View.OnClickListener {

    /**
     * Selects how initViews sets up the inputs; it stays empty when no arguments were supplied, so
     * no restore branch runs.
     */
    private String operationType = "";
    private Activity activity;
    private AppCompatEditText dateEditText, timeEditText;
    private RadioGroup supervisionGroup;
    private String supervisionValue = "";
    /**
     * Form object owned by the parent fragment; every input writes straight into it, so it must be
     * fetched before any restore or listener runs.
     */
    private TreatmentForm store;
    private SimpleDateFormat timeFormat;
    private SimpleDateFormat displayDateFormat;
    private SimpleDateFormat storageDateFormat;

    /*****
     * method to show the date picker dialog
     **************/
    private void showDatePicker(final AppCompatEditText editText) {
        Calendar calendar = Calendar.getInstance();
        int year, month, day;

        // An empty stored date counts as no prior choice, so the picker opens on today; otherwise
        // the field text is parsed back, which assumes it holds dd/MM/yyyy.
        if (store.getPatientName().equals("")) {
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DATE);
        } else {
            final String dateText = editText.getText().toString();
            String[] dateParts = dateText.split("/");
            // Parts are day, month, year, with a 1-based month: a month part of 3 reaches the
            // dialog as 2 through the month - 1 below, because the dialog counts months from zero.
            year = Integer.parseInt(dateParts[2]);
            month = Integer.parseInt(dateParts[1]);
            day = Integer.parseInt(dateParts[0]);
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                Calendar newDate = Calendar.getInstance();
                // The dialog reports a zero-based month, which Calendar.set also expects, so no
                // adjustment is needed here.
                newDate.set(year, month, day);

                Typeface typeFace = ResourcesCompat.getFont(activity, R.font.proximanova_regular);
                editText.setTypeface(typeFace);
                editText.setText(displayDateFormat.format(newDate.getTime()));
                // The same moment is written in two shapes: display text for the field and
                // year-month-day text for the form.
                store.setPatientName(storageDateFormat.format(newDate.getTime()));
            }
        }, year, month - 1, day);

        datePickerDialog.setCancelable(true);
        // Caps the picker at the current moment so future dates can't be chosen.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    private void initViews(View view) {

        dateEditText = (AppCompatEditText) view.findViewById(R.id.fragment_add_obstetric_general_etDate);
        timeEditText = (AppCompatEditText) view.findViewById(R.id.fragment_add_obstetric_general_etTime);
        supervisionGroup = (RadioGroup) view.findViewById(R.id.fragment_add_obstetric_general_rgSupervision);

        // Built before restoreSavedValues runs, since both restoring and defaulting format through
        // these.
        displayDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        storageDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        timeFormat = new SimpleDateFormat("HH:mm", Locale.US);

        // The cast throws if getParentFragment() does not return an AddObstetricFragment.
        store = ((AddObstetricFragment) getParentFragment()).getTreatmentForm();

        // View disables the inputs, edit enables them, and save leaves their enabled state
        // untouched; all three then fill the fields from the form.
        if (operationType != null)
            if (operationType.equals(getString(R.string.for_view_operation))) {
                setViewsDisabled(true);
                restoreSavedValues();
            } else if (operationType.equals(getString(R.string.for_save_operation))) {
                restoreSavedValues();
            } else if (operationType.equals(getString(R.string.for_edit_operation))) {
                setViewsDisabled(false);
                restoreSavedValues();
            }

        dateEditText.setOnClickListener(this);
        timeEditText.setOnClickListener(this);

        // Attached after restoring, so the check() calls in restoreSavedValues don't pass through
        // it; later taps store the trimmed button label.
        supervisionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = group.findViewById(checkedId);
                supervisionValue = radioButton.getText().toString().trim();
                store.setTriage(supervisionValue);
            }
        });
    }

    private void showTimePicker(final AppCompatEditText editText) {
        int hour, minute;
        Calendar calendar = Calendar.getInstance();

        // An empty field opens the picker at the current time; otherwise the text is split as
        // HH:mm, e.g. 09:35 gives hour 9 and minute 35.
        if (editText.getText().toString().equals("")) {
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
        } else {
            String time = editText.getText().toString();
            String[] timeParts = time.split(":");
            hour = Integer.parseInt(timeParts[0]);
            minute = Integer.parseInt(timeParts[1]);
        }

        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance((view, hourOfDay, minuteOfHour, seconds) -> {
            Typeface typeface = ResourcesCompat.getFont(activity, R.font.proximanova_regular);
            // Zero-pads both parts so the stored text keeps the HH:mm shape the parsing above
            // expects, e.g. 7 and 5 become 07:05.
            String time = String.format("%02d:%02d", hourOfDay, minuteOfHour);
            editText.setTypeface(typeface);
            editText.setText(time);
            store.setPatientId(time);
        }, hour, minute, true);

        // Limits choices to whole hours and five-minute steps, in line with the rounding in
        // setCurrentTime.
        timePickerDialog.setTimeInterval(1, 5);
        timePickerDialog.show(getFragmentManager(), "timePickerDialog");
    }

    /**
     * Defaults the date to today, filling the field and the form in the same two formats the date
     * picker uses.
     */
    private void setCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        Date currentDate = calendar.getTime();
        dateEditText.setText(displayDateFormat.format(currentDate));
        store.setPatientName(storageDateFormat.format(currentDate));
    }

    // Rounds the current time up to the next five-minute mark.
    private void setCurrentTime() {
        Calendar calendar = Calendar.getInstance();
        // HOUR is the 12-hour field and is used only to step to the next hour below; timeFormat
        // still prints the 24-hour HH from the calendar's moment.
        int currentHour = calendar.get(Calendar.HOUR);
        int currentMinute = calendar.get(Calendar.MINUTE);

        // Every minute moves strictly forward to the next multiple of five, so 0 becomes 5 and 12
        // becomes 15; seconds are left as they are but don't appear in HH:mm.
        if (currentMinute >= 0 && currentMinute < 5)
            calendar.set(Calendar.MINUTE, 5);
        else if (currentMinute >= 5 && currentMinute < 10)
            calendar.set(Calendar.MINUTE, 10);
        else if (currentMinute >= 10 && currentMinute < 15)
            calendar.set(Calendar.MINUTE, 15);
        else if (currentMinute >= 15 && currentMinute < 20)
            calendar.set(Calendar.MINUTE, 20);
        else if (currentMinute >= 20 && currentMinute < 25)
            calendar.set(Calendar.MINUTE, 25);
        else if (currentMinute >= 25 && currentMinute < 30)
            calendar.set(Calendar.MINUTE, 30);
        else if (currentMinute >= 30 && currentMinute < 35)
            calendar.set(Calendar.MINUTE, 35);
        else if (currentMinute >= 35 && currentMinute < 40)
            calendar.set(Calendar.MINUTE, 40);
        else if (currentMinute >= 40 && currentMinute < 45)
            calendar.set(Calendar.MINUTE, 45);
        else if (currentMinute >= 45 && currentMinute < 50)
            calendar.set(Calendar.MINUTE, 50);
        else if (currentMinute >= 50 && currentMinute < 55)
            calendar.set(Calendar.MINUTE, 55);
        else if (currentMinute >= 55) {
            // From minute 55 on, the hour advances and the minutes reset: 14:57 has HOUR 2, is set
            // to 3 with minute 0, and prints as 15:00. The lenient Calendar carries past the end
            // of the day.
            calendar.set(Calendar.HOUR, currentHour + 1);
            calendar.set(Calendar.MINUTE, 0);
        }

        timeEditText.setText(timeFormat.format(calendar.getTime()));
        store.setPatientId(timeFormat.format(calendar.getTime()));
    }

    /**
     * Expects non-null strings from the form's getters, since each one is compared with equals.
     */
    private void restoreSavedValues() {
        String date = store.getPatientName();
        String time = store.getPatientId();
        supervisionValue = store.getTriage();

        // An empty stored date or time is replaced by the current value, which also writes that
        // value into the form.
        if (date.equals("")) {
            setCurrentDate();
        } else {
            Date storedValueDate = null;
            try {
                // Turns the stored year-month-day text back into day/month/year for the field.
                storedValueDate = storageDateFormat.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String outputDate = displayDateFormat.format(storedValueDate);
            dateEditText.setText(outputDate);
        }

        if (time.equals("")) {
            setCurrentTime();
        } else {
            // The stored time already has the HH:mm display shape, so it is shown unchanged.
            timeEditText.setText(time);
        }

        // Matched against four label resources; any other value, including empty, leaves no button
        // checked.
        if (supervisionValue.equals(getString(R.string.none))) {
            supervisionGroup.check(R.id.fragment_add_obstetric_general_rbSupervisionNone);
        } else if (supervisionValue.equals(getString(R.string.supervision_immediate))) {
            supervisionGroup.check(R.id.fragment_add_obstetric_general_rbSupervisionImmediate);
        } else if (supervisionValue.equals(getString(R.string.supervision_local))) {
            supervisionGroup.check(R.id.fragment_add_obstetric_general_rbSupervisionLocal);
        } else if (supervisionValue.equals(getString(R.string.supervision_distant))) {
            supervisionGroup.check(R.id.fragment_add_obstetric_general_rbSupervisionDistant);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_obstetric_general, container, false);

        // operationType falls back to the save operation when the Type key is absent. It stays
        // empty when getArguments() returns null.
        if (getArguments() != null) {
            operationType = getArguments().getString(getString(R.string.Type), getString(R.string.for_save_operation));
        }

        // Runs after operationType is read, since initViews branches on it.
        initViews(view);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the picker dialogs and font lookups, which need an Activity context.
        activity = (Activity) context;
    }

    /**
     * True disables all inputs and false enables them.
     */
    public void setViewsDisabled(boolean disabled) {
        if (disabled) {
            dateEditText.setEnabled(false);
            timeEditText.setEnabled(false);

            // Each radio button is toggled on its own, since a ViewGroup's enabled state isn't
            // passed down to its children.
            for (int i = 0; i < supervisionGroup.getChildCount(); i++) {
                supervisionGroup.getChildAt(i).setEnabled(false);
            }
        } else {
            dateEditText.setEnabled(true);
            timeEditText.setEnabled(true);

            for (int i = 0; i < supervisionGroup.getChildCount(); i++) {
                supervisionGroup.getChildAt(i).setEnabled(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; only the two text fields register this listener, so the default
        // branch does nothing.
        switch (v.getId()) {
            case R.id.fragment_add_obstetric_general_etDate:
                showDatePicker(dateEditText);
                break;

            case R.id.fragment_add_obstetric_general_etTime:
                showTimePicker(timeEditText);
                break;

            default:
                break;
        }
    }
}
