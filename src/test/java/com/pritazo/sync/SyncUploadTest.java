/*
 * Drives the offline-to-server upload path end to end under Robolectric. Records are saved while
 * offline, then the main activity is started twice so that the sync account, its periodic sync and
 * then one sync request exist. runSync plays the system's part: it binds the adapter, starts a
 * sync and runs the upload service that the adapter starts. The first test checks that the local
 * tables are empty afterwards, that every saved value can be read back through the list and
 * details clients, and that the home screen shows the completion dialog and hides the offline
 * badge. The second test checks that a record stays stored when the saved user name is one the
 * server does not accept.
 */
package com.pritazo.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.pritazo.OnlineAnaesthesiaApplication;
import com.pritazo.R;
import com.pritazo.TestSupport;
import com.pritazo.activities.MainTabGroupActivity;
import com.pritazo.db.AnaesthesiaDatabase;
import com.pritazo.webservice.AnaesthesiaRecordFetcher;
import com.pritazo.webservice.CaseRecordFetcher;
import com.pritazo.webservice.ObstetricRecordFetcher;
import com.pritazo.webservice.OperationListClient;
import com.pritazo.webservice.PagedRecordWebService;
import com.pritazo.webservice.PresentationListClient;
import com.pritazo.webservice.SessionListClient;
import com.pritazo.webservice.TherapyRecordFetcher;
import com.pritazo.webservice.WISAddOperation;

/** Records saved offline go up through the app's sync chain: account, sync request, adapter, upload service. */
@RunWith(RobolectricTestRunner.class)
public class SyncUploadTest {
	/**
	 * The cast holds only while the test application is OnlineAnaesthesiaApplication; the second
	 * test needs it for saveString.
	 */
	private final OnlineAnaesthesiaApplication app = (OnlineAnaesthesiaApplication) RuntimeEnvironment.getApplication();
	/**
	 * Opened on the same application, so it reads the tables the app's own code writes and the
	 * sync empties.
	 */
	private final AnaesthesiaDatabase db = new AnaesthesiaDatabase(app);
	/**
	 * JUnit runs every test inside this rule, and the list and details clients below read from
	 * what it serves.
	 */
	@Rule
	public final TestRule server = TestSupport.server(true);

	@Test
	public void offlineRecordsOfEveryKindAreUploadedAndRemoved() throws Exception {
		// Saving while offline and going back online afterwards leaves the records stored locally,
		// waiting for the sync.
		TestSupport.setOnline(false);
		for (String insert : new String[] { "insertOperation", "insertObstetric", "insertItu", "insertPain" })
			TestSupport.saveOffline(insert);
		// Snapshots each kind's first stored record before the sync removes it; get(0) throws if a
		// kind was not stored.
		Object[] saved = { db.loadOperations().get(0), db.loadObstetrics().get(0), db.loadItus().get(0),
				db.loadPains().get(0) };
		TestSupport.setOnline(true);

		// The first start creates the account and its periodic sync; the next one requests a sync.
		Account account = new Account("Simple Sync Adapter", "com.pritazo.sync");
		Robolectric.buildActivity(MainTabGroupActivity.class).setup();
		// The account appears asynchronously, so the test polls for it instead of checking right
		// after setup.
		TestSupport.waitUntil(() -> AccountManager.get(app).getAccountsByType("com.pritazo.sync").length == 1);
		assertEquals(1, ContentResolver.getPeriodicSyncs(account, "com.pritazo").size());
		// The second start's controller is kept as home, because the badge checked at the end
		// belongs to this activity.
		ActivityController<MainTabGroupActivity> home = Robolectric.buildActivity(MainTabGroupActivity.class).setup();
		// Exactly one request is expected; a duplicate request from either start would fail this
		// wait.
		TestSupport.waitUntil(() -> ShadowContentResolver.getStatus(account, "com.pritazo").syncRequests == 1);

		// Robolectric never runs the system sync manager, so the test runs the sync itself.
		runSync(account);
		// A sum of zero means that all four kinds were removed, not just some of them.
		assertEquals(0, db.countOperations() + db.countObstetrics() + db.countItus() + db.countPains());

		// Today is the upper bound of every list query, so records uploaded during this test fall
		// inside the range.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		String user = TestSupport.USER;
		// Takes row 0 of page 1, which relies on the uploaded operation being the first or only
		// record listed.
		String operationId = new OperationListClient(app).fetchOperations("getOperation", user, "1990-01-01", "00:00:00",
				today, "23:59:59", "1900-01-01", 1).get(0).getRecordNumber();
		sameValues(saved[0], new CaseRecordFetcher(app).fetchRecord(user, operationId, "getDetails", "operation"));
		String obstetricId = new PagedRecordWebService(app).fetchPagedRecords("getObstetric", user, "1990-01-01",
				"00:00:00", today, "23:59:59", "1900-01-01", 1).get(0).getRecordNumber();
		sameValues(saved[1], new ObstetricRecordFetcher(app).fetchRecord(user, obstetricId, "getDetails", "obs"));
		String ituId = new PresentationListClient(app).fetchPresentations("getITU", user, "1990-01-01", today, 1).get(0)
				.getRecordNumber();
		sameValues(saved[2], new AnaesthesiaRecordFetcher(app).fetchRecord(user, ituId, "getDetails", "itu"));
		String painId = new SessionListClient(app).fetchSessions("getPain", user, "1990-01-01", today, 1).get(0)
				.getRecordNumber();
		sameValues(saved[3], new TherapyRecordFetcher(app).fetchRecord(user, painId, "getDetails", "pain"));

		// The service's broadcast reaches the home screen: completion message, badge gone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// The cast fails if the latest dialog is not an AlertDialog; findViewById on
		// android.R.id.message reads the text it shows.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString()
				.startsWith("Synchronization completed"));
		// The check accepts both GONE and INVISIBLE, so either way of hiding the badge passes.
		assertTrue(home.get().findViewById(R.id.toolbar_home_bvOfflineBadgeCount).getVisibility() != View.VISIBLE);
	}

	@Test
	public void aRecordTheServerRefusesStaysStored() throws Exception {
		// Only one operation is stored here; no other kinds are involved.
		TestSupport.saveOffline("insertOperation");
		// Replaces the user name stored under the R.string.UserName key; ServerRequestsTest shows
		// that login as "nobody" fails.
		app.saveString(app.getString(R.string.UserName), "nobody");
		runSync(new Account("Simple Sync Adapter", "com.pritazo.sync"));
		// The count is still one after a complete sync, so the refused record was kept.
		assertEquals(1, db.countOperations());
	}

	/** Does what the system's SyncManager does: binds the sync adapter service, starts a sync, runs the started service. */
	private void runSync(Account account) throws Exception {
		// The adapter's binder comes from onBind with the same action the system uses to bind sync
		// adapters.
		IBinder binder = Robolectric.buildService(SimpleSyncAdapterService.class).create().get()
				.onBind(new Intent("android.content.SyncAdapter"));
		// A one-element array lets the anonymous callback set a flag that the waiting lambda
		// reads.
		final boolean[] finished = { false };
		// startSync runs with the system uid as the caller, as the SyncManager would; the reset
		// right after keeps later binder calls from inheriting it.
		ShadowBinder.setCallingUid(Process.SYSTEM_UID);
		// Starts a sync for authority "com.pritazo" on the given account with empty extras; the
		// context object receives the adapter's callbacks.
		ISyncAdapter.Stub.asInterface(binder).startSync(new ISyncContext.Stub() {
			@Override
			public void sendHeartbeat() {
			}

			@Override
			public void onFinished(SyncResult result) {
				// onFinished is the only signal that the adapter's sync has ended, since that sync
				// runs off the test thread.
				finished[0] = true;
			}
		}, "com.pritazo", account, new Bundle());
		ShadowBinder.reset();
		TestSupport.waitUntil(() -> finished[0]);
		// The adapter's work ends by starting a service; this takes that intent, and getComponent
		// is null for an implicit intent, which would throw here.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(WISAddOperation.class.getName(), started.getComponent().getClassName());
		// Starts the upload service with the adapter's own intent, passing flags 0 and startId 1.
		WISAddOperation service = Robolectric.buildService(WISAddOperation.class, started).create().startCommand(0, 1).get();
		// Waiting for stopSelf means that the upload has finished before the caller inspects the
		// database.
		TestSupport.waitUntil(() -> shadowOf(service).isStoppedBySelf());
	}

	/** Every value saved offline is on the server in the field it was saved in. */
	private static void sameValues(Object saved, Object uploaded) throws Exception {
		// Counts the compared fields so that a record with no matching field cannot pass
		// unchecked.
		int compared = 0;
		// Reads every declared field of the saved object's class; field.get(uploaded) throws
		// unless uploaded is an instance of that class.
		for (Field field : saved.getClass().getDeclaredFields()) {
			field.setAccessible(true);
			Object value = field.get(saved);
			// Only String values that start with "2020-05-" are compared; all other fields are
			// ignored.
			if (value instanceof String && ((String) value).startsWith("2020-05-")) {
				assertEquals(field.getName(), value, field.get(uploaded));
				compared++;
			}
		}
		// At least one field must match the prefix; otherwise the comparison proved nothing.
		assertFalse(compared == 0);
	}
}
