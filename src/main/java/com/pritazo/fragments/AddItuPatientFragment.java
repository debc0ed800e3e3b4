/*
 * Runs a patient form screen with thirteen drop-down lists, filled from string-array resources,
 * and ten date fields, all read from and written to the AdmissionForm returned by the parent
 * AddItuFragment. onCreateView reads the operation type from the arguments and passes the inflated
 * view to bindViews. bindViews looks up the views, builds both date formats, runs
 * restoreSelections for a known type, and only then attaches the listeners. restoreSelections
 * builds each adapter through populateSpinner, moves each list to its stored entry and turns
 * stored dates into display text. Later, each spinner pick goes to one store setter, and each date
 * field opens showDatePicker through onClick.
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

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.pritazo.R;
import com.pritazo.model.AdmissionForm;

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
 * Form screen with thirteen spinners and ten date fields. Every choice is written straight into
 * the AdmissionForm held in store when the user makes it.
 */
public class AddItuPatientFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateView. It is therefore
     * ready when populateSpinner, showDatePicker and the font lookup use it as their Context.
     */
    private Activity hostActivity;

    /**
     * These hold the trimmed text of each spinner's current entry. restoreSelections fills them
     * from store, and an empty string means nothing was stored.
     */
    private String selectedAirway = "";
    /**
     * Besides restoreSelections, the matching selection listener overwrites each of these with the
     * trimmed text of the entry the user picks. So after any pick, a field holds exactly what was
     * last sent to store.
     */
    private String selectedInotropes = "";
    private String selectedNutrition = "";
    private String selectedProcedure1 = "";
    private String selectedProcedure2 = "";
    private String selectedProcedure3 = "";
    private String selectedProcedure4 = "";
    private String selectedProcedure5 = "";
    private String selectedProcedure6 = "";
    private String selectedProcedure7 = "";
    private String selectedProcedure8 = "";
    private String selectedProcedure9 = "";
    /**
     * Filled from store.getConsent in restoreSelections and sent back through store.setConsent by
     * procedure10SelectionListener.
     */
    private String selectedProcedure10 = "";
    /**
     * Stays empty when getArguments() is null. In that case none of the three branches in bindViews run, so
     * no spinner gets an adapter.
     */
    private String operationType = "";

    /**
     * All thirteen are assigned in bindViews. setFieldsDisabled and the listeners read them, so
     * neither may run before bindViews has finished its lookups.
     */
    private AppCompatSpinner airwaySpinner;
    private AppCompatSpinner inotropesSpinner;
    private AppCompatSpinner nutritionSpinner;
    private AppCompatSpinner procedure1Spinner;
    private AppCompatSpinner procedure2Spinner;
    private AppCompatSpinner procedure3Spinner;
    private AppCompatSpinner procedure4Spinner;
    private AppCompatSpinner procedure5Spinner;
    private AppCompatSpinner procedure6Spinner;
    private AppCompatSpinner procedure7Spinner;
    private AppCompatSpinner procedure8Spinner;
    private AppCompatSpinner procedure9Spinner;
    private AppCompatSpinner procedure10Spinner;

    /**
     * Raw adapters that populateSpinner replaces on every call. restoreSelections calls
     * getPosition on them right after populateSpinner, so reading one before that call would hit a
     * null field.
     */
    private ArrayAdapter airwayAdapter;
    private ArrayAdapter inotropesAdapter;
    private ArrayAdapter nutritionAdapter;
    private ArrayAdapter procedure1Adapter;
    private ArrayAdapter procedure2Adapter;
    private ArrayAdapter procedure3Adapter;
    private ArrayAdapter procedure4Adapter;
    private ArrayAdapter procedure5Adapter;
    private ArrayAdapter procedure6Adapter;
    private ArrayAdapter procedure7Adapter;
    private ArrayAdapter procedure8Adapter;
    private ArrayAdapter procedure9Adapter;
    private ArrayAdapter procedure10Adapter;

    /**
     * Dates are shown in displayDateFormat and stored in store in storageDateFormat. Every
     * read and write of a date converts between the two.
     */
    private SimpleDateFormat displayDateFormat;
    /**
     * Its pattern comes from a string resource. Dates reach store and are read back from store
     * only in this form, so changing the pattern breaks parsing of values saved under the old one.
     */
    private SimpleDateFormat storageDateFormat;

    /**
     * Field n, for n from 1 to 10, pairs with typeOfDate n in onClick. In order, those numbers
     * feed setPostOp, setComplications, setDischarge, setFollowUp, setReviewer, setPriority,
     * setOutcome, setPain, setNausea and setDischargeDate.
     */
    private AppCompatEditText procedure1DateEditText;
    private AppCompatEditText procedure2DateEditText;
    private AppCompatEditText procedure3DateEditText;
    private AppCompatEditText procedure4DateEditText;
    private AppCompatEditText procedure5DateEditText;
    private AppCompatEditText procedure6DateEditText;
    private AppCompatEditText procedure7DateEditText;
    private AppCompatEditText procedure8DateEditText;
    private AppCompatEditText procedure9DateEditText;
    private AppCompatEditText procedure10DateEditText;

    /**
     * Assigned once in bindViews from the parent fragment. Every listener and the date dialog
     * callback write into this object, and restoreSelections reads every value from it.
     */
    private AdmissionForm store;

    //#region ---------- Initialize User Interface ----------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself. Attaching it here as well would add it twice.
        View view = inflater.inflate(R.layout.fragment_add_itu_patient, container, false);
        // Bundle.getString with a default returns for_save_operation when the Type key is missing
        // or holds null. Without arguments at all, operationType keeps its empty initial value.
        if (getArguments() != null)
            operationType = getArguments().getString(getString(R.string.Type), getString(R.string.for_save_operation));
        // Runs before the view is returned, so every view field, store and both formats are set
        // before any click or selection can arrive.
        bindViews(view);
        return view;
    }

    /**
     * The fragment framework calls this before onCreateView, which is why hostActivity can be used
     * during bindViews.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to a Context that is not
        // an Activity.
        hostActivity = (Activity) context;
    }

    //#endregion

    //#region ---------- User Interface Functions ----------

    private void bindViews(View view) {

        // This must run before restoreSelections, which reads store. The cast requires the
        // result to be an AddItuFragment.
        store = ((AddItuFragment) getParentFragment()).getItuData();

        // findViewById returns null for an id that is not in fragment_add_itu_patient, and the
        // first setAdapter, setEnabled or listener call on that field would then throw
        // NullPointerException.
        airwaySpinner = view.findViewById(R.id.fragment_add_itu_patient_spAirway);
        inotropesSpinner = view.findViewById(R.id.fragment_add_itu_patient_spInotropes);
        nutritionSpinner = view.findViewById(R.id.fragment_add_itu_patient_spNutrition);
        procedure1Spinner = view.findViewById(R.id.fragment_add_itu_patient_spProcedure1);
        procedure2Spinner = view.findViewById(R.id.fragment_add_itu_patient_spProcedure2);
        procedure3Spinner = view.findViewById(R.id.fragment_add_itu_patient_spProcedure3);
        procedure4Spinner = view.findViewById(R.id.fragment_add_itu_patient_spProcedure4);
        procedure5Spinner = view.findViewById(R.id.fragment_add_itu_patient_spProcedure5);
        procedure6Spinner = view.findViewById(R.id.fragment_add_itu_patient_spProcedure6);
        procedure7Spinner = view.findViewById(R.id.fragment_add_itu_patient_spProcedure7);
        procedure8Spinner = view.findViewById(R.id.fragment_add_itu_patient_spProcedure8);
        procedure9Spinner = view.findViewById(R.id.fragment_add_itu_patient_spProcedure9);
        procedure10Spinner = view.findViewById(R.id.fragment_add_itu_patient_spProcedure10);

        procedure1DateEditText = view.findViewById(R.id.fragment_add_itu_patient_etDateForPro1);
        procedure2DateEditText = view.findViewById(R.id.fragment_add_itu_patient_etDateForPro2);
        procedure3DateEditText = view.findViewById(R.id.fragment_add_itu_patient_etDateForPro3);
        procedure4DateEditText = view.findViewById(R.id.fragment_add_itu_patient_etDateForPro4);
        procedure5DateEditText = view.findViewById(R.id.fragment_add_itu_patient_etDateForPro5);
        // This id is written with a lowercase "for", and onClick switches on the same spelling.
        // The layout id, this lookup and that case must stay identical.
        procedure6DateEditText = view.findViewById(R.id.fragment_add_itu_patient_etDateforPro6);
        procedure7DateEditText = view.findViewById(R.id.fragment_add_itu_patient_etDateForPro7);
        procedure8DateEditText = view.findViewById(R.id.fragment_add_itu_patient_etDateForPro8);
        procedure9DateEditText = view.findViewById(R.id.fragment_add_itu_patient_etDateForPro9);
        procedure10DateEditText = view.findViewById(R.id.fragment_add_itu_patient_etDateForPro10);

        // showDatePicker splits the shown text on "/" and reads day, month and year from parts 0,
        // 1 and 2. This pattern must therefore produce day/month/year with slashes.
        displayDateFormat = new SimpleDateFormat(getString(R.string.DATE_FORMAT_dd_MM_yyyy), Locale.US);
        // restoreSelections parses stored dates with this format, and the dialog callback formats
        // picked dates with it. Both directions depend on this one pattern.
        storageDateFormat = new SimpleDateFormat(getString(R.string.DATE_FORMAT_YYYY_MM_dd), Locale.US);

        // All three known operation types restore the saved values. Only the edit type also calls
        // setFieldsDisabled first. Any other value leaves every spinner without an adapter.
        if (operationType != null && operationType.equals(getString(R.string.for_view_operation))) {
            // The view type changes nothing about enabled state here. Fields stay as the layout
            // defines them unless setFieldsDisabled is called from outside.
            restoreSelections();
        } else if (operationType != null && operationType.equals(getString(R.string.for_save_operation))) {
            restoreSelections();
        } else if (operationType != null && operationType.equals(getString(R.string.for_edit_operation))) {
            // Passing false sets isEnabled to true, so in edit mode every spinner and date field
            // is explicitly enabled before the stored values are loaded.
            setFieldsDisabled(false);
            restoreSelections();
        }

        // Every date field sends its clicks to onClick, which maps the view id to the field and
        // its type number.
        procedure1DateEditText.setOnClickListener(this);
        procedure2DateEditText.setOnClickListener(this);
        procedure3DateEditText.setOnClickListener(this);
        procedure4DateEditText.setOnClickListener(this);
        procedure5DateEditText.setOnClickListener(this);
        procedure6DateEditText.setOnClickListener(this);
        procedure7DateEditText.setOnClickListener(this);
        procedure8DateEditText.setOnClickListener(this);
        procedure9DateEditText.setOnClickListener(this);
        procedure10DateEditText.setOnClickListener(this);

        // The listeners are attached only after restoreSelections has set the adapters and
        // positions. From then on, every reported selection writes the trimmed entry back into
        // store.
        airwaySpinner.setOnItemSelectedListener(airwaySelectionListener);
        // Pairs setSurgeon with the getSurgeon read in restoreSelections, so the inotropes choice
        // round-trips through those two store members.
        inotropesSpinner.setOnItemSelectedListener(inotropesSelectionListener);
        nutritionSpinner.setOnItemSelectedListener(nutritionSelectionListener);
        procedure1Spinner.setOnItemSelectedListener(procedure1SelectionListener);
        procedure2Spinner.setOnItemSelectedListener(procedure2SelectionListener);
        procedure3Spinner.setOnItemSelectedListener(procedure3SelectionListener);
        procedure4Spinner.setOnItemSelectedListener(procedure4SelectionListener);
        procedure5Spinner.setOnItemSelectedListener(procedure5SelectionListener);
        procedure6Spinner.setOnItemSelectedListener(procedure6SelectionListener);
        procedure7Spinner.setOnItemSelectedListener(procedure7SelectionListener);
        procedure8Spinner.setOnItemSelectedListener(procedure8SelectionListener);
        procedure9Spinner.setOnItemSelectedListener(procedure9SelectionListener);
        // Pairs setConsent with getConsent. Every listener writes to the store member that
        // restoreSelections reads for the same spinner, and both sides must change together.
        procedure10Spinner.setOnItemSelectedListener(procedure10SelectionListener);

    }

    /**
     * Spinner 1 is airway, 2 is inotropes, 3 is nutrition, and 4 to 13 are procedure spinners 1
     * to 10. Any other number does nothing. Each call builds a fresh list from the resource array
     * and replaces that spinner's adapter.
     */
    private void populateSpinner(int spinner) {
        // Numbers outside 1 to 13 match no case and leave every adapter untouched.
        // restoreSelections calls all thirteen in order.
        switch (spinner) {
            case 1:
                // Arrays.asList wraps the resource array in a fixed-size list that still allows
                // set. Collections.sort on its subList relies on that, and the sorted list becomes
                // the adapter's data.
                List<String> airwayList = Arrays.asList(getResources().getStringArray(R.array.itu_airways));
                // Keeps entry 0 in place and orders the rest. For example, ["head", "beta",
                // "Alpha"] becomes ["head", "Alpha", "beta"].
                sortExceptFirst(airwayList);
                // row_spnr draws the closed spinner, and row_spnr_drop_down, set next, draws each
                // row of the open list.
                airwayAdapter = new ArrayAdapter(hostActivity, R.layout.row_spnr, airwayList);
                airwayAdapter.setDropDownViewResource(R.layout.row_spnr_drop_down);
                airwaySpinner.setAdapter(airwayAdapter);
                break;

            case 2:
                // Built from itu_intropes and sorted like the local copy in restoreSelections, so
                // an index found in that copy is the same position in this adapter.
                List<String> intropesList = Arrays.asList(getResources().getStringArray(R.array.itu_intropes));
                sortExceptFirst(intropesList);
                inotropesAdapter = new ArrayAdapter(hostActivity, R.layout.row_spnr, intropesList);
                inotropesAdapter.setDropDownViewResource(R.layout.row_spnr_drop_down);
                inotropesSpinner.setAdapter(inotropesAdapter);
                break;

            case 3:
                List<String> nutritionList = Arrays.asList(getResources().getStringArray(R.array.itu_nutrition));
                sortExceptFirst(nutritionList);
                nutritionAdapter = new ArrayAdapter(hostActivity, R.layout.row_spnr, nutritionList);
                nutritionAdapter.setDropDownViewResource(R.layout.row_spnr_drop_down);
                nutritionSpinner.setAdapter(nutritionAdapter);
                break;

            case 4:
                // Cases 4 to 13 all read itu_procedure, but each builds its own list and adapter.
                // Changing one procedure adapter leaves the other nine alone.
                List<String> procedure1List = Arrays.asList(getResources().getStringArray(R.array.itu_procedure));
                sortExceptFirst(procedure1List);
                procedure1Adapter = new ArrayAdapter(hostActivity, R.layout.row_spnr, procedure1List);
                procedure1Adapter.setDropDownViewResource(R.layout.row_spnr_drop_down);
                procedure1Spinner.setAdapter(procedure1Adapter);
                break;

            case 5:
                List<String> procedure2List = Arrays.asList(getResources().getStringArray(R.array.itu_procedure));
                sortExceptFirst(procedure2List);
                procedure2Adapter = new ArrayAdapter(hostActivity, R.layout.row_spnr, procedure2List);
                procedure2Adapter.setDropDownViewResource(R.layout.row_spnr_drop_down);
                procedure2Spinner.setAdapter(procedure2Adapter);
                break;

            case 6:
                List<String> procedure3List = Arrays.asList(getResources().getStringArray(R.array.itu_procedure));
                sortExceptFirst(procedure3List);
                procedure3Adapter = new ArrayAdapter(hostActivity, R.layout.row_spnr, procedure3List);
                procedure3Adapter.setDropDownViewResource(R.layout.row_spnr_drop_down);
                procedure3Spinner.setAdapter(procedure3Adapter);
                break;

            case 7:
                List<String> procedure4List = Arrays.asList(getResources().getStringArray(R.array.itu_procedure));
                sortExceptFirst(procedure4List);
                procedure4Adapter = new ArrayAdapter(hostActivity, R.layout.row_spnr, procedure4List);
                procedure4Adapter.setDropDownViewResource(R.layout.row_spnr_drop_down);
                procedure4Spinner.setAdapter(procedure4Adapter);
                break;

            case 8:
                List<String> procedure5List = Arrays.asList(getResources().getStringArray(R.array.itu_procedure));
                sortExceptFirst(procedure5List);
                procedure5Adapter = new ArrayAdapter(hostActivity, R.layout.row_spnr, procedure5List);
                procedure5Adapter.setDropDownViewResource(R.layout.row_spnr_drop_down);
                procedure5Spinner.setAdapter(procedure5Adapter);
                break;

            case 9:
                List<String> procedure6List = Arrays.asList(getResources().getStringArray(R.array.itu_procedure));
                sortExceptFirst(procedure6List);
                procedure6Adapter = new ArrayAdapter(hostActivity, R.layout.row_spnr, procedure6List);
                procedure6Adapter.setDropDownViewResource(R.layout.row_spnr_drop_down);
                procedure6Spinner.setAdapter(procedure6Adapter);
                break;

            case 10:
                List<String> procedure7List = Arrays.asList(getResources().getStringArray(R.array.itu_procedure));
                sortExceptFirst(procedure7List);
                procedure7Adapter = new ArrayAdapter(hostActivity, R.layout.row_spnr, procedure7List);
                procedure7Adapter.setDropDownViewResource(R.layout.row_spnr_drop_down);
                procedure7Spinner.setAdapter(procedure7Adapter);
                break;

            case 11:
                List<String> procedure8List = Arrays.asList(getResources().getStringArray(R.array.itu_procedure));
                sortExceptFirst(procedure8List);
                procedure8Adapter = new ArrayAdapter(hostActivity, R.layout.row_spnr, procedure8List);
                procedure8Adapter.setDropDownViewResource(R.layout.row_spnr_drop_down);
                procedure8Spinner.setAdapter(procedure8Adapter);
                break;

            case 12:
                List<String> procedure9List = Arrays.asList(getResources().getStringArray(R.array.itu_procedure));
                sortExceptFirst(procedure9List);
                procedure9Adapter = new ArrayAdapter(hostActivity, R.layout.row_spnr, procedure9List);
                procedure9Adapter.setDropDownViewResource(R.layout.row_spnr_drop_down);
                procedure9Spinner.setAdapter(procedure9Adapter);
                break;

            case 13:
                List<String> procedure10List = Arrays.asList(getResources().getStringArray(R.array.itu_procedure));
                sortExceptFirst(procedure10List);
                procedure10Adapter = new ArrayAdapter(hostActivity, R.layout.row_spnr, procedure10List);
                procedure10Adapter.setDropDownViewResource(R.layout.row_spnr_drop_down);
                procedure10Spinner.setAdapter(procedure10Adapter);
                // Procedure spinner 10 gets the last of the ten independent copies of the sorted
                // procedure list.
                break;
        }
    }

    /**
     * Fills every spinner and date field from store. The store values must be non-null,
     * because each one is compared with equals before use.
     */
    private void restoreSelections() {

        // A local copy sorted the same way as every procedure adapter's list. Index i here is
        // therefore position i in each of the ten procedure spinners, which the suffix-stripping
        // loops rely on.
        List<String> procedureList = Arrays.asList(getResources().getStringArray(R.array.itu_procedure));
        sortExceptFirst(procedureList);

        // The same array and sort as populateSpinner case 2, so indexes found here apply to
        // inotropesAdapter.
        List<String> intropesList = Arrays.asList(getResources().getStringArray(R.array.itu_intropes));
        sortExceptFirst(intropesList);

        // Each getter pairs with the setter in the matching listener: getBreathingSupport with
        // airway, getSurgeon with inotropes, getProcedure with nutrition, then getDiagnosis to
        // getConsent with procedures 1 to 10.
        selectedAirway = store.getBreathingSupport();
        selectedInotropes = store.getSurgeon();
        selectedNutrition = store.getProcedure();
        selectedProcedure1 = store.getDiagnosis();
        selectedProcedure2 = store.getAllergies();
        selectedProcedure3 = store.getWeight();
        selectedProcedure4 = store.getHeight();
        selectedProcedure5 = store.getSmoker();
        selectedProcedure6 = store.getAlcohol();
        selectedProcedure7 = store.getMedication();
        selectedProcedure8 = store.getPreviousSurgery();
        selectedProcedure9 = store.getAsa();
        selectedProcedure10 = store.getConsent();
        // These ten hold storage-format date text. The blocks after the spinners turn them into
        // display text for fields 1 to 10 in this order.
        String post_op = store.getPostOp();
        String complications = store.getComplications();
        String discharge =  store.getDischarge();
        String followUp = store.getFollowUp();
        String reviewer = store.getReviewer();
        String priority = store.getPriority();
        String outcome = store.getOutcome();
        String pain = store.getPain();
        String nausea = store.getNausea();
        String dischargeDate = store.getDischargeDate();

        // Must run before any getPosition call below, because until then the adapter fields are
        // null.
        populateSpinner(1);
        populateSpinner(2);
        populateSpinner(3);
        populateSpinner(4);
        populateSpinner(5);
        populateSpinner(6);
        populateSpinner(7);
        populateSpinner(8);
        populateSpinner(9);
        populateSpinner(10);
        populateSpinner(11);
        populateSpinner(12);
        populateSpinner(13);

        // Reused by every block. Each block assigns it before reading it, so no value leaks from
        // one spinner to the next.
        int position;

        // Empty and unknown values both fall back to entry 0. ArrayAdapter.getPosition returns -1
        // when no entry equals the string exactly.
        if (!selectedAirway.equals("")) {
            position = airwayAdapter.getPosition(selectedAirway);
            if (position != -1) {
                airwaySpinner.setSelection(position);
            } else {
                airwaySpinner.setSelection(0);
            }
        } else {
            airwaySpinner.setSelection(0);
        }

        if (!selectedInotropes.equals("")) {
            // The exact match comes first, and the loop below may override it. The loop does not
            // break, so when several entries match, the last index wins.
            position = inotropesAdapter.getPosition(selectedInotropes);

            // the stored value may have spaces where the list entry has '+'
            for (int index = 0; index < intropesList.size(); index++) {
                // An entry "A+B" becomes "A B", which then equals a stored "a b" when case is
                // ignored. In that case getPosition alone would have returned -1.
                String dbData = intropesList.get(index).replace("+", " ");
                if (dbData.equalsIgnoreCase(selectedInotropes)) {
                    position = index;
                }
            }

            // Only -1, meaning neither an exact nor a '+'-to-space match was found, falls back to
            // the first entry.
            if (position != -1) {
                inotropesSpinner.setSelection(position);
            } else {
                inotropesSpinner.setSelection(0);
            }
        } else {
            inotropesSpinner.setSelection(0);
        }

        // Nutrition has no loose matching: only an exact, case-sensitive entry is found, and
        // anything else selects entry 0.
        if (!selectedNutrition.equals("")) {
            position = nutritionAdapter.getPosition(selectedNutrition);
            if (position != -1) {
                nutritionSpinner.setSelection(position);
            } else {
                nutritionSpinner.setSelection(0);
            }
        } else {
            nutritionSpinner.setSelection(0);
        }

        if (!selectedProcedure1.equals("")) {
            // If this finds nothing, the loop below can still match. If it finds an entry, a later
            // loop hit replaces it.
            position = procedure1Adapter.getPosition(selectedProcedure1);

            // the stored value may lack the " (MARS)" suffix of the list entry
            for (int index = 0; index < procedureList.size(); index++) {
                // For example, the entry "X (MARS)" becomes "X" and matches a stored "x" ignoring
                // case, so the spinner selects "X (MARS)".
                String dbData = procedureList.get(index).replace(" (MARS)", "");
                if (dbData.equalsIgnoreCase(selectedProcedure1)) {
                    position = index;
                }
            }

            if (position != -1) {
                procedure1Spinner.setSelection(position);
            } else {
                procedure1Spinner.setSelection(0);
            }
        } else {
            procedure1Spinner.setSelection(0);
        }

        // Same matching as procedure 1, against the getAllergies value.
        if (!selectedProcedure2.equals("")) {
            position = procedure2Adapter.getPosition(selectedProcedure2);

            for (int index = 0; index < procedureList.size(); index++) {
                String dbData = procedureList.get(index).replace(" (MARS)", "");
                if (dbData.equalsIgnoreCase(selectedProcedure2)) {
                    position = index;
                }
            }

            if (position != -1) {
                procedure2Spinner.setSelection(position);
            } else {
                procedure2Spinner.setSelection(0);
            }
        } else {
            procedure2Spinner.setSelection(0);
        }

        // Same matching, against the getWeight value.
        if (!selectedProcedure3.equals("")) {
            position = procedure3Adapter.getPosition(selectedProcedure3);

            for (int index = 0; index < procedureList.size(); index++) {
                String dbData = procedureList.get(index).replace(" (MARS)", "");
                if (dbData.equalsIgnoreCase(selectedProcedure3)) {
                    position = index;
                }
            }

            if (position != -1) {
                procedure3Spinner.setSelection(position);
            } else {
                procedure3Spinner.setSelection(0);
            }
        } else {
            procedure3Spinner.setSelection(0);
        }

        // Same matching, against the getHeight value.
        if (!selectedProcedure4.equals("")) {
            position = procedure4Adapter.getPosition(selectedProcedure4);

            for (int index = 0; index < procedureList.size(); index++) {
                String dbData = procedureList.get(index).replace(" (MARS)", "");
                if (dbData.equalsIgnoreCase(selectedProcedure4)) {
                    position = index;
                }
            }

            if (position != -1) {
                procedure4Spinner.setSelection(position);
            } else {
                procedure4Spinner.setSelection(0);
            }
        } else {
            procedure4Spinner.setSelection(0);
        }

        // Same matching, against the getSmoker value.
        if (!selectedProcedure5.equals("")) {
            position = procedure5Adapter.getPosition(selectedProcedure5);

            for (int index = 0; index < procedureList.size(); index++) {
                String dbData = procedureList.get(index).replace(" (MARS)", "");
                if (dbData.equalsIgnoreCase(selectedProcedure5)) {
                    position = index;
                }
            }

            if (position != -1) {
                procedure5Spinner.setSelection(position);
            } else {
                procedure5Spinner.setSelection(0);
            }
        } else {
            procedure5Spinner.setSelection(0);
        }

        // Same matching, against the getAlcohol value.
        if (!selectedProcedure6.equals("")) {
            position = procedure6Adapter.getPosition(selectedProcedure6);

            for (int index = 0; index < procedureList.size(); index++) {
                String dbData = procedureList.get(index).replace(" (MARS)", "");
                if (dbData.equalsIgnoreCase(selectedProcedure6)) {
                    position = index;
                }
            }

            if (position != -1) {
                procedure6Spinner.setSelection(position);
            } else {
                procedure6Spinner.setSelection(0);
            }
        } else {
            procedure6Spinner.setSelection(0);
        }

        // Same matching, against the getMedication value.
        if (!selectedProcedure7.equals("")) {
            position = procedure7Adapter.getPosition(selectedProcedure7);

            for (int index = 0; index < procedureList.size(); index++) {
                String dbData = procedureList.get(index).replace(" (MARS)", "");
                if (dbData.equalsIgnoreCase(selectedProcedure7)) {
                    position = index;
                }
            }

            if (position != -1) {
                procedure7Spinner.setSelection(position);
            } else {
                procedure7Spinner.setSelection(0);
            }
        } else {
            procedure7Spinner.setSelection(0);
        }

        // Same matching, against the getPreviousSurgery value.
        if (!selectedProcedure8.equals("")) {
            position = procedure8Adapter.getPosition(selectedProcedure8);

            for (int index = 0; index < procedureList.size(); index++) {
                String dbData = procedureList.get(index).replace(" (MARS)", "");
                if (dbData.equalsIgnoreCase(selectedProcedure8)) {
                    position = index;
                }
            }

            if (position != -1) {
                procedure8Spinner.setSelection(position);
            } else {
                procedure8Spinner.setSelection(0);
            }
        } else {
            procedure8Spinner.setSelection(0);
        }

        // Same matching, against the getAsa value.
        if (!selectedProcedure9.equals("")) {
            position = procedure9Adapter.getPosition(selectedProcedure9);

            for (int index = 0; index < procedureList.size(); index++) {
                String dbData = procedureList.get(index).replace(" (MARS)", "");
                if (dbData.equalsIgnoreCase(selectedProcedure9)) {
                    position = index;
                }
            }

            if (position != -1) {
                procedure9Spinner.setSelection(position);
            } else {
                procedure9Spinner.setSelection(0);
            }
        } else {
            procedure9Spinner.setSelection(0);
        }

        // Last procedure block, matching the getConsent value against the shared sorted procedure
        // list.
        if (!selectedProcedure10.equals("")) {
            position = procedure10Adapter.getPosition(selectedProcedure10);

            for (int index = 0; index < procedureList.size(); index++) {
                String dbData = procedureList.get(index).replace(" (MARS)", "");
                if (dbData.equalsIgnoreCase(selectedProcedure10)) {
                    position = index;
                }
            }

            if (position != -1) {
                procedure10Spinner.setSelection(position);
            } else {
                procedure10Spinner.setSelection(0);
            }
        } else {
            procedure10Spinner.setSelection(0);
        }

        Date parseDate;

        // An empty stored date leaves the field blank, and so does one that does not parse.
        // Otherwise the storage-format text is parsed and shown again in display format.
        if (!post_op.equals("")) {
            try {
                // A ParseException skips setText, so the field keeps the text it already had and
                // store is left as it was.
                parseDate = storageDateFormat.parse(post_op);
                procedure1DateEditText.setText(displayDateFormat.format(parseDate));
            } catch (ParseException e) {
                parseDate = null;
                e.printStackTrace();
            }
        }

        // The complications value fills field 2, which onClick gives typeOfDate 2, the number that
        // writes setComplications.
        if (!complications.equals("")) {
            try {
                parseDate = storageDateFormat.parse(complications);
                procedure2DateEditText.setText(displayDateFormat.format(parseDate));
            } catch (ParseException e) {
                parseDate = null;
                e.printStackTrace();
            }
        }

        // The discharge value fills field 3, which is paired with setDischarge.
        if (!discharge.equals("")) {
            try {
                parseDate = storageDateFormat.parse(discharge);
                procedure3DateEditText.setText(displayDateFormat.format(parseDate));
            } catch (ParseException e) {
                parseDate = null;
                e.printStackTrace();
            }
        }

        // The followUp value fills field 4, which is paired with setFollowUp.
        if (!followUp.equals("")) {
            try {
                parseDate = storageDateFormat.parse(followUp);
                procedure4DateEditText.setText(displayDateFormat.format(parseDate));
            } catch (ParseException e) {
                parseDate = null;
                e.printStackTrace();
            }
        }

        // The reviewer value fills field 5, which is paired with setReviewer.
        if (!reviewer.equals("")) {
            try {
                parseDate = storageDateFormat.parse(reviewer);
                procedure5DateEditText.setText(displayDateFormat.format(parseDate));
            } catch (ParseException e) {
                parseDate = null;
                e.printStackTrace();
            }
        }

        // The priority value fills field 6, whose view id is the lowercase "for" one. It is paired
        // with setPriority.
        if (!priority.equals("")) {
            try {
                parseDate = storageDateFormat.parse(priority);
                procedure6DateEditText.setText(displayDateFormat.format(parseDate));
            } catch (ParseException e) {
                parseDate = null;
                e.printStackTrace();
            }
        }

        // The outcome value fills field 7, which is paired with setOutcome.
        if (!outcome.equals("")) {
            try {
                parseDate = storageDateFormat.parse(outcome);
                procedure7DateEditText.setText(displayDateFormat.format(parseDate));
            } catch (ParseException e) {
                parseDate = null;
                e.printStackTrace();
            }
        }

        // The pain value fills field 8, which is paired with setPain.
        if (!pain.equals("")) {
            try {
                parseDate = storageDateFormat.parse(pain);
                procedure8DateEditText.setText(displayDateFormat.format(parseDate));
            } catch (ParseException e) {
                parseDate = null;
                e.printStackTrace();
            }
        }

        // The nausea value fills field 9, which is paired with setNausea.
        if (!nausea.equals("")) {
            try {
                parseDate = storageDateFormat.parse(nausea);
                procedure9DateEditText.setText(displayDateFormat.format(parseDate));
            } catch (ParseException e) {
                parseDate = null;
                e.printStackTrace();
            }
        }

        // The dischargeDate value fills field 10, which is paired with setDischargeDate.
        if (!dischargeDate.equals("")) {
            try {
                parseDate = storageDateFormat.parse(dischargeDate);
                procedure10DateEditText.setText(displayDateFormat.format(parseDate));
            } catch (ParseException e) {
                parseDate = null;
                e.printStackTrace();
            }
        }

    }

    /**
     * Sorts the list in place through a subList view from index 1, so entry 0 always stays first.
     * A list with no entries makes subList(1, 0) throw IndexOutOfBoundsException, so every array
     * used needs at least one entry.
     */
    private List<String> sortExceptFirst(List<String> toSort) {
        Collections.sort(toSort.subList(1, toSort.size()), new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                // Ignores case, so "alpha" and "Alpha" compare equal. Collections.sort is stable,
                // so such ties keep their resource order.
                return s1.compareToIgnoreCase(s2);
            }
        });
        return toSort;
    }

    /**
     * Public, so other classes can switch the form between read-only and editable. It reads all
     * twenty-three view fields and must not run before bindViews.
     */
    public void setFieldsDisabled(boolean disabled) {
        boolean isEnabled;

        // isEnabled is simply the negation of disabled.
        if (disabled)
            isEnabled = false;
        else
            isEnabled = true;

        // Applies the same state to all thirteen spinners and, below, all ten date fields. No view
        // is ever left out.
        airwaySpinner.setEnabled(isEnabled);
        inotropesSpinner.setEnabled(isEnabled);
        nutritionSpinner.setEnabled(isEnabled);
        procedure1Spinner.setEnabled(isEnabled);
        procedure2Spinner.setEnabled(isEnabled);
        procedure3Spinner.setEnabled(isEnabled);
        procedure4Spinner.setEnabled(isEnabled);
        procedure5Spinner.setEnabled(isEnabled);
        procedure6Spinner.setEnabled(isEnabled);
        procedure7Spinner.setEnabled(isEnabled);
        procedure8Spinner.setEnabled(isEnabled);
        procedure9Spinner.setEnabled(isEnabled);
        procedure10Spinner.setEnabled(isEnabled);

        procedure1DateEditText.setEnabled(isEnabled);
        procedure2DateEditText.setEnabled(isEnabled);
        procedure3DateEditText.setEnabled(isEnabled);
        procedure4DateEditText.setEnabled(isEnabled);
        procedure5DateEditText.setEnabled(isEnabled);
        procedure6DateEditText.setEnabled(isEnabled);
        procedure7DateEditText.setEnabled(isEnabled);
        procedure8DateEditText.setEnabled(isEnabled);
        procedure9DateEditText.setEnabled(isEnabled);
        procedure10DateEditText.setEnabled(isEnabled);

    }

    /**
     * typeOfDate runs from 1 to 10 and selects which store setter receives the picked date. It
     * must match the number onClick assigns to each field. Any other value updates only the shown
     * text.
     */
    private void showDatePicker(final AppCompatEditText editText, final int typeOfDate) {
        // Supplies today's date when the field is empty, so the dialog then opens on the current
        // day.
        Calendar calendar = Calendar.getInstance();

        int year;
        int month;
        int date;

        // Adds 1 to Calendar's zero-based month, so both branches hold a month from 1 to 12. The
        // dialog call subtracts 1 again.
        if (editText.getText().toString().equals("")) {
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH) + 1;
            date = calendar.get(Calendar.DATE);
        } else {
            // the shown text is day/month/year
            String[] dateSplit = editText.getText().toString().split("/");
            // Text that is not three slash-separated parts throws ArrayIndexOutOfBoundsException,
            // and a non-numeric part throws NumberFormatException. Only text in the display
            // pattern is safe here.
            year = Integer.parseInt(dateSplit[2]);
            month = Integer.parseInt(dateSplit[1]);
            date = Integer.parseInt(dateSplit[0]);
        }

        // The callback's own year, month and dayOfMonth hide the outer variables. Its month is
        // zero-based, matching Calendar.set.
        DatePickerDialog datePickerDialog = new DatePickerDialog(hostActivity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                // Only the date fields are set. The time of day stays at the moment of the pick,
                // which neither pattern shows, assuming it holds only day, month and year as the
                // split above expects.
                calendar.set(year, month, dayOfMonth);
                // The font is applied on every pick, so a field only gets this typeface once a
                // date has been chosen.
                Typeface typeface = ResourcesCompat.getFont(hostActivity, R.font.proximanova_regular);
                editText.setTypeface(typeface);
                // The field shows displayDateFormat, while store gets storageDateFormat.
                // restoreSelections reverses this on the next load.
                editText.setText(displayDateFormat.format(calendar.getTime()));

                // Numbers 1 to 10 match the onClick cases and the date order in restoreSelections.
                // A number outside that range updates only the shown text.
                if (typeOfDate == 1) {
                    store.setPostOp(storageDateFormat.format(calendar.getTime()));
                } else if (typeOfDate == 2) {
                    store.setComplications(storageDateFormat.format(calendar.getTime()));
                } else if (typeOfDate == 3) {
                    store.setDischarge(storageDateFormat.format(calendar.getTime()));
                } else if (typeOfDate == 4) {
                    store.setFollowUp(storageDateFormat.format(calendar.getTime()));
                } else if (typeOfDate == 5) {
                    store.setReviewer(storageDateFormat.format(calendar.getTime()));
                } else if (typeOfDate == 6) {
                    store.setPriority(storageDateFormat.format(calendar.getTime()));
                } else if (typeOfDate == 7) {
                    store.setOutcome(storageDateFormat.format(calendar.getTime()));
                } else if (typeOfDate == 8) {
                    store.setPain(storageDateFormat.format(calendar.getTime()));
                } else if (typeOfDate == 9) {
                    store.setNausea(storageDateFormat.format(calendar.getTime()));
                } else if (typeOfDate == 10) {
                    store.setDischargeDate(storageDateFormat.format(calendar.getTime()));
                }
            }
        }, year, (month - 1), date);
        // Cancelling the dialog leaves both the field and store unchanged.
        datePickerDialog.setCancelable(true);
        // show returns at once. The chosen date arrives only through onDateSet, after this method
        // has finished.
        datePickerDialog.show();
    }

    //#endregion

    //#region ---------- Override Functions ----------

    @Override
    public void onClick(View view) {
        // Both locals are assigned in every case that reaches showDatePicker. The default case
        // returns before they are read.
        AppCompatEditText editText;
        int typeOfDate;

        // Maps each of the ten date field ids to its field and type number. Those numbers must
        // agree with the branches in onDateSet.
        switch (view.getId()) {
            case R.id.fragment_add_itu_patient_etDateForPro1:
                editText = procedure1DateEditText;
                typeOfDate = 1;
                break;

            case R.id.fragment_add_itu_patient_etDateForPro2:
                editText = procedure2DateEditText;
                typeOfDate = 2;
                break;

            case R.id.fragment_add_itu_patient_etDateForPro3:
                editText = procedure3DateEditText;
                typeOfDate = 3;
                break;

            case R.id.fragment_add_itu_patient_etDateForPro4:
                editText = procedure4DateEditText;
                typeOfDate = 4;
                break;

            case R.id.fragment_add_itu_patient_etDateForPro5:
                editText = procedure5DateEditText;
                typeOfDate = 5;
                break;

            case R.id.fragment_add_itu_patient_etDateforPro6:
                editText = procedure6DateEditText;
                typeOfDate = 6;
                break;

            case R.id.fragment_add_itu_patient_etDateForPro7:
                editText = procedure7DateEditText;
                typeOfDate = 7;
                break;

            case R.id.fragment_add_itu_patient_etDateForPro8:
                editText = procedure8DateEditText;
                typeOfDate = 8;
                break;

            case R.id.fragment_add_itu_patient_etDateForPro9:
                editText = procedure9DateEditText;
                typeOfDate = 9;
                break;

            case R.id.fragment_add_itu_patient_etDateForPro10:
                editText = procedure10DateEditText;
                typeOfDate = 10;
                break;

            // Clicks from any other view, should this listener be attached elsewhere, are ignored.
            default:
                return;
        }

        // Opens the dialog for the clicked field. Both the shown text and store change only if a
        // date is confirmed.
        showDatePicker(editText, typeOfDate);
    }

    //#endregion

    //#region ---------- Selection Listeners ----------

    private AdapterView.OnItemSelectedListener airwaySelectionListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            // Reads the spinner's current item instead of using position, and trims leading and
            // trailing spaces before storing.
            selectedAirway = airwaySpinner.getSelectedItem().toString().trim();
            // Pairs with getBreathingSupport, which restoreSelections matches against the airway
            // list on the next load.
            store.setBreathingSupport(selectedAirway);
        }

        // Leaves store unchanged, so the last chosen value stays stored when the spinner reports
        // no selection.
        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    private AdapterView.OnItemSelectedListener inotropesSelectionListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            // The entry text keeps any '+', and restoreSelections also accepts the spaced form
            // when it reads this value back.
            selectedInotropes = inotropesSpinner.getSelectedItem().toString().trim();
            // Pairs with getSurgeon in restoreSelections.
            store.setSurgeon(selectedInotropes);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    private AdapterView.OnItemSelectedListener nutritionSelectionListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            selectedNutrition = nutritionSpinner.getSelectedItem().toString().trim();
            // Pairs with getProcedure. Nutrition is read back only by exact match, so this stored
            // text must equal an entry to be found again.
            store.setProcedure(selectedNutrition);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    private AdapterView.OnItemSelectedListener procedure1SelectionListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            // The entry may carry the " (MARS)" suffix, and restoreSelections matches the value
            // with or without it.
            selectedProcedure1 = procedure1Spinner.getSelectedItem().toString().trim();
            // Pairs with getDiagnosis in restoreSelections.
            store.setDiagnosis(selectedProcedure1);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    private AdapterView.OnItemSelectedListener procedure2SelectionListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            selectedProcedure2 = procedure2Spinner.getSelectedItem().toString().trim();
            // Pairs with getAllergies in restoreSelections.
            store.setAllergies(selectedProcedure2);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    private AdapterView.OnItemSelectedListener procedure3SelectionListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            selectedProcedure3 = procedure3Spinner.getSelectedItem().toString().trim();
            // Pairs with getWeight in restoreSelections.
            store.setWeight(selectedProcedure3);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    private AdapterView.OnItemSelectedListener procedure4SelectionListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            selectedProcedure4 = procedure4Spinner.getSelectedItem().toString().trim();
            // Pairs with getHeight in restoreSelections.
            store.setHeight(selectedProcedure4);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    private AdapterView.OnItemSelectedListener procedure5SelectionListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            selectedProcedure5 = procedure5Spinner.getSelectedItem().toString().trim();
            // Pairs with getSmoker in restoreSelections.
            store.setSmoker(selectedProcedure5);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    private AdapterView.OnItemSelectedListener procedure6SelectionListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            selectedProcedure6 = procedure6Spinner.getSelectedItem().toString().trim();
            // Pairs with getAlcohol in restoreSelections.
            store.setAlcohol(selectedProcedure6);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    private AdapterView.OnItemSelectedListener procedure7SelectionListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            selectedProcedure7 = procedure7Spinner.getSelectedItem().toString().trim();
            // Pairs with getMedication in restoreSelections.
            store.setMedication(selectedProcedure7);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    private AdapterView.OnItemSelectedListener procedure8SelectionListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            selectedProcedure8 = procedure8Spinner.getSelectedItem().toString().trim();
            // Pairs with getPreviousSurgery in restoreSelections.
            store.setPreviousSurgery(selectedProcedure8);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    private AdapterView.OnItemSelectedListener procedure9SelectionListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            selectedProcedure9 = procedure9Spinner.getSelectedItem().toString().trim();
            // Pairs with getAsa in restoreSelections.
            store.setAsa(selectedProcedure9);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    private AdapterView.OnItemSelectedListener procedure10SelectionListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            selectedProcedure10 = procedure10Spinner.getSelectedItem().toString().trim();
            // Pairs with getConsent. It is the last of the thirteen store writes that spinner
            // picks can cause.
            store.setConsent(selectedProcedure10);
        }

        // As with the other listeners, an empty selection leaves both selectedProcedure10 and
        // store unchanged.
        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    //#endregion

}
