/*
 * Lets the user edit five per-day text values and a notes choice for an ITU record whose data
 * object is owned by the parent fragment. onAttach keeps the host activity, onCreateView reads the
 * operation type from the arguments, and initViews fetches the shared AdmissionForm from the
 * parent AddItuFragment, fills the views from it and then attaches listeners. Each text watcher
 * and the spinner listener writes every change straight back into that shared form, so the parent
 * holds the current values without a separate save step.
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
import com.pritazo.model.AdmissionForm;
import com.pritazo.utils.AppUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AddItuOutcomeFragment extends Fragment {
    private Activity activity;

    private AppCompatEditText day1Input, day2Input, day3Input, day4Input, day5Input;
    private AppCompatSpinner notesSpinner;
    private ArrayAdapter notesAdapter;
    private String operationType;
    /**
     * Shared with the parent fragment, which supplies it in initViews; every listener below writes
     * into this object rather than a copy.
     */
    private AdmissionForm outcomeStore;
    /**
     * Local copies of the field values, refreshed from the form in loadFields and from the views
     * in the listeners.
     */
    private String day1Text = "", day2Text = "", day3Text = "", day4Text = "", day5Text = "",
            notesText = "";

    /******************
     * View Listeners **
     ******************/

    private TextWatcher day1Watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // afterTextChanged runs after each edit with the full current text, so the stored
            // value is replaced whole rather than patched.
            day1Text = s.toString();
            outcomeStore.setItuDay1(day1Text);
        }
    };

    private TextWatcher day2Watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            day2Text = s.toString();
            outcomeStore.setItuDay2(day2Text);
        }
    };

    private TextWatcher day3Watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            day3Text = s.toString();
            outcomeStore.setItuDay3(day3Text);
        }
    };

    private TextWatcher day4Watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            day4Text = s.toString();
            outcomeStore.setItuDay4(day4Text);
        }
    };

    private TextWatcher day5Watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            day5Text = s.toString();
            outcomeStore.setItuDay5(day5Text);
        }
    };

    private AdapterView.OnItemSelectedListener notesSelectedListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // The value comes from the spinner's selected item rather than from pos, and is
            // trimmed before it is stored.
            notesText = notesSpinner.getSelectedItem().toString().trim();
            outcomeStore.setItuOutcomeNotes(notesText);
        }

        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    };

    /**
     * Sorts every entry after index 0 case-insensitively, in place, because subList is a view
     * backed by the given list; for example X, b, A becomes X, A, b. The list must hold at least
     * one entry, since subList(1, 0) throws on an empty list.
     */
    private List<String> sortNotesExceptFirst(List<String> notes) {
        Collections.sort(notes.subList(1, notes.size()), new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                return s1.compareToIgnoreCase(s2);
            }
        });
        return notes;
    }

    private void initViews(View view) {
        // The cast requires the parent to be an AddItuFragment, and outcomeStore must be set here
        // before loadFields reads from it.
        outcomeStore = ((AddItuFragment) getParentFragment()).getItuData();
        day1Input = view.findViewById(R.id.fragment_add_itu_outcome_etDay1);
        day2Input = view.findViewById(R.id.fragment_add_itu_outcome_etDay2);
        day3Input = view.findViewById(R.id.fragment_add_itu_outcome_etDay3);
        day4Input = view.findViewById(R.id.fragment_add_itu_outcome_etDay4);
        day5Input = view.findViewById(R.id.fragment_add_itu_outcome_etDay5);
        notesSpinner = view.findViewById(R.id.fragment_add_itu_outcome_spnr_outcome_notes);

        // View and save both just load the stored values, while edit also enables the fields
        // first; a null or unknown type skips loadFields, so no adapter is ever set on the
        // spinner.
        if (operationType != null && operationType.equals(getString(R.string.for_view_operation)))
            loadFields();
        else if (operationType != null && operationType.equals(getString(R.string.for_save_operation)))
            loadFields();
        else if (operationType != null && operationType.equals(getString(R.string.for_edit_operation))) {
            // False here means enabled, since the parameter says whether to disable.
            setFieldsDisabled(false);
            loadFields();
        }

        /*******************
         * View Listeners *
         *******************/

        notesSpinner.setOnItemSelectedListener(notesSelectedListener);
        // Watchers are added only after loadFields, so the setText calls made while loading do not
        // write the same values back into the form.
        day1Input.addTextChangedListener(day1Watcher);
        day2Input.addTextChangedListener(day2Watcher);
        day3Input.addTextChangedListener(day3Watcher);
        day4Input.addTextChangedListener(day4Watcher);
        day5Input.addTextChangedListener(day5Watcher);
        // Touching the spinner takes focus away from all five inputs and hides the keyboard;
        // returning false lets the spinner still handle the touch and open its list.
        notesSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                day1Input.clearFocus();
                day2Input.clearFocus();
                day3Input.clearFocus();
                day4Input.clearFocus();
                day5Input.clearFocus();
                AppUtils.hideSoftKeyboard(activity, v);

                return false;
            }
        });
    }

    /**
     * Only type 1 builds and sets the adapter; any other value leaves the spinner as it was.
     */
    private void populateNotes(int type) {
        if (type == 1) {
            // Arrays.asList gives a fixed-size list that still supports element swaps, which is
            // all the in-place sort needs.
            List<String> notes = Arrays.asList(getResources().getStringArray(R.array.itu_outcome_notes));
            notes = sortNotesExceptFirst(notes);
            notesAdapter = new ArrayAdapter<>(activity, R.layout.row_spnr, notes);
            notesAdapter.setDropDownViewResource(R.layout.row_spnr_drop_down);
            notesSpinner.setAdapter(notesAdapter);
        }
    }

    /**
     * The form's getters must not return null, since each value is compared with equals below.
     */
    private void loadFields() {
        day1Text = outcomeStore.getItuDay1();
        day2Text = outcomeStore.getItuDay2();
        day3Text = outcomeStore.getItuDay3();
        day4Text = outcomeStore.getItuDay4();
        day5Text = outcomeStore.getItuDay5();
        notesText = outcomeStore.getItuOutcomeNotes();

        // The adapter must exist before the notes lookup below, which calls getPosition on it.
        populateNotes(1);

        // An empty stored value skips setText, leaving the field as the layout defines it.
        if (!day1Text.equals("")) {
            day1Input.setText(day1Text);
        }

        if (!day2Text.equals("")) {
            day2Input.setText(day2Text);
        }

        if (!day3Text.equals("")) {
            day3Input.setText(day3Text);
        }

        if (!day4Text.equals("")) {
            day4Input.setText(day4Text);
        }

        if (!day5Text.equals("")) {
            day5Input.setText(day5Text);
        }

        if (!notesText.equals("")) {
            // getPosition returns -1 when the stored note is not in the resource array, and the
            // selection then falls back to the first entry, just as it does for an empty note.
            int notesIndex = notesAdapter.getPosition(notesText);
            if (notesIndex != -1) {
                notesSpinner.setSelection(notesIndex);
            } else {
                notesSpinner.setSelection(0);
            }
        } else {
            notesSpinner.setSelection(0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_itu_outcome, container, false);

        // When the arguments lack the Type key, the save operation is the default; with no
        // arguments at all, operationType stays null.
        if (getArguments() != null)
            operationType = getArguments().getString(
                    getString(R.string.Type), getString(R.string.for_save_operation));

        initViews(view);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast assumes the host is an Activity; this reference is later used to build the
        // adapter and to hide the keyboard.
        activity = (Activity) context;
    }

    // Passing true disables the fields, false enables them.
    public void setFieldsDisabled(boolean disabled) {
        // Each view is enabled when disabled is false; it must be called only after initViews has
        // found the views.
        day1Input.setEnabled(!disabled);
        day2Input.setEnabled(!disabled);
        day3Input.setEnabled(!disabled);
        day4Input.setEnabled(!disabled);
        day5Input.setEnabled(!disabled);
        notesSpinner.setEnabled(!disabled);
    }
}
