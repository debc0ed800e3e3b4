/*
 * Shows and edits the patient and anaesthetic part of a surgery form, held in a SurgeryForm object
 * taken from the parent AddOperationFragment. After attach and view inflation, setupViews reads
 * the mode string passed in the arguments and fills the fields in one of two ways:
 * populateFromForm for view and edit, restoreSavedValues for save and filter. It then attaches
 * listeners, and each listener writes the user's changes straight back into the shared form. Birth
 * dates are shown in a display format and stored in the form in a storage format, with conversions
 * in both directions. setFieldsDisabled switches the inputs between read-only and editable.
 */
package com.pritazo.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.pritazo.R;
import com.pritazo.model.SurgeryForm;
import com.pritazo.utils.AppUtils;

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
 * The click listener is registered only on the calendar icon, so onClick handles just that view.
 */
public class AddOperationPatientFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onAttach and used as the context for dialogs, adapters, fonts and colours, so it is
     * null before the fragment is attached.
     */
    private Activity activity;
    private TextInputEditText dobEditText;
    private AppCompatImageView icCalendar;
    private RadioGroup rgSex, rgAsaClass;
    private AppCompatSpinner spnPriority, spnAnaesthesia, spnRegionalBlock1, spnRegionalBlock2;
    /**
     * The same object the parent holds, so every setter call below changes the parent's form
     * directly, with no separate save step.
     */
    private SurgeryForm operationForm;
    /**
     * Kept as fields so the restore code can call getPosition on the adapter that backs each
     * spinner.
     */
    private ArrayAdapter anaesthesiaAdapter, priorityAdapter, rb1Adapter, rb2Adapter;
    /**
     * Working copies of the form's values; the listeners update them together with the form.
     */
    private String dateOfBirth, priority, sex, asaCode, anaesthesia;
    private Typeface typeface;
    /**
     * Holds one of the four mode strings (view, save, edit, filter) from the arguments; it stays
     * empty when no arguments are given, and then setupViews fills nothing.
     */
    private String operationType;
    private String regionalBlock1;
    private String regionalBlock2;
    /**
     * Built in setupViews, so both are null until the view exists; Locale.US keeps the digits and
     * separators fixed whatever the device locale.
     */
    private SimpleDateFormat displayDateFormat, storageDateFormat;


    /**
     * These defaults (Male, ASA 1, empty strings) stay in force until the form's values replace
     * them in setupViews.
     */
    public AddOperationPatientFragment() {
        dateOfBirth = "";
        sex = "Male";
        asaCode = "1";

        priority = "";
        anaesthesia = "";
        regionalBlock1 = "";
        regionalBlock2 = "";

        operationType = "";
    }


    /**
     * Sorts the list case-insensitively, keeping the first entry in place.
     */
    private List<String> sortExcludingFirst ( List < String > list ) {
        // Sorting the subList view reorders the backing list in place, so the caller's list itself
        // changes; the list needs at least one entry. Example: [Select, spinal, General, block]
        // becomes [Select, block, General, spinal].
        Collections.sort(list.subList(1, list.size()), new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareToIgnoreCase(o2);
            }
        });
        return list;
    }


    /**
     * Opens a date picker preset to the date in the given field (dd/MM/yyyy) or to today.
     */
    private void showDatePicker(AppCompatEditText view) {
        int day, month, year;
        final Calendar calendar = Calendar.getInstance();

        // Text with a slash is read as day/month/year and must hold three numbers; anything else
        // opens the picker on today.
        if (view.getText().toString().contains("/")) {
            String[] arrDate = view.getText().toString().split("/");
            // The parts split in display order: index 2 is the year, index 1 the month (1-based),
            // index 0 the day.
            year = Integer.parseInt(arrDate[2]);
            month = Integer.parseInt(arrDate[1]);
            day = Integer.parseInt(arrDate[0]);
        } else {
            year = calendar.get(Calendar.YEAR);
            // Adding 1 makes today's month 1-based like the parsed one, so both branches can pass
            // month - 1 to the dialog. Example: "05/03/2020" gives month 3, and the dialog gets
            // index 2 for March.
            month = calendar.get(Calendar.MONTH) + 1;
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }

        // The callback receives a 0-based month, which Calendar.set also expects, so it is passed
        // through unchanged.
        DatePickerDialog dpd = new DatePickerDialog(activity, (view1, year1, monthOfYear, dayOfMonth) -> {
            Calendar c = Calendar.getInstance();
            c.set(year1, monthOfYear, dayOfMonth);

            view.setTypeface(typeface);
            dateOfBirth = displayDateFormat.format(c.getTime());
            // setText fires the text watcher from setupViews, which stores the display text in the
            // form; the lines below must run after it so the storage-format value replaces that
            // text.
            view.setText(dateOfBirth);

            Date date = null;
            try {
                // Parsing the display string back gives a Date that can be written out again in
                // the storage format.
                date = displayDateFormat.parse(dateOfBirth);
            } catch (ParseException pe) {
                pe.printStackTrace();
            }
            dateOfBirth = storageDateFormat.format(date);
            operationForm.setDateOfBirth(dateOfBirth);

        }, year, month - 1, day);

        dpd.setCancelable(true);
        dpd.setTitle("Select Date");
        // Capping the picker at the current time stops a birth date in the future from being
        // chosen.
        dpd.getDatePicker().setMaxDate(System.currentTimeMillis());
        dpd.show();
    }


    private void setupViews(View v) {
        // Hides the keyboard so it does not cover the form when the page opens.
        AppUtils.hideSoftKeyboard(activity, v);

        // The parent must be an AddOperationFragment; the form is fetched first because the
        // populate methods and listeners below all use it.
        operationForm = ((AddOperationFragment) getParentFragment()).getOperation();

        rgSex = (RadioGroup) v.findViewById(R.id.fragment_add_operation_patient_rgSex);
        rgAsaClass = (RadioGroup) v.findViewById(R.id.fragment_add_operation_patient_rgAsa);
        icCalendar = (AppCompatImageView) v.findViewById(R.id.fragment_add_operation_patient_ivCalendar);

        typeface = ResourcesCompat.getFont(activity, R.font.proximanova_regular);

        spnPriority = (AppCompatSpinner) v.findViewById(R.id.fragment_add_operation_patient_spPriority);
        spnAnaesthesia = (AppCompatSpinner) v.findViewById(R.id.fragment_add_operation_anaesthetic_spAnaesthesia);
        spnRegionalBlock1 = (AppCompatSpinner) v.findViewById(R.id.fragment_add_operation_anaesthetic_spRegionalBlock1);
        spnRegionalBlock2 = (AppCompatSpinner) v.findViewById(R.id.fragment_add_operation_anaesthetic_spRegionalBlock2);

        dobEditText = (TextInputEditText) v.findViewById(R.id.fragment_add_operation_patient_etDob);

        // The formats must exist before populateFromForm or restoreSavedValues runs, since both
        // convert the stored birth date.
        displayDateFormat = new SimpleDateFormat(getString(R.string.DATE_FORMAT_dd_MM_yyyy), Locale.US);
        storageDateFormat = new SimpleDateFormat(getString(R.string.DATE_FORMAT_YYYY_MM_dd), Locale.US);


        // View and edit show the form exactly as stored, while save and filter go through
        // restoreSavedValues, which fills in defaults for missing values.
        if (operationType != null && operationType.equals(getString(R.string.for_view_operation))) {
            // For view type
            populateFromForm();
        } else if (operationType != null && operationType.equals(getString(R.string.for_save_operation))) {
            // For save type
            restoreSavedValues();
        } else if (operationType != null && operationType.equals(getString(R.string.for_edit_operation))) {
            // For edit type
            populateFromForm();
        } else if (operationType != null && operationType.equals(getString(R.string.for_filter_operation))) {
            // For filter type
            restoreSavedValues();
        }

        // Listeners are attached only after the fields are filled, so the rgSex.check and
        // rgAsaClass.check calls and the setText on the date field made during population do not
        // fire them.
        spnPriority.setOnItemSelectedListener(priorityListener);
        spnAnaesthesia.setOnItemSelectedListener(anaesthesiaListener);
        spnRegionalBlock1.setOnItemSelectedListener(rb1Listener);
        spnRegionalBlock2.setOnItemSelectedListener(rb2Listener);
        icCalendar.setOnClickListener(this);

        dobEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Stores the raw field text as typed; no format conversion happens here.
                operationForm.setDateOfBirth(editable.toString());
            }
        });

        rgSex.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // This will get the radiobutton that has changed in its check state
                        RadioButton checkedRadioButton = (RadioButton) group.findViewById(checkedId);

                        // Any checked button other than the male one counts as Female.
                        sex = checkedRadioButton.getId() == (R.id.fragment_add_operation_patient_rbMale) ? "Male" : "Female";
                        operationForm.setSex(sex);
                    }
                });

        rgAsaClass.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        RadioButton checkedRadioButton = (RadioButton) group.findViewById(checkedId);
                        // The button's label text becomes the code, so the labels must read "1" to
                        // "5" or "Donor" for the restore methods to check the same button again.
                        asaCode = checkedRadioButton.getText().toString().trim();
                        operationForm.setAsaCode(asaCode);
                    }
                });
    }


    /**
     * Sets the adapter of a spinner: 1 priority, 2 anaesthesia, 3 regional block 1, 4 regional block 2.
     */
    private void loadSpinnerAdapter(int spinnerType) {
        List<String> list = null;

        // Any spinnerType other than 1 to 4 matches no case, and no adapter is set.
        switch (spinnerType) {
            case 1:
                // Priority keeps its resource order, while the other three lists are sorted after
                // their first entry.
                list = Arrays.asList(getResources().getStringArray(R.array.priority_array_list));
                priorityAdapter = new ArrayAdapter<>(activity, R.layout.row_spnr, list);
                priorityAdapter.setDropDownViewResource(R.layout.row_spnr_drop_down);
                spnPriority.setAdapter(priorityAdapter);
                break;

            case 2:
                list = Arrays.asList(getResources().getStringArray(R.array.anasthesia_array_list));
                // The first entry stays at position 0, which the restore code selects as the hint.
                list = sortExcludingFirst(list);
                anaesthesiaAdapter = new ArrayAdapter<>(activity, R.layout.row_spnr, list);
                anaesthesiaAdapter.setDropDownViewResource(R.layout.row_spnr_drop_down);
                spnAnaesthesia.setAdapter(anaesthesiaAdapter);
                break;

            case 3:
                // The parent's choice list is used when it is non-null and non-empty, and the
                // resource array otherwise; sorting it below reorders that same list.
                list = ((AddOperationFragment) getParentFragment()).getChoices() != null && ((AddOperationFragment) getParentFragment()).getChoices().size() > 0 ?
                        ((AddOperationFragment) getParentFragment()).getChoices() : Arrays.asList(getResources().getStringArray(R.array.regional_block_array_list));

                list = sortExcludingFirst(list);
                rb1Adapter = new ArrayAdapter<>(activity, R.layout.row_spnr, list);
                rb1Adapter.setDropDownViewResource(R.layout.row_spnr_drop_down);
                spnRegionalBlock1.setAdapter(rb1Adapter);
                break;

            case 4:
                list = ((AddOperationFragment) getParentFragment()).getChoices() != null && ((AddOperationFragment) getParentFragment()).getChoices().size() > 0 ?
                        ((AddOperationFragment) getParentFragment()).getChoices() : Arrays.asList(getResources().getStringArray(R.array.regional_block_array_list));

                list = sortExcludingFirst(list);
                // Regional block 2 is built from the same source as regional block 1, so both
                // spinners offer the same entries.
                rb2Adapter = new ArrayAdapter(activity, R.layout.row_spnr, list);
                rb2Adapter.setDropDownViewResource(R.layout.row_spnr_drop_down);
                spnRegionalBlock2.setAdapter(rb2Adapter);
                break;

        }
    }


    /**
     * Fills in today's date, both in the field and, in the storage format, in the form, so the
     * form never keeps an empty birth date after a restore.
     */
    private void setDefaultDateOfBirth() {
        Calendar cal = Calendar.getInstance();
        Date date = cal.getTime();
        // set fields as per the format (dd/MM/yyyy)
        dobEditText.setText(displayDateFormat.format(date));
        operationForm.setDateOfBirth(storageDateFormat.format(date));
    }


    /**
     * Fills the fields from the form, falling back to defaults for missing values.
     */
    private void restoreSavedValues() {
        /**
         * ======================== Anaesthesia ========================
         */
        String savedAnaesthesia = operationForm.getAnaesthesia();
        // The adapter is loaded even when no value is saved, so the spinner always has entries,
        // and getPosition below has a list to search.
        loadSpinnerAdapter(2);
        if (savedAnaesthesia != null) {
            anaesthesia = operationForm.getAnaesthesia();
            if (!anaesthesia.equals("")) {
                int spinnerPosition = anaesthesiaAdapter.getPosition(anaesthesia);
                // A saved value that is not in the list falls back to position 0, the hint.
                if (spinnerPosition != -1)
                    spnAnaesthesia.setSelection(spinnerPosition);
                else {
                    // Show hint text
                    spnAnaesthesia.setSelection(0);
                }
            } else {
                // Show hint text
                spnAnaesthesia.setSelection(0);
            }
        }

        /**
         * ======================== Regional Block 1 ========================
         */
        String savedRegionalBlock1 = operationForm.getRegionalBlock1();
        loadSpinnerAdapter(3);
        if (savedRegionalBlock1 != null) {
            regionalBlock1 = operationForm.getRegionalBlock1();
            if (!regionalBlock1.equals("")) {
                int spinnerPosition = rb1Adapter.getPosition(regionalBlock1);
                if (spinnerPosition == -1) {
                    // Show hint text
                    spnRegionalBlock1.setSelection(0);
                } else {
                    spnRegionalBlock1.setSelection(spinnerPosition);
                }
            } else {
                // An empty saved block selects the "Nil" entry rather than the hint.
                int spinnerPosition = rb1Adapter.getPosition("Nil");
                spnRegionalBlock1.setSelection(spinnerPosition);
            }
        }


        /**
         * ======================== Regional Block 2 ========================
         */
        String savedRegionalBlock2 = operationForm.getRegionalBlock2();
        loadSpinnerAdapter(4);
        if (savedRegionalBlock2 != null) {
            regionalBlock2 = operationForm.getRegionalBlock2();
            if (!regionalBlock2.equals("")) {
                int spinnerPosition = rb2Adapter.getPosition(regionalBlock2);
                if (spinnerPosition == -1) {
                    // Show hint text
                    spnRegionalBlock2.setSelection(0);
                } else {
                    spnRegionalBlock2.setSelection(spinnerPosition);
                }
            } else {
                int spinnerPosition = rb2Adapter.getPosition("Nil");
                spnRegionalBlock2.setSelection(spinnerPosition);
            }
        }


        /**
         * ======================== DOB ========================
         */
        dateOfBirth = operationForm.getDateOfBirth();
        // The form must hold a non-null date here; an empty one is replaced by today's date.
        if (dateOfBirth.equals("")) {
            setDefaultDateOfBirth();
        } else {
            Date date = null;
            try {
                date = storageDateFormat.parse(dateOfBirth);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // If the stored text does not parse, date stays null and the stored text is shown
            // unchanged.
            if (date != null) {
                dateOfBirth = displayDateFormat.format(date);
            }
            dobEditText.setText(dateOfBirth);
        }
        // The typeface is applied in both branches, so the field's font does not depend on which
        // one ran.
        dobEditText.setTypeface(typeface);


        /**
         * ======================== Sex ========================
         */
        sex = operationForm.getSex();
        // A null sex defaults to Male; a value other than "Male" or "Female" leaves the group as
        // it is.
        if (sex != null) {
            sex = operationForm.getSex();
            if (sex.equals("Male")) {
                rgSex.check(R.id.fragment_add_operation_patient_rbMale);
            } else if (sex.equals("Female")) {
                rgSex.check(R.id.fragment_add_operation_patient_rbFemale);
            }
        } else {
            sex = "Male";
            rgSex.check(R.id.fragment_add_operation_patient_rbMale);
        }


        /**
         * ======================== Asa Code ========================
         */
        if (operationForm.getAsaCode() != null) {
            // Codes outside "1" to "5" and "Donor" leave no ASA button checked by this block.
            asaCode = operationForm.getAsaCode();
            if (asaCode.equals("1")) {
                rgAsaClass.check(R.id.fragment_add_operation_patient_rgAsa1);
            } else if (asaCode.equals("2")) {
                rgAsaClass.check(R.id.fragment_add_operation_patient_rbAsa2);
            } else if (asaCode.equals("3")) {
                rgAsaClass.check(R.id.fragment_add_operation_patient_rbAsa3);
            } else if (asaCode.equals("4")) {
                rgAsaClass.check(R.id.fragment_add_operation_patient_rbAsa4);
            } else if (asaCode.equals("5")) {
                rgAsaClass.check(R.id.fragment_add_operation_patient_rbAsa5);
            } else if (asaCode.equals("Donor")) {
                rgAsaClass.check(R.id.fragment_add_operation_patient_rgAsaDonor);
            }
        }


        /**
         * ======================== Priority ========================
         */
        if (operationForm.getPriority() != null) {
            // The priority adapter is set only when the form holds a priority, so otherwise the
            // spinner gets no entries from this method.
            loadSpinnerAdapter(1);

            priority = operationForm.getPriority();
            if (!priority.equals("")) {
                int spinnerPosition = priorityAdapter.getPosition(priority);
                if (spinnerPosition == -1) {
                    // Show hint text
                    spnPriority.setSelection(0);
                } else {
                    spnPriority.setSelection(spinnerPosition);
                }
            } else {
                // Show hint text
                spnPriority.setSelection(0);
            }
        }
    }


    /**
     * Fills the fields with the values stored in the form.
     */
    private void populateFromForm() {
        // All values are read up front; some may be null, and the checks below decide how each one
        // is used.
        anaesthesia = operationForm.getAnaesthesia();
        regionalBlock1 = operationForm.getRegionalBlock1();
        regionalBlock2 = operationForm.getRegionalBlock2();
        dateOfBirth = operationForm.getDateOfBirth();
        sex = operationForm.getSex();
        asaCode = operationForm.getAsaCode();
        priority = operationForm.getPriority();

        // Set data to Anaesthesia spinner
        loadSpinnerAdapter(2);
        // Unlike restoreSavedValues, the position from getPosition is passed on without a -1
        // check.
        if (anaesthesia != null) {
            if (!anaesthesia.equals(""))
                spnAnaesthesia.setSelection(anaesthesiaAdapter.getPosition(anaesthesia));
            else
                spnAnaesthesia.setSelection(0);
        }

        // Set dropdown for Regional Block 1
        loadSpinnerAdapter(3);
        if (regionalBlock1 != null) {
            if (!regionalBlock1.equals(""))
                spnRegionalBlock1.setSelection(rb1Adapter.getPosition(regionalBlock1));
            else {
                // An empty block selects the "Nil" entry, the same as in restoreSavedValues.
                int spinnerPosition = rb1Adapter.getPosition("Nil");
                spnRegionalBlock1.setSelection(spinnerPosition);
            }
        }

        // Set dropdown for Regional Block 2
        loadSpinnerAdapter(4);
        if (regionalBlock2 != null) {
            if (!regionalBlock2.equals(""))
                spnRegionalBlock2.setSelection(rb2Adapter.getPosition(regionalBlock2));
            else {
                int spinnerPosition = rb2Adapter.getPosition("Nil");
                spnRegionalBlock2.setSelection(spinnerPosition);
            }
        }

        // An empty or null date, or one that does not parse, is passed to the field as is.
        if (dateOfBirth != null && !dateOfBirth.equals("")) {
            Date date = null;
            try {
                date = storageDateFormat.parse(dateOfBirth);
                dateOfBirth = displayDateFormat.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Sets the text colour to black, which only the view and edit path does.
        dobEditText.setTextColor(ContextCompat.getColor(activity, R.color.colorBlack));
        dobEditText.setTypeface(typeface);
        dobEditText.setText(dateOfBirth);

        // sex and asaCode are used with no null check, so in view and edit modes the form must
        // hold both.
        if (sex.equals("Male"))
            rgSex.check(R.id.fragment_add_operation_patient_rbMale);
        else if (sex.equals("Female"))
            rgSex.check(R.id.fragment_add_operation_patient_rbFemale);

        if (asaCode.equals("1"))
            rgAsaClass.check(R.id.fragment_add_operation_patient_rgAsa1);
        else if (asaCode.equals("2"))
            rgAsaClass.check(R.id.fragment_add_operation_patient_rbAsa2);
        else if (asaCode.equals("3"))
            rgAsaClass.check(R.id.fragment_add_operation_patient_rbAsa3);
        else if (asaCode.equals("4"))
            rgAsaClass.check(R.id.fragment_add_operation_patient_rbAsa4);
        else if (asaCode.equals("5"))
            rgAsaClass.check(R.id.fragment_add_operation_patient_rbAsa5);
        else if (asaCode.equals("Donor"))
            rgAsaClass.check(R.id.fragment_add_operation_patient_rgAsaDonor);

        if (priority != null) {
            // Set data to Priority spinner
            loadSpinnerAdapter(1);
            // An empty priority selects position 0; any other value selects its position in the
            // list.
            spnPriority.setSelection(priority.equals("") ? 0 : priorityAdapter.getPosition(priority));
        }
    }


    /**
     * Spinner Menu Listeners
     */
    /**
     * Anaesthesia Listener
     */
    private AdapterView.OnItemSelectedListener anaesthesiaListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                   long id) {
            // Every selection, including position 0, is written to the form as the item's text.
            anaesthesia = spnAnaesthesia.getSelectedItem().toString();
            operationForm.setAnaesthesia(anaesthesia);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    };

    /**
     * Regional Block 1 Listener
     */
    private AdapterView.OnItemSelectedListener rb1Listener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                   long id) {
            // Stores the chosen block text, including "Nil", on the form's first regional block.
            regionalBlock1 = spnRegionalBlock1.getSelectedItem().toString();
            operationForm.setRegionalBlock1(regionalBlock1);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    };

    /**
     * Regional Block 2 Listener
     */
    private AdapterView.OnItemSelectedListener rb2Listener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                   long id) {
            // Stores the chosen text on the form's second regional block.
            regionalBlock2 = spnRegionalBlock2.getSelectedItem().toString();
            operationForm.setRegionalBlock2(regionalBlock2);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    };

    /**
     * Priority Listener
     */
    private AdapterView.OnItemSelectedListener priorityListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                   long id) {
            // Priority is trimmed before it is stored, unlike the other spinner values.
            priority = spnPriority.getSelectedItem().toString().trim();
            operationForm.setPriority(priority);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    };


    /**
     * Fragment's lifecycle methods
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_add_operation_fragment_patient, container, false);
        if (getArguments() != null) {
            // With arguments present but no Type key, the mode falls back to save; with no
            // arguments at all, operationType stays empty.
            operationType = getArguments().getString(getString(R.string.Type),
                                          getString(R.string.for_save_operation));
        }
        // setupViews runs inside onCreateView, so the view references exist only from here on.
        setupViews(view);
        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is cast to Activity, so the fragment must be hosted by an Activity.
        this.activity = (Activity) context;
    }


    public void setFieldsDisabled(boolean disabled) {
        // When disabled is true every input is disabled.
        if (disabled) {
            // Disabled mode turns off every input, including the calendar icon, so the date cannot
            // be opened for editing.
            icCalendar.setEnabled(false);
            dobEditText.setEnabled(false);
            spnAnaesthesia.setEnabled(false);
            spnRegionalBlock1.setEnabled(false);
            spnRegionalBlock2.setEnabled(false);
            spnPriority.setEnabled(false);

            // Disabling a RadioGroup does not disable its buttons, so each child is disabled in
            // turn.
            for (int i = 0; i < rgSex.getChildCount(); i++)
                rgSex.getChildAt(i).setEnabled(false);

            for (int i = 0; i < rgAsaClass.getChildCount(); i++)
                rgAsaClass.getChildAt(i).setEnabled(false);

        } else {
            // When disabled is false everything is enabled except the date text, which stays disabled
            // with no cursor, so the date changes only through the calendar picker.
            dobEditText.setCursorVisible(false);
            dobEditText.setEnabled(false);

            icCalendar.setEnabled(true);
            spnPriority.setEnabled(true);
            spnAnaesthesia.setEnabled(true);
            spnRegionalBlock1.setEnabled(true);
            spnRegionalBlock2.setEnabled(true);

            // Each radio button is re-enabled on its own, for the same reason as in the disabled
            // branch.
            for (int i = 0; i < rgSex.getChildCount(); i++)
                rgSex.getChildAt(i).setEnabled(true);

            for (int i = 0; i < rgAsaClass.getChildCount(); i++)
                rgAsaClass.getChildAt(i).setEnabled(true);
        }
    }


    /**
     * Button's and View's click listener
     */
    @Override
    public void onClick(View v) {
        // The keyboard is hidden before the date dialog opens so it does not cover the dialog.
        AppUtils.hideSoftKeyboard(activity, v);

        // Only the calendar icon is handled; clicks from any other view do nothing.
        switch (v.getId()) {

            case R.id.fragment_add_operation_patient_ivCalendar:
                showDatePicker(dobEditText);
                break;

        }

    }
}
