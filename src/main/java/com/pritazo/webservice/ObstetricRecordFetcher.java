/*
 * Fetches one obstetric record by its number and maps the reply's JSON keys onto a TreatmentForm.
 * fetchRecord builds the envelope with buildRequest, posts it through postJson to the base URL
 * resource, logs the reply under RESPONSE and returns parseRecord's result. The Context passed in
 * is the only state.
 */
package com.pritazo.webservice;

import android.content.Context;

import com.pritazo.R;
import com.pritazo.common.DebugLog;
import com.pritazo.model.TreatmentForm;

import org.json.JSONException;
import org.json.JSONObject;

public class ObstetricRecordFetcher {
    private Context context;

    public ObstetricRecordFetcher(Context context) {
        this.context = context;
    }

    /**
     * The reply must be one JSON object, and its keys are read in alphabetical order. The first
     * missing key throws JSONException, and the catch returns the form with only the earlier
     * setters applied. For example, a reply lacking "Drug" leaves setNerveBlock and everything
     * after it unset. Invalid JSON returns null.
     */
    public TreatmentForm parseRecord(String s) {
        Boolean b = false;
        TreatmentForm values = null;
        try {
            JSONObject object = new JSONObject(s);
            values = new TreatmentForm();

            values.setAgeGroup(object.getString("Age"));
            values.setSpecialty(object.getString("AnaestheticRisk"));
            values.setReviewStatus(object.getString("Approach"));
            values.setPainScore(object.getString("Attempts"));
            values.setWard(object.getString("Category"));
            values.setDuration(object.getString("Cervix"));
            values.setTheatre(object.getString("Complication"));
            values.setOxygenDelivery(object.getString("Critical"));
            values.setSedationLevel(object.getString("Depth"));
            values.setHospital(object.getString("Disease"));
            values.setNerveBlock(object.getString("Drug"));
            values.setConsentForm(object.getString("Needle"));
            values.setNotes(object.getString("Notes"));
            values.setReferral(object.getString("ObstetricRisk"));
            values.setProcedure(object.getString("Operation"));
            values.setPatientName(object.getString("Operation_date"));
            values.setRecovery(object.getString("Position"));
            values.setAirwayDevice(object.getString("Postnatal"));
            values.setBed(object.getString("Procedure1"));
            values.setAnaesthetic(object.getString("Procedure2"));
            // RecordNumber, Source and TimestampAdded go to ignore*Input methods rather than
            // setters; their effect depends on TreatmentForm.
            values.ignoreAnaestheticInput(object.getString("RecordNumber"));
            values.ignoreAirwayInput(object.getString("Source"));
            values.setTriage(object.getString("Supervision"));
            values.setPatientId(object.getString("Time"));
            values.ignoreNotesInput(object.getString("TimestampAdded"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return values;
    }

    public TreatmentForm fetchRecord(String userName, String recordNumber, String method, String moduleName) {


        String postString = buildRequest(userName, recordNumber, method, moduleName);

        String result = WebServiceClient.postJson(context.getString(R.string.base_url), postString, context);

        DebugLog.log("RESPONSE", result);

        return parseRecord(result);
    }

    /**
     * Same envelope as the other record fetchers, with the record number sent as id.
     */
    public String buildRequest(String userName, String recordNumber, String method, String moduleName) {
        try {
            JSONObject object = new JSONObject();
            object.put("method_name", method);
            JSONObject body = new JSONObject();
            body.put("id", recordNumber);
            body.put("moduleName", moduleName);
            body.put("userName", userName);
            object.put("body", body);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";

    }
}
