/*
 * Fetches one therapy record by its number and maps the reply's JSON keys onto a ClinicVisitForm.
 * fetchRecord builds the envelope with buildRequest, posts it through postJson to the base URL
 * resource and returns parseRecord's result. It logs nothing, unlike the other record fetchers in
 * this package.
 */
package com.pritazo.webservice;

import android.content.Context;

import com.pritazo.R;
import com.pritazo.model.ClinicVisitForm;

import org.json.JSONException;
import org.json.JSONObject;

public class TherapyRecordFetcher {
    private Context context;

    public TherapyRecordFetcher(Context context) {
        this.context = context;
    }

    /**
     * The reply must be a single JSON object, and each getString throws JSONException on an absent
     * key. The catch then returns the form with only the earlier setters applied; for example, a
     * reply without "Painsite1" leaves setConsultant and all later setters uncalled. Invalid JSON
     * returns null.
     */
    public ClinicVisitForm parseRecord(String s) {
        Boolean b = false;
        ClinicVisitForm values = null;
        try {
            JSONObject object = new JSONObject(s);
            values = new ClinicVisitForm();

            // The four metadata keys go to ignore*Input methods first; what those do with the
            // value depends on ClinicVisitForm.
            values.ignoreVisitNoteInput(object.getString("Anaesthetist"));
            values.ignoreGenderInput(object.getString("RecordNumber"));
            values.ignoreClinicalInput(object.getString("Source"));
            values.ignoreReferralInput(object.getString("TimestampAdded"));
            // Key casing follows the reply format, such as "Blocksite1type" and "Sessiontype" with
            // a lower-case second word, which differs from the keys SessionRequest sends, such as
            // "blocksite1Type" and "SessionType".
            values.setHospital(object.getString("Blocksite1"));
            values.setTheatre(object.getString("Blocksite1type"));
            values.setWard(object.getString("Blocksite2"));
            values.setBed(object.getString("Blocksite2type"));
            values.setPatientName(object.getString("Date"));
            values.setPriority(object.getString("Mechanism1"));
            values.setLocation(object.getString("Mechanism2"));
            values.setComments(object.getString("Notes"));
            values.setDuration(object.getString("Painduration"));
            values.setConsultant(object.getString("Painsite1"));
            values.setTriageCategory(object.getString("Painsite2"));
            values.setVisitType(object.getString("Patientcategory"));
            values.setPractitioner(object.getString("Sessionstaffing"));
            values.setClinic(object.getString("Sessiontype"));
            values.setGender(object.getString("Sex"));
            values.setReferralSource(object.getString("Supervisionlevel"));
            values.setOutcome(object.getString("Treatment1"));
            values.setAnaesthetic(object.getString("Treatment2"));
            values.setPainScore(object.getString("Treatment3"));
            values.setClinicalNotes(object.getString("Treatment4"));
            values.setInvestigations(object.getString("Treatment5"));
            values.setPlan(object.getString("Treatment6"));


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return values;
    }

    /**
     * Returns a full form, a partial one or null, depending on what parseRecord makes of the
     * reply.
     */
    public ClinicVisitForm fetchRecord(String userName, String recordNumber, String method, String moduleName) {


        String postString = buildRequest(userName, recordNumber, method, moduleName);

        String result = WebServiceClient.postJson(context.getString(R.string.base_url), postString, context);

        return parseRecord(result);
    }

    /**
     * Same envelope as the other record fetchers; an empty string comes back only if building
     * throws.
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
