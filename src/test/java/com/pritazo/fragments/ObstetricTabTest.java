package com.pritazo.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.pritazo.OnlineAnaesthesiaApplication;
import com.pritazo.R;
import com.pritazo.TestSupport;
import com.pritazo.activities.MainTabGroupActivity;
import com.pritazo.db.AnaesthesiaDatabase;
import com.pritazo.webservice.AnaestheticRecordClient;
import com.pritazo.webservice.WebServiceClient;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The Obstetric tab's jobs, through MainTabGroupActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ObstetricTabTest {
	/** The 22 values in the order the app sends and stores them, and the reply keys of getDetails. */
	private static final String[] V = {"2024-03-15", "14:35", "Local", "26-30", "7-9", "Multiple Pregnancy",
			"Epilepsy", "Spinal Surgery", "Perineal Repair", "Category 3", "Spinal", "Epidural Top-up", "High Block",
			"Sitting", "Tuohy", "Paramedian", "2", "6-8", "Levobupivacaine + Fentanyl", "Anaphylaxis", "Pruritus",
			"uneventful"};
	private static final String[] V2 = {"2024-04-20", "08:10", "Distant", ">35", "Fully", "Obesity", "Asthma",
			"Difficult Airway", "Instrumental Delivery", "Category 1", "Remifentanil PCA", "Spinal",
			"Dural Puncture", "Lateral", "Whitacre", "Midline", ">3", ">8", "Lidocaine", "Eclampsia", "Headache",
			"changed"};
	private static final String[] KEYS = {"Operation_date", "Time", "Supervision", "Age", "Cervix",
			"ObstetricRisk", "Disease", "AnaestheticRisk", "Operation", "Category", "Procedure1", "Procedure2",
			"Complication", "Position", "Needle", "Approach", "Attempts", "Depth", "Drug", "Critical", "Postnatal",
			"Notes"};
	/** The widget of each value from index 2 on; the tab is 0 below 10, 1 below 19, else 2. */
	private static final int[] W = {0, 0, R.id.fragment_add_obstetric_patient_rgSupervision,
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

	private StubServer server;
	private OnlineAnaesthesiaApplication app;
	private MainTabGroupActivity activity;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
		TestSupport.logIn();
		TestSupport.setOnline(true);
		app = (OnlineAnaesthesiaApplication) RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	private static void click(View view) {
		view.performClick();
		idle();
	}

	/** Runs the action and returns the alert it leads to, once the tasks it starts have ended. */
	private static AlertDialog alertAfter(Runnable action) {
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		action.run();
		TestSupport.waitUntil(() -> {
			idle();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != before && !(d instanceof ProgressDialog) && d.isShowing();
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message(AlertDialog dialog) {
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	private static void ok(AlertDialog dialog) {
		click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private Fragment fragment(Class<?> type) {
		return activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
	}

	private void openTab() {
		activity = Robolectric.buildActivity(MainTabGroupActivity.class).setup().get();
		((TabLayout) view(R.id.activity_main_tab_group_tabLayoutMain)).getTabAt(1).select();
		idle();
	}

	/** Home → View: the list with its count message, which is dismissed. */
	private ListView openList() {
		openTab();
		ok(alertAfter(() -> click(view(R.id.fragment_obstetric_btnViewObstetric))));
		return (ListView) view(R.id.fragment_view_obstetric_lvObstetricList);
	}

	private static void seed(String... values) {
		assertTrue(new AnaestheticRecordClient(RuntimeEnvironment.getApplication()).submit("addObstetric",
				TestSupport.USER, values[0], values[1], values[2], values[3], values[4], values[5], values[6],
				values[7], values[8], values[9], values[10], values[11], values[12], values[13], values[14],
				values[15], values[16], values[17], values[18], values[19], values[20], values[21]));
	}

	private static JSONArray post(String method, JSONObject body) throws Exception {
		body.put("userName", TestSupport.USER);
		String reply = WebServiceClient.postJson(RuntimeEnvironment.getApplication().getString(R.string.base_url),
				new JSONObject().put("method_name", method).put("body", body).toString(),
				RuntimeEnvironment.getApplication());
		return reply.startsWith("[") ? new JSONArray(reply) : new JSONArray().put(new JSONObject(reply));
	}

	/** The user's records on the server (row objects of getObstetric page 1). */
	private static JSONArray serverRows() throws Exception {
		return post("getObstetric", new JSONObject().put("page", 1).put("startDate", "1990-01-01")
				.put("endDate", "2100-01-01")).getJSONArray(2);
	}

	/** The 22 stored values of one server record, by the reply keys. */
	private static String[] serverRecord(String id) throws Exception {
		JSONObject o = post("getDetails", new JSONObject().put("id", id).put("moduleName", "obs")).getJSONObject(0);
		String[] values = new String[KEYS.length];
		for (int i = 0; i < KEYS.length; i++)
			values[i] = o.getString(KEYS[i]);
		return values;
	}

	/** A finger drag over the view, from (x0, y0) to (x1, y1). */
	private static void drag(View view, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 4; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
		idle();
	}

	private AddObstetricFragment form() {
		return (AddObstetricFragment) fragment(AddObstetricFragment.class);
	}

	/** Taps the first row and waits for the record's tabs. */
	private void openRow(ListView list) {
		list.performItemClick(list.getChildAt(0), 0, 0);
		TestSupport.waitUntil(() -> { idle(); return form() != null && form().getChildFragmentManager()
				.findFragmentById(R.id.fragment_add_obstetric_container) != null; });
	}

	private View showTab(int tab) {
		((TabLayout) form().getView().findViewById(R.id.fragment_add_obstetric_tabLayout)).getTabAt(tab).select();
		idle();
		return form().getChildFragmentManager().findFragmentById(R.id.fragment_add_obstetric_container).getView();
	}

	/** Enters the values as a user does: pickers, radios, spinners and text, tab by tab. */
	private void fill(String[] v) {
		View tab = showTab(0);
		click(tab.findViewById(R.id.fragment_add_obstetric_patient_etDate));
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(Integer.parseInt(v[0].substring(0, 4)), Integer.parseInt(v[0].substring(5, 7)) - 1,
				Integer.parseInt(v[0].substring(8)));
		click(date.getButton(DialogInterface.BUTTON_POSITIVE));
		click(tab.findViewById(R.id.fragment_add_obstetric_patient_etTime));
		TimePickerDialog time = (TimePickerDialog) form().getChildFragmentManager().findFragmentByTag("timePickerDialog");
		time.getOnTimeSetListener().onTimeSet(time, Integer.parseInt(v[1].substring(0, 2)),
				Integer.parseInt(v[1].substring(3)), 0);
		time.dismiss();
		for (int i = 2; i < W.length; i++) {
			if (i == 10 || i == 19)
				tab = showTab(i == 10 ? 1 : 2);
			View w = tab.findViewById(W[i]);
			if (w instanceof RadioGroup) {
				for (int c = 0; c < ((RadioGroup) w).getChildCount(); c++)
					if (((RadioButton) ((RadioGroup) w).getChildAt(c)).getText().toString().equals(v[i]))
						click(((RadioGroup) w).getChildAt(c));
			} else if (w instanceof Spinner) {
				int position = ((ArrayAdapter<String>) ((Spinner) w).getAdapter()).getPosition(v[i]);
				assertTrue(v[i], position >= 0);
				((Spinner) w).setSelection(position);
			} else {
				((EditText) w).setText(v[i]);
			}
			idle();
		}
	}

	/** What the three tabs show, in the order of V (the date as stored, yyyy-MM-dd). */
	private String[] shown() {
		String[] shown = new String[W.length];
		View tab = showTab(0);
		String date = ((TextView) tab.findViewById(R.id.fragment_add_obstetric_patient_etDate)).getText().toString();
		shown[0] = date.substring(6) + "-" + date.substring(3, 5) + "-" + date.substring(0, 2);
		shown[1] = ((TextView) tab.findViewById(R.id.fragment_add_obstetric_patient_etTime)).getText().toString();
		for (int i = 2; i < W.length; i++) {
			if (i == 10 || i == 19)
				tab = showTab(i == 10 ? 1 : 2);
			View w = tab.findViewById(W[i]);
			if (w instanceof RadioGroup)
				shown[i] = ((RadioButton) w.findViewById(((RadioGroup) w).getCheckedRadioButtonId())).getText().toString();
			else if (w instanceof Spinner)
				shown[i] = String.valueOf(((Spinner) w).getSelectedItem());
			else
				shown[i] = ((TextView) w).getText().toString();
		}
		return shown;
	}

	private AlertDialog save() {
		return alertAfter(() -> click(form().getView().findViewById(R.id.toolbar_common_ivIcon2)));
	}

	@Test
	public void homeOpensListAndFormAndBackShowsTheTabsAgain() {
		openTab();
		View tabs = view(R.id.activity_main_tab_group_tabLayoutMain);
		View toolbar = view(R.id.activity_main_tab_group_toolbar);
		AlertDialog none = alertAfter(() -> click(view(R.id.fragment_obstetric_btnViewObstetric)));
		assertEquals(View.GONE, tabs.getVisibility());
		assertNotNull(fragment(ObstetricListFragment.class));
		assertEquals(app.getString(R.string.alert_no_record_found), message(none));
		ok(none);
		assertEquals(View.VISIBLE, tabs.getVisibility());
		assertEquals(View.VISIBLE, toolbar.getVisibility());
		click(view(R.id.fragment_obstetric_btnAddObstetric));
		assertEquals(app.getString(R.string.addobstetric_title),
				((TextView) form().getView().findViewById(R.id.toolbar_common_tvTitle)).getText().toString());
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
		openTab();
		AlertDialog count = alertAfter(() -> click(view(R.id.fragment_obstetric_btnViewObstetric)));
		assertEquals(n + " " + app.getString(R.string.record_found), message(count));
		ok(count);
		ListView list = (ListView) view(R.id.fragment_view_obstetric_lvObstetricList);
		int first = list.getCount();
		assertTrue(first > 10 && first < n);
		View row = list.getChildAt(0);
		assertEquals("Perineal Repair", ((TextView) row.findViewById(R.id.row_view_obstetric_tvTitle)).getText().toString());
		assertEquals("15/03/2024", ((TextView) row.findViewById(R.id.row_view_obstetric_tvDate)).getText().toString());
		assertEquals("14:35", ((TextView) row.findViewById(R.id.row_view_obstetric_tv_startTime)).getText().toString());
		list.setSelection(first - 1);
		TestSupport.waitUntil(() -> { idle(); return list.getCount() == n; });
		seed(V2);
		// A pull ends in the listener once the spinner's view animation has run, which Robolectric
		// does not draw; the list fragment is that listener.
		AlertDialog again = alertAfter(((ObstetricListFragment) fragment(ObstetricListFragment.class))::onRefresh);
		assertEquals((n + 1) + " " + app.getString(R.string.record_found), message(again));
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
		openTab();
		click(view(R.id.fragment_obstetric_btnAddObstetric));
		fill(V);
		AlertDialog reply = save();
		JSONArray rows = serverRows();
		assertEquals(1, rows.length());
		assertArrayEquals(V, serverRecord(rows.getJSONObject(0).getString("RecordNumber")));
		assertTrue(message(reply).length() > 0);
		ok(reply);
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
		ok(alertAfter(() -> ok(save())));
		assertArrayEquals(V2, serverRecord(serverRows().getJSONObject(0).getString("RecordNumber")));
		openRow(list);
		assertArrayEquals(V2, shown());
	}

	@Test
	public void swipeAndConfirmDeletesTheRowAndTheRecord() throws Exception {
		seed(V);
		seed(V2);
		ListView list = openList();
		ViewGroup row = (ViewGroup) list.getChildAt(0);
		float x = list.getWidth() - 10, y = row.getTop() + row.getHeight() / 2f;
		drag(list, x, y, x - 200, y);
		View menuButton = ((ViewGroup) row.getChildAt(0)).getChildAt(0);
		AlertDialog confirm = alertAfter(() -> click(menuButton));
		assertEquals(app.getString(R.string.alert_are_your_sure_want_to_delete), message(confirm));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitUntil(() -> { idle(); return list.getCount() == 1; });
		assertEquals(1, serverRows().length());
	}

	@Test
	public void searchChecksTheRangeAndListsOnlyRecordsInItWithPaging() throws Exception {
		String[] old = V2.clone();
		old[0] = "2019-06-01";
		seed(old);
		int n = 45;
		for (int i = 0; i < n; i++)
			seed(V);
		openList();
		click(view(R.id.toolbar_common_ivIcon2));
		SearchObstetricFragment search = (SearchObstetricFragment) fragment(SearchObstetricFragment.class);
		View start = search.getView().findViewById(R.id.fragment_search_obstetric_tv_startDate);
		click(start);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2099, 0, 1);
		click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
		View searchIcon = search.getView().findViewById(R.id.toolbar_common_ivSearch);
		AlertDialog invalid = alertAfter(() -> click(searchIcon));
		assertEquals(app.getString(R.string.alert_invalid_date), message(invalid));
		ok(invalid);
		click(start);
		picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2020, 0, 1);
		click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
		click(searchIcon);
		ListView list = (ListView) activity.getSupportFragmentManager()
				.findFragmentById(R.id.activity_main_tab_group_flContainer).getView()
				.findViewById(R.id.fragment_view_obstetric_lvObstetricList);
		TestSupport.waitUntil(() -> { idle(); return list.getCount() > 10; });
		for (int page = 0; page < 3 && list.getCount() < n; page++) {
			int count = list.getCount();
			list.setSelection(count - 1);
			TestSupport.waitUntil(() -> { idle(); return list.getCount() > count; });
		}
		assertEquals(n, list.getCount());
	}

	@Test
	public void offlineSaveStoresEveryValueInItsOwnColumnAndTheBadgeCountsIt() {
		TestSupport.setOnline(false);
		openTab();
		click(view(R.id.fragment_obstetric_btnAddObstetric));
		fill(V);
		AlertDialog stored = save();
		assertEquals(app.getString(R.string.offline_message), message(stored));
		Cursor c = new AnaesthesiaDatabase(app).getReadableDatabase().rawQuery("SELECT * FROM Obstetric", null);
		assertTrue(c.moveToFirst());
		for (int i = 0; i < V.length; i++)
			assertEquals(c.getColumnName(i + 1), V[i], c.getString(i + 1));
		c.close();
		ok(stored);
		activity.onBackPressed();
		idle();
		assertEquals("1", ((TextView) view(R.id.toolbar_home_bvOfflineBadgeCount)).getText().toString());
	}
}
