/*
 * Shows four dropdowns for narrowing a list of operations and copies each choice straight into the
 * SurgeryForm owned by the parent AddOperationFragment. When the view is created, initViews gets
 * that form. restoreSavedSelections then reads the stored values, builds each adapter through
 * setupAdapter and moves each spinner to its stored value, and only after that are the four
 * listeners attached. From then on each selection overwrites one form field: anaesthesia goes to
 * diagnosis, block to procedure name, procedure to discharge and period to consent. The form is
 * the only state that outlives a rebuilt view; the selected* fields just hold the latest copy.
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

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import com.pritazo.R;
import com.pritazo.model.SurgeryForm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Filter options for anaesthesia, regional block, procedure and time period.
 */
public class FilterAnaestheticFragment extends Fragment {

    private AppCompatSpinner anaesthesiaSpinner, blockSpinner, procedureSpinner, showMeSpinner;
    /**
     * Latest values read from or written to the form; restoreSavedSelections calls equals on each
     * one, so the form's getters must return non-null strings for them.
     */
    private String selectedAnaesthesia, selectedBlock, selectedProcedure, selectedPeriod;
    /**
     * Set in onAttach, which runs before onCreateView, and used as the Context for every adapter
     * built in setupAdapter.
     */
    private Activity activity;
    /**
     * Kept as fields so restoreSavedSelections can look up a stored string's position once
     * setupAdapter has built them.
     */
    private ArrayAdapter anaesthesiaAdapter, blockAdapter, procedureAdapter;
    /**
     * Comes from the parent AddOperationFragment; every listener writes into it, so it must be
     * assigned before any listener is attached.
     */
    private SurgeryForm mOperationForm;

    private AdapterView.OnItemSelectedListener anaesthesiaListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Stores the shown text rather than the position; picking the 'Any' row stores the
            // literal string 'Any', which restoreSavedSelections later finds again at position 0.
            selectedAnaesthesia = anaesthesiaSpinner.getSelectedItem().toString();
            mOperationForm.setDiagnosis(selectedAnaesthesia);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
    private AdapterView.OnItemSelectedListener blockListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            selectedBlock = blockSpinner.getSelectedItem().toString();
            // Block choices are kept in the form's procedure-name field, which
            // restoreSavedSelections reads back for this spinner.
            mOperationForm.setProcedureName(selectedBlock);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
    private AdapterView.OnItemSelectedListener procedureListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            selectedProcedure = procedureSpinner.getSelectedItem().toString();
            // Procedure choices are kept in the form's discharge field.
            mOperationForm.setDischarge(selectedProcedure);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
    private AdapterView.OnItemSelectedListener showMeListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Stores a fixed token for each position instead of the shown label, so the stored
            // value does not depend on the wording in show_me_array_list; for example, position 2
            // stores 'week'. restoreSavedSelections maps these tokens back to positions.
            if (position == 0) {
                selectedPeriod = "";
            } else if (position == 1) {
                selectedPeriod = "today";
            } else if (position == 2) {
                selectedPeriod = "week";
            } else if (position == 3) {
                selectedPeriod = "month";
            } else {
                // Positions beyond 3 leave both selectedPeriod and the form unchanged.
                return;
            }
            mOperationForm.setConsent(selectedPeriod);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private void initViews(View v) {
        anaesthesiaSpinner = (AppCompatSpinner) v.findViewById(R.id.fragment_add_operation_filter_anaesthetic_spAnaesthesia);
        blockSpinner = (AppCompatSpinner) v.findViewById(R.id.fragment_add_operation_filter_anaesthetic_spBlock);
        procedureSpinner = (AppCompatSpinner) v.findViewById(R.id.fragment_add_operation_filter_anaesthetic_spProcedure);
        showMeSpinner = (AppCompatSpinner) v.findViewById(R.id.fragment_add_operation_filter_anaesthetic_spShowMe);

        // The cast only succeeds when this fragment is a child of AddOperationFragment; any other
        // parent type throws ClassCastException.
        mOperationForm = ((AddOperationFragment) getParentFragment()).getOperation();
        // Must run before the listeners are attached, because it needs mOperationForm and builds
        // the adapters that the spinners select from.
        restoreSavedSelections();
        anaesthesiaSpinner.setOnItemSelectedListener(anaesthesiaListener);
        blockSpinner.setOnItemSelectedListener(blockListener);
        procedureSpinner.setOnItemSelectedListener(procedureListener);
        showMeSpinner.setOnItemSelectedListener(showMeListener);
    }

    /**
     * Builds and attaches the adapter for one spinner: 1 is anaesthesia, 2 block, 3 procedure and
     * 4 period, and any other key does nothing. Keys 1 to 3 put an 'Any' row in front of the
     * resource array, so a two-item array [A, B] becomes [Any, A, B] and every real value sits one
     * position later than in the resource.
     */
    private void setupAdapter(int key) {

        List<String> filterList;
        switch (key) {
            case 1:
                filterList = Arrays.asList(getResources().getStringArray(R.array.anasthesia_array_list));
                List<String> filterList1 = new ArrayList<>();
                filterList1.add(0, "Any");
                for (int i = 0; i < filterList.size(); i++) {
                    filterList1.add(i + 1, filterList.get(i));
                }
                anaesthesiaAdapter = new ArrayAdapter<>(activity, R.layout.row_spnr, filterList1);
                anaesthesiaAdapter.setDropDownViewResource(R.layout.row_spnr_drop_down);
                anaesthesiaSpinner.setAdapter(anaesthesiaAdapter);

                break;
            case 2:
                filterList = Arrays.asList(getResources().getStringArray(R.array.regional_block_array_list));
                List<String> filterList2 = new ArrayList<>();
                filterList2.add(0, "Any");
                for (int i = 0; i < filterList.size(); i++) {
                    filterList2.add(i + 1, filterList.get(i));
                }
                blockAdapter = new ArrayAdapter<>(activity, R.layout.row_spnr, filterList2);
                blockAdapter.setDropDownViewResource(R.layout.row_spnr_drop_down);
                blockSpinner.setAdapter(blockAdapter);
                break;
            case 3:
                filterList = Arrays.asList(getResources().getStringArray(R.array.procedure_array_list));
                List<String> filterList3 = new ArrayList<>();
                filterList3.add(0, "Any");
                for (int i = 0; i < filterList.size(); i++) {
                    filterList3.add(i + 1, filterList.get(i));
                }
                procedureAdapter = new ArrayAdapter<>(activity, R.layout.row_spnr, filterList3);
                procedureAdapter.setDropDownViewResource(R.layout.row_spnr_drop_down);
                procedureSpinner.setAdapter(procedureAdapter);
                break;
            case 4:
                // The period list gets no 'Any' row; its positions 0 to 3 are exactly what the
                // showMe listener and restoreSavedSelections map to period tokens.
                List<String> filterList4 = Arrays.asList(getResources().getStringArray(R.array.show_me_array_list));
                ArrayAdapter showMeAdapter = new ArrayAdapter<>(activity, R.layout.row_spnr, filterList4);
                showMeAdapter.setDropDownViewResource(R.layout.row_spnr_drop_down);
                showMeSpinner.setAdapter(showMeAdapter);
                break;
        }
    }

    /**
     * Copies the four stored values out of the form, then for each spinner builds the adapter
     * before selecting, since setSelection works on the adapter's items. An empty string selects
     * position 0, which is the 'Any' row for the first three spinners; any other string selects
     * the position getPosition finds for it.
     */
    private void restoreSavedSelections() {
        selectedAnaesthesia = mOperationForm.getDiagnosis();
        selectedBlock = mOperationForm.getProcedureName();
        selectedProcedure = mOperationForm.getDischarge();
        selectedPeriod = mOperationForm.getConsent();

        setupAdapter(1);
        if (selectedAnaesthesia.equals("")) {
            anaesthesiaSpinner.setSelection(0);
        } else {
            int index = anaesthesiaAdapter.getPosition(selectedAnaesthesia);
            anaesthesiaSpinner.setSelection(index);
        }
        setupAdapter(2);
        if (selectedBlock.equals("")) {
            blockSpinner.setSelection(0);
        } else {
            int index = blockAdapter.getPosition(selectedBlock);
            blockSpinner.setSelection(index);
        }
        setupAdapter(3);
        if (selectedProcedure.equals("")) {
            procedureSpinner.setSelection(0);
        } else {
            int index = procedureAdapter.getPosition(selectedProcedure);
            procedureSpinner.setSelection(index);
        }
        setupAdapter(4);
        // Reverses the showMe mapping: '' goes to 0, 'today' to 1, 'week' to 2, and any other
        // value, 'month' included, to 3.
        if (selectedPeriod.equals("")) {
            showMeSpinner.setSelection(0);
        } else if (selectedPeriod.equals("today")) {
            showMeSpinner.setSelection(1);
        } else if (selectedPeriod.equals("week")) {
            showMeSpinner.setSelection(2);
        } else {
            showMeSpinner.setSelection(3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_add_operation_filter_anaesthetic, container, false);
        // Runs after inflation because initViews looks up the spinners in the inflated view.
        initViews(v);

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host context to be an Activity.
        this.activity = (Activity) context;
    }
}
