/*
 * Shows one obstetric anaesthetic section as a child fragment. It has four spinners and five radio
 * groups, and their choices are written straight into the TreatmentForm owned by the parent
 * AddObstetricFragment. onCreateView reads the operation type from the arguments and then calls
 * setUpViews, which binds the views. For the view, save and edit types, setUpViews also calls
 * restoreSelections, which fills the spinners from string-array resources and sets every control
 * from the values already in the model. Only after that are the change listeners attached, so each
 * later choice is trimmed and copied into its paired model setter.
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
import com.pritazo.model.TreatmentForm;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AddObstetricAnaestheticFragment extends Fragment {

    /**
     * Each adapter stays null until loadAdapter runs for its type code, and restoreSelections
     * reads it right after loading it.
     */
    private ArrayAdapter procedure1Adapter;
    private ArrayAdapter procedure2Adapter;
    private ArrayAdapter complicationAdapter;
    private ArrayAdapter drugAdapter;
    /**
     * The spinners and groups are bound in setUpViews and are null before onCreateView, so
     * setFormDisabled must not be called before the view exists.
     */
    private AppCompatSpinner procedure1Spinner;
    private AppCompatSpinner procedure2Spinner;
    private AppCompatSpinner complicationSpinner;
    private AppCompatSpinner drugSpinner;
    private RadioGroup positionGroup;
    private RadioGroup needleGroup;
    private RadioGroup approachGroup;
    private RadioGroup attemptGroup;
    private RadioGroup depthGroup;
    /**
     * Set in onAttach and used as the context for every ArrayAdapter. The fragment lifecycle runs
     * onAttach before onCreateView, so it is set by the time loadAdapter needs it.
     */
    private Activity activity;
    /**
     * Each selected* field holds the latest value of one control. "Nil" lasts only until
     * restoreSelections or a listener overwrites it. The model, not these fields, is where the
     * choices are kept.
     */
    private String selectedProcedure1 = "Nil";
    private String selectedProcedure2 = "Nil";
    private String selectedComplication = "Nil";
    private String selectedPosition = "Nil";
    private String selectedNeedle = "Nil";
    private String selectedApproach = "Nil";
    private String selectedAttempt = "Nil";
    private String selectedDepth = "Nil";
    private String selectedDrug = "Nil";
    /**
     * Stays "" when the fragment has no arguments, and "" matches none of the three operation
     * strings that setUpViews checks.
     */
    private String operationType = "";
    private TreatmentForm model;

    /**
     * The framework recreates fragments through this no-argument constructor, so input arrives
     * through getArguments rather than through constructor parameters.
     */
    public AddObstetricAnaestheticFragment() {

    }

    // Sorts all entries except the first (placeholder) entry, ignoring case
    private List<String> sortList(List<String> myList) {
        // Sorting the subList view writes back into myList in place, which works for Arrays.asList
        // lists because they support set, though not add or remove. For example, ["Select",
        // "beta", "Alpha"] becomes ["Select", "Alpha", "beta"]. An empty list throws, because
        // subList(1, 0) starts past its end, and a one-entry list is left unchanged.
        Collections.sort(myList.subList(1, myList.size()), new Comparator<String>(){
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareToIgnoreCase(rhs);
            }});
        // Returns the same list instance, and callers here ignore the result and rely on the
        // in-place sort.
        return myList;
    }

    private void setUpViews(View view) {
        // Whatever getParentFragment() returns must be an AddObstetricFragment, or this cast throws
        // ClassCastException. The listeners below write into this model, so it is set first.
        model = ((AddObstetricFragment) getParentFragment()).getTreatmentForm();
        // These lookups must come before restoreSelections and setFormDisabled below, since both
        // use the fields.
        procedure1Spinner =  view.findViewById(R.id.fragment_add_obstetric_anaesthetic_spProcedure1);
        procedure2Spinner = view.findViewById(R.id.fragment_add_obstetric_anaesthetic_spProcedure2);
        complicationSpinner =  view.findViewById(R.id.fragment_add_obstetric_anaesthetic_spComplication);
        drugSpinner = view.findViewById(R.id.fragment_add_obstetric_anaesthetic_spDrug);
        positionGroup = view.findViewById(R.id.fragment_add_obstetric_anaesthetic_rgPosition);
        needleGroup = view.findViewById(R.id.fragment_add_obstetric_anaesthetic_rgNeedle);
        approachGroup = view.findViewById(R.id.fragment_add_obstetric_anaesthetic_rgApproach);
        attemptGroup = view.findViewById(R.id.fragment_add_obstetric_anaesthetic_rgAttempt);
        depthGroup = view.findViewById(R.id.fragment_add_obstetric_anaesthetic_rgDepth);
        // A view or save type only restores, and an edit type first enables every control and then
        // restores. Any other value, including "" when there are no arguments, skips both calls.
        // Adapters are only loaded through restoreSelections, so in that case the spinners are
        // left without an adapter.
        if(operationType==null || !operationType.equals(getString(R.string.for_view_operation))) {
            if(operationType==null ||!operationType.equals(getString(R.string.for_save_operation))) {
                if(operationType!=null && operationType.equals(getString(R.string.for_edit_operation))) {
                    // Passing false enables every control (see setFormDisabled).
                    setFormDisabled(false);
                    restoreSelections();
                }
            } else {
                restoreSelections();
            }
        } else {
            restoreSelections();
        }


        // The listeners are attached after restoring. Because of that, the RadioGroup.check calls
        // above ran with no listener and did not write back into the model. A stored value that
        // matched no button therefore stays in the model even though None is shown.
        procedure1Spinner.setOnItemSelectedListener(procedure1Listener);
        procedure2Spinner.setOnItemSelectedListener(procedure2Listener);
        complicationSpinner.setOnItemSelectedListener(complicationListener);
        drugSpinner.setOnItemSelectedListener(drugListener);
        needleGroup .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // This will get the radiobutton that has changed in its check state
                RadioButton checkedRadioButton = group.findViewById(checkedId);
                selectedNeedle = checkedRadioButton.getText().toString().trim();
                // The needle choice is stored with setConsentForm and read back with
                // getConsentForm in restoreSelections. The other groups are paired the same way:
                // approach with ReviewStatus, attempt with PainScore, depth with SedationLevel and
                // position with Recovery. A setter and its getter must change together.
                model.setConsentForm(selectedNeedle);
            }
        });
        approachGroup .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // This will get the radiobutton that has changed in its check state
                RadioButton checkedRadioButton = group.findViewById(checkedId);
                selectedApproach = checkedRadioButton.getText().toString().trim();
                // Approach text goes to setReviewStatus, which restoreSelections reads back with
                // getReviewStatus.
                model.setReviewStatus(selectedApproach);
            }
        });
        attemptGroup .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // This will get the radiobutton that has changed in its check state
                RadioButton checkedRadioButton = group.findViewById(checkedId);
                selectedAttempt = checkedRadioButton.getText().toString().trim();
                // Attempt text goes to setPainScore, which restoreSelections reads back with
                // getPainScore.
                model.setPainScore(selectedAttempt);
            }
        });
        depthGroup .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // This will get the radiobutton that has changed in its check state
                RadioButton checkedRadioButton = group.findViewById(checkedId);
                selectedDepth = checkedRadioButton.getText().toString().trim();
                // Depth text goes to setSedationLevel, which restoreSelections reads back with
                // getSedationLevel.
                model.setSedationLevel(selectedDepth);
            }
        });
        positionGroup  .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // This will get the radiobutton that has changed in its check state
                RadioButton checkedRadioButton = group.findViewById(checkedId);
                selectedPosition = checkedRadioButton.getText().toString().trim();
                // Position text goes to setRecovery, which restoreSelections reads back with
                // getRecovery.
                model.setRecovery(selectedPosition);
            }
        });
    }

        /**
         * Copies the selected item's text, not its index, into the model with setBed. The first
         * entry at index 0 is stored as its own text like any other choice. The other spinners
         * pair the same way: procedure2 with Anaesthetic, complication with Theatre and drug with
         * NerveBlock.
         */
        private AdapterView.OnItemSelectedListener procedure1Listener =   new AdapterView.OnItemSelectedListener() {
                   public void onItemSelected(AdapterView parent, View view, int position, long id) {
                       selectedProcedure1 = procedure1Spinner.getSelectedItem().toString().trim();
                       model.setBed(selectedProcedure1);
                   }

                   // When nothing is selected, the model keeps whatever it held before.
                   @Override
                   public void onNothingSelected(AdapterView<?> parent) {

                   }
             } ;
    private AdapterView.OnItemSelectedListener procedure2Listener =   new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView parent, View view, int position, long id) {
            selectedProcedure2 = procedure2Spinner.getSelectedItem().toString().trim();
            // Stored with setAnaesthetic, which restoreSelections reads back with getAnaesthetic.
            model.setAnaesthetic(selectedProcedure2);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    } ;
    private AdapterView.OnItemSelectedListener complicationListener =   new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView parent, View view, int position, long id) {
            selectedComplication = complicationSpinner.getSelectedItem().toString().trim();
            // Stored with setTheatre, which restoreSelections reads back with getTheatre.
            model.setTheatre(selectedComplication);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    } ;

    private AdapterView.OnItemSelectedListener drugListener =   new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView parent, View view, int position, long id) {
            selectedDrug = drugSpinner.getSelectedItem().toString().trim();
            // Stores the adapter text exactly as listed, any '+' included. On restore, a
            // space-separated form of the same text is also accepted.
            model.setNerveBlock(selectedDrug);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    } ;
    /**
     * Loads the adapters first because every spinner position lookup below runs against them. It
     * then reads the nine model values and selects the matching spinner entries and radio buttons.
     */
    private void restoreSelections() {
        loadAdapter(1);
        loadAdapter(2);
        loadAdapter(3);
        loadAdapter(9);
        // A separate copy of the drug array, sorted by the same sortList, so index i here is the
        // same entry as position i in drugAdapter.
        List<String> drugList = Arrays.asList(getResources().getStringArray(R.array.drug_array_list));
        sortList(drugList);
        // Each value is read as stored and compared with equals below, so each getter must return
        // a non-null string.
        selectedProcedure1 = model.getBed();
        selectedProcedure2 = model.getAnaesthetic();
        selectedComplication = model.getTheatre();
        selectedPosition = model.getRecovery();
        selectedNeedle = model.getConsentForm();
        selectedApproach = model.getReviewStatus();
        selectedAttempt = model.getPainScore();
        selectedDepth = model.getSedationLevel();
        selectedDrug = model.getNerveBlock();
        // ArrayAdapter.getPosition matches the exact, case-sensitive text. An empty value or text
        // not found selects position 0, the first entry.
        if (!selectedProcedure1.equals("")){
            int spinnerPosition = procedure1Adapter.getPosition(selectedProcedure1);
            if(spinnerPosition!=-1) {
                procedure1Spinner.setSelection(spinnerPosition);
            } else {
                procedure1Spinner.setSelection(0);
            }
        } else {
            procedure1Spinner.setSelection(0);
        }
        if (!selectedProcedure2.equals("")){
            int spinnerPosition = procedure2Adapter.getPosition(selectedProcedure2);
            if(spinnerPosition!=-1) {
                procedure2Spinner.setSelection(spinnerPosition);
            } else {
                procedure2Spinner.setSelection(0);
            }
        } else {
            procedure2Spinner.setSelection(0);
        }
        // Each group compares the stored text with its string resources in turn. Anything that
        // matches none of them, such as a value saved under an older label, checks the None
        // button.
        if(selectedNeedle.equals(getString(R.string.none))){
            needleGroup.check(R.id.fragment_add_obstetric_anaesthetic_rbNeedleNone);
        } else if(selectedNeedle.equals(getString(R.string.needle_sprotte))){
            needleGroup.check(R.id.fragment_add_obstetric_anaesthetic_rbNeedleSprotte);
        }  else if(selectedNeedle.equals(getString(R.string.needle_tuohy))){
            needleGroup.check(R.id.fragment_add_obstetric_anaesthetic_rbNeedleTuohy);
        }  else if(selectedNeedle.equals(getString(R.string.needle_whitacre))){
            needleGroup.check(R.id.fragment_add_obstetric_anaesthetic_rbNeedleWhitacre);
        }  else {
            needleGroup.check(R.id.fragment_add_obstetric_anaesthetic_rbNeedleNone);
        }
        // Approach follows the same rule, falling back to the None button.
        if(selectedApproach.equals(getString(R.string.none))){
            approachGroup.check(R.id.fragment_add_obstetric_anaesthetic_rbApproachNone);
        } else if(selectedApproach.equals(getString(R.string.approach_midline))){
            approachGroup.check(R.id.fragment_add_obstetric_anaesthetic_rbApproachMidline);
        }  else if(selectedApproach.equals(getString(R.string.approach_paramedian))){
            approachGroup.check(R.id.fragment_add_obstetric_anaesthetic_rbApproachParamedian);
        } else {
            approachGroup.check(R.id.fragment_add_obstetric_anaesthetic_rbApproachNone);
        }
        // Attempt maps six possible strings to six buttons, falling back to the None button.
        if(selectedAttempt.equals(getString(R.string.none))){
            attemptGroup.check(R.id.fragment_add_obstetric_anaesthetic_rbAttemptNone);
        } else if(selectedAttempt.equals(getString(R.string.attempts_1))){
            attemptGroup.check(R.id.fragment_add_obstetric_anaesthetic_rbAttempt1);
        }  else if(selectedAttempt.equals(getString(R.string.attempts_2))){
            attemptGroup.check(R.id.fragment_add_obstetric_anaesthetic_rbAttempt2);
        } else if(selectedAttempt.equals(getString(R.string.attempts_3))){
            attemptGroup.check(R.id.fragment_add_obstetric_anaesthetic_rbAttempt3);
        } else if(selectedAttempt.equals(getString(R.string.attempts_less_3))){
            attemptGroup.check(R.id.fragment_add_obstetric_anaesthetic_rbAttemptLess3);
        } else if(selectedAttempt.equals(getString(R.string.attempts_less_1_space))){
            attemptGroup.check(R.id.fragment_add_obstetric_anaesthetic_rbAttemptLess1);
        }  else {
            attemptGroup.check(R.id.fragment_add_obstetric_anaesthetic_rbAttemptNone);
        }
        // The depth_8 resource selects the button whose id ends in DepthLess8.
        if(selectedDepth.equals(getString(R.string.none))){
            depthGroup.check(R.id.fragment_add_obstetric_anaesthetic_rbDepthNone);
        } else if(selectedDepth.equals(getString(R.string.depth_0_2))){
            depthGroup.check(R.id.fragment_add_obstetric_anaesthetic_rbDepth0_2);
        }  else if(selectedDepth.equals(getString(R.string.depth_3_5))){
            depthGroup.check(R.id.fragment_add_obstetric_anaesthetic_rbDepth3_5);
        } else if(selectedDepth.equals(getString(R.string.depth_6_8))){
            depthGroup.check(R.id.fragment_add_obstetric_anaesthetic_rbDepth6_8);
        } else if(selectedDepth.equals(getString(R.string.depth_8))){
            depthGroup.check(R.id.fragment_add_obstetric_anaesthetic_rbDepthLess8);
        } else {
            depthGroup.check(R.id.fragment_add_obstetric_anaesthetic_rbDepthNone);
        }
        // Position follows the same rule, falling back to the None button.
        if(selectedPosition.equals(getString(R.string.none))){
            positionGroup.check(R.id.fragment_add_obstetric_anaesthetic_rbPositionNone);
        } else if(selectedPosition.equals(getString(R.string.position_lateral))){
            positionGroup.check(R.id.fragment_add_obstetric_anaesthetic_rbPositionLateral);
        }  else if(selectedPosition.equals(getString(R.string.position_sitting))){
            positionGroup.check(R.id.fragment_add_obstetric_anaesthetic_rbPositionSitting);
        } else {
            positionGroup.check(R.id.fragment_add_obstetric_anaesthetic_rbPositionNone);
        }
        if (!selectedDrug.equals("")){
            int spinnerPosition = drugAdapter.getPosition(selectedDrug);
            // The loop overrides the getPosition result with the last entry whose text, with each
            // '+' replaced by a space, equals the stored value ignoring case. For example, stored
            // "x y" and an entry "X+Y" at index 4 give position 4 even though getPosition returned
            // -1.
            for (int i = 0 ; i < drugList.size();i++) {
                if (drugList.get(i).replace("+"," ").equalsIgnoreCase(selectedDrug))  spinnerPosition = i;
            }
            if(spinnerPosition!=-1) {
                drugSpinner.setSelection(spinnerPosition);
            } else {
                drugSpinner.setSelection(0);
            }
        } else {
            drugSpinner.setSelection(0);
        }
        // Complication uses the same exact-match-or-zero rule as the procedure spinners.
        if (!selectedComplication.equals("")){
            int spinnerPosition = complicationAdapter.getPosition(selectedComplication);
            if(spinnerPosition!=-1) {
                complicationSpinner.setSelection(spinnerPosition);
            } else {
                complicationSpinner.setSelection(0);
            }
        } else {
            complicationSpinner.setSelection(0);
        }
    }
    /**
     * Type codes 1, 2, 3 and 9 each build and attach one spinner's adapter, and any other code
     * does nothing. Every call replaces the previous adapter for that spinner, and the list is a
     * fixed-size view of the resource array.
     */
    private void loadAdapter(int type) {
        List<String> list;
        switch (type) {
            case 1:
                list = Arrays.asList(getResources().getStringArray(R.array.anesthetic_pro_array_list));
                sortList(list);
                procedure1Adapter = new ArrayAdapter<String>(activity, R.layout.row_spnr,list);
                procedure1Adapter
                        .setDropDownViewResource(R.layout.row_spnr_drop_down);
                procedure1Spinner.setAdapter(procedure1Adapter);
                break;
            case 2:
                // Procedure2 reads the same array as procedure1 but gets its own list and adapter,
                // so the two spinners are filled and selected independently.
                list = Arrays.asList(getResources().getStringArray(R.array.anesthetic_pro_array_list));
                sortList(list);
                procedure2Adapter = new ArrayAdapter<String>(activity, R.layout.row_spnr,list);
                procedure2Adapter
                        .setDropDownViewResource(R.layout.row_spnr_drop_down);
                procedure2Spinner.setAdapter(procedure2Adapter);
                break;
                case 3:
                list = Arrays.asList(getResources().getStringArray(R.array.complication_array_list));
                sortList(list);
                complicationAdapter = new ArrayAdapter<String>(activity, R.layout.row_spnr,list);
                complicationAdapter
                        .setDropDownViewResource(R.layout.row_spnr_drop_down);
                complicationSpinner.setAdapter(complicationAdapter);
                break;
            // This list is sorted exactly like drugList in restoreSelections, which keeps their
            // indices aligned.
            case 9:
                list = Arrays.asList(getResources().getStringArray(R.array.drug_array_list));
                sortList(list);
                drugAdapter = new ArrayAdapter<String>(activity, R.layout.row_spnr,list);
                drugAdapter
                        .setDropDownViewResource(R.layout.row_spnr_drop_down);
                drugSpinner.setAdapter(drugAdapter);
                break;
        }


    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_add_obstetric_anaesthetic, container, false);
        if(getArguments()!=null) {
            // The key is the text of R.string.Type. A missing key defaults to the save operation,
            // while a missing argument bundle leaves operationType as "".
            operationType = getArguments().getString(getString(R.string.Type), getString(R.string.for_save_operation));
        }
        // operationType must be set before this call, because setUpViews branches on it.
        this.setUpViews(rootView);
        return rootView;
    }

    @Override
    public void onAttach(Context c) {
        super.onAttach(c);
        // Throws ClassCastException if the host context is not an Activity.
        activity = (Activity) c;
    }
    /**
     * Passing true disables every spinner and every radio button, and false enables them.
     * Selections and the model are left as they are. Each group's children are toggled one by one,
     * because enabling or disabling a RadioGroup does not pass down to its buttons. Call it only
     * after onCreateView has bound the views.
     */
    public void setFormDisabled(boolean disabled){
        if(disabled){
            procedure1Spinner.setEnabled(false);
            procedure2Spinner.setEnabled(false);
            complicationSpinner.setEnabled(false);
            drugSpinner.setEnabled(false);
            for( int i = 0; i < positionGroup.getChildCount(); i++){
                positionGroup.getChildAt(i).setEnabled(false);
            }
            for( int i = 0; i < needleGroup.getChildCount(); i++){
                needleGroup.getChildAt(i).setEnabled(false);
            }
            for( int i = 0; i < approachGroup.getChildCount(); i++){
                approachGroup.getChildAt(i).setEnabled(false);
            }
            for( int i = 0; i < attemptGroup.getChildCount(); i++){
                attemptGroup.getChildAt(i).setEnabled(false);
            }
            for( int i = 0; i < depthGroup.getChildCount(); i++){
                depthGroup.getChildAt(i).setEnabled(false);
            }
        }else{
            procedure1Spinner.setEnabled(true);
            procedure2Spinner.setEnabled(true);
            complicationSpinner.setEnabled(true);
            drugSpinner.setEnabled(true);
            for( int i = 0; i < positionGroup.getChildCount(); i++){
                positionGroup.getChildAt(i).setEnabled(true);
            }
            for( int i = 0; i < needleGroup.getChildCount(); i++){
                needleGroup.getChildAt(i).setEnabled(true);
            }
            for( int i = 0; i < approachGroup.getChildCount(); i++){
                approachGroup.getChildAt(i).setEnabled(true);
            }
            for( int i = 0; i < attemptGroup.getChildCount(); i++){
                attemptGroup.getChildAt(i).setEnabled(true);
            }
            for( int i = 0; i < depthGroup.getChildCount(); i++){
                depthGroup.getChildAt(i).setEnabled(true);
            }
        }
    }
}
