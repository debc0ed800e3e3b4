/*
 * Shows a paged, swipe-to-delete list of operation records for the signed-in user. The list comes
 * either from the plain operation list or from a search that uses the filter values passed in the
 * fragment arguments. onCreate reads those arguments, and initViews builds the toolbar and list
 * and starts the first load. Later pages load when scrolling reaches the end, and each load task
 * appends its page to the shared operations list and advances pageNumber. Pull-to-refresh and
 * becoming visible again reset pageNumber to 1, clear the list and load again. Tapping a row or a
 * toolbar icon adds an AddOperationFragment over this one, and a confirmed swipe-delete removes
 * the row on the server first, then from the list.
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.appcompat.content.res.AppCompatResources;

import com.pritazo.OnlineAnaesthesiaApplication;
import com.pritazo.R;
import com.pritazo.activities.MainTabGroupActivity;
import com.pritazo.adapter.OperationAdapter;
import com.pritazo.model.Operation;
import com.pritazo.swipelistview.SwipeMenu;
import com.pritazo.swipelistview.SwipeMenuCreator;
import com.pritazo.swipelistview.SwipeMenuItem;
import com.pritazo.swipelistview.SwipeMenuListView;
import com.pritazo.utils.AppUtils;
import com.pritazo.webservice.OperationListClient;
import com.pritazo.webservice.OperationRequest;
import com.pritazo.webservice.SearchOperationWebService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as its own pull-to-refresh listener through onRefresh and as the click listener for the
 * three toolbar icons through onClick.
 */
public class OperationListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private View rootView;
    /**
     * The filter fields are read from the arguments in onCreate and passed, in
     * declaration-independent but fixed call order, as the fifteen parameters of every
     * SearchOperationsTask; the four date and time fields default to empty and the rest to "*".
     */
    private String startDate;
    private String endDate;
    private String startAfterTime;
    private String finishBeforeTime;
    private String bornAfter;
    private String supervision;
    private String teaching;
    private String organization;
    private String sex;
    private String asa;
    private String priority;
    private String speciality;
    private String anaesthetic;
    private String block;
    private String procedure;
    private ImageView addIcon;
    private ImageView filterIcon;

    private TextView titleText;

    /**
     * Shared by DeleteOperationTask and FetchOperationsTask for their wait dialogs;
     * SearchOperationsTask keeps a separate field of the same name, so onDestroyView dismisses
     * both.
     */
    private ProgressDialog progressDialog;

    private SearchOperationsTask searchTask;

    /**
     * The dialog cannot be dismissed by tapping outside it, so one of its buttons must be pressed.
     * Pressing OK checks the network and then starts a DeleteOperationTask for the swiped row,
     * storing it in deleteTask so onDestroyView can cancel it. With no network, only a connection
     * alert is shown and nothing is deleted. The cancel button is added only when
     * cancelButtonVisible is true.
     */
    public void showConfirmDialog(Activity activity, String title, String message, String okButtonTitle, String cancelButtonTitle, boolean cancelButtonVisible, int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton(okButtonTitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if(AppUtils.isNetworkAvailable(getActivity()))
                {
                    deleteTask = new DeleteOperationTask(position);
                    deleteTask.execute();
                }
                else
                {
                    AppUtils.showAlertDialog(hostActivity, getString(R.string.app_name), getString(R.string.check_connection), getString(android.R.string.ok), getString(android.R.string.cancel), false, false);
                }

            }
        });
        if (cancelButtonVisible) {
            builder.setNegativeButton(cancelButtonTitle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }

        builder.show();
    }
    /**
     * Next page to request, starting at 1. Each finished fetch or search increments it even when
     * the page had no rows, and onRefresh and onHiddenChanged set it back to 1.
     */
    private int pageNumber=1;
    /**
     * When true, every load uses SearchOperationsTask instead of FetchOperationsTask, and
     * initViews hides the add and filter icons.
     */
    private boolean isFromSearch;
    /**
     * Passed to every search; it stays null unless a "cases" argument is supplied, because
     * onCreate uses its current value as the default.
     */
    private String casesFilter;
    private boolean isCases=false;
    /**
     * When true, leaving through the back icon or the zero-records dialog hides the host's tabs
     * and toolbar before popping the back stack.
     */
    private boolean isFromActivityResult;
    private boolean isRefreshPending;
    /**
     * Total reported by the list service after each fetch and reset to 0 by onRefresh;
     * showRecordCountDialog reads it to pick its message.
     */
    private int recordCount=0;
    /**
     * Lets only one scroll-triggered page load run at a time. It is cleared when a non-empty page
     * arrives, when paging finds no network and when the list starts again from page 1. After an
     * empty page it stays true, so scrolling starts no further loads.
     */
    private boolean isLoadingMore = false;

    private SwipeMenuListView listView;
    private Activity hostActivity;
    private ArrayList<Operation> operations;
    private OperationAdapter adapter;

    private FetchOperationsTask fetchTask;
    private DeleteOperationTask deleteTask;

    private SimpleDateFormat dateFormat;
    private OnlineAnaesthesiaApplication app;

    private ImageView backIcon;
    private SwipeRefreshLayout swipeRefresh;
    private View toolbarView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context must be an Activity, or this cast throws ClassCastException; hostActivity is
        // then used for dialogs, drawables and the application object.
        hostActivity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Argument keys are case-sensitive, and the ASA filter is stored under "ASA" while the
        // others use lower camel case; the three boolean flags default to false.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            endDate = getArguments().getString("endDate", "");
            finishBeforeTime = getArguments().getString("finishBeforeTime", "");
            organization = getArguments().getString("organization", "*");
            startAfterTime = getArguments().getString("startAfterTime", "");
            startDate = getArguments().getString("startDate", "");
            supervision = getArguments().getString("supervision", "*");
            teaching = getArguments().getString("teaching", "*");
            asa = getArguments().getString("ASA", "*");
            bornAfter = getArguments().getString("bornAfter", "*");
            priority = getArguments().getString("priority", "*");
            sex = getArguments().getString("sex", "*");

            speciality = getArguments().getString("speciality", "*");
            anaesthetic = getArguments().getString("anaesthetic", "*");
            block = getArguments().getString("block", "*");
            procedure = getArguments().getString("procedure", "*");
            // Uses casesFilter itself as the fallback, so a missing key leaves it at its current
            // value.
            casesFilter = getArguments().getString("cases", casesFilter);

            isCases = getArguments().getBoolean("IsCases", false);
            isFromSearch = getArguments().getBoolean("IsFromSearch", false);
            isFromActivityResult = getArguments().getBoolean("IsFromActivityResult", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_view_operation, null);
        initViews();
        return rootView;
    }

    /**
     * Needs hostActivity from onAttach and endDate from onCreate, so it runs from onCreateView. It
     * wires the toolbar, list, swipe menu and listeners, then starts page 1 with the task that
     * matches isFromSearch.
     */
    private void initViews() {
        app = (OnlineAnaesthesiaApplication) hostActivity.getApplicationContext();
        operations = new ArrayList<>();

        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // An empty end date becomes today in yyyy-MM-dd. Locale.US keeps the digits ASCII whatever
        // the device language is.
        if (endDate.equals("")) {
            Date dateToday = new Date();
            endDate = dateFormat.format(dateToday);
        }

        ((MainTabGroupActivity) getActivity()).setTabsVisible(true);
        ((MainTabGroupActivity) getActivity()).setToolbarVisible(true);

        // The shared toolbar layout is reused here: icon1 acts as the add button, icon2 as the
        // filter button, and the back icon pops this fragment.
        toolbarView = rootView.findViewById(R.id.fragment_view_operation_toolbar);
        titleText = (TextView) toolbarView.findViewById(R.id.toolbar_common_tvTitle);
        addIcon = (ImageView) toolbarView.findViewById(R.id.toolbar_common_ivIcon1);
        filterIcon = (ImageView) toolbarView.findViewById(R.id.toolbar_common_ivIcon2);
        backIcon = (ImageView) toolbarView.findViewById(R.id.toolbar_common_ivBack);
        addIcon.setImageDrawable(AppCompatResources.getDrawable(hostActivity,R.drawable.ic_add_new));
        filterIcon.setImageDrawable(AppCompatResources.getDrawable(hostActivity,R.drawable.ic_filter_new));
        titleText.setText(R.string.main_title_view_operation);

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.fragment_view_obstetric_swipeRefreshLayout);
        listView = (SwipeMenuListView) rootView.findViewById(R.id.fragment_view_operation_lvOperationList);

        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeRefresh.setOnRefreshListener(this);

        adapter = new OperationAdapter(hostActivity, operations);
        listView.setAdapter(adapter);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setBackgroundColor(Color.WHITE);

        backIcon.setOnClickListener(this);
        addIcon.setOnClickListener(this);
        filterIcon.setOnClickListener(this);

        // Must come after the adapter and listView are set, because it installs the menu creator
        // and menu listeners on listView.
        setupSwipeMenu();

        if (isFromSearch) {
            filterIcon.setVisibility(View.GONE);
            addIcon.setVisibility(View.GONE);
        } else {
            filterIcon.setVisibility(View.VISIBLE);
            addIcon.setVisibility(View.VISIBLE);
        }

        // A tap opens the tapped record in an AddOperationFragment and highlights that row.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                openOperationDetail(operations.get(position).getRecordNumber());

                // Clearing every other row keeps at most one row selected after the adapter
                // refreshes.
                for (int i = 0; i < operations.size(); i++) {
                    if (i == position) {
                        operations.get(position).setSelected(true);
                    } else {
                        operations.get(i).setSelected(false);
                    }
                }

                adapter.notifyDataSetChanged();
            }
        });
        // With no network, no task starts; the alert's OK hides the host's tabs and toolbar and
        // pops this fragment, so the screen is left rather than shown empty.
        if(AppUtils.isNetworkAvailable(getActivity())) {
            if (!isFromSearch) {
                fetchTask = new FetchOperationsTask();
                fetchTask.execute();
            } else {
                searchTask = new SearchOperationsTask();
                searchTask.execute(startDate, endDate, startAfterTime, finishBeforeTime, supervision, teaching, organization, bornAfter, sex, asa, priority, speciality, anaesthetic, block, procedure);
            }
        }
        else
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.app_name);
            builder.setMessage(R.string.alert_add_cases_in_offline);
            builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((MainTabGroupActivity) getActivity()).setTabsVisible(false);
                    ((MainTabGroupActivity) getActivity()).setToolbarVisible(false);
                    getFragmentManager().popBackStack();
                }
            });
            builder.show();
        }
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // Paging needs more than 10 loaded rows and the last row in view. For example, 20 rows
            // with rows 12 to 19 visible gives 12 + 8 = 20, so the next page is requested; with 10
            // or fewer rows, scrolling never pages.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Load the next page once the end of the list is visible
                if ((firstVisibleItem + visibleItemCount) == totalItemCount && totalItemCount > 10 && totalItemCount != 0) {
                    if (!isLoadingMore) {
                        isLoadingMore = true;
                        if(AppUtils.isNetworkAvailable(getActivity())) {
                            if (!isFromSearch) {
                                fetchTask = new FetchOperationsTask();
                                fetchTask.execute();
                            } else {
                                searchTask = new SearchOperationsTask();
                                searchTask.execute(startDate, endDate, startAfterTime, finishBeforeTime, supervision, teaching, organization, bornAfter, sex, asa, priority, speciality, anaesthetic, block, procedure);
                            }
                        }
                        else
                        {
                            // Clearing the flag lets a later scroll retry once the connection is
                            // back.
                            isLoadingMore = false;
                            AppUtils.showAlertDialog(hostActivity, getString(R.string.app_name), getString(R.string.check_connection), getString(android.R.string.ok), getString(android.R.string.cancel), false, false);
                        }
                    }

                }
            }
        });

    }

    /**
     * Opens AddOperationFragment in filter mode, selected by the Type argument, on top of this
     * fragment, which is hidden until that one is popped.
     */
    private void openFilterFragment() {
        AddOperationFragment filterFragment = new AddOperationFragment();
        Bundle args = new Bundle();
        args.putString(getString(R.string.Type), getString(R.string.for_filter_operation));
        filterFragment.setArguments(args);
        replaceFragment(R.id.activity_main_tab_group_flContainer, this, filterFragment);
    }

    /**
     * Each row gets a single red delete item; swiping a row opens its menu, and tapping the item
     * asks for confirmation before any delete starts.
     */
    private void setupSwipeMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {

                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                deleteItem.setBackground(android.R.color.holo_red_light);
                deleteItem.setIcon(R.drawable.ic_delete);
                // The item width is half the ic_delete bitmap width in pixels, treated as dp and
                // converted back to pixels. For example, a 96 px bitmap gives 48, which becomes
                // 144 px at density 3.0.
                deleteItem.setWidth(dpToPx(getHalfDrawableWidth(R.drawable.ic_delete)));
                menu.addMenuItem(deleteItem);
            }
        };
        listView.setMenuCreator(creator);

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    // Index 0 is the only item the creator adds, the delete item.
                    case 0:
                        showConfirmDialog(hostActivity, getString(R.string.app_name), "Are you sure want to delete?", getString(android.R.string.ok), getString(android.R.string.cancel), true, position);
                        break;
                }

                return false;
            }
        });

        listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                // swipe start
            }

            // Opening the menu at the end of each swipe shows the delete item for that row.
            @Override
            public void onSwipeEnd(int position) {
                // swipe end
                listView.openMenu(position);
            }
        });
    }

    /**
     * The row index is captured when OK is pressed, and the row at that index is removed when the
     * server confirms the delete. The list must not be cleared or reordered while the task runs,
     * or a different row is removed.
     */
    private class DeleteOperationTask extends AsyncTask<String, Void, Boolean> {

        int position = 0;

        public DeleteOperationTask(int position) {
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Stored in the shared field so onDestroyView can dismiss it when the task is
            // cancelled before it finishes.
            progressDialog = AppUtils.showProgressDialog(hostActivity, getString(R.string.please_wait), false);
        }

        @Override
        protected Boolean doInBackground(String... params) {

            // The user name comes from the application's preferences, with an empty string when
            // none is saved.
            String userName = app.getPreferences().getString(getString(R.string.UserName), "");
            // The row is read by index on the background thread, so the record number is the one
            // at that index when the task runs.
            String recordId = operations.get(position).getRecordNumber();

            OperationRequest request = new OperationRequest(getActivity());
            // The request is sent with the "deleteOperation" action name for this user and record
            // number.
            return request.send(userName, recordId, "deleteOperation");
        }


        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (isCancelled()) return;

            progressDialog.dismiss();

            // A null or false result counts as failure; the row then stays in the list and no
            // message is shown.
            if (Boolean.TRUE.equals(aBoolean)) {
                operations.remove(position);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels pending tasks so their callbacks do not touch views that have been destroyed. A
        // cancelled task skips onPostExecute, so the dialogs are dismissed here.
        AppUtils.cancelTask(deleteTask);
        AppUtils.cancelTask(fetchTask);
        AppUtils.cancelTask(searchTask);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The search task's dialog is not the shared progressDialog field, so it is dismissed
        // through the task itself.
        if (searchTask != null && searchTask.progressDialog != null && searchTask.progressDialog.isShowing()) {
            searchTask.progressDialog.dismiss();
        }
    }

    /**
     * Loads one page of the user's operations from 1990-01-01 00:00:00 up to endDate at 23:59:59;
     * apart from endDate, none of the filter fields are sent.
     */
    private class FetchOperationsTask extends AsyncTask<String, Void, ArrayList<Operation>> {

        private OperationListClient operationWebService;

        @Override
        protected ArrayList<Operation> doInBackground(String... params) {
            operationWebService = new OperationListClient(getActivity());
            return operationWebService.fetchOperations("getOperation",
                    app.getPreferences().getString(getString(R.string.UserName), ""),
                    "1990-01-01",
                    "00:00:00",
                    endDate, "23:59:59",
                    "1900-01-01",pageNumber);
        }

        @Override
        protected void onPostExecute(ArrayList<Operation> operationList) {
            super.onPostExecute(operationList);
            if (isCancelled()) return;
            // No dialog is created when the load was started by a pull-to-refresh
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // The total comes from the service object created in doInBackground, which runs before
            // this method.
            recordCount=operationWebService.getTotalRecords();
            // The count dialog appears for loads not started by scrolling, that is, the first
            // page, a refresh or a reload on becoming visible again; scroll-triggered pages stay
            // silent.
            if(!isLoadingMore) {
                showRecordCountDialog(recordCount);
            }

            swipeRefresh.setRefreshing(false);
            // The page advances even when the service returned nothing, so the next request asks
            // for the page after it.
            pageNumber++;
            if(operationList!=null && operationList.size()>0) {
                operations.addAll(operationList);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    isLoadingMore = false;
                    isRefreshPending = false;
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A pull-to-refresh already shows its own spinner, so the wait dialog is created only
            // for other loads.
            if (!swipeRefresh.isRefreshing()) {
                progressDialog = AppUtils.showProgressDialog(hostActivity, getString(R.string.please_wait), false);
            }
        }
    }

    /**
     * Runs the search with the fifteen filter values in execute order, plus casesFilter, isCases
     * and the page number as text; it owns its wait dialog, kept in its own field.
     */
    private class SearchOperationsTask extends AsyncTask<String, Void, ArrayList<Operation>> {

        private SearchOperationWebService operationWebService;
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = AppUtils.showProgressDialog(hostActivity, getString(R.string.please_wait), false);
        }

        @Override
        protected ArrayList<Operation> doInBackground(String... params) {
            // Any exception from the search is printed and turned into a null result, which
            // onPostExecute handles like an empty page.
            try {
                operationWebService = new SearchOperationWebService(getActivity());
                return operationWebService.fetchOperations("getOperation",
                        app.getPreferences().getString(getString(R.string.UserName), ""),
                        params[0],
                        params[1],
                        params[2],
                        params[3],
                        params[4],
                        params[5],
                        params[6],
                        params[7],
                        params[8],
                        params[9],
                        params[10],
                        params[11],
                        params[12],
                        params[13],
                        params[14],
                        casesFilter,
                        isCases,
                        String.valueOf(pageNumber));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<Operation> operationList) {
            super.onPostExecute(operations);
            // A cancelled task does not come here; onDestroyView dismisses its dialog.
            if (this.progressDialog != null && this.progressDialog.isShowing())
                this.progressDialog.dismiss();
            if (isCancelled()) return;

            // Stops the pull-to-refresh spinner whether or not the page had rows.
            swipeRefresh.setRefreshing(false);
            pageNumber++;
            // A null or empty result on a load not started by scrolling shows the zero-records
            // dialog, whose OK pops this fragment. During paging it only leaves isLoadingMore set,
            // which stops further page loads.
            if (operationList != null) {
                if (operationList != null && operationList.size()>0) {
                    operations.addAll(operationList);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                        // isLoadingMore is cleared only after a non-empty page, which lets the
                        // next scroll load more.
                        isLoadingMore = false;
                    }
                } else {
                    if (!isLoadingMore) {
                        showRecordCountDialog(0);
                    }
                }
            }
            else
            {
                if (!isLoadingMore) {
                    showRecordCountDialog(0);
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // This runs when the fragment becomes visible again after a fragment added over it by
        // replaceFragment is popped. The list is cleared and reloaded from page 1 the way initViews
        // loads it: FetchOperationsTask, or SearchOperationsTask for search results.
        if (!hidden) {
            // Resetting the page and the loading flag before clearing lets the reload start from
            // page 1 and lets scrolling page again afterwards.
            pageNumber=1;
            isLoadingMore = false;
            operations.clear();
            adapter.notifyDataSetChanged();
            if (!isFromSearch) {
                fetchTask = new FetchOperationsTask();
                fetchTask.execute();
            } else {
                searchTask = new SearchOperationsTask();
                searchTask.execute(startDate, endDate, startAfterTime, finishBeforeTime, supervision, teaching, organization, bornAfter, sex, asa, priority, speciality, anaesthetic, block, procedure);
            }
        }
    }

    /**
     * Converts dp to pixels with the display density and truncates the result. For example, 48 dp
     * at density 2.0 gives 96 px.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * The drawable must be a BitmapDrawable, or the cast throws ClassCastException. Integer
     * division drops the remainder, so a 75 px bitmap gives 37.
     */
    private int getHalfDrawableWidth(int drawableId) {
        Drawable drawable = getResources().getDrawable(drawableId);
        int width = ((BitmapDrawable) drawable).getBitmap().getWidth();
        return width / 2;
    }

    // Adds the new fragment on top of the back stack and hides the current one
    public boolean replaceFragment(int containerId, Fragment currentFragment, Fragment newFragment) {
        // When either fragment is null, it returns false and changes nothing. Otherwise the
        // fragment hidden is whichever one the container currently holds, found by
        // findFragmentById, not currentFragment.
        if ((currentFragment == null) || (newFragment == null)) {
            return false;
        }
        try {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The new fragment's simple class name is used both as its tag and as its back-stack
            // entry name. Popping that entry shows this fragment again and triggers the reload in
            // onHiddenChanged.
            transaction.add(containerId, newFragment, newFragment.getClass().getSimpleName());
            String tag = newFragment.getClass().getSimpleName();
            transaction.addToBackStack(tag);
            Fragment shownFragment = fragmentManager.findFragmentById(containerId);
            transaction.hide(shownFragment);
            // commit throws IllegalStateException after the host has saved its state; the catch
            // rethrows it unchanged to the caller.
            transaction.commit();
            return true;
        } catch (IllegalStateException e) {
            throw e;
        }
    }

    /**
     * Opens the record whose number is id in view mode, with the id, the view Type and
     * keyIsFromView in the arguments.
     */
    public void openOperationDetail(String id) {
            AddOperationFragment fragment = new AddOperationFragment();
            Bundle args = new Bundle();
            args.putString(getString(R.string.operation_id), id);
            args.putString(getString(R.string.Type), getString(R.string.for_view_operation));
            args.putBoolean("keyIsFromView", true);
            fragment.setArguments(args);
            replaceFragment(R.id.activity_main_tab_group_flContainer, this, fragment);

    }

    /**
     * With a connection, paging state and recordCount are reset and the list is cleared before
     * page 1 reloads through the task matching isFromSearch. With no connection, the current rows
     * stay and only a connection alert is shown.
     */
    @Override
    public void onRefresh() {
        if(AppUtils.isNetworkAvailable(getActivity())) {
            pageNumber = 1;
            recordCount=0;
            isLoadingMore = false;
            if (!isFromSearch) {
                operations.clear();
                adapter.notifyDataSetChanged();
                fetchTask = new FetchOperationsTask();
                fetchTask.execute();
            } else {
                operations.clear();
                adapter.notifyDataSetChanged();
                searchTask = new SearchOperationsTask();
                searchTask.execute(startDate, endDate, startAfterTime, finishBeforeTime, supervision, teaching, organization, bornAfter, sex, asa, priority, speciality, anaesthetic, block, procedure);
            }
        }
        else
            {
                AppUtils.showAlertDialog(hostActivity, getString(R.string.app_name), getString(R.string.check_connection), getString(android.R.string.ok), getString(android.R.string.cancel), false, false);
            }
    }

    /**
     * The message is chosen from the recordCount field: when it is 0, the no-records text is
     * shown; otherwise totalcount is followed by the record_found text, for example 25 gives "25 "
     * and that text. The dialog cannot be cancelled, and its OK pops this fragment only when
     * totalcount is 0.
     */
    private void showRecordCountDialog(int totalcount) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.app_name);
        String msg = recordCount == 0 ? getString(R.string.alert_no_record_found) : totalcount + " " + getString(R.string.record_found);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (totalcount == 0) {
                    ((MainTabGroupActivity) getActivity()).setTabsVisible(true);
                    ((MainTabGroupActivity) getActivity()).setToolbarVisible(true);
                    // When isFromActivityResult is set, the tabs and toolbar shown just above are
                    // hidden again, so they end up hidden when the fragment is popped.
                    if(isFromActivityResult){
                        ((MainTabGroupActivity) getActivity()).setTabsVisible(false);
                        ((MainTabGroupActivity) getActivity()).setToolbarVisible(false);
                    }
                    getFragmentManager().popBackStack();
                }
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Handles the three toolbar icons. Back pops this fragment; add opens an empty
     * AddOperationFragment with only keyIsFromView set; filter opens the filter form.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_common_ivBack:
                // Hides the host's tabs and toolbar before leaving when the screen was opened with
                // IsFromActivityResult.
                if(isFromActivityResult){
                    ((MainTabGroupActivity) getActivity()).setTabsVisible(false);
                    ((MainTabGroupActivity) getActivity()).setToolbarVisible(false);
                }
                getFragmentManager().popBackStack();
                break;

            case R.id.toolbar_common_ivIcon1:
                AddOperationFragment addoperationFragment= new AddOperationFragment();
                Bundle args = new Bundle();
                args.putBoolean("keyIsFromView", true);
                addoperationFragment.setArguments(args);
                replaceFragment(R.id.activity_main_tab_group_flContainer, this, addoperationFragment);
                break;

            case R.id.toolbar_common_ivIcon2:
                openFilterFragment();
                break;

            default:
                break;
        }
    }
}
