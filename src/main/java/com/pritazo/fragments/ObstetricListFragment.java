package com.pritazo.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pritazo.OnlineAnaesthesiaApplication;
import com.pritazo.R;
import com.pritazo.activities.MainTabGroupActivity;
import com.pritazo.adapter.ObstetricAdapter;
import com.pritazo.model.UserProfile;
import com.pritazo.swipelistview.SwipeMenu;
import com.pritazo.swipelistview.SwipeMenuCreator;
import com.pritazo.swipelistview.SwipeMenuItem;
import com.pritazo.swipelistview.SwipeMenuListView;
import com.pritazo.utils.AppUtils;
import com.pritazo.webservice.ObstetricRequest;
import com.pritazo.webservice.PagedRecordWebService;
import com.pritazo.webservice.RecordWebService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Fragment displaying a paginated list of obstetric case records.
 * Supports swipe-to-delete, pull-to-refresh, infinite scroll pagination,
 * date-range filtering via SearchObstetricFragment, and offline guard.
 *
 * <p>Callers may supply optional "startDate" / "endDate" string arguments
 * and an "IsFromSearch" boolean argument to pre-configure the data source.
 */
public class ObstetricListFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener {

    // -------------------------------------------------------------------------
    // Member variables
    // -------------------------------------------------------------------------

    private OnlineAnaesthesiaApplication app;
    private View toolbar;
    private AppCompatImageView backIcon, addIcon, filterIcon;
    private AppCompatTextView titleView;
    private RelativeLayout toolbarParent;
    private SwipeRefreshLayout refreshLayout;
    private SwipeMenuListView listView;

    private ArrayList<UserProfile> obstetricList;
    private ObstetricAdapter adapter;

    /** True when this instance was launched with search arguments. */
    private boolean isFromSearch = false;
    /**
     * Only endDate is initialised to ""; startDate stays null until the arguments are read.
     */
    private String startDate, endDate = "";
    private int totalRecords = 0;

    /** Current page number for paginated API calls (1-indexed). */
    private int pageNumber = 1;

    private Activity activity;
    private ProgressDialog progressDialog;
    private LoadObstetricTask loadTask;
    private DeleteObstetricTask deleteTask;
    private SearchObstetricTask searchTask;

    /** Guard against concurrent load-more requests. */
    private boolean loadingMore = false;

    /** True during the first page load; used to show a record-found dialog. */
    private boolean firstLoad = true;

    private SimpleDateFormat dateFormat;

    // -------------------------------------------------------------------------
    // Lifecycle
    // -------------------------------------------------------------------------

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_view_obstetric, null);
        // The list must exist before initViews, because the adapter wraps this same instance and
        // the tasks started there append to it.
        obstetricList = new ArrayList<>();
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The stored activity supplies the application in onCreate and hosts every dialog, so it must
        // be set before those run.
        activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (OnlineAnaesthesiaApplication) activity.getApplicationContext();
        if (getArguments() != null) {
            // A missing argument gives "" for either date and false for the search flag. An empty
            // endDate is later replaced with today's date in initViews.
            endDate  = getArguments().getString("endDate", "");
            startDate = getArguments().getString("startDate", "");
            isFromSearch = getArguments().getBoolean("IsFromSearch", false);
        }
    }

    @Override
    public void onRefresh() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            // Both branches restart from page 1 and reset the total. They clear the list and
            // notify the adapter before the task starts, so old rows are not shown and new pages
            // are not appended after stale ones.
            pageNumber       = 1;
            firstLoad        = true;
            loadingMore      = false;
            if (!isFromSearch) {
                totalRecords = 0;
                obstetricList.clear();
                adapter.notifyDataSetChanged();
                loadTask = new LoadObstetricTask();
                loadTask.execute();
            } else {
                totalRecords = 0;
                obstetricList.clear();
                adapter.notifyDataSetChanged();
                searchTask = new SearchObstetricTask();
                searchTask.execute();
            }
        } else {
            // Offline, the list and paging state are left as they were.
            AppUtils.showAlertDialog(
                    activity,
                    getString(R.string.app_name),
                    getString(R.string.check_connection),
                    getString(android.R.string.ok),
                    getString(android.R.string.cancel),
                    false, false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppUtils.cancelTask(deleteTask);
        AppUtils.cancelTask(loadTask);
        AppUtils.cancelTask(searchTask);
        // A cancelled task skips its onPostExecute, so its progress dialog is dismissed here.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment becomes visible again it reloads from page 1 the way initViews loads
        // it: SearchObstetricTask in search mode, else LoadObstetricTask. totalRecords is kept
        // until a positive total arrives.
        if (!hidden) {
            firstLoad  = true;
            pageNumber = 1;
            loadingMore = false;
            obstetricList.clear();
            adapter.notifyDataSetChanged();
            if (!isFromSearch) {
                loadTask = new LoadObstetricTask();
                loadTask.execute();
            } else {
                searchTask = new SearchObstetricTask();
                searchTask.execute();
            }
        }
    }

    // -------------------------------------------------------------------------
    // Private helpers — setup
    // -------------------------------------------------------------------------

    private void initViews(View rootView) {
        // Locale.US keeps the digits ASCII whatever the device locale, so the output has the same
        // yyyy-MM-dd shape as the fixed dates sent in LoadObstetricTask.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // With no "endDate" argument the range ends today, formatted as yyyy-MM-dd.
        if (endDate.equals("")) {
            endDate = dateFormat.format(new Date());
        }

        ((MainTabGroupActivity) getActivity()).setTabsVisible(true);
        ((MainTabGroupActivity) getActivity()).setToolbarVisible(true);

        toolbar         = rootView.findViewById(R.id.fragment_view_obstetric_toolbar);
        titleView       = toolbar.findViewById(R.id.toolbar_common_tvTitle);
        addIcon         = toolbar.findViewById(R.id.toolbar_common_ivIcon1);
        filterIcon      = toolbar.findViewById(R.id.toolbar_common_ivIcon2);
        backIcon        = toolbar.findViewById(R.id.toolbar_common_ivBack);
        toolbarParent   = toolbar.findViewById(R.id.toolbar_common_rlParentView);
        refreshLayout   = rootView.findViewById(R.id.fragment_view_obstetric_swipeRefreshLayout);
        listView        = rootView.findViewById(R.id.fragment_view_obstetric_lvObstetricList);

        addIcon.setImageDrawable(AppCompatResources.getDrawable(activity, R.drawable.ic_add_new));
        filterIcon.setImageDrawable(AppCompatResources.getDrawable(activity, R.drawable.ic_filter_new));
        titleView.setText(R.string.main_title_view_obstretic);
        toolbarParent.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorViolet));

        refreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(this);

        adapter = new ObstetricAdapter(activity, obstetricList);
        listView.setAdapter(adapter);
        // A null divider with zero height removes all separators between rows.
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setBackgroundColor(Color.WHITE);

        backIcon.setOnClickListener(this);
        addIcon.setOnClickListener(this);
        filterIcon.setOnClickListener(this);

        // Offline, no task starts, the list stays empty and the filter icon's visibility is left
        // as the layout defines it.
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            AppUtils.showAlertDialog(
                    activity,
                    getString(R.string.app_name),
                    getString(R.string.alert_add_cases_in_offline),
                    getString(android.R.string.ok),
                    getString(android.R.string.cancel),
                    false, false);
        } else if (!isFromSearch) {
            filterIcon.setVisibility(View.VISIBLE);
            loadTask = new LoadObstetricTask();
            loadTask.execute();
        } else {
            // Search results cannot be filtered again, so the filter icon is hidden.
            filterIcon.setVisibility(View.GONE);
            searchTask = new SearchObstetricTask();
            searchTask.execute();
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openDetail(obstetricList.get(position).getRecordNumber());
                // Only the tapped row is marked selected and every other row is disabled; the
                // adapter refresh then shows that single selection.
                for (int i = 0; i < obstetricList.size(); i++) {
                    if (i == position) {
                        obstetricList.get(position).setSelected(true);
                    } else {
                        obstetricList.get(i).setSelected(false);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Load-more fires only when the last row is visible and more than 10 rows are
                // loaded, so a first page of 10 or fewer rows never asks for page 2. loadingMore
                // is set before the task starts and is cleared by the load or search task after it
                // appends a non-empty page, when offline, and when the list starts again from page
                // 1. That keeps one request in flight and stops further calls once an empty page
                // comes back.
                if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount > 10) {
                    if (totalItemCount != 0 && !loadingMore) {
                        loadingMore = true;
                        if (AppUtils.isNetworkAvailable(getActivity())) {
                            if (!isFromSearch) {
                                loadTask = new LoadObstetricTask();
                                loadTask.execute();
                            } else {
                                searchTask = new SearchObstetricTask();
                                searchTask.execute();
                            }
                        } else {
                            loadingMore = false;
                            AppUtils.showAlertDialog(
                                    activity,
                                    getString(R.string.app_name),
                                    getString(R.string.check_connection),
                                    getString(android.R.string.ok),
                                    getString(android.R.string.cancel), false, false);
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });

        setupSwipeMenu();
    }

    private void setupSwipeMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                deleteItem.setBackground(android.R.color.holo_red_light);
                deleteItem.setIcon(R.drawable.ic_delete);
                // The half-width comes from the bitmap in pixels and is then converted as if it
                // were dp. For example, a 96 px bitmap gives 48, which becomes 96 px on a 2.0
                // density screen.
                deleteItem.setWidth(dpToPx(getIconHalfWidth(R.drawable.ic_delete)));
                menu.addMenuItem(deleteItem);
            }
        };
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The creator adds exactly one item, so index 0 is always the delete action.
                if (index == 0) {
                    showConfirmDialog(activity,
                            getString(R.string.app_name),
                            getString(R.string.alert_are_your_sure_want_to_delete),
                            getString(android.R.string.ok),
                            getString(android.R.string.cancel),
                            true,
                            position);
                }
                return false;
            }
        });
        listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
            }

            @Override
            public void onSwipeEnd(int position) {
                // Opening the menu at swipe end keeps the delete button revealed after the finger
                // lifts.
                listView.openMenu(position);
            }
        });
    }

    // -------------------------------------------------------------------------
    // Private helpers — utility
    // -------------------------------------------------------------------------

    /**
     * Converts a dp value to display pixels.
     *
     * @param dpValue value in dp
     * @return equivalent value in display pixels
     */
    private int dpToPx(int dpValue) {
        // applyDimension returns a float and the cast truncates it. For example, 48 dp at density
        // 1.5 gives 72 px.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dpValue,
                getResources().getDisplayMetrics());
    }

    /**
     * Returns half the intrinsic bitmap width of a drawable resource in display pixels.
     */
    private int getIconHalfWidth(int resId) {
        // The cast needs ic_delete to be a bitmap resource; any other drawable type throws
        // ClassCastException here.
        BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(resId);
        int width = drawable.getBitmap().getWidth();
        return width / 2;
    }

    /**
     * Opens SearchObstetricFragment in "for_filter_operation" mode.
     */
    private void openFilter() {
        Fragment fragment = new SearchObstetricFragment();
        Bundle args = new Bundle();
        args.putString(getString(R.string.Type), getString(R.string.for_filter_operation));
        fragment.setArguments(args);
        replaceFragment(R.id.activity_main_tab_group_flContainer, this, fragment);
    }

    /**
     * Opens AddObstetricFragment in view mode for a specific case.
     *
     * @param obstetricId the id of the case to open
     */
    private void openDetail(String obstetricId) {
        Fragment fragment = new AddObstetricFragment();
        Bundle args = new Bundle();
        args.putString(getString(R.string.obstretic_id), obstetricId);
        args.putString(getString(R.string.Type), getString(R.string.for_view_operation));
        fragment.setArguments(args);
        replaceFragment(R.id.activity_main_tab_group_flContainer, this, fragment);
    }

    /**
     * Shows fragmentToAdd in the given container, tagged with its class name,
     * and adds the transaction to the back stack.
     *
     * @return true if successful; false if any argument was null
     */
    public boolean replaceFragment(
            int containerViewId,
            Fragment targetFragment,
            Fragment fragmentToAdd) {
        // targetFragment is used only in this null check.
        if (targetFragment == null || fragmentToAdd == null) {
            return false;
        }
        try {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(containerViewId, fragmentToAdd, fragmentToAdd.getClass().getSimpleName());
            transaction.addToBackStack(fragmentToAdd.getClass().getSimpleName());
            transaction.hide(fragmentManager.findFragmentById(containerViewId));
            transaction.commit();
            return true;
        } catch (IllegalStateException ex) {
            throw ex;
        }
    }

    /**
     * Shows a confirmation dialog for deleting a record.
     *
     * @param ctx           activity context
     * @param title         dialog title
     * @param message       dialog body message
     * @param positiveText  label for the positive (destructive) button
     * @param negativeText  label for the negative button
     * @param showNegative  whether to show the negative button
     * @param position      adapter position of the item to delete
     */
    public void showConfirmDialog(
            Activity ctx,
            String title,
            String message,
            String positiveText,
            String negativeText,
            boolean showNegative,
            int position) {

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(title);
        // The dialog can only be closed through its buttons.
        builder.setCancelable(false);
        builder.setMessage(message);

        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    // The index is captured when the user confirms. DeleteObstetricTask resolves
                    // it against obstetricList in both doInBackground and onPostExecute, so it
                    // points at the same record only while the list is unchanged in between.
                    deleteTask = new DeleteObstetricTask(position);
                    deleteTask.execute();
                } else {
                    AppUtils.showAlertDialog(
                            activity,
                            getString(R.string.app_name),
                            getString(R.string.check_connection),
                            getString(android.R.string.ok),
                            getString(android.R.string.cancel), false, false);
                }
            }
        });

        if (showNegative) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }

        builder.show();
    }

    // -------------------------------------------------------------------------
    // Private helpers — dialogs
    // -------------------------------------------------------------------------

    /**
     * Shows an alert when the API returns zero records and the local list is empty,
     * popping the back stack on OK tap.
     */
    private void showNoRecordDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.app_name);
        builder.setMessage(getString(R.string.alert_no_record_found));
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getFragmentManager().popBackStack();
            }
        });
        // The dialog cannot be cancelled, so OK is the only way out.
        builder.setCancelable(false);
        builder.show();
    }

    // -------------------------------------------------------------------------
    // View.OnClickListener
    // -------------------------------------------------------------------------

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.toolbar_common_ivBack:
                getFragmentManager().popBackStack();
                break;

            case R.id.toolbar_common_ivIcon1:
                // Open AddObstetricFragment in "save" mode (new case entry).
                Fragment addFragment = new AddObstetricFragment();
                Bundle saveArgs = new Bundle();
                saveArgs.putString(getString(R.string.Type), getString(R.string.for_save_operation));
                addFragment.setArguments(saveArgs);
                replaceFragment(R.id.activity_main_tab_group_flContainer, this, addFragment);
                break;

            case R.id.toolbar_common_ivIcon2:
                openFilter();
                break;

            default:
                break;
        }
    }

    // -------------------------------------------------------------------------
    // Inner classes
    // -------------------------------------------------------------------------

    /**
     * Loads the first page (or subsequent pages) of all obstetric records for
     * the logged-in user. A very wide date range is passed to capture all history.
     */
    private class LoadObstetricTask extends AsyncTask<String, Void, ArrayList<UserProfile>> {

        private PagedRecordWebService service;

        @Override
        protected ArrayList<UserProfile> doInBackground(String... params) {
            service = new PagedRecordWebService(getActivity());
            // The start is fixed at "1990-01-01 00:00:00" and the end is endDate at "23:59:59", so
            // every record up to and including the end day is requested. startDate is not used in
            // this mode.
            return service.fetchPagedRecords(
                    "getObstetric",
                    app.getPreferences().getString(getString(R.string.UserName), ""),
                    "1990-01-01", "00:00:00",
                    endDate,     "23:59:59",
                    "1900-01-01",
                    pageNumber);
        }

        @Override
        protected void onPostExecute(ArrayList<UserProfile> records) {
            super.onPostExecute(records);
            // A cancelled task skips every UI step. onDestroyView cancels all three tasks and
            // dismisses the progress dialog, so none of them touches views afterwards.
            if (isCancelled()) return;

            // progressDialog is shared by all three tasks and is replaced in each onPreExecute, so
            // this dismisses whichever dialog was created last.
            progressDialog.dismiss();

            // A zero total leaves totalRecords at its previous value, so the count message never
            // drops to 0 from here.
            if (service.getTotal() > 0) {
                totalRecords = service.getTotal();
            }

            // The no-record dialog appears only when the server total is 0 and nothing is loaded
            // yet. Otherwise the count message shows while firstLoad is set. firstLoad is cleared
            // only after a non-empty page is appended.
            if (service.getTotal() == 0 && obstetricList.size() == 0) {
                showNoRecordDialog();
            } else if (firstLoad) {
                AppUtils.showAlertDialog(
                        activity,
                        getString(R.string.username_validation_title),
                        totalRecords + " " + getString(R.string.record_found));
            }

            refreshLayout.setRefreshing(false);
            // The page counter advances even when the result is null or empty, so the next request
            // always asks for the following page.
            pageNumber++;

            // A null or empty result leaves the list and the adapter untouched.
            if (records != null && records.size() > 0) {
                obstetricList.addAll(records);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    loadingMore = false;
                    firstLoad   = false;
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = AppUtils.showProgressDialog(activity, getString(R.string.please_wait), false);
        }
    }

    /**
     * Loads paginated records matching the date range stored in startDate / endDate.
     */
    private class SearchObstetricTask extends AsyncTask<String, Void, ArrayList<UserProfile>> {

        RecordWebService service;

        @Override
        protected ArrayList<UserProfile> doInBackground(String... params) {
            service = new RecordWebService(getActivity());
            // This service takes the page number as a string. startDate is "" when no argument was
            // supplied.
            return service.fetchRecords(
                    "getObstetric",
                    app.getPreferences().getString(getString(R.string.UserName), ""),
                    startDate,
                    endDate,
                    String.valueOf(pageNumber));
        }

        @Override
        protected void onPostExecute(ArrayList<UserProfile> records) {
            super.onPostExecute(records);
            if (isCancelled()) return;

            progressDialog.dismiss();
            refreshLayout.setRefreshing(false);
            pageNumber++;

            // Search results never show the count message and never update totalRecords.
            if (service.getTotal() == 0 && obstetricList.size() == 0) {
                showNoRecordDialog();
            }

            if (records != null && records.size() > 0) {
                obstetricList.addAll(records);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    loadingMore = false;
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = AppUtils.showProgressDialog(activity, getString(R.string.please_wait), false);
        }
    }

    /**
     * Deletes a single obstetric record on the server and, when the server
     * confirms it, removes it from the local list.
     */
    private class DeleteObstetricTask extends AsyncTask<String, Void, Boolean> {

        int position = 0;

        public DeleteObstetricTask(int position) {
            this.position = position;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            ObstetricRequest request = new ObstetricRequest(getActivity());
            return request.send(
                    app.getPreferences().getString(getString(R.string.UserName), ""),
                    obstetricList.get(position).getRecordNumber(),
                    "deleteObstetric");
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (isCancelled()) return;
            progressDialog.dismiss();
            if (Boolean.TRUE.equals(success)) {
                obstetricList.remove(position);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = AppUtils.showProgressDialog(activity, getString(R.string.please_wait), false);
        }
    }
}
