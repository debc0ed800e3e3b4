/*
 * Lets the user pick a start and end date, then opens ItuViewFragment with that range. initViews
 * sets up the shared toolbar with a title, a green background and only the search and back icons
 * active. It seeds the range from 1 January 1990 to the moment of creation. Each date field opens
 * a DatePickerDialog whose listener writes the picked day into startDate or endDate and redisplays
 * it. Search rejects a start later than the end with an alert; otherwise it formats both dates for
 * the API and pushes the results over this fragment. The back icon pops the back stack.
 */
package com.pritazo.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

/**
 * Fragment to search Itu details.
 *
 */
public class SearchItuFragment extends Fragment implements OnClickListener {
  private Activity mActivity;
  /**
   * Opened by tap, not typed into. Their text is set from the matching Calendar in display format
   * each time that Calendar changes.
   */
  private TextView etStartDate, etEndDate;
  /**
   * The range being edited. The picker listeners change only year, month and day, so each Calendar
   * keeps the time of day it was created with.
   */
  private Calendar startDate, endDate;
  /**
   * Display and API formats both use Locale.US so digits and separators do not vary with the
   * device locale. For example, 1 January 1990 shows as 01/01/1990 and is sent as 1990-01-01.
   */
  private SimpleDateFormat sdfDisplay;
  private SimpleDateFormat sdfApi;
  private View rootView, toolbarSearch;
  private AppCompatTextView tvTitle;
  private AppCompatImageView iVIcon2, iVIcon1, searchIcon, iVBack;
  private RelativeLayout rlParentView;

  /**
   * Fires only after the start-date dialog is opened from onClick, by which time initViews has
   * created startDate and sdfDisplay.
   */
  private DatePickerDialog.OnDateSetListener datePickerStartDateListener =
      new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
            int dayOfMonth) {
          // monthOfYear is zero-based like Calendar's month field, so it passes straight through;
          // January arrives as 0.
          startDate.set(year, monthOfYear, dayOfMonth);
          etStartDate.setText(sdfDisplay.format(startDate.getTime()));
        }
      };

  private DatePickerDialog.OnDateSetListener datePickerEndDateListener =
      new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
            int dayOfMonth) {
          endDate.set(year, monthOfYear, dayOfMonth);
          etEndDate.setText(sdfDisplay.format(endDate.getTime()));
        }
      };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Kept in a field because initViews looks up every view through it.
    rootView =
        inflater.inflate(R.layout.fragment_searchitu, container, false);
    initViews();
    return rootView;
  }

  /**
   * Initialize views and necessary data.
   */
  private void initViews() {
    toolbarSearch = rootView.findViewById(R.id.fragment_search_itu_toolbar);
    tvTitle = (AppCompatTextView) toolbarSearch.findViewById(R.id.toolbar_common_tvTitle);
    iVIcon2 = (AppCompatImageView) toolbarSearch.findViewById(R.id.toolbar_common_ivIcon2);
    iVIcon1 = (AppCompatImageView) toolbarSearch.findViewById(R.id.toolbar_common_ivIcon1);
    searchIcon = (AppCompatImageView) toolbarSearch.findViewById(R.id.toolbar_common_ivSearch);
    iVBack = (AppCompatImageView) toolbarSearch.findViewById(R.id.toolbar_common_ivBack);
    rlParentView = (RelativeLayout) toolbarSearch.findViewById(R.id.toolbar_common_rlParentView);

    etStartDate = (TextView) rootView.findViewById(R.id.fragment_search_itu_etStartDate);
    etEndDate = (TextView) rootView.findViewById(R.id.fragment_search_itu_etEndDate);
    // The default range starts at midnight on 1 January 1990 and ends at the
    // moment the view is created.
    startDate = new GregorianCalendar(1990, Calendar.JANUARY, 1, 0, 0, 0);
    endDate = Calendar.getInstance();
    sdfDisplay = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
    sdfApi = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    etStartDate.setText(sdfDisplay.format(startDate.getTime()));
    etEndDate.setText(sdfDisplay.format(endDate.getTime()));

    iVIcon2.setVisibility(View.GONE);
    iVIcon1.setVisibility(View.GONE);
    searchIcon.setVisibility(View.VISIBLE);
    // Needs mActivity, so initViews must run after onAttach, which holds because onCreateView
    // calls it.
    rlParentView.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorGreenFF62B970));

    // The title comes from R.string.main_title_search_obstetric.
    tvTitle.setText(getString(R.string.main_title_search_obstetric));

    etStartDate.setOnClickListener(this);
    etEndDate.setOnClickListener(this);
    iVBack.setOnClickListener(this);
    searchIcon.setOnClickListener(this);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    mActivity = (Activity) context;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.toolbar_common_ivSearch:
        // A strict after check, so equal days pass. A start picked as today is still at midnight,
        // while the end keeps its creation time, so the start is not after the end.
        if(startDate.after(endDate)){
          // The alert leaves this screen in place, so the dates can be changed and search pressed
          // again.
          AppUtils.showAlertDialog(mActivity, getString(R.string.app_name),
              getString(R.string.alert_invalid_date), getString(android.R.string.ok),
              getString(android.R.string.cancel), false, false);
        }else
        openResults();
        break;
      case R.id.fragment_search_itu_etStartDate:
        DatePickerDialog dateDialogReceivedStartDate;
        // The dialog opens on the current start date, with the month zero-based as
        // DatePickerDialog expects.
        int startDateReceivedYear = startDate.get(Calendar.YEAR);
        int startDateReceivedMonth = startDate.get(Calendar.MONTH);
        int startDateReceivedDay = startDate.get(Calendar.DAY_OF_MONTH);
        dateDialogReceivedStartDate =
            new DatePickerDialog(mActivity, datePickerStartDateListener, startDateReceivedYear, startDateReceivedMonth,
                startDateReceivedDay);
        dateDialogReceivedStartDate.show();
        break;
      case R.id.fragment_search_itu_etEndDate:
        DatePickerDialog dateDialogReceivedEndDate;
        // The end dialog likewise opens on the current end date, which is today until one is
        // picked.
        int endDateYear = endDate.get(Calendar.YEAR);
        int endDateMonth = endDate.get(Calendar.MONTH);
        int endDateDay = endDate.get(Calendar.DAY_OF_MONTH);
        dateDialogReceivedEndDate =
            new DatePickerDialog(mActivity, datePickerEndDateListener,
                endDateYear, endDateMonth, endDateDay);
        dateDialogReceivedEndDate.show();
        break;
      case R.id.toolbar_common_ivBack:
        // Pops the top back-stack entry instead of pushing or finishing anything.
        getFragmentManager().popBackStack();
        break;
      default:
        break;
    }
  }

  /**
   * Method to open all the results according to the search criteria.
   */
  private void openResults() {
    Fragment fragment = new ItuViewFragment();
    Bundle bundle = new Bundle();
    // Both dates go out in API format, such as "1990-01-01" for the default start, and
    // IsFromSearch is true on this path.
    bundle.putString("endDate", sdfApi.format(endDate.getTime()));
    bundle.putString("startDate", sdfApi.format(startDate.getTime()));
    bundle.putBoolean("IsFromSearch", true);
    fragment.setArguments(bundle);
    replaceFragment(R.id.activity_main_tab_group_flContainer, this, fragment);
  }

  /**
   * Same add-and-hide push as the other screens: the back-stack entry and tag are the new
   * fragment's simple class name, and the method returns false if either fragment is null.
   */
  public boolean replaceFragment(int containerViewId,
      Fragment currentFragment, Fragment fragment) {
    if ((null != currentFragment) && (null != fragment)) {
      try {
        FragmentManager fragmentManager = getFragmentManager();
        String backStateName = fragment.getClass().getSimpleName();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(containerViewId, fragment, backStateName);
        ft.addToBackStack(backStateName);
        // Evaluated before commit, so it names the fragment the container holds now, not
        // ItuViewFragment.
        ft.hide(fragmentManager.findFragmentById(containerViewId));
        ft.commit();
        return true;
      } catch (IllegalStateException ex) {
        // Rethrown unchanged, so a commit after the state is saved propagates up through
        // openResults to onClick.
        throw ex;
      }
    }
    return false;
  }
}
