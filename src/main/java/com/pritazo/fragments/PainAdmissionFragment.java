/*
 * Shows the admission step of a pain-visit form and keeps it in step with a ClinicVisitForm held
 * by the parent AddPainFragment. onAttach keeps the host activity, and onCreateView reads the
 * operation from the arguments. initViews then finds the views and, for the view, save or edit
 * operation, fills the three spinners and restores the stored values before it attaches listeners.
 * After that, each spinner choice, radio choice and picked date is written straight into the
 * shared store, with no separate save step in this fragment.
 */
package com.pritazo.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.pritazo.R;
import com.pritazo.model.ClinicVisitForm;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Handles clicks itself so that the date field can open the picker through onClick.
 */
public class PainAdmissionFragment extends Fragment implements View.OnClickListener {
    private Activity activity;
    private ClinicVisitForm dataStore;

    private SimpleDateFormat displayDateFormat;
    private SimpleDateFormat storageDateFormat;
    /**
     * These hold the last chosen values, which the listeners mirror into the store;
     * restoreSavedValues overwrites them from the store before it uses them.
     */
    private String consultationCategory = "";
    private String session = "";
    private String professional = "";
    private String supervision;
    /**
     * Stays empty when no arguments are given, and then initViews neither loads the options nor
     * restores any values.
     */
    private String operation = "";

    private ArrayAdapter sessionAdapter;
    private ArrayAdapter professionalAdapter;
    private ArrayAdapter supervisionAdapter;


    private RadioGroup consultationGroup;
    private AppCompatEditText dateEditText;
    private AppCompatSpinner sessionSpinner;
    private AppCompatSpinner professionalSpinner;
    private AppCompatSpinner supervisionSpinner;

    // sorts all entries except the first (placeholder) one
    private List<String> sortOptions(List<String> list) {
        // Sorting the subList view reorders the backing list in place, so index 0 stays put;
        // Arrays.asList lists allow this because they support set. The list must hold at least one
        // entry, or subList(1, 0) throws. Example: [Select, b, A] becomes [Select, A, b].
        Collections.sort(list.subList(1, list.size()), new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                return s1.compareToIgnoreCase(s2);
            }
        });
        return list;
    }


    //show date picker for admission date selection
    private void showDatePicker(final AppCompatEditText editText) {

        // The field holds day/month/year split by "/", as restoreSavedValues or setCurrentDate
        // fills it. An empty field (nothing restored, or a stored date that did not parse) opens
        // the picker on today.
        String[] arr = editText.getText().toString().split("/");
        if (arr.length < 3)
            arr = displayDateFormat.format(new Date()).split("/");


        // Months in the field count from 1, while DatePickerDialog counts from 0, hence the month
        // - 1 below: a field month of 03 is passed as 2, which the picker shows as March.
        int year = Integer.parseInt(arr[2]);
        int month = Integer.parseInt(arr[1]);
        int day = Integer.parseInt(arr[0]);


        DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                // onDateSet months already count from 0, as Calendar.set expects, so no shift is
                // needed here.
                calendar.set(year, month, dayOfMonth);

                editText.setTypeface(ResourcesCompat.getFont(activity, R.font.proximanova_regular));
                editText.setText(displayDateFormat.format(calendar.getTime()));

                // The store keeps the date in storage format through setPatientName, the same
                // field that restoreSavedValues and setCurrentDate read and write.
                dataStore.setPatientName(storageDateFormat.format(calendar.getTime()));

            }
        }, year, month - 1, day);
        dialog.setCancelable(true);
        dialog.show();
    }

    private OnItemSelectedListener sessionListener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // Reads the item from the spinner rather than using index i, so the placeholder text
            // at index 0 is stored as well when it is selected.
            session = sessionSpinner.getSelectedItem().toString().trim();
            dataStore.setClinic(session);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };
    private OnItemSelectedListener professionalListener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            professional = professionalSpinner.getSelectedItem().toString().trim();
            dataStore.setPractitioner(professional);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };
    private OnItemSelectedListener supervisionListener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            supervision = supervisionSpinner.getSelectedItem().toString().trim();
            dataStore.setReferralSource(supervision);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    private void initViews(final View view) {
        // The parent fragment must be an AddPainFragment. The store is read here, before
        // restoreSavedValues uses it.
        dataStore = ((AddPainFragment) getParentFragment()).getPainData();

        // Both formats use Locale.US, so the digits they produce and parse don't vary with the
        // device locale.
        displayDateFormat = new SimpleDateFormat(getString(R.string.DATE_FORMAT_dd_MM_yyyy), Locale.US);
        storageDateFormat = new SimpleDateFormat(getString(R.string.DATE_FORMAT_YYYY_MM_dd), Locale.US);

        dateEditText = (AppCompatEditText) view.findViewById(R.id.fragment_add_pain_admission_etDate);
        consultationGroup = (RadioGroup) view.findViewById(R.id.fragment_pain_admission_rgConsultationCategory);
        sessionSpinner = (AppCompatSpinner) view.findViewById(R.id.fragment_pain_admission_spSession);
        professionalSpinner = (AppCompatSpinner) view.findViewById(R.id.fragment_pain_admission_spPainProfessional);
        supervisionSpinner = (AppCompatSpinner) view.findViewById(R.id.fragment_pain_admission_spSupervision);


        // The view and save operations only restore; edit also enables the form first. Any other
        // operation, including the empty default, skips restoring, so the spinners get no adapter.
        if (operation != null && operation.equals(getString(R.string.for_view_operation))) {
            restoreSavedValues();
        } else if (operation != null && operation.equals(getString(R.string.for_save_operation))) {
            restoreSavedValues();
        } else if (operation != null && operation.equals(getString(R.string.for_edit_operation))) {
            setFormDisabled(false);
            restoreSavedValues();
        }

        // Listeners are attached only after restoring, so the consultationGroup.check calls in
        // restoreSavedValues raise no checked-change callback and leave the store's visit type
        // unchanged.
        dateEditText.setOnClickListener(this);
        sessionSpinner.setOnItemSelectedListener(sessionListener);
        professionalSpinner.setOnItemSelectedListener(professionalListener);
        supervisionSpinner.setOnItemSelectedListener(supervisionListener);


        consultationGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                RadioButton checkedBtn = (RadioButton) radioGroup.findViewById(checkedId);
                consultationCategory = checkedBtn.getText().toString().trim();
                dataStore.setVisitType(consultationCategory);
            }
        });

    }



    /**
     * Target 1, 2 or 3 picks the session, professional or supervision list. Each list is sorted
     * past its placeholder, wrapped in an adapter kept in a field for the later getPosition
     * lookups, and set on its spinner. Any other target does nothing.
     */
    private void loadOptions(int target) {
        List<String> options;
        Resources resources = getResources();
        switch (target) {
            case 1:
                options = sortOptions(Arrays.asList(resources.getStringArray(R.array.pain_session)));
                sessionAdapter = new ArrayAdapter<>(activity, R.layout.row_spnr, options);
                sessionAdapter.setDropDownViewResource(R.layout.row_spnr_drop_down);
                sessionSpinner.setAdapter(sessionAdapter);
                break;
            case 2:
                options = sortOptions(Arrays.asList(resources.getStringArray(R.array.pain_professional)));
                professionalAdapter = new ArrayAdapter<>(activity, R.layout.row_spnr, options);
                professionalAdapter.setDropDownViewResource(R.layout.row_spnr_drop_down);
                professionalSpinner.setAdapter(professionalAdapter);
                break;
            case 3:
                options = sortOptions(Arrays.asList(resources.getStringArray(R.array.pain_supervision)));
                supervisionAdapter = new ArrayAdapter<>(activity, R.layout.row_spnr, options);
                supervisionAdapter.setDropDownViewResource(R.layout.row_spnr_drop_down);
                supervisionSpinner.setAdapter(supervisionAdapter);

            // Case 3 ends by reaching this return, which has the same effect as a break.
            default:
                return;


        }

    }

    /**
     * Used when the store has no date: it shows today and writes it into the store in storage
     * format, so a new form gets today's date with no user action.
     */
    private void setCurrentDate() {
        Date date = Calendar.getInstance().getTime();
        dateEditText.setText(displayDateFormat.format(date));
        dataStore.setPatientName(storageDateFormat.format(date));
    }

    private void restoreSavedValues() {

        // The store values must not be null, since equals is called on each one below.
        String admitDate = dataStore.getPatientName();

        consultationCategory = dataStore.getVisitType();
        session = dataStore.getClinic();
        professional = dataStore.getPractitioner();
        supervision = dataStore.getReferralSource();

        // The adapters must exist before the getPosition lookups further down.
        loadOptions(1);
        loadOptions(2);
        loadOptions(3);

        if (!admitDate.equals("")) {

            // A stored date that does not parse leaves the field empty and the store as it is.
            Date admDate = null;
            try {
                admDate = storageDateFormat.parse(admitDate);
                dateEditText.setText(displayDateFormat.format(admDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            setCurrentDate();
        }

        // An unknown or empty category falls back to new patient on screen only; the store keeps
        // its value until the user picks a button.
        if (consultationCategory.equals(getString(R.string.consultation_category_new_patient))) {
            consultationGroup.check(R.id.fragment_pain_admission_rbConsultationCategoryNewPatient);
        } else if (consultationCategory.equals(getString(R.string.consultation_category_follow_up))) {
            consultationGroup.check(R.id.fragment_pain_admission_rbConsultationcategoryFollowUp);
        } else {
            consultationGroup.check(R.id.fragment_pain_admission_rbConsultationCategoryNewPatient);
        }


        // Each spinner selects the stored value's index, or index 0 when the value is empty or no
        // longer in the list, since getPosition returns -1 for a missing value.
        if (!session.equals("")) {
            int position = sessionAdapter.getPosition(session);
            if (position != -1) {
                sessionSpinner.setSelection(position);
            } else {
                sessionSpinner.setSelection(0);
            }
        } else {
            sessionSpinner.setSelection(0);
        }

        if (!professional.equals("")) {
            int position = professionalAdapter.getPosition(professional);
            if (position != -1) {
                professionalSpinner.setSelection(position);
            } else {
                professionalSpinner.setSelection(0);
            }
        } else {
            professionalSpinner.setSelection(0);
        }

        if (!supervision.equals("")) {
            int position = supervisionAdapter.getPosition(supervision);
            if (position != -1) {
                supervisionSpinner.setSelection(position);
            } else {
                supervisionSpinner.setSelection(0);
            }
        } else {
            supervisionSpinner.setSelection(0);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_pain_admission, container, false);

        if (getArguments() != null) {
            // The key and the default are string resources, so arguments without that key count as
            // a save operation.
            operation = getArguments().getString(getString(R.string.Type),getString(R.string.for_save_operation));
        }

        initViews(rootView);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is cast to Activity and kept for the date picker and the adapters; a context
        // that is not an Activity would throw here.
        activity = (Activity) context;
    }


    //form enable disable
    public void setFormDisabled(boolean isDisabled) {
        if (isDisabled) {
            dateEditText.setEnabled(false);
            sessionSpinner.setEnabled(false);
            professionalSpinner.setEnabled(false);
            supervisionSpinner.setEnabled(false);


            for (int i = 0; i < consultationGroup.getChildCount(); i++) {
                consultationGroup.getChildAt(i).setEnabled(false);
            }

        } else {
            dateEditText.setEnabled(true);
            sessionSpinner.setEnabled(true);
            professionalSpinner.setEnabled(true);
            supervisionSpinner.setEnabled(true);

            for (int i = 0; i < consultationGroup.getChildCount(); i++) {
                consultationGroup.getChildAt(i).setEnabled(true);
            }

        }

    }

    @Override
    public void onClick(View view) {
        // The date field is the only view registered with this listener, and the id check keeps
        // any other view from opening the picker.
        if (view.getId() == R.id.fragment_add_pain_admission_etDate) {
            showDatePicker(dateEditText);
        }
    }
}
