/*
 * Holds one admission record as a mutable bean: an int record number plus thirty-five free-text
 * String fields. Each field is read and written through plain getters and setters, with no
 * validation or parsing. The constructor gives every String field non-null starting text, so a
 * caller can read any getter before setting it; the record number starts at 0. The ITU-day
 * accessors at the end are second names for five existing fields and for status, so both sets of
 * names share the same storage. Several ignore...Input methods accept a value and change nothing.
 */
package com.pritazo.model;

/*__________________________________________________________________
                         Admission
__________________________________________________________________*/
public class AdmissionForm {

    /**
     * Never set by the constructor, so it reads 0 until setRecordNumber runs, and no range check
     * is applied.
     */
    private int recordNumber;
    private String notes;
    private String ward;
    private String consultant;
    private String wardReview;
    private String referrer;
    private String comments;
    private String breathingSupport;
    private String surgeon;
    private String procedure;
    private String diagnosis;
    private String allergies;
    /**
     * Weight and height are kept as text, so "Nil" and a numeric entry share one type, and nothing
     * here converts them or checks units.
     */
    private String weight;
    private String height;
    private String smoker;
    private String alcohol;
    private String medication;
    private String previousSurgery;
    private String asa;
    private String consent;
    private String postOp;
    private String complications;
    private String discharge;
    private String followUp;
    private String reviewer;
    private String priority;
    private String outcome;
    private String pain;
    private String nausea;
    private String dischargeDate;
    private String sedation;
    private String airway;
    private String bloodPressure;
    private String heartRate;
    private String oxygen;
    private String status;

    /**
     * Defaults fall into three groups: "" for notes, comments and the post-op and vitals fields;
     * "Nil" for most history fields; and a few fixed labels such as "Ward", "Ward review", "CPAP"
     * and "Not yet known". None is null, so getter results stay non-null until a setter is passed
     * null.
     */
    public AdmissionForm(){
        notes = "";
        ward = "Ward";
        consultant = "Nil";
        wardReview = "Ward review";
        referrer = "Nil";
        comments = "";
        // breathingSupport starts with a concrete value rather than "Nil" or "", so a form that is
        // never edited still reports "CPAP".
        breathingSupport = "CPAP";
        surgeon = "Nil";
        procedure = "Nil";
        diagnosis = "Nil";
        allergies = "Nil";
        weight = "Nil";
        height = "Nil";
        smoker = "Nil";
        alcohol = "Nil";
        medication = "Nil";
        previousSurgery = "Nil";
        asa = "Nil";
        consent = "Nil";
        postOp = "";
        complications = "";
        discharge = "";
        followUp = "";
        reviewer = "";
        priority = "";
        outcome = "";
        pain = "";
        nausea = "";
        dischargeDate = "";
        sedation = "";
        airway = "";
        bloodPressure = "";
        heartRate = "";
        oxygen = "";
        // status is also read and written as the ITU outcome notes, so this default shows through
        // getItuOutcomeNotes too.
        status = "Not yet known";
    }
    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getSmoker() {
        return smoker;
    }

    public void setSmoker(String smoker) {
        this.smoker = smoker;
    }

    public String getAlcohol() {
        return alcohol;
    }

    public void setAlcohol(String alcohol) {
        this.alcohol = alcohol;
    }

    public String getMedication() {
        return medication;
    }

    public void setMedication(String medication) {
        this.medication = medication;
    }

    public String getPreviousSurgery() {
        return previousSurgery;
    }

    public void setPreviousSurgery(String previousSurgery) {
        this.previousSurgery = previousSurgery;
    }

    public String getAsa() {
        return asa;
    }

    public void setAsa(String asa) {
        this.asa = asa;
    }


    public String getWard() {
        return ward;
    }

    /**
     * The body is empty: the argument is dropped, and ward keeps the value from the constructor or
     * from setWard.
     */
    public void ignoreWardInput(String input) {
    }

    public void setWard(String ward) {
        this.ward = ward;
    }

    public String getConsultant() {
        return consultant;
    }
    /**
     * The body is empty, so consultant is unchanged by this call.
     */
    public void ignoreConsultantInput(String input) {
    }
    public void setConsultant(String consultant) {
        this.consultant = consultant;
    }

    public String getReferrer() {
        return referrer;
    }
    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    /**
     * The body is empty; only setAsa writes asa.
     */
    public void ignoreAsaInput(String input) {
    }

    public String getNotes() {
        return notes;
    }
    public void setNotes(String notes) {
        this.notes = notes;
    }
    /**
     * Stores any int as given, including 0 or negatives.
     */
    public void setRecordNumber(int recordNumber) {
        this.recordNumber = recordNumber;
    }
    public String getBreathingSupport() {
        return breathingSupport;
    }

    public void setBreathingSupport(String breathingSupport) {
        this.breathingSupport = breathingSupport;
    }

    public String getPostOp() {
        return postOp;
    }
    /**
     * The body is empty; postOp changes only through setPostOp.
     */
    public void ignorePostOpInput(String input) {
    }

    public String getDischargeDate() {
        return dischargeDate;
    }
    public void setPostOp(String postOp) {
        this.postOp = postOp;
    }

    public String getComplications() {
        return complications;
    }

    public void setDischargeDate(String dischargeDate) {
        this.dischargeDate = dischargeDate;
    }
    public String getDischarge() {
        return discharge;
    }

    public void setComplications(String complications) {
        this.complications = complications;
    }

    public String getFollowUp() {
        return followUp;
    }

    public void setDischarge(String discharge) {
        this.discharge = discharge;
    }

    public String getReviewer() {
        return reviewer;
    }

    public void setFollowUp(String followUp) {
        this.followUp = followUp;
    }

    public String getPriority() {
        return priority;
    }

    public void setReviewer(String reviewer) {
        this.reviewer = reviewer;
    }

    public String getOutcome() {
        return outcome;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getPain() {
        return pain;
    }

    public void setOutcome(String outcome) {
        this.outcome = outcome;
    }

    public String getNausea() {
        return nausea;
    }

    public void setPain(String pain) {
        this.pain = pain;
    }

    public String getSedation() {
        return sedation;
    }

    public void setNausea(String nausea) {
        this.nausea = nausea;
    }

    public String getAirway() {
        return airway;
    }

    /**
     * sedation is shared with the ITU day 1 accessors, so this method and setItuDay1 overwrite
     * each other.
     */
    public void setSedation(String sedation) {
        this.sedation = sedation;
    }

    public String getBloodPressure() {
        return bloodPressure;
    }

    /**
     * airway doubles as ITU day 2, so setItuDay2 replaces what this stores.
     */
    public void setAirway(String airway) {
        this.airway = airway;
    }

    public String getHeartRate() {
        return heartRate;
    }

    /**
     * bloodPressure doubles as ITU day 3, so setItuDay3 replaces what this stores.
     */
    public void setBloodPressure(String bloodPressure) {
        this.bloodPressure = bloodPressure;
    }

    public String getOxygen() {
        return oxygen;
    }

    /**
     * heartRate doubles as ITU day 4, so setItuDay4 replaces what this stores.
     */
    public void setHeartRate(String heartRate) {
        this.heartRate = heartRate;
    }

    public String getWardReview() {
        return wardReview;
    }

    /**
     * oxygen doubles as ITU day 5, so setItuDay5 replaces what this stores.
     */
    public void setOxygen(String oxygen) {
        this.oxygen = oxygen;
    }

    public String getSurgeon() {
        return surgeon;
    }

    public void setWardReview(String wardReview) {
        this.wardReview = wardReview;
    }

    public int getRecordNumber() {
        return recordNumber;
    }

    public void setSurgeon(String surgeon) {
        this.surgeon = surgeon;
    }

    public String getProcedure() {
        return procedure;
    }

    public void setProcedure(String procedure) {
        this.procedure = procedure;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Shares storage with setItuOutcomeNotes, so whichever of the two runs last decides the value.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getDiagnosis() {
        return diagnosis;
    }

    public void setDiagnosis(String diagnosis) {
        this.diagnosis = diagnosis;
    }

    public String getConsent() {
        return consent;
    }

    public void setConsent(String consent) {
        this.consent = consent;
    }

    public String getAllergies() {
        return allergies;
    }

    public void setAllergies(String allergies) {
        this.allergies = allergies;
    }
    // The outcome tab's names for day1..day5 (sedation .. oxygen) and the outcome (status).
    public String getItuDay1() { return sedation; }
    /**
     * Writes sedation, so getSedation returns this value afterwards; for example, setItuDay1("x")
     * followed by getSedation() gives "x".
     */
    public void setItuDay1(String day) { this.sedation = day; }
    /**
     * Before setItuDay2 or setAirway runs, this returns "", the airway default.
     */
    public String getItuDay2() { return airway; }
    public void setItuDay2(String day) { this.airway = day; }
    public String getItuDay3() { return bloodPressure; }
    public void setItuDay3(String day) { this.bloodPressure = day; }
    public String getItuDay4() { return heartRate; }
    public void setItuDay4(String day) { this.heartRate = day; }
    public String getItuDay5() { return oxygen; }
    public void setItuDay5(String day) { this.oxygen = day; }
    /**
     * Returns status, which is "Not yet known" until either status setter runs.
     */
    public String getItuOutcomeNotes() { return status; }
    /**
     * Replaces status, so the "Not yet known" default is gone after the first call, even a call
     * with "" or null.
     */
    public void setItuOutcomeNotes(String outcome) { this.status = outcome; }
}
