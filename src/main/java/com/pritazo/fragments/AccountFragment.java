/*
 * Runs the account screen, where the user changes their username or password or opens the app's
 * store page. Every click goes through onClick, which hides the keyboard and then dispatches to
 * attemptChangeUsername, attemptChangePassword, rateApp or a back-stack pop. Each attempt checks
 * the form fields and connectivity. It then either shows a message dialog or starts an AsyncTask
 * that sends the request off the main thread and shows the server's message when it finishes.
 * onDestroyView cancels any running task and closes its progress dialog. All of this relies on the
 * activity field set in onAttach, which the fragment lifecycle runs before onCreateView.
 */
package com.pritazo.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.pritazo.OnlineAnaesthesiaApplication;
import com.pritazo.R;
import com.pritazo.activities.MainTabGroupActivity;
import com.pritazo.utils.AppUtils;
import com.pritazo.webservice.ChangePasswordRequest;
import com.pritazo.webservice.ChangeUsernameRequest;

public class AccountFragment extends Fragment implements View.OnClickListener {
	/**
	 * Host activity captured in onAttach; it serves as context for dialogs, drawables and
	 * requests, and is cast to MainTabGroupActivity in onCreateView.
	 */
	private Activity activity;
	private Button changeUsernameButton, changePasswordButton;
	private EditText usernameEdit, oldPasswordEdit, newPasswordEdit, confirmPasswordEdit;
	private AppCompatTextView usernameText;

	/**
	 * Each attempt replaces these with a new task, so onDestroyView only cancels and dismisses the
	 * most recently started one of each kind.
	 */
	private ChangeUsernameTask changeUsernameTask;
	private ChangePasswordTask changePasswordTask;

	/**
	 * Application object, used to read the stored username from its preferences and to save a new
	 * one.
	 */
	private OnlineAnaesthesiaApplication app;

	/**
	 * To attempt change of password
	 */
	private void attemptChangePassword() {

		// Fills the password button and resets the username button to its bordered style, so the
		// last tapped action is highlighted; this happens before validation, even when the attempt
		// fails.
		changePasswordButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.btn_bg_round_blue));
		changePasswordButton.setTextColor(ContextCompat.getColor(activity, R.color.colorWhite));
		changeUsernameButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.drawable_bg_btn_round_blue_border));
		changeUsernameButton.setTextColor(ContextCompat.getColor(activity, R.color.colorBlue4A90E2));

		String oldPswrd = oldPasswordEdit.getText().toString();
		String newPsdwd = newPasswordEdit.getText().toString();
		String newConfPswrd = confirmPasswordEdit.getText().toString();

		// Only the first failing check sets the message. The new password must be 6 to 15
		// characters inclusive, so 5 or 16 characters gives the password validation message. Old,
		// new and confirm all "abc1234" passes the length and match checks and stops at the
		// same-password check.
		int messageId = 0;

		if (oldPswrd.length() == 0) {
			messageId = R.string.account_password_validation_message;
		} else if (newPsdwd.length() == 0 || newPsdwd.length() < 6 || newPsdwd.length() > 15) {
			messageId = R.string.register_password_validation;
		}
		else if (newConfPswrd.length() == 0) {
			messageId = R.string.register_confirm_password_validation;
		} else if (!newPsdwd.equals(newConfPswrd)) {
			messageId = R.string.register_password_confirmPswrd_validation;
		} else if (newPsdwd.equals(oldPswrd)) {
			messageId = R.string.alert_msg_same_password;
		} else {
			// A started task returns early; every other path falls through to show the chosen
			// message.
			if (AppUtils.isNetworkAvailable(activity)) {
				changePasswordTask = new ChangePasswordTask();
				// Argument order is old, new, confirm; ChangePasswordTask.doInBackground reads
				// them by these positions.
				changePasswordTask.execute(
						oldPasswordEdit.getText().toString(), // 0
						newPasswordEdit.getText().toString(), // 1
						confirmPasswordEdit.getText().toString() // 2
				);
				return;
			} else {
				messageId = R.string.check_connection;
			}
		}

		showMessageDialog(getString(messageId));
	}

	/**
	 * To attempt change username
	 */
	private void attemptChangeUsername() {

		// Same highlighting as in attemptChangePassword, with the roles swapped so the username
		// button is filled.
		changeUsernameButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.btn_bg_round_blue));
		changeUsernameButton.setTextColor(ContextCompat.getColor(activity, R.color.colorWhite));
		changePasswordButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.drawable_bg_btn_round_blue_border));
		changePasswordButton.setTextColor(ContextCompat.getColor(activity, R.color.colorBlue4A90E2));

		int messageId = 0;

		// length() is the length of the field's current text, which must be 6 to 15 characters
		// inclusive. The next check compares it with the stored username, defaulting to empty if
		// none is saved, so an unchanged name is rejected before any request is sent.
		if (usernameEdit.length() == 0 || usernameEdit.length() < 6 || usernameEdit.length() > 15) {
			messageId = R.string.register_user_name_validation;

		} else if (usernameEdit.getText().toString().equals(app.getPreferences().getString(getString(R.string.UserName), ""))) {
			messageId = R.string.alert_msg_same_username;
		} else {
			if (AppUtils.isNetworkAvailable(activity)) {
				// The single argument is the new username, read back as params[0] in
				// ChangeUsernameTask.
				changeUsernameTask = new ChangeUsernameTask();
				changeUsernameTask.execute(

						usernameEdit.getText().toString() // 0
				);
				return;
			} else {
				messageId = R.string.check_connection;
			}
		}

		showMessageDialog(getString(messageId));
	}

	/**
	 * Show a dialog
	 */
	private void showMessageDialog(String message) {
		// Non-cancelable, so back or an outside tap does not close it; the user must press OK.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Opens the app's store page so the user can rate it
	 */
	private void rateApp() {
		// Targets the store app's details page for this package name.
		Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		// NO_HISTORY keeps the store screen off the back stack once the user leaves it, and
		// NEW_DOCUMENT with MULTIPLE_TASK opens it as a separate task in recents.
		int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
		goToMarket.addFlags(flags);

		try {
			startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			// Taken when no installed app handles the market scheme; opens the web store page for
			// the same package, without the flags.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels any running request, so its result is not applied to views that are being torn
		// down.
		AppUtils.cancelTask(changePasswordTask);
		AppUtils.cancelTask(changeUsernameTask);
		// A cancelled task never reaches onPostExecute, so its progress dialog is dismissed here.
		if (changePasswordTask != null && changePasswordTask.progressDialog != null) {
			changePasswordTask.progressDialog.dismiss();
		}
		if (changeUsernameTask != null && changeUsernameTask.progressDialog != null) {
			changeUsernameTask.progressDialog.dismiss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The casts below require the host to be a MainTabGroupActivity; any other host throws
		// ClassCastException here.
		View rootView = inflater.inflate(R.layout.fragment_account, container, false);
		((MainTabGroupActivity) activity).setTabsVisible(true);
		((MainTabGroupActivity) activity).setToolbarVisible(true);
		app = (OnlineAnaesthesiaApplication) activity.getApplicationContext();
		View toolbar = rootView.findViewById(R.id.fragment_account_toolbar);
		TextView toolbarTitle = (AppCompatTextView) toolbar.findViewById(R.id.toolbar_common_tvTitle);
		ImageView toolbarIcon = (AppCompatImageView) toolbar.findViewById(R.id.toolbar_common_ivBack),
						toolbarIcon2 = (AppCompatImageView) toolbar.findViewById(R.id.toolbar_common_ivIcon2),
						toolbarIcon1 = (AppCompatImageView) toolbar.findViewById(R.id.toolbar_common_ivIcon1);
		usernameEdit = (EditText) rootView.findViewById(R.id.fragment_account_etNewUsername);
		oldPasswordEdit = (EditText) rootView.findViewById(R.id.fragment_account_etOldPassword);
		newPasswordEdit = (EditText) rootView.findViewById(R.id.fragment_account_etNewPassword);
		confirmPasswordEdit = (EditText) rootView.findViewById(R.id.fragment_account_etConfirmPassowrd);
		changeUsernameButton = (Button) rootView.findViewById(R.id.fragment_account_btnChangeUsername);
		changePasswordButton = (Button) rootView.findViewById(R.id.fragment_account_btnChangePassword);
		usernameText = (AppCompatTextView) rootView.findViewById(R.id.fragment_account_tvUsername);
		TextView rateApp = (AppCompatTextView) rootView.findViewById(R.id.fragment_account_tvRateThisApp);

		// Only the back icon stays visible in the shared toolbar, and its click pops the back
		// stack.
		toolbarIcon1.setVisibility(View.GONE);
		toolbarIcon2.setVisibility(View.GONE);

		toolbarTitle.setText(getString(R.string.account_title));
		// Shows the stored username, or an empty label if none has been saved.
		usernameText.setText(app.getPreferences().getString(getString(R.string.UserName), ""));

		changeUsernameButton.setOnClickListener(this);
		changePasswordButton.setOnClickListener(this);
		rateApp.setOnClickListener(this);
		toolbarIcon.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		activity = (Activity) context;
	}

	@Override
	public void onClick(View view) {
		// Runs for every click, so the keyboard closes before any dialog or navigation.
		AppUtils.hideSoftKeyboard(activity, getView());

		switch (view.getId()) {
			case R.id.fragment_account_btnChangeUsername:

				attemptChangeUsername();
				break;

			case R.id.fragment_account_tvRateThisApp:

				rateApp();
				break;

			case R.id.fragment_account_btnChangePassword:

				attemptChangePassword();
				break;

			case R.id.toolbar_common_ivBack:

				getFragmentManager().popBackStack();
				break;

		}
	}

	/**
	 * To change the username a second thread is created
	 */

	private class ChangeUsernameTask extends AsyncTask<String, Void, Boolean> {

		/**
		 * progressDialog is also read by onDestroyView; newUsername is kept so onPostExecute can
		 * apply the value that was actually sent.
		 */
		private ProgressDialog progressDialog;
		private ChangeUsernameRequest api;
		private String newUsername;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = AppUtils.showProgressDialog(activity, getString(R.string.please_wait), false);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				this.newUsername = params[0];
				api = new ChangeUsernameRequest(activity);
				// Sends the action name, the new username and the currently stored username, and
				// returns the server's success flag. Any exception becomes null, which
				// onPostExecute treats as failure.
				return api.send(
						"changeusername",
						params[0],
						app.getPreferences().getString(getString(R.string.UserName), ""));
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// A cancelled task does not come here; onDestroyView dismisses its progress dialog.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (isCancelled()) {
				return;
			}

			// Only an explicit true updates the label and the saved preference, so later
			// same-username checks compare against the new name. The server message is shown
			// whether or not the change succeeded.
			if (result != null && result) {
				usernameText.setText(newUsername);
				app.saveString(getString(R.string.UserName), newUsername);
				usernameEdit.setText("");
			}
			showMessageDialog(api.getMessage());
		}
	}

	/**
	 * To change the password a second thread is created
	 */
	private class ChangePasswordTask extends AsyncTask<String, Void, Boolean> {

		private ProgressDialog progressDialog;
		private ChangePasswordRequest api;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = AppUtils.showProgressDialog(activity, getString(R.string.please_wait), false);
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				api = new ChangePasswordRequest(activity);
				// The passwords are passed in the order confirm, new, old, the reverse of the
				// execute call, followed by the stored username.
				return api.send(
						"changepassword",
						params[2],
						params[1],
						params[0],
						app.getPreferences().getString(getString(R.string.UserName), ""));
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (isCancelled()) {
				return;
			}

			// On success all three password fields are cleared; on failure they keep their text so
			// the user can correct it.
			if (result != null && result) {
				oldPasswordEdit.setText("");
				newPasswordEdit.setText("");
				confirmPasswordEdit.setText("");
			}
			showMessageDialog(api.getMessage());
		}
	}
}
