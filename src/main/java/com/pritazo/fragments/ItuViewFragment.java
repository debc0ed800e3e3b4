/*
 * Shows a pageable list of ITU records and lets the user open, add, filter and delete them. The
 * list loads in one of two modes, fixed in onCreate from the arguments. ItuListTask fetches from a
 * fixed start date up to endDate through PresentationListClient. ItuSearchTask fetches between
 * startDate and endDate through RecordListFetcher. Each completed page is appended to items, which
 * the ItuAdapter shares, and the same fields drive infinite scrolling, pull-to-refresh and reloads
 * when the fragment is shown again: pageNumber, loadingMore, firstLoad and the one progressDialog.
 * onAttach must run before onCreateView, because the stored activity is used there to reach the
 * application.
 */
package com.pritazo.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pritazo.OnlineAnaesthesiaApplication;
import com.pritazo.R;
import com.pritazo.activities.MainTabGroupActivity;
import com.pritazo.adapter.ItuAdapter;
import com.pritazo.model.SessionState;
import com.pritazo.utils.AppUtils;
import com.pritazo.swipelistview.SwipeMenu;
import com.pritazo.swipelistview.SwipeMenuCreator;
import com.pritazo.swipelistview.SwipeMenuItem;
import com.pritazo.swipelistview.SwipeMenuListView;
import com.pritazo.webservice.ItuRequest;
import com.pritazo.webservice.PresentationListClient;
import com.pritazo.webservice.RecordListFetcher;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ItuViewFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Only the most recently started list task is held here, and onDestroyView cancels that one.
     */
    private ItuListTask listTask;
    /**
     * Backing list for itemAdapter. Pages are appended to it, and tap, selection and delete all
     * index into it by list position.
     */
    private ArrayList<SessionState> items;
    private OnlineAnaesthesiaApplication application;
    /**
     * Set in onAttach. It is the context for dialogs, drawables and the adapter.
     */
    private Activity activity;
    /**
     * An empty endDate means today, filled in by setupViews. Only ItuSearchTask uses startDate.
     */
    private String endDate = "", startDate;
    /**
     * The page the next task requests. It rises by one after every completed load, even an empty
     * one, and goes back to 1 on refresh or when the fragment is shown again.
     */
    private int pageNumber = 1;
    private SimpleDateFormat dateFmt;
    /**
     * fromSearch picks the task type. loadingMore blocks overlapping page requests and hides the
     * no-record dialog for later pages. firstLoad lets ItuListTask show the record count once per
     * load from page 1.
     */
    private boolean fromSearch = false, loadingMore = false, firstLoad = true;
    private ItuSearchTask searchTask;
    /**
     * Shared by all three tasks. Each onPreExecute replaces it, so it always refers to the dialog
     * of the last task started.
     */
    private ProgressDialog progressDialog;
    private ItuDeleteTask deleteTask;
    private ItuAdapter itemAdapter;
    private ImageView backIcon, addIcon, filterIcon;
    private TextView titleView;
    private View toolbarView;
    private RelativeLayout toolbarLayout;
    private SwipeRefreshLayout swipeRefresh;
    private SwipeMenuListView itemListView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fragment stays in list mode, with endDate empty and startDate
        // null.
        if (getArguments() != null) {
            endDate = getArguments().getString("endDate", "");
            startDate = getArguments().getString("startDate", "");
            fromSearch = getArguments().getBoolean("IsFromSearch", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_itu_view,
                null);
        // This relies on activity already having been set in onAttach.
        application = (OnlineAnaesthesiaApplication) activity.getApplicationContext();
        // A fresh list is made each time the view is created, before setupViews wraps it in the
        // adapter.
        items = new ArrayList<SessionState>();
        setupViews(view);
        return view;

    }


    private void setupViews(View view) {

        // Dates are formatted as four-digit year, month and day joined by hyphens, the same shape
        // as the fixed start date that ItuListTask sends.
        dateFmt = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        if (endDate.equals("")) {
            endDate = dateFmt.format(new Date());
        }
        ((MainTabGroupActivity) getActivity()).setTabsVisible(true);
        ((MainTabGroupActivity) getActivity()).setToolbarVisible(true);
        // Within the shared toolbar layout, icon1 acts as add and icon2 as filter, as onClick
        // dispatches them.
        toolbarView = view.findViewById(R.id.fragment_view_itu_toolbar);
        titleView = (TextView) toolbarView.findViewById(R.id.toolbar_common_tvTitle);
        addIcon = (ImageView) toolbarView.findViewById(R.id.toolbar_common_ivIcon1);
        filterIcon = (ImageView) toolbarView.findViewById(R.id.toolbar_common_ivIcon2);
        backIcon = (ImageView) toolbarView.findViewById(R.id.toolbar_common_ivBack);
        toolbarLayout = (RelativeLayout) toolbarView.findViewById(R.id.toolbar_common_rlParentView);
        addIcon.setImageDrawable(AppCompatResources.getDrawable(activity, R.drawable.ic_add_new));
        filterIcon.setImageDrawable(AppCompatResources.getDrawable(activity, R.drawable.ic_filter_new));
        titleView.setText(R.string.main_title_view_itu);
        toolbarLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorGreenFF62B970));
        swipeRefresh = (SwipeRefreshLayout) view
                .findViewById(R.id.fragment_view_itu_swipeRefreshLayout);
        itemListView = (SwipeMenuListView) view.findViewById(R.id.fragment_view_itu_lvItuList);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeRefresh.setOnRefreshListener(this);
        // The adapter holds the same items instance, so later addAll, remove and clear calls, each
        // followed by notifyDataSetChanged, are what update the screen.
        itemAdapter = new ItuAdapter(activity, items);
        itemListView.setAdapter(itemAdapter);
        itemListView.setDivider(null);
        itemListView.setDividerHeight(0);
        itemListView.setBackgroundColor(Color.WHITE);

        itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's recordNumber is passed under the itu_id key. Then only the tapped row is
                // marked selected and all others are cleared.
                openItuDetail(items.get(position).getRecordNumber());
                for (int i = 0; i < items.size(); i++) {
                    if (i == position) {
                        items.get(position).setSelected(true);
                    } else {
                        items.get(i).setSelected(false);
                    }
                }
                // Redraws the rows so the new selection state is shown.
                itemAdapter.notifyDataSetChanged();
            }
        });

        backIcon.setOnClickListener(this);
        addIcon.setOnClickListener(this);
        filterIcon.setOnClickListener(this);
        // The first page loads only when online. Offline, just an alert appears and the list stays
        // empty until a refresh. The filter icon is hidden in search mode, since the results are
        // already filtered.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            if (!fromSearch) {
                filterIcon.setVisibility(View.VISIBLE);
                listTask = new ItuListTask();
                listTask.execute();
            } else {
                filterIcon.setVisibility(View.GONE);
                searchTask = new ItuSearchTask();
                searchTask.execute();
            }
        } else {
            AppUtils.showAlertDialog(activity, getString(R.string.app_name),
                    getString(R.string.alert_add_cases_in_offline), getString(android.R.string.ok),
                    getString(android.R.string.cancel), false, false);
        }

        // Must run after itemListView has been found, because it installs the menu creator and
        // listeners on it.
        setupSwipeMenu();

        // Loads the next page once the end of the list is reached
        itemListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view,
                                 int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // A page is requested only when the last row is visible and more than 10 rows are
                // loaded. For example, with 20 rows, first visible 14 and 6 visible, the sum is
                // 20, so the next page loads. A list of 10 rows or fewer never pages.
                if ((firstVisibleItem + visibleItemCount) == totalItemCount
                        && totalItemCount > 10 && totalItemCount != 0) {
                    // loadingMore stays set until a page adds rows (or the list starts again from
                    // page 1), which keeps further scroll events from starting a second request
                    // meanwhile.
                    if (!loadingMore) {
                        loadingMore = true;
                        if (AppUtils.isNetworkAvailable(getActivity())) {
                            if (!fromSearch) {
                                listTask = new ItuListTask();
                                listTask.execute();
                            } else {
                                searchTask = new ItuSearchTask();
                                searchTask.execute();
                            }
                        } else {
                            // No request starts, so paging may try again once online.
                            loadingMore = false;
                            AppUtils.showAlertDialog(activity, getString(R.string.app_name),
                                    getString(R.string.check_connection),
                                    getString(android.R.string.ok), getString(android.R.string.cancel),
                                    false, false);
                        }
                    }

                }
            }
        });


    }

    /**
     * The detail screen is AddItuFragment in view mode. It gets the record number under the itu_id
     * string key and is added over this fragment, which is hidden.
     */
    private void openItuDetail(String ituId) {
        Fragment newFragment = new AddItuFragment();
        Bundle args = new Bundle();
        args.putString(getString(R.string.itu_id), ituId);
        args.putString(getString(R.string.Type), getString(R.string.for_view_operation));
        newFragment.setArguments(args);
        replaceFragment(R.id.activity_main_tab_group_flContainer, this, newFragment);
    }

    /**
     * Converts using the display density. For example, at density 2.0, 24 dp becomes 48 px.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Returns half the bitmap's pixel width. The resource must decode to a BitmapDrawable, or the
     * cast throws ClassCastException.
     */
    private int getHalfDrawableWidth(int id) {

        Drawable d = getResources().getDrawable(id);

        return (((BitmapDrawable) d).getBitmap().getWidth()) / 2;

    }

    /**
     * Opens the search form over this list, which is hidden and placed on the back stack.
     */
    private void openFilterFragment() {
        Fragment newFragment = new SearchItuFragment();
        replaceFragment(R.id.activity_main_tab_group_flContainer, this, newFragment);

    }

    /**
     * Every row gets a single delete item, so the menu index 0 handled below is that item.
     */
    private void setupSwipeMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity());
                deleteItem.setBackground(android.R.color.holo_red_light);
                deleteItem.setIcon(R.drawable.ic_delete);
                // Half the pixel width is treated as dp and then converted. A 96 px icon gives 48,
                // and dpToPx(48) at density 2.0 is 96 px, so the item matches the icon width at
                // that density.
                deleteItem.setWidth(dpToPx(getHalfDrawableWidth(R.drawable.ic_delete)));
                menu.addMenuItem(deleteItem);
            }
        };
        itemListView.setMenuCreator(creator);
        itemListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // The delete happens only after the user confirms, and the row position is
                        // carried into showConfirmDialog.
                        showConfirmDialog(activity, getString(R.string.app_name),
                                getString(R.string.alert_are_your_sure_want_to_delete),
                                getString(android.R.string.ok), getString(android.R.string.cancel), true, position);

                        break;
                }
                return false;
            }
        });

        itemListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {

            }

            @Override
            public void onSwipeEnd(int position) {
                // Opens the menu when a swipe ends, so the delete button stays visible.
                itemListView.openMenu(position);
            }
        });
    }

    /**
     * Cannot be cancelled. OK pops the back stack, leaving this screen when nothing was found.
     */
    private void showNoRecordDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                getActivity());
        alertDialog.setTitle(R.string.app_name);
        alertDialog.setMessage(R.string.alert_no_record_found);
        alertDialog.setPositiveButton(
                R.string.dialog_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        getFragmentManager().popBackStack();
                    }
                });
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * All three tasks are cancelled so that none of them touches views or dialogs after this
     * point; a cancelled task skips onPostExecute, so its progress dialog is dismissed here.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppUtils.cancelTask(deleteTask);
        AppUtils.cancelTask(listTask);
        AppUtils.cancelTask(searchTask);
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * List-mode loader. It fetches page pageNumber of the user's records from a fixed start date
     * up to endDate.
     */
    private class ItuListTask extends
            AsyncTask<String, Void, ArrayList<SessionState>> {
        private PresentationListClient webService;

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = AppUtils.showProgressDialog(activity,
                    getString(R.string.please_wait), false);
        }

        @Override
        protected ArrayList<SessionState> doInBackground(String... params) {
            // The client is kept in a field so onPostExecute can read getTotalRecords from the
            // same request. A missing stored user name is sent as an empty string.
            webService = new PresentationListClient(getActivity());
            return webService
                    .fetchPresentations("getITU",
                            application.getPreferences().getString(
                                    getString(R.string.UserName), ""), "1990-01-01",
                            endDate, pageNumber);
        }

        @Override
        protected void onPostExecute(ArrayList<SessionState> result) {
            super.onPostExecute(result);
            // Tasks cancelled in onDestroyView() skip all UI work here.
            if (!isCancelled()) {
                progressDialog.dismiss();
                // A total of zero shows the no-record dialog only for a page-1 load, not while
                // paging. A non-zero total shows the record count once per page-1 load.
                if (webService.getTotalRecords() == 0) {
                    if (!loadingMore)
                        showNoRecordDialog();
                } else if (firstLoad) {
                    AppUtils.showAlertDialog(activity, getString(R.string.username_validation_title),
                            webService.getTotalRecords() + " records found");
                }
                swipeRefresh.setRefreshing(false);
                // This advances even when the result is null or empty. Such a page leaves
                // loadingMore and firstLoad set, so paging stops until a refresh or reshow resets
                // them.
                pageNumber++;
                if (result != null && result.size() > 0) {
                    items.addAll(result);
                    // The flags are cleared only here, after rows were actually added.
                    if (itemAdapter != null) {
                        itemAdapter.notifyDataSetChanged();
                        loadingMore = false;
                        firstLoad = false;
                    }
                }
            }
        }

    }

    /**
     * The dialog cannot be cancelled. The activity parameter shadows the field, so the offline
     * branch names ItuViewFragment.this.activity. A Cancel button appears only when
     * buttonVisibility is true.
     */
    public void showConfirmDialog(Activity activity, String title,
                                  String message, String yesBtn, String noBtn, boolean buttonVisibility,
                                  final int position) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        // Setting Dialog Title
        alertDialog.setTitle(title);
        alertDialog.setCancelable(false);
        // Setting Dialog Message
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(yesBtn,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Connectivity is checked at confirm time. Offline, nothing is deleted and
                        // an alert is shown.
                        if (AppUtils.isNetworkAvailable(getActivity())) {
                            deleteTask = new ItuDeleteTask(position);
                            deleteTask.execute();

                        } else {
                            AppUtils.showAlertDialog(ItuViewFragment.this.activity, getString(R.string.app_name),
                                    getString(R.string.check_connection),
                                    getString(android.R.string.ok), getString(android.R.string.cancel),
                                    false, false);
                        }
                    }
                });

        if (buttonVisibility) {
            alertDialog.setNegativeButton(noBtn,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
        alertDialog.show();
    }

    /**
     * Search-mode loader. It sends startDate, endDate and the page number as a string to
     * RecordListFetcher.
     */
    private class ItuSearchTask extends
            AsyncTask<String, Void, ArrayList<SessionState>> {
        RecordListFetcher webService;

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = AppUtils.showProgressDialog(activity,
                    getString(R.string.please_wait), false);
        }

        @Override
        protected ArrayList<SessionState> doInBackground(String... params) {
            webService = new RecordListFetcher(getActivity());
            return webService.fetchList("getITU",
                    application.getPreferences().getString(
                            getString(R.string.UserName), ""), startDate,
                    endDate, String.valueOf(pageNumber));

        }

        @Override
        protected void onPostExecute(ArrayList<SessionState> result) {
            super.onPostExecute(result);
            if (!isCancelled()) {
                progressDialog.dismiss();
                swipeRefresh.setRefreshing(false);
                // Unlike ItuListTask, it shows no record-count alert and never clears firstLoad.
                pageNumber++;
                // The no-record dialog also requires an empty list, so an empty later page never
                // triggers it.
                if (webService.getTotalRecords() == 0 && items.size() == 0) {
                    if (!loadingMore) {
                        showNoRecordDialog();
                    }
                }
                if (result != null && result.size() > 0) {
                    items.addAll(result);
                    if (itemAdapter != null) {
                        itemAdapter.notifyDataSetChanged();
                        loadingMore = false;
                    }
                }
            }
        }
    }

    /**
     * Deletes the record shown at the row position captured when the user confirmed.
     */
    private class ItuDeleteTask extends AsyncTask<String, Void, Boolean> {

        int itemPosition = 0;

        public ItuDeleteTask(int position) {
            this.itemPosition = position;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = AppUtils.showProgressDialog(activity,
                    getString(R.string.please_wait), false);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The record number is read from items on the background thread at the captured index,
            // so that index has to still refer to the same row when this runs. A missing user name
            // is sent as an empty string.
            return new ItuRequest(getActivity()).send(
                    application.getPreferences().getString(
                            getString(R.string.UserName), ""),
                    items.get(itemPosition).getRecordNumber(), "deleteITU");
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (!isCancelled()) {
                progressDialog.dismiss();
                // The row is removed by its captured index only when the server deleted the
                // record; otherwise the list stays as it is.
                if (Boolean.TRUE.equals(result)) {
                    items.remove(itemPosition);
                    itemAdapter.notifyDataSetChanged();
                }
            }

        }
    }


    /**
     * Despite the name, this adds newFragment on top, tagged and back-stacked under its simple
     * class name, and hides the container's current fragment. The fragment argument is only
     * null-checked. It returns true once committed and false if either argument is null. An
     * IllegalStateException from the transaction reaches the caller.
     */
    public boolean replaceFragment(final int containerViewId, final Fragment fragment,
                                   final Fragment newFragment) {
        if (fragment != null && newFragment != null) {
            try {
                final FragmentManager fragmentManager = getFragmentManager();
                final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(containerViewId, newFragment,
                        newFragment.getClass().getSimpleName());
                fragmentTransaction.addToBackStack(newFragment.getClass()
                        .getSimpleName());
                // findFragmentById runs before the transaction executes, so it finds the fragment
                // currently shown in the container, not newFragment.
                fragmentTransaction.hide(fragmentManager.findFragmentById(containerViewId));
                fragmentTransaction.commit();
                return true;
            } catch (final IllegalStateException e) {
                throw e;
            }
        }
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an Activity. The cast throws otherwise.
        this.activity = (Activity) context;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Here the list is reset and reloaded from page 1 the way setupViews loads it: the
        // search results through ItuSearchTask when opened from a search, else through ItuListTask.
        if (!hidden) {
            // The flags are reset before reloading, so the count alert and no-record dialog act as
            // on a first load. onHiddenChanged is not called on the initial add, so this does not
            // duplicate the load in setupViews.
            firstLoad = true;
            pageNumber = 1;
            loadingMore = false;
            items.clear();
            itemAdapter.notifyDataSetChanged();
            if (!fromSearch) {
                listTask = new ItuListTask();
                listTask.execute();
            } else {
                searchTask = new ItuSearchTask();
                searchTask.execute();
            }
        }
    }

    @Override
    public void onRefresh() {
        // Offline, the current rows and page count are kept and only an alert appears. Online, the
        // list is cleared and page 1 is fetched. The refresh spinner stops in the task's
        // onPostExecute.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            pageNumber = 1;
            firstLoad = true;
            loadingMore = false;
            if (!fromSearch) {
                items.clear();
                itemAdapter.notifyDataSetChanged();
                listTask = new ItuListTask();
                listTask.execute();
            } else {
                items.clear();
                itemAdapter.notifyDataSetChanged();
                searchTask = new ItuSearchTask();
                searchTask.execute();
            }
        } else {
            AppUtils.showAlertDialog(activity, getString(R.string.app_name),
                    getString(R.string.check_connection), getString(android.R.string.ok),
                    getString(android.R.string.cancel), false, false);
        }
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Back pops the back stack. Icon1 opens AddItuFragment in save mode with no itu_id, which
        // is what separates a new record from viewing one in openItuDetail. Icon2 opens the filter
        // screen.
        switch (v.getId()){
            case R.id.toolbar_common_ivBack:
                getFragmentManager().popBackStack();
                break;
            case R.id.toolbar_common_ivIcon1:
                Fragment newFragment = new AddItuFragment();
                Bundle args = new Bundle();
                args.putString(getString(R.string.Type),
                        getString(R.string.for_save_operation));
                newFragment.setArguments(args);
                replaceFragment(R.id.activity_main_tab_group_flContainer, this, newFragment);
                break;
            case R.id.toolbar_common_ivIcon2:
                openFilterFragment();
                break;
        }
    }
}
