/*
 * Creates and checks the single account that drives syncing. setupAccount registers it and turns
 * on automatic and periodic sync for "com.pritazo"; hasSyncAccount tells AsyncInitSetupTask
 * whether that setup is still needed.
 */
package com.pritazo.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

public class SyncUtil {

	private Context context;
	private String tag = "SyncUtil";

	public SyncUtil(Context context) {
		this.context = context;
	}

	public void setupAccount() {

		Account account = new Account("Simple Sync Adapter",
				"com.pritazo.sync");
		AccountManager am = (AccountManager) context
				.getSystemService(Context.ACCOUNT_SERVICE);
		// addAccountExplicitly returns false when the account cannot be added, for example when it
		// already exists, and then no sync settings are changed.
		if (am.addAccountExplicitly(account, "password", new Bundle())) {
			ContentResolver.setIsSyncable(account, "com.pritazo", 1);
			ContentResolver.setMasterSyncAutomatically(true);
			ContentResolver.setSyncAutomatically(account,
					"com.pritazo", true);
			// Periodic sync takes seconds, so 60 * 2 requests a sync every 120 seconds.
			long INTERVAL = 60 * 2;
			ContentResolver.addPeriodicSync(account, "com.pritazo",
					new Bundle(), INTERVAL);
		}

	}

	public boolean hasSyncAccount() {

		try {
			AccountManager am = (AccountManager) context
					.getSystemService(Context.ACCOUNT_SERVICE);
			if (am.getAccountsByType("com.pritazo.sync").length > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;

	}
}
