package com.pritazo.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.pritazo.R;
import com.pritazo.model.AdmissionForm;
import com.pritazo.utils.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * This fragment is used by the {@link AddItuFragment}
 */
public class ItuAdmissionFragment extends Fragment implements View.OnClickListener {
    private Activity activity;

    private AdmissionForm store;

    private AppCompatEditText admittedDateField, presentationField;
    private RadioGroup referralGroup, referralGroup2;
    private AppCompatSpinner supervisionSpinner, eventSpinner, teachingSpinner;

    private SimpleDateFormat displayDateFormat, storageDateFormat;

    private String referralSource = "Nil";
    /**
     * restoreState overwrites these defaults whenever it runs.
     */
    private String supervision = "", event = "Ward review", teaching = "Nil", presentation = "",
            operation = "";

    private ArrayAdapter supervisionAdapter, eventAdapter, teachingAdapter;

    /**
     * This is false only while one referral group clears the other, so the callback that
     * clearCheck triggers does nothing.
     */
    private boolean listeningEnabled = true;

    /**
     * Shows date picker in a dialog and set the picked date
     *
     * @param field AppCompatEditText where the date is to be set
     */
    private void showDatePicker(final AppCompatEditText field) {
        Calendar calendar = Calendar.getInstance();
        int year, month, day;

        /* If the field's date is empty, show current year, month and date
           Otherwise, show the field's current date */
        if (admittedDateField.getText().toString().equals("")) {
            year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0; 1 is added so that the month - 1 below is right.
            month = calendar.get(Calendar.MONTH) + 1;
            day = calendar.get(Calendar.DAY_OF_MONTH);
        } else {
            // The field holds day/month/year separated by "/" as restoreState, setTodayDate and
            // onDateSet write it. Text that does not split into three numbers throws here.
            String[] dayMonthYear = admittedDateField.getText().toString().split("/");
            year = Integer.parseInt(dayMonthYear[2]);
            month = Integer.parseInt(dayMonthYear[1]);
            day = Integer.parseInt(dayMonthYear[0]);
        }

        // month - 1 turns the one-based month into the zero-based month the dialog takes, so a
        // month part of 03 becomes 2.
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // set(year, month, day) keeps the current time of day, and only the date
                        // is formatted. The picker's month is already zero-based like Calendar's,
                        // so no offset is applied here.
                        Calendar calendarInstance = Calendar.getInstance();

                        /* Set the date */
                        calendarInstance.set(year, month, day);

                        Typeface typeface = ResourcesCompat.getFont(activity, R.font.proximanova_regular);

                        /* Update the field and store (backup) updated date */
                        field.setTypeface(typeface);
                        // The field and store are written together, so the next opening of the
                        // picker, which reads the field, starts at this date.
                        field.setText(displayDateFormat.format(calendarInstance.getTime()));
                        store.setNotes(storageDateFormat.format(calendarInstance.getTime()));
                    }
                }, year, month - 1, day);

        datePickerDialog.setCancelable(true);
        datePickerDialog.show();
    }

    /* Sets click listener and text watcher */
    private void initViews(View v) {
        /* Get the stored Admission data */
        store = ((AddItuFragment) getParentFragment()).getItuData();

        // store must be set before restoreState runs below, and the parent fragment must be an
        // AddItuFragment. Locale.US keeps the digits ASCII on any device, which the
        // Integer.parseInt calls in showDatePicker and the storage parse in restoreState depend
        // on.
        displayDateFormat = new SimpleDateFormat(getString(R.string.DATE_FORMAT_dd_MM_yyyy), Locale.US);
        storageDateFormat = new SimpleDateFormat(getString(R.string.DATE_FORMAT_YYYY_MM_dd), Locale.US);

        admittedDateField = v.findViewById(R.id.fragment_add_itu_admission_etAdmittedDate);
        supervisionSpinner = v.findViewById(R.id.fragment_itu_admission_spSupervision);
        eventSpinner = v.findViewById(R.id.fragment_itu_admission_spEvent);
        teachingSpinner = v.findViewById(R.id.fragment_itu_admission_spTeaching);
        presentationField = v.findViewById(R.id.fragment_add_itu_admission_etPresentation);
        referralGroup = v.findViewById(R.id.fragment_add_itu_admission_rgSourceOfReferral);
        referralGroup2 = v.findViewById(R.id.fragment_add_itu_admission_rg_rbSourceOfReferral2);

        // This is the only place restoreState runs, and the only place the spinners get adapters.
        // Any other operation leaves the spinners empty and the date field blank; that includes
        // the empty default when there are no arguments. It runs before any listener below is
        // attached, so its radio checks are not written to store.
        if (operation != null && operation.equals(getString(R.string.for_view_operation))) {
            restoreState();
        } else if (operation != null && operation.equals(getString(R.string.for_save_operation))) {
            restoreState();
        } else if (operation != null && operation.equals(getString(R.string.for_edit_operation))) {
            // Edit mode enables the form explicitly, while view and save leave the enabled state
            // as it is.
            setFormDisabled(false);
            restoreState();
        }

        /* Add click listeners */
        admittedDateField.setOnClickListener(this);

        /* Set spinner item selection listener */
        supervisionSpinner.setOnItemSelectedListener(supervisionListener);
        eventSpinner.setOnItemSelectedListener(eventListener);
        teachingSpinner.setOnItemSelectedListener(teachingListener);

        /* Add text change listener for presentation field */
        presentationField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            /* Store the entered text */
            @Override
            public void afterTextChanged(Editable s) {
                // The setText in restoreState happens before this watcher is added, so restoring
                // does not write back into store.
                presentation = s.toString();
                store.setComments(presentation);
            }
        });

        /* Hide keyboard on touching spinner */
        supervisionSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Clearing focus stops the text field from keeping the keyboard. Returning false
                // leaves the touch to the spinner so it still opens.
                presentationField.clearFocus();
                AppUtils.hideSoftKeyboard(activity, v);

                return false;
            }
        });

        eventSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                presentationField.clearFocus();
                AppUtils.hideSoftKeyboard(activity, v);

                return false;
            }
        });

        teachingSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                presentationField.clearFocus();
                AppUtils.hideSoftKeyboard(activity, v);

                return false;
            }
        });

        /* Adds callback listener to referral group1 to store selected source */
        referralGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The two groups act as one. Checking a button here clears the other group, whose
                // callback then arrives with -1 while the flag is off, and is ignored.
                if (checkedId != -1 && listeningEnabled) {
                    listeningEnabled = false;
                    referralGroup2.clearCheck();

                    RadioButton checkedRadioButton = group.findViewById(checkedId);

                    // restoreState compares this trimmed label against the referral string
                    // resources, so the labels must match those resources to be restored.
                    referralSource = checkedRadioButton.getText().toString().trim();
                    store.setWard(referralSource);
                }

                // The flag is re-enabled in every case, including the -1 callbacks fired by
                // clearCheck.
                listeningEnabled = true;
            }
        });

        /* Adds callback listener to referral group2 to store selected source */
        referralGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId != -1 && listeningEnabled) {
                    listeningEnabled = false;
                    referralGroup.clearCheck();

                    RadioButton checkedRadioButton = group.findViewById(checkedId);

                    referralSource = checkedRadioButton.getText().toString().trim();
                    store.setWard(referralSource);
                }

                listeningEnabled = true;
            }
        });
    }

    /* Listens to supervision spinner item select event and store selected value */
    private AdapterView.OnItemSelectedListener supervisionListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // This also fires once after layout for the selection set in restoreState, so a
            // position-0 default is written into store too. restoreState matches this exact
            // trimmed string with getPosition.
            supervision = supervisionSpinner.getSelectedItem().toString().trim();
            store.setConsultant(supervision);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /* Listens to event spinner item select event and store selected value */
    private AdapterView.OnItemSelectedListener eventListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            event = eventSpinner.getSelectedItem().toString().trim();
            store.setWardReview(event);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /* Listens to teaching spinner item select event and store selected value */
    private AdapterView.OnItemSelectedListener teachingListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            teaching = teachingSpinner.getSelectedItem().toString().trim();
            store.setReferrer(teaching);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Populates spinner
     *
     * @param spinner Number of the spinner to configure and populate
     */
    private void populateSpinner(int spinner) {
        ArrayAdapter adapter = null;
        List<String> spinnerList;

        // Only 1 to 4 are handled, and any other number does nothing. Case 1 builds an adapter
        // that is dropped on return.
        switch (spinner) {
            case 1:
                /* Builds the source of referral adapter; it is not attached to any view */
                spinnerList = Arrays.asList(getResources().getStringArray(R.array.itu_source_of_refferal));

                adapter = new ArrayAdapter<>(activity, R.layout.row_spnr, spinnerList);
                adapter.setDropDownViewResource(R.layout.row_spnr_drop_down);
                break;
            case 2:
                /* Populate supervision spinner with supervision text */
                spinnerList = Arrays.asList(getResources().getStringArray(R.array.itu_supervision_array_list));

                supervisionAdapter = new ArrayAdapter<>(activity, R.layout.row_spnr, spinnerList);
                supervisionAdapter.setDropDownViewResource(R.layout.row_spnr_drop_down);

                supervisionSpinner.setAdapter(supervisionAdapter);
                break;
            case 3:
                /* Populate event spinner with event text */
                spinnerList = Arrays.asList(getResources().getStringArray(R.array.itu_event_array_list));

                eventAdapter = new ArrayAdapter<>(activity, R.layout.row_spnr, spinnerList);
                eventAdapter.setDropDownViewResource(R.layout.row_spnr_drop_down);

                eventSpinner.setAdapter(eventAdapter);
                break;
            case 4:
                /* Populate teaching spinner with teaching text */
                spinnerList = Arrays.asList(getResources().getStringArray(R.array.itu_teaching_array_list));

                teachingAdapter = new ArrayAdapter<>(activity, R.layout.row_spnr, spinnerList);
                teachingAdapter.setDropDownViewResource(R.layout.row_spnr_drop_down);

                teachingSpinner.setAdapter(teachingAdapter);
                break;
        }
    }

    /**
     * Sets the date field with the current date
     */
    private void setTodayDate() {
        Date today = Calendar.getInstance().getTime();

        admittedDateField.setText(displayDateFormat.format(today));
        store.setNotes(storageDateFormat.format(today));
    }

    /**
     * Restores the previously stored data if any
     */
    private void restoreState() {
        /* Get the stored values */
        String admittedDate = store.getNotes();

        // Every stored value must be non-null, since each one is compared with equals below. An
        // empty string means not set.
        referralSource = store.getWard();
        supervision = store.getConsultant();
        event = store.getWardReview();
        teaching = store.getReferrer();
        presentation = store.getComments();

        /* Populate all spinners */
        populateSpinner(1);
        // Cases 2 to 4 must run before the position lookups below, which use the adapters these
        // calls create.
        populateSpinner(2);
        populateSpinner(3);
        populateSpinner(4);

        /* If the previous date is stored, sets that date.
            Otherwise, sets the current date
         */
        if (!admittedDate.equals("")) {
            Date formattedDate = null;

            /* Change the stored date's format according to display format */
            try {
                // The stored date uses the storage pattern. On ParseException only a stack trace
                // is printed, and the field stays blank.
                formattedDate = storageDateFormat.parse(admittedDate);
                admittedDateField.setText(displayDateFormat.format(formattedDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            setTodayDate();
        }

        /* Restore supervision position */
        if (!supervision.equals("")) {
            // getPosition returns -1 for a value not in the array. That, like an empty value,
            // falls back to the first item.
            int position = supervisionAdapter.getPosition(supervision);

            if (position != -1) {
                supervisionSpinner.setSelection(position);
            } else {
                supervisionSpinner.setSelection(0);
            }
        } else {
            supervisionSpinner.setSelection(0);
        }

        /* Restore event position */
        if (!event.equals("")) {
            int position = eventAdapter.getPosition(event);

            if (position != -1) {
                eventSpinner.setSelection(position);
            } else {
                eventSpinner.setSelection(0);
            }
        } else {
            eventSpinner.setSelection(0);
        }

        /* Restore teaching position */
        if (!teaching.equals("")) {
            int position = teachingAdapter.getPosition(teaching);

            if (position != -1) {
                teachingSpinner.setSelection(position);
            } else {
                teachingSpinner.setSelection(0);
            }
        } else {
            teachingSpinner.setSelection(0);
        }

        /* Restore text on presentation field */
        if (!presentation.equals("")) {
            // An empty value leaves the field's current text untouched.
            presentationField.setText(presentation);
        }

        /* Restore referral source radio button, defaulting to ward */
        if (referralSource.equals(getString(R.string.source_of_referral_ward))) {
            // Matching is exact against the string resources. Any other value, empty included,
            // shows Ward checked but does not write it to store, because the referral listeners
            // are attached after this runs.
            referralGroup.check(R.id.fragment_add_itu_admission_rbSourceOfReferralWard);
        } else if (referralSource.equals(getString(R.string.source_of_accident_emergency))) {
            referralGroup.check(R.id.fragment_add_itu_admission_rb_rbSourceOfReferralAccident);
        } else if (referralSource.equals(getString(R.string.source_of_referral_theatre))) {
            referralGroup.check(R.id.fragment_add_itu_admission_rb_rbSourceOfReferralTheatre);
        } else if (referralSource.equals(getString(R.string.source_of_referral_hospital_trasfer))) {
            // Hospital transfer lives in the second group. Clearing the first keeps only one
            // button checked across both groups.
            referralGroup2.check(R.id.fragment_add_itu_admission_rb_rbSourceOfReferralHospital);
            referralGroup.clearCheck();
        } else {
            referralGroup.check(R.id.fragment_add_itu_admission_rbSourceOfReferralWard);
        }
    }

    /* (non-Javadoc)
     * @see Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_itu_admission, container, false);

        if (getArguments() != null) {
            // A missing Type key defaults to save. This must run before initViews, which branches
            // on operation.
            operation = getArguments().getString(getString(R.string.Type), getString(R.string.for_save_operation));
        }

        /* Add any click listener */
        initViews(view);

        return view;
    }

    /* (non-Javadoc)
     * @see Fragment#onAttach(Context)
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host context must be an Activity. It is used for dialogs, fonts and adapters.
        activity = (Activity) context;
    }

    /**
     * This touches view fields, so it must only be called after onCreateView. Disabling a
     * RadioGroup does not disable its buttons, hence the loops over each child.
     */
    public void setFormDisabled(boolean disabled) {
        if (disabled) {
            /* Disables all form elements */
            admittedDateField.setEnabled(false);
            supervisionSpinner.setEnabled(false);
            eventSpinner.setEnabled(false);
            teachingSpinner.setEnabled(false);
            presentationField.setEnabled(false);

            /* Disables all radio buttons */
            for (int i = 0; i < referralGroup.getChildCount(); i++) {
                referralGroup.getChildAt(i).setEnabled(false);
            }

            for (int i = 0; i < referralGroup2.getChildCount(); i++) {
                referralGroup2.getChildAt(i).setEnabled(false);
            }
        } else {
            /* Enables all form elements */
            admittedDateField.setEnabled(true);
            supervisionSpinner.setEnabled(true);
            eventSpinner.setEnabled(true);
            teachingSpinner.setEnabled(true);
            presentationField.setEnabled(true);

            /* Enables all radio buttons one by one */
            for (int i = 0; i < referralGroup.getChildCount(); i++) {
                referralGroup.getChildAt(i).setEnabled(true);
            }

            for (int i = 0; i < referralGroup2.getChildCount(); i++) {
                referralGroup2.getChildAt(i).setEnabled(true);
            }
        }
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(View)
     */
    @Override
    public void onClick(View v) {
        // Only the date field registers this fragment as its click listener.
        switch (v.getId()) {
            case R.id.fragment_add_itu_admission_etAdmittedDate:
                showDatePicker(admittedDateField);
                break;
        }
    }
}
