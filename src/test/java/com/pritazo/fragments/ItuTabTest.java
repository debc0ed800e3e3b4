/*
 * Drives the ITU tab of MainTabGroupActivity under Robolectric. Each test seeds records on the
 * server with AdmissionSubmitClient, walks through the home tab, list, form or search screen, and
 * then checks the widgets, the server's getDetails reply or the local Itu table. The records are
 * the fixed 35-value arrays V and V2. The static block builds W so that index i of V, W and
 * serverRecord's keys all name the same field, which lets fill, shown and serverRecord be compared
 * element by element. fill and shown switch the form's inner tab at indexes 6 and 29, so they need
 * the form's child fragment in place, which waitForForm waits for.
 */
package com.pritazo.fragments;

import static com.pritazo.TestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.pritazo.OnlineAnaesthesiaApplication;
import com.pritazo.R;
import com.pritazo.activities.MainTabGroupActivity;
import com.pritazo.db.AnaesthesiaDatabase;
import com.pritazo.webservice.AdmissionSubmitClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The ITU tab's jobs, through MainTabGroupActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ItuTabTest {
	/** The 35 values in the order the app sends and stores them (admission, patient, outcome). */
	private static final String[] V = {"2021-03-04", "Theatre", "Local", "Cardiac Arrest", "Student", "Sepsis", "BiPAP",
			"Noradrenaline + Dobutamine", "Enteral", "Arterial Line", "2021-03-11", "Central Venous Line", "2021-03-12",
			"Intubation", "2021-03-13", "Percutaneous Tracheostomy", "2021-03-14", "Bronchoscopy", "2021-03-15",
			"Chest Drain", "2021-03-16", "Haemofiltration", "2021-03-17", "Liver Dialysis (MARS)", "2021-03-18", "Nil",
			"2021-03-19", "Arterial Line", "2021-03-20", "d1", "d2", "d3", "d4", "d5", "Transferred"};
	/**
	 * A second record that differs from V at every index, so an edit or a later seed shows up in
	 * any field. Its presentation "Pneumonia" is what the newest-first list shows at the top once
	 * it is seeded after V.
	 */
	private static final String[] V2 = {"2022-07-08", "Hospital Transfer", "Distant", "Transfer", "ST", "Pneumonia",
			"Tracheostomy", "Vasopressin", "Parenteral", "Chest Drain", "2022-07-01", "Haemofiltration", "2022-07-02",
			"Bronchoscopy", "2022-07-03", "Intubation", "2022-07-04", "Nil", "2022-07-05", "Arterial Line", "2022-07-06",
			"Central Venous Line", "2022-07-07", "Percutaneous Tracheostomy", "2022-07-09", "Liver Dialysis (MARS)",
			"2022-07-10", "Bronchoscopy", "2022-07-11", "e1", "e2", "e3", "e4", "e5", "Died"};
	/** The widget of each value; the tab is 0 below 6, 1 below 29, else 2 (0 = the two referral groups). */
	private static final int[] W = new int[V.length];

	static {
		// Indexes 0–8: admission date, referral, supervision, event, teaching, presentation,
		// airway, inotropes, nutrition. The 0 at index 1 is never used as a widget; fill and shown
		// take the referral from referrals() instead.
		int[] head = {R.id.fragment_add_itu_admission_etAdmittedDate, 0, R.id.fragment_itu_admission_spSupervision,
				R.id.fragment_itu_admission_spEvent, R.id.fragment_itu_admission_spTeaching,
				R.id.fragment_add_itu_admission_etPresentation, R.id.fragment_add_itu_patient_spAirway,
				R.id.fragment_add_itu_patient_spInotropes, R.id.fragment_add_itu_patient_spNutrition};
		// Indexes 9–28 alternate procedure spinner and its date, so procedure k sits at 7 + 2k and
		// its date at 8 + 2k; for example, index 10 holds the date of procedure 1, matching V[10]
		// "2021-03-11".
		int[] procedures = {R.id.fragment_add_itu_patient_spProcedure1, R.id.fragment_add_itu_patient_etDateForPro1,
				R.id.fragment_add_itu_patient_spProcedure2, R.id.fragment_add_itu_patient_etDateForPro2,
				R.id.fragment_add_itu_patient_spProcedure3, R.id.fragment_add_itu_patient_etDateForPro3,
				R.id.fragment_add_itu_patient_spProcedure4, R.id.fragment_add_itu_patient_etDateForPro4,
				R.id.fragment_add_itu_patient_spProcedure5, R.id.fragment_add_itu_patient_etDateForPro5,
				R.id.fragment_add_itu_patient_spProcedure6, R.id.fragment_add_itu_patient_etDateforPro6,
				R.id.fragment_add_itu_patient_spProcedure7, R.id.fragment_add_itu_patient_etDateForPro7,
				R.id.fragment_add_itu_patient_spProcedure8, R.id.fragment_add_itu_patient_etDateForPro8,
				R.id.fragment_add_itu_patient_spProcedure9, R.id.fragment_add_itu_patient_etDateForPro9,
				R.id.fragment_add_itu_patient_spProcedure10, R.id.fragment_add_itu_patient_etDateForPro10};
		// Indexes 29–34: the five day fields and the outcome spinner, all on tab 2.
		int[] tail = {R.id.fragment_add_itu_outcome_etDay1, R.id.fragment_add_itu_outcome_etDay2,
				R.id.fragment_add_itu_outcome_etDay3, R.id.fragment_add_itu_outcome_etDay4,
				R.id.fragment_add_itu_outcome_etDay5, R.id.fragment_add_itu_outcome_spnr_outcome_notes};
		// The three blocks add up to 9 + 20 + 6 = 35 = V.length. Changing a block's length means
		// changing these offsets too, or arraycopy throws or leaves zero ids in W.
		System.arraycopy(head, 0, W, 0, 9);
		System.arraycopy(procedures, 0, W, 9, 20);
		System.arraycopy(tail, 0, W, 29, 6);
	}

	@Rule
	public final TestRule server = server(true);
	/**
	 * Used to read string resources for the expected alert texts and to open AnaesthesiaDatabase.
	 */
	private final OnlineAnaesthesiaApplication app = (OnlineAnaesthesiaApplication) RuntimeEnvironment.getApplication();
	/**
	 * Set by openTab in each test or in openList; view(), form() and showTab all need it set
	 * first.
	 */
	private MainTabGroupActivity activity;

	private View view(int id) {
		return activity.findViewById(id);
	}

	/** Home → View: the list with its count message, which is dismissed. */
	private ListView openList() {
		activity = openTab(2);
		// The View button's count alert has to be dismissed before the list underneath is used.
		ok(clickForAlert(view(R.id.fragment_itu_btnViewItu)));
		return (ListView) view(R.id.fragment_view_itu_lvItuList);
	}

	/** Home → View → the first row's form, once its record has arrived. */
	private ListView openFirstRow() {
		ListView list = openList();
		// Needs at least one drawn row; otherwise getChildAt(0) gives null.
		list.performItemClick(list.getChildAt(0), 0, 0);
		waitForForm();
		return list;
	}

	private static void seed(String... v) {
		// Sends the 35 values by position under "addITU" for USER and fails the test at once if
		// the submit reports false, before any screen is opened. v must hold at least 35 entries.
		assertTrue(new AdmissionSubmitClient(RuntimeEnvironment.getApplication()).submit("addITU", USER,
				v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10], v[11], v[12], v[13], v[14], v[15],
				v[16], v[17], v[18], v[19], v[20], v[21], v[22], v[23], v[24], v[25], v[26], v[27], v[28], v[29], v[30],
				v[31], v[32], v[33], v[34]));
	}

	/** The 35 stored values of one server record, by the keys of the getDetails reply. */
	private static String[] serverRecord(String id) throws Exception {
		// Maps each index of V to its key in the reply, in the same order as W, so the result can
		// be compared directly with V.
		JSONObject o = details("itu", id);
		String[] values = new String[V.length];
		String[] head = {"Operation_date", "source", "supervision", "event", "teaching", "presentation", "airway",
				"inotropes", "nutrition"};
		for (int i = 0; i < V.length; i++) {
			// p is only used for indexes 9–28. For example, i = 9 gives p = 1 and key
			// "procedure1"; i = 10 gives p = 1 and "procedure1date"; i = 28 gives p = 10 and
			// "procedure10date".
			int p = (i - 9) / 2 + 1;
			// Indexes 29–33 map to "progression1".."progression5" (i − 28), and index 34 maps to
			// "outcome".
			values[i] = o.getString(i < 9 ? head[i] : i < 29 ? "procedure" + p + (i % 2 == 0 ? "date" : "")
					: i < 34 ? "progression" + (i - 28) : "outcome");
		}
		return values;
	}

	private AddItuFragment form() {
		// waitForForm and recordThatCannotLoadGoesBackToTheList depend on this being null while no
		// AddItuFragment is present.
		return fragment(activity, AddItuFragment.class);
	}

	private View showTab(int tab) {
		((TabLayout) form().getView().findViewById(R.id.fragment_add_itu_tabLayout)).getTabAt(tab).select();
		idle();
		// The returned view belongs to the tab now shown and is replaced by the next showTab,
		// which is why fill and shown fetch it again at each tab boundary.
		return form().getChildFragmentManager().findFragmentById(R.id.fragment_add_itu_flContainer).getView();
	}

	private void waitForForm() {
		// The record arrives asynchronously, so both the form and its inner tab fragment must
		// exist before fill or shown can look up widgets.
		waitUntil(() -> form() != null && form().getChildFragmentManager()
				.findFragmentById(R.id.fragment_add_itu_flContainer) != null);
	}

	private static RadioButton[] referrals(View tab) {
		// The four referral choices are spread over two radio groups, three in the first and one
		// in the second; this array lets fill and shown treat them as one list.
		RadioGroup first = tab.findViewById(R.id.fragment_add_itu_admission_rgSourceOfReferral);
		RadioGroup second = tab.findViewById(R.id.fragment_add_itu_admission_rg_rbSourceOfReferral2);
		return new RadioButton[] {(RadioButton) first.getChildAt(0), (RadioButton) first.getChildAt(1),
				(RadioButton) first.getChildAt(2), (RadioButton) second.getChildAt(0)};
	}

	/** Enters the values as a user does: pickers, radios, spinners and text, tab by tab. */
	private void fill(String[] v) {
		View tab = showTab(0);
		for (int i = 0; i < W.length; i++) {
			if (i == 6 || i == 29)
				tab = showTab(i == 6 ? 1 : 2);
			View w = tab.findViewById(W[i]);
			// The referral button is picked by its label; if no label equals v[1], nothing is
			// clicked and the previous choice stays.
			if (i == 1) {
				for (RadioButton b : referrals(tab))
					if (b.getText().toString().equals(v[i]))
						click(b);
			} else {
				// enter handles every other widget kind (date fields, spinners, text), so W's
				// order alone decides what goes where.
				enter(w, v[i]);
			}
		}
	}

	/** What the three tabs show, in the order of V (dates as stored, yyyy-MM-dd). */
	private String[] shown() {
		String[] shown = new String[W.length];
		View tab = showTab(0);
		for (int i = 0; i < W.length; i++) {
			if (i == 6 || i == 29)
				tab = showTab(i == 6 ? 1 : 2);
			View w = tab.findViewById(W[i]);
			// If no button is checked, shown[1] stays null; if both groups show a check, the last
			// one checked in array order wins.
			if (i == 1) {
				for (RadioButton b : referrals(tab))
					if (b.isChecked())
						shown[i] = b.getText().toString();
			} else {
				shown[i] = valueShown(w);
				// Dates are shown as dd/MM/yyyy and converted back to the stored form:
				// "04/03/2021" becomes "2021" + "-" + "03" + "-" + "04". Any other text, such as a
				// blank field, is kept as it is.
				if (shown[i].matches("\\d\\d/\\d\\d/\\d{4}"))
					shown[i] = shown[i].substring(6) + "-" + shown[i].substring(3, 5) + "-" + shown[i].substring(0, 2);
			}
		}
		return shown;
	}

	private AlertDialog save() {
		// Saving is the second toolbar icon of the form; the returned dialog is the server's reply
		// or the connection message.
		return clickForAlert(form().getView().findViewById(R.id.toolbar_common_ivIcon2));
	}

	/** The list of the screen on top. */
	private ListView shownList() {
		// Reads the list from whatever fragment is in the container right now, so after a search
		// it is the results screen's list rather than the one openList returned.
		return activity.getSupportFragmentManager().findFragmentById(R.id.activity_main_tab_group_flContainer)
				.getView().findViewById(R.id.fragment_view_itu_lvItuList);
	}

	@Test
	public void homeOpensListAndFormAndBackShowsTheTabsAgain() {
		activity = openTab(2);
		View tabs = view(R.id.activity_main_tab_group_tabLayoutMain);
		View toolbar = view(R.id.activity_main_tab_group_toolbar);
		// With no records, View still opens ItuViewFragment and hides the main tabs and toolbar;
		// dismissing the "no record" alert brings both back.
		AlertDialog none = clickForAlert(view(R.id.fragment_itu_btnViewItu));
		assertEquals(View.GONE, tabs.getVisibility());
		assertEquals(View.GONE, toolbar.getVisibility());
		assertNotNull(fragment(activity, ItuViewFragment.class));
		assertEquals(app.getString(R.string.alert_no_record_found), message(none));
		ok(none);
		assertEquals(View.VISIBLE, tabs.getVisibility());
		assertEquals(View.VISIBLE, toolbar.getVisibility());
		click(view(R.id.fragment_itu_btnAddItu));
		assertEquals(app.getString(R.string.main_title_itu),
				text(form().getView(), R.id.toolbar_common_tvTitle));
		assertEquals(View.GONE, tabs.getVisibility());
		// Back from the add form must restore the main tabs and toolbar that opening the form hid.
		activity.onBackPressed();
		idle();
		assertEquals(View.VISIBLE, tabs.getVisibility());
		assertEquals(View.VISIBLE, toolbar.getVisibility());
	}

	@Test
	public void listShowsRecordsCountMoreOnScrollAndReloadsOnPull() throws Exception {
		// 25 records is more than one page: the first load must show more than 10 but fewer than
		// 25 rows.
		int n = 25;
		for (int i = 0; i < n; i++)
			seed(V);
		activity = openTab(2);
		AlertDialog count = clickForAlert(view(R.id.fragment_itu_btnViewItu));
		assertEquals(n + " records found", message(count));
		ok(count);
		ListView list = (ListView) view(R.id.fragment_view_itu_lvItuList);
		int first = list.getCount();
		assertTrue(first > 10 && first < n);
		View row = list.getChildAt(0);
		assertEquals("Sepsis", text(row, R.id.row_view_itu_tvTitle));
		// The row shows the stored "2021-03-04" as dd/MM/yyyy, with the presentation as its title.
		assertEquals("04/03/2021", text(row, R.id.row_view_itu_tvDate));
		// Selecting the last loaded row starts the next page, which brings the list to all 25.
		list.setSelection(first - 1);
		waitUntil(() -> list.getCount() == n);
		seed(V2);
		ItuViewFragment fragment = fragment(activity, ItuViewFragment.class);
		// Calls onRefresh directly in place of a pull gesture. The alert then counts the newly
		// seeded V2 (26), the list falls back to one page, and V2 comes first because it is the
		// newest.
		AlertDialog again = alertAfter(fragment::onRefresh);
		assertEquals((n + 1) + " records found", message(again));
		assertEquals(first, list.getCount());
		assertEquals("Pneumonia", text(list.getChildAt(0), R.id.row_view_itu_tvTitle));
	}

	@Test
	public void tappedRowShowsEveryStoredValueInItsField() {
		seed(V);
		openFirstRow();
		assertArrayEquals(V, shown());
	}

	@Test
	public void storedDatesInAnotherFormatLeaveTheirFieldsBlankAndThePickerOpens() {
		// Only indexes 0 and 10 change, to a slash form the date fields do not accept; the test
		// expects them shown blank and the picker still usable.
		String[] v = V.clone();
		v[0] = "2021/03/04";
		v[10] = "2021/03/11";
		seed(v);
		openFirstRow();
		String[] shown = shown();
		assertEquals("", shown[0]);
		assertEquals("", shown[10]);
		click(showTab(0).findViewById(R.id.fragment_add_itu_admission_etAdmittedDate));
		assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
	}

	@Test
	public void addSendsEveryValueUnderItsKeyShowsTheReplyAndStartsAgain() throws Exception {
		activity = openTab(2);
		click(view(R.id.fragment_itu_btnAddItu));
		fill(V);
		AlertDialog reply = save();
		JSONArray rows = serverRows("getITU");
		// Exactly one server row proves the save sent a single record; serverRecord then checks
		// all 35 values under their keys.
		assertEquals(1, rows.length());
		assertArrayEquals(V, serverRecord(rows.getJSONObject(0).getString("RecordNumber")));
		assertEquals("ITU record saved", message(reply));
		ok(reply);
		// After the reply is dismissed, the form starts over on its first tab with default values
		// rather than the saved ones.
		assertEquals(0, ((TabLayout) form().getView().findViewById(R.id.fragment_add_itu_tabLayout)).getSelectedTabPosition());
		String[] fresh = shown();
		assertEquals("", fresh[5]);
		// The fresh form's defaults: event "Ward review", airway "CPAP", outcome "Not yet known",
		// with presentation and the first procedure date blank.
		assertEquals("Ward review", fresh[3]);
		assertEquals("CPAP", fresh[6]);
		assertEquals("", fresh[10]);
		assertEquals("Not yet known", fresh[34]);
	}

	@Test
	public void editStoresChangedValuesShownWhenReopened() throws Exception {
		seed(V);
		ListView list = openFirstRow();
		fill(V2);
		// An edit save gives two alerts in turn; the inner ok dismisses the reply, and alertAfter
		// catches and dismisses the one that follows.
		ok(alertAfter(() -> ok(save())));
		assertArrayEquals(V2, serverRecord(serverRows("getITU").getJSONObject(0).getString("RecordNumber")));
		// Reopening the same row must show V2, which proves the list row points to the edited
		// record and not a cached copy.
		list.performItemClick(list.getChildAt(0), 0, 0);
		waitForForm();
		assertArrayEquals(V2, shown());
	}

	@Test
	public void editRefusedByTheServerKeepsTheFormAndItsValues() throws Exception {
		seed(V);
		openFirstRow();
		// The record is deleted behind the open form, so the save is refused with a message that
		// names the deleted id.
		String id = deleteOnServer("getITU", "deleteITU", "ituId");
		enter(showTab(0).findViewById(R.id.fragment_add_itu_admission_etPresentation), "Changed");
		AlertDialog refused = save();
		assertEquals("No ITU record " + id, message(refused));
		ok(refused);
		assertTrue(form().isVisible());
		// The edited presentation (index 5) must survive the refusal.
		assertEquals("Changed", shown()[5]);
	}

	@Test
	public void offlineSaveOfAnOpenedRecordStoresNothingAndKeepsTheForm() {
		seed(V);
		openFirstRow();
		setOnline(false);
		AlertDialog offline = save();
		assertEquals(app.getString(R.string.check_connection), message(offline));
		ok(offline);
		// An edit made offline is not queued locally; only new records go to the Itu table.
		assertEquals(0, new AnaesthesiaDatabase(app).countItus());
		assertTrue(form().isVisible());
	}

	@Test
	public void addWithNoReplyKeepsTheForm() {
		activity = openTab(2);
		click(view(R.id.fragment_itu_btnAddItu));
		fill(V);
		stopServer();
		assertEquals(app.getString(R.string.check_connection), message(save()));
		// Every entered value is still shown after the failed save, so nothing has to be typed
		// again.
		assertArrayEquals(V, shown());
	}

	@Test
	public void recordThatCannotLoadGoesBackToTheList() {
		seed(V);
		// With the server down, opening the row fails and the list must come back with no form
		// left behind.
		tapFirstRowWithTheServerDown(openList());
		assertTrue(fragment(activity, ItuViewFragment.class).isVisible());
		assertNull(form());
	}

	@Test
	public void swipeAndConfirmDeletesTheRowAndTheRecord() throws Exception {
		seed(V);
		seed(V2);
		ListView list = openList();
		AlertDialog confirm = swipeDelete(list, 0);
		assertEquals(app.getString(R.string.alert_are_your_sure_want_to_delete), message(confirm));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> list.getCount() == 1);
		JSONArray rows = serverRows("getITU");
		assertEquals(1, rows.length());
		// The top row was V2, the newest, so the survivor must be V with presentation "Sepsis".
		assertEquals("Sepsis", rows.getJSONObject(0).getString("presentation"));
	}

	@Test
	public void deleteRefusedByTheServerKeepsTheRow() throws Exception {
		seed(V);
		seed(V2);
		ListView list = openList();
		deleteOnServer("getITU", "deleteITU", "ituId");
		swipeDelete(list, 0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits for the refused delete's task to finish before the count is read; otherwise the
		// row could still be there for the wrong reason.
		waitForTask();
		assertEquals(2, list.getCount());
	}

	@Test
	public void searchChecksTheRangeAndListsOnlyRecordsInItWithPaging() {
		// One record dated 2019 is placed outside the searched range, so a filter that ignores the
		// start date would return 26 instead of 25.
		String[] old = V2.clone();
		old[0] = "2019-06-01";
		seed(old);
		int n = 25;
		for (int i = 0; i < n; i++)
			seed(V);
		openList();
		click(view(R.id.toolbar_common_ivIcon2));
		SearchItuFragment search = fragment(activity, SearchItuFragment.class);
		View start = search.getView().findViewById(R.id.fragment_search_itu_etStartDate);
		// A start date in 2099 makes the range invalid; search must alert and stay on the search
		// screen.
		pickDate(start, 2099, 0, 1);
		View searchIcon = search.getView().findViewById(R.id.toolbar_common_ivSearch);
		AlertDialog invalid = clickForAlert(searchIcon);
		assertEquals(app.getString(R.string.alert_invalid_date), message(invalid));
		ok(invalid);
		pickDate(start, 2020, 0, 1);
		click(searchIcon);
		Fragment found = activity.getSupportFragmentManager().findFragmentById(R.id.activity_main_tab_group_flContainer);
		ListView list = shownList();
		// Results are paged like the main list: the first page exceeds 10, and scrolling to the
		// end loads the rest up to exactly 25.
		waitUntil(() -> list.getCount() > 10);
		int count = list.getCount();
		list.setSelection(count - 1);
		waitUntil(() -> list.getCount() > count);
		assertEquals(n, list.getCount());
		// Back from the results returns to the search screen, and back again returns to the list,
		// so the stack shrinks by two.
		int depth = activity.getSupportFragmentManager().getBackStackEntryCount();
		tapBack(found);
		assertTrue(fragment(activity, SearchItuFragment.class).isVisible());
		tapBack(search);
		assertEquals(depth - 2, activity.getSupportFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void searchResultsStayWhenADetailIsClosed() {
		String[] old = V2.clone();
		old[0] = "2019-06-01";
		// One 2019 record and one 2021 record, so a search from 2020 leaves a single row that can
		// be told apart by its title.
		seed(old);
		seed(V);
		openList();
		click(view(R.id.toolbar_common_ivIcon2));
		SearchItuFragment search = fragment(activity, SearchItuFragment.class);
		pickDate(search.getView().findViewById(R.id.fragment_search_itu_etStartDate), 2020, 0, 1);
		click(search.getView().findViewById(R.id.toolbar_common_ivSearch));
		ListView list = shownList();
		waitUntil(() -> list.getCount() == 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		waitForForm();
		tapBack(form());
		waitForTask();
		// Closing the detail must leave the search's single "Sepsis" row, not reload the
		// unfiltered list.
		assertEquals(1, list.getCount());
		assertEquals("Sepsis", text(list.getChildAt(0), R.id.row_view_itu_tvTitle));
	}

	@Test
	public void offlineSaveStoresEveryValueInItsOwnColumnAndTheBadgeCountsIt() {
		setOnline(false);
		activity = openTab(2);
		click(view(R.id.fragment_itu_btnAddItu));
		fill(V);
		AlertDialog stored = save();
		assertEquals(app.getString(R.string.offline_message), message(stored));
		Cursor c = new AnaesthesiaDatabase(app).getReadableDatabase().rawQuery("SELECT * FROM Itu", null);
		assertTrue(c.moveToFirst());
		for (int i = 0; i < V.length; i++)
			assertEquals(c.getColumnName(i + 1), V[i], c.getString(i + 1));
		// Exactly one row: a save made offline stores the record once.
		assertFalse(c.moveToNext());
		c.close();
		ok(stored);
		activity.onBackPressed();
		idle();
		// Back on the home screen, the offline badge counts the one stored record.
		assertEquals("1", ((TextView) view(R.id.toolbar_home_bvOfflineBadgeCount)).getText().toString());
	}
}
