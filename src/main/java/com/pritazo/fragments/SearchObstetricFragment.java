/*
 * Lets the user pick a start and end date, then opens ObstetricListFragment for that range.
 * Tapping a date field opens a DatePickerDialog whose listener updates the shared Calendar and the
 * field's text. The search icon checks that the dates are in order and pushes the list fragment,
 * with both dates in API format in its arguments. This fragment is hidden rather than replaced, so
 * going back shows it again with the picked dates intact. initViews, called from onCreateView,
 * creates the calendars and formats that every listener and click depends on.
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

import androidx.appcompat.widget.AppCompatEditText;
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

public class SearchObstetricFragment extends Fragment implements View.OnClickListener {
	private Activity activity;
	private View rootView, toolbarView;

	private AppCompatTextView toolbarTitle;
	private AppCompatImageView secondIcon, firstIcon, searchIcon, backIcon;
	private AppCompatEditText startDateEdit, endDateEdit;

	private RelativeLayout toolbarContainer;

	/**
	 * displayFormat is used for the fields and apiFormat for the arguments; the default start date
	 * shows as 01/01/1990 and is sent as 1990-01-01. Locale.US keeps the digits and separators
	 * fixed whatever the device locale.
	 */
	private SimpleDateFormat displayFormat, apiFormat;

	private Calendar startDate, endDate;

	private void initViews() {
		toolbarView = rootView.findViewById(R.id.fragment_searchobstretic_toolbar);
		toolbarTitle = (AppCompatTextView) toolbarView.findViewById(R.id.toolbar_common_tvTitle);
		secondIcon = (AppCompatImageView) toolbarView.findViewById(R.id.toolbar_common_ivIcon2);
		firstIcon = (AppCompatImageView) toolbarView.findViewById(R.id.toolbar_common_ivIcon1);
		searchIcon = (AppCompatImageView) toolbarView.findViewById(R.id.toolbar_common_ivSearch);
		backIcon = (AppCompatImageView) toolbarView.findViewById(R.id.toolbar_common_ivBack);
		toolbarContainer = (RelativeLayout) toolbarView.findViewById(R.id.toolbar_common_rlParentView);
		startDateEdit = (AppCompatEditText) rootView.findViewById(R.id.fragment_search_obstetric_tv_startDate);
		endDateEdit = (AppCompatEditText) rootView.findViewById(R.id.fragment_search_obstetric_tv_endDate);

		// Month index 0 is January, so the default start is midnight on 1 January 1990; the end
		// date starts at the current date and time.
		startDate = new GregorianCalendar(1990, 0, 1, 0, 0, 0);
		endDate = Calendar.getInstance();

		displayFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
		apiFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

		startDateEdit.setText(displayFormat.format(startDate.getTime()));
		endDateEdit.setText(displayFormat.format(endDate.getTime()));

		secondIcon.setVisibility(View.GONE);
		firstIcon.setVisibility(View.GONE);
		searchIcon.setVisibility(View.VISIBLE);

		toolbarContainer.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorViolet));
		toolbarTitle.setText(getString(R.string.main_title_search_obstetric));

		startDateEdit.setOnClickListener(this);
		endDateEdit.setOnClickListener(this);
		backIcon.setOnClickListener(this);
		searchIcon.setOnClickListener(this);
	}

	private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(final DatePicker datePicker, final int year, final int month, final int day) {
			// The picker's month is 0-based like Calendar, so it is passed through unchanged.
			// set() leaves the time fields alone, so start keeps midnight and end keeps the time
			// of day captured in initViews.
			startDate.set(year, month, day);
			startDateEdit.setText(displayFormat.format(startDate.getTime()));
		}
	};

	private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(final DatePicker datePicker, int year, int month, int day) {
			endDate.set(year, month, day);
			endDateEdit.setText(displayFormat.format(endDate.getTime()));
		}
	};

	private void openSearchResults() {
		Fragment fragment = new ObstetricListFragment();
		Bundle bundle = new Bundle();
		// These keys are what the list fragment receives as its arguments.
		bundle.putString("endDate", apiFormat.format(endDate.getTime()));
		bundle.putString("startDate", apiFormat.format(startDate.getTime()));
		bundle.putBoolean("IsFromSearch", true);
		fragment.setArguments(bundle);
		addFragment(R.id.activity_main_tab_group_flContainer, this, fragment);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_searchobstretic, container, false);
		initViews();
		return rootView;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		activity = (Activity) context;
	}

	/**
	 * Returns false and commits nothing when either fragment is null.
	 */
	public boolean addFragment(int containerId, Fragment fromFragment, Fragment toFragment) {
		if (fromFragment != null && toFragment != null) {
			try {
				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				// Both the fragment tag and the back-stack entry are named after the target's
				// simple class name.
				fragmentTransaction.add(containerId, toFragment, toFragment.getClass().getSimpleName());
				fragmentTransaction.addToBackStack(toFragment.getClass().getSimpleName());
				// Looked up before commit, so this returns the fragment currently in the container
				// and hides it. Popping the back stack reverses both the add and the hide.
				fragmentTransaction.hide(fragmentManager.findFragmentById(containerId));
				fragmentTransaction.commit();
				return true;
			} catch (IllegalStateException e) {
				throw e;
			}

		}
		return false;
	}

	@Override
	public void onClick(View view) {
		DatePickerDialog dialog;
		switch (view.getId()) {

			case R.id.toolbar_common_ivBack:
				getFragmentManager().popBackStack();
				break;

			case R.id.toolbar_common_ivSearch:
				// Equal days pass this check: choosing the same day for both gives a start at
				// midnight and an end later that day. Only a start strictly after the end shows
				// the alert.
				if (!startDate.after(endDate)) {
					openSearchResults();
				} else {
					AppUtils.showAlertDialog(activity, getString(R.string.app_name), getString(R.string.alert_invalid_date), getString(android.R.string.ok), getString(android.R.string.cancel), false, false);
				}

				break;

			case R.id.fragment_search_obstetric_tv_startDate:

				// The picker opens on the date currently held, so reopening it shows the last
				// pick.
				int year = startDate.get(Calendar.YEAR);
				int month = startDate.get(Calendar.MONTH);
				int day = startDate.get(Calendar.DAY_OF_MONTH);
				dialog = new DatePickerDialog(activity, startDateListener, year, month, day);
				dialog.show();
				break;

			case R.id.fragment_search_obstetric_tv_endDate:

				int yearEnd = endDate.get(Calendar.YEAR);
				int monthEnd = endDate.get(Calendar.MONTH);
				int dayEnd = endDate.get(Calendar.DAY_OF_MONTH);
				dialog = new DatePickerDialog(activity, endDateListener, yearEnd, monthEnd, dayEnd);
				dialog.show();
				break;

		}
	}
}
