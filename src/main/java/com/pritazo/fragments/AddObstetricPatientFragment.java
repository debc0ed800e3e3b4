/*
 * Backs an obstetric patient form: a date field, a time field, three radio groups and five
 * spinners, each of which writes its choice straight into a TreatmentForm taken from the parent
 * AddObstetricFragment. On view creation the operation type is read from the arguments, the views
 * are found, and stored values are restored into them before any listener is attached. Restoring
 * fills each spinner from a string array whose first entry stays on top. It also defaults an empty
 * date to today and an empty time to a rounded step. Afterwards every radio change, spinner pick
 * or picker result updates both a mirror field and the form. The form holds the date as yyyy-MM-dd
 * and the time as HH:mm.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.pritazo.R;
import com.pritazo.model.TreatmentForm;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AddObstetricPatientFragment extends Fragment implements View.OnClickListener {

    /**
     * Both fields act as buttons: a click opens a picker, and only the picker result or a restore
     * ever sets their text.
     */
    private AppCompatEditText dateEditText, timeEditText;

    private SimpleDateFormat displayDateFormat, storageDateFormat;
    /**
     * 24-hour HH:mm, the same shape the time picker callback writes, so showTimePicker can split
     * either source on ':'.
     */
    private SimpleDateFormat timeFormat;

    /**
     * These defaults are replaced by the store's values whenever restoreSavedValues runs.
     */
    private String supervisionValue = "", ageValue = "", cervicalValue = "",
            obstetricRiskValue = "Nil", comorbidityValue = "Nil",
            anaestheticRiskValue = "Nil", obstetricEventValue = "", lscsCategoryValue = "Nil";
    private RadioGroup supervisionRadioGroup, ageRadioGroup, cervicalRadioGroup;

    private AppCompatSpinner obstetricRiskSpinner, comorbiditySpinner, anaestheticRiskSpinner,
            obstetricEventSpinner, lscsCategorySpinner;

    /**
     * Kept as fields so restoreSavedValues can look up a stored label's position. The raw type is
     * why setupSpinner suppresses unchecked warnings.
     */
    private ArrayAdapter obstetricRiskAdapter, comorbidityAdapter, anaestheticRiskAdapter, obstetricEventAdapter, lscsCategoryAdapter;

    /**
     * Set in onAttach, which runs before onCreateView, so the adapters, dialogs and font lookups
     * below always have a Context.
     */
    private Activity activity;

    /**
     * Compared against three string resources in initViews to pick the view, save or edit path.
     */
    private String operationType = "";

    /**
     * Every listener writes into this object directly. Besides the mirror strings above, the
     * fragment keeps no other copy of the form's state.
     */
    private TreatmentForm store;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_add_obstetric_patient, container, false);

        if (getArguments() != null) {
            // The Type string resource is the Bundle key. When arguments exist but lack that key,
            // the save operation is the default, so a restore still runs.
            operationType = getArguments().getString(getString(R.string.Type), getString(R.string.for_save_operation));
        }

        initViews(view);

        return view;
    }

    private void initViews(View view) {

        // The result of getParentFragment() is cast to AddObstetricFragment, and any other type throws
        // ClassCastException. store must be set before restoreSavedValues and the listeners
        // use it.
        store = ((AddObstetricFragment) getParentFragment()).getTreatmentForm();

        dateEditText = view.findViewById(R.id.fragment_add_obstetric_patient_etDate);
        timeEditText = view.findViewById(R.id.fragment_add_obstetric_patient_etTime);

        supervisionRadioGroup = view.findViewById(R.id.fragment_add_obstetric_patient_rgSupervision);

        // Locale.US keeps the digits in these patterns ASCII on any device, so the text split
        // later in the pickers parses with Integer.parseInt.
        displayDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        storageDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        timeFormat = new SimpleDateFormat("HH:mm", Locale.US);

        obstetricRiskSpinner = view.findViewById(R.id.fragment_add_obstetric_patient_spObstetricRisk);
        comorbiditySpinner = view.findViewById(R.id.fragment_add_obstetric_patient_spComorbadity);
        anaestheticRiskSpinner = view.findViewById(R.id.fragment_add_obstetric_patient_spAnaestheticRisk);
        obstetricEventSpinner = view.findViewById(R.id.fragment_add_obstetric_patient_spObstreticEvent);
        lscsCategorySpinner = view.findViewById(R.id.fragment_add_obstetric_patient_spnrLscsCatagory);

        ageRadioGroup = view.findViewById(R.id.fragment_add_obstetric_patient_rgAge);
        cervicalRadioGroup = view.findViewById(R.id.fragment_add_obstetric_patient_rgCervical);

        // restoreSavedValues runs before any listener is attached, so the radio checks it makes do
        // not call back into the store. If arguments are missing, operationType stays empty,
        // no branch runs, and the spinners get no adapters.
        if (operationType != null && operationType.equals(getString(R.string.for_view_operation))) {
            restoreSavedValues();
        } else if (operationType != null && operationType.equals(getString(R.string.for_save_operation))) {
            restoreSavedValues();
        } else if (operationType != null && operationType.equals(getString(R.string.for_edit_operation))) {
            // In edit mode setFormDisabled(false) runs first to turn the inputs back on, then the
            // stored values are loaded.
            setFormDisabled(false);

            restoreSavedValues();
        }

        // Attached only after restoreSavedValues has built the adapters and chosen the initial
        // selections.
        obstetricRiskSpinner.setOnItemSelectedListener(obstetricRiskListener);
        comorbiditySpinner.setOnItemSelectedListener(comorbidityListener);
        anaestheticRiskSpinner.setOnItemSelectedListener(anaestheticRiskListener);
        obstetricEventSpinner.setOnItemSelectedListener(obstetricEventListener);
        lscsCategorySpinner.setOnItemSelectedListener(lscsCategoryListener);

        ageRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The stored value is the button's visible label, trimmed. restoreSavedValues
                // compares it with string resources, so a label that differs from its resource
                // makes a later restore fall back to the group's first button.
                RadioButton radioButton = group.findViewById(checkedId);
                ageValue = radioButton.getText().toString().trim();
                // The age choice goes through setAgeGroup and is read back with getAgeGroup in
                // restoreSavedValues; change both ends together.
                store.setAgeGroup(ageValue);
            }
        });

        cervicalRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = group.findViewById(checkedId);
                cervicalValue = radioButton.getText().toString().trim();
                // The cervical choice is stored through setDuration and read back by getDuration;
                // both ends must stay paired.
                store.setDuration(cervicalValue);
            }
        });

        supervisionRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = group.findViewById(checkedId);
                supervisionValue = radioButton.getText().toString().trim();
                // Supervision is stored through setTriage and read back with getTriage in
                // restoreSavedValues.
                store.setTriage(supervisionValue);
            }
        });

        dateEditText.setOnClickListener(this);
        timeEditText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both text fields share this one listener, the fragment itself. Clicks from any other
        // view id fall through and do nothing.
        switch (v.getId()) {
            case R.id.fragment_add_obstetric_patient_etDate:
                showDatePicker(dateEditText);

                break;

            case R.id.fragment_add_obstetric_patient_etTime:
                showTimePicker(timeEditText);

                break;
        }
    }

    private void showDatePicker(final AppCompatEditText text) {
        Calendar calendar = Calendar.getInstance();
        int y, m, d;
        // The branch is chosen by the stored date in the store, not by the text field, yet the
        // else branch parses the text field. Both must hold a date together for the split below to
        // have three parts.
        if (store.getPatientName().equals("")) {
            y = calendar.get(Calendar.YEAR);
            // Calendar's month is 0-based; one is added so that the m - 1 below is right.
            m = calendar.get(Calendar.MONTH) + 1;
            d = calendar.get(Calendar.DAY_OF_MONTH);
        } else {
            String date = text.getText().toString();
            String[] dateParts = date.split("/");
            // Text in dd/MM/yyyy splits into day, month and year in that order. The month stays
            // 1-based, like the today branch, before the m - 1 below.
            y = Integer.parseInt(dateParts[2]);
            m = Integer.parseInt(dateParts[1]);
            d = Integer.parseInt(dateParts[0]);
        }

        // DatePickerDialog expects a 0-based month, which is why m - 1 is passed as the initial
        // month.
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                // The callback's month is already 0-based, so it goes into Calendar.set unchanged.
                // The time of day is left at now, but neither date format prints it.
                calendar.set(year, month, dayOfMonth);

                Typeface face = ResourcesCompat.getFont(activity, R.font.proximanova_regular);
                text.setTypeface(face);
                text.setText(displayDateFormat.format(calendar.getTime()));
                // The display field gets dd/MM/yyyy while the store gets yyyy-MM-dd.
                // restoreSavedValues parses the stored form back with storageDateFormat, so the
                // two formats must stay paired.
                store.setPatientName(storageDateFormat.format(calendar.getTime()));
            }
        }, y, m - 1, d);

        // Cancelling only dismisses the dialog; text and store change only inside onDateSet.
        datePickerDialog.setCancelable(true);
        datePickerDialog.show();
    }

    private void showTimePicker(final AppCompatEditText text) {
        Calendar calendar = Calendar.getInstance();

        int h, m;
        // An empty field starts the picker at the current time. Otherwise HH:mm text is split, so
        // "14:35" gives h = 14 and m = 35.
        if (text.getText().toString().equals("")) {
            h = calendar.get(Calendar.HOUR_OF_DAY);
            m = calendar.get(Calendar.MINUTE);
        } else {
            String time = text.getText().toString();
            String[] timeParts = time.split(":");
            h = Integer.parseInt(timeParts[0]);
            m = Integer.parseInt(timeParts[1]);
        }

        // The final true opens the picker in 24-hour mode. The callback also receives seconds, but
        // only hour and minute are formatted.
        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance((view, hourOfDay, minute, second) -> {
                    Typeface face = ResourcesCompat.getFont(activity, R.font.proximanova_regular);
                    // %02d pads each part, so hour 9 and minute 5 give "09:05", the same shape as
                    // timeFormat, and the next open can split it again.
                    String timeValue = String.format(Locale.getDefault(), "%02d:%02d", hourOfDay, minute);
                    text.setTypeface(face);
                    text.setText(timeValue);
                    // The time is kept in the store's patientId slot. Its date counterpart is
                    // kept in patientName.
                    store.setPatientId(timeValue);

                }
                , h, m, true);
        // Hour steps of 1 and minute steps of 5 match the five-minute rounding setDefaultTime
        // applies.
        timePickerDialog.setTimeInterval(1, 5);
        timePickerDialog.show(getFragmentManager(), "timePickerDialog");
    }

    // true locks every field; false unlocks them again
    public void setFormDisabled(boolean disabled) {
        if (disabled) {
            // Each radio button is disabled one by one because a RadioGroup's own enabled flag
            // does not pass to its children.
            for (int i = 0; i < supervisionRadioGroup.getChildCount(); i++) {
                supervisionRadioGroup.getChildAt(i).setEnabled(false);
            }

            for (int i = 0; i < ageRadioGroup.getChildCount(); i++) {
                ageRadioGroup.getChildAt(i).setEnabled(false);
            }

            for (int i = 0; i < cervicalRadioGroup.getChildCount(); i++) {
                cervicalRadioGroup.getChildAt(i).setEnabled(false);
            }

            dateEditText.setEnabled(false);
            timeEditText.setEnabled(false);

            obstetricRiskSpinner.setEnabled(false);
            comorbiditySpinner.setEnabled(false);
            anaestheticRiskSpinner.setEnabled(false);
            obstetricEventSpinner.setEnabled(false);
            lscsCategorySpinner.setEnabled(false);

        } else {
            // Unlocking likewise re-enables each child button individually.
            for (int i = 0; i < supervisionRadioGroup.getChildCount(); i++) {
                supervisionRadioGroup.getChildAt(i).setEnabled(true);
            }

            for (int i = 0; i < ageRadioGroup.getChildCount(); i++) {
                ageRadioGroup.getChildAt(i).setEnabled(true);
            }

            for (int i = 0; i < cervicalRadioGroup.getChildCount(); i++) {
                cervicalRadioGroup.getChildAt(i).setEnabled(true);
            }

            dateEditText.setEnabled(true);
            timeEditText.setEnabled(true);

            ageRadioGroup.setEnabled(false);
            cervicalRadioGroup.setEnabled(false);

            obstetricRiskSpinner.setEnabled(true);
            comorbiditySpinner.setEnabled(true);
            anaestheticRiskSpinner.setEnabled(true);
            obstetricEventSpinner.setEnabled(true);
            lscsCategorySpinner.setEnabled(true);
        }
    }

    /**
     * Reads the selected item's text rather than its position, so the label itself is stored.
     * restoreSavedValues finds it again with getPosition. Obstetric risk goes through setReferral
     * and back through getReferral.
     */
    private AdapterView.OnItemSelectedListener obstetricRiskListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            obstetricRiskValue = obstetricRiskSpinner.getSelectedItem().toString().trim();
            store.setReferral(obstetricRiskValue);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private AdapterView.OnItemSelectedListener comorbidityListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            comorbidityValue = comorbiditySpinner.getSelectedItem().toString().trim();
            // Comorbidity is stored through setHospital and restored from getHospital.
            store.setHospital(comorbidityValue);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private AdapterView.OnItemSelectedListener anaestheticRiskListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            anaestheticRiskValue = anaestheticRiskSpinner.getSelectedItem().toString().trim();
            // Anaesthetic risk is stored through setSpecialty and restored from getSpecialty.
            store.setSpecialty(anaestheticRiskValue);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private AdapterView.OnItemSelectedListener obstetricEventListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            obstetricEventValue = obstetricEventSpinner.getSelectedItem().toString().trim();
            // The obstetric event is stored through setProcedure and restored from getProcedure.
            store.setProcedure(obstetricEventValue);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private AdapterView.OnItemSelectedListener lscsCategoryListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            lscsCategoryValue = lscsCategorySpinner.getSelectedItem().toString().trim();
            // The LSCS category is stored through setWard and restored from getWard.
            store.setWard(lscsCategoryValue);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    @SuppressWarnings("unchecked")
    private void setupSpinner(int spinnerFor) {

        switch (spinnerFor) {
            case 1:
                List<String> obstetricStringList = Arrays.asList(getResources().getStringArray(R.array.obstertic_risk_array_list));
                // Arrays.asList gives a fixed-size list backed by the resource array, which still
                // allows the in-place sort. The first entry stays at index 0, which the fallback
                // selections rely on.
                sortWithoutFirst(obstetricStringList);
                obstetricRiskAdapter = new ArrayAdapter<>(activity, R.layout.row_spnr, obstetricStringList);
                obstetricRiskAdapter.setDropDownViewResource(R.layout.row_spnr_drop_down);
                obstetricRiskSpinner.setAdapter(obstetricRiskAdapter);

                break;

            case 2:
                List<String> comorbidityStringList = Arrays.asList(getResources().getStringArray(R.array.comorbolity_array_list));
                sortWithoutFirst(comorbidityStringList);
                comorbidityAdapter = new ArrayAdapter<>(activity, R.layout.row_spnr, comorbidityStringList);
                comorbidityAdapter.setDropDownViewResource(R.layout.row_spnr_drop_down);
                comorbiditySpinner.setAdapter(comorbidityAdapter);

                break;

            case 3:
                List<String> anaestheticStringList = Arrays.asList(getResources().getStringArray(R.array.anesthetic_risk_array_list));
                sortWithoutFirst(anaestheticStringList);
                anaestheticRiskAdapter = new ArrayAdapter<>(activity, R.layout.row_spnr, anaestheticStringList);
                anaestheticRiskAdapter.setDropDownViewResource(R.layout.row_spnr_drop_down);
                anaestheticRiskSpinner.setAdapter(anaestheticRiskAdapter);

                break;

            case 4:
                List<String> obsEventStringList = Arrays.asList(getResources().getStringArray(R.array.obs_event_array_list));
                sortWithoutFirst(obsEventStringList);
                obstetricEventAdapter = new ArrayAdapter<>(activity, R.layout.row_spnr, obsEventStringList);
                obstetricEventAdapter.setDropDownViewResource(R.layout.row_spnr_drop_down);
                obstetricEventSpinner.setAdapter(obstetricEventAdapter);

                break;

            case 5:
                List<String> lscsCategoryList = Arrays.asList(getResources().getStringArray(R.array.lscs_catagory_array_list));
                sortWithoutFirst(lscsCategoryList);
                lscsCategoryAdapter = new ArrayAdapter<>(activity, R.layout.row_spnr, lscsCategoryList);
                lscsCategoryAdapter.setDropDownViewResource(R.layout.row_spnr_drop_down);
                lscsCategorySpinner.setAdapter(lscsCategoryAdapter);

                break;
        }

    }

    /**
     * One instant feeds both formats, so the field and the store always name the same day.
     */
    private void setDefaultDate() {
        Calendar calendar = Calendar.getInstance();
        Date todayTime = calendar.getTime();
        dateEditText.setText(displayDateFormat.format(todayTime));
        store.setPatientName(storageDateFormat.format(todayTime));
    }


    private void setDefaultTime() {
        Calendar calendar = Calendar.getInstance();

        // Calendar.HOUR is the 12-hour field and is used only for the roll-over branch below.
        // Output is formatted with HH, so the text is still 24-hour.
        int hour = calendar.get(Calendar.HOUR);

        // round the current time up to the next five-minute step
        int minute = calendar.get(Calendar.MINUTE);
        // With the current time at 10:52 the minute becomes 55, giving "10:55"; 10:03 and 10:00
        // both give "10:05". Seconds are kept but never printed.
        if (minute < 55 && minute >= 50) {
            calendar.set(Calendar.MINUTE, 55);
        } else if (minute < 50 && minute >= 45) {
            calendar.set(Calendar.MINUTE, 50);
        } else if (minute < 45 && minute >= 40) {
            calendar.set(Calendar.MINUTE, 45);
        } else if (minute < 40 && minute >= 35) {
            calendar.set(Calendar.MINUTE, 40);
        } else if (minute < 35 && minute >= 30) {
            calendar.set(Calendar.MINUTE, 35);
        } else if (minute < 30 && minute >= 25) {
            calendar.set(Calendar.MINUTE, 30);
        } else if (minute < 25 && minute >= 20) {
            calendar.set(Calendar.MINUTE, 25);
        } else if (minute < 20 && minute >= 15) {
            calendar.set(Calendar.MINUTE, 20);
        } else if (minute < 15 && minute >= 10) {
            calendar.set(Calendar.MINUTE, 15);
        } else if (minute < 10 && minute >= 5) {
            calendar.set(Calendar.MINUTE, 10);
        } else if (minute < 5 && minute >= 0) {
            calendar.set(Calendar.MINUTE, 5);
        } else if (minute >= 55) {
            // The AM/PM field is untouched, so 21:57 has HOUR 9, becomes 10 with minute 0, and
            // prints "22:00". At 23:57 the lenient calendar carries HOUR 12 into the next day,
            // giving "00:00".
            calendar.set(Calendar.HOUR, hour + 1);
            calendar.set(Calendar.MINUTE, 0);
        }

        // Both calls format the same calendar, so field and store hold identical text.
        timeEditText.setText(timeFormat.format(calendar.getTime()));
        store.setPatientId(timeFormat.format(calendar.getTime()));
    }

    /**
     * Every store getter read here must return a non-null string, because each one is compared
     * with equals; an empty string means unset. The steps run in a fixed order: load the mirrors,
     * build the adapters, fill the date and time or their defaults, check the radio buttons, then
     * select the spinner items.
     */
    private void restoreSavedValues() {
        String date = store.getPatientName(),
                time = store.getPatientId();
        supervisionValue = store.getTriage();
        ageValue = store.getAgeGroup();
        cervicalValue = store.getDuration();
        obstetricRiskValue = store.getReferral();
        comorbidityValue = store.getHospital();
        anaestheticRiskValue = store.getSpecialty();
        obstetricEventValue = store.getProcedure();
        lscsCategoryValue = store.getWard();

        // The adapters are built first because the position lookups at the end of this method need
        // them.
        setupSpinner(1);
        setupSpinner(2);
        setupSpinner(3);
        setupSpinner(4);
        setupSpinner(5);

        if (date.equals("")) {
            // setDefaultDate also writes today's date into the store, so an untouched form
            // still carries a date.
            setDefaultDate();
        } else {
            Date mDate = null;
            try {
                // The stored yyyy-MM-dd text is parsed and reformatted so the field shows
                // dd/MM/yyyy.
                mDate = storageDateFormat.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String s = displayDateFormat.format(mDate);
            dateEditText.setText(s);
        }

        if (time.equals("")) {
            // setDefaultTime also writes the rounded time into the store.
            setDefaultTime();
        } else {
            // The stored time is shown unchanged. It is expected in HH:mm so the time picker can
            // split it.
            timeEditText.setText(time);
        }

        // unknown values fall back to the first option of each group
        if (supervisionValue.equals(getString(R.string.none))) {
            supervisionRadioGroup.check(R.id.fragment_add_obstetric_patient_rbSupervisionNone);
        } else if (supervisionValue.equals(getString(R.string.supervision_immediate))) {
            supervisionRadioGroup.check(R.id.fragment_add_obstetric_patient_rbSupervisionImmediate);
        } else if (supervisionValue.equals(getString(R.string.supervision_local))) {
            supervisionRadioGroup.check(R.id.fragment_add_obstetric_patient_rbSupervisionLocal);
        } else if (supervisionValue.equals(getString(R.string.supervision_distant))) {
            supervisionRadioGroup.check(R.id.fragment_add_obstetric_patient_rbSupervisionDistant);
        } else if (supervisionValue.equals(getString(R.string.supervision_teaching_other))) {
            supervisionRadioGroup.check(R.id.fragment_add_obstetric_patient_rbSupervisionTeachingOther);
        } else {
            supervisionRadioGroup.check(R.id.fragment_add_obstetric_patient_rbSupervisionNone);
        }

        // These checks run before the listeners exist, so a fallback selection changes only the
        // view. The store keeps its empty or unknown value until the user picks a button.
        if (ageValue.equals(getString(R.string.age_18))) {
            ageRadioGroup.check(R.id.fragment_add_obstetric_patient_rbAge18);
        } else if (ageValue.equals(getString(R.string.age_18_25))) {
            ageRadioGroup.check(R.id.fragment_add_obstetric_patient_rbAge18to25);
        } else if (ageValue.equals(getString(R.string.age_26_30))) {
            ageRadioGroup.check(R.id.fragment_add_obstetric_patient_rbAge26to30);
        } else if (ageValue.equals(getString(R.string.age_31_35))) {
            ageRadioGroup.check(R.id.fragment_add_obstetric_patient_rbAge31to35);
        } else if (ageValue.equals(getString(R.string.age_35))) {
            ageRadioGroup.check(R.id.fragment_add_obstetric_patient_rbAge35);
        } else {
            ageRadioGroup.check(R.id.fragment_add_obstetric_patient_rbAge18);
        }

        if (cervicalValue.equals(getString(R.string.cervical_1_3))) {
            cervicalRadioGroup.check(R.id.fragment_add_obstetric_patient_rbCervical1to3);
        } else if (cervicalValue.equals(getString(R.string.cervical_4_7))) {
            cervicalRadioGroup.check(R.id.fragment_add_obstetric_patient_rbCervical4to7);
        } else if (cervicalValue.equals(getString(R.string.cervical_7_9))) {
            cervicalRadioGroup.check(R.id.fragment_add_obstetric_patient_rbCervical7to9);
        } else if (cervicalValue.equals(getString(R.string.cervical_fully))) {
            cervicalRadioGroup.check(R.id.fragment_add_obstetric_patient_rbCervicalFully);
        } else {
            cervicalRadioGroup.check(R.id.fragment_add_obstetric_patient_rbCervical1to3);
        }

        int position;

        // getPosition returns the index of an equal item, or -1 when none exists. A stored label
        // found in the array is reselected; a missing or empty value selects item 0, the unsorted
        // first entry.
        if (!obstetricRiskValue.equals("")) {
            position = obstetricRiskAdapter.getPosition(obstetricRiskValue);
            if(position != -1)
                obstetricRiskSpinner.setSelection(position);
            else {
                obstetricRiskSpinner.setSelection(0);
            }
        } else {
            obstetricRiskSpinner.setSelection(0);
        }

        if (!comorbidityValue.equals("")) {
            position = comorbidityAdapter.getPosition(comorbidityValue);
            if (position != -1)
                comorbiditySpinner.setSelection(position);
            else {
                comorbiditySpinner.setSelection(0);
            }
        } else {
            comorbiditySpinner.setSelection(0);
        }

        if (!anaestheticRiskValue.equals("")) {
            position = anaestheticRiskAdapter.getPosition(anaestheticRiskValue);
            if (position != -1)
                anaestheticRiskSpinner.setSelection(position);
            else {
                anaestheticRiskSpinner.setSelection(0);
            }
        } else {
            anaestheticRiskSpinner.setSelection(0);
        }

        if (!obstetricEventValue.equals("")) {
            position = obstetricEventAdapter.getPosition(obstetricEventValue);
            if (position != -1)
                obstetricEventSpinner.setSelection(position);
            else {
                obstetricEventSpinner.setSelection(0);
            }
        } else {
            obstetricEventSpinner.setSelection(0);
        }

        if (!lscsCategoryValue.equals("")) {
            position = lscsCategoryAdapter.getPosition(lscsCategoryValue);
            if (position != -1)
                lscsCategorySpinner.setSelection(position);
            else {
                lscsCategorySpinner.setSelection(0);
            }
        } else {
            lscsCategorySpinner.setSelection(0);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an Activity, or this cast throws ClassCastException. It is kept as the
        // Context for dialogs, adapters and fonts.
        activity = (Activity) context;
    }

    // sorts every entry but the first, ignoring case
    private List<String> sortWithoutFirst(List<String> list) {
        // The sublist is a view, so sorting it writes through to the list passed in. The list
        // needs at least one entry, since subList(1, 0) on an empty list throws. For example,
        // ["Nil", "beta", "Alpha"] becomes ["Nil", "Alpha", "beta"].
        Collections.sort(list.subList(1, list.size()), new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareToIgnoreCase(o2);
            }
        });
        // The same list instance comes back, already sorted in place.
        return list;
    }

}
