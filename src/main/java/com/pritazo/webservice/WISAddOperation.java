/*
 * Uploads offline case records of four kinds (operation, obstetric, ITU and pain) to a web service
 * and deletes each acknowledged record from the local database. onHandleIntent loads the four
 * lists, then for every record calls a send method that builds a nested JSON request, posts it to
 * the base_url resource and passes the reply to a matching response handler. The handlers read the
 * database and list fields that onHandleIntent sets, so they rely on it having run first. When any
 * list held records, a broadcast follows four seconds later.
 */
package com.pritazo.webservice;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.pritazo.OnlineAnaesthesiaApplication;
import com.pritazo.R;
import com.pritazo.common.DebugLog;
import com.pritazo.db.AnaesthesiaDatabase;
import com.pritazo.model.AdmissionForm;
import com.pritazo.model.ClinicVisitForm;
import com.pritazo.model.SurgeryForm;
import com.pritazo.model.TreatmentForm;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WISAddOperation extends IntentService {

	/**
	 * Set at the start of each intent; used only to read the stored user name from its
	 * preferences.
	 */
	private OnlineAnaesthesiaApplication application;
	/**
	 * Opened for each intent and closed at its end; the response handlers delete acknowledged
	 * records through it.
	 */
	private AnaesthesiaDatabase database;
	/**
	 * Snapshots loaded at the start of each intent. The obstetric, ITU and pain handlers delete
	 * only while their list is non-empty, and rows deleted during a run stay in these lists until
	 * the next load.
	 */
	private ArrayList<SurgeryForm> operations;
	private ArrayList<TreatmentForm> obstetricCases;
	private ArrayList<AdmissionForm> ituCases;
	private ArrayList<ClinicVisitForm> painCases;
	/**
	 * Set to 1 when any list had records this run and 0 otherwise. It decides whether the
	 * completion broadcast is posted, whatever the individual uploads returned.
	 */
	private int hasPending = 0;

	/**
	 * Created with the service instance, so it is tied to the looper of the thread that
	 * constructed the service rather than to the worker thread running onHandleIntent. Delayed
	 * runnables posted on it run there.
	 */
	Handler handler = new Handler();

	public WISAddOperation() {
		// The name is given to the worker thread that IntentService uses for onHandleIntent.
		super("WISAddOperation");
	}

	/**
	 * Interprets a server reply for an operation record. The reply must be a JSON array, and only
	 * its first object counts. An "error" key means failure and the record is kept; otherwise the
	 * result is true and the row with this id is deleted. For example, [{"message":"ok"}] gives
	 * true and a delete, [{"error":"x"}] gives false, and an empty array or text that is not a
	 * JSON array gives false.
	 */
	public Boolean handleOperationResponse(String jsonResponse, int id) {
		Boolean bool = false;

		JSONArray jArray;
		try {
			jArray = new JSONArray(jsonResponse);
			if (jArray.length() > 0) {
				JSONObject jObject = jArray.getJSONObject(0);
				if (jObject.has("error")) {
					String error = jObject.getString("error");

				} else {
					// The flag is set before "message" is read, so a success object without that
					// key throws, is caught below, and returns true without deleting the record.
					bool = true;
					String msg = jObject.getString("message");

					database.getReadableDatabase();
					// Unlike the other three handlers, this delete does not check its list first.
					database.deleteOperation(id);

				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bool;
	}

	/**
	 * Parameters are positional and forwarded in the same order to buildOperationJson. id is never
	 * sent; it is only used to delete the local record once the server accepts it.
	 */
	public Boolean sendOperation(String method_name, String userName,
			String operationDate, String startTime, String endTime,
			String supervision, String teaching, String organisation,
			String dob, String sex, String asa, String priority,
			String speciality, String operation, String anaesthetic,
			String block1, String block2, String note, String procedure1,
			String procedure2, String procedure3, String procedure4,
			String procedure5, int id) {

		String json = buildOperationJson(method_name, userName, operationDate,
				startTime, endTime, supervision, teaching, organisation, dob,
				sex, asa, priority, speciality, operation, anaesthetic, block1,
				block2, note, procedure1, procedure2, procedure3, procedure4,
				procedure5);
		// The request body is whatever the builder returned, an empty string when building failed;
		// the raw reply goes straight to the handler.
		String jsonResponse = WebServiceClient.postJson(getString(R.string.base_url), json, this);
		// The reply is logged under OperationSubmitClient's simple class name.
		DebugLog.log(OperationSubmitClient.class.getSimpleName(), jsonResponse);

		return handleOperationResponse(jsonResponse, id);
	}

	/**
	 * Same reply contract as handleOperationResponse, but the delete happens only when
	 * obstetricCases is non-empty. obstetricCases must already be loaded by onHandleIntent: on a
	 * success reply a null list throws NullPointerException, which the JSONException catch does
	 * not handle.
	 */
	public Boolean handleObstetricResponse(String jsonResponse, int id) {
		Boolean bool = false;

		JSONArray jArray;
		try {
			jArray = new JSONArray(jsonResponse);
			if (jArray.length() > 0) {
				JSONObject jObject = jArray.getJSONObject(0);
				if (jObject.has("error")) {
					String error = jObject.getString("error");

				} else {
					bool = true;
					String msg = jObject.getString("message");
					if (obstetricCases.size() != 0) {

						database.getReadableDatabase();
						database.deleteObstetric(id);
					}

				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bool;
	}

	/**
	 * Builds {"method_name": ..., "body": {"userName", "source": "Android", "anaesthetic": {...},
	 * "general": {...}, "patient": {...}}} from the arguments. Android's JSONObject drops a key
	 * whose value is null, so null arguments are simply absent from the payload. On JSONException
	 * the result is an empty string.
	 */
	public String buildOperationJson(String method_name, String userName,
			String operationDate, String startTime, String endTime,
			String supervision, String teaching, String organisation,
			String dob, String sex, String asa, String priority,
			String speciality, String operation, String anaesthetic,
			String block1, String block2, String note, String procedure1,
			String procedure2, String procedure3, String procedure4,
			String procedure5) {

		JSONObject jsonM = new JSONObject();
		try {
			jsonM.put("method_name", method_name);

			JSONObject anaes = new JSONObject();
			anaes.put("anaesthetic", anaesthetic);
			anaes.put("block1", block1);
			anaes.put("block2", block2);
			anaes.put("note", note);
			anaes.put("procedure1", procedure1);
			anaes.put("procedure2", procedure2);
			anaes.put("procedure3", procedure3);
			anaes.put("procedure4", procedure4);
			anaes.put("procedure5", procedure5);

			JSONObject general = new JSONObject();
			general.put("endTime", endTime);
			general.put("operationDate", operationDate);
			general.put("organisation", organisation);
			general.put("startTime", startTime);
			general.put("supervision", supervision);
			general.put("teaching", teaching);

			JSONObject patient = new JSONObject();
			// The server keys are taken literally, including the upper-case "ASA" beside
			// camel-case keys; renaming any of them changes the request the server receives.
			patient.put("ASA", asa);
			patient.put("dob", dob);
			patient.put("operation", operation);
			patient.put("priority", priority);
			patient.put("sex", sex);
			patient.put("speciality", speciality);

			JSONObject body = new JSONObject();

			body.put("userName", userName);
			body.put("source", "Android");
			body.put("anaesthetic", anaes);
			body.put("general", general);
			body.put("patient", patient);

			jsonM.put("body", body);

		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}

		return jsonM.toString();

	}

	/**
	 * Same envelope as the operation builder, with "intervention" in place of "anaesthetic". The
	 * general group uses capitalised "SessionType" and "Supervision" keys beside lower-case keys
	 * in the same object.
	 */
	public String buildPainJson(String method_name, String userName,
			String sessionType, String supervision, String date,
			String painDuration, String patientCategory,
			String sessionStaffing, String blocksite1, String blocksite1Type,
			String blocksite2, String blocksite2Type, String medications1,
			String medications2, String medications3, String note,
			String therapies1, String therapies2, String therapies3,
			String mechanism1, String mechanism2, String painSite1,
			String painSite2, String sex) {

		JSONObject jsonM = new JSONObject();
		try {
			jsonM.put("method_name", method_name);

			JSONObject intervention = new JSONObject();
			intervention.put("blocksite1", blocksite1);
			intervention.put("blocksite1Type", blocksite1Type);
			intervention.put("blocksite2", blocksite2);
			intervention.put("blocksite2Type", blocksite2Type);
			intervention.put("medications1", medications1);
			intervention.put("medications2", medications2);
			intervention.put("medications3", medications3);
			intervention.put("note", note);
			intervention.put("therapies1", therapies1);
			intervention.put("therapies2", therapies2);
			intervention.put("therapies3", therapies3);

			JSONObject general = new JSONObject();
			general.put("SessionType", sessionType);
			general.put("Supervision", supervision);
			general.put("date", date);
			general.put("painDuration", painDuration);
			general.put("patientCategory", patientCategory);
			general.put("sessionStaffing", sessionStaffing);

			JSONObject patient = new JSONObject();
			patient.put("mechanism1", mechanism1);
			patient.put("mechanism2", mechanism2);
			patient.put("painSite1", painSite1);
			patient.put("painSite2", painSite2);
			patient.put("sex", sex);

			JSONObject body = new JSONObject();
			body.put("userName", userName);
			body.put("source", "Android");
			body.put("intervention", intervention);
			body.put("general", general);
			body.put("patient", patient);

			jsonM.put("body", body);

		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}

		return jsonM.toString();

	}

	/**
	 * Same reply contract as the other handlers; the ITU row with this id is deleted only when
	 * ituCases, loaded by onHandleIntent, is non-empty.
	 */
	public Boolean handleItuResponse(String jsonResponse, int id) {
		Boolean bool = false;

		JSONArray jArray;
		try {
			jArray = new JSONArray(jsonResponse);
			if (jArray.length() > 0) {
				JSONObject jObject = jArray.getJSONObject(0);
				if (jObject.has("error")) {
					String error = jObject.getString("error");

				} else {
					bool = true;
					String msg = jObject.getString("message");
					if (ituCases.size() != 0) {
						database.getReadableDatabase();
						database.deleteItu(id);
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bool;
	}

	/**
	 * Same reply contract again. It deletes the pain row only when painCases is non-empty, and
	 * like the others it needs onHandleIntent to have loaded the list before a success reply
	 * arrives.
	 */
	public Boolean handlePainResponse(String jsonResponse, int id) {
		Boolean bool = false;

		JSONArray jArray;
		try {
			jArray = new JSONArray(jsonResponse);
			if (jArray.length() > 0) {
				JSONObject jObject = jArray.getJSONObject(0);
				if (jObject.has("error")) {
					String error = jObject.getString("error");

				} else {
					bool = true;
					String msg = jObject.getString("message");

					if (painCases.size() != 0) {
						database.getReadableDatabase();
						database.deletePain(id);
					}

				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return bool;

	}

	/**
	 * Builds the obstetric request from the 24 strings in order, posts it and returns the
	 * handler's verdict; unlike the other send methods it does not log the reply.
	 */
	public Boolean sendObstetric(String method_name, String userName,
			String date, String time, String supervision, String age,
			String cervix, String obstetricRisk, String disease,
			String anaestheticRisk, String operation, String category,
			String procedure1, String procedure2, String complication,
			String position, String needle, String approach, String attempt,
			String depth, String drug, String critical, String postNatal,
			String note, int id) {

		String json = buildObstetricJson(method_name, userName, date, time,
				supervision, age, cervix, obstetricRisk, disease,
				anaestheticRisk, operation, category, procedure1, procedure2,
				complication, position, needle, approach, attempt, depth, drug,
				critical, postNatal, note);
		String jsonResponse = WebServiceClient.postJson(getString(R.string.base_url), json, this);

		return handleObstetricResponse(jsonResponse, id);

	}

	/**
	 * Takes the admission fields, ten procedure and date pairs, five daily values and the outcome,
	 * and forwards them in order to buildItuJson. It logs the reply under the tag "RESPONSE"
	 * before handling it.
	 */
	public Boolean sendItu(String method_name, String userName, String admitted,
			String source, String supervision, String event, String teaching,
			String presentation, String airway, String inotropes,
			String nutrition, String procedure1, String procedure1_date,
			String procedure2, String procedure2_date, String procedure3,
			String procedure3_date, String procedure4, String procedure4_date,
			String procedure5, String procedure5_date, String procedure6,
			String procedure6_date, String procedure7, String procedure7_date,
			String procedure8, String procedure8_date, String procedure9,
			String procedure9_date, String procedure10,
			String procedure10_date, String day1, String day2, String day3,
			String day4, String day5, String outcome, int id) {

		String json = buildItuJson(method_name, userName, admitted, source,
				supervision, event, teaching, presentation, airway, inotropes,
				nutrition, procedure1, procedure1_date, procedure2,
				procedure2_date, procedure3, procedure3_date, procedure4,
				procedure4_date, procedure5, procedure5_date, procedure6,
				procedure6_date, procedure7, procedure7_date, procedure8,
				procedure8_date, procedure9, procedure9_date, procedure10,
				procedure10_date, day1, day2, day3, day4, day5, outcome);
		String jsonResponse = WebServiceClient.postJson(getString(R.string.base_url), json, this);

		DebugLog.log("RESPONSE", jsonResponse);

		return handleItuResponse(jsonResponse, id);

	}

	/**
	 * Forwards its strings in order to buildPainJson, posts the result, logs the reply and returns
	 * whether the server accepted the pain record.
	 */
	public Boolean sendPain(String method_name, String userName,
			String sessionType, String supervision, String date,
			String painDuration, String patientCategory,
			String sessionStaffing, String blocksite1, String blocksite1Type,
			String blocksite2, String blocksite2Type, String medications1,
			String medications2, String medications3, String note,
			String therapies1, String therapies2, String therapies3,
			String mechanism1, String mechanism2, String painSite1,
			String painSite2, String sex, int id) {
		String json = buildPainJson(method_name, userName, sessionType,
				supervision, date, painDuration, patientCategory,
				sessionStaffing, blocksite1, blocksite1Type, blocksite2,
				blocksite2Type, medications1, medications2, medications3, note,
				therapies1, therapies2, therapies3, mechanism1, mechanism2,
				painSite1, painSite2, sex);
		String jsonResponse = WebServiceClient.postJson(getString(R.string.base_url), json, this);

		DebugLog.log(OperationSubmitClient.class.getSimpleName(), jsonResponse);
		return handlePainResponse(jsonResponse, id);

	}

	/**
	 * Obstetric payload: body holds "anaesthetic", "general", "outcome" and "patient" groups plus
	 * source and userName, with method_name at the top level beside body. As in the other
	 * builders, null arguments are left out and a JSONException yields an empty string.
	 */
	private String buildObstetricJson(String method_name, String userName,
			String date, String time, String supervision, String age,
			String cervix, String obstetricRisk, String disease,
			String anaestheticRisk, String operation, String category,
			String procedure1, String procedure2, String complication,
			String position, String needle, String approach, String attempt,
			String depth, String drug, String critical, String postNatal,
			String note) {

		JSONObject jsonM = new JSONObject();
		try {

			JSONObject anaes = new JSONObject();
			anaes.put("approach", approach);
			anaes.put("attempt", attempt);
			anaes.put("complication", complication);
			anaes.put("depth", depth);
			anaes.put("drug", drug);
			anaes.put("needle", needle);
			anaes.put("position", position);
			anaes.put("procedure1", procedure1);
			anaes.put("procedure2", procedure2);

			JSONObject general = new JSONObject();
			general.put("date", date);
			general.put("supervision", supervision);
			general.put("time", time);

			JSONObject outcome = new JSONObject();
			outcome.put("critical", critical);
			outcome.put("note", note);
			outcome.put("postNatal", postNatal);

			JSONObject patient = new JSONObject();
			patient.put("age", age);
			patient.put("anaestheticRisk", anaestheticRisk);
			patient.put("category", category);
			patient.put("cervix", cervix);
			patient.put("disease", disease);
			patient.put("obstetricRisk", obstetricRisk);
			patient.put("operation", operation);

			JSONObject body = new JSONObject();
			body.put("anaesthetic", anaes);
			body.put("general", general);
			body.put("outcome", outcome);
			body.put("patient", patient);

			body.put("source", "Android");
			body.put("userName", userName);

			jsonM.put("body", body);
			jsonM.put("method_name", method_name);

		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}

		return jsonM.toString();

	}

	/**
	 * ITU payload: "admission", "outcome" and "patient" groups inside body. The source argument
	 * lands in admission.source, separate from the fixed body.source value "Android".
	 */
	private String buildItuJson(String method_name, String userName,
			String admitted, String source, String supervision, String event,
			String teaching, String presentation, String airway,
			String inotropes, String nutrition, String procedure1,
			String procedure1_date, String procedure2, String procedure2_date,
			String procedure3, String procedure3_date, String procedure4,
			String procedure4_date, String procedure5, String procedure5_date,
			String procedure6, String procedure6_date, String procedure7,
			String procedure7_date, String procedure8, String procedure8_date,
			String procedure9, String procedure9_date, String procedure10,
			String procedure10_date, String day1, String day2, String day3,
			String day4, String day5, String outcome) {
		JSONObject jsonM = new JSONObject();
		try {
			JSONObject admiss = new JSONObject();
			admiss.put("admitted", admitted);
			admiss.put("presentation", presentation);
			admiss.put("source", source);
			admiss.put("supervision", supervision);
			admiss.put("event", event);
			admiss.put("teaching", teaching);

			JSONObject outcomeN = new JSONObject();
			outcomeN.put("day1", day1);
			outcomeN.put("day2", day2);
			outcomeN.put("day3", day3);
			outcomeN.put("day4", day4);
			outcomeN.put("day5", day5);
			outcomeN.put("outcome", outcome);

			JSONObject patient = new JSONObject();
			patient.put("airway", airway);
			patient.put("inotropes", inotropes);
			patient.put("nutrition", nutrition);
			// Date keys drop the underscore of the parameter names, so procedure1_date is sent as
			// "procedure1date".
			patient.put("procedure1", procedure1);
			patient.put("procedure10", procedure10);
			patient.put("procedure10date", procedure10_date);
			patient.put("procedure1date", procedure1_date);
			patient.put("procedure2", procedure2);
			patient.put("procedure2date", procedure2_date);
			patient.put("procedure3", procedure3);
			patient.put("procedure3date", procedure3_date);
			patient.put("procedure4", procedure4);
			patient.put("procedure4date", procedure4_date);
			patient.put("procedure5", procedure5);
			patient.put("procedure5date", procedure5_date);
			patient.put("procedure6", procedure6);
			patient.put("procedure6date", procedure6_date);
			patient.put("procedure7", procedure7);
			patient.put("procedure7date", procedure7_date);
			patient.put("procedure8", procedure8);
			patient.put("procedure8date", procedure8_date);
			patient.put("procedure9", procedure9);
			patient.put("procedure9date", procedure9_date);

			JSONObject body = new JSONObject();

			body.put("admission", admiss);
			body.put("outcome", outcomeN);
			body.put("patient", patient);
			body.put("source", "Android");
			body.put("userName", userName);

			jsonM.put("body", body);
			jsonM.put("method_name", method_name);

		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}

		return jsonM.toString();

	}

	/**
	 * Runs on the IntentService worker thread, one intent at a time. Each run reloads all four
	 * lists, so a record whose upload failed is still in the database and is retried on the next
	 * intent. Records are sent one by one, each call blocking on its network post; the returned
	 * booleans are not checked here.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

		// The cast requires the application class to be OnlineAnaesthesiaApplication; otherwise it
		// throws ClassCastException.
		application = (OnlineAnaesthesiaApplication) getApplicationContext();
		// Each intent decides afresh whether records were pending.
		hasPending = 0;
		// A new database helper is created for each intent and closed at the end of this method.
		database = new AnaesthesiaDatabase(this);
		database.getReadableDatabase();
		operations = database.loadOperations();
		obstetricCases = database.loadObstetrics();
		ituCases = database.loadItus();
		painCases = database.loadPains();

		// Every upload sends the user name stored in preferences under the UserName resource key,
		// or an empty string when none is stored.
		if (operations.size() > 0) {

			hasPending = 1;

			// Deletes only touch database rows, not this list, so indexing by i stays valid
			// through the loop.
			for (int i = 0; i < operations.size(); i++) {

				// Arguments go by position: the getter in each slot fills the parameter, and so
				// the JSON key, in the same slot of sendOperation's signature. The record number
				// comes last as the id to delete.
				sendOperation("addOperation", application.getPreferences()
						.getString(getString(R.string.UserName), ""),
						operations.get(i).getPatientName(), operations.get(i).getSummary(),
						operations.get(i).getAnaesthesiaType(), operations.get(i).getClinicCode(), operations.get(i).getSurgeon(),
						operations.get(i).getHospital(), operations.get(i).getDateOfBirth(), operations.get(i).getGender(),
						operations.get(i).getAsaCode(), operations.get(i).getPriority(), operations.get(i).getReferrer(),
						operations.get(i).getOperationDate(), operations.get(i).getAnaesthesia(), operations.get(i).getRegionalBlock1(),
						operations.get(i).getRegionalBlock2(), operations.get(i).getNotes(), operations.get(i).getDischarge(),
						operations.get(i).getFollowUp(), operations.get(i).getAllergy(), operations.get(i).getMedication(),
						operations.get(i).getComorbidity(), operations.get(i).getRecordNumber());

			}
		}

		// Same pattern for obstetric records; a non-empty list marks the run as pending even if
		// every upload fails.
		if (obstetricCases.size() > 0) {
			hasPending = 1;

			for (int i = 0; i < obstetricCases.size(); i++) {
				sendObstetric("addObstetric", application.getPreferences()
						.getString(getString(R.string.UserName), ""),
						obstetricCases.get(i).getPatientName(), obstetricCases.get(i).getPatientId(),
						obstetricCases.get(i).getTriage(), obstetricCases.get(i).getAgeGroup(), obstetricCases.get(i).getDuration(),
						obstetricCases.get(i).getReferral(), obstetricCases.get(i).getHospital(),
						obstetricCases.get(i).getSpecialty(), obstetricCases.get(i).getProcedure(),
						obstetricCases.get(i).getWard(),
						obstetricCases.get(i).getBed(), obstetricCases.get(i).getAnaesthetic(),
						obstetricCases.get(i).getTheatre(), obstetricCases.get(i).getRecovery(),
						obstetricCases.get(i).getConsentForm(), obstetricCases.get(i).getReviewStatus(),
						obstetricCases.get(i).getPainScore(), obstetricCases.get(i).getSedationLevel(),
						obstetricCases.get(i).getNerveBlock(), obstetricCases.get(i).getOxygenDelivery(),
						obstetricCases.get(i).getAirwayDevice(), obstetricCases.get(i).getNotes(),
						obstetricCases.get(i).getRecordNumber());
			}

		}

		// size() != 0 here and in the pain branch is the same test as size() > 0 above.
		if (ituCases.size() != 0) {
			hasPending = 1;
			for (int i = 0; i < ituCases.size(); i++) {
				sendItu("addITU", application.getPreferences().getString(
						getString(R.string.UserName), ""),
						ituCases.get(i).getNotes(), ituCases.get(i).getWard(),
						ituCases.get(i).getConsultant(), ituCases.get(i).getWardReview(),
						ituCases.get(i).getReferrer(), ituCases.get(i).getComments(), ituCases.get(i).getBreathingSupport(),
						ituCases.get(i).getSurgeon(), ituCases.get(i).getProcedure(),
						ituCases.get(i).getDiagnosis(), ituCases.get(i).getPostOp(), ituCases.get(i).getAllergies(),
						ituCases.get(i).getComplications(), ituCases.get(i).getWeight(), ituCases.get(i).getDischarge(),
						ituCases.get(i).getHeight(), ituCases.get(i).getFollowUp(), ituCases.get(i).getSmoker(),
						ituCases.get(i).getReviewer(), ituCases.get(i).getAlcohol(), ituCases.get(i).getPriority(),
						ituCases.get(i).getMedication(), ituCases.get(i).getOutcome(),
						ituCases.get(i).getPreviousSurgery(), ituCases.get(i).getPain(),
						ituCases.get(i).getAsa(), ituCases.get(i).getNausea(),
						ituCases.get(i).getConsent(), ituCases.get(i).getDischargeDate(),
						ituCases.get(i).getItuDay1(), ituCases.get(i).getItuDay2(),
						ituCases.get(i).getItuDay3(), ituCases.get(i).getItuDay4(),
						ituCases.get(i).getItuDay5(), ituCases.get(i).getItuOutcomeNotes(),
						ituCases.get(i).getRecordNumber());
			}

		}

		// Pain records come last, so their uploads run after all other kinds in this intent.
		if (painCases.size() != 0) {
			hasPending = 1;

			for (int i = 0; i < painCases.size(); i++) {
				sendPain("addPain", application.getPreferences().getString(
						getString(R.string.UserName), ""),
						painCases.get(i).getClinic(), painCases.get(i).getReferralSource(),
						painCases.get(i).getPatientName(), painCases.get(i).getDuration(),
						painCases.get(i).getVisitType(), painCases.get(i).getPractitioner(),
						painCases.get(i).getHospital(), painCases.get(i).getTheatre(),
						painCases.get(i).getWard(), painCases.get(i).getBed(),
						painCases.get(i).getOutcome(), painCases.get(i).getAnaesthetic(),
						painCases.get(i).getPainScore(), painCases.get(i).getComments(),
						painCases.get(i).getClinicalNotes(), painCases.get(i).getInvestigations(),
						painCases.get(i).getPlan(), painCases.get(i).getPriority(),
						painCases.get(i).getLocation(), painCases.get(i).getConsultant(),
						painCases.get(i).getTriageCategory(), painCases.get(i).getGender(),
						painCases.get(i).getRecordNumber());
			}

		}

		// The completion broadcast is posted with a 4000 ms delay, so it fires about four seconds
		// after the last upload, on the handler's thread rather than the worker thread.
		if (hasPending == 1)
			handler.postDelayed(
					new BroadcastRunnable(
							WISAddOperation.this,
							"Synchronization completed!\n"
									+ "Offline cases have been added successfully."),
					4000);
		// Closed right after posting; the delayed runnable only sends a broadcast and does not use
		// the database.
		database.close();
	}

	/**
	 * Inner class, so run can call the enclosing service's sendBroadcast.
	 */
	public class BroadcastRunnable implements Runnable {
		public BroadcastRunnable(Context context, String str) {
		}

		@Override
		public void run() {

			// The broadcast carries only the action "YourIntentAction" with no extras, so
			// receivers learn that a run with pending records finished but not how each upload
			// went.
			Intent intent = new Intent();
			intent.setAction("YourIntentAction");
			sendBroadcast(intent);

		}
	}
}
