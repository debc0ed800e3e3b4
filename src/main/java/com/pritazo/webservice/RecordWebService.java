/*
 * Fetches a user's operation records for a date range. fetchRecords builds the request with
 * buildRecordRequest, posts it to the base_url resource via WebServiceClient, logs the reply and
 * parses it with parseRecords into UserProfile items. Parsing also records the server's total
 * record count, which getTotal then returns until the next successful parse.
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

public class RecordWebService {
    private Context context;
    /**
     * Holds the count from the most recent non-error reply. Error replies and parse failures leave
     * the previous value in place.
     */
    private int total = 0;

    public RecordWebService(Context context) {
        this.context = context;
    }

    public int getTotal() {
        return total;
    }

    /**
     * Element 0 of the reply array carries either an error key or total_noof_recods, and element 2
     * carries the records. The method returns null unless at least one record is present.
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
                    // If the count is not an integer string, NumberFormatException escapes this
                    // method, since only JSONException is caught.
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
            // If a record lacks one of its four keys, parsing stops here and the partly filled
            // list is returned.
            e.printStackTrace();
        }
        return list;
    }

    public ArrayList<UserProfile> fetchRecords(String methodName, String userName, String startDate, String endDate, String view) {
        String requestParam = buildRecordRequest(methodName, userName, startDate, endDate, view);
        String response = WebServiceClient.postJson(context.getString(R.string.base_url), requestParam, context);
        DebugLog.log(SearchOperationWebService.class.getSimpleName(), response);
        return parseRecords(response);
    }


    /**
     * Unlike the paged request, page is sent as a string here. Null arguments leave their keys out
     * of body, since JSONObject.put removes a key on null.
     */
    public String buildRecordRequest(String methodName, String userName, String startDate, String endDate, String view) {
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
