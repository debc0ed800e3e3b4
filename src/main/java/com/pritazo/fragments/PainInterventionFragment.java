/*
 * Shows ten drop-down choices and a free-text notes box, and writes each change straight into a
 * ClinicVisitForm taken from the parent AddPainFragment. When the view is created, the operation
 * string from the arguments decides whether loadData runs. loadData copies the form's values into
 * fields, builds every spinner adapter through setupSpinner, and selects the entry that matches
 * each stored value. Only after that are the selection, text and touch listeners attached, and
 * from then on each user choice flows back into the form through a setter. onAttach has to run
 * before onCreateView, because the saved Activity is the adapters' context and is used to hide the
 * keyboard.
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
import com.pritazo.model.ClinicVisitForm;
import com.pritazo.utils.AppUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Works only as a child fragment: initViews casts getParentFragment() to AddPainFragment, so
 * hosting it anywhere else fails as soon as the view is created.
 */
public class PainInterventionFragment extends Fragment {

    /**
     * Set in onAttach from the attaching Context; used as the context for every adapter and for
     * hiding the soft keyboard.
     */
    private Activity activity;
    private AppCompatSpinner  spinnerBlock11,spinnerBlock12,spinnerBlock21,spinnerBlock22,spinnerMedication1,spinnerMedication2,spinnerMedication3,spinnerTherapies1,spinnerTherapies2,spinnerTherapies3;
    private AppCompatEditText notesEditText;
    /**
     * One raw-typed adapter per spinner, created by setupSpinner; loadData looks up each stored
     * value's position in these, so they must exist before any selection is restored.
     */
    private ArrayAdapter  adapterBlock11,adapterBlock12,adapterBlock21,adapterBlock22,adapterMedication1,adapterMedication2,adapterMedication3,adapterTherapies1,adapterTherapies2,adapterTherapies3;


    /**
     * Obtained from the parent fragment in initViews; it is both the source loadData reads from
     * and the target every listener writes into as soon as a field changes.
     */
    private ClinicVisitForm dataStore;

    /**
     * Working values for the ten selections and the notes. loadData overwrites them with whatever
     * the store returns, and the listeners overwrite them with the trimmed text shown in each
     * spinner.
     */
    private String selectedBlock11 = "",selectedBlock12 = "",selectedBlock21 = "",selectedBlock22 = "", selectedMedication1 = "",selectedMedication2 = "",selectedMedication3 = "", selectedTherapies1 = "",selectedTherapies2 = "",selectedTherapies3 = "",notes = "";
    /**
     * Compared against the view, save, edit and filter operation strings in initViews; it stays
     * empty unless onCreateView finds arguments.
     */
    private String operation = "";


    public PainInterventionFragment() {
        // Required empty public constructor
    }

    /**
     * Sorts every entry after index 0 in place, case-insensitively, and leaves the first entry
     * where it is; for example [Choose, beta, Alpha, gamma] becomes [Choose, Alpha, beta, gamma].
     * The sort works on a subList view, so the list passed in is itself reordered and the same
     * object is returned, which is why callers ignore the return value. The list needs at least
     * one element, because subList(1, 0) throws on an empty list.
     */
    private List<String> sortIgnoringFirst(List<String> list) {
        // Sorting a list from Arrays.asList is allowed because sorting only replaces elements,
        // which that fixed-size list supports.
        Collections.sort(list.subList(1, list.size()), new Comparator<String>() {
              @Override
              public int compare(String lhs, String rhs) {
                return lhs.compareToIgnoreCase(rhs);
            }
        });
        return list;
    }


    private void initViews(View view) {

        // Must come before the operation branches below, because loadData reads every value from
        // dataStore.
        dataStore = ((AddPainFragment) getParentFragment()).getPainData();

        spinnerBlock11 = (AppCompatSpinner) view.findViewById(R.id.fragment_pain_intervention_spBlock11);
        spinnerBlock12 = (AppCompatSpinner) view.findViewById(R.id.fragment_pain_intervention_spBlock12);
        spinnerBlock21 = (AppCompatSpinner) view.findViewById(R.id.fragment_pain_intervention_spBlock21);
        spinnerBlock22 = (AppCompatSpinner) view.findViewById(R.id.fragment_pain_intervention_spBlock22);
        spinnerMedication1 = (AppCompatSpinner) view.findViewById(R.id.fragment_pain_intervention_spMedication1);
        spinnerMedication2 = (AppCompatSpinner) view.findViewById(R.id.fragment_pain_intervention_spMedication2);
        spinnerMedication3 = (AppCompatSpinner) view.findViewById(R.id.fragment_pain_intervention_spMedication3);
        spinnerTherapies1 = (AppCompatSpinner) view.findViewById(R.id.fragment_pain_intervention_spTherapies1);
        spinnerTherapies2 = (AppCompatSpinner) view.findViewById(R.id.fragment_pain_intervention_spTherapies2);
        spinnerTherapies3 = (AppCompatSpinner) view.findViewById(R.id.fragment_pain_intervention_spTherapies3);

        notesEditText = (AppCompatEditText) view.findViewById(R.id.fragment_pain_intervention_etNotes);


        // Every branch loads data, but only the edit branch also calls setFieldsDisabled. With an
        // operation that matches none of these strings, loadData never runs, so no spinner gets an
        // adapter and the notes field stays blank.
        if (operation != null && operation.equals(getString(R.string.for_view_operation))) {

            loadData();

        } else if (operation != null && operation.equals(getString(R.string.for_save_operation))) {
            loadData();
        } else if (operation != null && operation.equals(getString(R.string.for_edit_operation))) {
            // Passing false enables every field.
            setFieldsDisabled(false);
            loadData();
        } else if (operation != null && operation.equals(getString(R.string.for_filter_operation))) {
            loadData();
        }

        // Listeners are attached only after loadData has set each selection. Whenever one fires,
        // it writes the spinner's current trimmed item back into dataStore, so a stored value that
        // loadData could not match and replaced with entry 0 is overwritten with entry 0's text
        // once that listener runs.
        spinnerBlock11.setOnItemSelectedListener(block11Listener);
        spinnerBlock12.setOnItemSelectedListener(block12Listener);
        spinnerBlock21.setOnItemSelectedListener(block21Listener);
        spinnerBlock22.setOnItemSelectedListener(block22Listener);
        spinnerMedication1.setOnItemSelectedListener(medication1Listener);
        spinnerMedication2.setOnItemSelectedListener(medication2Listener);
        spinnerMedication3.setOnItemSelectedListener(medication3Listener);
        spinnerTherapies1.setOnItemSelectedListener(therapies1Listener);
        spinnerTherapies2.setOnItemSelectedListener(therapies2Listener);
        spinnerTherapies3.setOnItemSelectedListener(therapies3Listener);


        // Added after loadData, so the setText call in loadData does not pass through this
        // watcher. Each later edit, including deleting all the text, replaces the comments in
        // dataStore with the full current text.
        notesEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                notes = editable.toString();
                dataStore.setComments(notes);
            }
        });


        // Each spinner gets the same touch handling: focus leaves the notes box and the keyboard
        // is hidden before the drop-down opens. Returning false leaves the touch unconsumed, so
        // the spinner still handles it and opens as usual.
        spinnerBlock11.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                notesEditText.clearFocus();
                // activity is non-null here because onAttach runs before onCreateView calls
                // initViews.
                AppUtils.hideSoftKeyboard(activity, view);
                return false;
            }
        });

        spinnerBlock12.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                notesEditText.clearFocus();
                AppUtils.hideSoftKeyboard(activity, view);
                return false;
            }
        });

        spinnerBlock21.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                notesEditText.clearFocus();
                AppUtils.hideSoftKeyboard(activity, view);
                return false;
            }
        });

        spinnerBlock22.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                notesEditText.clearFocus();
                AppUtils.hideSoftKeyboard(activity, view);
                return false;
            }
        });


        // The same focus and keyboard handling applies to the three spinners filled from the
        // pain_data_medication array.
        spinnerMedication1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                notesEditText.clearFocus();
                AppUtils.hideSoftKeyboard(activity, view);
                return false;
            }
        });

        spinnerMedication2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                notesEditText.clearFocus();
                AppUtils.hideSoftKeyboard(activity, view);
                return false;
            }
        });

        spinnerMedication3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                notesEditText.clearFocus();
                AppUtils.hideSoftKeyboard(activity, view);
                return false;
            }
        });


        // The same handling applies to the three spinners filled from the pain_data_therapies
        // array.
        spinnerTherapies1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                notesEditText.clearFocus();
                AppUtils.hideSoftKeyboard(activity, view);
                return false;
            }
        });

        spinnerTherapies2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                notesEditText.clearFocus();
                AppUtils.hideSoftKeyboard(activity, view);
                return false;
            }
        });

        spinnerTherapies3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                notesEditText.clearFocus();
                AppUtils.hideSoftKeyboard(activity, view);
                return false;
            }
        });

    }


    /**
     * Each listener below ignores its position argument and reads getSelectedItem instead, then
     * stores the trimmed text in one dataStore field. This one fills the hospital field, which
     * loadData reads back with getHospital.
     */
    private AdapterView.OnItemSelectedListener block11Listener = new AdapterView.OnItemSelectedListener()  {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            selectedBlock11 = spinnerBlock11.getSelectedItem().toString().trim();
            dataStore.setHospital(selectedBlock11);

        }

        // Nothing is cleared when the selection goes away, so dataStore keeps the last chosen
        // value.
        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * Writes the theatre field, which loadData reads back with getTheatre to restore
     * spinnerBlock12.
     */
    private AdapterView.OnItemSelectedListener block12Listener = new AdapterView.OnItemSelectedListener()  {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            selectedBlock12 = spinnerBlock12.getSelectedItem().toString().trim();
            dataStore.setTheatre(selectedBlock12);

        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * Writes the ward field, which loadData reads back with getWard to restore spinnerBlock21.
     */
    private AdapterView.OnItemSelectedListener block21Listener = new AdapterView.OnItemSelectedListener()  {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            selectedBlock21 = spinnerBlock21.getSelectedItem().toString().trim();
            dataStore.setWard(selectedBlock21);

        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * Writes the bed field, which loadData reads back with getBed to restore spinnerBlock22.
     */
    private AdapterView.OnItemSelectedListener block22Listener = new AdapterView.OnItemSelectedListener()  {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            selectedBlock22 = spinnerBlock22.getSelectedItem().toString().trim();
            dataStore.setBed(selectedBlock22);

        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * The three therapy spinners fill clinical notes, investigations and plan, in that order.
     * Their stored text keeps any '+' shown in the entry, and loadData can still match that
     * exactly through getPosition.
     */
    private AdapterView.OnItemSelectedListener therapies1Listener = new AdapterView.OnItemSelectedListener()  {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            selectedTherapies1 = spinnerTherapies1.getSelectedItem().toString().trim();
            dataStore.setClinicalNotes(selectedTherapies1);

        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    private AdapterView.OnItemSelectedListener therapies2Listener = new AdapterView.OnItemSelectedListener()  {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            selectedTherapies2 = spinnerTherapies2.getSelectedItem().toString().trim();
            dataStore.setInvestigations(selectedTherapies2);

        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    private AdapterView.OnItemSelectedListener therapies3Listener = new AdapterView.OnItemSelectedListener()  {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            selectedTherapies3 = spinnerTherapies3.getSelectedItem().toString().trim();
            dataStore.setPlan(selectedTherapies3);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };
    /**
     * The three medication spinners write outcome, anaesthetic and pain score, in that order for
     * spinners 1 to 3.
     */
    private AdapterView.OnItemSelectedListener medication1Listener = new AdapterView.OnItemSelectedListener()  {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            selectedMedication1 = spinnerMedication1.getSelectedItem().toString().trim();
            dataStore.setOutcome(selectedMedication1);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    private AdapterView.OnItemSelectedListener medication2Listener = new AdapterView.OnItemSelectedListener()  {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            selectedMedication2 = spinnerMedication2.getSelectedItem().toString().trim();
            dataStore.setAnaesthetic(selectedMedication2);

        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    private AdapterView.OnItemSelectedListener medication3Listener = new AdapterView.OnItemSelectedListener()  {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            selectedMedication3 = spinnerMedication3.getSelectedItem().toString().trim();
            dataStore.setPainScore(selectedMedication3);

        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * Builds and attaches the adapter for one spinner, numbered 1 to 10 in the order the fields
     * are declared. Any other type does nothing. Sites 1 and 3 share pain_block11, types 2 and 4
     * pain_data_block12, 5 to 7 share pain_data_medication, and 8 to 10 share pain_data_therapies.
     */
    private void setupSpinner(int type) {

        switch (type) {
            case 1:

                // Arrays.asList gives a fixed-size list backed by the resource array, so the
                // adapter built on it can be sorted but cannot have items added or removed.
                List<String> block11Items = Arrays.asList(getResources().getStringArray(R.array.pain_block11));
                // Sorting happens before the adapter is built, so the positions the adapter
                // reports are the sorted ones that loadData looks up.
                sortIgnoringFirst(block11Items);
                // row_spnr lays out the closed spinner, and row_spnr_drop_down, set on the next
                // line, lays out the rows of the open list.
                adapterBlock11 = new ArrayAdapter<>(activity, R.layout.row_spnr, block11Items);
                adapterBlock11.setDropDownViewResource(R.layout.row_spnr_drop_down);
                spinnerBlock11.setAdapter(adapterBlock11);

                break;

            case 2:

                List<String> block12Items = Arrays.asList(getResources().getStringArray(R.array.pain_data_block12));
                sortIgnoringFirst(block12Items);
                adapterBlock12 = new ArrayAdapter<>(activity, R.layout.row_spnr, block12Items);
                adapterBlock12.setDropDownViewResource(R.layout.row_spnr_drop_down);
                spinnerBlock12.setAdapter(adapterBlock12);

                break;

            case 3:

                // Reuses the pain_block11 array, so spinnerBlock21 offers the same entries in the
                // same sorted order as spinnerBlock11.
                List<String> block21Items = Arrays.asList(getResources().getStringArray(R.array.pain_block11));
                sortIgnoringFirst(block21Items);
                adapterBlock21 = new ArrayAdapter<>(activity, R.layout.row_spnr, block21Items);
                adapterBlock21.setDropDownViewResource(R.layout.row_spnr_drop_down);
                spinnerBlock21.setAdapter(adapterBlock21);

                break;

            case 4:

                List<String> block22Items = Arrays.asList(getResources().getStringArray(R.array.pain_data_block12));
                sortIgnoringFirst(block22Items);
                adapterBlock22 = new ArrayAdapter<>(activity, R.layout.row_spnr, block22Items);
                adapterBlock22.setDropDownViewResource(R.layout.row_spnr_drop_down);
                spinnerBlock22.setAdapter(adapterBlock22);

                break;

            case 5:

                List<String> medication1Items = Arrays.asList(getResources().getStringArray(R.array.pain_data_medication));
                sortIgnoringFirst(medication1Items);
                adapterMedication1 = new ArrayAdapter<>(activity, R.layout.row_spnr, medication1Items);
                adapterMedication1.setDropDownViewResource(R.layout.row_spnr_drop_down);
                spinnerMedication1.setAdapter(adapterMedication1);
                break;

            case 6:

                List<String> medication2Items = Arrays.asList(getResources().getStringArray(R.array.pain_data_medication));
                sortIgnoringFirst(medication2Items);
                adapterMedication2 = new ArrayAdapter<>(activity, R.layout.row_spnr, medication2Items);
                adapterMedication2.setDropDownViewResource(R.layout.row_spnr_drop_down);
                spinnerMedication2.setAdapter(adapterMedication2);

                break;

            case 7:

                List<String> medication3Items = Arrays.asList(getResources().getStringArray(R.array.pain_data_medication));
                sortIgnoringFirst(medication3Items);
                adapterMedication3 = new ArrayAdapter<>(activity, R.layout.row_spnr, medication3Items);
                adapterMedication3.setDropDownViewResource(R.layout.row_spnr_drop_down);
                spinnerMedication3.setAdapter(adapterMedication3);

                break;

            case 8:

                // All three therapy spinners are built from pain_data_therapies and sorted the
                // same way, which loadData relies on when it indexes them through its own sorted
                // copy.
                List<String> therapies1Items = Arrays.asList(getResources().getStringArray(R.array.pain_data_therapies));
                sortIgnoringFirst(therapies1Items);
                adapterTherapies1 = new ArrayAdapter<>(activity, R.layout.row_spnr, therapies1Items);
                adapterTherapies1.setDropDownViewResource(R.layout.row_spnr_drop_down);
                spinnerTherapies1.setAdapter(adapterTherapies1);

                break;
            case 9:

                List<String> therapies2Items = Arrays.asList(getResources().getStringArray(R.array.pain_data_therapies));
                sortIgnoringFirst(therapies2Items);
                adapterTherapies2 = new ArrayAdapter<>(activity, R.layout.row_spnr, therapies2Items);
                adapterTherapies2.setDropDownViewResource(R.layout.row_spnr_drop_down);
                spinnerTherapies2.setAdapter(adapterTherapies2);

                break;
            case 10:

                List<String> therapies3Items = Arrays.asList(getResources().getStringArray(R.array.pain_data_therapies));
                sortIgnoringFirst(therapies3Items);
                adapterTherapies3 = new ArrayAdapter<>(activity, R.layout.row_spnr, therapies3Items);
                adapterTherapies3.setDropDownViewResource(R.layout.row_spnr_drop_down);
                spinnerTherapies3.setAdapter(adapterTherapies3);

                break;

            default:
                break;
        }
    }

    /**
     * Copies the stored values, rebuilds all ten adapters and restores each selection. Calling it
     * again replaces every adapter with a new one.
     */
    private void loadData() {


        int position;
        // A separately sorted copy of the therapies array. Because setupSpinner sorts the same
        // array the same way, index i here names the same entry as index i in each therapy
        // adapter.
        List<String> therapies1Items = Arrays.asList(getResources().getStringArray(R.array.pain_data_therapies));
        sortIgnoringFirst(therapies1Items);

        // Each getter must return non-null, since every value is compared with equals below.
        selectedBlock11 = dataStore.getHospital();
        selectedBlock12 = dataStore.getTheatre();
        selectedBlock21 = dataStore.getWard();
        selectedBlock22 = dataStore.getBed();

        selectedMedication1 = dataStore.getOutcome();
        selectedMedication2 = dataStore.getAnaesthetic();
        selectedMedication3 = dataStore.getPainScore();

        selectedTherapies1 = dataStore.getClinicalNotes();
        selectedTherapies2 = dataStore.getInvestigations();
        selectedTherapies3 = dataStore.getPlan();
        notes = dataStore.getComments();

        // The adapters must exist before the selection code below calls getPosition on them.
        setupSpinner(1);
        setupSpinner(2);
        setupSpinner(3);
        setupSpinner(4);

        setupSpinner(5);
        setupSpinner(6);
        setupSpinner(7);

        setupSpinner(8);
        setupSpinner(9);
        setupSpinner(10);



        // An empty or unmatched stored value selects entry 0. getPosition matches with equals, so
        // case and spacing must agree exactly; a stored "abc" will not find an entry "ABC" and
        // falls back to 0.
        if (!selectedBlock11.equals("")) {
            position = adapterBlock11.getPosition(selectedBlock11);
            if (position != -1) spinnerBlock11.setSelection(position);
            else spinnerBlock11.setSelection(0);
        } else {
            spinnerBlock11.setSelection(0);
        }

        if (!selectedBlock12.equals("")) {
            position = adapterBlock12.getPosition(selectedBlock12);
            if (position != -1) spinnerBlock12.setSelection(position);
            else spinnerBlock12.setSelection(0);
        } else {
            spinnerBlock12.setSelection(0);
        }

        if (!selectedBlock21.equals("")) {
            position = adapterBlock21.getPosition(selectedBlock21);
            if (position != -1) spinnerBlock21.setSelection(position);
            else spinnerBlock21.setSelection(0);
        } else {
            spinnerBlock21.setSelection(0);
        }

        if (!selectedBlock22.equals("")) {
            position = adapterBlock22.getPosition(selectedBlock22);
            if (position != -1) spinnerBlock22.setSelection(position);
            else spinnerBlock22.setSelection(0);
        } else {
            spinnerBlock22.setSelection(0);
        }


        if (!selectedMedication1.equals("")) {
            position = adapterMedication1.getPosition(selectedMedication1);
            if (position != -1) spinnerMedication1.setSelection(position);
            else spinnerMedication1.setSelection(0);
        } else {
            spinnerMedication1.setSelection(0);
        }

        if (!selectedMedication2.equals("")) {
            position = adapterMedication2.getPosition(selectedMedication2);
            if (position != -1) spinnerMedication2.setSelection(position);
            else spinnerMedication2.setSelection(0);
        } else {
            spinnerMedication2.setSelection(0);
        }

        if (!selectedMedication3.equals("")) {
            position = adapterMedication3.getPosition(selectedMedication3);
            if (position != -1) spinnerMedication3.setSelection(position);
            else spinnerMedication3.setSelection(0);
        } else {
            spinnerMedication3.setSelection(0);
        }

        // Therapy entries may contain '+' where the stored value has a space
        if (!selectedTherapies1.equals("")) {
            // Starts from the exact match, or -1, and the loop may then override it. Example: with
            // the entry "Heat+Ice" at index 3 and the stored value "heat ice", getPosition gives
            // -1, but the loop finds "Heat Ice" equal ignoring case and selects 3.
            position = adapterTherapies1.getPosition(selectedTherapies1);

            // The loop does not stop at a match, so when several entries match, the last one wins,
            // even over a position that getPosition found earlier.
            for (int i = 0; i < therapies1Items.size(); i++) {
                if (therapies1Items.get(i).replace("+", " ").equalsIgnoreCase(selectedTherapies1)) {
                    position = i;
                }
            }

            if (position != -1) {

                spinnerTherapies1.setSelection(position);
            } else spinnerTherapies1.setSelection(0);
        } else {
            spinnerTherapies1.setSelection(0);
        }


        if (!selectedTherapies2.equals("")) {
            // Indexes spinnerTherapies2 through therapies1Items, which works because both come
            // from the same array sorted the same way.
            position = adapterTherapies2.getPosition(selectedTherapies2);

            for (int i = 0; i < therapies1Items.size(); i++) {
                if (therapies1Items.get(i).replace("+", " ").equalsIgnoreCase(selectedTherapies2)) {
                    position = i;
                }
            }

            if (position != -1) spinnerTherapies2.setSelection(position);
            else spinnerTherapies2.setSelection(0);
        } else {
            spinnerTherapies2.setSelection(0);
        }

        if (!selectedTherapies3.equals("")) {
            position = adapterTherapies3.getPosition(selectedTherapies3);

            // Applies the same '+'-to-space fallback for the third therapy spinner, again indexed
            // through therapies1Items.
            for (int i = 0; i < therapies1Items.size(); i++) {

                if (therapies1Items.get(i).replace("+", " ").equalsIgnoreCase(selectedTherapies3)) {
                    position = i;
                }
            }

            if (position != -1) spinnerTherapies3.setSelection(position);
            else spinnerTherapies3.setSelection(0);
        } else {
            spinnerTherapies3.setSelection(0);
        }

        // An empty notes value leaves the text box as the layout defines it instead of setting
        // empty text.
        if (!notes.equals("")) {
            notesEditText.setText(notes);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching to container, because the fragment framework adds the
        // returned view itself.
        View view = inflater.inflate(R.layout.fragment_add_pain_intervention, container, false);

        if (getArguments() != null) {

            // If arguments are present but hold no entry under the Type key, the operation
            // defaults to the save operation. With no arguments at all it stays empty, and
            // initViews loads nothing.
            operation = getArguments().getString(getString(R.string.Type), getString(R.string.for_save_operation));
        }

        // Must follow the read of operation, because initViews branches on it.
        initViews(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        // The cast requires the host Context to be an Activity. This runs before onCreateView, so
        // activity is already set when initViews builds the adapters.
        activity = (Activity) context;
    }

    // Fields are enabled when false is passed and disabled when true is passed
    public void setFieldsDisabled(boolean isDisabled) {

        // Dereferences every view field, so it may only be called after initViews has looked them
        // up; within this class it runs before loadData in the edit branch.
        spinnerBlock11.setEnabled(!isDisabled);
        spinnerBlock12.setEnabled(!isDisabled);
        spinnerBlock21.setEnabled(!isDisabled);
        spinnerBlock22.setEnabled(!isDisabled);

        spinnerMedication1.setEnabled(!isDisabled);
        spinnerMedication2.setEnabled(!isDisabled);
        spinnerMedication3.setEnabled(!isDisabled);

        spinnerTherapies1.setEnabled(!isDisabled);
        spinnerTherapies2.setEnabled(!isDisabled);
        spinnerTherapies3.setEnabled(!isDisabled);

        notesEditText.setEnabled(!isDisabled);
    }

}
