/*
 * Signs the user in. initViews restores a remembered username and password from the application's
 * preferences. The login button validates both fields and checks connectivity, then starts
 * LoginTask, which calls LoginService off the main thread. On success it stores the login flag,
 * language, username, optional password, date format and remember-me choice, then opens
 * MainTabGroupActivity and finishes. On failure it shows the service's message. Other clicks open
 * registration or password reset with a slide-in animation.
 */
package com.pritazo.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.textfield.TextInputEditText;
import com.pritazo.OnlineAnaesthesiaApplication;
import com.pritazo.R;
import com.pritazo.utils.AppUtils;
import com.pritazo.webservice.LoginService;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private AppCompatButton btnLogin;
    private AppCompatTextView tvForgotPassword, tvRegister;
    private OnlineAnaesthesiaApplication app;
    private String username;
    private String password;
    private LoginTask loginTask;
    private TextInputEditText etUsername, etPassword;
    private AppCompatCheckBox cbRememberme;

    // Validate that the user's input is not empty
    private boolean validateFields() {
        username = etUsername.getText().toString().trim();
        password = etPassword.getText().toString().trim();
        if (username.equals("")) {
            AppUtils.showAlertDialog(
                    LoginActivity.this,
                    getString(R.string.username_validation_title),
                    getString(R.string.username_validation_message),
                    getString(android.R.string.ok), "", false, false);
            etUsername.requestFocus();
            return false;
        } else if (password.equals("")) {
            AppUtils.showAlertDialog(
                    LoginActivity.this,
                    getString(R.string.username_validation_title),
                    getString(R.string.password_validation_message),
                    getString(android.R.string.ok), "", false, false);
            etPassword.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
    }

    private void initViews() {
        // The cast works only because the application context is an OnlineAnaesthesiaApplication,
        // whose preferences this class reads and writes.
        app = (OnlineAnaesthesiaApplication) getApplicationContext();
        btnLogin = (AppCompatButton) findViewById(R.id.activity_login_btnLogin);
        etUsername = (TextInputEditText) findViewById(R.id.activity_login_etUsername);
        etPassword = (TextInputEditText) findViewById(R.id.activity_login_etPassword);
        tvForgotPassword = (AppCompatTextView) findViewById(R.id.activity_login_tvForgotPassword);
        tvRegister = (AppCompatTextView) findViewById(R.id.activity_login_tvRegister);
        cbRememberme = (AppCompatCheckBox) findViewById(R.id.activity_login_cbRememberMe);

        btnLogin.setOnClickListener(this);
        tvForgotPassword.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
        // Fields are pre-filled only when remember-me was saved as true and the stored value is
        // non-empty; otherwise the empty defaults leave the fields blank.
        if (app.getPreferences().getBoolean(getString(R.string.IS_Remember), false)) {
            cbRememberme.setChecked(true);
            if (!TextUtils.isEmpty(app.getPreferences().getString(getString(R.string.UserName), ""))) {
                etUsername.setText(app.getPreferences().getString(getString(R.string.UserName), ""));
            }
            if (!TextUtils.isEmpty(app.getPreferences().getString(getString(R.string.Password), ""))) {
                etPassword.setText(app.getPreferences().getString(getString(R.string.Password), ""));
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // The keyboard is hidden for every click, including navigation to another screen.
        AppUtils.hideSoftKeyboard(LoginActivity.this, v);
        switch (v.getId()) {
            case R.id.activity_login_btnLogin:
                if (validateFields()) {
                    if (AppUtils.isNetworkAvailable(LoginActivity.this)) {
                        loginTask = new LoginTask();
                        // The task gets the untrimmed field text, not the trimmed values
                        // validateFields stored, so surrounding spaces reach the service.
                        loginTask.execute(etUsername.getText().toString(),
                                etPassword.getText().toString());
                    } else {
                        AppUtils.showAlertDialog(LoginActivity.this, getString(R.string.app_name),
                                getString(R.string.check_connection),
                                getString(android.R.string.ok),
                                getString(android.R.string.cancel), false, false);
                    }
                }
                break;
            case R.id.activity_login_tvRegister:
                intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_right_in,
                        R.anim.anim_left_out);
                break;
            case R.id.activity_login_tvForgotPassword:
                intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_right_in,
                        R.anim.anim_left_out);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.cancelTask(loginTask);
    }

    /**
     * Shows a progress dialog, calls LoginService with the username, password and the "login"
     * action in the background, then acts on the result on the main thread.
     */
    private class LoginTask extends AsyncTask<String, Void, Boolean> {

        private ProgressDialog progressDialog;
        private LoginService service;

        @Override
        protected Boolean doInBackground(String... params) {
            // Stays null if the service throws; only Boolean.TRUE counts as success, so null falls
            // through to the failure branch.
            Boolean result = null;

            try {
                service = new LoginService(LoginActivity.this);
                result = service.login(params[0], params[1], "login");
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
            if (isCancelled()) {
                return;
            }
            if (Boolean.TRUE.equals(success)) {
                // The language and date format come from the service response, so they are saved
                // only after a successful call.
                app.saveBoolean(getString(R.string.IS_LOGIN), true);
                app.saveString(getString(R.string.LANGUAGE), service.getLanguage());
                app.saveString(getString(R.string.UserName), etUsername.getText().toString());
                // The password is kept only for remember-me, which fills it in at the next start.
                app.saveString(getString(R.string.Password), cbRememberme.isChecked() ? etPassword.getText().toString() : "");
                app.saveString(getString(R.string.DATEFORMAT), service.getDateFormat());

                // The flag is rewritten on every success, so unchecking the box clears remember-me
                // and the next start shows empty fields.
                if (cbRememberme.isChecked()) {
                    app.saveBoolean(getString(R.string.IS_Remember), true);
                } else {
                    app.saveBoolean(getString(R.string.IS_Remember), false);
                }

                Intent intent = new Intent(LoginActivity.this, MainTabGroupActivity.class);
                startActivity(intent);
                // Finishing removes the login screen from the back stack, so back from the main
                // screen does not return here.
                finish();
                overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
            } else {
                AppUtils.showAlertDialog(LoginActivity.this,
                        getString(R.string.app_name), service.getMessage(),
                        getString(android.R.string.ok),
                        getString(android.R.string.cancel), false,
                        false);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = AppUtils.showProgressDialog(LoginActivity.this,
                    getString(R.string.please_wait), false);
        }

    }

}
