/*
 * Drives the Obstetric tab of MainTabGroupActivity under Robolectric in the same way as the ITU
 * tests. Records are seeded with AnaestheticRecordClient as the 22-value arrays V and V2. KEYS
 * gives the getDetails key for each index, and W gives the widget for each index. fill, shown and
 * serverRecord all walk the same index order, switching the form's inner tab at 10 and 19. Unlike
 * the ITU form, the time at index 1 is set through pickTime, and shown always converts the date at
 * index 0.
 */
package com.pritazo.fragments;

import static com.pritazo.TestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.pritazo.OnlineAnaesthesiaApplication;
import com.pritazo.R;
import com.pritazo.activities.MainTabGroupActivity;
import com.pritazo.db.AnaesthesiaDatabase;
import com.pritazo.webservice.AnaestheticRecordClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Obstetric tab's jobs, through MainTabGroupActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ObstetricTabTest {
	/** The 22 values in the order the app sends and stores them, and the reply keys of getDetails. */
	private static final String[] V = {"2024-03-15", "14:35", "Local", "26-30", "7-9", "Multiple Pregnancy",
			"Epilepsy", "Spinal Surgery", "Perineal Repair", "Category 3", "Spinal", "Epidural Top-up", "High Block",
			"Sitting", "Tuohy", "Paramedian", "2", "6-8", "Levobupivacaine + Fentanyl", "Anaphylaxis", "Pruritus",
			"uneventful"};
	/**
	 * Differs from V at every index, so an edit or a later seed shows in any field or key.
	 */
	private static final String[] V2 = {"2024-04-20", "08:10", "Distant", ">35", "Fully", "Obesity", "Asthma",
			"Difficult Airway", "Instrumental Delivery", "Category 1", "Remifentanil PCA", "Spinal",
			"Dural Puncture", "Lateral", "Whitacre", "Midline", ">3", ">8", "Lidocaine", "Eclampsia", "Headache",
			"changed"};
	/**
	 * KEYS[i] is the getDetails key holding V[i]; serverRecord reads them in this order.
	 */
	private static final String[] KEYS = {"Operation_date", "Time", "Supervision", "Age", "Cervix",
			"ObstetricRisk", "Disease", "AnaestheticRisk", "Operation", "Category", "Procedure1", "Procedure2",
			"Complication", "Position", "Needle", "Approach", "Attempts", "Depth", "Drug", "Critical", "Postnatal",
			"Notes"};
	/** The widget of each value; the tab is 0 below 10, 1 below 19, else 2. */
	private static final int[] W = {R.id.fragment_add_obstetric_patient_etDate,
			R.id.fragment_add_obstetric_patient_etTime, R.id.fragment_add_obstetric_patient_rgSupervision,
			R.id.fragment_add_obstetric_patient_rgAge, R.id.fragment_add_obstetric_patient_rgCervical,
			R.id.fragment_add_obstetric_patient_spObstetricRisk, R.id.fragment_add_obstetric_patient_spComorbadity,
			R.id.fragment_add_obstetric_patient_spAnaestheticRisk,
			R.id.fragment_add_obstetric_patient_spObstreticEvent,
			R.id.fragment_add_obstetric_patient_spnrLscsCatagory, R.id.fragment_add_obstetric_anaesthetic_spProcedure1,
			R.id.fragment_add_obstetric_anaesthetic_spProcedure2,
			R.id.fragment_add_obstetric_anaesthetic_spComplication, R.id.fragment_add_obstetric_anaesthetic_rgPosition,
			R.id.fragment_add_obstetric_anaesthetic_rgNeedle, R.id.fragment_add_obstetric_anaesthetic_rgApproach,
			R.id.fragment_add_obstetric_anaesthetic_rgAttempt, R.id.fragment_add_obstetric_anaesthetic_rgDepth,
			R.id.fragment_add_obstetric_anaesthetic_spDrug, R.id.fragment_add_obstetric_outcome_spCriticalIncident,
			R.id.fragment_add_obstetric_outcome_spPostNatalIssues, R.id.fragment_add_obstetric_outcome_etNotes};

	@Rule
	public final TestRule server = server(true);
	/**
	 * Used for resource strings in expected messages and to open AnaesthesiaDatabase.
	 */
	private final OnlineAnaesthesiaApplication app = (OnlineAnaesthesiaApplication) RuntimeEnvironment.getApplication();
	private MainTabGroupActivity activity;

	private View view(int id) {
		return activity.findViewById(id);
	}

	/** Home → View: the list with its count message, which is dismissed. */
	private ListView openList() {
		// openTab(1) is the Obstetric tab; the View button's count alert must be dismissed before
		// the list is used.
		activity = openTab(1);
		ok(clickForAlert(view(R.id.fragment_obstetric_btnViewObstetric)));
		return (ListView) view(R.id.fragment_view_obstetric_lvObstetricList);
	}

	private static void seed(String... values) {
		// Sends the 22 values by position under "addObstetric" and fails the test at once if the
		// submit reports false; values needs at least 22 entries.
		assertTrue(new AnaestheticRecordClient(RuntimeEnvironment.getApplication()).submit("addObstetric",
				USER, values[0], values[1], values[2], values[3], values[4], values[5], values[6],
				values[7], values[8], values[9], values[10], values[11], values[12], values[13], values[14],
				values[15], values[16], values[17], values[18], values[19], values[20], values[21]));
	}

	/** The 22 stored values of one server record, by the reply keys. */
	private static String[] serverRecord(String id) throws Exception {
		JSONObject o = details("obs", id);
		String[] values = new String[KEYS.length];
		for (int i = 0; i < KEYS.length; i++)
			values[i] = o.getString(KEYS[i]);
		return values;
	}

	private AddObstetricFragment form() {
		return fragment(activity, AddObstetricFragment.class);
	}

	/** Taps the first row and waits for the record's tabs. */
	private void openRow(ListView list) {
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The record loads asynchronously; both the form and its inner tab fragment must exist
		// before showTab can read widgets.
		waitUntil(() -> form() != null && form().getChildFragmentManager()
				.findFragmentById(R.id.fragment_add_obstetric_container) != null);
	}

	private View showTab(int tab) {
		((TabLayout) form().getView().findViewById(R.id.fragment_add_obstetric_tabLayout)).getTabAt(tab).select();
		idle();
		return form().getChildFragmentManager().findFragmentById(R.id.fragment_add_obstetric_container).getView();
	}

	/** Enters the values as a user does: pickers, radios, spinners and text, tab by tab. */
	private void fill(String[] v) {
		View tab = showTab(0);
		for (int i = 0; i < W.length; i++) {
			// Tab boundaries match W: indexes 0–9 on tab 0, 10–18 on tab 1, and 19–21 on tab 2.
			if (i == 10 || i == 19)
				tab = showTab(i == 10 ? 1 : 2);
			if (i == 1)
				pickTime(form(), tab.findViewById(W[i]), Integer.parseInt(v[i].substring(0, 2)), Integer.parseInt(v[i].substring(3)));
			else
				enter(tab.findViewById(W[i]), v[i]);
		}
	}

	/** What the three tabs show, in the order of V (the date as stored, yyyy-MM-dd). */
	private String[] shown() {
		String[] shown = new String[W.length];
		View tab = showTab(0);
		String date = valueShown(tab.findViewById(W[0]));
		// The date is converted without a format check: "15/03/2024" becomes "2024-03-15". A date
		// field shorter than six characters makes substring(6) throw, so shown() relies on the
		// date always being filled.
		shown[0] = date.substring(6) + "-" + date.substring(3, 5) + "-" + date.substring(0, 2);
		for (int i = 1; i < W.length; i++) {
			if (i == 10 || i == 19)
				tab = showTab(i == 10 ? 1 : 2);
			// Every other field, including the time, is compared as shown.
			shown[i] = valueShown(tab.findViewById(W[i]));
		}
		return shown;
	}

	private AlertDialog save() {
		// The save is the second toolbar icon of the form; the dialog returned is the reply or the
		// connection message.
		return clickForAlert(form().getView().findViewById(R.id.toolbar_common_ivIcon2));
	}

	/** Seeds a record of 2019 and n of 2024; list → filter. */
	private void openSearch(int n) {
		// The 2019 record lies outside any search from 2020, so results count only the n records
		// dated 2024.
		String[] old = V2.clone();
		old[0] = "2019-06-01";
		seed(old);
		for (int i = 0; i < n; i++)
			seed(V);
		openList();
		click(view(R.id.toolbar_common_ivIcon2));
	}

	/** On the search screen: picks the start date and taps search. */
	private void searchFrom(int year) {
		View search = fragment(activity, SearchObstetricFragment.class).getView();
		// Sets only the start date (year, then 0 and 1 for the remaining date parts); the end date
		// is left as the screen sets it.
		pickDate(search.findViewById(R.id.fragment_search_obstetric_tv_startDate), year, 0, 1);
		click(search.findViewById(R.id.toolbar_common_ivSearch));
	}

	/** The list of the screen shown in the activity's container. */
	private ListView shownList() {
		// Reads the list of the fragment now in the container, so after a search it is the results
		// list.
		return (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.activity_main_tab_group_flContainer)
				.getView().findViewById(R.id.fragment_view_obstetric_lvObstetricList);
	}

	@Test
	public void homeOpensListAndFormAndBackShowsTheTabsAgain() {
		activity = openTab(1);
		View tabs = view(R.id.activity_main_tab_group_tabLayoutMain);
		View toolbar = view(R.id.activity_main_tab_group_toolbar);
		// With no records, View still opens ObstetricListFragment and hides the main tabs while
		// the alert is up.
		AlertDialog none = clickForAlert(view(R.id.fragment_obstetric_btnViewObstetric));
		assertEquals(View.GONE, tabs.getVisibility());
		assertNotNull(fragment(activity, ObstetricListFragment.class));
		assertEquals(app.getString(R.string.alert_no_record_found), message(none));
		ok(none);
		assertEquals(View.VISIBLE, tabs.getVisibility());
		assertEquals(View.VISIBLE, toolbar.getVisibility());
		click(view(R.id.fragment_obstetric_btnAddObstetric));
		assertEquals(app.getString(R.string.addobstetric_title),
				text(form().getView(), R.id.toolbar_common_tvTitle));
		assertEquals(View.GONE, tabs.getVisibility());
		activity.onBackPressed();
		idle();
		assertEquals(View.VISIBLE, tabs.getVisibility());
		assertEquals(View.VISIBLE, toolbar.getVisibility());
	}

	@Test
	public void listShowsRecordsCountMoreOnScrollAndReloadsOnPull() throws Exception {
		int n = 25;
		for (int i = 0; i < n; i++)
			seed(V);
		activity = openTab(1);
		AlertDialog count = clickForAlert(view(R.id.fragment_obstetric_btnViewObstetric));
		assertEquals(n + " " + app.getString(R.string.record_found), message(count));
		ok(count);
		ListView list = (ListView) view(R.id.fragment_view_obstetric_lvObstetricList);
		int first = list.getCount();
		// 25 records exceed one page: the first load is more than 10 and fewer than 25 rows.
		assertTrue(first > 10 && first < n);
		View row = list.getChildAt(0);
		assertEquals("Perineal Repair", text(row, R.id.row_view_obstetric_tvTitle));
		assertEquals("15/03/2024", text(row, R.id.row_view_obstetric_tvDate));
		// A row shows the operation as its title, the date as dd/MM/yyyy and the time unchanged.
		assertEquals("14:35", text(row, R.id.row_view_obstetric_tv_startTime));
		list.setSelection(first - 1);
		waitUntil(() -> list.getCount() == n);
		seed(V2);
		// A pull ends in the listener once the spinner's view animation has run, which Robolectric
		// does not draw; the list fragment is that listener.
		AlertDialog again = alertAfter(fragment(activity, ObstetricListFragment.class)::onRefresh);
		assertEquals((n + 1) + " " + app.getString(R.string.record_found), message(again));
		// After the reload the count includes V2 (26), but the list is back to one page.
		assertEquals(first, list.getCount());
	}

	@Test
	public void tappedRowShowsEveryStoredValueInItsField() throws Exception {
		seed(V);
		ListView list = openList();
		openRow(list);
		assertArrayEquals(V, shown());
	}

	@Test
	public void addSendsEveryValueUnderItsKeyShowsTheReplyAndStartsAgain() throws Exception {
		activity = openTab(1);
		click(view(R.id.fragment_obstetric_btnAddObstetric));
		fill(V);
		AlertDialog reply = save();
		JSONArray rows = serverRows("getObstetric");
		assertEquals(1, rows.length());
		assertArrayEquals(V, serverRecord(rows.getJSONObject(0).getString("RecordNumber")));
		assertTrue(message(reply).length() > 0);
		ok(reply);
		// After the reply is dismissed the form resets to its defaults: operation "Labour",
		// obstetric risk "Nil" and blank notes.
		String[] fresh = shown();
		assertEquals("Labour", fresh[8]);
		assertEquals("Nil", fresh[5]);
		assertEquals("", fresh[21]);
	}

	@Test
	public void editStoresChangedValuesShownWhenReopened() throws Exception {
		seed(V);
		ListView list = openList();
		openRow(list);
		fill(V2);
		// An edit save gives two alerts in turn; both are dismissed before the server is read.
		ok(alertAfter(() -> ok(save())));
		assertArrayEquals(V2, serverRecord(serverRows("getObstetric").getJSONObject(0).getString("RecordNumber")));
		// Reopening the same row must show V2, so the list row leads to the edited record.
		openRow(list);
		assertArrayEquals(V2, shown());
	}

	@Test
	public void addWithNoReplyKeepsTheForm() {
		activity = openTab(1);
		click(view(R.id.fragment_obstetric_btnAddObstetric));
		fill(V);
		stopServer();
		// The server is stopped after filling, so only the save fails; every value must remain
		// shown.
		assertEquals(app.getString(R.string.check_connection), message(save()));
		assertArrayEquals(V, shown());
	}

	@Test
	public void recordThatCannotLoadGoesBackToTheList() {
		seed(V);
		// With the server down, the record cannot load, and the list must be shown again with no
		// form.
		tapFirstRowWithTheServerDown(openList());
		assertTrue(fragment(activity, ObstetricListFragment.class).isVisible());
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
		// One server row left shows that the confirmed swipe deleted exactly one record.
		assertEquals(1, serverRows("getObstetric").length());
	}

	@Test
	public void deleteThatTheServerRefusesKeepsTheRow() throws Exception {
		seed(V);
		seed(V2);
		ListView list = openList();
		deleteOnServer("getObstetric", "deleteObstetric", "obstetricId");
		swipeDelete(list, 0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits for the refused delete to finish before counting the adapter's rows.
		waitForTask();
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void editThatTheServerRefusesShowsWhyAndKeepsTheForm() throws Exception {
		seed(V);
		openRow(openList());
		// The record is deleted behind the open form; the refusal names the deleted id.
		String id = deleteOnServer("getObstetric", "deleteObstetric", "obstetricId");
		View notes = showTab(2).findViewById(W[21]);
		enter(notes, "changed");
		AlertDialog refused = save();
		assertEquals("No Obstetric record " + id, message(refused));
		ok(refused);
		assertTrue(form() != null && form().isVisible());
		// The note typed before the refusal must still be in the field.
		assertEquals("changed", valueShown(notes));
	}

	@Test
	public void offlineSaveOfARecordOpenedFromTheListStoresNothing() {
		seed(V);
		openRow(openList());
		setOnline(false);
		assertEquals(app.getString(R.string.check_connection), message(save()));
		// An edit made offline is not queued: the Obstetric table stays empty.
		assertEquals(0, DatabaseUtils.queryNumEntries(new AnaesthesiaDatabase(app).getReadableDatabase(), "Obstetric"));
	}

	@Test
	public void pagingOfflineAlertsAndGoesOnOnceOnline() {
		int n = 25;
		for (int i = 0; i < n; i++)
			seed(V);
		ListView list = openList();
		int first = list.getCount();
		setOnline(false);
		// Scrolling to the end while offline alerts instead of loading the next page.
		AlertDialog offline = alertAfter(() -> list.setSelection(first - 1));
		assertEquals(app.getString(R.string.check_connection), message(offline));
		ok(offline);
		setOnline(true);
		// Moving back to the top first makes the next selection of the last row reach the end
		// again, which starts the page load now that the device is online.
		list.setSelection(0);
		idle();
		list.setSelection(first - 1);
		waitUntil(() -> list.getCount() == n);
	}

	@Test
	public void searchResultsStayAfterBackFromARecord() {
		openSearch(1);
		searchFrom(2020);
		ListView list = shownList();
		waitUntil(() -> list.getCount() == 1);
		openRow(list);
		activity.onBackPressed();
		idle();
		// Going back reloads the results asynchronously; the wait needs the adapter non-empty
		// before asserting it holds exactly the one result.
		waitUntil(() -> list.getAdapter().getCount() > 0);
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void searchChecksTheRangeAndListsOnlyRecordsInItWithPaging() throws Exception {
		// 45 records need several pages; the loop allows up to three more page loads and stops
		// once all 45 are listed.
		int n = 45;
		openSearch(n);
		// A start in 2099 must give the invalid-date alert before any results screen is shown.
		AlertDialog invalid = alertAfter(() -> searchFrom(2099));
		assertEquals(app.getString(R.string.alert_invalid_date), message(invalid));
		ok(invalid);
		searchFrom(2020);
		ListView list = shownList();
		waitUntil(() -> list.getCount() > 10);
		for (int page = 0; page < 3 && list.getCount() < n; page++) {
			int count = list.getCount();
			list.setSelection(count - 1);
			waitUntil(() -> list.getCount() > count);
		}
		assertEquals(n, list.getCount());
	}

	@Test
	public void offlineSaveStoresEveryValueInItsOwnColumnAndTheBadgeCountsIt() {
		setOnline(false);
		activity = openTab(1);
		click(view(R.id.fragment_obstetric_btnAddObstetric));
		fill(V);
		AlertDialog stored = save();
		assertEquals(app.getString(R.string.offline_message), message(stored));
		Cursor c = new AnaesthesiaDatabase(app).getReadableDatabase().rawQuery("SELECT * FROM Obstetric", null);
		assertTrue(c.moveToFirst());
		// Column 0 is not compared; columns 1 to 22 must hold V in order.
		for (int i = 0; i < V.length; i++)
			assertEquals(c.getColumnName(i + 1), V[i], c.getString(i + 1));
		c.close();
		ok(stored);
		activity.onBackPressed();
		idle();
		// On the home screen the offline badge counts the one stored record.
		assertEquals("1", ((TextView) view(R.id.toolbar_home_bvOfflineBadgeCount)).getText().toString());
	}
}
