/*
 * Edits the patient part of a pain form: a male/female radio group and five spinners whose values
 * are read from and written back to the ClinicVisitForm owned by the parent AddPainFragment. The
 * operation type from the arguments decides whether restoreSelections runs. That method fills the
 * spinners from string arrays and selects either the stored values or the first entry; the edit
 * case also enables every control first. After that, a radio listener and one listener per spinner
 * copy each new choice into the shared form, so the parent reads the current selections from its
 * own object.
 */
package com.pritazo.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import com.pritazo.R;
import com.pritazo.model.ClinicVisitForm;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PainPatientFragment extends Fragment {

    private Activity activity;
    private RadioGroup sexGroup;
    private AppCompatSpinner durationSpinner, painSite1Spinner, painSite2Spinner, mechanism1Spinner, mechanism2Spinner;
    /**
     * These mirror the values in painPatientStore: restoreSelections loads them from the store and
     * the listeners overwrite them on each change. An empty string means no stored value.
     */
    private String sex = "", duration = "", painSite1 = "", painSite2 = "", mechanism1 = "", mechanism2 = "", operationType = "";
    private ClinicVisitForm painPatientStore;
    /**
     * Kept so restoreSelections can look up a stored value's position once populateSpinner has set
     * them.
     */
    private ArrayAdapter durationAdapter, painSite1Adapter, painSite2Adapter, mechanism1Adapter, mechanism2Adapter;

    // Sorts every entry after the first one, ignoring case; the first entry keeps its place.
    private List<String> sortOptions(List<String> options)
    {
        // Sorts in place through a view of the list, so for an Arrays.asList list the backing
        // array itself is reordered; e.g. ["Select", "b", "A"] becomes ["Select", "A", "b"]. The
        // list needs at least one entry, because subList(1, size) rejects an empty list.
        Collections.sort(options.subList(1, options.size()), new Comparator<String>() {
            public int compare(String s1, String s2)
            {
                return s1.compareToIgnoreCase(s2);
            }
        });
        return options;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_pain_patient, container, false);
        // The key and default are string resources. With no arguments at all, operationType stays
        // empty, no branch in bindViews matches, and the spinners get no adapters.
        if (getArguments() != null) operationType = getArguments().getString(getString(R.string.Type), getString(R.string.for_save_operation));
        bindViews(rootView);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    private void bindViews(View rootView) {

        // The parent must be an AddPainFragment; every edit goes into the form object it returns,
        // which the parent shares.
        painPatientStore = ((AddPainFragment) getParentFragment()).getPainData();

        sexGroup = rootView.findViewById(R.id.fragment_add_pain_patient_rgSex);
        durationSpinner = rootView.findViewById(R.id.fragment_pain_patient_spDurationPain);
        painSite1Spinner = rootView.findViewById(R.id.fragment_pain_patient_spPainSite1);
        painSite2Spinner = rootView.findViewById(R.id.fragment_pain_patient_spPainSite2);
        mechanism1Spinner = rootView.findViewById(R.id.fragment_pain_patient_spMechanism1);
        mechanism2Spinner = rootView.findViewById(R.id.fragment_pain_patient_spMechanism2);

        // The view, save and filter branches only restore, while edit also enables the controls
        // first. Restoring happens before any listener is attached, so the checks made there do
        // not reach onCheckedChanged.
        if (operationType != null && operationType.equals(getString(R.string.for_view_operation))) {
            restoreSelections();
        } else if (operationType != null && operationType.equals(getString(R.string.for_save_operation))) {
            restoreSelections();
        } else if (operationType != null && operationType.equals(getString(R.string.for_edit_operation))) {
            setFormDisabled(false);
            restoreSelections();
        } else if (operationType != null && operationType.equals(getString(R.string.for_filter_operation))) {
            restoreSelections();
        }

        sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = group.findViewById(checkedId);
                int id = radioButton.getId();

                // Any checked button other than the male one is recorded as "Female".
                sex = (id == R.id.fragment_add_pain_patient_rbMale) ? "Male" : "Female";
                painPatientStore.setGender(sex);
            }
        });

        // The listener fields are initialised when the fragment is constructed, so they already
        // exist here.
        durationSpinner.setOnItemSelectedListener(durationListener);
        painSite1Spinner.setOnItemSelectedListener(painSite1Listener);
        painSite2Spinner.setOnItemSelectedListener(painSite2Listener);
        mechanism1Spinner.setOnItemSelectedListener(mechanism1Listener);
        mechanism2Spinner.setOnItemSelectedListener(mechanism2Listener);
    }

    /**
     * Numbers 1 to 5 pick duration, pain site 1, pain site 2, mechanism 1 and mechanism 2; any
     * other number does nothing. Only the duration list keeps its resource order; the others are
     * sorted past their first entry. Both pain-site spinners use the same array, as do both
     * mechanism spinners.
     */
    private void populateSpinner(int spinnerNo) {
        List spinnerList;

        switch (spinnerNo) {
            case 1:
                spinnerList = Arrays.asList(getResources().getStringArray(R.array.pain_duration));
                durationAdapter = new ArrayAdapter<>(activity, R.layout.row_spnr, spinnerList);
                durationAdapter.setDropDownViewResource(R.layout.row_spnr_drop_down);
                durationSpinner.setAdapter(durationAdapter);
                break;

            case 2:
                spinnerList = Arrays.asList(getResources().getStringArray(R.array.pain_site));
                spinnerList = sortOptions(spinnerList);
                painSite1Adapter = new ArrayAdapter<>(activity, R.layout.row_spnr, spinnerList);
                painSite1Adapter.setDropDownViewResource(R.layout.row_spnr_drop_down);
                painSite1Spinner.setAdapter(painSite1Adapter);
                break;

            case 3:
                spinnerList = Arrays.asList(getResources().getStringArray(R.array.pain_site));
                spinnerList = sortOptions(spinnerList);
                painSite2Adapter = new ArrayAdapter<>(activity, R.layout.row_spnr, spinnerList);
                painSite2Adapter.setDropDownViewResource(R.layout.row_spnr_drop_down);
                painSite2Spinner.setAdapter(painSite2Adapter);
                break;

            case 4:
                spinnerList = Arrays.asList(getResources().getStringArray(R.array.pain_mechanism));
                spinnerList = sortOptions(spinnerList);
                mechanism1Adapter = new ArrayAdapter<>(activity, R.layout.row_spnr, spinnerList);
                mechanism1Adapter.setDropDownViewResource(R.layout.row_spnr_drop_down);
                mechanism1Spinner.setAdapter(mechanism1Adapter);
                break;

            case 5:
                spinnerList = Arrays.asList(getResources().getStringArray(R.array.pain_mechanism));
                spinnerList = sortOptions(spinnerList);
                mechanism2Adapter = new ArrayAdapter<>(activity, R.layout.row_spnr, spinnerList);
                mechanism2Adapter.setDropDownViewResource(R.layout.row_spnr_drop_down);
                mechanism2Spinner.setAdapter(mechanism2Adapter);
                break;
        }

    }

    /**
     * The stored values come from form getters whose names differ from the fields: pain site 1
     * from getConsultant, pain site 2 from getTriageCategory, mechanism 1 from getPriority and
     * mechanism 2 from getLocation. These match the setters the listeners use. Each value must be
     * non-null, because equals is called on it below.
     */
    private void restoreSelections() {
        sex = painPatientStore.getGender();
        duration = painPatientStore.getDuration();
        painSite1 = painPatientStore.getConsultant();
        painSite2 = painPatientStore.getTriageCategory();
        mechanism1 = painPatientStore.getPriority();
        mechanism2 = painPatientStore.getLocation();

        // The adapters must exist before the getPosition lookups that follow.
        populateSpinner(1);
        populateSpinner(2);
        populateSpinner(3);
        populateSpinner(4);
        populateSpinner(5);

        int position;

        // An empty gender defaults to Male and writes that back to the store; a value other than
        // Male or Female leaves the group unchanged.
        if (!sex.equals("")) {
            if (sex.equals("Male"))
                sexGroup.check(R.id.fragment_add_pain_patient_rbMale);
            else if (sex.equals("Female"))
                sexGroup.check(R.id.fragment_add_pain_patient_rbFemale);
        } else {
            sexGroup.check(R.id.fragment_add_pain_patient_rbMale);
            painPatientStore.setGender("Male");
        }

        // getPosition returns -1 for text that matches no entry exactly; both that case and an
        // empty value fall back to index 0, the first entry, which sorting never moves.
        if (!duration.equals("")) {
            position = durationAdapter.getPosition(duration);
            if (position != -1) durationSpinner.setSelection(position);
            else durationSpinner.setSelection(0);
        } else durationSpinner.setSelection(0);

        if (!painSite1.equals("")) {
            position = painSite1Adapter.getPosition(painSite1);
            if (position != -1) painSite1Spinner.setSelection(position);
            else painSite1Spinner.setSelection(0);
        } else painSite1Spinner.setSelection(0);

        if (!painSite2.equals("")) {
            position = painSite2Adapter.getPosition(painSite2);
            if (position != -1) painSite2Spinner.setSelection(position);
            else painSite2Spinner.setSelection(0);
        } else painSite2Spinner.setSelection(0);

        if (!mechanism1.equals("")) {
            position = mechanism1Adapter.getPosition(mechanism1);
            if (position != -1) mechanism1Spinner.setSelection(position);
            else mechanism1Spinner.setSelection(0);
        } else mechanism1Spinner.setSelection(0);

        if (!mechanism2.equals("")) {
            position = mechanism2Adapter.getPosition(mechanism2);
            if (position != -1) mechanism2Spinner.setSelection(position);
            else mechanism2Spinner.setSelection(0);
        } else mechanism2Spinner.setSelection(0);
    }

    /**
     * Applies one enabled state to every radio button in the group and to all five spinners: true
     * disables them, false enables them.
     */
    public void setFormDisabled(boolean isDisabled) {
        if (isDisabled) {
            for (int i = 0; i < sexGroup.getChildCount(); i++)
            	sexGroup.getChildAt(i).setEnabled(false);
            
            durationSpinner.setEnabled(false);
            painSite2Spinner.setEnabled(false);
            painSite1Spinner.setEnabled(false);
            mechanism1Spinner.setEnabled(false);
            mechanism2Spinner.setEnabled(false);
        } else {
            for (int i = 0; i < sexGroup.getChildCount(); i++)
            	sexGroup.getChildAt(i).setEnabled(true);
            
            durationSpinner.setEnabled(true);
            painSite2Spinner.setEnabled(true);
            painSite1Spinner.setEnabled(true);
            mechanism1Spinner.setEnabled(true);
            mechanism2Spinner.setEnabled(true);
        }
    }

    //------------------ Spinner Listeners--------------------//

    private AdapterView.OnItemSelectedListener durationListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Reads the spinner's selected item rather than the position argument and trims it
            // before storing it with setDuration; the other four listeners follow the same
            // pattern, each with its own setter.
            duration = durationSpinner.getSelectedItem().toString().trim();
            painPatientStore.setDuration(duration);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private AdapterView.OnItemSelectedListener painSite1Listener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            painSite1 = painSite1Spinner.getSelectedItem().toString().trim();
            painPatientStore.setConsultant(painSite1);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private AdapterView.OnItemSelectedListener painSite2Listener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            painSite2 = painSite2Spinner.getSelectedItem().toString().trim();
            painPatientStore.setTriageCategory(painSite2);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private AdapterView.OnItemSelectedListener mechanism1Listener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            mechanism1 = mechanism1Spinner.getSelectedItem().toString().trim();
            painPatientStore.setPriority(mechanism1);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private AdapterView.OnItemSelectedListener mechanism2Listener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            mechanism2 = mechanism2Spinner.getSelectedItem().toString().trim();
            // Mechanism 2 is stored through setLocation, the same slot restoreSelections reads
            // back with getLocation.
            painPatientStore.setLocation(mechanism2);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
}
