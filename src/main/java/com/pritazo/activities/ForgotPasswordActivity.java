/*
 * Lets a user request a password reset by email. The send button validates the typed address and
 * checks connectivity, then starts ResetPasswordTask, which shows a progress dialog, calls
 * ForgotPasswordRequest off the main thread and reports the server's message in an alert. The back
 * button and system back both leave with the same slide-out animation. The running task is kept in
 * a field so onDestroy can cancel it.
 */
package com.pritazo.activities;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;

import com.pritazo.R;
import com.pritazo.utils.AppUtils;
import com.pritazo.webservice.ForgotPasswordRequest;

public class ForgotPasswordActivity extends AppCompatActivity implements View.OnClickListener {

    private AppCompatEditText etEmail;
    private AppCompatButton btnSendEmail;
    private AppCompatImageButton ibBack;
    private ResetPasswordTask resetPasswordTask;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_left_in, R.anim.anim_right_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_forgot_password_btnSendEmail:

                String strEmail = etEmail.getText().toString();
                // An empty field and a malformed address get the same validation dialog; only text
                // that passes AppUtils.isValidEmail reaches the network check.
                if (strEmail.length() == 0 || !AppUtils.isValidEmail(strEmail)) {
                    AppUtils.showAlertDialog(
                            ForgotPasswordActivity.this,
                            getString(R.string.username_validation_title),
                            getString(R.string.btn_forgot_password_validation), getString(R.string.dialog_ok),
                            "", false, false);
                } else {
                    if (AppUtils.isNetworkAvailable(ForgotPasswordActivity.this)) {
                        // Each valid tap creates a new task and overwrites this field, so
                        // onDestroy cancels only the most recently started one.
                        resetPasswordTask = new ResetPasswordTask();
                        // The field is read again instead of reusing strEmail; nothing in between
                        // changes it, so both hold the same untrimmed text.
                        resetPasswordTask.execute(etEmail.getText().toString());
                    } else {
                        AppUtils.showAlertDialog(
                                ForgotPasswordActivity.this,
                                getString(R.string.app_name),
                                getString(R.string.check_connection),
                                getString(android.R.string.ok),
                                getString(android.R.string.cancel), false,
                                false);

                    }
                }
                break;

            case R.id.activity_forgot_password_ibBack:
                finish();
                overridePendingTransition(R.anim.anim_left_in, R.anim.anim_right_out);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        etEmail = (AppCompatEditText) findViewById(R.id.activity_forgot_password_etEmail);
        btnSendEmail = (AppCompatButton) findViewById(R.id.activity_forgot_password_btnSendEmail);
        ibBack = (AppCompatImageButton) findViewById(R.id.activity_forgot_password_ibBack);

        btnSendEmail.setOnClickListener(this);
        ibBack.setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a finished request from showing its dialog on a destroyed
        // activity.
        AppUtils.cancelTask(resetPasswordTask);
    }

    /**
     * Runs in three steps: onPreExecute on the main thread shows the progress dialog,
     * doInBackground sends the email as its only parameter, and onPostExecute back on the main
     * thread dismisses the dialog and shows the result.
     */
    private class ResetPasswordTask extends AsyncTask<String, Void, Boolean> {

        private ProgressDialog progressDialog;
        /**
         * Assigned on the background thread and read in onPostExecute for the message to display.
         */
        private ForgotPasswordRequest service;

        @Override
        protected Boolean doInBackground(String... params) {
            // Stays null if the request throws; onPostExecute treats null like false because only
            // Boolean.TRUE clears the field.
            Boolean result = null;

            try {
                service = new ForgotPasswordRequest(ForgotPasswordActivity.this);
                result = service.submit("forgotpassword", params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // A cancelled task neither clears the field nor shows a dialog.
            if (isCancelled()) {
                return;
            }
            // The address stays after a failure, so it can be sent again.
            if (Boolean.TRUE.equals(success)) {
                etEmail.setText("");
            }
            AppUtils.showAlertDialog(ForgotPasswordActivity.this,
                    getString(R.string.app_name), service.getMessage(),
                    getString(android.R.string.ok),
                    getString(android.R.string.cancel), false,
                    false);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = AppUtils.showProgressDialog(ForgotPasswordActivity.this,
                    getString(R.string.please_wait), false);
            progressDialog.show();
        }

    }
}
