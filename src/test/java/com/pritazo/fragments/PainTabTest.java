/*
 * Drives the Pain tab of MainTabGroupActivity under Robolectric, with the server rule from
 * TestSupport in place. Records are seeded through PainSessionRequest with the 22 values of
 * RECORD, then listed, opened, edited, deleted by swipe, searched by date range and saved offline.
 * Fragments are found by their tags after idle(), and the add screen's three tabs are child
 * fragments whose tags sit in TAG_OF_TAB. SPINNERS ties each spinner to the RECORD value it holds,
 * so fill and assertShowsRecord enter and check every field the same way, and values() compares
 * stored records with RECORD.
 */
package com.pritazo.fragments;

import static com.pritazo.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.pritazo.R;
import com.pritazo.activities.MainTabGroupActivity;
import com.pritazo.db.AnaesthesiaDatabase;
import com.pritazo.model.ClinicVisitForm;
import com.pritazo.webservice.PainSessionRequest;
import com.pritazo.webservice.SessionListClient;
import com.pritazo.webservice.TherapyRecordFetcher;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Pain tab's jobs, through MainTabGroupActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PainTabTest {
	@Rule
	public final TestRule server = server(true);
	private MainTabGroupActivity home;

	@Before
	public void setUp() {
		// Index 3 is the Pain tab; each test starts on PainFragment.
		home = openTab(3);
	}

	private Fragment shown(String tag) {
		idle();
		// Returns null when no fragment has that tag, which lets tests check that a screen was
		// never opened.
		return home.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private View view(String tag, int id) {
		return shown(tag).getView().findViewById(id);
	}

	/** A record's 22 values in the order addPain, editPain and insertPain take them. */
	private static List<String> values(ClinicVisitForm f) {
		// Index 2 holds the record's date, not a name; the getters are listed in the order of
		// RECORD.
		return Arrays.asList(f.getClinic(), f.getReferralSource(), f.getPatientName(), f.getDuration(),
				f.getVisitType(), f.getPractitioner(), f.getHospital(), f.getTheatre(), f.getWard(), f.getBed(),
				f.getOutcome(), f.getAnaesthetic(), f.getPainScore(), f.getComments(), f.getClinicalNotes(),
				f.getInvestigations(), f.getPlan(), f.getPriority(), f.getLocation(), f.getConsultant(),
				f.getTriageCategory(), f.getGender());
	}

	/**
	 * Index 0 is the session, 1 the supervision, 2 the date, 4 the consultation category, 13 the
	 * notes and 21 the sex; SPINNERS gives the place of the rest.
	 */
	private static final List<String> RECORD = Arrays.asList("Ward Referral", "Local", "2021-05-06",
			"Six to twelve months", "Follow Up", "Pain Nurse", "Lumbar", "Epidural", "Knee", "Nerve Root Block",
			"Codeine", "Gabapentin", "Morphine", "note text", "TENS", "Acupuncture", "Physiotherapy", "Visceral",
			"Mixed", "Back", "Pelvis", "Female");

	/** Stores a record on the server as the app's add request sends it. */
	private void seed(String session, String date) {
		// Only the session and the date vary: they replace indexes 0 and 2, and every other value
		// comes from RECORD.
		List<String> v = RECORD;
		assertTrue(new PainSessionRequest(RuntimeEnvironment.getApplication()).send("addPain", USER, session, v.get(1), date,
				v.get(3), v.get(4), v.get(5), v.get(6), v.get(7), v.get(8), v.get(9), v.get(10), v.get(11), v.get(12),
				v.get(13), v.get(14), v.get(15), v.get(16), v.get(17), v.get(18), v.get(19), v.get(20), v.get(21)));
	}

	/**
	 * Position in the array is the tab index, so TAG_OF_TAB[1] finds the patient tab's fragment.
	 */
	private static final String[] TAG_OF_TAB = {"PainAdmissionFragment", "PainPatientFragment", "PainInterventionFragment"};

	/** Each spinner of the three tabs: tab, id, and the index in RECORD of the value it holds. */
	private static final int[][] SPINNERS = {{0, R.id.fragment_pain_admission_spSession, 0},
			{0, R.id.fragment_pain_admission_spPainProfessional, 5}, {0, R.id.fragment_pain_admission_spSupervision, 1},
			{1, R.id.fragment_pain_patient_spDurationPain, 3}, {1, R.id.fragment_pain_patient_spPainSite1, 19},
			{1, R.id.fragment_pain_patient_spPainSite2, 20}, {1, R.id.fragment_pain_patient_spMechanism1, 17},
			{1, R.id.fragment_pain_patient_spMechanism2, 18}, {2, R.id.fragment_pain_intervention_spBlock11, 6},
			{2, R.id.fragment_pain_intervention_spBlock12, 7}, {2, R.id.fragment_pain_intervention_spBlock21, 8},
			{2, R.id.fragment_pain_intervention_spBlock22, 9}, {2, R.id.fragment_pain_intervention_spMedication1, 10},
			{2, R.id.fragment_pain_intervention_spMedication2, 11}, {2, R.id.fragment_pain_intervention_spMedication3, 12},
			{2, R.id.fragment_pain_intervention_spTherapies1, 14}, {2, R.id.fragment_pain_intervention_spTherapies2, 15},
			{2, R.id.fragment_pain_intervention_spTherapies3, 16}};

	/** Selects a tab of the add screen and returns its view. */
	private static View tab(Fragment add, int index) {
		((TabLayout) add.getView().findViewById(R.id.fragment_add_pain_tabLayout)).getTabAt(index).select();
		// Runs the tab switch before the child fragment is looked up by its tag.
		idle();
		return add.getChildFragmentManager().findFragmentByTag(TAG_OF_TAB[index]).getView();
	}

	/** Enters RECORD in every field of the three tabs, as a user does. */
	private static void fill(Fragment add) {
		View t = tab(add, 0);
		// Month 4 is zero-based, so the field later reads 06/05/2021.
		pickDate(t.findViewById(R.id.fragment_add_pain_admission_etDate), 2021, 4, 6);
		t.findViewById(R.id.fragment_pain_admission_rbConsultationcategoryFollowUp).performClick();
		tab(add, 1).findViewById(R.id.fragment_add_pain_patient_rbFemale).performClick();
		((EditText) tab(add, 2).findViewById(R.id.fragment_pain_intervention_etNotes)).setText(RECORD.get(13));
		// The 18 spinners with the date, category, sex and notes above cover all 22 values.
		for (int[] s : SPINNERS)
			select(tab(add, s[0]).findViewById(s[1]), RECORD.get(s[2]));
	}

	/** Checks that every field of the three tabs shows RECORD. */
	private static void assertShowsRecord(Fragment add) {
		// The stored yyyy-MM-dd date must be shown as dd/MM/yyyy.
		assertEquals("06/05/2021", ((TextView) tab(add, 0).findViewById(R.id.fragment_add_pain_admission_etDate)).getText().toString());
		assertEquals(R.id.fragment_pain_admission_rbConsultationcategoryFollowUp,
				((RadioGroup) tab(add, 0).findViewById(R.id.fragment_pain_admission_rgConsultationCategory)).getCheckedRadioButtonId());
		assertEquals(R.id.fragment_add_pain_patient_rbFemale,
				((RadioGroup) tab(add, 1).findViewById(R.id.fragment_add_pain_patient_rgSex)).getCheckedRadioButtonId());
		assertEquals(RECORD.get(13), ((TextView) tab(add, 2).findViewById(R.id.fragment_pain_intervention_etNotes)).getText().toString());
		for (int[] s : SPINNERS)
			assertEquals(RECORD.get(s[2]), ((Spinner) tab(add, s[0]).findViewById(s[1])).getSelectedItem());
	}

	private ListView openList() {
		view("PainFragment", R.id.fragment_pain_btnViewPain).performClick();
		return (ListView) view("PainListFragment", R.id.fragment_view_pain_lvPainList);
	}

	private static String rowText(ListView list, int position, int id) {
		// Builds the row through the adapter with no view to reuse, so rows scrolled out of sight,
		// such as position 21, can be read too.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** Opens a row of the list and waits until the record's tabs are built. */
	private Fragment openRow(ListView list, int position) {
		list.performItemClick(list.getChildAt(position), position, position);
		Fragment add = shown("AddPainFragment");
		// The first tab's fragment exists only once the record has loaded and the tabs are built.
		waitUntil(() -> add.getChildFragmentManager().findFragmentByTag(TAG_OF_TAB[0]) != null);
		return add;
	}

	/** Seeds a record with RECORD's values and the given date, then opens it from the list. */
	private Fragment openSeeded(String date) {
		seed(RECORD.get(0), date);
		ListView list = openList();
		// Dismisses the count alert the list raises before the row is tapped.
		ok(nextAlert(null));
		return openRow(list, 0);
	}

	/** From the list, searches from 1 January of one year to 31 December of another; returns the list. */
	private ListView search(int from, int to) {
		View search = shown("SearchPainFragment").getView();
		// Month 0 day 1 to month 11 day 31 covers the whole of each year.
		pickDate(search.findViewById(R.id.fragment_search_pain_etStartDate), from, 0, 1);
		pickDate(search.findViewById(R.id.fragment_search_pain_etEndDate), to, 11, 31);
		search.findViewById(R.id.toolbar_common_ivSearch).performClick();
		return (ListView) view("PainListFragment", R.id.fragment_view_pain_lvPainList);
	}

	private static void scrollToEnd(ListView list) {
		// Moving to the last loaded row makes the list fetch its next page.
		list.setSelection(list.getCount() - 1);
		idle();
	}

	@Test
	public void homeOpensListAndAddAndComingBackShowsTabsAndToolbar() {
		View tabs = home.findViewById(R.id.activity_main_tab_group_tabLayoutMain);
		View toolbar = home.findViewById(R.id.activity_main_tab_group_toolbar);
		openList();
		// Showing the list hides the main tab bar; dismissing the no-record alert brings back home
		// with the bar and toolbar.
		assertEquals(View.GONE, tabs.getVisibility());
		AlertDialog none = nextAlert(null);
		assertEquals(home.getString(R.string.alert_no_record_found), message(none));
		ok(none);
		assertTrue(shown("PainFragment").isVisible());
		assertEquals(View.VISIBLE, tabs.getVisibility());
		assertEquals(View.VISIBLE, toolbar.getVisibility());

		view("PainFragment", R.id.fragment_pain_btnAddPain).performClick();
		assertTrue(shown("AddPainFragment").isVisible());
		// The add screen hides the main toolbar; its own back icon restores it.
		assertEquals(View.GONE, toolbar.getVisibility());
		view("AddPainFragment", R.id.toolbar_common_ivBack).performClick();
		assertTrue(shown("PainFragment").isVisible());
		assertEquals(View.VISIBLE, tabs.getVisibility());
		assertEquals(View.VISIBLE, toolbar.getVisibility());
	}

	@Test
	public void listShowsRecordsPagesOnScrollAndRefreshReloads() {
		// Days 10 to 31 give 22 records, two more than the first page of 20.
		for (int i = 10; i < 32; i++)
			seed("Session " + i, "2020-01-" + i);
		ListView list = openList();
		AlertDialog count = nextAlert(null);
		assertEquals("22 records found", message(count));
		ok(count);
		assertEquals(20, list.getCount());
		// The latest date comes first, so Session 31 heads the list and Session 10 ends it.
		assertEquals("Session 31", rowText(list, 0, R.id.row_view_pain_tvTitle));
		assertEquals("31/01/2020", rowText(list, 0, R.id.row_view_pain_tvDate));
		scrollToEnd(list);
		waitUntil(() -> list.getCount() == 22);
		assertEquals("Session 10", rowText(list, 21, R.id.row_view_pain_tvTitle));

		seed("Newest", "2020-02-01");
		((SwipeRefreshLayout.OnRefreshListener) shown("PainListFragment")).onRefresh();
		waitUntil(() -> list.getCount() == 20);
		assertEquals("Newest", rowText(list, 0, R.id.row_view_pain_tvTitle));
	}

	@Test
	public void viewShowsEveryStoredValueInItsField() {
		assertShowsRecord(openSeeded(RECORD.get(2)));
	}

	@Test
	public void viewOfADateInAnotherFormatShowsNoDateAndTheDateCanBePicked() {
		// A date stored with slashes is not read, so the field stays blank until a date is picked.
		TextView date = tab(openSeeded("2021/05/06"), 0).findViewById(R.id.fragment_add_pain_admission_etDate);
		assertEquals("", date.getText().toString());
		pickDate(date, 2021, 4, 6);
		assertEquals("06/05/2021", date.getText().toString());
	}

	@Test
	public void addSendsEveryValueUnderItsKeyThenStartsAgain() {
		view("PainFragment", R.id.fragment_pain_btnAddPain).performClick();
		Fragment add = shown("AddPainFragment");
		fill(add);
		view("AddPainFragment", R.id.toolbar_common_ivIcon2).performClick();
		AlertDialog reply = nextAlert(null);
		// Any reply text passes here; what was stored is checked against the server at the end.
		assertTrue(message(reply).length() > 0);
		ok(reply);
		View admission = add.getChildFragmentManager().findFragmentByTag(TAG_OF_TAB[0]).getView();
		// After the reply is dismissed the form starts over: the session returns to its first
		// entry and the comments are empty.
		assertEquals("Acute Pain Round", ((Spinner) admission.findViewById(R.id.fragment_pain_admission_spSession)).getSelectedItem());
		assertEquals("", ((AddPainFragment) add).getPainData().getComments());

		// Takes the id of the first listed record, the only one stored, and compares all 22 values
		// the server holds with RECORD.
		String id = new SessionListClient(home).fetchSessions("getPain", USER, "1990-01-01", "2100-01-01", 1).get(0).getRecordNumber();
		assertEquals(RECORD, values(new TherapyRecordFetcher(home).fetchRecord(USER, id, "getDetails", "pain")));
	}

	@Test
	public void editStoresChangesThatShowWhenReopened() {
		// Seeding with a different session lets the edit change one field and the reopened form
		// then show all of RECORD.
		seed("Acute Pain Round", RECORD.get(2));
		ListView list = openList();
		ok(nextAlert(null));
		Fragment add = openRow(list, 0);
		select(tab(add, 0).findViewById(R.id.fragment_pain_admission_spSession), RECORD.get(0));
		view("AddPainFragment", R.id.toolbar_common_ivIcon2).performClick();
		ok(nextAlert(null));
		assertTrue(shown("PainListFragment").isVisible());
		// After the save the list is shown again and raises its count alert, which must be
		// dismissed before the row is tapped.
		ok(nextAlert(null));
		assertShowsRecord(openRow(list, 0));
	}

	@Test
	public void editOfARecordDeletedOnTheServerKeepsTheFormAndSaysWhy() throws Exception {
		Fragment add = openSeeded(RECORD.get(2));
		// Deletes the record on the server under the open form and returns its id for the expected
		// message.
		String id = deleteOnServer("getPain", "deletePain", "painId");
		Spinner session = tab(add, 0).findViewById(R.id.fragment_pain_admission_spSession);
		select(session, "Acute Pain Round");
		AlertDialog refused = clickForAlert(view("AddPainFragment", R.id.toolbar_common_ivIcon2));
		assertEquals("No Pain record " + id, message(refused));
		ok(refused);
		assertTrue(add.isVisible());
		// The refused edit keeps what was chosen in the form.
		assertEquals("Acute Pain Round", session.getSelectedItem());
	}

	@Test
	public void offlineSaveOfAnOpenedRecordStoresNothingAndAsksForTheNetwork() {
		openSeeded(RECORD.get(2));
		setOnline(false);
		AlertDialog alert = clickForAlert(view("AddPainFragment", R.id.toolbar_common_ivIcon2));
		assertEquals(home.getString(R.string.check_connection), message(alert));
		// An edit made offline is neither sent nor kept in the local table.
		assertEquals(0, new AnaesthesiaDatabase(home).loadPains().size());
	}

	@Test
	public void addWithNoReplyKeepsTheForm() {
		view("PainFragment", R.id.fragment_pain_btnAddPain).performClick();
		Fragment add = shown("AddPainFragment");
		fill(add);
		// With the server stopped the save gets no reply; the same check-connection alert appears
		// and the form data keeps every value.
		stopServer();
		assertEquals(home.getString(R.string.check_connection),
				message(clickForAlert(view("AddPainFragment", R.id.toolbar_common_ivIcon2))));
		assertEquals(RECORD, values(((AddPainFragment) add).getPainData()));
	}

	@Test
	public void recordThatCannotLoadGoesBackToTheList() {
		seed("Acute Pain Round", "2020-01-01");
		ListView list = openList();
		ok(nextAlert(null));
		// TestSupport's helper taps the row while the server cannot answer; no add screen may
		// remain.
		tapFirstRowWithTheServerDown(list);
		assertTrue(shown("PainListFragment").isVisible());
		assertNull(shown("AddPainFragment"));
	}

	@Test
	public void swipeDeleteRemovesRowAndRecord() {
		seed("Acute Pain Round", "2020-01-01");
		seed("Chronic Pain Clinic", "2020-01-01");
		ListView list = openList();
		ok(nextAlert(null));
		AlertDialog confirm = swipeDelete(list, 0);
		assertEquals("Are you sure want to delete?", message(confirm));
		ok(confirm);
		waitUntil(() -> list.getCount() == 1);
		// Row 0 was the later seed; the other record stays both in the list and on the server.
		assertEquals("Acute Pain Round", rowText(list, 0, R.id.row_view_pain_tvTitle));
		assertEquals(1, new SessionListClient(home).fetchSessions("getPain", USER, "1990-01-01", "2100-01-01", 1).size());
	}

	@Test
	public void swipeDeleteOfARecordDeletedOnTheServerKeepsTheRow() throws Exception {
		seed("Acute Pain Round", "2020-01-01");
		seed("Chronic Pain Clinic", "2020-01-01");
		ListView list = openList();
		ok(nextAlert(null));
		// The record is gone from the server before the swipe, so the delete is refused.
		deleteOnServer("getPain", "deletePain", "painId");
		ok(swipeDelete(list, 0));
		// Waits for the background delete to finish before counting rows.
		waitForTask();
		assertEquals(2, list.getCount());
	}

	@Test
	public void searchChecksTheRangeAndListsOnlyRecordsInItWithPaging() {
		seed("Later", "2023-01-01");
		for (int i = 10; i < 32; i++)
			seed("Session " + i, "2020-03-" + i);
		openList();
		ok(nextAlert(null));
		view("PainListFragment", R.id.toolbar_common_ivIcon2).performClick();
		View search = shown("SearchPainFragment").getView();
		// A start date later than the end date is rejected with the invalid-date alert and no
		// search runs.
		pickDate(search.findViewById(R.id.fragment_search_pain_etStartDate), 2099, 0, 1);
		search.findViewById(R.id.toolbar_common_ivSearch).performClick();
		AlertDialog invalid = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.alert_invalid_date), message(invalid));
		ok(invalid);

		// The record dated 2023 is outside the range; the 22 March records come back in pages of
		// 20 and then 22.
		ListView list = search(2020, 2020);
		waitUntil(() -> list.getCount() == 20);
		scrollToEnd(list);
		waitUntil(() -> list.getCount() == 22);
		for (int i = 0; i < 22; i++)
			assertTrue(rowText(list, i, R.id.row_view_pain_tvDate).endsWith("/03/2020"));
	}

	@Test
	public void searchResultsStayListedAfterComingBackFromOne() {
		seed("Earlier", "2019-06-01");
		seed("Session", "2020-03-10");
		openList();
		ok(nextAlert(null));
		view("PainListFragment", R.id.toolbar_common_ivIcon2).performClick();
		ListView list = search(2020, 2020);
		waitUntil(() -> list.getCount() == 1);
		openRow(list, 0);
		view("AddPainFragment", R.id.toolbar_common_ivBack).performClick();
		// Returning from an opened result must list the search results again, not every record.
		waitUntil(() -> list.getCount() > 0);
		assertEquals(1, list.getCount());
		assertEquals("Session", rowText(list, 0, R.id.row_view_pain_tvTitle));
	}

	@Test
	public void offlineSaveStoresEveryValueInItsColumnAndBadgeCountsIt() {
		setOnline(false);
		view("PainFragment", R.id.fragment_pain_btnAddPain).performClick();
		fill(shown("AddPainFragment"));
		view("AddPainFragment", R.id.toolbar_common_ivIcon2).performClick();
		AlertDialog saved = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.offline_message), message(saved));
		ok(saved);
		List<ClinicVisitForm> rows = new AnaesthesiaDatabase(home).loadPains();
		assertEquals(1, rows.size());
		// Each of the 22 values must land in its own column of the local table.
		assertEquals(RECORD, values(rows.get(0)));

		view("AddPainFragment", R.id.toolbar_common_ivBack).performClick();
		idle();
		// After leaving the add screen, the home toolbar badge counts the record saved offline.
		assertEquals("1", ((TextView) home.findViewById(R.id.toolbar_home_bvOfflineBadgeCount)).getText().toString());
	}
}
