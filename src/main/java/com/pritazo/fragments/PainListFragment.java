/*
 * Shows the signed-in user's pain records as a paged list fetched from a web service, and lets the
 * user open a record, delete one from a swipe menu, add a new one or open the filter screen. When
 * the IsFromSearch argument is false, LoadPainTask fetches each page through SessionListClient;
 * when it is true, SearchPainTask does so through SessionWebService using the start and end dates
 * from the arguments. Both tasks share pageNumber, painRecords, loadingMore and progressDialog,
 * and append each page to the list the adapter shows. Other screens are added on top of this
 * fragment, which is then hidden, so returning to it calls onHiddenChanged(false), and the list
 * resets and reloads from page one. onAttach must set activity before onCreateView runs.
 */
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.appcompat.content.res.AppCompatResources;

import com.pritazo.OnlineAnaesthesiaApplication;
import com.pritazo.R;
import com.pritazo.activities.MainTabGroupActivity;
import com.pritazo.adapter.PainAdapter;
import com.pritazo.utils.AppUtils;
import com.pritazo.model.ParcelItem;
import com.pritazo.swipelistview.SwipeMenu;
import com.pritazo.swipelistview.SwipeMenuCreator;
import com.pritazo.swipelistview.SwipeMenuItem;
import com.pritazo.swipelistview.SwipeMenuListView;
import com.pritazo.webservice.PainRequest;
import com.pritazo.webservice.SessionListClient;
import com.pritazo.webservice.SessionWebService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as the pull-to-refresh listener for the refresh layout and as the click listener for the
 * three toolbar icons, so onRefresh and onClick below are entered from those views.
 */
public class PainListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    // Temp objects to configure tool bar
    private View toolbar;
    // Temp objects to configure tool bar
    private TextView titleView;
    // Temp objects to configure tool bar
    private ImageView filterIcon, addIcon, backIcon;

    private RelativeLayout toolbarLayout;

    /**
     * Shows painRecords through the adapter; each row's swipe menu holds a single delete item.
     */
    private SwipeMenuListView painList;

    /**
     * Read by the background tasks to get the stored user name from preferences.
     */
    private OnlineAnaesthesiaApplication app;
    /**
     * Cleared on refresh and when the fragment is shown again, appended by both fetch tasks and
     * shrunk by the delete task; the adapter is built on this same instance, so changes appear
     * after notifyDataSetChanged.
     */
    private ArrayList<ParcelItem> painRecords;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Starts at 1 and goes back to 1 on refresh or when the flag in onHiddenChanged is false.
     */
    private int pageNumber = 1;

    /**
     * Set from the IsFromSearch argument; every fetch path checks it to pick SearchPainTask over
     * LoadPainTask, and setupViews hides the filter icon when it is set.
     */
    private boolean fromSearch = false;
    /**
     * Each task reference is kept so onDestroyView can pass it to AppUtils.cancelTask.
     */
    private LoadPainTask loadTask;
    private SearchPainTask searchTask;
    private DeletePainTask deleteTask;
    /**
     * endDate stays empty unless the arguments supply one, and setupViews then sets it to today's
     * date; startDate comes only from the arguments and is used only by the search task.
     */
    private String endDate = "", startDate;
    /**
     * Shared by all three tasks: each one replaces it in onPreExecute and dismisses it in
     * onPostExecute.
     */
    private ProgressDialog progressDialog;

    /**
     * loadingMore stops scroll callbacks from starting a second page fetch while one is running;
     * firstLoad limits the load task's records-found alert to the first page after a reset.
     */
    private boolean loadingMore = false, firstLoad = true;
    private SimpleDateFormat dateFormat;

    private PainAdapter adapter;
    private Activity activity;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Every task's onPostExecute also checks isCancelled before it touches views or the
        // dialog.
        AppUtils.cancelTask(deleteTask);
        AppUtils.cancelTask(loadTask);
        AppUtils.cancelTask(searchTask);
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View parentView = inflater.inflate(R.layout.fragment_view_pain, null);
        // activity must already be set by onAttach before this point, because the application
        // object and the adapter both depend on it.
        app = (OnlineAnaesthesiaApplication) activity.getApplicationContext();
        // A new list is made each time the view is created, and setupViews binds a new adapter to
        // it.
        painRecords = new ArrayList<ParcelItem>();
        setupViews(parentView);
        return parentView;
    }

    private void setupViews(View parentView) {
        // Locale.US keeps the digits and format the same whatever the device locale is.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        // This keeps an end date passed in the arguments, so the default of today applies only
        // when none was given.
        if (endDate.equals("")) {
            endDate = dateFormat.format(new Date());
        }

        ((MainTabGroupActivity) getActivity()).setTabsVisible(true);
        ((MainTabGroupActivity) getActivity()).setToolbarVisible(true);


        toolbar = parentView.findViewById(R.id.fragment_view_pain_toolbar);

        titleView = (TextView) toolbar.findViewById(R.id.toolbar_common_tvTitle);
        // Icon1 serves as the add button and Icon2 as the filter button; onClick dispatches on
        // these view ids.
        addIcon = (ImageView) toolbar.findViewById(R.id.toolbar_common_ivIcon1);
        filterIcon = (ImageView) toolbar.findViewById(R.id.toolbar_common_ivIcon2);
        backIcon = (ImageView) toolbar.findViewById(R.id.toolbar_common_ivBack);
        toolbarLayout = (RelativeLayout) toolbar.findViewById(R.id.toolbar_common_rlParentView);
        addIcon.setImageDrawable(AppCompatResources.getDrawable(activity, R.drawable.ic_add_new));
        filterIcon.setImageDrawable(AppCompatResources.getDrawable(activity, R.drawable.ic_filter_new));
        titleView.setText(R.string.main_title_view_pain);
        toolbarLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPink));


        refreshLayout = (SwipeRefreshLayout) parentView.findViewById(R.id.fragment_view_obstetric_swipeRefreshLayout);
        painList = (SwipeMenuListView) parentView.findViewById(R.id.fragment_view_pain_lvPainList);

        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(this);
        adapter = new PainAdapter(activity, painRecords);
        painList.setAdapter(adapter);
        painList.setDivider(null);
        painList.setDividerHeight(0);

        painList.setBackgroundColor(Color.WHITE);
        painList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The detail screen opens first, and then the loop marks only the tapped row as
                // selected. For example, a tap at position 2 in a five-row list sets row 2 to true
                // and rows 0, 1, 3 and 4 to false.
                openPainDetail(painRecords.get(position).getRecordNumber());
                for (int i = 0; i < painRecords.size(); i++)
                    if (i == position)
                        painRecords.get(position).setSelected(true);
                    else
                        painRecords.get(i).setSelected(false);

                adapter.notifyDataSetChanged();
            }
        });
        // This is the first page fetch for a new view; pageNumber is not reset here.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            if (!fromSearch) {
                filterIcon.setVisibility(View.VISIBLE);
                loadTask = new LoadPainTask();
                loadTask.execute();
            } else {
                filterIcon.setVisibility(View.GONE);
                searchTask = new SearchPainTask();
                searchTask.execute();
            }
        } else {
            // With no network at start, nothing is fetched until a refresh or the flag change in
            // onHiddenChanged.
            AppUtils.showAlertDialog(activity, getString(R.string.app_name), getString(R.string.alert_add_cases_in_offline), getString(android.R.string.ok), getString(android.R.string.cancel), false, false);
        }

        setupSwipeMenu();
        painList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row is visible. For example, with 20 rows, firstVisibleItem
                // 12 and 8 visible rows, 12 + 8 equals 20, so a fetch starts. A list of 10 or
                // fewer rows never pages from scrolling.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 10 && totalItemCount != 0) {
                    // Keeps repeated scroll callbacks from starting duplicate fetches. The flag is
                    // cleared after a non-empty page is appended, when there is no network, and
                    // when the list starts again from page one, so after an empty page no further
                    // paging starts from scrolling.
                    if (!loadingMore) {
                        loadingMore = true;
                        if (AppUtils.isNetworkAvailable(getActivity())) {
                            if (!fromSearch) {
                                loadTask = new LoadPainTask();
                                loadTask.execute();
                            } else {
                                searchTask = new SearchPainTask();
                                searchTask.execute();
                            }
                        } else {
                            // Clearing the flag lets a later scroll try again once the network is
                            // back.
                            loadingMore = false;
                            AppUtils.showAlertDialog(activity, getString(R.string.app_name), getString(R.string.check_connection), getString(android.R.string.ok), getString(android.R.string.cancel), false, false);
                        }
                    }
                }
            }
        });
        backIcon.setOnClickListener(this);
        addIcon.setOnClickListener(this);
        filterIcon.setOnClickListener(this);
    }

    /**
     * Opens AddPainFragment with the record number and the view-operation type, as opposed to the
     * save type that the add icon passes.
     */
    private void openPainDetail(String painId) {
        Fragment fragment = new AddPainFragment();
        Bundle bundle = new Bundle();
        bundle.putString(getString(R.string.pain_id), painId);
        bundle.putString(getString(R.string.Type), getString(R.string.for_view_operation));
        fragment.setArguments(bundle);
        switchFragment(R.id.activity_main_tab_group_flContainer, this, fragment);
    }

    private int dpToPx(int dp) {
        // Scales a density-independent size by the screen density, so on a 2.0 density screen 24
        // dp becomes 48 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private int getIconHalfWidth(int drawableId) {
        // Half the bitmap's pixel width; the cast throws ClassCastException if the drawable is not
        // a BitmapDrawable.
        return ((BitmapDrawable) getResources().getDrawable(drawableId)).getBitmap().getWidth() / 2;
    }

    private void openFilter() {
        switchFragment(R.id.activity_main_tab_group_flContainer, this, new SearchPainFragment());
    }

    private void setupSwipeMenu() {
        // Each menu built here holds only the delete item, so it sits at index 0, which the click
        // listener below matches.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                // set item background
                deleteItem.setBackground(android.R.color.holo_red_light);
                // set item icon and width
                deleteItem.setIcon(R.drawable.ic_delete);
                // The bitmap's pixel half-width is treated as dp and then scaled. For example, a
                // 48 px icon gives 24, which becomes 48 px on a 2.0 density screen.
                deleteItem.setWidth(dpToPx(getIconHalfWidth(R.drawable.ic_delete)));
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        painList.setMenuCreator(creator);

        // listen to item click events
        painList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // The row position is carried into the confirmation dialog and from there
                        // into DeletePainTask.
                        showConfirmDialog(activity, getString(R.string.app_name), "Are you sure want to delete?", getString(android.R.string.ok), getString(android.R.string.cancel), true, position);
                        break;
                }
                return false;
            }
        });

        // set SwipeListener
        painList.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                // swipe start
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
                painList.openMenu(position);
            }
        });
    }

    /**
     * The dialog cannot be cancelled, so the user must press a button. The positive button checks
     * for a network before it starts DeletePainTask with the captured position.
     */
    public void showConfirmDialog(Activity activity, String title, String message, String positiveButton, String negativeButton, boolean isNegativeBtnVisible, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    deleteTask = new DeletePainTask(position);
                    deleteTask.execute();
                } else {
                    // The activity parameter hides the field of the same name, so the outer field
                    // is named explicitly for the offline alert.
                    AppUtils.showAlertDialog(PainListFragment.this.activity, getString(R.string.app_name), getString(R.string.check_connection), getString(android.R.string.ok), getString(android.R.string.cancel), false, false);
                }
            }
        });
        if (isNegativeBtnVisible) {
            builder.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        builder.show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context must be an Activity, or this cast throws ClassCastException.
        activity = (Activity) context;

    }

    /**
     * Adds nextFragment on top rather than replacing, so this fragment keeps its view and list.
     * Popping the back stack shows this fragment again, which calls onHiddenChanged(false).
     * Returns false if either fragment is null.
     */
    public boolean switchFragment(int containerID, Fragment currentFragment, Fragment nextFragment) {
        if (currentFragment == null || nextFragment == null) {
            return false;
        }
        try {
            androidx.fragment.app.FragmentManager fm = getFragmentManager();
            androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();

            ft.add(containerID, nextFragment, nextFragment.getClass().getSimpleName());
            ft.addToBackStack(nextFragment.getClass().getSimpleName());
            // This hides whatever fragment the manager finds in the container; currentFragment is
            // only checked for null.
            ft.hide(fm.findFragmentById(containerID));
            ft.commit();

            return true;
        } catch (IllegalStateException exception) {
            throw exception;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the flag is false, the list resets to page one and reloads as setupViews loads it:
        // through the search task when fromSearch is set, else through the load task.
        if (hidden == false) {
            firstLoad = true;
            loadingMore = false;
            pageNumber = 1;
            // Clearing before the fetch keeps page one from being appended after the old rows.
            painRecords.clear();
            adapter.notifyDataSetChanged();
            if (!fromSearch) {
                loadTask = new LoadPainTask();
                loadTask.execute();
            } else {
                searchTask = new SearchPainTask();
                searchTask.execute();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Missing keys fall back to an empty end date, which setupViews turns into today, an
            // empty start date, and false for fromSearch.
            endDate = getArguments().getString("endDate", "");
            startDate = getArguments().getString("startDate", "");
            fromSearch = getArguments().getBoolean("IsFromSearch", false);
        }
    }


    @Override
    public void onRefresh() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            // Paging state is reset only when a network is present; otherwise the current list and
            // page number are kept.
            pageNumber = 1;
            firstLoad = true;
            loadingMore = false;
            if (!fromSearch) {

                painRecords.clear();
                adapter.notifyDataSetChanged();
                loadTask = new LoadPainTask();
                loadTask.execute();
            } else {
                painRecords.clear();
                adapter.notifyDataSetChanged();
                searchTask = new SearchPainTask();
                searchTask.execute();
            }
        } else {
            AppUtils.showAlertDialog(activity, getString(R.string.app_name), getString(R.string.check_connection), getString(android.R.string.ok), getString(android.R.string.cancel), false, false);
        }
    }

    /**
     * Fetches one page of records for the stored user, from a fixed start date up to endDate, and
     * reports the server's total count through the client after the call.
     */
    private class LoadPainTask extends AsyncTask<String, Void, ArrayList<ParcelItem>> {

        private SessionListClient service;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = AppUtils.showProgressDialog(activity, getString(R.string.please_wait), false);
        }

        @Override
        protected ArrayList<ParcelItem> doInBackground(String... params) {
            service = new SessionListClient(getActivity());
            // The start date is fixed here, so the filter's startDate has no effect on this task;
            // a missing user name falls back to an empty string.
            return service.fetchSessions("getPain", app.getPreferences().getString(getString(R.string.UserName), ""), "1990-01-01", endDate, pageNumber);
        }

        @Override
        protected void onPostExecute(ArrayList<ParcelItem> result) {
            super.onPostExecute(result);
            if (!isCancelled()) {
                progressDialog.dismiss();
                // A total of zero while no page fetch is running shows the no-record dialog, whose
                // OK button leaves this screen. Otherwise the first load shows the count of
                // records found.
                if (service.getTotalRecords() == 0) {
                    if (!loadingMore) {
                        showNoRecordDialog();
                    }
                } else if (firstLoad) {
                    AppUtils.showAlertDialog(activity, getString(R.string.username_validation_title), service.getTotalRecords() + " records found");
                }
                refreshLayout.setRefreshing(false);
                // The page number advances even when the result is null or empty. For example,
                // after the first fetch it is 2.
                pageNumber++;
                if (result != null) {
                    if (result.size() > 0) {
                        painRecords.addAll(result);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                            // Both flags are cleared only when a non-empty page was appended.
                            loadingMore = false;
                            firstLoad = false;
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends a delete for one record and removes that row locally only when the server reports
     * success.
     */
    private class DeletePainTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Index into painRecords at the time of confirmation; it is read on the background thread
         * and removed in onPostExecute once the server has confirmed the delete.
         */
        int position = 0;

        public DeletePainTask(int position) {
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = AppUtils.showProgressDialog(activity, getString(R.string.please_wait), false);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The record number is read at the time the task runs, using the position captured
            // when the user confirmed.
            return new PainRequest(getActivity()).send(app.getPreferences().getString(getString(R.string.UserName), ""),
                    painRecords.get(position).getRecordNumber(), "deletePain");
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (!isCancelled()) {
                progressDialog.dismiss();
                // Comparing against Boolean.TRUE treats a null result as a failure instead of
                // unboxing it.
                if (Boolean.TRUE.equals(result)) {
                    painRecords.remove(position);
                    adapter.notifyDataSetChanged();
                }
            }
        }


    }

    /**
     * Fetches one page for the date range from the filter screen, passing the page number as a
     * string and reading the total through getTotal.
     */
    private class SearchPainTask extends AsyncTask<String, Void, ArrayList<ParcelItem>> {
        SessionWebService service;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = AppUtils.showProgressDialog(activity, getString(R.string.please_wait), false);
        }

        @Override
        protected ArrayList<ParcelItem> doInBackground(String... params) {
            service = new SessionWebService(getActivity());
            return service.fetchSessions("getPain", app.getPreferences().getString(getString(R.string.UserName), ""), startDate, endDate, String.valueOf(pageNumber));
        }

        @Override
        protected void onPostExecute(ArrayList<ParcelItem> result) {
            super.onPostExecute(result);
            if (!isCancelled()) {
                progressDialog.dismiss();
                refreshLayout.setRefreshing(false);
                pageNumber++;
                // The no-record dialog appears only when nothing is shown yet and no page fetch is
                // running; this task never shows a records-found count.
                if (service.getTotal() == 0) {
                    if (painRecords.size() == 0 && !loadingMore) {
                        showNoRecordDialog();
                    }
                }
                if (result != null) {
                    if (result.size() > 0) {
                        painRecords.addAll(result);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                            // Only loadingMore is cleared here; firstLoad is used only by the load
                            // task.
                            loadingMore = false;
                        }
                    }
                }
            }
        }
    }

    /**
     * Cannot be cancelled; its OK button pops the back stack, so an empty result takes the user
     * back to the previous screen.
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

        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void onClick(View view) {
        // Back pops the back stack. Icon1 opens AddPainFragment in save mode with no pain id, and
        // Icon2 opens the filter screen.
        switch (view.getId()) {
            case R.id.toolbar_common_ivBack:
                getFragmentManager().popBackStack();
                break;
            case R.id.toolbar_common_ivIcon1:
                Fragment fragment = new AddPainFragment();
                Bundle bundle = new Bundle();
                bundle.putString(getString(R.string.Type), getString(R.string.for_save_operation));
                fragment.setArguments(bundle);
                switchFragment(R.id.activity_main_tab_group_flContainer, this, fragment);

                break;
            case R.id.toolbar_common_ivIcon2:
                openFilter();
                break;
            default:
                break;
        }

    }
}
