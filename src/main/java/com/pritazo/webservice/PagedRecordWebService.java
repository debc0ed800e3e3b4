/*
 * Fetches one page of a user's operation records. fetchPagedRecords builds a JSON request with
 * buildPagedRequest, posts it to the base_url resource through WebServiceClient, logs the raw
 * reply and hands it to parseRecords. parseRecords turns the reply's record array into UserProfile
 * items. It also stores the server's overall record count in total, so getTotal reflects only the
 * last successfully parsed reply.
 */
package com.pritazo.webservice;

import android.content.Context;

import com.pritazo.R;
import com.pritazo.common.DebugLog;
import com.pritazo.model.UserProfile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PagedRecordWebService {
    private Context context;
    /**
     * Holds the count from the last successful reply. It keeps its earlier value when a reply is
     * an error or fails to parse.
     */
    private int total = 0;

    public PagedRecordWebService(Context context) {
        this.context = context;
    }

    public int getTotal() {
        return total;
    }

    /**
     * Expects a JSON array with total_noof_recods in element 0 and the records in element 2;
     * element 1 is never read. For example,
     * [{"total_noof_recods":"42"},{},[{"RecordNumber":"7",...}]] sets total to 42 and returns one
     * item. Returns null for non-array input, an empty array, an error reply or an empty record
     * array.
     */
    public ArrayList<UserProfile> parseRecords(String result) {
        ArrayList<UserProfile> list = null;
        try {
            JSONArray jsonArray = new JSONArray(result);
            if (jsonArray.length() > 0) {
                if (jsonArray.getJSONObject(0).has("error")) {
                    // an error response carries no records
                    jsonArray.getJSONObject(0).getString("error");
                } else {
                    // A non-numeric count throws NumberFormatException, which the JSONException
                    // handler below does not catch.
                    total = Integer.parseInt(jsonArray.getJSONObject(0).getString("total_noof_recods"));
                    // the records are the third element of the response
                    JSONArray operationArray = jsonArray.getJSONArray(2);
                    if (operationArray != null) {
                        if (operationArray.length() > 0) {
                            list = new ArrayList<UserProfile>();
                            for (int i = 0; i < operationArray.length(); i++) {
                                UserProfile item = new UserProfile();
                                item.setRecordNumber(operationArray.getJSONObject(i).getString("RecordNumber"));
                                item.setOperation(operationArray.getJSONObject(i).getString("Operation"));
                                item.setDate(operationArray.getJSONObject(i).getString("Operation_date"));
                                item.setTime(operationArray.getJSONObject(i).getString("Time"));
                                list.add(item);
                            }
                        }
                    }
                    return list;
                }


            }
        } catch (JSONException e) {
            // A missing key inside the loop lands here after list was created, so the caller gets
            // the items parsed so far.
            e.printStackTrace();
        }
        return list;
    }

    public ArrayList<UserProfile> fetchPagedRecords(String methodName, String userName, String startDate, String hospitalCode, String endDate,String orderBy,String order,int view) {
        String requestParam = buildPagedRequest(methodName, userName, startDate, hospitalCode, endDate,orderBy,order, view);
        String response = WebServiceClient.postJson(context.getString(R.string.base_url), requestParam, context);
        DebugLog.log("RESPONSE", response);
        return parseRecords(response);
    }


    public String buildPagedRequest(String methodName, String userName, String startDate, String hospitalCode, String endDate,String orderBy, String order, int view) {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("method_name", methodName);

            JSONObject bodyObj = new JSONObject();
            // Here page is sent as a JSON number. A null date or user name drops that key, because
            // JSONObject.put removes a key when given null.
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
