/*
 * Drives the login, registration, forgotten-password, about, account and logout screens under
 * Robolectric by clicking real views, then checks the alerts raised, the activities started and
 * the application preferences written. Helpers imported from TestSupport log in, switch
 * connectivity, return the alert a click raises, read its message and wait for background work.
 * Preferences are the state shared between steps: some tests clear them first, others read the
 * stored login keys afterwards. Changes to an account are proved by calling LoginService.login
 * directly with the new credentials.
 */
package com.pritazo.activities;

import static com.pritazo.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.pritazo.OnlineAnaesthesiaApplication;
import com.pritazo.R;
import com.pritazo.webservice.LoginService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Login, register, forgot password, info, account and logout, through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class CoreScreensTest {

	/**
	 * JUnit only applies a rule held in a public field; the rule built by server(false) wraps
	 * every test in this class.
	 */
	@Rule
	public final TestRule server = server(false);
	/**
	 * The cast holds because Robolectric creates the application class named in the manifest; the
	 * tests read and clear its preferences directly.
	 */
	private final OnlineAnaesthesiaApplication app = (OnlineAnaesthesiaApplication) RuntimeEnvironment.getApplication();

	/**
	 * Sets the text directly, with no key events; an id that is not an EditText in the current
	 * layout fails the cast.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Converts the field's CharSequence to a String so that assertEquals can compare it with
	 * string literals.
	 */
	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void logInChecksFieldsNetworkAndPasswordThenOpensHomeAndRemembers() {
		// Preferences are cleared after logging in, so this LoginActivity starts with nothing
		// remembered and the later pre-fill check proves that this login stored the values.
		logIn();
		app.getPreferences().edit().clear().commit();
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		View button = login.findViewById(R.id.activity_login_btnLogin);

		// The checks run in a fixed order: empty username, then empty password, then no
		// connection, then the wrong password. Each click must raise exactly that alert.
		assertEquals(login.getString(R.string.username_validation_message), message(clickForAlert(button)));
		type(login, R.id.activity_login_etUsername, USER);
		assertEquals(login.getString(R.string.password_validation_message), message(clickForAlert(button)));
		type(login, R.id.activity_login_etPassword, "wrongpass");
		// The password is filled in but the device is offline, so the connection check must fire
		// before any request is made.
		setOnline(false);
		assertEquals(login.getString(R.string.check_connection), message(clickForAlert(button)));
		setOnline(true);
		// The wrong-password text is compared as a literal, not a string resource; the activity
		// must stay open after a failed login.
		assertEquals("Wrong password", message(clickForAlert(button)));
		assertFalse(login.isFinishing());

		type(login, R.id.activity_login_etPassword, PASSWORD);
		((android.widget.CheckBox) login.findViewById(R.id.activity_login_cbRememberMe)).setChecked(true);
		// Success completes asynchronously, so the test waits for the activity to finish instead
		// of asserting straight after the click.
		button.performClick();
		waitUntil(login::isFinishing);
		assertEquals(MainTabGroupActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// With Remember Me checked, the IS_LOGIN flag and the username are stored under the keys
		// named by these string resources.
		assertTrue(app.getPreferences().getBoolean(login.getString(R.string.IS_LOGIN), false));
		assertEquals(USER, app.getPreferences().getString(login.getString(R.string.UserName), ""));

		// A new login screen must pre-fill both fields from the remembered values.
		LoginActivity next = Robolectric.setupActivity(LoginActivity.class);
		assertEquals(USER, text(next, R.id.activity_login_etUsername));
		assertEquals(PASSWORD, text(next, R.id.activity_login_etPassword));
	}

	@Test
	public void logInWithoutRememberMeKeepsNoPassword() {
		logIn();
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.activity_login_etUsername, USER);
		type(login, R.id.activity_login_etPassword, PASSWORD);
		login.findViewById(R.id.activity_login_btnLogin).performClick();
		waitUntil(login::isFinishing);
		// The default of "" lets this pass whether the password key is missing or stored empty.
		assertEquals("", app.getPreferences().getString(login.getString(R.string.Password), ""));
	}

	@Test
	public void registerChecksFieldsThenCreatesAnAccountThatLogsIn() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		// Registration is reached through the link on the login screen, and the started intent is
		// reused so RegisterActivity receives the same extras.
		login.findViewById(R.id.activity_login_tvRegister).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
		View button = register.findViewById(R.id.activity_register_btnRegister);

		// Every field except the first name is filled, so the alert must name that one field
		// through the core_register_field_required format.
		type(register, R.id.activity_register_etLastName, "Smith");
		type(register, R.id.activity_register_etEmail, "jsmith@example.com");
		type(register, R.id.activity_register_etUsername, "jsmith01");
		type(register, R.id.activity_register_etPassword, "pass1234");
		type(register, R.id.activity_register_etConfirmPassword, "pass1234");
		type(register, R.id.activity_register_etCountry, "UK");
		type(register, R.id.activity_register_etLanguage, "en");
		type(register, R.id.activity_register_etDateFormat, "dd/MM/yyyy");
		assertEquals(register.getString(R.string.core_register_field_required, register.getString(R.string.core_first_name)),
				message(clickForAlert(button)));

		type(register, R.id.activity_register_etFirstName, "John");
		AlertDialog reply = clickForAlert(button);
		assertEquals("Registration successful", message(reply));
		// Confirming the success alert closes the register screen; idle runs the posted work
		// before the check.
		reply.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(register.isFinishing());
		// A direct login with the new credentials proves the account was really created.
		assertTrue(new LoginService(app).login("jsmith01", "pass1234", "login"));
	}

	@Test
	public void forgotPasswordChecksTheEmailThenShowsTheReplyAndClearsIt() {
		logIn();
		ForgotPasswordActivity forgot = Robolectric.setupActivity(ForgotPasswordActivity.class);
		View send = forgot.findViewById(R.id.activity_forgot_password_btnSendEmail);

		// A value with no address format is rejected before sending. A valid address gets the
		// reply text, and the field is emptied.
		type(forgot, R.id.activity_forgot_password_etEmail, "not-an-email");
		assertEquals(forgot.getString(R.string.btn_forgot_password_validation), message(clickForAlert(send)));

		type(forgot, R.id.activity_forgot_password_etEmail, USER + "@example.com");
		assertEquals("Your password has been sent to " + USER + "@example.com", message(clickForAlert(send)));
		assertEquals("", text(forgot, R.id.activity_forgot_password_etEmail));
	}

	/**
	 * Shared setup for screens under home: logs in, then opens the first tab through
	 * TestSupport.openTab.
	 */
	private MainTabGroupActivity home() {
		logIn();
		return openTab(0);
	}

	@Test
	public void infoShowsTheAboutPageAndBackCloses() {
		MainTabGroupActivity home = home();
		home.findViewById(R.id.toolbar_home_ivInfo).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		LoginInfoActivity info = Robolectric.buildActivity(LoginInfoActivity.class, intent).setup().get();
		WebView web = info.findViewById(R.id.activity_login_info_wvData);
		// The about screen loads the bundled about.html from the app's assets.
		assertEquals("file:///android_asset/about.html", shadowOf(web).getLastLoadedUrl());
		info.findViewById(R.id.toolbar_common_ivBack).performClick();
		assertTrue(info.isFinishing());
	}

	@Test
	public void accountChangesUsernameAndPasswordAndRates() {
		MainTabGroupActivity home = home();
		home.findViewById(R.id.toolbar_home_ivSetting).performClick();
		// idle lets the fragment transaction commit; without it findFragmentByTag would return
		// null.
		idle();
		Fragment account = home.getSupportFragmentManager().findFragmentByTag("AccountFragment");
		View root = account.getView();
		EditText newName = root.findViewById(R.id.fragment_account_etNewUsername);
		TextView shownName = root.findViewById(R.id.fragment_account_tvUsername);

		// "abc" fails the username rule, while "renamed01" passes it.
		newName.setText("abc");
		assertEquals(home.getString(R.string.register_user_name_validation),
				message(clickForAlert(root.findViewById(R.id.fragment_account_btnChangeUsername))));
		newName.setText("renamed01");
		root.findViewById(R.id.fragment_account_btnChangeUsername).performClick();
		// The rename runs asynchronously; the updated label signals that it has finished, after
		// which the stored username must match.
		waitUntil(() -> "renamed01".equals(shownName.getText().toString()));
		assertEquals("renamed01", app.getPreferences().getString(home.getString(R.string.UserName), ""));

		EditText old = root.findViewById(R.id.fragment_account_etOldPassword);
		old.setText(PASSWORD);
		((EditText) root.findViewById(R.id.fragment_account_etNewPassword)).setText("newpass1");
		((EditText) root.findViewById(R.id.fragment_account_etConfirmPassowrd)).setText("newpass1");
		root.findViewById(R.id.fragment_account_btnChangePassword).performClick();
		// The emptied old-password field marks the end of the password change; a login with
		// renamed01 and newpass1 proves both changes reached the account.
		waitUntil(() -> old.getText().length() == 0);
		assertTrue(new LoginService(app).login("renamed01", "newpass1", "login"));

		root.findViewById(R.id.fragment_account_tvRateThisApp).performClick();
		assertEquals("market://details?id=" + home.getPackageName(),
				shadowOf(home).getNextStartedActivity().getDataString());
	}

	@Test
	public void leavingTheAccountScreenWhileAChangeRunsClosesItsProgressDialog() {
		logIn();
		// A controller is kept so the test can drive the activity's lifecycle itself.
		ActivityController<MainTabGroupActivity> controller = Robolectric.buildActivity(MainTabGroupActivity.class).setup();
		controller.get().findViewById(R.id.toolbar_home_ivSetting).performClick();
		idle();
		((EditText) controller.get().findViewById(R.id.fragment_account_etNewUsername)).setText("renamed01");
		controller.get().findViewById(R.id.fragment_account_btnChangeUsername).performClick();
		// The latest dialog is the progress dialog shown while the rename runs.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// Destroying the activity mid-request must dismiss that dialog, rather than leave it
		// showing once the activity has gone.
		controller.pause().stop().destroy();
		idle();
		assertFalse(progress.isShowing());
	}

	@Test
	public void logOutConfirmsThenReturnsToLogin() {
		MainTabGroupActivity home = home();
		home.findViewById(R.id.toolbar_home_ivLogout).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.alert_msg_logout), message(confirm));
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Logout starts LoginActivity and finishes home. The IS_LOGIN key must be removed
		// entirely, not just set to false.
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.isFinishing());
		assertFalse(app.getPreferences().contains(home.getString(R.string.IS_LOGIN)));
	}
}
