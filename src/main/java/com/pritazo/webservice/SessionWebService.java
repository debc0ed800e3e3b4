/*
 * Fetches a user's sessions for a date range. fetchSessions builds the request with
 * buildSessionRequest, posts it to the base_url resource via WebServiceClient, logs the reply and
 * parses it with parseSessions into ParcelItem entries holding a record number, session type and
 * date. Each successful parse also updates total, which getTotal reports.
 */
package com.pritazo.webservice;

import android.content.Context;

import com.pritazo.R;
import com.pritazo.common.DebugLog;
import com.pritazo.model.ParcelItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionWebService {
    private Context context;
    /**
     * Holds the count from the last non-error reply. It is left unchanged when a reply is an error
     * or is not valid JSON.
     */
    private int total = 0;

    public SessionWebService(Context context) {
        this.context = context;
    }

    public int getTotal() {
        return total;
    }

    /**
     * Element 0 of the reply holds the error or total_noof_recods, and element 2 holds the
     * sessions. The method returns null unless at least one session is parsed.
     */
    public ArrayList<ParcelItem> parseSessions(String result) {
        ArrayList<ParcelItem> list = null;
        try {
            JSONArray jsonArray = new JSONArray(result);
            if (jsonArray.length() > 0) {
                if (jsonArray.getJSONObject(0).has("error")) {
                    // an error response carries no records
                    jsonArray.getJSONObject(0).getString("error");
                } else {
                    // A count that is not an integer string raises NumberFormatException, which
                    // the catch below does not handle.
                    total = Integer.parseInt(jsonArray.getJSONObject(0).getString("total_noof_recods"));
                    // the records are the third element of the response
                    JSONArray sessionArray = jsonArray.getJSONArray(2);
                    if (sessionArray != null) {
                        if (sessionArray.length() > 0) {
                            list = new ArrayList<>();
                            for (int i = 0; i < sessionArray.length(); i++) {
                                ParcelItem item = new ParcelItem();
                                item.setRecordNumber(sessionArray.getJSONObject(i).getString("RecordNumber"));
                                item.setSessionType(sessionArray.getJSONObject(i).getString("Sessiontype"));
                                item.setDate(sessionArray.getJSONObject(i).getString("Date"));
                                list.add(item);
                            }
                        }
                    }
                    return list;
                }


            }
        } catch (JSONException e) {
            // A session missing RecordNumber, Sessiontype or Date ends parsing here, and the items
            // read so far are returned.
            e.printStackTrace();
        }
        return list;
    }

    public ArrayList<ParcelItem> fetchSessions(String methodName, String userName, String startDate, String endDate, String view) {
        String requestParam = buildSessionRequest(methodName, userName, startDate, endDate, view);
        String response = WebServiceClient.postJson(context.getString(R.string.base_url), requestParam, context);
        DebugLog.log(SearchOperationWebService.class.getSimpleName(), response);
        return parseSessions(response);
    }


    /**
     * Builds {"method_name":m,"body":{"page":v,"startDate":s,"endDate":e,"userName":u}}, and any
     * null value drops its key.
     */
    public String buildSessionRequest(String methodName, String userName, String startDate, String endDate, String view) {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("method_name", methodName);

            JSONObject bodyObj = new JSONObject();
            bodyObj.put("page", view);
            bodyObj.put("startDate", startDate);
            bodyObj.put("endDate", endDate);
            bodyObj.put("userName", userName);
            jsonObj.put("body", bodyObj);
            return jsonObj.toString();

        } catch (JSONException e) {

            e.printStackTrace();
        }
        return "";
    }
}
