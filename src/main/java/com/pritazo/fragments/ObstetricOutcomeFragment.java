/*
 * Collects a critical-incident choice, a post-natal choice and free-text notes for the obstetric
 * treatment form, writing each into the TreatmentForm held by the parent AddObstetricFragment.
 * onCreateView reads the operation type. initViews then fetches the shared form and restores saved
 * values, which is also when both spinners get their adapters, and attaches listeners. The
 * critical-incident label is stored through setOxygenDelivery, the post-natal label through
 * setAirwayDevice and the notes through setNotes. Both spinner lists come from string-array
 * resources, sorted case-insensitively except for their first entry.
 */
package com.pritazo.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import com.pritazo.R;
import com.pritazo.model.TreatmentForm;
import com.pritazo.utils.AppUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ObstetricOutcomeFragment extends Fragment {

    private AppCompatSpinner criticalIncidentSpinner, postNatalSpinner;
    /**
     * These defaults are overwritten by restoreSavedValues before they are read.
     */
    private String criticalIncidentValue = "Nil", postNatalValue = "Nil";
    private AppCompatEditText notesEditText;
    private String operationType = "";
    private Activity activity;
    private String notesValue = "";
    private ArrayAdapter criticalIncidentAdapter, postNatalAdapter;
    private TreatmentForm store;

    // Keeps the first entry in place and sorts the rest case-insensitively.
    private List<String> sortIgnoringFirst(List<String> outcomeStrings) {
        List<String> tail = outcomeStrings.subList(1, outcomeStrings.size());
        Collections.sort(tail, new Comparator<String>() {
            @Override
            public int compare(String s, String t1) {
                return s.compareToIgnoreCase(t1);
            }
        });

        return outcomeStrings;
    }
    private void initViews(View view) {
        store = ((AddObstetricFragment) getParentFragment()).getTreatmentForm();
        criticalIncidentSpinner = (AppCompatSpinner) view.findViewById(R.id.fragment_add_obstetric_outcome_spCriticalIncident);
        postNatalSpinner = (AppCompatSpinner) view.findViewById(R.id.fragment_add_obstetric_outcome_spPostNatalIssues);
        notesEditText = (AppCompatEditText) view.findViewById(R.id.fragment_add_obstetric_outcome_etNotes);

        // All three known operations restore values, which also loads both spinners; only edit
        // explicitly enables inputs. A null or unmatched type leaves the spinners without
        // adapters.
        if (operationType != null)
            if (operationType.equals(getString(R.string.for_view_operation))) {
                restoreSavedValues();
            } else if (operationType.equals(getString(R.string.for_save_operation))) {
                restoreSavedValues();
            } else if (operationType.equals(getString(R.string.for_edit_operation))) {
                setViewsDisabled(false);
                restoreSavedValues();
            }

        criticalIncidentSpinner.setOnItemSelectedListener(criticalIncidentListener);
        postNatalSpinner.setOnItemSelectedListener(postNatalListener);

        // Added after restoring, so setting the saved notes doesn't trigger it; each later edit
        // writes the whole text to the form.
        notesEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                notesValue = s.toString();
                store.setNotes(notesValue);
            }
        });

        // Clears the notes focus and hides the keyboard before the dropdown opens; returning false
        // leaves the touch to the spinner, so it still opens.
        criticalIncidentSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                notesEditText.clearFocus();
                AppUtils.hideSoftKeyboard(activity, v);
                return false;
            }
        });

        postNatalSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                notesEditText.clearFocus();
                AppUtils.hideSoftKeyboard(activity, v);
                return false;
            }
        });
    }

    /**
     * Type 1 fills the critical-incident spinner and type 2 the post-natal one; any other value
     * does nothing. The adapters are kept in fields because restoreSavedValues looks up positions
     * in them.
     */
    private void loadSpinner(int spinnerType) {
        switch (spinnerType) {
            case 1:
                List<String> incidentStrings = Arrays.asList(getResources().getStringArray(R.array.critical_incident_array_list));
                criticalIncidentAdapter = new ArrayAdapter<>(activity, R.layout.row_spnr, sortIgnoringFirst(incidentStrings));
                criticalIncidentAdapter.setDropDownViewResource(R.layout.row_spnr_drop_down);
                criticalIncidentSpinner.setAdapter(criticalIncidentAdapter);
                break;

            case 2:
                List<String> outcomeStrings = Arrays.asList(getResources().getStringArray(R.array.outcome_post_natal_array_list));
                postNatalAdapter = new ArrayAdapter<>(activity, R.layout.row_spnr, sortIgnoringFirst(outcomeStrings));
                postNatalAdapter.setDropDownViewResource(R.layout.row_spnr_drop_down);
                postNatalSpinner.setAdapter(postNatalAdapter);
                break;
        }
    }

    /**
     * Reads the selection from the spinner field rather than the position argument and stores its
     * trimmed text.
     */
    private AdapterView.OnItemSelectedListener criticalIncidentListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            criticalIncidentValue = criticalIncidentSpinner.getSelectedItem().toString().trim();
            store.setOxygenDelivery(criticalIncidentValue);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private AdapterView.OnItemSelectedListener postNatalListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            postNatalValue = postNatalSpinner.getSelectedItem().toString().trim();
            store.setAirwayDevice(postNatalValue);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * True disables the inputs and false enables them.
     */
    private void setViewsDisabled(boolean disabled) {
        if (disabled) {
            criticalIncidentSpinner.setEnabled(false);
            postNatalSpinner.setEnabled(false);
            notesEditText.setEnabled(false);
        } else {
            criticalIncidentSpinner.setEnabled(true);
            postNatalSpinner.setEnabled(true);
            notesEditText.setEnabled(true);
        }
    }

    /**
     * Loads both spinners before selecting, since the position lookups need their adapters.
     */
    private void restoreSavedValues() {
        criticalIncidentValue = store.getOxygenDelivery();
        postNatalValue = store.getAirwayDevice();
        notesValue = store.getNotes();

        loadSpinner(1);
        loadSpinner(2);

        // An empty or unmatched value selects position 0, the entry sortIgnoringFirst keeps first;
        // getPosition matches with equals, so case must match exactly.
        if (criticalIncidentValue.equals("")) {
            criticalIncidentSpinner.setSelection(0);
        } else {
            int position = criticalIncidentAdapter.getPosition(criticalIncidentValue);

            if (position == -1) {
                criticalIncidentSpinner.setSelection(0);
            } else {
                criticalIncidentSpinner.setSelection(position);
            }
        }

        if (postNatalValue.equals("")) {
            postNatalSpinner.setSelection(0);
        } else {
            int position = postNatalAdapter.getPosition(postNatalValue);

            if (position == -1) {
                postNatalSpinner.setSelection(0);
            } else {
                postNatalSpinner.setSelection(position);
            }
        }

        // Empty notes leave the field as it is.
        if (!notesValue.equals("")) {
            notesEditText.setText(notesValue);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_obstetric_outcome, container, false);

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
        // Used as the adapters' context and for hiding the keyboard.
        activity = (Activity) context;
    }
}
