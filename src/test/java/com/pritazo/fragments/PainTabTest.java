package com.pritazo.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.pritazo.R;
import com.pritazo.TestSupport;
import com.pritazo.activities.MainTabGroupActivity;
import com.pritazo.db.AnaesthesiaDatabase;
import com.pritazo.model.ClinicVisitForm;
import com.pritazo.webservice.PainSessionRequest;
import com.pritazo.webservice.SessionListClient;
import com.pritazo.webservice.TherapyRecordFetcher;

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

/** The Pain tab's jobs, through MainTabGroupActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PainTabTest {
	private StubServer server;
	private MainTabGroupActivity home;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
		TestSupport.logIn();
		TestSupport.setOnline(true);
		home = Robolectric.setupActivity(MainTabGroupActivity.class);
		((TabLayout) home.findViewById(R.id.activity_main_tab_group_tabLayoutMain)).getTabAt(3).select();
		settle();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private Fragment shown(String tag) {
		settle();
		return home.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private View view(String tag, int id) {
		return shown(tag).getView().findViewById(id);
	}

	/** Waits for the next alert that is not a progress dialog, as a task shows it when it ends. */
	private static AlertDialog nextAlert(AlertDialog before) {
		TestSupport.waitUntil(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d != before && !(d instanceof ProgressDialog) && d.isShowing();
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message(AlertDialog dialog) {
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	private static void ok(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	/** A record's 22 values in the order addPain, editPain and insertPain take them. */
	private static List<String> values(ClinicVisitForm f) {
		return Arrays.asList(f.getClinic(), f.getReferralSource(), f.getPatientName(), f.getDuration(),
				f.getVisitType(), f.getPractitioner(), f.getHospital(), f.getTheatre(), f.getWard(), f.getBed(),
				f.getOutcome(), f.getAnaesthetic(), f.getPainScore(), f.getComments(), f.getClinicalNotes(),
				f.getInvestigations(), f.getPlan(), f.getPriority(), f.getLocation(), f.getConsultant(),
				f.getTriageCategory(), f.getGender());
	}

	private static final List<String> RECORD = Arrays.asList("Ward Referral", "Local", "2021-05-06",
			"Six to twelve months", "Follow Up", "Pain Nurse", "Lumbar", "Epidural", "Knee", "Nerve Root Block",
			"Codeine", "Gabapentin", "Morphine", "note text", "TENS", "Acupuncture", "Physiotherapy", "Visceral",
			"Mixed", "Back", "Pelvis", "Female");

	/** Stores a record on the server as the app's add request sends it. */
	private static void seed(String session, String date) {
		List<String> v = RECORD;
		assertTrue(new PainSessionRequest(RuntimeEnvironment.getApplication()).send("addPain", TestSupport.USER, session, v.get(1), date,
				v.get(3), v.get(4), v.get(5), v.get(6), v.get(7), v.get(8), v.get(9), v.get(10), v.get(11), v.get(12),
				v.get(13), v.get(14), v.get(15), v.get(16), v.get(17), v.get(18), v.get(19), v.get(20), v.get(21)));
	}

	private ListView openList() {
		view("PainFragment", R.id.fragment_pain_btnViewPain).performClick();
		return (ListView) view("PainListFragment", R.id.fragment_view_pain_lvPainList);
	}

	private static String rowText(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private static void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		settle();
	}

	@Test
	public void homeOpensListAndAddAndComingBackShowsTabsAndToolbar() {
		View tabs = home.findViewById(R.id.activity_main_tab_group_tabLayoutMain);
		View toolbar = home.findViewById(R.id.activity_main_tab_group_toolbar);
		openList();
		assertEquals(View.GONE, tabs.getVisibility());
		AlertDialog none = nextAlert(null);
		assertEquals(home.getString(R.string.alert_no_record_found), message(none));
		ok(none);
		assertTrue(shown("PainFragment").isVisible());
		assertEquals(View.VISIBLE, tabs.getVisibility());
		assertEquals(View.VISIBLE, toolbar.getVisibility());

		view("PainFragment", R.id.fragment_pain_btnAddPain).performClick();
		assertEquals(View.GONE, toolbar.getVisibility());
		view("AddPainFragment", R.id.toolbar_common_ivBack).performClick();
		assertTrue(shown("PainFragment").isVisible());
		assertEquals(View.VISIBLE, tabs.getVisibility());
		assertEquals(View.VISIBLE, toolbar.getVisibility());
	}
}
