/*
 * Stateless static helpers that the activities call directly; nothing here keeps state between
 * calls. The dialog helpers build and show a dialog at once. formatDate turns server dates into
 * the list format. isSyncRequired combines the offline database counts with the network check.
 */
package com.pritazo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.pritazo.R;
import com.pritazo.db.AnaesthesiaDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Shared helpers of the screens: alerts, progress dialogs, the network check, the keyboard,
 * task cancelling, the list date format and the e-mail check.
 */
public class AppUtils {

    /** Server dates ("yyyy-MM-dd") as the lists show them. */
    private static final String SERVER_DATE = "yyyy-MM-dd";
    /**
     * The display form puts the day first. Both patterns use Locale.US, so digits stay ASCII under
     * any device locale.
     */
    private static final String DISPLAY_DATE = "dd/MM/yyyy";

    /** An alert with an OK button. */
    public static void showAlertDialog(Activity activity, String title, String message) {
        // The short form: an OK button only, no cancel button, and not cancellable.
        showAlertDialog(activity, title, message, activity.getString(android.R.string.ok), "", false, false);
    }

    /**
     * An alert with a positive button and, when {@code isCancelVisible}, a negative one; each
     * button dismisses it.
     */
    public static void showAlertDialog(Activity activity, String title, String message, String positive,
            String negative, boolean isCancelVisible, boolean isCancellable) {
        // isCancellable false blocks the back key and outside taps, leaving the buttons as the
        // only way to close the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(isCancellable)
                .setPositiveButton(positive, null);
        if (isCancelVisible) {
            builder.setNegativeButton(negative, null);
        }
        builder.show();
    }

    /**
     * The alert of a request that failed or was refused: the server's text, or the connection
     * message when no reply came.
     */
    public static void showFailureAlert(Activity activity, String message) {
        // TextUtils.isEmpty treats null and "" alike, so both count as no reply.
        showAlertDialog(activity, activity.getString(R.string.app_name),
                TextUtils.isEmpty(message) ? activity.getString(R.string.check_connection) : message);
    }

    /** Creates and shows a spinner dialog with the given message. */
    public static ProgressDialog showProgressDialog(Context context, String message, boolean cancelable) {
        // The dialog is shown before it is returned. The caller keeps it to dismiss it later, as
        // RegisterTask does in onPostExecute.
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives a null info and false. A connected network says nothing about
        // whether the server answers.
        return info != null && info.isConnected();
    }

    /**
     * True when records saved offline wait for upload and the network can take them; the caller
     * then starts the sync, whose broadcast refreshes the badge.
     */
    public static boolean isSyncRequired(Context context) {
        AnaesthesiaDatabase db = new AnaesthesiaDatabase(context);
        // Example: 2 operations, 0 obstetric, 1 ITU and 0 pain records give 3 waiting, so the
        // result is true when online and false when offline.
        int waiting = db.countOperations() + db.countObstetrics() + db.countItus() + db.countPains();
        // The database is closed before the network check, because the counts are already read.
        db.close();
        return waiting > 0 && isNetworkAvailable(context);
    }

    public static void hideSoftKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void cancelTask(AsyncTask<?, ?, ?> task) {
        if (task != null) {
            // Passing true interrupts a running doInBackground, and a cancelled AsyncTask gets
            // onCancelled instead of onPostExecute. A null task, one never started, is ignored.
            task.cancel(true);
        }
    }

    /** A server date ("yyyy-MM-dd") as dd/MM/yyyy; text that does not parse is returned as is. */
    public static String formatDate(String date) {
        // null gives "" rather than an exception.
        if (date == null) {
            return "";
        }
        try {
            // New formatters are made on each call, so no instance is shared between threads.
            // Parsing reads only the leading date, so trailing text such as a time still parses.
            // Lenient parsing rolls month 13 into the next year.
            return new SimpleDateFormat(DISPLAY_DATE, Locale.US)
                    .format(new SimpleDateFormat(SERVER_DATE, Locale.US).parse(date));
        } catch (ParseException e) {
            // Text in any other layout, such as dd/MM/yyyy already, comes back unchanged.
            return date;
        }
    }

    public static boolean isValidEmail(CharSequence email) {
        // The pattern must match the whole text, and null or "" gives false before the pattern
        // runs.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
