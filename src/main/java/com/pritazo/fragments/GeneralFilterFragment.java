/*
 * Builds the general filter form of the add-operation screen: date and time range fields,
 * speciality and operation spinners, and supervision, teaching and organisation radio groups. The
 * values live in the SurgeryForm that the parent AddOperationFragment hands out, and each filter
 * sits in a SurgeryForm property whose name differs from the filter, such as the start date in
 * outcome and the end time in anaesthesiaType. onAttach must run before onCreateView, which calls
 * initViews. initViews loads the stored values into the widgets through restoreFilters, fills
 * defaults for empty ones, and only then attaches listeners. After that, each picker dialog,
 * spinner choice or radio check writes its new value back to the form straight away.
 */
package com.pritazo.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TimePicker;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.pritazo.R;
import com.pritazo.model.SurgeryForm;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Handles taps on the four date and time fields itself through onClick, while the spinners and
 * radio groups get their own listeners.
 */
public class GeneralFilterFragment extends Fragment implements View.OnClickListener {

    private AppCompatEditText startDateField;
    private AppCompatEditText endDateField;
    private AppCompatEditText startTimeField;
    private AppCompatEditText endTimeField;
    private Spinner specialitySpinner;
    private Spinner operationSpinner;
    private RadioGroup supervisionGroup;
    private RadioGroup teachingGroup;
    private RadioGroup organisationGroup;
    /**
     * Format for the text shown in the date fields; showDatePicker splits that text on "/" as day,
     * month, year, so the two must agree.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Format for dates written to and read from filterStore; restoreFilters parses stored dates
     * with it and reformats them with dateFormat for display.
     */
    private SimpleDateFormat isoDateFormat;
    /**
     * Mirrors of the current choices; each listener updates one of these and the matching
     * filterStore property together.
     */
    private String speciality;
    private String operation;
    private String supervision;
    private String teaching;
    private String organisation = "";
    /**
     * Set in onAttach and used for fonts, adapters and dialogs, so it is null until the fragment
     * is attached.
     */
    private Activity activity;
    /**
     * Shared form taken from the parent fragment in initViews; all filter state is read from and
     * written to it.
     */
    private SurgeryForm filterStore;
    private ArrayAdapter<String> specialityAdapter;
    private ArrayAdapter<String> operationAdapter;
    private Typeface typeface;

    /**
     * Binds the views, builds the formats, restores the stored values and then wires the
     * listeners, in that order.
     */
    private void initViews(View v) {

        startDateField = (AppCompatEditText) v.findViewById(R.id.fragment_add_operation_filter_general_etStartDate);
        endDateField = (AppCompatEditText) v.findViewById(R.id.fragment_add_operation_filter_general_etEndDate);
        startTimeField = (AppCompatEditText) v.findViewById(R.id.fragment_add_operation_filter_general_etStartTime);
        endTimeField = (AppCompatEditText) v.findViewById(R.id.fragment_add_operation_filter_general_etEndTime);
        specialitySpinner = (Spinner) v.findViewById(R.id.fragment_add_operation_filter_general_spSpeciality);
        operationSpinner = (Spinner) v.findViewById(R.id.fragment_add_operation_filter_general_spOperation);
        supervisionGroup = (RadioGroup) v.findViewById(R.id.fragment_add_operation_filter_general_rgSupervision);
        teachingGroup = (RadioGroup) v.findViewById(R.id.fragment_add_operation_filter_general_rgTeaching);
        organisationGroup = (RadioGroup) v.findViewById(R.id.fragment_add_operation_filter_general_rgOrganisation);

        // Both formats use Locale.US so digits and separators don't depend on the device locale.
        dateFormat = new SimpleDateFormat(getString(R.string.DATE_FORMAT_dd_MM_yyyy), Locale.US);
        isoDateFormat = new SimpleDateFormat(getString(R.string.DATE_FORMAT_YYYY_MM_dd), Locale.US);
        SimpleDateFormat timeFormat = new SimpleDateFormat(getString(R.string.TIME_FORMAT_HH_mm), Locale.US);

        // Provisional values; restoreFilters replaces both from filterStore a few lines below.
        supervision = getString(R.string.any);
        teaching = getString(R.string.any);

        // Loaded once here for restoreFilters; the picker callbacks load the same font again each
        // time they fire.
        typeface = ResourcesCompat.getFont(activity, R.font.proximanova_regular);

        // Requires the fragment to be nested in an AddOperationFragment, otherwise this cast
        // throws.
        filterStore = ((AddOperationFragment) getParentFragment()).getOperation();

        // Runs before any listener is attached, so the radio checks it makes do not write back to
        // filterStore through the handlers below.
        restoreFilters();

        startDateField.setOnClickListener(this);
        endDateField.setOnClickListener(this);
        startTimeField.setOnClickListener(this);
        endTimeField.setOnClickListener(this);

        specialitySpinner.setOnItemSelectedListener(specialityListener);
        operationSpinner.setOnItemSelectedListener(operationListener);

        // Each radio handler looks up the checked button by id and stores its trimmed label, so
        // the stored value is the visible text, which restoreFilters later matches back to a
        // button.
        supervisionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // This will get the radiobutton that has changed in its check state
                RadioButton checkedRadioButton = radioGroup.findViewById(i);
                supervision = checkedRadioButton.getText().toString().trim();
                filterStore.setClinicCode(supervision);
            }
        });

        teachingGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton checkedRadioButton = group.findViewById(checkedId);
                teaching = checkedRadioButton.getText().toString().trim();
                filterStore.setSurgeon(teaching);
            }
        });

        organisationGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton checkedRadioButton = group.findViewById(checkedId);
                organisation = checkedRadioButton.getText().toString().trim();
                filterStore.setHospital(organisation);
            }
        });
    }

    /**
     * Fills one spinner from a string-array resource with "Any" put first: type 1 is speciality, 2
     * is operation, and any other value changes nothing. Resource item i lands at position i + 1,
     * so an array of three entries gives four rows with "Any" at position 0.
     */
    private void loadSpinnerAdapter(int type) {

        List<String> categories;
        ArrayList<String> newList = new ArrayList<>();

        switch (type) {
            case 1:
                categories = Arrays.asList(getResources().getStringArray(R.array.speciality_array_list));
                newList.add(0, "Any");
                for (int i = 0; i < categories.size(); i++) {
                    newList.add(i + 1, categories.get(i));
                }
                // The adapter is kept in a field so restoreFilters can look up a stored value's
                // position in it.
                specialityAdapter = new ArrayAdapter<String>(activity, R.layout.row_spnr, newList);
                specialityAdapter.setDropDownViewResource(R.layout.row_spnr_drop_down);

                specialitySpinner.setAdapter(specialityAdapter);
                break;
            case 2:
                categories = Arrays.asList(getResources().getStringArray(R.array.operation_array_list));
                newList.add(0, "Any");
                for (int i = 0; i < categories.size(); i++) {
                    newList.add(i + 1, categories.get(i));
                }
                operationAdapter = new ArrayAdapter<String>(activity, R.layout.row_spnr, newList);
                operationAdapter.setDropDownViewResource(R.layout.row_spnr_drop_down);

                operationSpinner.setAdapter(operationAdapter);
                break;
        }
    }

    /**
     * Stores the selected row's text, including the "Any" row, in the referrer property whenever
     * the speciality spinner reports a selection.
     */
    private AdapterView.OnItemSelectedListener specialityListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // On selecting a spinner item
            speciality = specialitySpinner.getSelectedItem().toString();
            filterStore.setReferrer(speciality);
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    /**
     * Works like the speciality listener, but the operation text goes into the operationDate
     * property.
     */
    private AdapterView.OnItemSelectedListener operationListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // On selecting a spinner item
            operation = operationSpinner.getSelectedItem().toString();
            filterStore.setOperationDate(operation);
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    /**
     * Uses the current moment for the end date: the field gets it in display format and the
     * theatre property gets it in stored format, so both stay in step.
     */
    private void setTodayAsEndDate() {
        final Calendar c = Calendar.getInstance();
        Date time = c.getTime();
        endDateField.setText(dateFormat.format(time));
        filterStore.setTheatre(isoDateFormat.format(time));
    }

    /**
     * Copies stored filter values into the widgets and writes defaults for any that are empty. It
     * calls equals on each stored string, so every property it reads must be non-null; an empty
     * string means the filter was never set.
     */
    private void restoreFilters() {

        startDateField.setTypeface(typeface);
        endDateField.setTypeface(typeface);
        endTimeField.setTypeface(typeface);
        startTimeField.setTypeface(typeface);

        Date date;
        String sDate = filterStore.getOutcome();
        String eDate = filterStore.getTheatre();

        String sTime = filterStore.getSummary();
        String eTime = filterStore.getAnaesthesiaType();

        speciality = filterStore.getReferrer();
        operation = filterStore.getOperationDate();
        supervision = filterStore.getClinicCode();
        teaching = filterStore.getSurgeon();
        organisation = filterStore.getHospital();

        // An empty start date gets a fixed default, written both to the field and, in stored
        // format, to filterStore.
        if(sDate.equals("")) {
            startDateField.setText("01/01/1990");
            filterStore.setOutcome("1990-01-01");
        }
        else {
            // A stored date is converted from stored format to display format, so the field never
            // shows the stored form.
            try {
                date = isoDateFormat.parse(sDate);
            } catch (ParseException e) {
                date = null;
                e.printStackTrace();
            }
            sDate = dateFormat.format(date);
            startDateField.setText(sDate);
        }

        if(eDate.equals("")) {
            setTodayAsEndDate();
        }
        else {
            try {
                date = isoDateFormat.parse(eDate);
            } catch (ParseException e) {
                date = null;
                e.printStackTrace();
            }
            eDate = dateFormat.format(date);
            endDateField.setText(eDate);
        }

        // Empty times get the default start and end of the day range, written back so the form
        // holds them even if the user never opens a picker.
        if (sTime.equals("")) {
            startTimeField.setText("00:05");
            filterStore.setSummary("00:05");
        } else {
            startTimeField.setText(sTime);
        }

        if (eTime.equals("")) {
            endTimeField.setText("23:55");
            filterStore.setAnaesthesiaType("23:55");
        } else {
            endTimeField.setText(eTime);
        }

        // Both adapters are built only inside these null checks on the stored speciality, so
        // neither spinner gets rows when it is null. An empty stored value selects the "Any" row
        // at position 0; otherwise the row whose text equals the stored value is selected.
        if(filterStore.getReferrer() != null){
            loadSpinnerAdapter(1);
            speciality = filterStore.getReferrer();
            if(speciality.equals(""))
                specialitySpinner.setSelection(0);
            else
                specialitySpinner.setSelection(specialityAdapter.getPosition(speciality));
        }

        if(filterStore.getReferrer() != null) {
            loadSpinnerAdapter(2);
            operation = filterStore.getOperationDate();
            if(operation.equals("")){
                operationSpinner.setSelection(0);
            } else {
                operationSpinner.setSelection(operationAdapter.getPosition(operation));
            }
        }

        // An empty supervision value is stored as the any string resource without checking a
        // button. A value matching a label checks that button, and unmatched text leaves the group
        // unchecked with the stored value unchanged.
        if (supervision.equals("")){
            filterStore.setClinicCode(getString(R.string.any));
        }
        else {
            if (supervision.equals("Any"))
                supervisionGroup.check(R.id.fragment_add_operation_filter_general_rbSupervisionAny);
            else if (supervision.equals("None"))
                supervisionGroup.check(R.id.fragment_add_operation_filter_general_rbSupervisionNone);
            else if (supervision.equals("Immediate"))
                supervisionGroup.check(R.id.fragment_add_operation_filter_general_rbSupervisionImmediate);
            else if (supervision.equals("Local"))
                supervisionGroup.check(R.id.fragment_add_operation_filter_general_rbSupervisionLocal);
            else if (supervision.equals("Distant"))
                supervisionGroup.check(R.id.fragment_add_operation_filter_general_rbSupervisionDistant);
        }

        // Teaching follows the same rules as supervision, with its own set of labels.
        if (teaching.equals("")) {
            filterStore.setSurgeon(getString(R.string.any));
        }
        else{
            if (teaching.equals("Any"))
                teachingGroup.check(R.id.fragment_add_operation_filter_general_rbTeachingAny);
            else if (teaching.equals("None"))
                teachingGroup.check(R.id.fragment_add_operation_filter_general_rbTeachingNone);
            else if (teaching.equals("Nurse"))
                teachingGroup.check(R.id.fragment_add_operation_filter_general_rbTeachingNurse);
            else if (teaching.equals("Student"))
                teachingGroup.check(R.id.fragment_add_operation_filter_general_rbTeachingStudent);
            else if (teaching.equals("ST"))
                teachingGroup.check(R.id.fragment_add_operation_filter_general_rbTeachingSt);
            else if (teaching.equals("Distant"))
                teachingGroup.check(R.id.fragment_add_operation_filter_general_rbTeachingDistant);
        }

        // An empty value is treated like the first organisation button's literal, so a new form
        // starts with that button checked; any other text, known or not, checks the other button.
        if (organisation.equals("") || organisation.equals("NHS"))
            organisationGroup.check(R.id.fragment_add_operation_filter_general_rbOrgNhs);
        else
            organisationGroup.check(R.id.fragment_add_operation_filter_general_rgOrgPrivate);
    }

    /**
     * Opens a date dialog for the start or end field, starting from the date shown in that field,
     * or from today if it is blank. The chosen date is written to the field in display format and
     * to filterStore in stored format.
     */
    private void showDatePicker(final boolean isStart) {
        int year;
        int month;
        int day;

        final Calendar c = Calendar.getInstance();

        if (isStart) {
            if (!startDateField.getText().toString().trim().equals("")) {
                String fullOld = startDateField.getText().toString();
                // The field text is split on "/" and read as day, month, year, the order
                // dateFormat writes and restoreFilters' default uses.
                String[] oldArray = fullOld.split("/");
                year = Integer.parseInt(oldArray[2]);
                month = Integer.parseInt(oldArray[1]);
                day = Integer.parseInt(oldArray[0]);
            } else {
                year = c.get(Calendar.YEAR);
                // month is kept one-based here; the dialog call subtracts one
                month = c.get(Calendar.MONTH) + 1;
                day = c.get(Calendar.DAY_OF_MONTH);
            }
        } else {
            if (!endDateField.getText().toString().trim().equals("")) {
                String fullOld = endDateField.getText().toString();
                String[] oldArray = fullOld.split("/");
                year = Integer.parseInt(oldArray[2]);
                month = Integer.parseInt(oldArray[1]);
                day = Integer.parseInt(oldArray[0]);
            } else {
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH) + 1;
                day = c.get(Calendar.DAY_OF_MONTH);
            }
        }

        // DatePickerDialog and Calendar count months from 0, so the one-based month is reduced by
        // one here: month 3 read from the field opens the dialog on index 2, which Calendar treats
        // as March.
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker
                                                  datepicker, int selectedYear, int selectedMonth, int selectedDay) {
                        final Calendar selectedDate = Calendar.getInstance();
                        // selectedMonth arrives zero-based, which is what Calendar.set expects, so
                        // no adjustment is needed when saving.
                        selectedDate.set(selectedYear, selectedMonth, selectedDay);

                        Typeface proximaRegular = ResourcesCompat.getFont(activity, R.font.proximanova_regular);

                        // Start dates go to the outcome property and end dates to theatre, the
                        // same properties restoreFilters reads back.
                        if (isStart) {
                            startDateField.setTypeface(proximaRegular);
                            startDateField.setText(dateFormat.format(selectedDate.getTime()));
                            filterStore.setOutcome(isoDateFormat.format(selectedDate.getTime()));
                        } else {
                            endDateField.setTypeface(proximaRegular);
                            endDateField.setText(dateFormat.format(selectedDate.getTime()));
                            filterStore.setTheatre(isoDateFormat.format(selectedDate.getTime()));
                        }
                    }
                }, year, month - 1, day);

        datePickerDialog.setCancelable(true);
        datePickerDialog.setTitle("Select Date");
        datePickerDialog.show();
    }

    /**
     * Opens a 24-hour time dialog for the start or end field, seeded from the HH:mm text in that
     * field or from the current time when the field is blank.
     */
    private void showTimePicker(final boolean isStart) {
        int hour;
        int minute;

        final Calendar c = Calendar.getInstance();

        if (isStart) {
            if (!startTimeField.getText().toString().equals("")) {
                String fullTime = startTimeField.getText().toString();
                // The text is split on ":" into hour and minute, the same shape that onTimeSet
                // writes below.
                String[] timeArray = fullTime.split(":");
                int selectedHour = Integer.parseInt(timeArray[0]);
                int selectedMinute = Integer.parseInt(timeArray[1]);
                hour = selectedHour;
                minute = selectedMinute;
            } else {
                hour = c.get(Calendar.HOUR_OF_DAY);
                minute = c.get(Calendar.MINUTE);
            }
        } else {
            if (!endTimeField.getText().toString().equals("")) {
                String fullTime = endTimeField.getText().toString();
                String[] timeArray = fullTime.split(":");
                int selectedHour = Integer.parseInt(timeArray[0]);
                int selectedMinute = Integer.parseInt(timeArray[1]);
                hour = selectedHour;
                minute = selectedMinute;
            } else {
                hour = c.get(Calendar.HOUR_OF_DAY);
                minute = c.get(Calendar.MINUTE);
            }
        }

        TimePickerDialog timePickerDialog = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int selectedHour,
                                  int selectedMinute) {

                Typeface proximaRegular = ResourcesCompat.getFont(activity, R.font.proximanova_regular);
                // Pads both parts to two digits, so hour 9 and minute 5 become "09:05", the form
                // the split above reads back.
                String time = String.format("%02d:%02d", selectedHour, selectedMinute);
                // The start time goes to the summary property and the end time to anaesthesiaType,
                // the same properties restoreFilters reads.
                if (isStart) {
                    startTimeField.setTypeface(proximaRegular);
                    startTimeField.setText(time);
                    filterStore.setSummary(time);
                } else {
                    endTimeField.setTypeface(proximaRegular);
                    endTimeField.setText(time);
                    filterStore.setAnaesthesiaType(time);
                }
            }
        }, hour, minute, true);//Yes 24 hour time

        timePickerDialog.setTitle("Select Time");
        timePickerDialog.show();
    }

    /**
     * Inflates without attaching to the container, because the fragment manager adds the returned
     * view itself, then sets everything up through initViews.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        View view = inflater.inflate(R.layout.fragment_add_operation_filter_general, container, false);

        initViews(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the host context is an Activity; initViews depends on this field being
        // set before the view is created.
        activity = (Activity) context;
    }

    /**
     * Routes taps on the four text fields to the matching picker, where true means the start field
     * and false the end field. Other ids match no case and do nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_add_operation_filter_general_etStartDate:
                showDatePicker(true);
                break;
            case R.id.fragment_add_operation_filter_general_etEndDate:
                showDatePicker(false);
                break;
            case R.id.fragment_add_operation_filter_general_etStartTime:
                showTimePicker(true);
                break;
            case R.id.fragment_add_operation_filter_general_etEndTime:
                showTimePicker(false);
                break;
        }
    }
}
