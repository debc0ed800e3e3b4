/*
 * Runs the obstetric case screen. It builds a toolbar and three tabs, and places a new child form
 * in one container for each tab. One TreatmentForm object is shared through getDetails and read by
 * submitDetails. The mode string from the arguments chooses the start-up path: save builds the
 * tabs at once, view runs GetDetailsTask and builds them only once a record arrives, and the edit
 * icon switches the mode to edit. On submit, the network state and the mode choose between an add
 * task, an edit task, a local insert or a connection alert.
 */
package com.pritazo.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.pritazo.OnlineAnaesthesiaApplication;
import com.pritazo.R;
import com.pritazo.activities.MainTabGroupActivity;
import com.pritazo.db.AnaesthesiaDatabase;
import com.pritazo.model.TreatmentForm;
import com.pritazo.utils.AppUtils;
import com.pritazo.webservice.AnaestheticRecordClient;
import com.pritazo.webservice.ObstetricRecordFetcher;
import com.pritazo.webservice.ObstetricRecordRequest;

/**
 * Hosts the patient, anaesthetic and outcome tabs over one child container. operationType picks
 * the mode: save starts with a blank form, view fetches the record first. Submitting sends an add
 * or an edit when the network is up, and otherwise stores a new record locally.
 */
public class AddObstetricFragment extends Fragment implements View.OnClickListener {

    private Activity activity;
    private TabLayout tabLayout;
    private AppCompatTextView toolbarTitle;
    private AppCompatImageView firstIcon;
    private AppCompatImageView secondIcon;
    private AppCompatImageView editIcon;
    private TextView tabLayoutMarginView;
    /**
     * Starts as an empty object, so getDetails has something to return before any fetch;
     * setDetails later replaces the reference with the fetched object.
     */
    private TreatmentForm obstetricData = new TreatmentForm();

    /**
     * Belongs to GetDetailsTask only; the add and edit tasks keep their own dialogs in their own
     * fields, which is why onDestroyView dismisses each one separately.
     */
    private ProgressDialog progressDialog;
    private AddObstetricTask addTask;
    private EditObstetricTask editTask;
    private GetDetailsTask detailsTask;
    private ObstetricRecordFetcher detailsService;
    private ObstetricRecordRequest editService;
    private OnlineAnaesthesiaApplication application;
    /**
     * operationType stays empty when the fragment gets no arguments; then initViews matches
     * neither mode and builds no tabs, and submitDetails treats the form as a new record.
     */
    private String obstetricId, operationType = "";

    /**
     * Created in initViews and used only for the offline insert and the last-id lookup in
     * submitDetails.
     */
    private AnaesthesiaDatabase localStore;
    /**
     * Opened in onCreateView under a private file name; it holds only the id of the last record
     * inserted offline.
     */
    private SharedPreferences prefs;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppUtils.cancelTask(editTask);
        AppUtils.cancelTask(addTask);
        AppUtils.cancelTask(detailsTask);
        // A cancelled task skips its onPostExecute, so its dialog is dismissed here.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (addTask != null && addTask.progressDialog != null && addTask.progressDialog.isShowing()) {
            addTask.progressDialog.dismiss();
        }
        if (editTask != null && editTask.progressDialog != null && editTask.progressDialog.isShowing()) {
            editTask.progressDialog.dismiss();
        }
    }

    /**
     * Tags each child with its simple class name, which is what enterEditMode later looks it up
     * by. The child is not added to the back stack, so back leaves the whole screen rather than
     * the previous tab. A null fragment is ignored.
     */
    private void replaceFragment(int containerViewId, Fragment fragment) {
        if (fragment == null) {
            return;
        }
        try {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(containerViewId, fragment, fragment.getClass().getSimpleName());
            transaction.commit();
        } catch (IllegalStateException e) {
            throw e;
        }
    }

    /**
     * Called only after a fetch succeeds. It swaps the shared reference, so an object handed out
     * earlier by getDetails no longer reflects the form. It then shows the margin view that view
     * mode hid, and builds the tabs now that the data exists.
     */
    private void setDetails(TreatmentForm treatmentForm) {
        obstetricData = treatmentForm;
        tabLayoutMarginView.setVisibility(View.VISIBLE);
        setupTabs();
    }

    /**
     * Depends on onAttach having set activity and onCreate having set operationType. It also
     * assumes the host is a MainTabGroupActivity, because of the casts below.
     */
    private void initViews(View view) {
        ((MainTabGroupActivity) getActivity()).setTabsVisible(true);
        ((MainTabGroupActivity) getActivity()).setToolbarVisible(true);
        View toolbar = view.findViewById(R.id.fragment_add_obstetric_toolbar);
        tabLayoutMarginView = (TextView) view.findViewById(R.id.fragment_add_obstetric_tabLayoutMarginTop);
        toolbarTitle = (AppCompatTextView) toolbar.findViewById(R.id.toolbar_common_tvTitle);
        ImageView backIcon = (AppCompatImageView) toolbar.findViewById(R.id.toolbar_common_ivBack);

        firstIcon = (AppCompatImageView) toolbar.findViewById(R.id.toolbar_common_ivIcon1);
        secondIcon = (AppCompatImageView) toolbar.findViewById(R.id.toolbar_common_ivIcon2);
        RelativeLayout toolbarLayout = (RelativeLayout) toolbar.findViewById(R.id.toolbar_common_rlParentView);
        editIcon = (AppCompatImageView) toolbar.findViewById(R.id.toolbar_common_ivEdit);
        toolbarTitle.setText(getString(R.string.addobstetric_title));
        toolbarLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorViolet));

        tabLayout = (TabLayout) view.findViewById(R.id.fragment_add_obstetric_tabLayout);

        application = (OnlineAnaesthesiaApplication) activity.getApplicationContext();

        localStore = new AnaesthesiaDatabase(getActivity());

        // Save mode shows the list and submit icons and builds the tabs at once over the blank
        // form.
        if (operationType.equals(getString(R.string.for_save_operation))) {
            toolbarTitle.setText(getString(R.string.addobstetric_title));
            secondIcon.setVisibility(View.VISIBLE);
            firstIcon.setVisibility(View.VISIBLE);
            editIcon.setVisibility(View.GONE);
            setupTabs();
        } else if (operationType.equals(getString(R.string.for_view_operation))) {
            toolbarTitle.setText(R.string.obstetric_title_edit);
            secondIcon.setVisibility(View.VISIBLE);
            firstIcon.setVisibility(View.GONE);
            editIcon.setVisibility(View.GONE);
            tabLayoutMarginView.setVisibility(View.GONE);
            detailsTask = new GetDetailsTask();
            detailsTask.execute(obstetricId, "getDetails", "obs");
        }

        // All four listeners are set in both modes; onClick tells them apart by view id.
        backIcon.setOnClickListener(this);
        firstIcon.setOnClickListener(this);
        secondIcon.setOnClickListener(this);
        editIcon.setOnClickListener(this);
    }

    /**
     * Every selection builds a new child instance, so the previous child fragment is dropped on
     * each tab switch.
     */
    TabLayout.OnTabSelectedListener tabSelectionListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Depends on the TabLayout's own view tree: child 0 is the tab strip, and each tab is
            // a LinearLayout whose text view sits at index 1. A selected tab is drawn semi-bold
            // and an unselected one regular.
            ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
            LinearLayout vgTab = (LinearLayout) vg.getChildAt(tab.getPosition());
            TextView tabTextView = (TextView) vgTab.getChildAt(1);
            tabTextView.setTypeface(ResourcesCompat.getFont(activity, R.font.proximanova_semi_bold));

            AppUtils.hideSoftKeyboard(activity, getView());
            Fragment fragment = null;
            Bundle bundle = null;

            // Positions 0 to 2 match the order in which setupTabs adds the tabs. Any other
            // position leaves fragment null, so nothing is replaced.
            switch (tab.getPosition()) {
                case 0:
                    fragment = new AddObstetricPatientFragment();
                    bundle = new Bundle();
                    break;
                case 1:
                    fragment = new AddObstetricAnaestheticFragment();
                    bundle = new Bundle();
                    break;
                case 2:
                    fragment = new ObstetricOutcomeFragment();
                    bundle = new Bundle();
                    break;
            }

            if (fragment != null && bundle != null) {
                // Passes the current operationType, so tabs opened after enterEditMode get the
                // edit mode.
                bundle.putString(getString(R.string.Type), operationType);
                fragment.setArguments(bundle);
                replaceFragment(R.id.fragment_add_obstetric_container, fragment);
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
            LinearLayout vgTab = (LinearLayout) vg.getChildAt(tab.getPosition());
            TextView tabTextView = (TextView) vgTab.getChildAt(1);
            tabTextView.setTypeface(ResourcesCompat.getFont(activity, R.font.proximanova_regular));
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };

    /**
     * Appends three tabs each time it runs, so it is called once per view: directly in save mode,
     * or from setDetails in view mode.
     */
    private void setupTabs() {
        TabLayout.Tab patient = tabLayout.newTab();
        patient.setText(R.string.tag_patient);
        tabLayout.addTab(patient, true);

        TabLayout.Tab anaesthetic = tabLayout.newTab();
        anaesthetic.setText(R.string.tag_anaesthetic);
        tabLayout.addTab(anaesthetic, false);

        TabLayout.Tab outcome = tabLayout.newTab();
        outcome.setText(R.string.tag_outcome);
        tabLayout.addTab(outcome, false);

        {
            // At first the selected patient tab is bold and the others regular; later selections
            // switch to semi-bold.
            ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
            for (int j = 0; j < tabLayout.getTabCount(); j++) {
                LinearLayout vgTab = (LinearLayout) vg.getChildAt(j);
                TextView tabTextView = (TextView) vgTab.getChildAt(1);
                tabTextView.setTypeface(ResourcesCompat.getFont(activity, j == 0 ? R.font.proximanova_bold
                        : R.font.proximanova_regular));
            }
        }
        // The first child is placed here directly, because the listener is not yet attached when
        // addTab(patient, true) selects the first tab.
        Fragment fragment = new AddObstetricPatientFragment();
        Bundle bundle = new Bundle();
        bundle.putString(getString(R.string.Type), operationType);
        fragment.setArguments(bundle);
        replaceFragment(R.id.fragment_add_obstetric_container, fragment);
        // Attaching the listener last keeps the first selection from placing a second patient
        // fragment.
        tabLayout.addOnTabSelectedListener(tabSelectionListener);
    }

    /**
     * Finds the current child by container id, then fetches it again by the simple-name tag that
     * replaceFragment gives it, and unlocks its form. Only the three listed types are unlocked;
     * any other child, such as the outcome form, gets no call. Children created by later tab
     * switches receive the edit mode through their arguments.
     */
    private void enterEditMode() {
        operationType = getString(R.string.for_edit_operation);
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.fragment_add_obstetric_container);
        if (fragment != null) {
            if (fragment instanceof ObstetricGeneralFragment) {
                ((ObstetricGeneralFragment) getChildFragmentManager().findFragmentByTag(ObstetricGeneralFragment.class
                        .getSimpleName())).setViewsDisabled(false);
            } else if (fragment instanceof AddObstetricPatientFragment) {
                ((AddObstetricPatientFragment) getChildFragmentManager().findFragmentByTag(AddObstetricPatientFragment.class
                        .getSimpleName())).setFormDisabled(false);
            } else if (fragment instanceof AddObstetricAnaestheticFragment) {
                ((AddObstetricAnaestheticFragment) getChildFragmentManager().findFragmentByTag(AddObstetricAnaestheticFragment.class
                        .getSimpleName())).setFormDisabled(false);
            }
        }

        operationType = getString(R.string.for_edit_operation);
    }

    // Resets the form to its default values
    private void clearDetails() {
        obstetricData.setPatientName("");
        obstetricData.setPatientId("");
        obstetricData.setTriage("Nil");
        obstetricData.setAgeGroup("<18");
        obstetricData.setDuration("1-3");
        obstetricData.setReferral("Nil");
        obstetricData.setHospital("Nil");
        obstetricData.setSpecialty("Nil");
        obstetricData.setProcedure("Labour");
        obstetricData.setWard("Nil");
        obstetricData.setBed("Nil");
        obstetricData.setAnaesthetic("Nil");
        obstetricData.setTheatre("Nil");
        obstetricData.setRecovery("Nil");
        obstetricData.setConsentForm("Nil");
        obstetricData.setReviewStatus("Nil");
        obstetricData.setPainScore("Nil");
        obstetricData.setSedationLevel("Nil");
        obstetricData.setNerveBlock("Nil");
        obstetricData.setOxygenDelivery("Nil");
        obstetricData.setAirwayDevice("Nil");
        obstetricData.setNotes("");
    }

    /**
     * Loads one record on a background thread and hands it to setDetails on the main thread. The
     * record fields and all further tab setup wait for this task.
     */
    private class GetDetailsTask extends AsyncTask<String, Void, TreatmentForm> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = AppUtils.showProgressDialog(activity,
                    getString(R.string.please_wait), false);
        }

        @Override
        protected TreatmentForm doInBackground(String... params) {
            detailsService = new ObstetricRecordFetcher(getActivity());
            // The user name comes from the application's preferences and defaults to an empty
            // string. The three params are the record id, the action and the record kind, in that
            // order.
            return detailsService.fetchRecord(application.getPreferences().getString(
                    getString(R.string.UserName), ""),
                    params[0], params[1], params[2]);
        }

        @Override
        protected void onPostExecute(TreatmentForm treatmentForm) {
            super.onPostExecute(treatmentForm);
            if (isCancelled()) {
                return;
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // fetchRecord gives null when no record came back; the form goes back to the list.
            if (treatmentForm == null) {
                AppUtils.showAlertDialog(activity, getString(R.string.app_name),
                        getString(R.string.check_connection));
                getFragmentManager().popBackStack();
                return;
            }
            setDetails(treatmentForm);
        }
    }

    /**
     * Sends a new record and, on success, resets the screen for the next entry.
     */
    private class AddObstetricTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Kept in a field so onPostExecute can read the message of the same client that made the
         * call.
         */
        private AnaestheticRecordClient service;
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = AppUtils.showProgressDialog(activity,
                    getString(R.string.please_wait), false);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                service = new AnaestheticRecordClient(getActivity());
                // The 22 params are read by position, in exactly the order submitDetails passes
                // them, so both lists must change together. Any exception is printed and yields
                // null, which onPostExecute handles as a failure.
                return service.submit("addObstetric", application.getPreferences().getString(
                        getString(R.string.UserName), ""), params[0], params[1], params[2],
                        params[3], params[4], params[5], params[6], params[7], params[8],
                        params[9], params[10], params[11], params[12], params[13],
                        params[14], params[15], params[16], params[17], params[18],
                        params[19], params[20], params[21]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // The dialog is dismissed before the cancel check, so a cancelled task still closes
            // its dialog here.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (isCancelled()) {
                return;
            }
            // The message comes from the client built in doInBackground. A failed or refused add
            // keeps the form as it is.
            if (!Boolean.TRUE.equals(success)) {
                AppUtils.showFailureAlert(activity, service.getMessage());
                return;
            }
            // The OK button of this alert clears the form and returns to the patient tab.
            showAlert(activity, getString(R.string.app_name),
                    service.getMessage(), getString(android.R.string.ok));
        }
    }

    /**
     * Not cancelable, so the dialog closes only through OK, and OK always runs clearDetails. It is
     * used both after an online add and after an offline insert.
     */
    public void showAlert(Activity parentActivity, String title, String message, String ok) {
        AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                clearDetails();
                // With tab 0 already selected, select would only reach the empty onTabReselected,
                // so the patient child is replaced here. Otherwise selecting tab 0 lets the
                // listener build it.
                if (tabLayout.getSelectedTabPosition() == 0) {
                    Fragment fragment = new AddObstetricPatientFragment();
                    Bundle bundle = new Bundle();
                    // This path always passes the save mode, while a tab switch passes the current
                    // operationType.
                    bundle.putString(getString(R.string.Type), getString(R.string.for_save_operation));
                    fragment.setArguments(bundle);
                    replaceFragment(R.id.fragment_add_obstetric_container, fragment);
                } else {
                    TabLayout.Tab tab = tabLayout.getTabAt(0);
                    tab.select();
                }
            }
        });
        builder.show();
    }

    /**
     * The positive button pops the top entry off the parent back stack and so leaves this screen.
     * The negative button is added only when asked for; EditObstetricTask asks for none, so its
     * dialog has a single OK.
     */
    public void showConfirmDialog(Activity parentActivity, String title, String message, String yes,
                                  String no, boolean shouldShowNegativeButton, boolean shouldLogoutClicked) {
        AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                getFragmentManager().findFragmentByTag(ObstetricListFragment.class.getSimpleName());
                getFragmentManager().popBackStack();
            }
        });
        if (shouldShowNegativeButton) {
            builder.setNegativeButton(no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        builder.show();
    }

    /**
     * activity is stored here and used for dialogs, fonts and preferences. onCreateView and
     * initViews run later, so it is set by the time they use it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    /**
     * Works on the parent fragment manager, not the child one. It adds the new fragment to the
     * activity container, hides whatever fragment currently occupies that container, and records a
     * back-stack entry, so back restores this screen. It returns false only when an argument is
     * null; an IllegalStateException from the transaction reaches the caller.
     */
    public boolean swapFragment(int containerViewId, Fragment fragmentToDisappear,
                                Fragment fragmentToAppear) {
        if ((fragmentToDisappear == null) || (fragmentToAppear == null)) {
            return false;
        }

        try {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            fragmentTransaction.add(containerViewId, fragmentToAppear,
                    fragmentToAppear.getClass().getSimpleName());

            fragmentTransaction.addToBackStack(fragmentToAppear.getClass().getSimpleName());
            fragmentTransaction.hide(fragmentManager.findFragmentById(containerViewId));
            fragmentTransaction.commit();
        } catch (IllegalStateException e) {
            throw e;
        }

        return true;
    }

    /**
     * prefs must be opened before initViews, because submitDetails may use it once the views are
     * live.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View rootView = inflater.inflate(R.layout.fragment_add_obsteteric_case,
                container, false);
        prefs = activity.getSharedPreferences("obstetricID", Context.MODE_PRIVATE);
        initViews(rootView);
        return rootView;
    }

    /**
     * Missing keys fall back to id "0" and the save mode. Without any arguments, obstetricId stays
     * null and operationType stays empty.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getArguments() != null) {
            obstetricId = getArguments().getString(getString(R.string.obstretic_id), "0");
            operationType = getArguments().getString(getString(R.string.Type),
                    getString(R.string.for_save_operation));
        }
    }

    /**
     * The keyboard is hidden before any action. The first icon opens the list over this screen,
     * the second submits, and the edit icon shows both icons and unlocks the current form.
     */
    @Override
    public void onClick(View view) {
        AppUtils.hideSoftKeyboard(activity, view);
        switch (view.getId()) {
            case R.id.toolbar_common_ivBack:
                getFragmentManager().popBackStack();
                break;
            case R.id.toolbar_common_ivIcon1:
                swapFragment(R.id.activity_main_tab_group_flContainer, this, new ObstetricListFragment());
                break;
            case R.id.toolbar_common_ivIcon2:
                submitDetails();
                break;
            case R.id.toolbar_common_ivEdit:
                secondIcon.setVisibility(View.VISIBLE);
                firstIcon.setVisibility(View.VISIBLE);
                editIcon.setVisibility(View.GONE);
                toolbarTitle.setText(getString(R.string.obstetric_title_edit));
                enterEditMode();
                break;
            default:
                break;
        }
    }

    /**
     * Returns the shared object itself rather than a copy, so edits made through it are what
     * submitDetails reads.
     */
    public TreatmentForm getDetails() {
        return obstetricData;
    }

    /**
     * Returns the same object as getDetails.
     */
    public TreatmentForm getTreatmentForm() {
        return obstetricData;
    }

    /**
     * Reads all 22 values in one fixed order, which the add task, the edit task and the local
     * insert all receive by position.
     */
    public void submitDetails() {
        String patientName = obstetricData.getPatientName();
        String patientId = obstetricData.getPatientId();
        String type = obstetricData.getTriage();
        String ageGroup = obstetricData.getAgeGroup();
        String duration = obstetricData.getDuration();
        String referral = obstetricData.getReferral();
        String hospital = obstetricData.getHospital();
        String specialty = obstetricData.getSpecialty();
        String procedure = obstetricData.getProcedure();
        String ward = obstetricData.getWard();
        String bed = obstetricData.getBed();
        String anaesthetic = obstetricData.getAnaesthetic();
        String theatre = obstetricData.getTheatre();
        String recovery = obstetricData.getRecovery();
        String consent = obstetricData.getConsentForm();
        String review = obstetricData.getReviewStatus();
        String painScore = obstetricData.getPainScore();
        String sedation = obstetricData.getSedationLevel();
        String nerveblock = obstetricData.getNerveBlock();
        String oxygen = obstetricData.getOxygenDelivery();
        String airway = obstetricData.getAirwayDevice();
        String notes = obstetricData.getNotes();

        // The network check comes first. A record opened in view or edit mode can only be saved
        // online.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            // View and edit both send an edit, which carries obstetricId; any other mode, the
            // empty one included, sends an add.
            if (operationType.equalsIgnoreCase(getString(R.string.for_view_operation)) ||
                    operationType.equalsIgnoreCase(getString(R.string.for_edit_operation))) {
                editTask = new EditObstetricTask();
                editTask.execute(patientName, patientId, type, ageGroup, duration,
                        referral, hospital, specialty, procedure, ward, bed, anaesthetic,
                        theatre, recovery, consent, review, painScore, sedation,
                        nerveblock, oxygen, airway, notes);
            } else {
                addTask = new AddObstetricTask();
                addTask.execute(patientName, patientId, type, ageGroup, duration,
                        referral, hospital, specialty, procedure, ward, bed, anaesthetic,
                        theatre, recovery, consent, review, painScore, sedation,
                        nerveblock, oxygen, airway, notes);
            }
        } else if (operationType.equalsIgnoreCase(getString(R.string.for_view_operation)) ||
                operationType.equalsIgnoreCase(getString(R.string.for_edit_operation))) {
            // The offline store only knows new records, so a record opened from the list is not
            // stored offline.
            AppUtils.showAlertDialog(activity, getString(R.string.app_name),
                    getString(R.string.check_connection));
        } else {
            // Offline, a new record is inserted locally.
            localStore.insertObstetric(patientName, patientId, type, ageGroup, duration,
                    referral, hospital, specialty, procedure, ward, bed, anaesthetic,
                    theatre, recovery, consent, review, painScore, sedation,
                    nerveblock, oxygen, airway, notes);
            // The alert does not block, so the code after it runs right away, and the OK button
            // later clears the form.
            showAlert(activity, getString(R.string.app_name),
                    getString(R.string.offline_message), getString(android.R.string.ok));
            // The insert has already run here, so the last id read back is the record just stored;
            // it is kept under the key "Id", replacing any earlier value.
            String lastId = localStore.getLastObstetricId();
            SharedPreferences.Editor preEditor = prefs.edit();
            preEditor.putString("Id", lastId);
            preEditor.apply();
        }
    }

    /**
     * Sends changes to an existing record and, on success, offers a dialog that leaves the screen.
     */
    private class EditObstetricTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = AppUtils.showProgressDialog(activity,
                    getString(R.string.please_wait), false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                editService = new ObstetricRecordRequest(getActivity());
                // Same 22 positional values as the add, with obstetricId appended last as the
                // 23rd; it is "0" when the argument was missing.
                return editService.send("editObstetric", application.getPreferences().getString(
                        getString(R.string.UserName), ""), params[0], params[1], params[2],
                        params[3], params[4], params[5], params[6], params[7], params[8],
                        params[9], params[10], params[11], params[12], params[13],
                        params[14], params[15], params[16], params[17], params[18],
                        params[19], params[20], params[21], obstetricId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (isCancelled()) {
                return;
            }
            // A failed or refused edit keeps the form as it is.
            if (!Boolean.TRUE.equals(success)) {
                AppUtils.showFailureAlert(activity, editService.getMessage());
                return;
            }
            // On success, the OK button of this dialog pops this screen off the back stack.
            showConfirmDialog(activity, getString(R.string.app_name),
                    editService.getMessage(), getString(android.R.string.ok),
                    getString(android.R.string.cancel), false, false);
        }
    }
}
