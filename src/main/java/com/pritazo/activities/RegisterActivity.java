/*
 * Collects nine sign-up fields, checks them on the device in a fixed order, and only then posts
 * them to the server on a background RegisterTask. onClick sends the register button through
 * validateFields, then the network check, then the task. The task's result dialog comes back on
 * the main thread in onPostExecute. The activity keeps the running task in registerTask so that
 * onDestroy can cancel it. The task keeps its RegistrationService so that it can show the
 * service's message after the call. The back key and the back arrow both leave with the same
 * slide-out animation.
 */
package com.pritazo.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;

import com.pritazo.R;
import com.pritazo.utils.AppUtils;
import com.pritazo.webservice.RegistrationService;

/**
 * Creates an account on the server (reached from the login screen's register link). Every field
 * is required; the e-mail must be valid, the username and password 6 to 15 characters, and the
 * password confirmed. On success the server's message is shown and OK returns to the login screen.
 */
public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {

    /** The value RegistrationService sends as "source". */
    private static final String SOURCE = "Android";

    /**
     * Bound once in onCreate. Every later read goes through text(), except the password and
     * confirmation, which are read untrimmed so that spaces count as password characters.
     */
    private AppCompatEditText etFirstName, etLastName, etEmail, etUsername, etPassword, etConfirmPassword,
            etCountry, etLanguage, etDateFormat;
    /**
     * The last task started, or null until the first valid submit; AppUtils.cancelTask accepts
     * null.
     */
    private RegisterTask registerTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_register);

        etFirstName = (AppCompatEditText) findViewById(R.id.activity_register_etFirstName);
        etLastName = (AppCompatEditText) findViewById(R.id.activity_register_etLastName);
        etEmail = (AppCompatEditText) findViewById(R.id.activity_register_etEmail);
        etUsername = (AppCompatEditText) findViewById(R.id.activity_register_etUsername);
        etPassword = (AppCompatEditText) findViewById(R.id.activity_register_etPassword);
        etConfirmPassword = (AppCompatEditText) findViewById(R.id.activity_register_etConfirmPassword);
        etCountry = (AppCompatEditText) findViewById(R.id.activity_register_etCountry);
        etLanguage = (AppCompatEditText) findViewById(R.id.activity_register_etLanguage);
        etDateFormat = (AppCompatEditText) findViewById(R.id.activity_register_etDateFormat);
        AppCompatButton btnRegister = (AppCompatButton) findViewById(R.id.activity_register_btnRegister);
        AppCompatImageButton ibBack = (AppCompatImageButton) findViewById(R.id.activity_register_ibBack);

        // One listener serves both buttons, and onClick tells them apart by view id.
        btnRegister.setOnClickListener(this);
        ibBack.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This must follow the finish that super triggers so the slide pair replaces the default
        // exit transition; the back arrow in onClick uses the same pair.
        overridePendingTransition(R.anim.anim_left_in, R.anim.anim_right_out);
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every click so that it does not stay over the alert or
        // progress dialog that follows.
        AppUtils.hideSoftKeyboard(RegisterActivity.this, v);
        switch (v.getId()) {
            case R.id.activity_register_btnRegister:
                // Validation runs before the network check, so a form error is reported even when
                // the device is offline.
                String message = validateFields();
                if (message != null) {
                    AppUtils.showAlertDialog(RegisterActivity.this, getString(R.string.username_validation_title),
                            message, getString(android.R.string.ok), "", false, false);
                } else if (AppUtils.isNetworkAvailable(RegisterActivity.this)) {
                    registerTask = new RegisterTask();
                    // These eight values are in the order doInBackground reads them as params[0]
                    // to params[7]: language, country, date format, e-mail, first name, last name,
                    // password, username.
                    registerTask.execute(text(etLanguage), text(etCountry), text(etDateFormat), text(etEmail),
                            text(etFirstName), text(etLastName), etPassword.getText().toString(), text(etUsername));
                } else {
                    // When offline, no task is started and the form keeps its values for another
                    // try.
                    AppUtils.showAlertDialog(RegisterActivity.this, getString(R.string.app_name),
                            getString(R.string.check_connection), getString(android.R.string.ok),
                            getString(android.R.string.cancel), false, false);
                }
                break;
            case R.id.activity_register_ibBack:
                // finish comes before overridePendingTransition, as in onBackPressed.
                finish();
                overridePendingTransition(R.anim.anim_left_in, R.anim.anim_right_out);
                break;
        }
    }

    /**
     * The text is trimmed, so a field of only spaces counts as empty and " abc " is checked as
     * length 3.
     */
    private static String text(AppCompatEditText field) {
        return field.getText().toString().trim();
    }

    /** The message of the first field that fails its check, or null when all pass. */
    private String validateFields() {
        // Required fields are checked first, in this order, so the format checks below never see
        // an empty value. The first empty field gets focus, and its hint fills the message.
        AppCompatEditText[] required = {etFirstName, etLastName, etEmail, etUsername, etPassword, etConfirmPassword,
                etCountry, etLanguage, etDateFormat};
        for (AppCompatEditText field : required) {
            if (text(field).length() == 0) {
                field.requestFocus();
                return getString(R.string.core_register_field_required, field.getHint());
            }
        }
        // The password is compared untrimmed, both for its length and against the confirmation,
        // unlike the other fields.
        String password = etPassword.getText().toString();
        if (!AppUtils.isValidEmail(text(etEmail))) {
            return getString(R.string.btn_forgot_password_validation);
        } else if (text(etUsername).length() < 6 || text(etUsername).length() > 15) {
            return getString(R.string.register_user_name_validation);
        } else if (password.length() < 6 || password.length() > 15) {
            return getString(R.string.register_password_validation);
        } else if (!password.equals(etConfirmPassword.getText().toString())) {
            return getString(R.string.register_password_confirmPswrd_validation);
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so a task that outlives
        // the screen never builds its dialog on a destroyed activity.
        AppUtils.cancelTask(registerTask);
    }

    /**
     * Runs one registration off the main thread: a blocking spinner before the call, the server
     * call in the background, and the result alert after it.
     */
    private class RegisterTask extends AsyncTask<String, Void, Boolean> {

        private ProgressDialog progressDialog;
        private RegistrationService service;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner is not cancelable, so the user cannot act on the form while the request
            // runs.
            progressDialog = AppUtils.showProgressDialog(RegisterActivity.this, getString(R.string.please_wait), false);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The service is kept in a field because onPostExecute reads its message after
            // register returns.
            service = new RegistrationService(RegisterActivity.this);
            // "register" is the method name that is sent, and SOURCE sits between the password and
            // the username in register's argument order.
            return service.register("register", params[0], params[1], params[2], params[3], params[4], params[5],
                    params[6], SOURCE, params[7]);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (isCancelled()) {
                return;
            }
            // After a new account, OK goes back to the login screen.
            AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this)
                    .setTitle(R.string.app_name)
                    .setMessage(service.getMessage())
                    .setCancelable(false);
            // On failure the OK button has no listener, so it only dismisses the alert and leaves
            // the form filled for another try.
            builder.setPositiveButton(android.R.string.ok, !success ? null : new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.show();
        }
    }
}
