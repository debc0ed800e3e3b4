/*
 * Shows the patient-filter inputs (date of birth, ASA class, priority, sex) for an operation being
 * added, and writes each choice into the SurgeryForm owned by the parent AddOperationFragment.
 * When the view is created, initViews finds the widgets, fetches that shared form and calls
 * restoreSelections to fill the widgets from the form's stored values. Only then are the listeners
 * attached; from that point each change goes straight back into the form. Date of birth is shown
 * in the UI pattern but saved to the form in the ISO pattern.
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
 * Must be hosted as a child of AddOperationFragment, because initViews casts getParentFragment()
 * to that type.
 */
public class PatientFilterFragment extends Fragment implements View.OnClickListener {

    private AppCompatEditText dobEdit;
    private RadioGroup asaGroup;
    private AppCompatSpinner prioritySpinner;
    private AppCompatSpinner sexSpinner;

    private Activity activity;
    /**
     * Working copies of the current selections, with empty string meaning nothing chosen yet; dob
     * holds either UI-formatted text or the ISO text read from the form.
     */
    private String dob = "", sex = "", asa = "", priority = "";
    /**
     * uiDateFormat formats text for the edit field; isoDateFormat formats the value stored in the
     * form.
     */
    private SimpleDateFormat uiDateFormat, isoDateFormat;
    private Typeface typeface;
    private ArrayAdapter priorityAdapter, sexAdapter;
    /**
     * Shared with the parent fragment, so every setter call here changes the operation that the
     * parent holds.
     */
    private SurgeryForm operationForm;

    /**
     * Relies on activity already being set by onAttach, which runs before onCreateView.
     */
    private void initViews(View view) {
        dobEdit = (AppCompatEditText) view.findViewById(R.id.fragment_add_operation_filter_patient_etDob);
        asaGroup = (RadioGroup) view.findViewById(R.id.fragment_add_operation_filter_patient_rgAsa);
        prioritySpinner = (AppCompatSpinner) view.findViewById(R.id.fragment_add_operation_filter_patient_spPriority);
        sexSpinner = (AppCompatSpinner) view.findViewById(R.id.fragment_add_operation_filter_patient_spSex);

        uiDateFormat = new SimpleDateFormat(getString(R.string.DATE_FORMAT_dd_MM_yyyy), Locale.US);
        isoDateFormat = new SimpleDateFormat(getString(R.string.DATE_FORMAT_YYYY_MM_dd), Locale.US);
        typeface = ResourcesCompat.getFont(activity, R.font.proximanova_regular);

        operationForm = ((AddOperationFragment) getParentFragment()).getOperation();

        // Runs before the radio group listener is attached, so its asaGroup.check calls do not
        // pass through that listener.
        restoreSelections();

        dobEdit.setOnClickListener(this);

        prioritySpinner.setOnItemSelectedListener(priorityListener);
        sexSpinner.setOnItemSelectedListener(sexListener);

        asaGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // The id passed in is the checked button's id, and the button's trimmed label is
                // what goes into the form.
                RadioButton btn = radioGroup.findViewById(i);
                asa = btn.getText().toString().trim();
                operationForm.setVisitNumber(asa);
            }
        });
    }

    /**
     * Id 1 builds the priority spinner with an extra "any" entry first; id 2 builds the sex
     * spinner from the array as it is, so its index 0 is the array's first entry.
     */
    private void populateSpinner(int id) {
        List<String> spinnerValues;
        List<String> itemsList = new ArrayList<>();
        switch (id) {
            case 1:
                spinnerValues = Arrays.asList(getResources().getStringArray(R.array.priority_array_list));
                // Shifts the resource entries down one place, so a priority array [A, B] becomes
                // [any, A, B] and position 0 means no filter.
                itemsList.add(0, getString(R.string.any));
                for (int i = 0; i < spinnerValues.size(); i++) {
                    itemsList.add(i + 1, spinnerValues.get(i));
                }
                priorityAdapter = new ArrayAdapter<>(activity, R.layout.row_spnr, itemsList);
                priorityAdapter.setDropDownViewResource(R.layout.row_spnr_drop_down);
                prioritySpinner.setAdapter(priorityAdapter);
                break;
            case 2:
                spinnerValues = Arrays.asList(getResources().getStringArray(R.array.sex_array_list));
                sexAdapter = new ArrayAdapter<>(activity, R.layout.row_spnr, spinnerValues);
                sexAdapter.setDropDownViewResource(R.layout.row_spnr_drop_down);
                sexSpinner.setAdapter(sexAdapter);
                break;
        }
    }

    /**
     * Saves the trimmed text of the selected priority item, read from the spinner rather than from
     * the position argument.
     */
    private AdapterView.OnItemSelectedListener priorityListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            priority = prioritySpinner.getSelectedItem().toString().trim();
            operationForm.setAdmissionType(priority);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * Saves the trimmed text of the selected sex item into the form's gender field.
     */
    private AdapterView.OnItemSelectedListener sexListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            sex = sexSpinner.getSelectedItem().toString().trim();
            operationForm.setGender(sex);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * Opens the picker on today's date, or on the date in the edit field when dob is set, with a
     * one-based month used until the dialog is built.
     */
    private void showDatePicker() {
        int year, month, day;
        Calendar now = Calendar.getInstance();
        if (dob.equals("")) {
            year = now.get(Calendar.YEAR);
            month = now.get(Calendar.MONTH) + 1;
            day = now.get(Calendar.DAY_OF_MONTH);
        } else {
            // Reads the field text as day/month/year split on "/", so "15/03/1990" gives day 15,
            // month 3 and year 1990, and the dialog then gets month 2.
            String[] date = dobEdit.getText().toString().split("/");
            year = Integer.parseInt(date[2]);
            month = Integer.parseInt(date[1]);
            day = Integer.parseInt(date[0]);
        }

        // The dialog expects a zero-based month
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                Calendar calendar = Calendar.getInstance();
                // The listener gets a zero-based month, which Calendar.set takes as it is.
                calendar.set(year, month, day);
                dobEdit.setTypeface(typeface);
                dob = uiDateFormat.format(calendar.getTime());
                dobEdit.setText(dob);

                // The form keeps the ISO form of the date through setLocation, while the field
                // shows the UI form.
                operationForm.setLocation(isoDateFormat.format(calendar.getTime()));
            }
        }, year, (month - 1), day);

        datePickerDialog.setCancelable(true);
        // Prevents dates later than the current moment from being picked.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    /**
     * Fills the widgets from the form. When no value is stored it also writes defaults back to the
     * form, so the date and ASA fields are never left empty.
     */
    private void restoreSelections() {
        dob = operationForm.getLocation();
        sex = operationForm.getGender();
        asa = operationForm.getAsaCode();
        operationForm.getHospital();
        priority = operationForm.getAdmissionType();

        dobEdit.setTypeface(typeface);
        // With no stored date, the field and the form both get 1 January 1990, each in its own
        // pattern.
        if (dob.equals("")) {
            dob = "01/01/1990";
            dobEdit.setText(dob);
            operationForm.setLocation("1990-01-01");
        } else {
            Date storedDob = null;
            try {
                // A stored date is expected in the ISO pattern and is re-formatted for display.
                storedDob = isoDateFormat.parse(dob);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String formattedDob = uiDateFormat.format(storedDob);
            dobEdit.setText(formattedDob);
        }

        // An ASA value that matches none of the listed labels leaves the group with no checked
        // button.
        if (asa.equals("")) {
            asaGroup.check(R.id.fragment_add_operation_filter_patient_rgAsaAny);
            operationForm.setVisitNumber(getString(R.string.any));
        } else {
            if (asa.equals(getString(R.string.any))) {
                asaGroup.check(R.id.fragment_add_operation_filter_patient_rgAsaAny);
            } else if (asa.equals(getString(R.string.asa_1))) {
                asaGroup.check(R.id.fragment_add_operation_filter_patient_rgAsa1);
            } else if (asa.equals(getString(R.string.asa_2))) {
                asaGroup.check(R.id.fragment_add_operation_filter_patient_rgAsa2);
            } else if (asa.equals(getString(R.string.asa_3))) {
                asaGroup.check(R.id.fragment_add_operation_filter_patient_rgAsa3);
            } else if (asa.equals(getString(R.string.asa_4))) {
                asaGroup.check(R.id.fragment_add_operation_filter_patient_rgAsa4);
            } else if (asa.equals(getString(R.string.asa_5))) {
                asaGroup.check(R.id.fragment_add_operation_filter_patient_rgAsa5);
            } else if (asa.equals(getString(R.string.asa_donor))) {
                asaGroup.check(R.id.fragment_add_operation_filter_patient_rgAsaDonor);
            }
        }
        // The adapter must exist before getPosition can look up the stored text.
        populateSpinner(1);
        priority = operationForm.getAdmissionType();
        if (priority.equals("")) {
            prioritySpinner.setSelection(0);
        } else {
            // Finds the position by matching the stored text against the adapter's entries,
            // including the leading "any".
            prioritySpinner.setSelection(priorityAdapter.getPosition(priority));
        }

        populateSpinner(2);
        sex = operationForm.getGender();
        if (sex.equals("")) {
            sexSpinner.setSelection(0);
        } else {
            sexSpinner.setSelection(sexAdapter.getPosition(sex));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_operation_filter_patient, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for building adapters, the font and the date dialog.
        activity = (Activity) context;
    }

    /**
     * Only clicks on the date field are handled; that field opens the picker instead of taking
     * typed input.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.fragment_add_operation_filter_patient_etDob) {
            showDatePicker();
        }
    }
}
