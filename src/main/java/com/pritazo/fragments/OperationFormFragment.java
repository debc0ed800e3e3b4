/*
 * Shows and edits the general part of one operation record: date, start and end time, speciality,
 * operation name, supervision, teaching and organisation. Each choice is written at once into a
 * SurgeryForm taken from the parent AddOperationFragment, whose fields carry these values under
 * unrelated names (patientName holds the ISO date, summary the start time, anaesthesiaType the end
 * time). onAttach must run first to set the activity. onCreateView then reads the mode from the
 * arguments, and initViews fills the form through loadForEdit or restoreFromStore before attaching
 * listeners. Choosing a speciality rebuilds the list that the operation picker dialog offers.
 */
package com.pritazo.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import androidx.core.content.res.ResourcesCompat;

import com.pritazo.CsvReader;
import com.pritazo.R;
import com.pritazo.db.AnaesthesiaDatabase;
import com.pritazo.dialog.OperationListDialog;
import com.pritazo.model.SurgeryForm;
import com.pritazo.utils.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

/**
 * One click handler serves the date field, both time fields and the operation text view; onClick
 * dispatches on the view id.
 */
public class OperationFormFragment extends Fragment implements View.OnClickListener {
    private Activity activity;
    private RadioGroup supervisionGroup;
    private RadioGroup teachingGroup;
    private RadioGroup organisationGroup;

    /**
     * Start and end time as shown in the time fields, kept as hour:minute text.
     */
    private String endTime = "";
    private String startTime = "";

    /**
     * Obtained from the parent fragment in initViews; each user choice is written into it as soon
     * as it is made, and the load methods read it back.
     */
    private SurgeryForm operationStore;

    private ArrayAdapter<String> specialityAdapter;
    private Typeface typeface;

    /**
     * Dates live in two forms: dateFormat is the day/month/year text shown in the field
     * (showDatePicker splits it on "/"), and isoDateFormat is the form kept in the store.
     * timeFormat is the hour:minute text. All use Locale.US so formatting and parsing do not
     * depend on the device locale.
     */
    private SimpleDateFormat isoDateFormat;
    private SimpleDateFormat timeFormat;
    private SimpleDateFormat dateFormat;
    /**
     * The last value chosen or loaded for each field; supervision and teaching start as "None"
     * before anything is loaded.
     */
    private String supervision = "None";
    private String teaching = "None";
    private String date = "";
    private String speciality = "";
    private String operation = "";
    /**
     * Set from the fragment arguments and left empty when there are none.
     */
    private String mode = "";
    private String organisation = "";

    /**
     * Passed in the arguments as "bundleStartTime" and "bundleSpeciality"; used only in the save
     * mode, and empty when absent.
     */
    private String savedStartTime = "";
    private String savedSpeciality = "";

    private AppCompatTextView operationTextView;
    private AppCompatSpinner specialitySpinner;
    private AppCompatEditText dateEditText, startTimeEditText, endTimeEditText;
    /**
     * The names offered by the operation picker; null until refreshOperationNames has run once
     * through the speciality listener.
     */
    private ArrayList<String> operationNames;

    /**
     * Sorts the given list in place, ignoring case, and returns the same list, so ["beta",
     * "Alpha", "gamma"] becomes ["Alpha", "beta", "gamma"]. Sorting through a full-length subList
     * writes through to the list and only replaces elements, so it also works on the fixed-size
     * list from Arrays.asList.
     */
    private List<String> sortCaseInsensitive(List<String> operationArray) {
        Collections.sort(operationArray.subList(0, operationArray.size()), new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareToIgnoreCase(o2);
            }
        });
        return operationArray;
    }

    /**
     * On each reported speciality selection, the chosen text goes into the store's referrer field
     * and the operation list is rebuilt from the database and the asset.
     */
    private AdapterView.OnItemSelectedListener specialityListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            speciality = specialitySpinner.getSelectedItem().toString();
            operationStore.setReferrer(speciality);
            refreshOperationNames();
        }

        // Leaves the stored speciality and the operation list as they were.
        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * The dialog opens on today while no date has been chosen, otherwise on the date in the field:
     * parts 2, 1 and 0 of the "/"-split are year, month and day. The month is held counted from 1
     * and passed as month - 1 because DatePickerDialog counts from 0, so November (11) goes in as
     * 10.
     */
    private void showDatePicker(final AppCompatEditText editText) {
        Calendar c = Calendar.getInstance();
        int year, month, day;
        // The branch tests the date field, not the text in editText.
        if (date.equals("")) {
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH) + 1;
            day = c.get(Calendar.DATE);
        } else {
            String[] dateArray = editText.getText().toString().split("/");
            year = Integer.parseInt(dateArray[2]);
            month = Integer.parseInt(dateArray[1]);
            day = Integer.parseInt(dateArray[0]);
        }
        DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // The month arrives counted from 0, as Calendar.set expects, so it is used
                // unchanged.
                Calendar selectedDate = Calendar.getInstance();
                selectedDate.set(year, month, day);
                // The field switches to the regular font once it holds a value.
                Typeface regularFont = ResourcesCompat.getFont(activity, R.font.proximanova_regular);
                editText.setTypeface(regularFont);
                editText.setText(dateFormat.format(selectedDate.getTime()));
                date = dateFormat.format(selectedDate.getTime());
                Date dateObject = null;

                // The chosen day is formatted for display, parsed back and formatted again in the
                // ISO form, so the field shows day/month/year while date and the store's
                // patientName hold the ISO text.
                try {
                    dateObject = dateFormat.parse(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                date = isoDateFormat.format(dateObject);
                operationStore.setPatientName(date);
            }
        }, year, month - 1, day);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Seeds the dialog from the field's hour:minute text split on ":" ("09:30" gives hour 9,
     * minute 30), or from the current time when the field is empty. isStartTime picks which store
     * field receives the result.
     */
    private void showTimePicker(final AppCompatEditText editText, final boolean isStartTime) {
        int hour, minutes;
        Calendar mcurrentTime = Calendar.getInstance();
        if (editText.getText().toString().equals("")) {
            hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
            minutes = mcurrentTime.get(Calendar.MINUTE);
        } else {
            String[] timeArray = editText.getText().toString().split(":");
            hour = Integer.parseInt(timeArray[0]);
            minutes = Integer.parseInt(timeArray[1]);
        }
        // The final true puts the material time picker in 24-hour mode, matching the hour:minute
        // text.
        com.wdullaer.materialdatetimepicker.time.TimePickerDialog timePicker = com.wdullaer.materialdatetimepicker.time.TimePickerDialog.newInstance(
                (view, hourOfDay, minute1, second) -> {
                    Typeface regularFont = ResourcesCompat.getFont(activity, R.font.proximanova_regular);
                    // Zero-padded so the text splits back the same way next time: hour 9, minute 5
                    // gives "09:05".
                    String timeString = String.format("%02d:%02d", hourOfDay, minute1);
                    editText.setTypeface(regularFont);
                    editText.setText(timeString);
                    // Start time goes to the store's summary field and end time to
                    // anaesthesiaType, the same fields that restoreFromStore and loadForEdit read.
                    if (isStartTime) {
                        operationStore.setSummary(timeString);
                    } else {
                        operationStore.setAnaesthesiaType(timeString);
                    }
                }, hour, minutes, true);
        // Hour step 1 and minute step 15, so picked times fall on quarter hours like the defaults
        // from setDefaultTime.
        timePicker.setTimeInterval(1, 15);
        timePicker.show(getFragmentManager(), "timePickerDialog");
    }

    /**
     * Builds operationNames from the recent operations followed by the asset's lines, dropping
     * repeats. The LinkedHashSet keeps the first copy in insertion order, so for recent [X, Y] and
     * asset [A, X] the result is [X, Y, A], with recent names first. The asset is opened again on
     * each call.
     */
    private void mergeOperationNames(ArrayList<String> recentOperations) {
        operationNames = new ArrayList<>();
        InputStream is = null;
        try {
            is = activity.getAssets().open("operations.csv");
        } catch (IOException e) {
            e.printStackTrace();
        }
        ArrayList<String> operationNamesFromCsv = new CsvReader(is).readLines();
        ArrayList<String> list = new ArrayList<>();
        list.addAll(recentOperations);
        list.addAll(operationNamesFromCsv);
        Set<String> set = new LinkedHashSet<>();
        for (int i = 0; i < list.size(); i++) {
            set.add(list.get(i));
        }
        ArrayList<String> newOperationArray = new ArrayList<>(set);
        operationNames.addAll(newOperationArray);
    }

    /**
     * Adds one hour to an hour:minute text. The parsed Date carries only the time of day, and only
     * hour and minute are formatted back, so "10:15" becomes "11:15" and "23:30" wraps to "00:30".
     */
    private String plusOneHour(String time) {
        Date d = null;
        try {
            d = timeFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long oneHourInMillis = DateUtils.HOUR_IN_MILLIS;
        long t = d.getTime();
        Date newTime = new Date(t + oneHourInMillis);
        time = timeFormat.format(newTime);
        return time;
    }

    /**
     * Order matters here. The store must come from the parent and the formats must exist before
     * any load step uses them. The listeners are attached after the load, so the RadioGroup.check
     * calls made while loading do not pass through them and write back to the store.
     */
    private void initViews(View v) {
        AppUtils.hideSoftKeyboard(activity, v);
        typeface = ResourcesCompat.getFont(activity, R.font.proximanova_regular);
        // The parent fragment must be an AddOperationFragment; the store it returns is used by
        // every later step.
        operationStore = ((AddOperationFragment) getParentFragment()).getOperation();
        timeFormat = new SimpleDateFormat(getResources().getString(R.string.TIME_FORMAT_HH_mm), Locale.US);
        supervisionGroup = v.findViewById(R.id.fragment_add_operation_general_rgSupervision);
        teachingGroup = v.findViewById(R.id.fragment_add_operation_general_rgTeaching);
        organisationGroup = v.findViewById(R.id.fragment_add_operation_general_rgOrganisation);
        dateEditText = v.findViewById(R.id.fragment_add_operation_general_etOperationDate);
        startTimeEditText = v.findViewById(R.id.fragment_add_operation_general_etStartTime);
        endTimeEditText = v.findViewById(R.id.fragment_add_operation_general_etEndTime);
        operationTextView = v.findViewById(R.id.fragment_add_operation_general_etOperation);
        specialitySpinner = v.findViewById(R.id.fragment_add_operation_general_spSpeciality);
        dateFormat = new SimpleDateFormat(getResources().getString(R.string.DATE_FORMAT_dd_MM_yyyy), Locale.US);
        isoDateFormat = new SimpleDateFormat(getResources().getString(R.string.DATE_FORMAT_YYYY_MM_dd), Locale.US);
        timeFormat = new SimpleDateFormat(getResources().getString(R.string.TIME_FORMAT_HH_mm), Locale.US);
        // View and edit modes show the stored values as they are, through loadForEdit. Save mode
        // seeds from the arguments and then fills gaps with defaults, and filter mode only fills
        // gaps. Any other mode, including the empty one, loads nothing, though the listeners are
        // still attached.
        if (mode != null && mode.equals(getResources().getString(R.string.for_view_operation))) {
            loadForEdit();
        } else if (mode != null && mode.equals(getResources().getString(R.string.for_save_operation))) {
            // A start time passed in the arguments overrides the stored one and sets the end one
            // hour later ("14:00" gives "15:00") before restoreFromStore shows them.
            if (!savedStartTime.equals("")) {
                operationStore.setSummary(savedStartTime);
                operationStore.setAnaesthesiaType(plusOneHour(savedStartTime));
            }
            if (!savedSpeciality.equals("")) {
                operationStore.setReferrer(savedSpeciality);
            }
            restoreFromStore();
        } else if (mode != null && mode.equals(getResources().getString(R.string.for_edit_operation))) {
            loadForEdit();
        } else if (mode != null && mode.equals(getResources().getString(R.string.for_filter_operation))) {
            restoreFromStore();
        }
        dateEditText.setOnClickListener(this);
        startTimeEditText.setOnClickListener(this);
        endTimeEditText.setOnClickListener(this);
        operationTextView.setOnClickListener(this);
        specialitySpinner.setOnItemSelectedListener(specialityListener);
        // Returning false lets the spinner go on to handle the touch and open its list after the
        // keyboard is hidden.
        specialitySpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                AppUtils.hideSoftKeyboard(activity, getView());
                return false;
            }
        });
        // Each radio group writes the trimmed label of the checked button into the store:
        // supervision into clinicCode, teaching into surgeon and organisation into hospital. The
        // load methods match these labels against string resources to check the buttons again.
        supervisionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton supervisionButton = group.findViewById(checkedId);
                supervision = supervisionButton.getText().toString().trim();
                operationStore.setClinicCode(supervision);
            }
        });
        teachingGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton teachingButton = group.findViewById(checkedId);
                teaching = teachingButton.getText().toString().trim();
                operationStore.setSurgeon(teaching);
            }
        });
        organisationGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton organisationButton = group.findViewById(checkedId);
                organisation = organisationButton.getText().toString().trim();
                operationStore.setHospital(organisation);
            }
        });
    }

    /**
     * Only option 1 does anything: it loads the speciality array from resources, sorts it ignoring
     * case and sets a fresh adapter on the spinner. Other values leave the spinner and
     * specialityAdapter as they are.
     */
    private void loadSpecialities(int option) {
        List<String> list;
        if (option == 1) {
            list = Arrays.asList(getResources().getStringArray(R.array.speciality_array_list));
            sortCaseInsensitive(list);
            specialityAdapter = new ArrayAdapter<>(activity, R.layout.row_spnr, list);
            specialityAdapter.setDropDownViewResource(R.layout.row_spnr_drop_down);
            specialitySpinner.setAdapter(specialityAdapter);
        }
    }

    // Start time is rounded up to the next quarter hour; end time is one hour after it.
    private void setDefaultTime(boolean isStartTime) {
        // Worked cases: at 10:05 the start is 10:15 and the end 11:15; at 10:20 they are 10:30 and
        // 11:30; at 10:40 they are 10:45 and 11:45; at 10:50 they are 11:00 and 12:00. A minute
        // exactly on a quarter still moves forward, so 10:15 gives 10:30.
        Calendar calendar = Calendar.getInstance();
        Calendar calendarEnd = Calendar.getInstance();
        int currentHour = calendar.get(Calendar.HOUR);
        int currentMinute = calendar.get(Calendar.MINUTE);
        if (currentMinute >= 45) {
            calendar.set(Calendar.HOUR, currentHour + 1);
            calendar.set(Calendar.MINUTE, 0);
            calendarEnd.set(Calendar.HOUR, currentHour + 2);
            calendarEnd.set(Calendar.MINUTE, 0);
        } else if (currentMinute < 30) {
            if (currentMinute >= 15) {
                calendar.set(Calendar.MINUTE, 30);
                calendarEnd.set(Calendar.MINUTE, 30);
                calendarEnd.set(Calendar.HOUR, currentHour + 1);
            } else if (currentMinute >= 0) {
                calendar.set(Calendar.MINUTE, 15);
                calendarEnd.set(Calendar.MINUTE, 15);
                calendarEnd.set(Calendar.HOUR, currentHour + 1);
            }
        } else {
            calendar.set(Calendar.MINUTE, 45);
            calendarEnd.set(Calendar.MINUTE, 45);
            calendarEnd.set(Calendar.HOUR, currentHour + 1);
        }
        // Both times are computed on each call, but only the one asked for is shown and stored, so
        // restoreFromStore calls this once for each empty field.
        if (isStartTime) {
            startTime = timeFormat.format(calendar.getTime());
            startTimeEditText.setText(startTime);
            operationStore.setSummary(startTime);
        } else {
            String defaultEndTime = timeFormat.format(calendarEnd.getTime());
            endTimeEditText.setText(defaultEndTime);
            operationStore.setAnaesthesiaType(defaultEndTime);
        }
    }

    /**
     * Opens a database helper on each call. When it has recent operations they are merged ahead of
     * the asset list; otherwise the list is the asset lines alone.
     */
    private void refreshOperationNames() {
        AnaesthesiaDatabase databaseInstance = new AnaesthesiaDatabase(getActivity());
        if (databaseInstance.getRecentOperations().size() > 0) {
            mergeOperationNames(databaseInstance.getRecentOperations());
        } else {
            loadOperationNamesFromAssets();
        }
    }

    /**
     * Replaces operationNames with the asset's lines as CsvReader returns them, with no sorting or
     * removal of repeats here.
     */
    private void loadOperationNamesFromAssets() {
        InputStream is = null;
        try {
            is = activity.getAssets().open("operations.csv");
        } catch (IOException e) {
            e.printStackTrace();
        }
        operationNames = new CsvReader(is).readLines();
    }

    /**
     * Fills the form from the store and supplies defaults for gaps: a null date becomes today, an
     * empty start or end time becomes the next quarter hour, and an unknown speciality selects the
     * first entry. An empty stored date is shown as empty text.
     */
    private void restoreFromStore() {
        dateEditText.setTypeface(typeface);
        endTimeEditText.setTypeface(typeface);
        startTimeEditText.setTypeface(typeface);
        if (operationStore.getPatientName() != null) {
            date = operationStore.getPatientName();
            if (date != null && !Objects.equals(date, "")) {
                Date dateObject = null;
                try {
                    // The store keeps the ISO form; it is converted to day/month/year for the
                    // field.
                    dateObject = isoDateFormat.parse(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                date = dateFormat.format(dateObject);
            }
            dateEditText.setText(date);
        } else {
            setCurrentDateTime();
        }
        // getSummary, getAnaesthesiaType and getOperationDate must not return null here. An empty string
        // makes the time default to the next quarter hour.
        if (operationStore.getSummary().equals("")) {
            setDefaultTime(true);
        } else {
            startTime = operationStore.getSummary();
            startTimeEditText.setText(startTime);
        }
        if (operationStore.getAnaesthesiaType().equals("")) {
            setDefaultTime(false);
        } else {
            endTime = operationStore.getAnaesthesiaType();
            endTimeEditText.setText(endTime);
        }
        // A label that matches none of the resources leaves the group unchecked, and a null value
        // leaves the group as it is.
        if (operationStore.getClinicCode() != null) {
            supervision = operationStore.getClinicCode();
            if (supervision.equals(getResources().getString(R.string.none))) {
                supervisionGroup.check(R.id.fragment_add_operation_general_rbSupervisionNone);
            } else if (supervision.equals(getResources().getString(R.string.supervision_immediate))) {
                supervisionGroup.check(R.id.fragment_add_operation_general_rbSupervisionImmediate);
            } else if (supervision.equals(getResources().getString(R.string.supervision_local))) {
                supervisionGroup.check(R.id.fragment_add_operation_general_rSupervisionLocal);
            } else if (supervision.equals(getResources().getString(R.string.supervision_distant))) {
                supervisionGroup.check(R.id.fragment_add_operation_general_rbSupervisionDistant);
            }
        }
        if (operationStore.getSurgeon() != null) {
            teaching = operationStore.getSurgeon();
            if (teaching.equals(getResources().getString(R.string.none))) {
                teachingGroup.check(R.id.fragment_add_operation_general_rbTeachingNone);
            } else if (teaching.equals(getResources().getString(R.string.teaching_nurse))) {
                teachingGroup.check(R.id.fragment_add_operation_general_rb_teaching_nurse);
            } else if (teaching.equals(getResources().getString(R.string.teaching_student))) {
                teachingGroup.check(R.id.fragment_add_operation_general_rbTeachingStudent);
            } else if (teaching.equals(getResources().getString(R.string.teaching_st))) {
                teachingGroup.check(R.id.fragment_add_operation_general_rbTeachingSt);
            } else if (teaching.equals(getResources().getString(R.string.teaching_other))) {
                teachingGroup.check(R.id.fragment_add_operation_general_rbTeachingOther);
            }
        }
        // The adapter is rebuilt before the stored speciality is looked up, because the lookup
        // runs against the sorted list; -1 means not found.
        loadSpecialities(1);
        speciality = operationStore.getReferrer();
        int specialityPosition = specialityAdapter.getPosition(speciality);
        if (specialityPosition == -1) {
            specialitySpinner.setSelection(0);
        } else {
            specialitySpinner.setSelection(specialityPosition);
        }
        // The stored operation name must not be null; an empty one leaves the text view as it was.
        operation = operationStore.getOperationDate();
        if (!operation.equals("")) {
            operation = operationStore.getOperationDate();
            operationTextView.setText(operation);
        }
        // Only the tag_private label selects the private button; any other non-null value,
        // including an unknown one, selects the NHS button.
        if (operationStore.getHospital() != null) {
            organisation = operationStore.getHospital();
            if (organisation.equals(getResources().getString(R.string.tag_private))) {
                organisationGroup.check(R.id.fragment_add_operation_general_rgOrgPrivate);
            } else {
                organisationGroup.check(R.id.fragment_add_operation_general_rgOrgNhs);
            }
        }
    }

    /**
     * Fills the form from the store as it is, without the defaults restoreFromStore applies. A
     * date that does not parse with isoDateFormat is shown as stored.
     */
    private void loadForEdit() {
        dateEditText.setTypeface(typeface);
        endTimeEditText.setTypeface(typeface);
        startTimeEditText.setTypeface(typeface);
        // Nothing here is defaulted: null or empty values are shown as they are, and a null
        // supervision, teaching or organisation leaves its group unchanged.
        date = operationStore.getPatientName();
        startTime = operationStore.getSummary();
        endTime = operationStore.getAnaesthesiaType();
        supervision = operationStore.getClinicCode();
        teaching = operationStore.getSurgeon();
        speciality = operationStore.getReferrer();
        operation = operationStore.getOperationDate();
        organisation = operationStore.getHospital();
        Date dateObject = null;
        try {
            dateObject = isoDateFormat.parse(date);
            date = dateFormat.format(dateObject);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        dateEditText.setText(date);
        startTimeEditText.setText(startTime);
        endTimeEditText.setText(endTime);
        // Same label-to-button matching as restoreFromStore; an unmatched label leaves the group
        // unchecked.
        if (supervision != null) {
            if (supervision.equals(getResources().getString(R.string.none))) {
                supervisionGroup.check(R.id.fragment_add_operation_general_rbSupervisionNone);
            } else if (supervision.equals(getResources().getString(R.string.supervision_immediate))) {
                supervisionGroup.check(R.id.fragment_add_operation_general_rbSupervisionImmediate);
            } else if (supervision.equals(getResources().getString(R.string.supervision_local))) {
                supervisionGroup.check(R.id.fragment_add_operation_general_rSupervisionLocal);
            } else if (supervision.equals(getResources().getString(R.string.supervision_distant))) {
                supervisionGroup.check(R.id.fragment_add_operation_general_rbSupervisionDistant);
            }
        }
        if (teaching != null) {
            if (teaching.equals(getResources().getString(R.string.none))) {
                teachingGroup.check(R.id.fragment_add_operation_general_rbTeachingNone);
            } else if (teaching.equals(getResources().getString(R.string.teaching_nurse))) {
                teachingGroup.check(R.id.fragment_add_operation_general_rb_teaching_nurse);
            } else if (teaching.equals(getResources().getString(R.string.teaching_student))) {
                teachingGroup.check(R.id.fragment_add_operation_general_rbTeachingStudent);
            } else if (teaching.equals(getResources().getString(R.string.teaching_st))) {
                teachingGroup.check(R.id.fragment_add_operation_general_rbTeachingSt);
            } else if (teaching.equals(getResources().getString(R.string.teaching_other))) {
                teachingGroup.check(R.id.fragment_add_operation_general_rbTeachingOther);
            }
        }
        // Here org_nhs and org_private are matched, and any other value falls back to the NHS
        // button.
        if (organisation != null) {
            if (organisation.equals(getResources().getString(R.string.org_nhs))) {
                organisationGroup.check(R.id.fragment_add_operation_general_rgOrgNhs);
            } else if (organisation.equals(getResources().getString(R.string.org_private))) {
                organisationGroup.check(R.id.fragment_add_operation_general_rgOrgPrivate);
            } else {
                organisationGroup.check(R.id.fragment_add_operation_general_rgOrgNhs);
            }
        }
        if (speciality != null) {
            // The spinner gets its adapter here only when a speciality is stored; with a null
            // referrer no adapter is set by this method.
            loadSpecialities(1);
            speciality = operationStore.getReferrer();
            int position;
            // An empty referrer, or one not in the list, selects the first entry.
            if (speciality.equals("")) {
                position = 0;
            } else {
                position = specialityAdapter.getPosition(speciality);
            }
            specialitySpinner.setSelection(position == -1 ? 0 : position);
        }
        // As in restoreFromStore, the operation name must not be null; an empty one leaves the
        // text view unchanged.
        if (!operation.equals("")) {
            operation = operationStore.getOperationDate();
            operationTextView.setText(operation);
        }
    }

    /**
     * Shows today as day/month/year and stores it in the ISO form. The ISO text comes from parsing
     * the displayed text back, so the field and the store name the same day. The local date
     * shadows the field, hence the this. prefix.
     */
    private void setCurrentDateTime() {
        Date date = Calendar.getInstance().getTime();
        this.date = dateFormat.format(date);
        dateEditText.setText(this.date);
        try {
            date = dateFormat.parse(this.date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        this.date = isoDateFormat.format(date);
        operationStore.setPatientName(this.date);
    }


    /**
     * The dialog receives operationNames and the current text. On any dismissal the dialog's
     * selection replaces both the stored operation name and the text, whatever getSelected returns
     * at that point.
     */
    private void showOperationPicker() {
        final OperationListDialog dialog = new OperationListDialog(activity,
                operationNames,
                operationTextView.getText().toString());
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                String s = dialog.getSelected();
                operationStore.setOperationDate(s);
                operationTextView.setText(s);
            }
        });
        dialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The arguments are read before initViews because it branches on mode. A missing Type key
        // falls back to the save mode, and missing saved values fall back to empty.
        View v = inflater.inflate(R.layout.fragment_add_opertional_general, container, false);
        if (getArguments() != null) {
            mode = getArguments().getString(getResources().getString(R.string.Type), getResources().getString(R.string.for_save_operation));
            savedStartTime = getArguments().getString("bundleStartTime", "");
            savedSpeciality = getArguments().getString("bundleSpeciality", "");
        }
        initViews(v);
        return (v);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the dialogs, fonts and asset access; the context must be an Activity, or the
        // cast throws ClassCastException.
        activity = (Activity) context;
    }

    /**
     * Turns editing on or off for the date, both times, each radio button and the speciality
     * spinner. The groups are handled button by button because disabling a RadioGroup does not
     * disable its children. The operation text view is not touched. The views are set in
     * onCreateView, so this must be called after it.
     */
    public void setFormDisabled(boolean disabled) {
        if (disabled) {
            dateEditText.setEnabled(false);
            startTimeEditText.setEnabled(false);
            endTimeEditText.setEnabled(false);
            for (int i = 0; i < teachingGroup.getChildCount(); i++) {
                teachingGroup.getChildAt(i).setEnabled(false);
            }
            for (int i = 0; i < supervisionGroup.getChildCount(); i++) {
                supervisionGroup.getChildAt(i).setEnabled(false);
            }
            for (int i = 0; i < organisationGroup.getChildCount(); i++) {
                organisationGroup.getChildAt(i).setEnabled(false);
            }
            specialitySpinner.setEnabled(false);
        } else {
            dateEditText.setEnabled(true);
            startTimeEditText.setEnabled(true);
            endTimeEditText.setEnabled(true);
            for (int i = 0; i < teachingGroup.getChildCount(); i++) {
                teachingGroup.getChildAt(i).setEnabled(true);
            }
            for (int i = 0; i < supervisionGroup.getChildCount(); i++) {
                supervisionGroup.getChildAt(i).setEnabled(true);
            }
            for (int i = 0; i < organisationGroup.getChildCount(); i++) {
                organisationGroup.getChildAt(i).setEnabled(true);
            }
            specialitySpinner.setEnabled(true);
        }

    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any picker opens; clicks from other views are ignored.
        AppUtils.hideSoftKeyboard(activity, v);
        switch (v.getId()) {
            case R.id.fragment_add_operation_general_etOperationDate:
                showDatePicker(dateEditText);
                break;
            case R.id.fragment_add_operation_general_etStartTime:
                showTimePicker(startTimeEditText, true);
                break;
            case R.id.fragment_add_operation_general_etEndTime:
                showTimePicker(endTimeEditText, false);
                break;
            case R.id.fragment_add_operation_general_etOperation:
                showOperationPicker();
                break;
            default:
                break;
        }
    }
}
