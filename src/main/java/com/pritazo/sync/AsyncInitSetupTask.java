/*
 * Runs off the main thread to make sure the app's sync account exists. When an account of the sync
 * type is already registered, it asks for an immediate manual sync; otherwise it creates the
 * account through SyncUtil, which also schedules periodic syncs.
 */
package com.pritazo.sync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

public class AsyncInitSetupTask extends AsyncTask<Void, Void, Void> {

	private Context context;
	String tag = "AsyncInitSetup";

	public AsyncInitSetupTask(Context context) {
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		try {
			SyncUtil sync = new SyncUtil(context);
			if (sync.hasSyncAccount()) {
				Bundle extras = new Bundle();
				Account mAccount = new Account("Simple Sync Adapter",
						"com.pritazo.sync");
				extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
				ContentResolver.requestSync(mAccount,
						"com.pritazo", extras);
			} else
				sync.setupAccount();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

}
