/*
 * Hands the sync framework a binder for a fresh SimpleSyncAdapter on every bind.
 */
package com.pritazo.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SimpleSyncAdapterService extends Service {

	@Override
	public IBinder onBind(Intent arg0) {
		return new SimpleSyncAdapter(getApplicationContext(), true)
				.getSyncAdapterBinder();
	}
}
