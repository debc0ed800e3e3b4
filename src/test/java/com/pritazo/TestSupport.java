/*
 * Static helpers shared by the app's Robolectric tests. The server rule starts a StubServer for
 * each test and, when asked, registers and logs in USER and sets the network online. It also wraps
 * tasksFinished, so background AsyncTasks are counted and awaited before the server stops. The UI
 * helpers drive views the way a user would and then run the paused main looper through idle or
 * waitUntil. That way posted work and task results have run before a test checks them. The post
 * helpers talk to the server directly to seed, read or change data behind the app's back.
 */
package com.pritazo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.time.LocalDate;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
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
import androidx.fragment.app.FragmentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.junit.rules.RuleChain;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import org.robolectric.RuntimeEnvironment;

import com.google.android.material.tabs.TabLayout;
import com.pritazo.activities.MainTabGroupActivity;
import com.pritazo.db.AnaesthesiaDatabase;
import com.pritazo.webservice.LoginService;
import com.pritazo.webservice.RegistrationService;
import com.pritazo.webservice.WebServiceClient;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import stubserver.StubServer;

/** What the app's tests share: the stand-in server, a logged-in user, the network, waiting for tasks, and using the screens. */
public final class TestSupport {
	/**
	 * Both values are 9 characters, inside the 6 to 15 that the register form requires.
	 */
	public static final String USER = "testuser1";
	public static final String PASSWORD = "secret123";
	/** The stand-in server that the server rule started for the running test. */
	private static StubServer running;

	private TestSupport() {
	}

	/** Starts the stand-in server at the address R.string.base_url names; stop it after the test. */
	public static StubServer startServer() {
		// Up to 301 tries, 200 ms apart (about a minute), before the last bind failure is
		// rethrown.
		for (int tries = 0;; tries++) {
			try {
				return StubServer.start(18089);
			} catch (java.io.UncheckedIOException e) {
				// the port is still held by a server of an earlier run that is ending
				if (tries == 300)
					throw e;
				pause(200);
			}
		}
	}

	/** A rule that starts the server before each test and stops it after; with logIn, USER is logged in and online. */
	public static TestRule server(boolean logIn) {
		// RuleChain runs the server rule outside tasksFinished. So after a test the tasks are
		// awaited first, and the server stops only once they have ended.
		return RuleChain.outerRule(new ExternalResource() {
			private StubServer server;

			@Override
			protected void before() {
				// Also stored in the static field that stopServer uses.
				server = running = startServer();
				if (logIn) {
					// Logging in calls the services directly, not through AsyncTasks, and runs
					// before tasksFinished installs its executor.
					logIn();
					setOnline(true);
				}
			}

			@Override
			protected void after() {
				server.stop();
			}
		}).around(tasksFinished());
	}

	/**
	 * A rule that counts the AsyncTasks a test starts (they still run one at a time) and, after the test, waits until
	 * they have ended and what they posted has run, so that no task of one test ends inside the next.
	 */
	public static TestRule tasksFinished() {
		// Counts the tasks submitted but not yet ended. The count rises when a task is handed
		// over, not when it starts, so a queued task already counts.
		AtomicInteger running = new AtomicInteger();
		return new ExternalResource() {
			@Override
			protected void before() {
				ShadowPausedAsyncTask.overrideExecutor(task -> {
					running.incrementAndGet();
					// SERIAL_EXECUTOR keeps the one-at-a-time order of a plain AsyncTask.execute.
					AsyncTask.SERIAL_EXECUTOR.execute(() -> {
						try {
							task.run();
						} finally {
							// The count is lowered in finally, so a task that throws still lowers
							// it and the wait in after can end.
							running.decrementAndGet();
						}
					});
				});
			}

			@Override
			protected void after() {
				// The looper must also be idle, since a finished task's onPostExecute is only
				// posted, not yet run, when the count reaches 0.
				waitUntil(() -> running.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
			}
		};
	}

	/** Registers USER on the server, logs in through LoginService and saves the prefs LoginActivity saves. */
	public static void logIn() {
		OnlineAnaesthesiaApplication app = (OnlineAnaesthesiaApplication) RuntimeEnvironment.getApplication();
		// The register result is not checked, so a user who already exists does not stop the
		// setup; only a refused login does.
		new RegistrationService(app).register("register", "en", "UK", "dd/MM/yyyy", USER + "@example.com",
				"Test", "User", PASSWORD, "Android", USER);
		LoginService service = new LoginService(app);
		if (!service.login(USER, PASSWORD, "login"))
			throw new AssertionError("login refused: " + service.getMessage());
		// After these saves the app's screens start as if LoginActivity had logged the user in.
		app.saveBoolean(app.getString(R.string.IS_LOGIN), true);
		app.saveString(app.getString(R.string.LANGUAGE), service.getLanguage());
		app.saveString(app.getString(R.string.UserName), USER);
		app.saveString(app.getString(R.string.Password), PASSWORD);
		app.saveString(app.getString(R.string.DATEFORMAT), service.getDateFormat());
	}

	/** Turns the device's network on or off, as the app's network check sees it. */
	public static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A Wi-Fi network whose connected state follows online. AppUtils.isNetworkAvailable reads
		// exactly that isConnected value.
		NetworkInfo info = ShadowNetworkInfo.newInstance(online ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	/** Runs the main looper (where AsyncTasks post their results) until the condition holds. */
	public static void waitUntil(BooleanSupplier condition) {
		// A 20 s wall-clock limit. Each round runs 50 ms of looper time, then sleeps 20 ms so that
		// background threads can progress.
		long until = System.currentTimeMillis() + 20000;
		while (true) {
			// The looper runs before the first check, so even a condition true on entry lets
			// posted work run once.
			idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > until)
				throw new AssertionError("timed out waiting");
			pause(20);
		}
	}

	/**
	 * Saves a record offline through the database's own insert ("insertOperation", "insertObstetric", "insertItu" or
	 * "insertPain"), with a distinct date-shaped value in every column: 2020-05-01, 2020-05-02...
	 */
	public static void saveOffline(String insert) {
		try {
			// Every public overload with that name is called, and each parameter must take a
			// String. A name with no match saves nothing and does not fail.
			for (java.lang.reflect.Method m : AnaesthesiaDatabase.class.getMethods())
				if (m.getName().equals(insert)) {
					Object[] values = new Object[m.getParameterCount()];
					for (int i = 0; i < values.length; i++)
						values[i] = String.format("2020-05-%02d", i + 1);
					m.invoke(new AnaesthesiaDatabase(RuntimeEnvironment.getApplication()), values);
				}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper for 50 ms of its clock: what is posted, and short delays. */
	public static void idle() {
		// Moves the paused looper's clock forward by 50 ms and runs every message due by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	public static void click(View view) {
		view.performClick();
		idle();
	}

	/** Runs the action and returns the alert it leads to, once the tasks it starts have ended. */
	public static AlertDialog alertAfter(Runnable action) {
		// Taken before the action so that an alert already showing is not mistaken for the new
		// one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		action.run();
		return nextAlert(before);
	}

	public static AlertDialog clickForAlert(View view) {
		return alertAfter(() -> click(view));
	}

	/** Waits for a shown alert other than before that is not a progress dialog, as a task shows it when it ends. */
	public static AlertDialog nextAlert(AlertDialog before) {
		waitUntil(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// ProgressDialog is itself an AlertDialog, so it has to be excluded by type.
			return d != null && d != before && !(d instanceof ProgressDialog) && d.isShowing();
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	public static String message(AlertDialog dialog) {
		// String.valueOf turns a missing message into "null".
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	public static void ok(AlertDialog dialog) {
		// A real button click, so the dialog's own listener runs, and the looper then idles.
		click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Opens the home screen on a tab: 0 operation, 1 obstetric, 2 ITU, 3 pain. */
	public static MainTabGroupActivity openTab(int tab) {
		// setup runs create, start and resume before the tab is chosen.
		MainTabGroupActivity activity = Robolectric.buildActivity(MainTabGroupActivity.class).setup().get();
		((TabLayout) activity.findViewById(R.id.activity_main_tab_group_tabLayoutMain)).getTabAt(tab).select();
		idle();
		return activity;
	}

	/** The activity's fragment of that class, by the tag the app gives it (the simple name). */
	public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
		// Idles first so that posted fragment transactions have run. A tag with no fragment gives
		// null.
		idle();
		return type.cast(activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName()));
	}

	/** Clicks a date field and sets the picker it opens (month from 0). */
	public static void pickDate(View field, int year, int month, int day) {
		click(field);
		// The latest dialog must be the picker that the click opened.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month counts from 0, as DatePicker expects.
		picker.updateDate(year, month, day);
		ok(picker);
	}

	/** The same with the date as stored, yyyy-MM-dd. */
	public static void pickDate(View field, String date) {
		LocalDate d = LocalDate.parse(date);
		// LocalDate months count from 1, hence the -1: month 05 in the text becomes 4.
		pickDate(field, d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
	}

	/** Clicks a time field of the form and sets the picker it opens. */
	public static void pickTime(Fragment form, View field, int hour, int minute) {
		click(field);
		// The form must show the picker under the tag "timePickerDialog". Its listener is called
		// directly with 0 seconds, skipping the picker's own UI.
		TimePickerDialog picker = (TimePickerDialog) form.getChildFragmentManager().findFragmentByTag("timePickerDialog");
		picker.getOnTimeSetListener().onTimeSet(picker, hour, minute, 0);
		picker.dismiss();
		idle();
	}

	@SuppressWarnings("unchecked")
	public static void select(Spinner spinner, String item) {
		int position = ((ArrayAdapter<String>) spinner.getAdapter()).getPosition(item);
		// getPosition gives -1 for an unknown item, and the assertion then fails with the item as
		// its message.
		assertTrue(item, position >= 0);
		spinner.setSelection(position);
		idle();
	}

	/** Enters a value as a user does: the radio button with that text, the spinner item, a picked date (yyyy-MM-dd) or typed text. */
	public static void enter(View field, String value) {
		if (field instanceof RadioGroup) {
			RadioGroup group = (RadioGroup) field;
			// Clicks every radio button whose text equals value; when none matches, nothing is
			// clicked.
			for (int c = 0; c < group.getChildCount(); c++)
				if (((RadioButton) group.getChildAt(c)).getText().toString().equals(value))
					click(group.getChildAt(c));
		} else if (field instanceof Spinner) {
			select((Spinner) field, value);
		} else if (value.matches("\\d{4}-\\d\\d-\\d\\d")) {
			pickDate(field, value);
		} else {
			((EditText) field).setText(value);
		}
		idle();
	}

	/** What a field shows: the checked radio's text, the spinner item or the text. */
	public static String valueShown(View field) {
		// A RadioGroup with nothing checked gives id -1, findViewById finds nothing, and the call
		// fails.
		if (field instanceof RadioGroup)
			return ((RadioButton) field.findViewById(((RadioGroup) field).getCheckedRadioButtonId())).getText().toString();
		if (field instanceof Spinner)
			return String.valueOf(((Spinner) field).getSelectedItem());
		return ((TextView) field).getText().toString();
	}

	/** A finger drag to the left over the row, which opens its swipe menu. */
	public static void swipeLeft(View list, View row) {
		// Starts 10 px inside the list's right edge at the row's vertical middle. row.getTop is
		// relative to the list, like the list's touch coordinates.
		float x = list.getWidth() - 10, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves of 25 px, 10 ms apart, then a release 250 px left of the start.
		// SwipeMenuListView clamps the slide to the menu width and opens when more than half
		// shows, so this opens any menu narrower than 500 px; a 200 px menu opens fully.
		for (int i = 1; i <= 10; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 25, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 250, y, 0));
		idle();
	}

	/** Swipes the row open and taps its delete item: the confirmation it shows. */
	public static AlertDialog swipeDelete(ListView list, int position) {
		// position counts visible children, so it matches the adapter position only while the list
		// shows its first row.
		ViewGroup row = (ViewGroup) list.getChildAt(position);
		swipeLeft(list, row);
		// Child 0 of a Row is its menu view, added before the content, and that view's child 0 is
		// the first menu item.
		View delete = ((ViewGroup) row.getChildAt(0)).getChildAt(0);
		// isShown holds only once setOffset has made the menu visible, that is, after the swipe
		// left the row open.
		assertTrue(delete.isShown());
		return clickForAlert(delete);
	}

	/** Waits until no progress dialog shows: the task just started has ended. */
	public static void waitForTask() {
		// Meant for a task that shows its progress dialog in onPreExecute. That method runs inside
		// execute, so the dialog is already up when this is called.
		waitUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
	}

	/** Stops the stand-in server of the running test: the app's requests then get no reply. */
	public static void stopServer() {
		// Needs the server rule, because running is set only there.
		running.stop();
	}

	/** Stops the stand-in server, taps the list's first row, whose record then cannot load, and waits for the connection alert. */
	public static void tapFirstRowWithTheServerDown(ListView list) {
		stopServer();
		// Goes through the list's item-click path, as a tap on row 0 would.
		list.performItemClick(list.getChildAt(0), 0, 0);
		// check_connection is the text that showFailureAlert shows when a request got no reply.
		String offline = list.getContext().getString(R.string.check_connection);
		waitUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
				&& !(d instanceof ProgressDialog) && offline.equals(message((AlertDialog) d))));
	}

	/** A finger tap on the window at the middle of the shown screen's back arrow. */
	public static void tapBack(Fragment shown) {
		View back = shown.getView().findViewById(R.id.toolbar_common_ivBack);
		int[] at = new int[2];
		back.getLocationInWindow(at);
		// Window coordinates, so the events enter through the decor view's dispatch at the arrow's
		// centre.
		float x = at[0] + back.getWidth() / 2f, y = at[1] + back.getHeight() / 2f;
		View window = shown.requireActivity().getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up comes 50 ms after the down, so it reads as a tap rather than a long press.
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** Sends a request with USER to the server as the app's clients do; a single object comes back in an array. */
	public static JSONArray post(String method, JSONObject body) throws Exception {
		// Adds USER to the given body, which changes the caller's object.
		body.put("userName", USER);
		Context context = RuntimeEnvironment.getApplication();
		// The envelope holds method_name and body and goes to the same URL the app uses.
		String reply = WebServiceClient.postJson(context.getString(R.string.base_url),
				new JSONObject().put("method_name", method).put("body", body).toString(), context);
		// An object reply becomes a one-element array, so callers index both shapes alike.
		return reply.startsWith("[") ? new JSONArray(reply) : new JSONArray().put(new JSONObject(reply));
	}

	/** The user's records on the server: the row objects of page 1 of that list request. */
	public static JSONArray serverRows(String method) throws Exception {
		// Page 1 with a very wide date range asks for all the user's records. Element 2 of the
		// reply holds the rows, and a shorter reply throws.
		return post(method, new JSONObject().put("page", 1).put("startDate", "1990-01-01").put("endDate", "2100-01-01"))
				.getJSONArray(2);
	}

	/** Deletes the first record that a list request gives on the server, behind the app's back; returns its id. */
	public static String deleteOnServer(String listMethod, String deleteMethod, String idKey) throws Exception {
		// The row's id is read as "RecordNumber" but sent back under idKey.
		String id = serverRows(listMethod).getJSONObject(0).getString("RecordNumber");
		post(deleteMethod, new JSONObject().put(idKey, id));
		return id;
	}

	/** One record as the server's getDetails gives it. */
	public static JSONObject details(String module, String id) throws Exception {
		// The first element of the reply is the record.
		return post("getDetails", new JSONObject().put("id", id).put("moduleName", module)).getJSONObject(0);
	}

	private static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// An interrupt fails the test instead of being swallowed.
			throw new AssertionError(e);
		}
	}
}
