/*
 * Performs the sync that the framework schedules for the app's account. Instead of touching the
 * content provider, each sync checks for a network connection and, if one is available, starts the
 * WISAddOperation service to upload pending records.
 */
package com.pritazo.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;

import com.pritazo.utils.AppUtils;
import com.pritazo.webservice.WISAddOperation;

public class SimpleSyncAdapter extends AbstractThreadedSyncAdapter {

	private String tag = "SimpleSyncAdapter";
	private Context context;

	public SimpleSyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);
		AccountManager mAccountManager = AccountManager.get(context);
		this.context = context;
	}

	@Override
	public void onPerformSync(Account account, Bundle extras, String authority,
			ContentProviderClient provider, SyncResult syncResult) {

		// Any exception is only printed, and syncResult is never written, so the framework sees no
		// errors from this adapter.
		try {
			if (AppUtils.isNetworkAvailable(context)) {
				Intent intent = new Intent(context, WISAddOperation.class);
				context.startService(intent);
			}
		}

		catch (Exception e) {
			e.printStackTrace();
		}

	}

}
