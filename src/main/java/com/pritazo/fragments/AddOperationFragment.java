/*
 * Hosts a three-tab screen for one operation record: it adds a new case, views and edits a loaded
 * one, or builds a search filter. The type argument picks the mode in initViews. View mode loads
 * the record with LoadOperationTask before any tab is built, filter mode fills in filter tabs, and
 * save mode first restores a pending add from SharedPreferences. Each tab swaps a child fragment,
 * and getOperation hands out the shared SurgeryForm they work on. submitOperation checks the
 * times, converts dates and then saves online with AddOperationTask or EditOperationTask, or
 * offline into AnaesthesiaDatabase; onDestroyView cancels those tasks and closes their dialogs.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.pritazo.OnlineAnaesthesiaApplication;
import com.pritazo.R;
import com.pritazo.activities.MainTabGroupActivity;
import com.pritazo.db.AnaesthesiaDatabase;
import com.pritazo.model.SurgeryForm;
import com.pritazo.utils.AppUtils;
import com.pritazo.webservice.CaseRecordFetcher;
import com.pritazo.webservice.OperationRecordRequest;
import com.pritazo.webservice.OperationSubmitClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Handles its own toolbar clicks: initViews registers this fragment as the click listener on all
 * five toolbar icons, and onClick dispatches on the view id.
 */
public class AddOperationFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    /**
     * The single model every mode reads and writes; setOperation swaps in the loaded record in
     * view mode, and getOperation returns this same instance rather than a copy.
     */
    private SurgeryForm operation = new SurgeryForm();
    /**
     * Mode string from the arguments, compared in initViews, submitOperation and the tab listener;
     * enableEditing switches it to the edit value so a later submit takes the edit path.
     */
    private String type = "";
    /**
     * isFilter is set only by initViews in filter mode; hasCases is recomputed on each search;
     * resetOnAdd mirrors the reset box of the add-another dialog; isFromView is read from the
     * arguments; keepStartTime, once true, makes every later general tab receive time and
     * speciality values.
     */
    private boolean isFilter = false, hasCases = false, resetOnAdd = false, isFromView, keepStartTime = false;
    private TabLayout tabLayout;
    /**
     * Built in initViews: dateFormat gives the year-month-day text sent out, displayDateFormat
     * reads the day/month/year text typed in, and timeFormat reads 24-hour times such as 09:30.
     */
    private SimpleDateFormat dateFormat, displayDateFormat, timeFormat;
    private Activity activity;
    private AnaesthesiaDatabase localDb;
    /**
     * The three task fields stay null until their task starts and are kept so onDestroyView can
     * cancel whichever ones exist.
     */
    private EditOperationTask editTask;
    private AddOperationTask addTask;
    private LoadOperationTask loadTask;
    /**
     * Belongs to LoadOperationTask but lives on the fragment, so onDestroyView can dismiss it when
     * the cancelled task never reaches onPostExecute.
     */
    private ProgressDialog loadingDialog;
    /**
     * Hidden in view mode until the record arrives; setOperation shows it again.
     */
    private TextView tabBottomMargin;
    private AppCompatImageView saveIcon, firstIcon;
    private AppCompatTextView titleText;
    private ImageView editIcon;
    private OnlineAnaesthesiaApplication app;
    /**
     * settingsPrefs is assigned only in save mode, which is the only mode that calls
     * restorePendingOperation; operationPrefs keeps the id of the last record stored offline under
     * the key Id.
     */
    private SharedPreferences settingsPrefs,operationPrefs;
    /**
     * Read from the arguments with "0" as the default; it is the first load parameter and the last
     * value sent with an edit.
     */
    private String operationId;

    private ArrayList<String> choices, cases;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView has to be set before initViews, which looks up every toolbar and tab view
        // through it.
        rootView = inflater.inflate(R.layout.fragment_add_operations, container, false);
        initViews();
        return rootView;
    }

    /**
     * Swap child fragments.
     *
     * @param containerId   Container ID.
     * @param fromFragement Pass the instance of the current shown fragment.
     * @param toFragement   Pass the instance of the target fragment.
     * @return Returns the success boolean value.
     */
    public boolean swapFragment(int containerId, Fragment fromFragement, Fragment toFragement) {
        // With a null fragment nothing is committed and false comes back.
        if (fromFragement == null || toFragement == null) {
            return false;
        }
        try {
            // Uses the manager that hosts this fragment, not the child manager, so the new screen
            // goes into the activity container over this one.
            FragmentManager fManager = this.getFragmentManager();
            FragmentTransaction fTransaction = fManager.beginTransaction();
            // The target is added and the current fragment hidden rather than replaced, so this
            // form keeps its view state and shows again when the back stack pops; the class simple
            // name is both the tag and the back stack entry name.
            fTransaction.add(containerId, toFragement, toFragement.getClass().getSimpleName());
            fTransaction.addToBackStack(toFragement.getClass().getSimpleName());
            fTransaction.hide(fManager.findFragmentById(containerId));
            fTransaction.commit();
        } catch (IllegalStateException e) {
            throw e;
        }
        return true;
    }

    /**
     * Opens the list without any filter keys and with IsFromSearch false, unlike searchOperations.
     */
    private void showOperationList() {
        Fragment operationsFragment = new OperationListFragment();
        Bundle args = new Bundle();
        args.putBoolean("IsFromSearch", false);
        operationsFragment.setArguments(args);
        swapFragment(R.id.activity_main_tab_group_flContainer, this, operationsFragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With arguments the missing keys fall back to "0", the save-mode string and false; with
        // no arguments operationId stays null and isFromView stays false.
        if (getArguments() != null) {
            operationId = getArguments().getString(getString(R.string.operation_id), "0");
            type = getArguments().getString(getString(R.string.Type), getString(R.string.for_save_operation));
            isFromView = getArguments().getBoolean("keyIsFromView", false);
        } else {
            type = "SAVE_OPERATION";
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached for dialogs, preferences and fonts; the cast assumes the host context is an
        // Activity.
        activity = (Activity) context;
    }

    @Override
    public void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Every task is cancelled before its dialog is checked; the existing note below explains
        // why the dialogs are dismissed here.
        AppUtils.cancelTask(editTask);
        AppUtils.cancelTask(addTask);
        AppUtils.cancelTask(loadTask);
        // A cancelled task skips its onPostExecute, so its dialog is dismissed here.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (addTask != null && addTask.progressDialog != null && addTask.progressDialog.isShowing()) {
            addTask.progressDialog.dismiss();
        }
        if (editTask != null && editTask.progressDialog != null && editTask.progressDialog.isShowing()) {
            editTask.progressDialog.dismiss();
        }
    }

    /**
     * Sets the operations fragment tabs.
     */
    private void setupTabs() {
        // The first tab is added already selected, before the listener is attached at the end of
        // this method, so no onTabSelected fires for it and the first child fragment is placed by
        // hand below.
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setText(R.string.tag_genral);
        tabLayout.addTab(tab, true);

        tab = tabLayout.newTab();
        tab.setText(R.string.tag_patient);
        tabLayout.addTab(tab, false);

        tab = tabLayout.newTab();
        tab.setText(R.string.tag_anaesthetic);
        tabLayout.addTab(tab, false);

        // Changing the tab's font family.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // Reaches into the TabLayout view tree: child 0 is the tab strip, each tab view is a
            // LinearLayout, and its child 1 is the label; any other layout would make these casts
            // throw.
            TextView tvTemp = (TextView) ((LinearLayout) ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i)).getChildAt(1);
            tvTemp.setTypeface(ResourcesCompat.getFont(activity, (i == 0) ? R.font.proximanova_bold : R.font.proximanova_regular));
        }

        // Filter mode gets a GeneralFilterFragment with no arguments, while the form gets the
        // current type so it can set itself up for add or view.
        Fragment addOperationFragment;
        if (isFilter) {
            addOperationFragment = new GeneralFilterFragment();
        } else {
            addOperationFragment = new OperationFormFragment();
            Bundle args = new Bundle();
            args.putString(getString(R.string.Type), type);
            addOperationFragment.setArguments(args);
        }
        replaceFragment(R.id.fragment_add_operation_flContainer, addOperationFragment);

        tabLayout.addOnTabSelectedListener(tabSelectedListener);
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden before every toolbar action, so a submit or search does not start
        // with the keyboard still open.
        AppUtils.hideSoftKeyboard(activity, view);

        switch (view.getId()) {
            case R.id.toolbar_common_ivIcon1:
                showOperationList();
                break;

            case R.id.toolbar_common_ivIcon2:
                submitOperation();
                break;

            case R.id.toolbar_common_ivBack:
                getFragmentManager().popBackStack();
                break;

            // Edit turns a view into an edit: the save and first icons appear, the edit icon goes,
            // the title changes and enableEditing unlocks the shown tab.
            case R.id.toolbar_common_ivEdit:
                saveIcon.setVisibility(View.VISIBLE);
                firstIcon.setVisibility(View.VISIBLE);
                editIcon.setVisibility(View.GONE);
                titleText.setText(this.getString(R.string.operation_title_edit));

                enableEditing();

                break;

            case R.id.toolbar_common_ivSearch:
                searchOperations();
                break;
        }
    }

    /**
     * Builds a dialog that cannot be cancelled; the positive button alone decides whether the form
     * stays for another case or the back stack is popped.
     */
    public void showConfirmDialog(final Activity activity, String title, String message, String buttonTextYes, String buttonTextNo, boolean isTwoButtons, final boolean isVerified, final boolean IsAddAgain) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(title);
        dialog.setCancelable(false);
        dialog.setMessage(message);

        dialog.setPositiveButton(buttonTextYes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
                getFragmentManager().findFragmentByTag(OperationListFragment.class.getSimpleName());
                // Add again without reset saves the case as pending and goes back to the general
                // tab; with reset the pending add is cleared and the screen closes; without add
                // again the screen simply closes.
                if (IsAddAgain) {
                    if (!resetOnAdd) {
                        savePendingOperation();
                        keepStartTime = true;
                        // Selecting tab 0 runs onTabSelected only when another tab is current;
                        // because keepStartTime is now true, the rebuilt general form gets the
                        // time and speciality values.
                        tabLayout.getTabAt(0).select();
                    } else {
                        clearPendingAdd();
                        getFragmentManager().popBackStack();
                    }
                } else {
                    getFragmentManager().popBackStack();

                }
            }
        });
        // The second button only closes the dialog, leaving the form as it was.
        if (isTwoButtons) {
            dialog.setNegativeButton(buttonTextNo, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
    }

    /**
     * Only the flag is reset; the saved field values stay in the file, but initViews restores them
     * only while the flag is true.
     */
    private void clearPendingAdd() {
        SharedPreferences pref;
        pref = activity.getSharedPreferences(this.getString(R.string.pref), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(this.getString(R.string.pref_is_add_operation), false);
        editor.apply();
    }

    private void savePendingOperation() {
        // Each key written here is read back by
        // restorePendingOperation, so moving a key to another getter means moving it there too.
        SharedPreferences pref;
        pref = activity.getSharedPreferences(this.getString(R.string.pref), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // This flag is what makes the next save-mode initViews call restorePendingOperation.
        editor.putBoolean(this.getString(R.string.pref_is_add_operation), true);
        editor.putString(this.getString(R.string.pref_add_operation_specaility), operation.getReferrer());
        editor.putString(this.getString(R.string.pref_add_operation_operations), operation.getOperationDate());
        editor.putString(this.getString(R.string.pref_add_operation_supervision), operation.getClinicCode());
        editor.putString(this.getString(R.string.pref_add_operation_teaching), operation.getSurgeon());
        editor.putString(this.getString(R.string.pref_add_operation_sex), operation.getGender());
        editor.putString(this.getString(R.string.pref_add_operation_asa), operation.getAsaCode());
        editor.putString(this.getString(R.string.pref_add_operation_organisation), operation.getHospital());
        editor.putString(this.getString(R.string.pref_add_operation_priority), operation.getAdmissionType());
        editor.putString(this.getString(R.string.pref_add_operation_anaesthesia), operation.getDiagnosis());
        editor.putString(this.getString(R.string.pref_add_operation_regional_block_1), operation.getProcedureName());
        editor.putString(this.getString(R.string.pref_add_operation_regional_block_2), operation.getComplication());
        editor.putString(this.getString(R.string.pref_add_operation_procedure_1), operation.getDischarge());
        editor.putString(this.getString(R.string.pref_add_operation_procedure_2), operation.getFollowUp());
        editor.putString(this.getString(R.string.pref_add_operation_procedure_3), operation.getAllergy());
        editor.putString(this.getString(R.string.pref_add_operation_procedure_4), operation.getMedication());
        editor.putString(this.getString(R.string.pref_add_operation_procedure_5), operation.getComorbidity());
        editor.apply();
    }

    /**
     * Reads the same "pref" file through settingsPrefs, so it must run after initViews assigns it;
     * a key that was never written gives an empty string.
     */
    private void restorePendingOperation() {
        operation.setReferrer(settingsPrefs.getString(this.getString(R.string.pref_add_operation_specaility), ""));
        operation.setOperationDate(settingsPrefs.getString(this.getString(R.string.pref_add_operation_operations), ""));
        operation.setClinicCode(settingsPrefs.getString(this.getString(R.string.pref_add_operation_supervision), ""));
        operation.setSurgeon(settingsPrefs.getString(this.getString(R.string.pref_add_operation_teaching), ""));
        operation.setGender(settingsPrefs.getString(this.getString(R.string.pref_add_operation_sex), ""));
        operation.setVisitNumber(settingsPrefs.getString(this.getString(R.string.pref_add_operation_asa), ""));
        operation.setHospital(settingsPrefs.getString(this.getString(R.string.pref_add_operation_organisation), ""));
        operation.setAdmissionType(settingsPrefs.getString(this.getString(R.string.pref_add_operation_priority), ""));
        operation.setDiagnosis(settingsPrefs.getString(this.getString(R.string.pref_add_operation_anaesthesia), ""));
        operation.setProcedureName(settingsPrefs.getString(this.getString(R.string.pref_add_operation_regional_block_1), ""));
        operation.setComplication(settingsPrefs.getString(this.getString(R.string.pref_add_operation_regional_block_2), ""));
        operation.setDischarge(settingsPrefs.getString(this.getString(R.string.pref_add_operation_procedure_1), ""));
        operation.setFollowUp(settingsPrefs.getString(this.getString(R.string.pref_add_operation_procedure_2), ""));
        operation.setAllergy(settingsPrefs.getString(this.getString(R.string.pref_add_operation_procedure_3), ""));
        operation.setMedication(settingsPrefs.getString(this.getString(R.string.pref_add_operation_procedure_4), ""));
        operation.setComorbidity(settingsPrefs.getString(this.getString(R.string.pref_add_operation_procedure_5), ""));
    }

    /**
     * Builds the search arguments for OperationListFragment: each choice field that is empty or
     * equal to Any is sent as the wildcard "*", so a gender of Any becomes sex "*" while any other
     * value goes through unchanged.
     */
    private void searchOperations() {
        Fragment fragmentOperations = new OperationListFragment();
        Bundle argData = new Bundle();
        if (operation.getClinicCode().equals("") || operation.getClinicCode().equals("Any")) {
            argData.putString("supervision", "*");
        } else {
            argData.putString("supervision", operation.getClinicCode());
        }
        if (operation.getSurgeon().equals("") || operation.getSurgeon().equals("Any")) {
            argData.putString("teaching", "*");
        } else {
            argData.putString("teaching", operation.getSurgeon());
        }
        if (operation.getAsaCode().equals("") || operation.getAsaCode().equals("Any")) {
            argData.putString("ASA", "*");
        } else {
            argData.putString("ASA", operation.getAsaCode());
        }
        if (operation.getHospital().equals("") || operation.getHospital().equals("Any")) {
            argData.putString("organization", "*");
        } else {
            argData.putString("organization", operation.getHospital());
        }
        if (operation.getAdmissionType().equals("") || operation.getAdmissionType().equals("Any")) {
            argData.putString("priority", "*");
        } else {
            argData.putString("priority", operation.getAdmissionType());
        }
        if (operation.getReferrer().equals("") || operation.getReferrer().equals("Any")) {
            argData.putString("speciality", "*");
        } else {
            argData.putString("speciality", operation.getReferrer());
        }
        if (operation.getDiagnosis().equals("") || operation.getDiagnosis().equals("Any")) {
            argData.putString("anaesthetic", "*");
        } else {
            argData.putString("anaesthetic", operation.getDiagnosis());
        }
        if (operation.getProcedureName().equals("") || operation.getProcedureName().equals("Any")) {
            argData.putString("block", "*");
        } else {
            argData.putString("block", operation.getProcedureName());
        }
        if (operation.getDischarge().equals("") || operation.getDischarge().equals("Any")) {
            argData.putString("procedure", "*");
        } else {
            argData.putString("procedure", operation.getDischarge());
        }

        // hasCases is true when a cases value is entered and false when it is empty.
        if (!operation.getConsent().equals("")) {
            hasCases = true;
        } else {
            hasCases = false;
        }

        // An empty value is written back into the shared form, not just into the arguments, and is
        // then sent as bornAfter.
        if (operation.getLocation().equals("")) {
            operation.setLocation("1990-01-01");
        }

        if (operation.getGender().equals("") || operation.getGender().equals("Any")) {
            argData.putString("sex", "*");
        } else {
            argData.putString("sex", operation.getGender());
        }
        // Times, dates and the cases value are sent as they are, even when empty.
        argData.putString("endDate", operation.getTheatre());
        argData.putString("finishBeforeTime", operation.getAnaesthesiaType());
        argData.putString("startAfterTime", operation.getSummary());
        argData.putString("startDate", operation.getOutcome());
        argData.putString("bornAfter", operation.getLocation());
        argData.putString("cases", operation.getConsent());
        // IsFromSearch true sets this list apart from the one opened by showOperationList.
        argData.putBoolean("IsCases", hasCases);
        argData.putBoolean("IsFromSearch", true);
        fragmentOperations.setArguments(argData);
        swapFragment(R.id.activity_main_tab_group_flContainer, this, fragmentOperations);
    }

    /**
     * Tab selected listener class.
     */
    TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            // Puts the leaving tab back to the regular font, through the same view path as
            // setupTabs.
            LinearLayout linearLayout = (LinearLayout) ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(tab.getPosition());
            TextView textView = (TextView) linearLayout.getChildAt(1);
            textView.setTypeface(ResourcesCompat.getFont(activity, R.font.proximanova_regular));
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            LinearLayout linearLayout = (LinearLayout) ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(tab.getPosition());
            TextView textView = (TextView) linearLayout.getChildAt(1);
            textView.setTypeface(ResourcesCompat.getFont(activity, R.font.proximanova_semi_bold));
            AppUtils.hideSoftKeyboard(activity, getView());
            Fragment operationFragment = null;
            Bundle args;
            // Positions 0, 1 and 2 map to the general, patient and anaesthetic fragments, in
            // filter or form versions; any other position leaves the fragment null, and
            // replaceFragment then does nothing.
            if (tab.getPosition() == 0) {
                if (isFilter) {
                    operationFragment = new GeneralFilterFragment();
                } else {
                    operationFragment = new OperationFormFragment();
                    args = new Bundle();
                    args.putString(AddOperationFragment.this.getString(R.string.Type), type);
                    // The value submitOperation sends as the end time (getAnaesthesiaType) is
                    // passed as bundleStartTime, together with the speciality.
                    if (keepStartTime) {
                        args.putString("bundleStartTime", operation.getAnaesthesiaType());
                        args.putString("bundleSpeciality", operation.getReferrer());
                    }
                    operationFragment.setArguments(args);
                }
            } else if (tab.getPosition() == 1) {
                if (isFilter) {
                    operationFragment = new PatientFilterFragment();
                } else {
                    operationFragment = new AddOperationPatientFragment();
                    args = new Bundle();
                    args.putString(AddOperationFragment.this.getString(R.string.Type), type);
                    operationFragment.setArguments(args);
                }
            } else if (tab.getPosition() == 2) {
                if (isFilter) {
                    operationFragment = new FilterAnaestheticFragment();
                } else {
                    operationFragment = new OperationAnaestheticFragment();
                    args = new Bundle();
                    args.putString(AddOperationFragment.this.getString(R.string.Type), type);
                    operationFragment.setArguments(args);
                }
            }
            replaceFragment(R.id.fragment_add_operation_flContainer, operationFragment);
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    /**
     * Validates the form and saves the operation online, or locally when offline if it is a new
     * case.
     */
    public void submitOperation() {
        // The date comes from getPatientName, the start time from getSummary and the end time from
        // getAnaesthesiaType; the names in this method follow what each value is sent as.
        String operationDate = operation.getPatientName();
        String anaesthesiaStartTime = operation.getSummary();
        String anaesthesiaEndTime = operation.getAnaesthesiaType();
        String supervision = operation.getClinicCode();
        String teaching = operation.getSurgeon();
        String organization = operation.getHospital();
        String dateOfBirth = operation.getLocation();
        String gender = operation.getGender();
        String asa = operation.getAsaCode();
        String priority = operation.getAdmissionType();
        String speciality = operation.getReferrer();
        String operationTitle = operation.getOperationDate().trim();
        String anaesthetic = operation.getDiagnosis();
        String regionalBlock1 = operation.getProcedureName();
        String regionalBlock2 = operation.getComplication();
        String procedure1 = operation.getDischarge();
        String procedure2 = operation.getFollowUp();
        String procedure3 = operation.getAllergy();
        String procedure4 = operation.getMedication();
        String procedure5 = operation.getComorbidity();
        String notes = operation.getNotes();

        // The title is stored as a recent entry before the times are checked, so a submit that is
        // later turned down still records it.
        if (!operationTitle.equals("")) {
            localDb.insertRecentOperation(operationTitle);
        }

        // Changing date in yyyy-MM-dd format.
        if (operationDate != null && !operationDate.equals("")) {
            try {
                Date date = displayDateFormat.parse(operationDate);
                operationDate = dateFormat.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // A birth date that does not parse leaves dob null, so the typed text is sent unchanged.
        Date dob = null;
        try {
            dob = displayDateFormat.parse(dateOfBirth);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (dob != null) {
            dateOfBirth = dateFormat.format(dob);
        }

        Date time1 = null, time2 = null;

        // Both times share one try, so if the start time fails the end time is not parsed and
        // stays null.
        try {
            time1 = timeFormat.parse(anaesthesiaStartTime);
            time2 = timeFormat.parse(anaesthesiaEndTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A time that does not parse is treated like an end time before the start time.
        if (time1 == null || time2 == null || time2.before(time1)) {
            Toast.makeText(activity, R.string.alert_end_time_greater_than_start_time, Toast.LENGTH_SHORT).show();
        } else {

            if (AppUtils.isNetworkAvailable(getActivity())) {

                // The view and edit modes both update an existing record, and the end time gets
                // ":59" added, so 10:15 is sent as 10:15:59; an add sends the end time as it is.
                if (type.equalsIgnoreCase(getString(R.string.for_view_operation)) || type.equalsIgnoreCase(getString(R.string.for_edit_operation))) {
                    editTask = new EditOperationTask(operationTitle);
                    // The twenty values go in a fixed order that the task bodies index by number;
                    // the task inserts the title between params[10] and params[11].
                    editTask.execute(operationDate, anaesthesiaStartTime, anaesthesiaEndTime + ":59", supervision, teaching, organization, dateOfBirth, gender, asa, priority, speciality, anaesthetic,
                            regionalBlock1, regionalBlock2, notes, procedure1, procedure2, procedure3, procedure4, procedure5);
                } else {
                    addTask = new AddOperationTask(operationTitle);
                    addTask.execute(operationDate, anaesthesiaStartTime, anaesthesiaEndTime, supervision, teaching, organization,
                            dateOfBirth, gender, asa, priority, speciality, anaesthetic, regionalBlock1, regionalBlock2,
                            notes, procedure1, procedure2, procedure3, procedure4, procedure5);
                }
            } else if (type.equalsIgnoreCase(getString(R.string.for_view_operation)) || type.equalsIgnoreCase(getString(R.string.for_edit_operation))) {
                // The offline store only adds new records, so a record opened from the list is not
                // saved offline.
                AppUtils.showAlertDialog(activity, getString(R.string.app_name), getString(R.string.check_connection));
            } else {

                // The offline insert takes the title fourth and the notes last, a different order
                // from the online argument list.
                localDb.insertOperation(operationDate, anaesthesiaStartTime, anaesthesiaEndTime, operationTitle, supervision, teaching, organization,
                        dateOfBirth, gender, asa, priority, speciality, anaesthetic, regionalBlock1, regionalBlock2,
                        procedure1, procedure2, procedure3, procedure4, procedure5, notes);
                // The dialog opens first; the id of the row just inserted is then read and stored
                // under Id in the operationID preferences.
                showAddAnotherDialog(getString(R.string.offline_message));

                String id = localDb.getLastOperationId();
                SharedPreferences.Editor editor = operationPrefs.edit();
                editor.putString("Id", id);
                editor.apply();
            }
        }

    }

    /**
     * Uses the child manager, so only the inner tab container changes; the class simple name tag
     * is what enableEditing looks up later.
     */
    private void replaceFragment(int resId, Fragment fragment) {
        if (fragment == null) {
            return;
        }

        try {
            FragmentManager fragmentManager = this.getChildFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(resId, fragment, fragment.getClass().getSimpleName());
            fragmentTransaction.commit();
        } catch (IllegalStateException e) {
            throw e;
        }
    }

    /**
     * In view mode the tabs are built only here, after the loaded record has replaced the model.
     */
    private void setOperation(SurgeryForm operation) {
        this.operation = operation;
        tabBottomMargin.setVisibility(View.VISIBLE);
        setupTabs();
    }

    /**
     * Loads one record with the parameters passed in initViews (operationId, "getDetails",
     * "operation") and the user name stored in the application preferences.
     */
    private class LoadOperationTask extends AsyncTask<String, Void, SurgeryForm> {
        CaseRecordFetcher webService = null;

        @Override
        protected SurgeryForm doInBackground(String... params) {
            webService = new CaseRecordFetcher(getActivity());
            return webService.fetchRecord(app.getPreferences().getString(getString(R.string.UserName), ""), params[0], params[1], params[2]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Kept in the fragment field, not in the task, so onDestroyView can reach it.
            loadingDialog = AppUtils.showProgressDialog(activity, getString(R.string.please_wait), false);
        }

        @Override
        protected void onPostExecute(SurgeryForm operation) {
            super.onPostExecute(operation);

            // When the task is cancelled, this returns before the record is applied; onDestroyView,
            // which cancels it, dismisses the loading dialog.
            if (isCancelled()) {
                return;
            }

            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            // fetchRecord gives null when no record came back; the form goes back to the list.
            if (operation == null) {
                AppUtils.showAlertDialog(activity, getString(R.string.app_name), getString(R.string.check_connection));
                getFragmentManager().popBackStack();
                return;
            }

            setOperation(operation);
        }
    }

    /**
     * Sends a new record with the "addOperation" action and puts the title between params[10] and
     * params[11].
     */
    private class AddOperationTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog progressDialog;
        private OperationSubmitClient webService;
        private String operationTitle;

        public AddOperationTask(String operationTitle) {
            this.operationTitle = operationTitle;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                webService = new OperationSubmitClient(getActivity());
                return webService.submit("addOperation", app.getPreferences().getString(getString(R.string.UserName), ""),
                        params[0], params[1], params[2], params[3], params[4], params[5], params[6], params[7],
                        params[8], params[9], params[10], this.operationTitle, params[11], params[12], params[13],
                        params[14], params[15], params[16], params[17], params[18], params[19]);
            } catch (Exception e) {
                // Any exception ends up as a null result, which onPostExecute treats the same as
                // false.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = AppUtils.showProgressDialog(activity, getString(R.string.please_wait), false);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // A cancelled task does not come here; onDestroyView dismisses its progress dialog.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (isCancelled()) {
                return;
            }

            // A failed or refused add shows the service message, or the connection message when
            // there is none, and keeps the form.
            if (Boolean.TRUE.equals(result)) {
                // A successful add offers another case; the service message is the dialog text.
                showAddAnotherDialog(webService.getMessage());
            } else {
                AppUtils.showFailureAlert(activity, webService.getMessage());
            }
        }
    }

    /**
     * Sends changes to an existing record with the "editOperation" action; the id and title are
     * handled as the note inside explains.
     */
    private class EditOperationTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog progressDialog;
        private OperationRecordRequest webService;
        private String operationTitle;

        public EditOperationTask(String operationTitle) {
            this.operationTitle = operationTitle;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                webService = new OperationRecordRequest(getActivity());
                // Title and id are sent. this.operationTitle is the trimmed operation title from
                // submitOperation. AddOperationFragment.this.operationId is the id read from the
                // fragment arguments (default "0").
                return webService.send("editOperation",
                        app.getPreferences().getString(getString(R.string.UserName), ""),
                        params[0], params[1], params[2], params[3], params[4],
                        params[5], params[6], params[7], params[8], params[9],
                        params[10], this.operationTitle, params[11], params[12],
                        params[13], params[14], params[15], params[16], params[17],
                        params[18], params[19], AddOperationFragment.this.operationId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null result after an exception falls into the failure branch, because
            // Boolean.TRUE.equals(null) is false.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = AppUtils.showProgressDialog(activity, getString(R.string.please_wait), false);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (isCancelled()) {
                return;
            }

            // Within this class this is the only call to showConfirmDialog. It passes IsAddAgain
            // false, so only the plain back branch runs on this path. A failed or refused edit
            // keeps the form.
            if (Boolean.TRUE.equals(result)) {
                showConfirmDialog(activity, getString(R.string.app_name), webService.getMessage(), getString(android.R.string.ok), getString(android.R.string.cancel), false, false, false);
            } else {
                AppUtils.showFailureAlert(activity, webService.getMessage());
            }
        }
    }

    /*a method that shows dialog for add another case*/
    private void showAddAnotherDialog(String message) {
        // The dialog cannot be cancelled and uses a custom view holding the message, a fixed
        // prompt and a reset box; it is shown after an online add succeeds and after an offline
        // save.
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(getString(R.string.app_name)).setCancelable(false);

        LayoutInflater dialogInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = dialogInflater.inflate(R.layout.dialog_alert_add_operation, null);
        TextView tvMsg = (AppCompatTextView) v.findViewById(R.id.dialog_alert_add_operation_tvMsg);
        TextView tvMsg2 = (AppCompatTextView) v.findViewById(R.id.dialog_alert_add_operation_tvMsg2);
        CheckBox cbReset = (AppCompatCheckBox) v.findViewById(R.id.dialog_alert_add_operation_cbReset);
        tvMsg.setText(message);
        tvMsg2.setText(R.string.alert_add_another_case);
        cbReset.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The box state is kept in resetOnAdd and read by the Yes button below: true
                // clears the pending add instead of saving it.
                resetOnAdd = isChecked;
            }
        });

        dialog.setView(v);
        dialog.setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                // The case just saved becomes the pending add that the next add screen restores,
                // unless the reset box is ticked.
                if (resetOnAdd) {
                    clearPendingAdd();
                } else {
                    savePendingOperation();
                }
                // Set on both branches, so every later general tab keeps the time and speciality
                // values.
                keepStartTime = true;
                // On tab 0 the general form is rebuilt here, because selecting a tab that is
                // already selected does not call onTabSelected.
                if (tabLayout.getSelectedTabPosition() == 0) {
                    OperationFormFragment addOperationFragment = new OperationFormFragment();
                    Bundle args = new Bundle();
                    args.putString(getString(R.string.Type), type);
                    args.putString("bundleStartTime", operation.getAnaesthesiaType());
                    args.putString("bundleSpeciality", operation.getReferrer());

                    addOperationFragment.setArguments(args);
                    replaceFragment(R.id.fragment_add_operation_flContainer, addOperationFragment);
                } else {
                    tabLayout.getTabAt(0).select();
                }
            }
        });

        dialog.setNegativeButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                // No closes the screen and, unless it was opened from a view, reports code 101
                // with RESULT_OK to the target fragment, so a screen opened for adding needs a
                // target fragment set by its opener.
                getFragmentManager().popBackStack();
                if (!isFromView) {
                    getTargetFragment().onActivityResult(101, Activity.RESULT_OK, null);
                }
            }
        });

        dialog.show();
    }

    private void enableEditing() {
        // The edit type makes the next submitOperation take the EditOperationTask path.
        type = getString(R.string.for_edit_operation);

        // The fragment in the container decides which of the three form types is unlocked; each is
        // then looked up again by tag, which works because replaceFragment tags it with its class
        // simple name.
        Fragment operationFragment = getChildFragmentManager().findFragmentById(R.id.fragment_add_operation_flContainer);
        if (operationFragment != null) {
            if (operationFragment instanceof OperationFormFragment) {
                OperationFormFragment mOperationFragment = (OperationFormFragment) getChildFragmentManager().findFragmentByTag(OperationFormFragment.class.getSimpleName());
                mOperationFragment.setFormDisabled(false);
            } else if (operationFragment instanceof AddOperationPatientFragment) {
                AddOperationPatientFragment mPatientFragment = (AddOperationPatientFragment) getChildFragmentManager().findFragmentByTag(AddOperationPatientFragment.class.getSimpleName());
                mPatientFragment.setFieldsDisabled(false);
            } else if (operationFragment instanceof OperationAnaestheticFragment) {
                OperationAnaestheticFragment mAnaestheticFragment = (OperationAnaestheticFragment) getChildFragmentManager().findFragmentByTag(OperationAnaestheticFragment.class.getSimpleName());
                mAnaestheticFragment.setFieldsDisabled(false);
            }
        }

        type = getString(R.string.for_edit_operation);
    }

    /**
     * Casts the host to MainTabGroupActivity to show its tabs and toolbar, looks up the toolbar
     * views, builds the date and time formats, and then sets up the screen for the current type.
     */
    private void initViews() {
        ((MainTabGroupActivity) getActivity()).setTabsVisible(true);
        ((MainTabGroupActivity) getActivity()).setToolbarVisible(true);
        tabLayout = rootView.findViewById(R.id.fragment_add_operations_tabLayout);
        View toolbar = rootView.findViewById(R.id.fragment_add_operations_toolbar);
        AppCompatImageView ivBack = toolbar.findViewById(R.id.toolbar_common_ivBack);
        firstIcon = toolbar.findViewById(R.id.toolbar_common_ivIcon1);
        saveIcon = toolbar.findViewById(R.id.toolbar_common_ivIcon2);
        editIcon = toolbar.findViewById(R.id.toolbar_common_ivEdit);
        ImageView ivSearch = toolbar.findViewById(R.id.toolbar_common_ivSearch);
        titleText = toolbar.findViewById(R.id.toolbar_common_tvTitle);
        tabBottomMargin = (TextView) rootView.findViewById(R.id.fragment_add_operations_tv_tabLayoutBottomMargin);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        displayDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
        // The application object supplies the stored user name that every task sends.
        app = ((OnlineAnaesthesiaApplication) activity.getApplicationContext());
        operationPrefs = activity.getSharedPreferences("operationID", Context.MODE_PRIVATE);

        localDb = new AnaesthesiaDatabase(getActivity());

        // View mode only starts the load here; setOperation builds the tabs once the record has
        // arrived.
        if (type.equals(getString(R.string.for_view_operation))) {
            titleText.setText(R.string.operation_title_edit);
            saveIcon.setVisibility(View.VISIBLE);
            this.firstIcon.setVisibility(View.GONE);
            editIcon.setVisibility(View.GONE);
            tabBottomMargin.setVisibility(View.GONE);
            loadTask = new LoadOperationTask();
            loadTask.execute(operationId, "getDetails", "operation");
        } else if (type.equals(getString(R.string.for_filter_operation))) {
            // Filter mode hides the add and save icons and shows search, which runs
            // searchOperations.
            isFilter = true;
            titleText.setText(getString(R.string.main_title_search_operation));
            firstIcon.setVisibility(View.GONE);
            saveIcon.setVisibility(View.GONE);
            ivSearch.setVisibility(View.VISIBLE);
            setupTabs();
        } else if (type.equals(getString(R.string.for_save_operation))) {
            settingsPrefs = activity.getSharedPreferences(this.getString(R.string.pref), Context.MODE_PRIVATE);
            // A pending add saved from an earlier add-another dialog is loaded into the model
            // before the tabs, and so before any tab fragment, are built.
            if (settingsPrefs.getBoolean(this.getString(R.string.pref_is_add_operation), false)) {
                restorePendingOperation();
            }
            titleText.setText(getString(R.string.main_title_operation));
            saveIcon.setVisibility(View.VISIBLE);
            firstIcon.setVisibility(View.VISIBLE);
            editIcon.setVisibility(View.GONE);
            setupTabs();
        }

        // Listeners are attached in every mode, including a type that matches no branch, where no
        // tabs are built.
        firstIcon.setOnClickListener(this);
        saveIcon.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        editIcon.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
    }

    /**
     * Returns the live model, so changes made through it are what submitOperation and
     * searchOperations read.
     */
    public SurgeryForm getOperation() {
        return operation;
    }

    public ArrayList<String> getChoices() {
        return choices;
    }

    public ArrayList<String> getCases() {
        return cases;
    }

}
