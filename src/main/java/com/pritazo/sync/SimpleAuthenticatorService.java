/*
 * Exposes the account authenticator to the system: each bind builds a new
 * SimpleAccountAuthenticator and returns its binder.
 */
package com.pritazo.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SimpleAuthenticatorService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		SimpleAccountAuthenticator authenticator = new SimpleAccountAuthenticator(
				this);
		return authenticator.getIBinder();
	}

}
