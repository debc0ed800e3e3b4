/*
 * Fills five procedure dropdowns and a notes box for an operation, writing each change straight
 * into the SurgeryForm held by the parent AddOperationFragment. onCreateView reads the mode from
 * the arguments, then initViews picks a restore path: view and edit use restoreEditSelections,
 * save uses restoreSavedSelections, and filter sets filterMode before restoreSavedSelections. Each
 * path builds adapters through setupAdapter, taking items from the parent's case list or a
 * resource array, then selects the stored values. Only afterwards are the selection listeners, the
 * notes TextWatcher and the keyboard-hiding touch listeners attached.
 */
package com.pritazo.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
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
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.pritazo.R;
import com.pritazo.utils.AppUtils;
import com.pritazo.model.SurgeryForm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lets the user pick up to five procedures and add notes for an operation.
 */
public class OperationAnaestheticFragment extends Fragment {

    private Activity activity;
    private AppCompatSpinner procedureSpinner1, procedureSpinner2, procedureSpinner3, procedureSpinner4, procedureSpinner5;
    private AppCompatEditText notesField;
    /**
     * In the save flow these stay empty when the form's value is null; the edit flow copies the
     * form's values into them, null included.
     */
    private String selectedProcedure1 = "", selectedProcedure2 = "", selectedProcedure3 = "", selectedProcedure4 = "", selectedProcedure5 = "";
    /**
     * Holds the trimmed notes after each edit, and in both restore paths decides whether the notes
     * field gets filled.
     */
    private String notesText = "";
    /**
     * Mode string taken from the arguments and compared with the for_* string resources in
     * initViews; it stays null when there are no arguments, and then no adapter is built.
     */
    private String operationType;
    private Typeface typeface;
    /**
     * Set only in the filter mode, and it changes how setupAdapter builds the first spinner only.
     */
    private boolean filterMode = false;
    private SurgeryForm operationForm;
    private ArrayAdapter procedureAdapter1, procedureAdapter2, procedureAdapter3, procedureAdapter4, procedureAdapter5;


    /**
     * Sorts every element after the first in place, ignoring case, through a subList view, and
     * returns the same list object; for example, [First, c, B, a] becomes [First, a, B, c]. The
     * list must support set and hold at least one element, since subList(1, 0) throws on an empty
     * list. The list passed in is itself reordered, including one obtained from parent.getCases().
     */
    private List<String> sortKeepingFirst(List<String> list) {

        List<String> subList = list.subList(1, list.size());

        Collections.sort(subList, new Comparator<String>() {
            @Override
            public int compare(String s, String t1) {
                return s.compareToIgnoreCase(t1);
            }
        });

        return list;
    }

    private AdapterView.OnItemSelectedListener procedure1Listener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Stores the shown text, so in filter mode a selected 'Any' row reaches the form as
            // that literal string.
            selectedProcedure1 = procedureSpinner1.getSelectedItem().toString();
            operationForm.setDischarge(selectedProcedure1);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private AdapterView.OnItemSelectedListener procedure2Listener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            selectedProcedure2 = procedureSpinner2.getSelectedItem().toString();
            // Each of the five spinners writes a different form field (discharge, follow-up,
            // allergy, medication, comorbidity), so their values never overwrite one another.
            operationForm.setFollowUp(selectedProcedure2);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
    private AdapterView.OnItemSelectedListener procedure3Listener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            selectedProcedure3 = procedureSpinner3.getSelectedItem().toString();
            operationForm.setAllergy(selectedProcedure3);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
    private AdapterView.OnItemSelectedListener procedure4Listener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            selectedProcedure4 = procedureSpinner4.getSelectedItem().toString();
            operationForm.setMedication(selectedProcedure4);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
    private AdapterView.OnItemSelectedListener procedure5Listener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            selectedProcedure5 = procedureSpinner5.getSelectedItem().toString();
            operationForm.setComorbidity(selectedProcedure5);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private void initViews(View v) {
        // Hides the soft keyboard each time the view is built.
        AppUtils.hideSoftKeyboard(activity, v);
        // Must be fetched before any restore path, since the restores read this form and the
        // listeners write it; the cast only succeeds when the parent is an AddOperationFragment.
        operationForm = ((AddOperationFragment) getParentFragment()).getOperation();
        procedureSpinner1 = (AppCompatSpinner) v.findViewById(R.id.fragment_add_operation_anaesthetic_spProcedure1);
        procedureSpinner2 = (AppCompatSpinner) v.findViewById(R.id.fragment_add_operation_anaesthetic_spProcedure2);
        procedureSpinner3 = (AppCompatSpinner) v.findViewById(R.id.fragment_add_operation_anaesthetic_spProcedure3);
        procedureSpinner4 = (AppCompatSpinner) v.findViewById(R.id.fragment_add_operation_anaesthetic_spProcedure4);
        procedureSpinner5 = (AppCompatSpinner) v.findViewById(R.id.fragment_add_operation_anaesthetic_spProcedure5);
        notesField = (AppCompatEditText) v.findViewById(R.id.fragment_add_operation_anaesthetic_etNotes);
        // Loaded before the restore paths, which apply it to the notes field.
        typeface = ResourcesCompat.getFont(activity, R.font.proximanova_regular);

        // View and edit share restoreEditSelections; any other mode string, or null, leaves all
        // five spinners without adapters.
        if (operationType != null && operationType.equals(getString(R.string.for_view_operation))) {
            restoreEditSelections();
        } else if (operationType != null && operationType.equals(getString(R.string.for_save_operation))) {
            restoreSavedSelections();
        } else if (operationType != null && operationType.equals(getString(R.string.for_edit_operation))) {
            restoreEditSelections();
        } else if (operationType != null && operationType.equals(getString(R.string.for_filter_operation))) {
            // Set before restoreSavedSelections because setupAdapter(1) reads it while building
            // the first adapter.
            filterMode = true;
            restoreSavedSelections();
        }


        // Attached after the restore, so the setSelection calls made while restoring happen before
        // any of these listeners is present.
        procedureSpinner1.setOnItemSelectedListener(procedure1Listener);
        procedureSpinner2.setOnItemSelectedListener(procedure2Listener);
        procedureSpinner3.setOnItemSelectedListener(procedure3Listener);
        procedureSpinner4.setOnItemSelectedListener(procedure4Listener);
        procedureSpinner5.setOnItemSelectedListener(procedure5Listener);

        // Added after the restore paths have called setText, so filling in the stored notes does
        // not run this watcher.
        notesField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs on every edit. Leading and trailing spaces are trimmed before the notes
                // reach the form.
                notesText = editable.toString().trim();
                operationForm.setNotes(notesText);
            }
        });
        // Each touch clears focus from the notes and hides the keyboard; returning false lets the
        // spinner still handle the touch and open its list.
        procedureSpinner1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                notesField.clearFocus();
                AppUtils.hideSoftKeyboard(activity, view);
                return false;
            }
        });
        procedureSpinner2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                notesField.clearFocus();
                AppUtils.hideSoftKeyboard(activity, view);
                return false;
            }
        });
        procedureSpinner3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                notesField.clearFocus();
                AppUtils.hideSoftKeyboard(activity, view);
                return false;
            }
        });
        procedureSpinner4.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                notesField.clearFocus();
                AppUtils.hideSoftKeyboard(activity, view);
                return false;
            }
        });
        procedureSpinner5.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                notesField.clearFocus();
                AppUtils.hideSoftKeyboard(activity, view);
                return false;
            }
        });
    }

    /**
     * Builds and attaches one spinner's adapter, with keys 1 to 5 matching the five spinners;
     * other keys do nothing. Items come from parent.getCases() when it is non-null and non-empty,
     * otherwise from procedure_array_list. Spinners 2 to 5 always get the list through
     * sortKeepingFirst. Spinner 1 does too, except in filter mode, where it gets an unsorted copy
     * with an 'Any' row at position 0, so [x, y] becomes [Any, x, y].
     */
    private void setupAdapter(int key) {
        AddOperationFragment parent = (AddOperationFragment) getParentFragment();
        switch (key) {
            case 1:
                List<String> list1;
                if (parent.getCases() != null && parent.getCases().size() > 0) {
                    list1 = parent.getCases();
                } else {
                    list1 = Arrays.asList(getResources().getStringArray(R.array.procedure_array_list));
                }
                if (filterMode) {
                    List<String> filterList1 = new ArrayList<>();
                    filterList1.add(0, "Any");
                    for (int i = 0; i < list1.size(); i++) {
                        filterList1.add(i + 1, list1.get(i));
                    }
                    // The 'Any' copy is a new list, so in filter mode the source list is neither
                    // sorted nor changed.
                    procedureAdapter1 = new ArrayAdapter<>(activity, R.layout.row_spnr, filterList1);
                } else {
                    list1 = sortKeepingFirst(list1);
                    procedureAdapter1 = new ArrayAdapter<>(activity, R.layout.row_spnr, list1);
                }

                procedureAdapter1.setDropDownViewResource(R.layout.row_spnr_drop_down);
                procedureSpinner1.setAdapter(procedureAdapter1);
                break;
            case 2:
                List<String> list2;
                if (parent.getCases() != null && parent.getCases().size() > 0) {
                    list2 = parent.getCases();
                } else {
                    list2 = Arrays.asList(getResources().getStringArray(R.array.procedure_array_list));
                }

                List<String> sortedList2 = sortKeepingFirst(list2);
                procedureAdapter2 = new ArrayAdapter<>(activity, R.layout.row_spnr, sortedList2);
                procedureAdapter2.setDropDownViewResource(R.layout.row_spnr_drop_down);
                procedureSpinner2.setAdapter(procedureAdapter2);
                break;
            case 3:
                List<String> list3;
                if (parent.getCases() != null && parent.getCases().size() > 0) {
                    list3 = parent.getCases();
                } else {
                    list3 = Arrays.asList(getResources().getStringArray(R.array.procedure_array_list));
                }
                List<String> sortedList3 = sortKeepingFirst(list3);
                procedureAdapter3 = new ArrayAdapter<>(activity, R.layout.row_spnr, sortedList3);
                procedureAdapter3.setDropDownViewResource(R.layout.row_spnr_drop_down);
                procedureSpinner3.setAdapter(procedureAdapter3);
                break;
            case 4:
                List<String> list4;
                if (parent.getCases() != null && parent.getCases().size() > 0) {
                    list4 = parent.getCases();
                } else {
                    list4 = Arrays.asList(getResources().getStringArray(R.array.procedure_array_list));
                }
                List<String> sortedList4 = sortKeepingFirst(list4);
                procedureAdapter4 = new ArrayAdapter<>(activity, R.layout.row_spnr, sortedList4);
                procedureAdapter4.setDropDownViewResource(R.layout.row_spnr_drop_down);
                procedureSpinner4.setAdapter(procedureAdapter4);
                break;
            case 5:
                List<String> list5;
                if (parent.getCases() != null && parent.getCases().size() > 0) {
                    list5 = parent.getCases();
                } else {
                    list5 = Arrays.asList(getResources().getStringArray(R.array.procedure_array_list));
                }
                List<String> sortedList5 = sortKeepingFirst(list5);
                procedureAdapter5 = new ArrayAdapter<>(activity, R.layout.row_spnr, sortedList5);
                procedureAdapter5.setDropDownViewResource(R.layout.row_spnr_drop_down);
                procedureSpinner5.setAdapter(procedureAdapter5);
                break;
        }
    }

    /**
     * Save and filter flow: for each spinner it builds the adapter, then applies the form field. A
     * null field keeps the spinner's default selection. An empty string selects the 'Nil' item by
     * exact match. Any other string selects its position, or position 0 when getPosition returns
     * -1 because the list lacks it; for example, a stored value missing from the case list falls
     * back to position 0, which is the 'Any' row for spinner 1 in filter mode.
     */
    private void restoreSavedSelections() {
        String selectedProcedureValue1 = operationForm.getDischarge();
        setupAdapter(1);
        if (selectedProcedureValue1 != null) {
            selectedProcedure1 = operationForm.getDischarge();
            if (selectedProcedure1.equals("")) {
                int index = procedureAdapter1.getPosition("Nil");
                procedureSpinner1.setSelection(index);
            } else {
                int index = procedureAdapter1.getPosition(selectedProcedure1);
                if (index == -1) {
                    procedureSpinner1.setSelection(0);
                } else {
                    procedureSpinner1.setSelection(index);
                }
            }
        }

        String selectedProcedureValue2 = operationForm.getFollowUp();
        setupAdapter(2);
        if (selectedProcedureValue2 != null) {
            selectedProcedure2 = operationForm.getFollowUp();
            if (selectedProcedure2.equals("")) {
                int index = procedureAdapter2.getPosition("Nil");
                procedureSpinner2.setSelection(index);
            } else {
                int index = procedureAdapter2.getPosition(selectedProcedure2);
                if (index == -1) {
                    procedureSpinner2.setSelection(0);
                } else {
                    procedureSpinner2.setSelection(index);
                }
            }
        }
        String selectedProcedureValue3 = operationForm.getAllergy();
        setupAdapter(3);
        if (selectedProcedureValue3 != null) {
            selectedProcedure3 = operationForm.getAllergy();
            if (selectedProcedure3.equals("")) {
                int index = procedureAdapter3.getPosition("Nil");
                procedureSpinner3.setSelection(index);
            } else {
                int index = procedureAdapter3.getPosition(selectedProcedure3);
                if (index == -1) {
                    procedureSpinner3.setSelection(0);
                } else {
                    procedureSpinner3.setSelection(index);
                }
            }
        }
        String selectedProcedureValue4 = operationForm.getMedication();
        setupAdapter(4);
        if (selectedProcedureValue4 != null) {
            selectedProcedure4 = operationForm.getMedication();
            if (selectedProcedure4.equals("")) {
                int index = procedureAdapter4.getPosition("Nil");
                procedureSpinner4.setSelection(index);
            } else {
                int index = procedureAdapter4.getPosition(selectedProcedure4);
                if (index == -1) {
                    procedureSpinner4.setSelection(0);
                } else {
                    procedureSpinner4.setSelection(index);
                }
            }
        }
        String selectedProcedureValue5 = operationForm.getComorbidity();
        setupAdapter(5);
        if (selectedProcedureValue5 != null) {
            selectedProcedure5 = operationForm.getComorbidity();
            if (selectedProcedure5.equals("")) {
                int index = procedureAdapter5.getPosition("Nil");
                procedureSpinner5.setSelection(index);
            } else {
                int index = procedureAdapter5.getPosition(selectedProcedure5);
                if (index == -1) {
                    procedureSpinner5.setSelection(0);
                } else {
                    procedureSpinner5.setSelection(index);
                }
            }
        }
        // The notes come from operationForm.getNotes(), so a page rebuilt on a tab change shows the
        // notes already entered.
        if (notesText != null) {
            // The check is on notesText, not on the form's notes, which setText receives as they
            // are.
            notesField.setTypeface(typeface);
            notesField.setTextColor(ContextCompat.getColor(activity, R.color.colorBlack));
            notesField.setText(operationForm.getNotes());
        }
    }

    /**
     * Loads all five values and the notes from the form before any adapter is built. A value
     * not in the list selects position 0, as in the save flow.
     */
    private void restoreEditSelections() {
        // Copies all five values and the notes into the fields first, so the fields hold the
        // form's values, null included, even for spinners that the code below leaves untouched.
        selectedProcedure1 = operationForm.getDischarge();
        selectedProcedure2 = operationForm.getFollowUp();
        selectedProcedure3 = operationForm.getAllergy();
        selectedProcedure4 = operationForm.getMedication();
        selectedProcedure5 = operationForm.getComorbidity();
        notesText = operationForm.getNotes();
        String selectedProcedureValue1 = selectedProcedure1;
        setupAdapter(1);
        // Null means no stored value and keeps the default selection; otherwise an empty string
        // picks 'Nil', and a value the list lacks falls back to position 0.
        if (selectedProcedureValue1 != null) {
            if (selectedProcedure1.equals("")) {
                int index = procedureAdapter1.getPosition("Nil");
                procedureSpinner1.setSelection(index);
            } else {
                int index = procedureAdapter1.getPosition(selectedProcedure1);
                procedureSpinner1.setSelection(index == -1 ? 0 : index);
            }
        }
        String selectedProcedureValue2 = selectedProcedure2;
        setupAdapter(2);
        if (selectedProcedureValue2 != null) {
            if (selectedProcedure2.equals("")) {
                int index = procedureAdapter2.getPosition("Nil");
                procedureSpinner2.setSelection(index);
            } else {
                int index = procedureAdapter2.getPosition(selectedProcedure2);
                procedureSpinner2.setSelection(index == -1 ? 0 : index);
            }
        }
        String selectedProcedureValue3 = selectedProcedure3;
        setupAdapter(3);
        if (selectedProcedureValue3 != null) {
            if (selectedProcedure3.equals("")) {
                int index = procedureAdapter3.getPosition("Nil");
                procedureSpinner3.setSelection(index);
            } else {
                int index = procedureAdapter3.getPosition(selectedProcedure3);
                procedureSpinner3.setSelection(index == -1 ? 0 : index);
            }
        }
        // Notes are filled between spinners 3 and 4; when getNotes returns null, the field keeps
        // its inflated content.
        if (notesText != null) {
            notesField.setTextColor(ContextCompat.getColor(activity, R.color.colorBlack));
            notesField.setTypeface(typeface);
            notesField.setText(notesText);
        }

        // Spinners 4 and 5 read the getter again for the null check, which gives the same result
        // as the copy taken at the top, because nothing in between writes to the form.
        String selectedProcedureValue4 = operationForm.getMedication();
        setupAdapter(4);
        if (selectedProcedureValue4 != null) {
            if (selectedProcedure4.equals("")) {
                int index = procedureAdapter4.getPosition("Nil");
                procedureSpinner4.setSelection(index);
            } else {
                int index = procedureAdapter4.getPosition(selectedProcedure4);
                procedureSpinner4.setSelection(index == -1 ? 0 : index);
            }
        }

        String selectedProcedureValue5 = operationForm.getComorbidity();
        setupAdapter(5);
        if (selectedProcedureValue5 != null) {
            if (selectedProcedure5.equals("")) {
                int index = procedureAdapter5.getPosition("Nil");
                procedureSpinner5.setSelection(index);
            } else {
                int index = procedureAdapter5.getPosition(selectedProcedure5);
                procedureSpinner5.setSelection(index == -1 ? 0 : index);
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_add_operation_anaesthetic, container, false);

        if (getArguments() != null) {
            // Read before initViews because the mode decides which restore path runs; a missing
            // Type key falls back to the save mode, but with no arguments at all operationType
            // stays null.
            operationType = getArguments().getString(getString(R.string.Type), getString(R.string.for_save_operation));
        }
        initViews(v);

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires an Activity host; the field serves as the Context for adapters, fonts,
        // colours and keyboard hiding.
        this.activity = (Activity) context;
    }

    // Passing true disables all fields, false enables them.
    public void setFieldsDisabled(boolean disabled) {
        // Needs the views created in onCreateView; before that, the spinner and notes fields are
        // still null.
        procedureSpinner1.setEnabled(!disabled);
        procedureSpinner2.setEnabled(!disabled);
        procedureSpinner3.setEnabled(!disabled);
        procedureSpinner4.setEnabled(!disabled);
        procedureSpinner5.setEnabled(!disabled);
        notesField.setEnabled(!disabled);

    }
}
