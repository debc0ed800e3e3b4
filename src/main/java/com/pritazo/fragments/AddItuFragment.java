/*
 * Hosts a three-tab form (admission, patient, outcome) for one ITU admission record and saves it
 * to the server or, when offline and new, to a local database. The Type argument picks the mode:
 * for a new record the tabs are built at once, while for an existing record FetchItuTask loads it
 * by id first and setItuModel builds the tabs only after the data arrives. The single shared
 * AdmissionForm in ituData holds the values: getItuData hands out that same instance, saveItu
 * reads all 35 fields from it, and clearItuData resets it in place after a successful new save.
 * Each tab switch replaces the child fragment in fragment_add_itu_flContainer with a fresh
 * instance. The three AsyncTasks are kept in fields so onDestroyView can cancel them and close
 * their progress dialogs.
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
import com.pritazo.model.AdmissionForm;
import com.pritazo.utils.AppUtils;
import com.pritazo.webservice.AdmissionSubmitClient;
import com.pritazo.webservice.AnaesthesiaRecordFetcher;
import com.pritazo.webservice.ItuAdmissionRequest;

public class AddItuFragment extends Fragment implements View.OnClickListener
{
    /**
     * Set in onAttach; the context must be an Activity, and initViews further casts it to
     * MainTabGroupActivity.
     */
    private Activity activity;

    private TabLayout tabLayout;

    private AppCompatImageView saveIcon, addIcon, editIcon;

    private AppCompatTextView toolbarTitle;

    private TextView tabLayoutMargin;

    /**
     * ituId stays null and operationType stays empty when the fragment has no arguments; then
     * initViews matches neither mode and builds no tabs.
     */
    private String ituId, operationType = "";

    /**
     * Used only by FetchItuTask; the add and edit tasks keep their own dialogs.
     */
    private ProgressDialog progressDialog;

    /**
     * Private preferences file "ituID"; saveItu writes the local id of the last offline insert
     * under the key "Id".
     */
    private SharedPreferences preferences;

    private OnlineAnaesthesiaApplication application;
    private AnaesthesiaDatabase offlineStore;
    /**
     * The service objects are fields so onPostExecute can read getMessage() from the instance that
     * doInBackground created.
     */
    private AdmissionSubmitClient addService;
    private ItuAdmissionRequest editService;

    /**
     * Kept so onDestroyView can cancel whichever of the tasks was started; any of them may still
     * be null.
     */
    private FetchItuTask fetchTask;
    private EditItuTask editTask;
    private AddItuTask addTask;

    /**
     * Starts as an empty form and is replaced by the fetched record in view mode; clearItuData
     * mutates it rather than replacing it.
     */
    private AdmissionForm ituData = new AdmissionForm();

    /**
     * Sends a new record to the server on a background thread and reports the server's message.
     */
    private class AddItuTask extends AsyncTask<String, Void, Boolean>
    {
        private ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(String... param)
        {
            try
            {
                addService = new AdmissionSubmitClient(activity);

                // The call is positional: param[0] to param[34] must be in exactly the order
                // saveItu builds its array, so reordering either side shifts every later value
                // into the wrong field. The user name comes from the application preferences,
                // defaulting to an empty string.
                return addService.submit("addITU",
                        application.getPreferences().getString(getString(R.string.UserName), ""),
                        param[0], param[1], param[2], param[3], param[4], param[5], param[6], param[7]
                        , param[8], param[9], param[10], param[11], param[12], param[13], param[14], param[15], param[16], param[17]
                        , param[18], param[19], param[20], param[21], param[22], param[23], param[24], param[25], param[26], param[27]
                        , param[28], param[29], param[30], param[31], param[32], param[33], param[34]);

            }
            catch (Exception e)
            {
                e.printStackTrace();
                // onPostExecute takes a null result as a failure.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);

            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            if (isCancelled()) return;

            // Only a saved record clears the form; a failed or refused add keeps it as entered.
            if (Boolean.TRUE.equals(result))
                showAlertDialog(activity, getString(R.string.app_name), addService.getMessage(), getString(android.R.string.ok));
            else
                AppUtils.showFailureAlert(activity, addService.getMessage());

        }

        /**
         * Runs on the UI thread before doInBackground, so the dialog is visible for the whole
         * request.
         */
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            progressDialog = AppUtils.showProgressDialog(activity, getString(R.string.please_wait), false);
            progressDialog.show();
        }
    }

    /**
     * Updates an existing record on the server; the same 35 positional values as the add call are
     * followed by ituId, which identifies the record.
     */
    private class EditItuTask extends AsyncTask<String, Void, Boolean>
    {
        private ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(String... param)
        {
            try
            {
                editService = new ItuAdmissionRequest(activity);
                // ituId is passed last, after param[34]; it is the value read in onCreate, which
                // defaults to "0" when the argument is missing.
                return editService.send("editITU", application.getPreferences().getString(getString(R.string.UserName), ""),
                        param[0], param[1], param[2], param[3], param[4], param[5], param[6], param[7]
                        , param[8], param[9], param[10], param[11], param[12], param[13], param[14]
                        , param[15], param[16], param[17], param[18], param[19], param[20], param[21]
                        , param[22], param[23], param[24], param[25], param[26], param[27]
                        , param[28], param[29], param[30], param[31], param[32], param[33]
                        , param[34], ituId);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // Reached only when send throws; onPostExecute takes null as a failure.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);

            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            if (isCancelled()) return;

            // isCancelVisible is false here, so the dialog has only the OK button. Only a saved
            // edit goes back to the list; a failed or refused one keeps the form as it is.
            if (Boolean.TRUE.equals(result))
                showConfirmDialog(activity, getString(R.string.app_name), editService.getMessage(), getString(android.R.string.ok), getString(android.R.string.cancel), false, false);
            else
                AppUtils.showFailureAlert(activity, editService.getMessage());
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            progressDialog = AppUtils.showProgressDialog(activity, getString(R.string.please_wait), false);
            progressDialog.show();
        }
    }

    /**
     * Loads the record named by ituId for view mode; a null result means the request failed.
     */
    private class FetchItuTask extends AsyncTask<String, Void, AdmissionForm>
    {
        AnaesthesiaRecordFetcher fetchService = null;

        @Override
        protected AdmissionForm doInBackground(String... param)
        {
            fetchService = new AnaesthesiaRecordFetcher(activity);
            // param holds the id, the action name "getDetails" and the record kind "itu", as
            // passed from initViews. Nothing here catches an exception, unlike the other two
            // tasks.
            return fetchService.fetchRecord(application.getPreferences().getString(getString(R.string.UserName), ""), param[0], param[1], param[2]);

        }

        @Override
        protected void onPostExecute(AdmissionForm result)
        {
            super.onPostExecute(result);

            if (isCancelled()) return;

            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            // A failed request gives null: the user is told and the form goes back to the list.
            if (result == null)
            {
                AppUtils.showAlertDialog(activity, getString(R.string.app_name), getString(R.string.check_connection));
                getFragmentManager().popBackStack();
                return;
            }

            setItuModel(result);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // Stored in the outer progressDialog field, which is where onPostExecute and
            // onDestroyView look for it.
            progressDialog = AppUtils.showProgressDialog(activity, getString(R.string.please_wait), false);
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Cancels all three tasks so none of them reaches its dialogs or views once this runs. A
        // cancelled task skips its onPostExecute, so its progress dialog is dismissed here.
        AppUtils.cancelTask(fetchTask);

        AppUtils.cancelTask(editTask);

        AppUtils.cancelTask(addTask);

        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        if (editTask != null && editTask.progressDialog != null && editTask.progressDialog.isShowing())
            editTask.progressDialog.dismiss();
        if (addTask != null && addTask.progressDialog != null && addTask.progressDialog.isShowing())
            addTask.progressDialog.dismiss();
    }

    /**
     * Swaps the visible tab form inside this fragment's own container, with no back-stack entry,
     * so Back never steps between tabs.
     */
    private void replaceFragment(int container, Fragment fragment)
    {
        // A null fragment is ignored rather than passed to the transaction.
        if (fragment == null) return;

        try
        {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            // The tag is the simple class name; switchToEditMode finds the current tab form again
            // by that same tag.
            ft.replace(container, fragment, fragment.getClass().getSimpleName());
            // commit only schedules the transaction, so the fragment is not yet added when the
            // caller goes on; setupTabs relies on this when it sets the arguments afterwards.
            ft.commit();
        }
        catch (IllegalStateException e)
        {
            // The exception is passed on unchanged, so a commit made after state is saved still
            // fails the caller.
            throw e;
        }
    }

    /**
     * Returns the live instance, not a copy, so edits made through it are what saveItu later
     * sends; after setItuModel replaces the field, older references point to the previous form.
     */
    AdmissionForm getItuData()
    {
        return ituData;
    }

    /**
     * Shown after a successful new save, online or offline. It cannot be dismissed except by its
     * single button, so the reset below always runs before the user continues.
     */
    private void showAlertDialog(Activity activity, String title, String message, String positiveButton)
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

        alertDialog.setTitle(title);

        alertDialog.setCancelable(false);

        alertDialog.setMessage(message);

        alertDialog.setPositiveButton(positiveButton, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();

                // Resets the shared form to its defaults before any new tab form is created, so
                // the next form starts blank.
                clearItuData();

                // On tab 0, selecting it again would only call onTabReselected, which does
                // nothing, so a fresh admission form is placed directly. On another tab, selecting
                // tab 0 makes the tab listener build the new form.
                if (tabLayout.getSelectedTabPosition() == 0)
                {
                    ItuAdmissionFragment fragment = new ItuAdmissionFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString(getString(R.string.Type), getString(R.string.for_save_operation));
                    fragment.setArguments(bundle);
                    replaceFragment(R.id.fragment_add_itu_flContainer, fragment);
                }
                else
                {
                    tabLayout.getTabAt(0).select();
                }
            }
        });

        alertDialog.show();
    }

    /**
     * Shown after a successful edit. Its OK button leaves this form by popping the parent fragment
     * manager's back stack; the negative button is added only when isCancelVisible is true.
     */
    private void showConfirmDialog(Activity activity, String title, String message, String positiveButton, String negativeButton, boolean isCancelVisible, boolean isCancellable)
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

        alertDialog.setTitle(title);

        alertDialog.setCancelable(false);

        alertDialog.setMessage(message);

        alertDialog.setPositiveButton(positiveButton, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();

                getFragmentManager().findFragmentByTag(ItuViewFragment.class.getSimpleName());
                getFragmentManager().popBackStack();

            }
        });
        if (isCancelVisible)
        {
            alertDialog.setNegativeButton(negativeButton, new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
        }
        alertDialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View globalView = inflater.inflate(R.layout.fragment_add_itu, container, false);

        initViews(globalView);

        return globalView;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // Kept for dialogs, preferences and resources used from callbacks, including the
        // background tasks.
        this.activity = (Activity) context;
    }

    /**
     * Opens toFragment above this one in the parent container and hides whatever is shown there,
     * with a back-stack entry so Back removes it and shows the hidden fragment again. Returns
     * false without change if either fragment is null.
     */
    public boolean swapFragment(int containerId, Fragment fromFragment, Fragment toFragment)
    {
        if (fromFragment == null || toFragment == null)
            return false;

        try
        {
            FragmentManager manager = getFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();

            ft.add(containerId, toFragment, toFragment.getClass().getSimpleName());
            ft.addToBackStack(toFragment.getClass().getSimpleName());
            // findFragmentById runs at once, before the add is committed, so it returns the
            // fragment currently in the container rather than toFragment.
            ft.hide(manager.findFragmentById(containerId));
            ft.commit();

            return true;
        }
        catch (IllegalStateException e)
        {
            throw e;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getArguments() != null)
        {

            // Without arguments neither line runs and the fields keep their initial values.
            ituId = getArguments().getString(getString(R.string.itu_id), "0");
            operationType = getArguments().getString(getString(R.string.Type), getString(R.string.for_save_operation));

        }

    }

    /**
     * Initialize widgets.
     *
     * @param globalView
     */
    private void initViews(View globalView)
    {
        ((MainTabGroupActivity) activity).setTabsVisible(true);
        ((MainTabGroupActivity) activity).setToolbarVisible(true);
        // Acts as spacing above the tab form; view mode hides it until the fetched record arrives.
        tabLayoutMargin = (TextView) globalView.findViewById(R.id.fragment_add_itu_tabLayoutMargin);
        tabLayout = (TabLayout) globalView.findViewById(R.id.fragment_add_itu_tabLayout);

        View includedView = globalView.findViewById(R.id.fragment_add_itu_toolbar);
        toolbarTitle = includedView.findViewById(R.id.toolbar_common_tvTitle);
        saveIcon = includedView.findViewById(R.id.toolbar_common_ivIcon2);
        addIcon = includedView.findViewById(R.id.toolbar_common_ivIcon1);
        AppCompatImageView ivBack = includedView.findViewById(R.id.toolbar_common_ivBack);
        RelativeLayout rlParentView = includedView.findViewById(R.id.toolbar_common_rlParentView);
        editIcon = includedView.findViewById(R.id.toolbar_common_ivEdit);
        toolbarTitle.setText(getString(R.string.main_title_itu));
        rlParentView.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorGreenFF62B970));
        // The application object supplies the user-name preferences for all three tasks.
        application = (OnlineAnaesthesiaApplication) activity.getApplicationContext();
        preferences = activity.getSharedPreferences("ituID", Context.MODE_PRIVATE);
        offlineStore = new AnaesthesiaDatabase(activity);

        // New record: all tabs are built now and the empty shared form is used.
        if (operationType.equals(getString(R.string.for_save_operation)))
        {
            toolbarTitle.setText(getString(R.string.main_title_itu));
            saveIcon.setVisibility(View.VISIBLE);
            addIcon.setVisibility(View.VISIBLE);
            editIcon.setVisibility(View.GONE);
            setupTabs();
        }
        else if (operationType.equals(getString(R.string.for_view_operation)))
        {
            // Existing record: no add icon and no tabs yet; setItuModel builds the tabs once
            // FetchItuTask returns data.
            toolbarTitle.setText(R.string.itu_title_edit);
            saveIcon.setVisibility(View.VISIBLE);
            addIcon.setVisibility(View.GONE);
            editIcon.setVisibility(View.GONE);
            tabLayoutMargin.setVisibility(View.GONE);
            fetchTask = new FetchItuTask();
            // Order matches what FetchItuTask passes on: id, action, record kind.
            fetchTask.execute(new String[]{ituId, "getDetails", "itu"});
        }

        ivBack.setOnClickListener(this);
        addIcon.setOnClickListener(this);
        saveIcon.setOnClickListener(this);
        editIcon.setOnClickListener(this);
    }

    /**
     * Set up tabs.
     */
    private void setupTabs()
    {
        // addTab with true selects the first tab before the listener is registered below, so no
        // listener call happens for it and the first form is placed by hand further down.
        TabLayout.Tab mainTab = tabLayout.newTab();
        mainTab.setText(R.string.tag_admitted);
        tabLayout.addTab(mainTab, true);
        final TabLayout.Tab patientTab = tabLayout.newTab();
        patientTab.setText(R.string.tag_patient);
        tabLayout.addTab(patientTab, false);
        final TabLayout.Tab outcomeTab = tabLayout.newTab();
        outcomeTab.setText(R.string.tag_outcome);
        tabLayout.addTab(outcomeTab, false);


        for (int i = 0; i < tabLayout.getTabCount(); i++)
        {
            // Reaches into the TabLayout's own view tree: child 0 is the tab strip, child i its
            // tab view, and child 1 of that the label. The selected first tab gets the bold font
            // and the others regular.
            TextView textView = (TextView) ((LinearLayout) ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i)).getChildAt(1);
            textView.setTypeface(ResourcesCompat.getFont(activity, i == 0 ? R.font.proximanova_bold : R.font.proximanova_regular));
        }

        // The arguments are set after replaceFragment, which works because the transaction has
        // only been scheduled and the fragment is not yet added.
        Fragment fragment = new ItuAdmissionFragment();
        replaceFragment(R.id.fragment_add_itu_flContainer, fragment);
        Bundle args = new Bundle();
        args.putString(getString(R.string.Type), operationType);
        fragment.setArguments(args);

        // Set the "On tab changed" listener.
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
    }

    // Shows the form of the selected tab and updates the tab fonts.
    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener()
    {

        @Override
        public void onTabSelected(TabLayout.Tab tab)
        {

            TextView textView = (TextView) ((LinearLayout) ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(tab.getPosition())).getChildAt(1);
            // The newly selected label gets semi-bold, unlike the bold used for the first tab in
            // setupTabs.
            textView.setTypeface(ResourcesCompat.getFont(activity, R.font.proximanova_semi_bold));

            AppUtils.hideSoftKeyboard(activity, getView());
            Fragment fragment = null;
            Bundle args = null;

            // Each selection creates a new instance, and the replace destroys the old one, so
            // nothing held only by the previous tab form survives a switch.
            if (tab.getPosition() == 0)
            {
                fragment = new ItuAdmissionFragment();
                args = new Bundle();
            }
            else if (tab.getPosition() == 1)
            {
                fragment = new AddItuPatientFragment();
                args = new Bundle();
            }
            else if (tab.getPosition() == 2)
            {
                fragment = new AddItuOutcomeFragment();
                args = new Bundle();
            }
            else
            {
                // Only positions 0 to 2 exist; any other position leaves the current form in
                // place.
                return;
            }

            // Passes the current mode, so after switchToEditMode new tab forms get the edit type.
            args.putString(getString(R.string.Type), operationType);
            fragment.setArguments(args);
           replaceFragment(R.id.fragment_add_itu_flContainer, fragment);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab)
        {

            TextView textView = (TextView) ((LinearLayout) ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(tab.getPosition())).getChildAt(1);
            textView.setTypeface(ResourcesCompat.getFont(activity, R.font.proximanova_regular));
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab)
        {

        }

    };

    private void saveItu(Activity activity, String title, String message,
                         String positive, String negative, boolean isCancelVisible, boolean isCancel)
    {
        // All values are read at call time from the shared form, so whatever the tab forms have
        // stored into it is what gets sent or stored.
        String notes = ituData.getNotes(), ward = ituData.getWard(), consultant = ituData.getConsultant(),
                wardReview = ituData.getWardReview(), referrer = ituData.getReferrer(),
                comments = ituData.getComments(), breathingSupport = ituData.getBreathingSupport(),
                surgeon = ituData.getSurgeon(), procedure = ituData.getProcedure(), diagnosis = ituData.getDiagnosis(),
                allergies = ituData.getAllergies(), weight = ituData.getWeight(), height = ituData.getHeight(),
                smoker = ituData.getSmoker(), alcohol = ituData.getAlcohol(), medication = ituData.getMedication(),
                previousSurgery = ituData.getPreviousSurgery(), asa = ituData.getAsa(), consent = ituData.getConsent(),
                postOp = ituData.getPostOp(), complications = ituData.getComplications(), discharge = ituData.getDischarge(),
                followUp = ituData.getFollowUp(), reviewer = ituData.getReviewer(), priority = ituData.getPriority(),
                outcome = ituData.getOutcome(), pain = ituData.getPain(), nausea = ituData.getNausea(),
                dischargeDate = ituData.getDischargeDate(), sedation = ituData.getSedation(), airway = ituData.getAirway(),
                bloodPressure = ituData.getBloodPressure(), heartRate = ituData.getHeartRate(), oxygen = ituData.getOxygen(),
                status = ituData.getStatus();

        if (AppUtils.isNetworkAvailable(activity))
        {
            // Both view and edit mode refer to a record that already exists, so they update it by
            // id; every other type, including an empty one, adds a new record.
            if (operationType.equalsIgnoreCase(getString(R.string.for_view_operation)) || operationType.equalsIgnoreCase(getString(R.string.for_edit_operation)))
            {
                editTask = new EditItuTask();
                // The array order here defines the positions read by EditItuTask and must stay in
                // step with the send call.
                editTask.execute(new String[]{
                        notes, ward, consultant, wardReview, referrer,
                        comments, breathingSupport, surgeon, procedure, diagnosis,
                        postOp, allergies, complications, weight, discharge, height,
                        followUp, smoker, reviewer, alcohol, priority,
                        medication, outcome, previousSurgery, pain, asa,
                        nausea, consent, dischargeDate, sedation, airway, bloodPressure,
                        heartRate, oxygen, status});
            }
            else
            {
                addTask = new AddItuTask();
                // Same order as the edit array; AddItuTask reads it by position.
                addTask.execute(new String[]{
                        notes, ward, consultant, wardReview, referrer,
                        comments, breathingSupport, surgeon, procedure, diagnosis,
                        postOp, allergies, complications, weight, discharge, height,
                        followUp, smoker, reviewer, alcohol, priority,
                        medication, outcome, previousSurgery, pain, asa,
                        nausea, consent, dischargeDate, sedation, airway, bloodPressure,
                        heartRate, oxygen, status});
            }
        }


        else if (operationType.equalsIgnoreCase(getString(R.string.for_view_operation)) || operationType.equalsIgnoreCase(getString(R.string.for_edit_operation)))
        {
            // No network for a fetched record: the offline store and the sync only add new
            // records, so storing it would make a copy. Nothing is stored and the form keeps its
            // values.
            AppUtils.showAlertDialog(activity, getString(R.string.app_name), getString(R.string.check_connection));
        }
        else
        {
            // No network: keep the record locally.
            offlineStore.insertItu(
                    notes, ward, consultant, wardReview, referrer,
                    comments, breathingSupport, surgeon, procedure, diagnosis,
                    postOp, allergies, complications, weight, discharge, height,
                    followUp, smoker, reviewer, alcohol, priority,
                    medication, outcome, previousSurgery, pain, asa,
                    nausea, consent, dischargeDate, sedation, airway, bloodPressure,
                    heartRate, oxygen, status);

            // The alert's OK button resets the form; the values were already passed to insertItu
            // above.
            showAlertDialog(activity, getString(R.string.app_name), getString(R.string.offline_message), getString(android.R.string.ok));

            // The id read back after the insert is written to the "ituID" preferences; commit
            // writes it before returning.
            String id = offlineStore.getLastObstetricId();
            SharedPreferences.Editor preferencesEditor = preferences.edit();
            preferencesEditor.putString("Id", id);
            preferencesEditor.commit();
        }

    }

    /**
     * Shows the fetched record and sets up the tabs.
     */
    private void setItuModel(AdmissionForm admissionForm)
    {
        // Replaces the shared form, so tab forms created from here on get the fetched values.
        ituData = admissionForm;
        // Undoes the hiding done in initViews for view mode.
        tabLayoutMargin.setVisibility(View.VISIBLE);
        setupTabs();
    }

    /**
     * Called when the edit icon is clicked.
     */
    private void switchToEditMode()
    {
        // Changes where the next save goes (EditItuTask) and the Type given to tab forms created
        // later.
        operationType = getString(R.string.for_edit_operation);         // Change the operation type
        // Only the form currently in the container is unlocked; forms for other tabs are created
        // afresh on selection and receive the edit type through their arguments.
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.fragment_add_itu_flContainer);
        if (fragment != null)
        {
            if (fragment instanceof ItuAdmissionFragment)
            {
                // Found again by the simple class name, the tag replaceFragment gave it.
                ItuAdmissionFragment itu = (ItuAdmissionFragment) getChildFragmentManager().findFragmentByTag(ItuAdmissionFragment.class.getSimpleName());
                itu.setFormDisabled(false);
            }
            else if (fragment instanceof AddItuPatientFragment)
            {
                AddItuPatientFragment patient = (AddItuPatientFragment) getChildFragmentManager().findFragmentByTag(AddItuPatientFragment.class.getSimpleName());
                patient.setFieldsDisabled(false);
            }
            else if (fragment instanceof AddItuOutcomeFragment)
            {
                AddItuOutcomeFragment outcome = (AddItuOutcomeFragment) getChildFragmentManager().findFragmentByTag(AddItuOutcomeFragment.class.getSimpleName());
                outcome.setFieldsDisabled(false);
            }
        }
    }

    /**
     * Resets every field to its blank default: "Nil" for most history fields, empty text for the
     * outcome fields, and fixed starting values for ward, ward review, breathing support and
     * status. Since it mutates the shared instance, any holder of getItuData sees the reset too.
     */
    private void clearItuData()
    {
        ituData.setNotes("");
        ituData.setWard("Ward");
        ituData.setConsultant("Nil");
        ituData.setWardReview("Ward review");
        ituData.setReferrer("Nil");
        ituData.setComments("");
        ituData.setBreathingSupport("CPAP");
        ituData.setSurgeon("Nil");
        ituData.setProcedure("Nil");
        ituData.setDiagnosis("Nil");
        ituData.setAllergies("Nil");
        ituData.setWeight("Nil");
        ituData.setHeight("Nil");
        ituData.setSmoker("Nil");
        ituData.setAlcohol("Nil");
        ituData.setMedication("Nil");
        ituData.setPreviousSurgery("Nil");
        ituData.setAsa("Nil");
        ituData.setConsent("Nil");
        ituData.setPostOp("");
        ituData.setComplications("");
        ituData.setDischarge("");
        ituData.setFollowUp("");
        ituData.setReviewer("");
        ituData.setPriority("");
        ituData.setOutcome("");
        ituData.setPain("");
        ituData.setNausea("");
        ituData.setDischargeDate("");
        ituData.setSedation("");
        ituData.setAirway("");
        ituData.setBloodPressure("");
        ituData.setHeartRate("");
        ituData.setOxygen("");
        ituData.setStatus("Not yet known");
    }

    @Override
    public void onClick(View v)
    {
        // Hides the keyboard first so it does not stay over a dialog or a new screen.
        AppUtils.hideSoftKeyboard(activity, v);

        switch (v.getId())
        {
            case R.id.toolbar_common_ivIcon1:
                // Opens ItuViewFragment over this form in the activity's container; Back returns
                // here with the form's state kept.
                swapFragment(R.id.activity_main_tab_group_flContainer, this, new ItuViewFragment());
                break;

            case R.id.toolbar_common_ivBack:
                // Leaves the form without saving.
                getFragmentManager().popBackStack();
                break;

            case R.id.toolbar_common_ivIcon2:
                String comments = ituData.getComments();

                // Saving is refused while the comments field is empty; the alert calls that field
                // the presentation text.
                if (!comments.equals(""))
                {
                    saveItu(activity, getString(R.string.app_name), getString(R.string.alert_dialog_save), getString(R.string.save_msg), getString(android.R.string.cancel), true, false);
                }
                else
                {
                    AppUtils.showAlertDialog(activity, getString(R.string.app_name), "Presentation text field is empty.");
                }
                break;

            case R.id.toolbar_common_ivEdit:
                // The edit icon turns a read-only record into an editable one: both action icons
                // are shown and the edit icon itself is hidden.
                saveIcon.setVisibility(View.VISIBLE);
                addIcon.setVisibility(View.VISIBLE);
                editIcon.setVisibility(View.GONE);
                toolbarTitle.setText(getString(R.string.itu_title_edit));
                switchToEditMode();
                break;
        }
    }
}
