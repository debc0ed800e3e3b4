/*
 * Builds a pain record screen inside MainTabGroupActivity and sends the record either to a web
 * service or to a local store. onAttach saves the activity, onCreate reads painId and the
 * operation type from the arguments, and onCreateView calls initViews. initViews either builds the
 * tabs at once or starts PainDetailsTask, whose result passes through setPainData before setupTabs
 * runs. Each tab switch puts a new child fragment carrying operationType into one container, while
 * painData stays in this fragment and getPainData exposes it. The toolbar icons submit, open the
 * list or switch to edit mode, and onDestroyView cancels any task that is still running.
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
import com.pritazo.model.ClinicVisitForm;
import com.pritazo.utils.AppUtils;
import com.pritazo.webservice.PainSessionRequest;
import com.pritazo.webservice.SessionRequest;
import com.pritazo.webservice.TherapyRecordFetcher;

/**
 * Hosts the add/view/edit screen for one pain record as three tabs (admission, patient,
 * intervention) that share a single painData form. Save mode shows the tabs at once. View mode
 * first fetches the record by painId. Submitting goes to the web service when a network is
 * available and, for a new record only, to the local database otherwise.
 */
public class AddPainFragment extends Fragment implements View.OnClickListener {

    private AppCompatImageView editIcon;
    private AppCompatImageView secondIcon;
    private AppCompatTextView toolbarTitle;
    private TabLayout tabLayout;
    /**
     * Id of the record to fetch and edit. It is read from the arguments and defaults to "0" when
     * the key is absent; EditPainTask appends it to identify the record.
     */
    private String painId;
    /**
     * Holds the id returned by the offline store after a local insert, which submitPain also
     * writes to preferences under "Id".
     */
    private String savedId = "";
    /**
     * Decides the screen mode and is passed to every child tab fragment. It starts empty, is set
     * in onCreate and is changed to the edit type by switchToEditMode, so later submits and newly
     * built tabs see the new mode.
     */
    private String operationType = "";
    private RelativeLayout toolbarLayout;
    private TextView tabBottomMargin;
    private Activity activity;
    private View toolbarView;
    private AppCompatImageView firstIcon;
    private AppCompatImageView backButton;
    /**
     * Local database used only when no network is available and the record is new.
     */
    private AnaesthesiaDatabase offlineStore;
    /**
     * Private preferences file "ituID", opened in initViews; submitPain writes the last offline
     * insert id into it.
     */
    private SharedPreferences preferences;
    /**
     * The three task references are kept so onDestroyView can cancel them and dismiss their
     * progress dialogs; each stays null until its task is first started.
     */
    private EditPainTask editPainTask;
    private AddPainTask addPainTask;
    private PainDetailsTask painDetailsTask;
    private OnlineAnaesthesiaApplication application;
    /**
     * Starts as an empty form so save mode has an object to fill. setPainData replaces the
     * instance, so any reference taken before the fetch finishes points to the old object.
     */
    private ClinicVisitForm painData = new ClinicVisitForm();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching, and the fragment manager adds it to the
        // container.
        View view = inflater.inflate(R.layout.fragment_add_pain, container, false);
        // initViews uses the activity field, which is already set because onAttach runs before
        // onCreateView.
        initViews(view);
        return view;
    }

    private void initViews(View view) {

        ((MainTabGroupActivity) getActivity()).setTabsVisible(true);
        ((MainTabGroupActivity) getActivity()).setToolbarVisible(true);

        // The cast assumes the application class is OnlineAnaesthesiaApplication; the tasks later
        // read the user name from its preferences.
        application = (OnlineAnaesthesiaApplication) activity.getApplicationContext();

        preferences = activity.getSharedPreferences("ituID", Context.MODE_PRIVATE);

        tabBottomMargin = (TextView) view.findViewById(R.id.fragment_add_pain_tvTabLayoutBottomMargin);
        toolbarView = view.findViewById(R.id.fragment_add_pain_toolbar);
        toolbarTitle = (AppCompatTextView) toolbarView.findViewById(R.id.toolbar_common_tvTitle);
        secondIcon = (AppCompatImageView) toolbarView.findViewById(R.id.toolbar_common_ivIcon2);
        firstIcon = (AppCompatImageView) toolbarView.findViewById(R.id.toolbar_common_ivIcon1);
        backButton = (AppCompatImageView) toolbarView.findViewById(R.id.toolbar_common_ivBack);
        toolbarLayout = (RelativeLayout) toolbarView.findViewById(R.id.toolbar_common_rlParentView);
        tabLayout = (TabLayout) view.findViewById(R.id.fragment_add_pain_tabLayout);
        editIcon = (AppCompatImageView) toolbarView.findViewById(R.id.toolbar_common_ivEdit);
        // The title is set to the add title first; the view branch below overwrites it with the
        // edit title.
        toolbarTitle.setText(getString(R.string.add_pain_title));
        toolbarLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPink));

        // Initializing the offline database
        offlineStore = new AnaesthesiaDatabase(getActivity());

        // Only the save and view types are handled here. With no arguments, operationType stays
        // empty, so neither branch runs and no tabs are built.
        if (operationType.equals(getString(R.string.for_save_operation))) {

            toolbarTitle.setText(getString(R.string.add_pain_title));
            secondIcon.setVisibility(View.VISIBLE);
            firstIcon.setVisibility(View.VISIBLE);
            editIcon.setVisibility(View.GONE);
            // In save mode the tabs are built at once over the empty or default painData.
            setupTabs(); // This function will populate tabs
        } else if (operationType.equals(getString(R.string.for_view_operation))) {

            // This block is called when user is referred to view the pain details
            toolbarTitle.setText(R.string.pain_title_edit);
            secondIcon.setVisibility(View.VISIBLE);
            firstIcon.setVisibility(View.GONE);
            editIcon.setVisibility(View.GONE);
            // The margin under the tabs stays hidden until setPainData shows it, once the fetched
            // record arrives.
            tabBottomMargin.setVisibility(View.GONE);

            painDetailsTask = new PainDetailsTask();
            // The three values become params[0] to params[2] of fetchRecord: the record id, the
            // action and the record kind.
            painDetailsTask.execute(painId, "getDetails", "pain");
        }

        // This fragment handles all four toolbar clicks, and onClick tells them apart by view id.
        backButton.setOnClickListener(this);
        firstIcon.setOnClickListener(this);
        secondIcon.setOnClickListener(this);
        editIcon.setOnClickListener(this);
    }

    private void setupTabs() {

        TabLayout.Tab tabAdmission = tabLayout.newTab();
        tabAdmission.setText(R.string.tag_admission);
        // The first tab is selected while it is added. The selection listener is attached only at
        // the end of this method, so this selection fires no callback, and the admission fragment
        // is placed by hand below.
        tabLayout.addTab(tabAdmission, true);

        TabLayout.Tab tabPatient = tabLayout.newTab();
        tabPatient.setText(R.string.tag_patient);
        tabLayout.addTab(tabPatient, false);

        TabLayout.Tab tabIntervention = tabLayout.newTab();
        tabIntervention.setText(R.string.tag_intervention);
        tabLayout.addTab(tabIntervention, false);

        TextView textView;

        // Styles the tab labels by walking the TabLayout's child views: child 0 is taken as the
        // tab strip and child 1 of each tab view as its label. A different hierarchy would make
        // the casts fail.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            textView = (TextView) ((LinearLayout) ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i)).getChildAt(1);
            if (i == 0) {
                // Tab 0 starts selected, so it alone gets the bold face; later selections use
                // semi-bold through the listener.
                textView.setTypeface(ResourcesCompat.getFont(activity, R.font.proximanova_bold));
            } else {
                textView.setTypeface(ResourcesCompat.getFont(activity, R.font.proximanova_regular));
            }
        }
        Fragment admissionFragment = new PainAdmissionFragment();
        // commit() only schedules the transaction, so the arguments set just after this still
        // reach the fragment before it is created.
        replaceFragment(R.id.fragment_add_pain_flContainer, admissionFragment);

        Bundle bundle = new Bundle();
        bundle.putString(getString(R.string.Type), operationType);
        admissionFragment.setArguments(bundle);

        // Attached last so that adding and selecting the tabs above does not trigger an extra
        // fragment replacement.
        tabLayout.addOnTabSelectedListener(tabSelectionListener);
    }

    /**
     * Swaps the content of a child container and tags the fragment with its simple class name,
     * which switchToEditMode later uses to find the current tab fragment. A null fragment is
     * ignored.
     */
    private void replaceFragment(int container, Fragment fragment) {

        if (fragment == null)
            return;
        try {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            // replace removes whatever tab fragment is in the container, and nothing is added to
            // the back stack, so back does not step through tabs.
            ft.replace(container, fragment, fragment.getClass().getSimpleName());
            ft.commit();
        } catch (IllegalStateException e) {
            throw e;
        }
    }

    /**
     * Keeps the label fonts in step with the selection and rebuilds the matching child fragment on
     * each tab change.
     */
    private TabLayout.OnTabSelectedListener tabSelectionListener = new TabLayout.OnTabSelectedListener() {

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            // Resets the label of the tab being left to the regular face, using the same
            // child-index walk as setupTabs.
            TextView textView = (TextView) ((LinearLayout) ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(tab.getPosition())).getChildAt(1);
            textView.setTypeface(ResourcesCompat.getFont(activity, R.font.proximanova_regular));
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {

            TextView textView = (TextView) ((LinearLayout) ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(tab.getPosition())).getChildAt(1);
            textView.setTypeface(ResourcesCompat.getFont(activity, R.font.proximanova_semi_bold));
            // Hides the keyboard so it does not stay open over the new tab's fields.
            AppUtils.hideSoftKeyboard(activity, getView());

            // Positions 0, 1 and 2 map to the admission, patient and intervention fragments in the
            // order setupTabs added them. A new fragment is created every time, so each tab
            // redraws from painData rather than keeping its own view state.
            if (tab.getPosition() == 0) {
                Fragment admissionFragment = new PainAdmissionFragment();
                Bundle bundle = new Bundle();
                bundle.putString(AddPainFragment.this.getString(R.string.Type), operationType);
                admissionFragment.setArguments(bundle);
                replaceFragment(R.id.fragment_add_pain_flContainer, admissionFragment);

            } else if (tab.getPosition() == 1) {
                Fragment patientFragment = new PainPatientFragment();
                Bundle bundle = new Bundle();
                bundle.putString(AddPainFragment.this.getString(R.string.Type), operationType);
                patientFragment.setArguments(bundle);
                replaceFragment(R.id.fragment_add_pain_flContainer, patientFragment);

            } else if (tab.getPosition() == 2) {
                Fragment interventionFragment = new PainInterventionFragment();
                Bundle bundle = new Bundle();
                bundle.putString(AddPainFragment.this.getString(R.string.Type), operationType);
                interventionFragment.setArguments(bundle);
                replaceFragment(R.id.fragment_add_pain_flContainer, interventionFragment);
            }
        }
    };

    /**
     * Called only from PainDetailsTask once a record has been fetched. It swaps in the fetched
     * form before the tabs are built, so the first tab renders the loaded values.
     */
    private void setPainData(ClinicVisitForm data) {
        painData = data;
        tabBottomMargin.setVisibility(View.VISIBLE);
        setupTabs();
    }

    /**
     * Shown after a successful online add or an offline save. Its button reset the form and return
     * the user to a fresh admission tab.
     */
    public void showAlert(Activity context, String title, String msg, String
            positiveLabel) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {

                dialog.dismiss();

                // Reset the form data to its defaults so that user could add another record
                fillDefaultPainData();

                // On tab 0 the admission fragment is rebuilt in save mode to show the defaults. On
                // any other tab, selecting tab 0 fires onTabSelected, which rebuilds the admission
                // fragment with the current operationType instead.
                if (tabLayout.getSelectedTabPosition() == 0) {

                    /* For filling data into the fragments displayed inside Tab
                        i.e first tab for admission,second for patient and third for intervention
                     */
                    Fragment admissionFragment = new PainAdmissionFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString(getString(R.string.Type), getString(R.string.for_save_operation));
                    admissionFragment.setArguments(bundle);

                    replaceFragment(R.id.fragment_add_pain_flContainer, admissionFragment);

                } else {
                    TabLayout.Tab tab = tabLayout.getTabAt(0);
                    tab.select();
                }
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * Returns false, doing nothing, unless both fragments are given. The back stack entry is named
     * by the new fragment's simple class name. showConfirmDialog passes PainListFragment's simple
     * name to findFragmentByTag, matching this.
     */
    public boolean swapFragment(int resContainer, Fragment oldFrag, Fragment
            newFrag) {

        // oldFrag is only checked for null. The fragment that gets hidden is whatever currently
        // sits in resContainer.
        if (oldFrag != null && newFrag != null) {
            try {

                FragmentManager manager = getFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                // The new fragment is added over the existing one rather than replacing it, so
                // popping the back stack shows the hidden fragment again with its state intact.
                transaction.add(resContainer, newFrag, newFrag.getClass().getSimpleName());
                transaction.addToBackStack(newFrag.getClass().getSimpleName());
                // findFragmentById is evaluated before commit, so it returns the fragment shown
                // before this transaction, not newFrag.
                transaction.hide(manager.findFragmentById(resContainer));
                transaction.commit();
                return true;

            } catch (IllegalStateException ise) {

                throw ise;
            }
        }
        return false;
    }

    /**
     * The dialog can never be dismissed by touching outside or pressing back. isNegativeBtnVisible
     * decides whether a negative button is added. OK passes PainListFragment's simple name, the
     * name swapFragment records, to findFragmentByTag and then calls popBackStack().
     */
    public void showConfirmDialog(Activity context, String title, String msg, String
            positiveLabel, String cancelLabel, boolean isNegativeBtnVisible, boolean isNegativeTitle) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setMessage(msg);

        alertDialogBuilder.setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {

                dialog.dismiss();

                getFragmentManager().findFragmentByTag(PainListFragment.class.getSimpleName());
                // Pops the top back stack entry, which returns the user from this screen to the
                // one that opened it.
                getFragmentManager().popBackStack();
            }
        });

        if (isNegativeBtnVisible) {
            alertDialogBuilder.setNegativeButton(cancelLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int arg1) {

                    dialog.dismiss();
                }
            });

        }
        alertDialogBuilder.show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the host for dialogs, fonts and preferences. The cast assumes the context is an
        // Activity.
        activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, painId stays null and operationType stays empty.
        if (getArguments() != null) {
            // The argument keys are string resources, so the opener must use the same resource
            // strings.
            painId = getArguments().getString(getString(R.string.pain_id), "0");
            operationType = getArguments().getString(getString(R.string.Type), getString(R.string.for_save_operation));
        }
    }

    @Override
    public void onClick(View v) {

        // The keyboard is hidden before any toolbar action so it does not stay open over dialogs
        // or the next screen.
        AppUtils.hideSoftKeyboard(activity, v);

        switch (v.getId()) {

            case R.id.toolbar_common_ivBack: {
                // Back leaves without saving. Any task still running is cancelled in
                // onDestroyView.
                getFragmentManager().popBackStack();
                break;
            }
            case R.id.toolbar_common_ivIcon2: {
                submitPain();
                break;
            }
            case R.id.toolbar_common_ivIcon1: {
                // Opens the record list in the activity's main container over this fragment, so
                // back returns here.
                swapFragment(R.id.activity_main_tab_group_flContainer, this, new PainListFragment());
                break;
            }
            case R.id.toolbar_common_ivEdit: {
                secondIcon.setVisibility(View.VISIBLE);
                firstIcon.setVisibility(View.VISIBLE);
                editIcon.setVisibility(View.GONE);
                toolbarTitle.setText(getString(R.string.pain_title_edit));
                // Updates the toolbar first, then switchToEditMode changes the mode and enables
                // the visible form.
                switchToEditMode();
            }
        }
    }

    private void switchToEditMode() {
        // Changing the mode here makes the next submitPain take the edit path, and makes later tab
        // switches pass the edit type to the new fragments.
        operationType = getString(R.string.for_edit_operation);
        // Only the fragment now in the container is enabled. Fragments created later get the edit
        // type through their arguments.
        Fragment currentFragment = getChildFragmentManager().findFragmentById(R.id.fragment_add_pain_flContainer);
        if (currentFragment != null) {
            if (currentFragment instanceof PainAdmissionFragment) {
                ((PainAdmissionFragment) getChildFragmentManager().findFragmentByTag(PainAdmissionFragment.class.getSimpleName())).setFormDisabled(false);
            } else if (currentFragment instanceof PainPatientFragment) {
                ((PainPatientFragment) getChildFragmentManager().findFragmentByTag(PainPatientFragment.class.getSimpleName())).setFormDisabled(false);
            } else if (currentFragment instanceof PainInterventionFragment) {
                ((PainInterventionFragment) getChildFragmentManager().findFragmentByTag(PainInterventionFragment.class.getSimpleName())).setFieldsDisabled(false);
            }
        }
    }

    /**
     * The 22 values are passed in this order, except strGender, which goes last. AddPainTask and
     * EditPainTask read them by position (params[0] to params[21]), and insertPain takes the same order.
     */
    public void submitPain() {

        // Reads every field of painData when submit is pressed, so the values are whatever the
        // child tabs have written into the shared form by then.
        String strClinic = painData.getClinic();
        String strReferral = painData.getReferralSource();
        String strPatientName = painData.getPatientName();
        String strDuration = painData.getDuration();
        String strVisitType = painData.getVisitType();
        String strPractitioner = painData.getPractitioner();
        String strHospital = painData.getHospital();
        String strTheatre = painData.getTheatre();
        String strWard = painData.getWard();
        String strBed = painData.getBed();
        String strOutCome = painData.getOutcome();
        String strAnaesthesia = painData.getAnaesthetic();
        String strCurrentPainScore = painData.getPainScore();
        String strComments = painData.getComments();
        String strClinicalNotes = painData.getClinicalNotes();
        String strInvestigations = painData.getInvestigations();
        String strPlan = painData.getPlan();
        String strPriority = painData.getPriority();
        String strGender = painData.getGender();
        String strLocation = painData.getLocation();
        String strConsultant = painData.getConsultant();
        String strtriageCategory = painData.getTriageCategory();


        // A record counts as existing in the view, view-pain and edit modes. Save mode, and the
        // empty type left by missing arguments, count as new.
        boolean existingRecord = operationType.equalsIgnoreCase(getString(R.string.for_view_pain)) ||
                operationType.equalsIgnoreCase(getString(R.string.for_edit_operation)) ||
                operationType.equalsIgnoreCase(getString(R.string.for_view_operation));

        // Online, the request goes to the web service; the offline paths are taken only when no
        // network is found.
        if (AppUtils.isNetworkAvailable(getActivity())) {


            if (existingRecord) {

                editPainTask = new EditPainTask();
                // Worked mapping: params[0] is clinic, params[18] is location, params[20] is
                // triage category and params[21] is gender, the same order AddPainTask and
                // insertPain use.
                editPainTask.execute(strClinic, strReferral, strPatientName, strDuration, strVisitType,
                        strPractitioner, strHospital, strTheatre, strWard, strBed,
                        strOutCome, strAnaesthesia, strCurrentPainScore, strComments, strClinicalNotes,
                        strInvestigations, strPlan, strPriority, strLocation, strConsultant,
                        strtriageCategory, strGender);

            } else {

                addPainTask = new AddPainTask();
                addPainTask.execute(strClinic, strReferral, strPatientName, strDuration, strVisitType,
                        strPractitioner, strHospital, strTheatre, strWard, strBed,
                        strOutCome, strAnaesthesia, strCurrentPainScore, strComments, strClinicalNotes,
                        strInvestigations, strPlan, strPriority, strLocation, strConsultant,
                        strtriageCategory, strGender);
            }


        } else if (existingRecord) {
            // The offline store and the sync only add new records, so an existing record is not
            // stored offline: that would queue a duplicate.
            AppUtils.showAlertDialog(activity, getString(R.string.app_name), getString(R.string.check_connection));
        } else {
            // Stores the new record locally in the same value order used for the web service.
            offlineStore.insertPain(strClinic, strReferral, strPatientName, strDuration, strVisitType,
                    strPractitioner, strHospital, strTheatre, strWard, strBed,
                    strOutCome, strAnaesthesia, strCurrentPainScore, strComments, strClinicalNotes,
                    strInvestigations, strPlan, strPriority, strLocation, strConsultant,
                    strtriageCategory, strGender);

            // The dialog only shows here. Its OK handler resets painData later, after the values
            // above have already been saved.
            showAlert(activity, getString(R.string.app_name), getString(R.string.offline_message), getString(android.R.string.ok));

            // Reads the id of the row just inserted and keeps it in the fragment field and in
            // preferences under "Id".
            savedId = offlineStore.getLastOperationId();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("Id", savedId);
            editor.apply();
        }
    }

    /**
     * Restores the defaults a new record starts with. Patient name and comments are cleared to
     * empty, the choice fields get a fixed first value, and the rest become "Nil".
     */
    private void fillDefaultPainData() {
        painData.setPatientName("");
        painData.setVisitType("New Patient");
        painData.setClinic("Acute Pain Round");
        painData.setPractitioner("Acupuncturist");
        painData.setReferralSource("Nil");
        painData.setGender("Male");
        painData.setDuration("Up to three months");

        painData.setConsultant("Nil");
        painData.setTriageCategory("Nil");
        painData.setPriority("Nil");

        painData.setLocation("Nil");
        painData.setHospital("Nil");

        painData.setTheatre("Nil");
        painData.setWard("Nil");
        painData.setBed("Nil");
        painData.setOutcome("Nil");
        painData.setAnaesthetic("Nil");
        painData.setPainScore("Nil");
        painData.setClinicalNotes("Nil");
        painData.setInvestigations("Nil");
        painData.setPlan("Nil");
        painData.setComments("");
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        // The three tasks are cancelled together because any of them may still be running when the
        // view goes away.
        AppUtils.cancelTask(editPainTask);
        AppUtils.cancelTask(addPainTask);
        AppUtils.cancelTask(painDetailsTask);
        // A cancelled task skips its onPostExecute, so its progress dialog is dismissed here.
        if (editPainTask != null && editPainTask.progressDialog != null && editPainTask.progressDialog.isShowing())
            editPainTask.progressDialog.dismiss();
        if (addPainTask != null && addPainTask.progressDialog != null && addPainTask.progressDialog.isShowing())
            addPainTask.progressDialog.dismiss();
        if (painDetailsTask != null && painDetailsTask.progressDialog != null && painDetailsTask.progressDialog.isShowing())
            painDetailsTask.progressDialog.dismiss();

    }

    // Fetches the details of an individual pain record by its id
    private class PainDetailsTask extends AsyncTask<String, Void, ClinicVisitForm> {

        /**
         * Created in onPreExecute, and dismissed in onPostExecute or, after a cancel, in
         * onDestroyView.
         */
        private ProgressDialog progressDialog;

       TherapyRecordFetcher detailsService = null;

        @Override
        protected ClinicVisitForm doInBackground(String... params) {

            // Built in the background thread. getActivity is read here, so it depends on the
            // fragment still being attached.
            detailsService = new TherapyRecordFetcher(getActivity());
            //Fetching the pain details
            return detailsService.fetchRecord(

                    application.getPreferences().getString(getString(R.string.UserName), ""),
                    params[0],
                    params[1],
                    params[2]
            );
        }

        @Override
        protected void onPostExecute(ClinicVisitForm result) {

            super.onPostExecute(result);

            if (isCancelled())
                return;

            // This runs only when the task was not cancelled. onDestroyView dismisses the dialog
            // of a cancelled task.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            // fetchRecord gives null when no record came back; the form goes back to the list.
            if (result == null) {
                AppUtils.showAlertDialog(activity, getString(R.string.app_name), getString(R.string.check_connection));
                // A failed fetch leaves this screen, since view mode has no tabs to show until a
                // record loads.
                getFragmentManager().popBackStack();
                return;
            }

            // Builds the tabs over the fetched record.
            setPainData(result);
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            progressDialog = AppUtils.showProgressDialog(activity, getString(R.string.please_wait), false);
        }
    }

    // Adds a new pain record through the web service
    private class AddPainTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Assigned in doInBackground and read in onPostExecute. It stays null if sending threw
         * before it was built, hence the null check below.
         */
        private PainSessionRequest webService;
        private ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(String... params) {

            try {

                // A new request object is created for each run, so getMessage in onPostExecute
                // reflects only this send.
                webService = new PainSessionRequest(getActivity());
                // The user name is sent ahead of the 22 form values. The returned value tells
                // success; getMessage gives the text shown to the user.
                return webService.send("addPain",
                        application.getPreferences().getString(getString(R.string.UserName), ""),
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
                        params[15],
                        params[16],
                        params[17],
                        params[18],
                        params[19],
                        params[20],
                        params[21]
                );

            } catch (Exception e) {
                // Errors are only logged. The null return below then makes onPostExecute show the
                // failure alert.
                e.printStackTrace();
            }
            // Reached only when sending throws. onPostExecute treats null as a failure.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            super.onPostExecute(result);

            // onDestroyView dismisses the progress dialog of a cancelled task instead.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            if (isCancelled())
                return;

            // A failed or refused add keeps the form as it is and only shows why.
            if (!Boolean.TRUE.equals(result)) {
                // Passes null when the request object was never created, leaving the message
                // choice to showFailureAlert.
                AppUtils.showFailureAlert(activity, webService == null ? null : webService.getMessage());
                return;
            }

            // On success, the server's message is shown in the dialog whose OK resets the form for
            // the next record.
            showAlert(activity, getString(R.string.app_name), webService.getMessage(), getString(android.R.string.ok));
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            progressDialog = AppUtils.showProgressDialog(activity, getString(R.string.please_wait), false);
        }
    }

    // Edits an existing pain record through the web service
    private class EditPainTask extends AsyncTask<String, Void, Boolean> {

        private ProgressDialog progressDialog;
        /**
         * Uses SessionRequest, not the PainSessionRequest used for adding, and is read by
         * onPostExecute in the same way.
         */
        private SessionRequest webService;

        @Override
        protected Boolean doInBackground(String... params) {

            try {
                webService = new SessionRequest(getActivity());
                // Same value order as AddPainTask, with painId appended to identify the record
                // being edited.
                return webService.submit("editPain",
                        application.getPreferences().getString(getString(R.string.UserName), ""),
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
                        params[15],
                        params[16],
                        params[17],
                        params[18],
                        params[19],
                        params[20],
                        params[21],
                        painId
                );

            } catch (Exception e) {
                // Logged only. The null result then makes onPostExecute show the failure alert
                // while the form stays as it was.
                e.printStackTrace();
            }
            // Reached only when sending throws. onPostExecute treats null as a failure.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            super.onPostExecute(result);

            // The dialog is dismissed before the cancel check, so a task that finishes normally
            // always clears it.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            if (isCancelled())
                return;

            // A failed or refused edit stays on the form and only shows why.
            if (!Boolean.TRUE.equals(result)) {
                // Same failure handling as AddPainTask: the server message is shown when the
                // request object exists.
                AppUtils.showFailureAlert(activity, webService == null ? null : webService.getMessage());
                return;
            }

            // Passes isNegativeBtnVisible as false, so the confirm dialog offers only OK.
            showConfirmDialog(activity, getString(R.string.app_name), webService.getMessage(), getString(android.R.string.ok), getString(android.R.string.cancel), false, false);
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // Shown for the whole network call and closed in onPostExecute or onDestroyView.
            progressDialog = AppUtils.showProgressDialog(activity, getString(R.string.please_wait), false);
        }
    }

    /**
     * Returns the live form object, not a copy, so a caller's changes go straight into what
     * submitPain reads. After setPainData, callers must fetch it again to see the new instance.
     */
    public ClinicVisitForm getPainData() {
        return painData;
    }
}
