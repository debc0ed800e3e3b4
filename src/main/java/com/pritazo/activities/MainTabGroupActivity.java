/*
 * Runs the app's main screen: four tabs (operations, obstetric, ITU, pain) swap a fragment into
 * one container and recolour the toolbar, and toolbar buttons open info, settings, logout and a
 * count of records stored offline. initViews binds the views and calls setupTabs, which builds the
 * tabs, shows the first fragment, refreshes the offline badge and may start a sync task. The tab
 * listener and onClick both change fragments through addFragment or swapFragment, sharing
 * selectedFragmentName as the tag of the current tab's fragment. A broadcast receiver, registered
 * only between onResume and onPause, refreshes the badge when a sync finishes.
 */
package com.pritazo.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.tabs.TabLayout;
import com.pritazo.OnlineAnaesthesiaApplication;
import com.pritazo.R;
import com.pritazo.common.BadgeView;
import com.pritazo.db.AnaesthesiaDatabase;
import com.pritazo.fragments.AccountFragment;
import com.pritazo.fragments.ItuFragment;
import com.pritazo.fragments.ObstetricFragment;
import com.pritazo.fragments.OperationsFragment;
import com.pritazo.fragments.PainFragment;
import com.pritazo.sync.AsyncInitSetupTask;
import com.pritazo.utils.AppUtils;

public class MainTabGroupActivity extends AppCompatActivity implements View.OnClickListener {

    private OnlineAnaesthesiaApplication app;
    /**
     * Holds records saved on the device; its four counts drive both the toolbar badge and the
     * pending-cases dialog.
     */
    private AnaesthesiaDatabase offlineStore;
    private TabLayout tabLayout;
    private TextView titleView, tabTopBorder;
    private RelativeLayout toolbarRoot;
    private View toolbar;
    private ImageView offlineButton;
    private BadgeView offlineBadge;
    /**
     * Tag of the fragment the selected tab put in the container; it equals the simple class name
     * because addFragment tags fragments that way, which lets onClick find that fragment again by
     * tag.
     */
    private String selectedFragmentName;
    private AppCompatImageView  settingButton, infoButton, logoutButton;

    /**
     * Must run after setContentView, since every lookup reads the inflated layout; it also
     * finishes setupTabs before attaching the tab listener, which setupTabs depends on.
     */
    private void initViews() {
        app = (OnlineAnaesthesiaApplication) getApplicationContext();
        offlineStore = new AnaesthesiaDatabase(this);
        tabLayout = (TabLayout) findViewById(R.id.activity_main_tab_group_tabLayoutMain);
        tabTopBorder = (TextView) findViewById(R.id.activity_main_tab_group_tvTabLayoutTopBorder);

        // The toolbar is an included layout, so its title and buttons are looked up inside it
        // rather than in the activity root.
        toolbar = findViewById(R.id.activity_main_tab_group_toolbar);
        toolbarRoot = toolbar.findViewById(R.id.toolbar_home_rlView);
        titleView = (TextView) toolbar.findViewById(R.id.toolbar_home_tvTitle);
        infoButton = toolbar.findViewById(R.id.toolbar_home_ivInfo);
        settingButton = toolbar.findViewById(R.id.toolbar_home_ivSetting);
        logoutButton = toolbar.findViewById(R.id.toolbar_home_ivLogout);
        offlineButton = toolbar.findViewById(R.id.toolbar_home_ivOffline);
        offlineBadge = toolbar.findViewById(R.id.toolbar_home_bvOfflineBadgeCount);

        titleView.setText(R.string.operation);

        // Pending operation records only; one or more shows the offline button with the number,
        // e.g. 2 gives "2", while zero hides both.
        if (offlineStore.countOperations() >= 1) {
            offlineButton.setVisibility(View.VISIBLE);
            offlineBadge.setVisibility(View.VISIBLE);
            offlineBadge.setText(String.valueOf(offlineStore.countOperations()));
        } else {
            offlineBadge.setVisibility(View.GONE);
            offlineButton.setVisibility(View.GONE);
        }

        setupTabs();
        // Attached only after setupTabs, so the selection of the first tab made there never
        // reaches this listener.
        tabLayout.addOnTabSelectedListener(tabSelectedListener);

        infoButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        offlineButton.setOnClickListener(this);
    }

    /**
     * Adds the four tabs in the order that fixes their positions 0 to 3, which onTabSelected and
     * onTabUnselected use to pick icons, colours and fragments.
     */
    private void setupTabs() {
        selectedFragmentName = OperationsFragment.class.getSimpleName();

        TabLayout.Tab operationTab = tabLayout.newTab();
        View operationCustomTabView = getLayoutInflater().inflate(R.layout.tab_layout_item, tabLayout, false);
        TextView operationTabItemTvTitle = operationCustomTabView.findViewById(R.id.tab_layout_item_tvTitle);
        ImageView operationTabItemIvIcon = operationCustomTabView.findViewById(R.id.tab_layout_item_ivIcon);
        // Because the listener is not attached yet, the selected look of this first tab (blue
        // icon, blue semibold title) is set by hand here instead of by onTabSelected.
        operationTabItemIvIcon.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_operation_blue));
        operationTabItemTvTitle.setText(getString(R.string.operation));
        operationTabItemTvTitle.setTextColor(ContextCompat.getColor(this, R.color.colorBlue4A90E2));
        operationTabItemTvTitle.setTypeface(ResourcesCompat.getFont(this, R.font.proximanova_semi_bold));
        operationTab.setCustomView(operationCustomTabView);
        tabLayout.addTab(operationTab, true);

        TabLayout.Tab obstetricTab = tabLayout.newTab();
        View obsteticCustomTabView = getLayoutInflater().inflate(R.layout.tab_layout_item, tabLayout, false);
        TextView obstetricTabItemTvTitle = obsteticCustomTabView.findViewById(R.id.tab_layout_item_tvTitle);
        ImageView obstetricTabItemIvIcon = obsteticCustomTabView.findViewById(R.id.tab_layout_item_ivIcon);
        obstetricTabItemTvTitle.setText(getString(R.string.obstetric));
        obstetricTabItemIvIcon.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_obstetric_grey));
        obstetricTab.setCustomView(obsteticCustomTabView);
        tabLayout.addTab(obstetricTab, false);

        TabLayout.Tab ituTab = tabLayout.newTab();
        View ituCustomTabView = getLayoutInflater().inflate(R.layout.tab_layout_item, tabLayout, false);
        TextView ituTabItemTvTitle = ituCustomTabView.findViewById(R.id.tab_layout_item_tvTitle);
        ImageView ituTabItemIvIcon = ituCustomTabView.findViewById(R.id.tab_layout_item_ivIcon);
        ituTabItemTvTitle.setText(getString(R.string.itu));
        ituTabItemIvIcon.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_itu_grey));
        ituTab.setCustomView(ituCustomTabView);
        tabLayout.addTab(ituTab, false);

        TabLayout.Tab painTab = tabLayout.newTab();
        View painCustomTabView = getLayoutInflater().inflate(R.layout.tab_layout_item, tabLayout, false);
        ImageView painTabItemIvIcon = painCustomTabView.findViewById(R.id.tab_layout_item_ivIcon);
        TextView painTabItemTvTitle = painCustomTabView.findViewById(R.id.tab_layout_item_tvTitle);
        painTabItemTvTitle.setText(getString(R.string.pain));
        painTabItemIvIcon.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_pain_grey));
        painTab.setCustomView(painCustomTabView);
        tabLayout.addTab(painTab, false);

        // Likewise the first fragment is placed directly, since selecting the tab above triggered
        // no listener.
        addFragment(R.id.activity_main_tab_group_flContainer, new OperationsFragment());

        // The badge is recomputed at once from all four record kinds. That replaces the
        // operations-only value set in initViews.
        updateOfflineBadge(0);
        if (AppUtils.isSyncRequired(MainTabGroupActivity.this)) {
            // Records wait for upload: the sync runs them and its broadcast refreshes the badge.
            new AsyncInitSetupTask(this).execute();
        }
    }

    TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

            // Restores the idle look of the tab being left: grey icon, grey title and regular
            // font; a position outside 0 to 3 returns before the title is touched.
            View customTabView = tab.getCustomView();
            TextView tabTitleItem = customTabView.findViewById(R.id.tab_layout_item_tvTitle);
            ImageView tabIconItem = customTabView.findViewById(R.id.tab_layout_item_ivIcon);
            Typeface font = ResourcesCompat.getFont(MainTabGroupActivity.this, R.font.proximanova_regular);
            if (tab.getPosition() == 0) {
                tabIconItem.setImageDrawable(AppCompatResources.getDrawable(MainTabGroupActivity.this, R.drawable.ic_operation_grey));
            } else if (tab.getPosition() == 1) {
                tabIconItem.setImageDrawable(AppCompatResources.getDrawable(MainTabGroupActivity.this, R.drawable.ic_obstetric_grey));
            } else if (tab.getPosition() == 2) {
                tabIconItem.setImageDrawable(AppCompatResources.getDrawable(MainTabGroupActivity.this, R.drawable.ic_itu_grey));
            } else if (tab.getPosition() == 3) {
                tabIconItem.setImageDrawable(AppCompatResources.getDrawable(MainTabGroupActivity.this, R.drawable.ic_pain_grey));
            } else {
                return;
            }
            tabTitleItem.setTextColor(ContextCompat.getColor(MainTabGroupActivity.this, R.color.colorGray9B9B9B));
            tabTitleItem.setTypeface(font);
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {

            // Each selection sets the toolbar title and colour, highlights the tab, replaces the
            // container content with a new fragment and stores its tag, e.g. position 2 gives a
            // green toolbar and a fresh ItuFragment tagged with its class name.
            Fragment fragment = null;
            View customTabView = tab.getCustomView();
            TextView tabTitleItem = customTabView.findViewById(R.id.tab_layout_item_tvTitle);
            ImageView tabIconItem = customTabView.findViewById(R.id.tab_layout_item_ivIcon);
            Typeface font = ResourcesCompat.getFont(MainTabGroupActivity.this, R.font.proximanova_semi_bold);

            if (tab.getPosition() == 0) {
                titleView.setText(R.string.operation);
                toolbarRoot.setBackgroundColor(ContextCompat.getColor(MainTabGroupActivity.this, R.color.colorBlue4A90E2));
                tabIconItem.setImageDrawable(AppCompatResources.getDrawable(MainTabGroupActivity.this, R.drawable.ic_operation_blue));
                fragment = new OperationsFragment();
                tabTitleItem.setTextColor(ContextCompat.getColor(MainTabGroupActivity.this, R.color.colorBlue4A90E2));
                tabTitleItem.setTypeface(font);
                addFragment(R.id.activity_main_tab_group_flContainer, fragment);
                selectedFragmentName = OperationsFragment.class.getSimpleName();
            } else if (tab.getPosition() == 1) {
                titleView.setText(R.string.obstetric);
                toolbarRoot.setBackgroundColor(ContextCompat.getColor(MainTabGroupActivity.this, R.color.colorViolet));
                tabIconItem.setImageDrawable(AppCompatResources.getDrawable(MainTabGroupActivity.this, R.drawable.ic_obstetric_blue));
                fragment = new ObstetricFragment();
                tabTitleItem.setTextColor(ContextCompat.getColor(MainTabGroupActivity.this, R.color.colorBlue4A90E2));
                tabTitleItem.setTypeface(font);
                addFragment(R.id.activity_main_tab_group_flContainer, fragment);
                selectedFragmentName = ObstetricFragment.class.getSimpleName();
            } else if (tab.getPosition() == 2) {
                titleView.setText(R.string.itu);
                toolbarRoot.setBackgroundColor(ContextCompat.getColor(MainTabGroupActivity.this, R.color.colorGreenFF62B970));
                tabIconItem.setImageDrawable(AppCompatResources.getDrawable(MainTabGroupActivity.this, R.drawable.ic_itu_blue));
                fragment = new ItuFragment();
                tabTitleItem.setTextColor(ContextCompat.getColor(MainTabGroupActivity.this, R.color.colorBlue4A90E2));
                tabTitleItem.setTypeface(font);
                addFragment(R.id.activity_main_tab_group_flContainer, fragment);
                selectedFragmentName = ItuFragment.class.getSimpleName();
            } else if (tab.getPosition() == 3) {
                titleView.setText(R.string.pain);
                toolbarRoot.setBackgroundColor(ContextCompat.getColor(MainTabGroupActivity.this, R.color.colorPink));
                tabIconItem.setImageDrawable(AppCompatResources.getDrawable(MainTabGroupActivity.this, R.drawable.ic_pain_blue));
                fragment = new PainFragment();
                tabTitleItem.setTextColor(ContextCompat.getColor(MainTabGroupActivity.this, R.color.colorBlue4A90E2));
                tabTitleItem.setTypeface(font);
                addFragment(R.id.activity_main_tab_group_flContainer, fragment);
                selectedFragmentName = PainFragment.class.getSimpleName();
            } else {
                return;
            }
        }

        // Tapping the tab that is already selected does nothing, so its fragment is not rebuilt.
        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    /**
     * Replace removes every fragment in the container, including one added on top by swapFragment,
     * and tags the new one with its simple class name so selectedFragmentName can find it later.
     * The transaction is not put on the back stack.
     */
    private void addFragment(int containerId, Fragment fragment) {

        if (fragment == null) {
            return;
        }

        try {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(containerId, fragment, fragment.getClass().getSimpleName());
            ft.commit();
        } catch (IllegalStateException e) {
            throw e;
        }
    }

    @Override
    public void onClick(View view) {
        Fragment fragment = null;

        switch (view.getId()) {
            case R.id.toolbar_home_ivLogout:
                showLogoutDialog(this, getString(R.string.app_name), getString(R.string.alert_msg_logout));
                break;
            case R.id.toolbar_home_ivInfo:
                Intent loginInfoActivityIntent = new Intent(MainTabGroupActivity.this, LoginInfoActivity.class);
                startActivity(loginInfoActivityIntent);
                break;
            case R.id.toolbar_home_ivSetting:
                // Settings opens an account fragment over the current tab's fragment, found by the
                // tag in selectedFragmentName; if no fragment has that tag, swapFragment returns
                // false and nothing changes.
                fragment = new AccountFragment();
                swapFragment(R.id.activity_main_tab_group_flContainer, getSupportFragmentManager().findFragmentByTag(selectedFragmentName), fragment);
                break;
            case R.id.toolbar_home_ivOffline:
                showOfflineCasesDialog();
                break;
        }
    }

    /**
     * Shows the total of all four pending record kinds, e.g. 2 operations and 1 pain give "3 "
     * followed by the message text; the dialog cannot be cancelled by back or an outside touch,
     * only closed with OK.
     */
    private void showOfflineCasesDialog() {
        int recordCount = 0;
        recordCount = offlineStore.countOperations() + offlineStore.countObstetrics() + offlineStore.countItus() + offlineStore.countPains();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setCancelable(false);
        builder.setMessage(recordCount + " " + getString(R.string.alert_number_of_cases_waiting_for_upload));
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Returns false with no transaction when either fragment is null; otherwise adds newFragment
     * on top and hides the fragment currently found in the container by its id. Both steps share
     * one back-stack entry named after the new fragment's class, so pressing back removes it and
     * shows the hidden fragment again.
     */
    public boolean swapFragment(int containerId, Fragment oldFragment, Fragment newFragment) {

        if (oldFragment == null) {
            return false;
        }

        if (newFragment == null) {
            return false;
        }

        try {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            ft.add(containerId, newFragment, newFragment.getClass().getSimpleName());
            ft.addToBackStack(newFragment.getClass().getSimpleName());
            ft.hide(fm.findFragmentById(containerId));
            ft.commit();

        } catch (IllegalStateException e) {
            throw e;
        }
        return true;
    }

    // Hides the tabs and their top border when status is true.
    public void setTabsVisible(boolean status) {
        if (status) {
            tabLayout.setVisibility(View.GONE);
            tabTopBorder.setVisibility(View.GONE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
            tabTopBorder.setVisibility(View.VISIBLE);
        }
    }

    // Hides the toolbar when status is true.
    public void setToolbarVisible(boolean status) {
        if (status) {
            toolbar.setVisibility(View.GONE);
        } else {
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The shown total always comes from the store's four counts: zero hides the offline button and
     * badge, any other sum, e.g. 1 + 0 + 2 + 0 = 3, shows both with "3".
     */
    public void updateOfflineBadge(int recordCount) {
        recordCount = offlineStore.countOperations() + offlineStore.countItus() + offlineStore.countObstetrics() + offlineStore.countPains();
        if (recordCount == 0) {
            offlineButton.setVisibility(View.GONE);
            offlineBadge.setVisibility(View.GONE);
        } else {
            offlineButton.setVisibility(View.VISIBLE);
            offlineBadge.setVisibility(View.VISIBLE);
            offlineBadge.setText(Integer.toString(recordCount));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /*
    * Default Actions
    * */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab_group);
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters while the screen is not in the foreground and drops the receiver, so the
        // next onResume builds a new one; the flag keeps unregister from running without a
        // matching register.
        if (receiverRegistered) {
            unregisterReceiver(syncReceiver);
            syncReceiver = null;
            receiverRegistered = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag stops a second registration of the receiver if onResume runs again without an
        // onPause in between.
        if (!receiverRegistered) {
            if (syncReceiver == null) syncReceiver = new SyncReceiver();
            registerReceiver(syncReceiver, new IntentFilter("YourIntentAction"));
            receiverRegistered = true;
        }
    }

    /**
     * OK clears the login flag from the app preferences, opens the login screen with
     * FLAG_ACTIVITY_CLEAR_TOP and finishes this activity; Cancel only closes the dialog, which
     * cannot be dismissed any other way.
     */
    public void showLogoutDialog(Activity activity, String title, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setMessage(message);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                app.getPreferences().edit().remove(getString(R.string.IS_LOGIN)).apply();
                Intent loginIntent = new Intent(MainTabGroupActivity.this, LoginActivity.class);
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(loginIntent);
                finish();
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Shared by onResume and onPause to track whether syncReceiver is currently registered.
     */
    boolean receiverRegistered=false;
    SyncReceiver syncReceiver = null;

    /**
     * Runs for each matching broadcast while registered; it does not read the intent, recounts the
     * badge from the store and tells the user the sync finished.
     */
    private void handleSyncResult(Intent intentMsg) {
        updateOfflineBadge(0);
        String notificationMsg = "Synchronization completed!\nOffline cases have been added successfully.";
        AppUtils.showAlertDialog(this, getString(R.string.app_name), notificationMsg);
    }

    /**
     * An inner class so it can call the activity's handleSyncResult directly; an instance only
     * exists between onResume and onPause.
     */
    private class SyncReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleSyncResult(intent);
        }
    }
}
