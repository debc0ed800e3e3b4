package com.pritazo;

import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.shadows.ShadowNetworkInfo;

import org.robolectric.RuntimeEnvironment;

import com.pritazo.db.AnaesthesiaDatabase;
import com.pritazo.webservice.LoginService;
import com.pritazo.webservice.RegistrationService;

import stubserver.StubServer;

/** What the app's tests share: the stand-in server, a logged-in user, the network, waiting for tasks. */
public final class TestSupport {
	public static final String USER = "testuser1";
	public static final String PASSWORD = "secret123";

	private TestSupport() {
	}

	/** Starts the stand-in server at the address R.string.base_url names; stop it after the test. */
	public static StubServer startServer() {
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

	/** Registers USER on the server, logs in through LoginService and saves the prefs LoginActivity saves. */
	public static void logIn() {
		OnlineAnaesthesiaApplication app = (OnlineAnaesthesiaApplication) RuntimeEnvironment.getApplication();
		new RegistrationService(app).register("register", "en", "UK", "dd/MM/yyyy", USER + "@example.com",
				"Test", "User", PASSWORD, "Android", USER);
		LoginService service = new LoginService(app);
		if (!service.login(USER, PASSWORD, "login"))
			throw new AssertionError("login refused: " + service.getMessage());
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
		NetworkInfo info = ShadowNetworkInfo.newInstance(online ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	/** Runs the main looper (where AsyncTasks post their results) until the condition holds. */
	public static void waitUntil(BooleanSupplier condition) {
		long until = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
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

	private static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
