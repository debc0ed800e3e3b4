/*
 * Fetches one page of record summaries between two dates for a user, and keeps the total count the
 * server reports. fetchList builds the request, posts it, logs the reply and parses it. parseList
 * returns the page's SessionState list and, as a side effect, updates totalRecords, so
 * getTotalRecords is read after fetchList.
 */
package com.pritazo.webservice;

import android.content.Context;

import com.pritazo.R;
import com.pritazo.common.DebugLog;
import com.pritazo.model.SessionState;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordListFetcher {
    private Context context;
    /**
     * Written only when a reply gets past the error check; it keeps its previous value after an
     * error reply, an empty array or bad JSON.
     */
    private int totalRecords = 0;

    public RecordListFetcher(Context context) {
        this.context = context;
    }

    public int getTotalRecords() {
        return totalRecords;
    }

    /**
     * Expects an array whose first element holds the count under "total_noof_recods" and whose
     * third element is an array of records. The result is null on an error reply, an empty array,
     * an empty record array or a JSONException raised before the list exists. A count that is not
     * a number throws NumberFormatException, which this catch does not handle, so it reaches
     * fetchList's caller.
     */
    public ArrayList<SessionState> parseList(String s) {
        ArrayList<SessionState> list = null;
        try {
            JSONArray array = new JSONArray(s);
            if (array.length() > 0) {

                if (array.getJSONObject(0).has("error")) {
                    // The error text is read but not stored; callers see only a null list.
                    array.getJSONObject(0).getString("error");
                } else {
                    // For example, a first element of {"total_noof_recods":"42"} sets totalRecords
                    // to 42 before the records are read, so a later failure still leaves the new
                    // count.
                    totalRecords = Integer.parseInt(array.getJSONObject(0).getString("total_noof_recods"));
                    // the records themselves are in the third element
                    JSONArray localArray = array.getJSONArray(2);
                    if (localArray != null && localArray.length() > 0) {
                        list = new ArrayList<>();
                        // Each record contributes its RecordNumber, presentation and
                        // Operation_date. A record missing one of them ends the loop through the
                        // catch, and the list returned holds only the records built before it.
                        for (int i = 0; i < localArray.length(); i++) {
                            SessionState state = new SessionState();
                            state.setRecordNumber(localArray.getJSONObject(i).getString("RecordNumber"));
                            state.setPresentation(localArray.getJSONObject(i).getString("presentation"));
                            state.setDate(localArray.getJSONObject(i).getString("Operation_date"));

                            list.add(state);
                        }

                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public ArrayList<SessionState> fetchList(String method, String userName, String startDate, String endDate, String currentPage) {


        String postString = buildRequest(method, userName, startDate, endDate, currentPage);

        String result = WebServiceClient.postJson(context.getString(R.string.base_url), postString, context);

        DebugLog.log(SearchOperationWebService.class.getSimpleName(), result);
        return parseList(result);
    }

    /**
     * The page number is sent as given, as a string, alongside startDate, endDate and userName
     * inside body.
     */
    public String buildRequest(String method, String userName, String startDate, String endDate, String currentPage) {
        try {
            JSONObject object = new JSONObject();
            object.put("method_name", method);
            JSONObject body = new JSONObject();
            body.put("page", currentPage);
            body.put("startDate", startDate);
            body.put("endDate", endDate);
            body.put("userName", userName);
            object.put("body", body);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";

    }
}
