/*
 * A search screen where the user picks a start and an end date, then opens a pain list limited to
 * that range. setupViews finds the toolbar and date views, sets the start to 1 January 1990 and
 * the end to now, and shows both as dd/MM/yyyy. The two date listeners write picked dates back
 * into the shared Calendar fields and their text views. onClick opens the matching picker, goes
 * back, or checks the range and calls openSearchResults, which passes both dates as yyyy-MM-dd to
 * a new list fragment added through switchFragment.
 */
package com.pritazo.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pritazo.R;
import com.pritazo.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class SearchPainFragment extends Fragment implements View.OnClickListener {
    private Activity activity;
    private View rootView, toolbar;
    private AppCompatTextView titleView;
    private AppCompatImageView rightIcon2, rightIcon1, searchIcon, backIcon;
    private RelativeLayout toolbarLayout;
    private TextView startDateView, endDateView;

    private SimpleDateFormat displayFormat, apiFormat;
    /**
     * These two calendars hold the only copy of the chosen range: pickers open on their values,
     * listeners update them, and the search both checks and formats them.
     */
    private Calendar startDate, endDate;

    /**
     * Needs rootView from onCreateView and activity from onAttach, so it must run after both.
     */
    private void setupViews() {
        /* Setup the toolbar */
        toolbar = rootView.findViewById(R.id.fragment_search_pain_toolbar);
        titleView = toolbar.findViewById(R.id.toolbar_common_tvTitle);
        rightIcon2 = toolbar.findViewById(R.id.toolbar_common_ivIcon2);
        rightIcon1 = toolbar.findViewById(R.id.toolbar_common_ivIcon1);
        searchIcon = toolbar.findViewById(R.id.toolbar_common_ivSearch);
        backIcon = toolbar.findViewById(R.id.toolbar_common_ivBack);
        toolbarLayout = toolbar.findViewById(R.id.toolbar_common_rlParentView);

        startDateView = rootView.findViewById(R.id.fragment_search_pain_etStartDate);
        endDateView = rootView.findViewById(R.id.fragment_search_pain_etEndDate);

        /* Set visibility */
        rightIcon2.setVisibility(View.GONE);
        rightIcon1.setVisibility(View.GONE);
        searchIcon.setVisibility(View.VISIBLE);

        toolbarLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPink));
        titleView.setText(getString(R.string.main_title_search_pain));

        /* Specify the starting date is 01-01-1990 */
        startDate = new GregorianCalendar(1990, 0, 1, 0, 0, 0);

        /* Get the end date as current date */
        endDate = Calendar.getInstance();

        /* Specifies the date display format and the format passed to the results */
        displayFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        // Locale.US keeps the digits and pattern fixed whatever the device locale, so 1 January
        // 1990 becomes "1990-01-01" for the results and "01/01/1990" on screen.
        apiFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        startDateView.setText(displayFormat.format(startDate.getTime()));

        /* init. text showed at time when the page is called initially */
        endDateView.setText(displayFormat.format(endDate.getTime()));

        /* Callback listeners */
        startDateView.setOnClickListener(this);
        endDateView.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
    }

    private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // set(year, month, day) changes only the date, so startDate keeps 00:00:00 and endDate
            // keeps the time it was created. Picking the same day for both therefore gives a start
            // at midnight that is not after the end, and the search goes ahead.
            startDate.set(year, month, day);
            startDateView.setText(displayFormat.format(startDate.getTime()));
        }
    };

    private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            endDate.set(year, month, day);
            endDateView.setText(displayFormat.format(endDate.getTime()));
        }
    };

    /**
     * Opens the search pain list fragment
     */
    private void openSearchResults() {
        PainListFragment fragment = new PainListFragment();
        Bundle bundle = new Bundle();

        /* Put data to get the results */
        bundle.putString("endDate", apiFormat.format(endDate.getTime()));
        // Both bounds go as yyyy-MM-dd strings, with a flag marking that the list was opened from
        // this search.
        bundle.putString("startDate", apiFormat.format(startDate.getTime()));
        bundle.putBoolean("IsFromSearch", true);

        fragment.setArguments(bundle);

        /* Switch to that fragment */
        switchFragment(R.id.activity_main_tab_group_flContainer, this, fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_searchpain, container, false);

        // setupViews reads views from rootView, so the layout must be inflated first.
        setupViews();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast fails unless the host is an Activity; this reference is the context for
        // colours, alerts and date pickers.
        activity = (Activity) context;
    }

    /**
     * Adds toFragment into the container, tagged and put on the back stack under its simple class
     * name, and hides the fragment currently there. Returns true once committed, or false if
     * either fragment is null. An IllegalStateException from the transaction goes to the caller.
     */
    public boolean switchFragment(int container, Fragment fromFragment, Fragment toFragment) {
        boolean done = false;

        if (fromFragment != null && toFragment != null) {
            try {
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                fragmentTransaction.add(container, toFragment, toFragment.getClass().getSimpleName());
                fragmentTransaction.addToBackStack(toFragment.getClass().getSimpleName());
                // The lookup runs before commit, so it finds the fragment now shown, not
                // toFragment; popping the back stack reverses the add and shows it again.
                fragmentTransaction.hide(fragmentManager.findFragmentById(container));
                fragmentTransaction.commit();

                done = true;
            } catch (IllegalStateException e) {
                throw e;
            }
        }

        return done;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == startDateView.getId()) {
            // Calendar.MONTH is zero-based, as DatePickerDialog expects, so the month passes
            // unchanged: March is 2 both ways.
            int year = startDate.get(Calendar.YEAR),
                    month = startDate.get(Calendar.MONTH),
                    day = startDate.get(Calendar.DAY_OF_MONTH);

            new DatePickerDialog(activity, startDateListener, year, month, day).show();
        } else if (v.getId() == endDateView.getId()) {
            int year = endDate.get(Calendar.YEAR),
                    month = endDate.get(Calendar.MONTH),
                    day = endDate.get(Calendar.DAY_OF_MONTH);

            // The end picker opens on the current endDate, which is today until the user changes
            // it.
            new DatePickerDialog(activity, endDateListener, year, month, day).show();
        } else if (v.getId() == searchIcon.getId()) {
            /* Checks if the selected date range is correct */
            if (startDate.after(endDate)) {
                /* Shows alert message to user */
                AppUtils.showAlertDialog(activity, getString(R.string.app_name),
                        getString(R.string.alert_invalid_date),
                        getString(android.R.string.ok),
                        getString(android.R.string.cancel), false, false);
            } else {
                /* Opens the search results */
                openSearchResults();
            }
        } else if (v.getId() == backIcon.getId()) {
            /* Go back to the previous fragment */
            getFragmentManager().popBackStack();
        }
    }
}
