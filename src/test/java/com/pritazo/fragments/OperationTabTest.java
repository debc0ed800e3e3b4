/*
 * Drives the Operation tab of MainTabGroupActivity end to end under Robolectric, with the server
 * rule from TestSupport in place for every test. Records are seeded through OperationSubmitClient,
 * then reached as a user would: home buttons, the paged list with its record-count alert, a tapped
 * row's three-tab AddOperationFragment, swipe-delete and the filter form. Results are read back
 * from the screens, from the server through CaseRecordFetcher or OperationListClient, or from
 * AnaesthesiaDatabase when offline. The private helpers at the end run pending work with idle()
 * after each action, so every check sees settled fragments and dialogs.
 */
package com.pritazo.fragments;

import static com.pritazo.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.pritazo.R;
import com.pritazo.activities.MainTabGroupActivity;
import com.pritazo.db.AnaesthesiaDatabase;
import com.pritazo.model.SurgeryForm;
import com.pritazo.webservice.CaseRecordFetcher;
import com.pritazo.webservice.OperationListClient;
import com.pritazo.webservice.OperationSubmitClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The Operation tab's jobs, through MainTabGroupActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OperationTabTest {
	/**
	 * Built once, when the class loads, as yyyy-MM-dd; tests seed with it and rebuild the
	 * dd/MM/yyyy form the rows show from its substrings.
	 */
	private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	@Rule
	public final TestRule server = server(true);
	/**
	 * Assigned fresh in setUp for every test; all helpers look fragments and views up through it.
	 */
	private MainTabGroupActivity activity;

	@Before
	public void setUp() {
		// Index 0 is the Operation tab; each test starts on its home fragment.
		activity = openTab(0);
	}

	@Test
	public void homeOpensListAndAddForm() {
		click(home(), R.id.fragment_operations_btnAddOperation);
		assertTrue(fragment(activity, AddOperationFragment.class).isVisible());
		// popBackStack only queues the pop, so idle() must run before the home screen is visible
		// again and its view button can be clicked.
		activity.getSupportFragmentManager().popBackStack();
		idle();
		openList();
		assertTrue(fragment(activity, OperationListFragment.class).isVisible());
	}

	@Test
	public void listShowsRowsCountPagesAndRefreshes() {
		// Seeds 25 records, five more than the first page of 20 holds, so paging can be checked.
		for (int i = 0; i < 25; i++)
			seed(TODAY, "Op " + i, "Urology", "Urgent");
		ListView list = openList();
		assertEquals("25 " + activity.getString(R.string.record_found), countDialogText());
		dismissCountDialog();
		assertEquals(20, list.getAdapter().getCount());
		View row = list.getChildAt(0);
		// The last record seeded heads the list, so rows run newest first.
		assertEquals("Op 24", text(row, R.id.row_view_operation_tvTitle));
		// TODAY's day, month and year substrings are reordered into the dd/MM/yyyy form the row
		// shows.
		assertEquals(TODAY.substring(8) + "/" + TODAY.substring(5, 7) + "/" + TODAY.substring(0, 4),
				text(row, R.id.row_item_view_operation_tv_date));
		assertEquals("09:00 - 10:00", text(row, R.id.row_view_operation_tv_startTime));
		assertEquals("Urgent", text(row, R.id.row_view_operation_tvElective));
		// The row's image is set after the row is built, so the check waits for a drawable instead
		// of reading it at once.
		waitUntil(() -> ((android.widget.ImageView) row.findViewById(R.id.row_nearby_events_ivOperation)).getDrawable() != null);
		// Moving to row 19, the last of the first page, makes the list fetch the next page; 25
		// rows means all five remaining records were added.
		list.setSelection(19);
		waitUntil(() -> list.getAdapter().getCount() == 25);
		seed(TODAY, "Op 25", "ENT", "Elective");
		((SwipeRefreshLayout.OnRefreshListener) fragment(activity, OperationListFragment.class)).onRefresh();
		waitUntil(() -> countDialogText().startsWith("26 "));
		assertEquals(20, list.getAdapter().getCount());
	}

	@Test
	public void emptyListSaysNoRecordAndLeaves() {
		openList();
		// With nothing stored, the alert carries the no-record text instead of a count, and
		// dismissing it goes back to the home screen.
		assertEquals(activity.getString(R.string.alert_no_record_found), countDialogText());
		dismissCountDialog();
		assertTrue(home().isVisible());
	}

	@Test
	public void tappedRowShowsEveryStoredValue() {
		seed("2024-03-05", "Laparotomy", "Urology", "Urgent");
		AddOperationFragment form = openFirstRow();
		View general = page(form);
		// The stored yyyy-MM-dd date is shown as dd/MM/yyyy.
		assertEquals("05/03/2024", text(general, R.id.fragment_add_operation_general_etOperationDate));
		assertEquals("09:00", text(general, R.id.fragment_add_operation_general_etStartTime));
		assertEquals("10:00", text(general, R.id.fragment_add_operation_general_etEndTime));
		assertEquals("Laparotomy", text(general, R.id.fragment_add_operation_general_etOperation));
		assertEquals("Urology", selected(general, R.id.fragment_add_operation_general_spSpeciality));
		assertTrue(checked(general, R.id.fragment_add_operation_general_rbSupervisionImmediate));
		assertTrue(checked(general, R.id.fragment_add_operation_general_rbTeachingSt));
		assertTrue(checked(general, R.id.fragment_add_operation_general_rgOrgPrivate));
		View patient = tab(form, 1);
		assertEquals("10/05/1980", text(patient, R.id.fragment_add_operation_patient_etDob));
		assertTrue(checked(patient, R.id.fragment_add_operation_patient_rbFemale));
		assertTrue(checked(patient, R.id.fragment_add_operation_patient_rbAsa3));
		assertEquals("Urgent", selected(patient, R.id.fragment_add_operation_patient_spPriority));
		// The anaesthesia and regional-block spinners are found on the page of tab 1, next to the
		// patient fields, not on tab 2.
		assertEquals("General", selected(patient, R.id.fragment_add_operation_anaesthetic_spAnaesthesia));
		assertEquals("Femoral", selected(patient, R.id.fragment_add_operation_anaesthetic_spRegionalBlock1));
		assertEquals("Axillary", selected(patient, R.id.fragment_add_operation_anaesthetic_spRegionalBlock2));
		View anaesthetic = tab(form, 2);
		assertEquals("Arterial Line", selected(anaesthetic, R.id.fragment_add_operation_anaesthetic_spProcedure1));
		assertEquals("Central Venous Line", selected(anaesthetic, R.id.fragment_add_operation_anaesthetic_spProcedure5));
		assertEquals("Seen twice", text(anaesthetic, R.id.fragment_add_operation_anaesthetic_etNotes));
	}

	@Test
	public void addFormSendsEveryValueAndOffersAnother() {
		// A recent operation stored locally is listed first in the operation-name picker.
		new AnaesthesiaDatabase(activity).insertRecentOperation("Recent op");
		click(home(), R.id.fragment_operations_btnAddOperation);
		AddOperationFragment form = fragment(activity, AddOperationFragment.class);
		View general = page(form);
		// pickDate takes a zero-based month: 2 is sent as month 03.
		pickDate(general.findViewById(R.id.fragment_add_operation_general_etOperationDate), 2024, 2, 5);
		pickTime(form, general.findViewById(R.id.fragment_add_operation_general_etStartTime), 10, 0);
		// An end before the start blocks the save: a toast appears and nothing is sent, so the
		// only record on the server later is the one sent after the end is moved to 11:30.
		pickTime(form, general.findViewById(R.id.fragment_add_operation_general_etEndTime), 9, 0);
		click(form.getView(), R.id.toolbar_common_ivIcon2);
		assertEquals(activity.getString(R.string.alert_end_time_greater_than_start_time), ShadowToast.getTextOfLatestToast());
		pickTime(form, general.findViewById(R.id.fragment_add_operation_general_etEndTime), 11, 30);
		click(general, R.id.fragment_add_operation_general_etOperation);
		ShadowDialog picker = shadowOf(ShadowDialog.getLatestDialog());
		ListView names = ShadowDialog.getLatestDialog().findViewById(R.id.operation_list_dialog_lvOperationList);
		// The recent operation comes before any name from the full list.
		assertEquals("Recent op", names.getItemAtPosition(0));
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.operation_list_dialog_etSearch)).setText("hernia");
		// Typing "hernia" filters the picker to two entries; position 1 is the name expected in
		// the field once the picker closes.
		waitUntil(() -> names.getCount() == 2);
		names.performItemClick(null, 1, 1);
		idle();
		assertTrue(picker.hasBeenDismissed());
		assertEquals("Umbilical Hernia Repair", text(general, R.id.fragment_add_operation_general_etOperation));
		select(general, R.id.fragment_add_operation_general_spSpeciality, "Urology");
		click(general, R.id.fragment_add_operation_general_rbSupervisionImmediate);
		click(general, R.id.fragment_add_operation_general_rbTeachingSt);
		click(general, R.id.fragment_add_operation_general_rgOrgPrivate);
		View patient = tab(form, 1);
		// The patient's birth date is set through the calendar icon, not the text field.
		pickDate(patient.findViewById(R.id.fragment_add_operation_patient_ivCalendar), 1980, 4, 10);
		click(patient, R.id.fragment_add_operation_patient_rbFemale);
		click(patient, R.id.fragment_add_operation_patient_rbAsa3);
		select(patient, R.id.fragment_add_operation_patient_spPriority, "Urgent");
		select(patient, R.id.fragment_add_operation_anaesthetic_spAnaesthesia, "General");
		select(patient, R.id.fragment_add_operation_anaesthetic_spRegionalBlock1, "Femoral");
		select(patient, R.id.fragment_add_operation_anaesthetic_spRegionalBlock2, "Axillary");
		View anaesthetic = tab(form, 2);
		select(anaesthetic, R.id.fragment_add_operation_anaesthetic_spProcedure1, "Arterial Line");
		select(anaesthetic, R.id.fragment_add_operation_anaesthetic_spProcedure5, "Central Venous Line");
		((TextView) anaesthetic.findViewById(R.id.fragment_add_operation_anaesthetic_etNotes)).setText("Seen twice");
		tab(form, 0);
		// Switching tabs away and back keeps what was typed in the notes field.
		assertEquals("Seen twice", text(tab(form, 2), R.id.fragment_add_operation_anaesthetic_etNotes));
		click(form.getView(), R.id.toolbar_common_ivIcon2);
		AlertDialog another = waitForDialog(R.id.dialog_alert_add_operation_tvMsg);
		// Reads record "1", the first one this test saved, back from the server.
		SurgeryForm sent = new CaseRecordFetcher(activity).fetchRecord(USER, "1", "getDetails", "operation");
		// The two expected strings fix which submitted value each SurgeryForm getter returns,
		// whatever its name; both lists follow the argument order of seed.
		assertEquals("2024-03-05|10:00|11:30|Immediate|ST|Private|1980-05-10|Female|3|Urgent|Urology|Umbilical Hernia Repair",
				String.join("|", sent.getPatientName(), sent.getSummary(), sent.getAnaesthesiaType(), sent.getClinicCode(),
						sent.getSurgeon(), sent.getHospital(), sent.getLocation(), sent.getGender(), sent.getAsaCode(),
						sent.getAdmissionType(), sent.getReferrer(), sent.getOperationDate()));
		assertEquals("General|Femoral|Axillary|Arterial Line|Nil|Nil|Nil|Central Venous Line|Seen twice",
				String.join("|", sent.getDiagnosis(), sent.getProcedureName(), sent.getComplication(), sent.getDischarge(),
						sent.getFollowUp(), sent.getAllergy(), sent.getMedication(), sent.getComorbidity(), sent.getNotes()));
		// Choosing to add another clears the form back to tab 0 and chains the times: the next
		// start is the last end and the end one hour after it.
		ok(another);
		general = page(form);
		assertEquals(0, ((TabLayout) form.getView().findViewById(R.id.fragment_add_operations_tabLayout)).getSelectedTabPosition());
		assertEquals("11:30", text(general, R.id.fragment_add_operation_general_etStartTime));
		assertEquals("12:30", text(general, R.id.fragment_add_operation_general_etEndTime));
		// The second save sends the chained 11:30 to 12:30 record; answering no to adding another
		// opens the list, which shows both records.
		click(form.getView(), R.id.toolbar_common_ivIcon2);
		waitForDialog(R.id.dialog_alert_add_operation_tvMsg).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		dismissCountDialog();
		assertTrue(fragment(activity, OperationListFragment.class).isVisible());
		assertEquals(2, ((ListView) fragment(activity, OperationListFragment.class).getView()
				.findViewById(R.id.fragment_view_operation_lvOperationList)).getAdapter().getCount());
		assertFalse(home().isVisible());
		// The list was pushed over home, so back returns to the home screen.
		activity.onBackPressed();
		assertTrue(home().isVisible());
	}

	@Test
	public void editedValuesAreStoredAndShownAgain() {
		seed("2024-03-05", "Laparotomy", "Urology", "Urgent");
		ListView list = openList();
		dismissCountDialog();
		AddOperationFragment form = openRow(list, 0);
		// Changes one radio on the first tab and the notes on tab 2, so the edit must gather
		// values from more than one page.
		click(page(form), R.id.fragment_add_operation_general_rbSupervisionDistant);
		((TextView) tab(form, 2).findViewById(R.id.fragment_add_operation_anaesthetic_etNotes)).setText("Changed");
		click(form.getView(), R.id.toolbar_common_ivIcon2);
		// Confirming the save reloads the list, which raises its count alert again before the row
		// can be reopened.
		ok(nextAlert(null));
		dismissCountDialog();
		form = openRow(list, 0);
		assertTrue(checked(page(form), R.id.fragment_add_operation_general_rbSupervisionDistant));
		assertEquals("Changed", text(tab(form, 2), R.id.fragment_add_operation_anaesthetic_etNotes));
	}

	@Test
	public void recordThatCannotLoadGoesBackToTheList() {
		seed(TODAY, "Keep", "ENT", "Elective");
		ListView list = openList();
		dismissCountDialog();
		// TestSupport's helper taps the row while the server cannot answer; the form must not stay
		// open.
		tapFirstRowWithTheServerDown(list);
		assertTrue(visible(OperationListFragment.class).isVisible());
		assertNull(fragment(activity, AddOperationFragment.class));
	}

	@Test
	public void swipedRowIsDeletedAfterConfirm() {
		seed(TODAY, "Keep", "ENT", "Elective");
		seed(TODAY, "Remove", "ENT", "Elective");
		ListView list = openList();
		dismissCountDialog();
		// Row 0 is "Remove", the later seed, since rows run newest first.
		ok(swipeDelete(list, 0));
		waitUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("Keep", text(list.getChildAt(0), R.id.row_view_operation_tvTitle));
		OperationListClient server = new OperationListClient(activity);
		// Asks the server with a date range that covers every seed and page 1; a total of 1 shows
		// the deletion reached the server and not only the list.
		server.fetchOperations("getOperation", USER, "1990-01-01", "00:00:00", TODAY, "23:59:59", "1900-01-01", 1);
		assertEquals(1, server.getTotalRecords());
	}

	@Test
	public void swipedRowStaysWhenTheServerRefusesTheDelete() throws Exception {
		seed(TODAY, "Keep", "ENT", "Elective");
		seed(TODAY, "Gone", "ENT", "Elective");
		ListView list = openList();
		dismissCountDialog();
		// Deletes the second seeded record on the server first, so the delete sent by the swipe is
		// refused and the row stays.
		post("deleteOperation", new JSONObject().put("operationId", "2"));
		ok(swipeDelete(list, 0));
		// The delete runs in the background; waitForTask lets it finish before the rows are
		// counted.
		waitForTask();
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void searchListsOnlyMatchingRecordsAlsoAfterOneIsOpened() {
		seed(TODAY, "Today urology", "Urology", "Elective");
		seed("2020-01-01", "Old urology", "Urology", "Elective");
		seed(TODAY, "Today ENT", "ENT", "Elective");
		ListView list = openList();
		dismissCountDialog();
		// The list's second toolbar icon opens the filter screen, which is an AddOperationFragment
		// with filter layouts.
		click(fragment(activity, OperationListFragment.class).getView(), R.id.toolbar_common_ivIcon2);
		AddOperationFragment filter = fragment(activity, AddOperationFragment.class);
		View general = page(filter);
		select(general, R.id.fragment_add_operation_filter_general_spSpeciality, "Urology");
		click(general, R.id.fragment_add_operation_filter_general_rbSupervisionAny);
		click(general, R.id.fragment_add_operation_filter_general_rbTeachingAny);
		click(general, R.id.fragment_add_operation_filter_general_rgOrgPrivate);
		View patient = tab(filter, 1);
		pickDate(patient.findViewById(R.id.fragment_add_operation_filter_patient_etDob), 1970, 0, 1);
		click(patient, R.id.fragment_add_operation_filter_patient_rgAsaAny);
		select(patient, R.id.fragment_add_operation_filter_patient_spSex, "Any");
		select(patient, R.id.fragment_add_operation_filter_patient_spPriority, "Any");
		View anaesthetic = tab(filter, 2);
		select(anaesthetic, R.id.fragment_add_operation_filter_anaesthetic_spAnaesthesia, "Any");
		select(anaesthetic, R.id.fragment_add_operation_filter_anaesthetic_spBlock, "Any");
		select(anaesthetic, R.id.fragment_add_operation_filter_anaesthetic_spProcedure, "Any");
		// "Today" leaves out the older urology record, and the speciality leaves out the ENT one,
		// so one row must remain.
		select(anaesthetic, R.id.fragment_add_operation_filter_anaesthetic_spShowMe, "Today");
		click(filter.getView(), R.id.toolbar_common_ivSearch);
		OperationListFragment results = (OperationListFragment) visible(OperationListFragment.class);
		ListView found = results.getView().findViewById(R.id.fragment_view_operation_lvOperationList);
		waitUntil(() -> found.getAdapter().getCount() > 0);
		assertEquals(1, found.getAdapter().getCount());
		assertEquals("Today urology", text(found.getChildAt(0), R.id.row_view_operation_tvTitle));
		// Going back from an opened result must show the filtered rows again, not the full list.
		click(openRow(found, 0).getView(), R.id.toolbar_common_ivBack);
		waitUntil(() -> found.getAdapter().getCount() > 0);
		assertEquals(1, found.getAdapter().getCount());
	}

	@Test
	public void offlineSaveIsKeptLocallyCountedAndRestored() {
		// With no network, the save is kept in AnaesthesiaDatabase and the add-another dialog
		// shows the offline message instead.
		setOnline(false);
		click(home(), R.id.fragment_operations_btnAddOperation);
		AddOperationFragment form = fragment(activity, AddOperationFragment.class);
		View general = page(form);
		select(general, R.id.fragment_add_operation_general_spSpeciality, "Urology");
		click(general, R.id.fragment_add_operation_general_rSupervisionLocal);
		pickTimes(form);
		click(form.getView(), R.id.toolbar_common_ivIcon2);
		AlertDialog another = waitForDialog(R.id.dialog_alert_add_operation_tvMsg);
		assertEquals(activity.getString(R.string.offline_message),
				((TextView) another.findViewById(R.id.dialog_alert_add_operation_tvMsg)).getText().toString());
		assertEquals(1, new AnaesthesiaDatabase(activity).countOperations());
		ok(another);
		click(form.getView(), R.id.toolbar_common_ivBack);
		// After leaving the form, the toolbar badge counts the one record saved offline.
		assertEquals("1", text(activity.findViewById(R.id.activity_main_tab_group_toolbar), R.id.toolbar_home_bvOfflineBadgeCount));
		click(home(), R.id.fragment_operations_btnAddOperation);
		// A new add form starts with the speciality and supervision of the record saved offline.
		general = page((AddOperationFragment) visible(AddOperationFragment.class));
		assertEquals("Urology", selected(general, R.id.fragment_add_operation_general_spSpeciality));
		assertTrue(checked(general, R.id.fragment_add_operation_general_rSupervisionLocal));
	}

	@Test
	public void offlineSaveOfAViewedRecordIsRefusedAndAnAddFromTheListGoesBackToTheListOnNo() {
		seed("2024-03-05", "Laparotomy", "Urology", "Urgent");
		AddOperationFragment form = openFirstRow();
		// Going offline only after the record is open makes the save an edit, which is refused and
		// not stored locally.
		setOnline(false);
		AlertDialog alert = clickForAlert(form.getView().findViewById(R.id.toolbar_common_ivIcon2));
		assertEquals(activity.getString(R.string.check_connection), message(alert));
		assertEquals(0, new AnaesthesiaDatabase(activity).countOperations());
		ok(alert);
		assertTrue(form.isVisible());
		click(form.getView(), R.id.toolbar_common_ivBack);
		dismissCountDialog();
		// The list's first toolbar icon opens an add form from the list; answering no after saving
		// returns to the list instead of home.
		click(visible(OperationListFragment.class), R.id.toolbar_common_ivIcon1);
		pickTimes((AddOperationFragment) visible(AddOperationFragment.class));
		click(visible(AddOperationFragment.class).getView(), R.id.toolbar_common_ivIcon2);
		waitForDialog(R.id.dialog_alert_add_operation_tvMsg).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(visible(OperationListFragment.class).isVisible());
	}

	@Test
	public void refusedAddKeepsTheForm() throws Exception {
		// Renames the account on the server, so requests made as USER are refused with the message
		// checked below.
		post("changeusername", new JSONObject().put("newusername", "renamed"));
		click(home(), R.id.fragment_operations_btnAddOperation);
		AddOperationFragment form = fragment(activity, AddOperationFragment.class);
		select(page(form), R.id.fragment_add_operation_general_spSpeciality, "Urology");
		pickTimes(form);
		AlertDialog alert = clickForAlert(form.getView().findViewById(R.id.toolbar_common_ivIcon2));
		assertEquals("Unknown user " + USER, message(alert));
		ok(alert);
		assertTrue(form.isVisible());
		assertEquals("Urology", selected(page(form), R.id.fragment_add_operation_general_spSpeciality));
	}

	@Test
	public void refusedEditKeepsTheForm() throws Exception {
		seed(TODAY, "Keep", "ENT", "Elective");
		AddOperationFragment form = openFirstRow();
		// Deleting record 1 on the server after the form is open makes the edit's save fail with
		// the server's message.
		post("deleteOperation", new JSONObject().put("operationId", "1"));
		AlertDialog alert = clickForAlert(form.getView().findViewById(R.id.toolbar_common_ivIcon2));
		assertEquals("No Operation record 1", message(alert));
		ok(alert);
		assertTrue(form.isVisible());
	}

	@Test
	public void recordWithoutDateOrStartTimeAndWithAnUnreadableBirthDateOpensButIsNotSent() {
		// Seeds an empty date and start time and a birth date with slashes; the form still opens,
		// showing no date and the birth date as stored.
		seed("", "", "1980/05/10", "Laparotomy", "Urology", "Urgent");
		AddOperationFragment form = openFirstRow();
		assertEquals("", text(page(form), R.id.fragment_add_operation_general_etOperationDate));
		assertEquals("1980/05/10", text(tab(form, 1), R.id.fragment_add_operation_patient_etDob));
		click(form.getView(), R.id.toolbar_common_ivIcon2);
		// Without a start time the save stops at the end-time check, so nothing is sent and the
		// form stays.
		assertEquals(activity.getString(R.string.alert_end_time_greater_than_start_time), ShadowToast.getTextOfLatestToast());
		assertTrue(form.isVisible());
	}

	// --- helpers: the screens as a user reaches them ---

	private static void seed(String date, String operation, String speciality, String priority) {
		// Fills start 09:00 and a fixed birth date, so most tests only choose the date, name,
		// speciality and priority.
		seed(date, "09:00", "1980-05-10", operation, speciality, priority);
	}

	private static void seed(String date, String start, String dob, String operation, String speciality, String priority) {
		// Submits through the app's own client with the application context; the assertion stops
		// the test if the server refuses the seed.
		assertTrue(new OperationSubmitClient(RuntimeEnvironment.getApplication()).submit("addOperation", USER,
				date, start, "10:00", "Immediate", "ST", "Private", dob, "Female", "3", priority, speciality,
				operation, "General", "Femoral", "Axillary", "Seen twice", "Arterial Line", "Nil", "Nil", "Nil",
				"Central Venous Line"));
	}

	private OperationsFragment home() {
		return fragment(activity, OperationsFragment.class);
	}

	/** The shown fragment of that class (list and add screens can be stacked more than once). */
	private Fragment visible(Class<? extends Fragment> type) {
		idle();
		for (Fragment f : activity.getSupportFragmentManager().getFragments())
			if (type.isInstance(f) && f.isVisible())
				return f;
		throw new AssertionError("no visible " + type.getSimpleName());
	}

	private ListView openList() {
		click(home(), R.id.fragment_operations_btnViewOperation);
		OperationListFragment list = fragment(activity, OperationListFragment.class);
		// The alert from nextAlert is dropped here; callers that need the list read and dismiss
		// the count alert themselves.
		nextAlert(null);
		return list.getView().findViewById(R.id.fragment_view_operation_lvOperationList);
	}

	private String countDialogText() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog extends AlertDialog, so while loading is shown this returns "" and waits
		// can tell it from the count or no-record alert that follows.
		return dialog instanceof android.app.ProgressDialog ? "" : shadowOf(dialog).getMessage().toString();
	}

	private void dismissCountDialog() {
		// Waits until the loading dialog has been replaced by a message before pressing OK on it.
		waitUntil(() -> !countDialogText().isEmpty());
		ok(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** List → the first row's form, once its record has arrived. */
	private AddOperationFragment openFirstRow() {
		ListView list = openList();
		dismissCountDialog();
		return openRow(list, 0);
	}

	private AddOperationFragment openRow(ListView list, int position) {
		// idle() lays the rows out, so getChildAt returns the tapped row's view.
		idle();
		list.performItemClick(list.getChildAt(position), position, position);
		AddOperationFragment form = (AddOperationFragment) visible(AddOperationFragment.class);
		// The form has all three tabs only once the record has arrived, so callers can read fields
		// straight away.
		waitUntil(() -> ((TabLayout) form.getView().findViewById(R.id.fragment_add_operations_tabLayout)).getTabCount() == 3);
		return form;
	}

	/** Picks 10:00 to 11:00 on the first tab: the default times cross midnight when the form opens after 23:00. */
	private void pickTimes(AddOperationFragment form) {
		View general = tab(form, 0);
		pickTime(form, general.findViewById(R.id.fragment_add_operation_general_etStartTime), 10, 0);
		pickTime(form, general.findViewById(R.id.fragment_add_operation_general_etEndTime), 11, 0);
	}

	/** The page shown under the form's tabs. */
	private View page(AddOperationFragment form) {
		idle();
		// Only the page of the selected tab is in the container, so this returns the current tab's
		// view.
		return form.getChildFragmentManager().findFragmentById(R.id.fragment_add_operation_flContainer).getView();
	}

	private View tab(AddOperationFragment form, int position) {
		((TabLayout) form.getView().findViewById(R.id.fragment_add_operations_tabLayout)).getTabAt(position).select();
		return page(form);
	}

	private AlertDialog waitForDialog(int viewId) {
		waitUntil(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// Requiring the view id skips the count alert and the loading dialog and returns only
			// the dialog with that layout, once it is showing.
			return d != null && d.isShowing() && !(d instanceof android.app.ProgressDialog) && d.findViewById(viewId) != null;
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(Fragment fragment, int id) {
		click(fragment.getView(), id);
	}

	private static void click(View root, int id) {
		View view = root.findViewById(id);
		// A missing id fails here, instead of as a null pointer inside performClick.
		assertNotNull(view);
		view.performClick();
		// Runs the work the click posted, such as fragment transactions and dialogs, before the
		// caller checks the result.
		idle();
	}

	private static void select(View root, int id, String item) {
		AdapterView<?> spinner = root.findViewById(id);
		// Matches by equals against each adapter item, so the items must be the strings shown; an
		// item not offered fails with its name.
		for (int i = 0; i < spinner.getCount(); i++)
			if (item.equals(spinner.getItemAtPosition(i))) {
				spinner.setSelection(i);
				idle();
				assertEquals(item, spinner.getSelectedItem());
				return;
			}
		throw new AssertionError(item + " not offered");
	}

	private static String selected(View root, int id) {
		// String.valueOf turns a missing selection into "null" instead of throwing.
		return String.valueOf(((AdapterView<?>) root.findViewById(id)).getSelectedItem());
	}

	private static boolean checked(View root, int id) {
		return ((RadioButton) root.findViewById(id)).isChecked();
	}
}
