/*
 * Holds one clinic visit record as a mutable bean: an int record number and twenty-two String
 * fields, with plain getters and setters that store values unchecked. The constructor fills every
 * String field, so getters return non-null text until a setter is passed null, and the record
 * number starts at 0. The ignore...Input methods take a value and leave every field as it was, so
 * the matching fields change only through their setters.
 */
package com.pritazo.model;

/*__________________________________________________________________
                         ClinicVisit
__________________________________________________________________*/

public class ClinicVisitForm {
   /**
    * Left at 0 by the constructor until setRecordNumber runs.
    */
   private int recordNumber;
   private String patientName;
   private String visitType;
   private String clinic;
   private String practitioner;
   private String referralSource;
   private String gender;
   private String duration;
   private String consultant;
   private String triageCategory;
   private String priority;
   private String location;
   private String hospital;
   private String theatre;
   private String ward;
   private String bed;
   private String outcome;
   private String anaesthetic;
   private String painScore;
   private String comments;
   private String clinicalNotes;
   private String investigations;
   private String plan;

    /**
     * Most fields start as "Nil", and patientName and comments start as "". A few fields start on
     * a fixed choice such as "New Patient", "Acute Pain Round", "Acupuncturist", "Male" or "Up to
     * three months", so an untouched form reports those choices rather than a blank.
     */
    public ClinicVisitForm(){
        // Starts empty rather than "Nil", so a blank name differs from the "Nil" placeholder used
        // by most other fields.
        patientName = "";
        visitType = "New Patient";
        clinic = "Acute Pain Round";
        practitioner = "Acupuncturist";
        referralSource = "Nil";
        gender = "Male";
        duration = "Up to three months";
        consultant = "Nil";
        triageCategory = "Nil";
        priority = "Nil";
        location = "Nil";
        hospital = "Nil";
        theatre = "Nil";
        ward = "Nil";
        bed = "Nil";
        outcome = "Nil";
        anaesthetic = "Nil";
        painScore = "Nil";
        comments = "";
        // clinicalNotes starts as "Nil" while comments starts as "", so the two free-text fields
        // have different empty markers.
        clinicalNotes = "Nil";
        investigations = "Nil";
        plan = "Nil";
    }


    public String getHospital() {
        return hospital;
    }

    /**
     * Stores any int unchecked, including 0 or negatives.
     */
    public void setRecordNumber(int recordNumber) {
        this.recordNumber = recordNumber;
    }

    /**
     * The body is empty, and no field records the argument.
     */
    public void ignoreVisitNoteInput(String input) {
    }

    public String getTheatre() {
        return theatre;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public String getWard() {
        return ward;
    }

    public void setTheatre(String theatre) {
        this.theatre = theatre;
    }

    public String getBed() {
        return bed;
    }

    public void setWard(String ward) {
        this.ward = ward;
    }

    public String getVisitType() {
        return visitType;
    }

    public void setBed(String bed) {
        this.bed = bed;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setVisitType(String visitType) {
        this.visitType = visitType;
    }

    public String getDuration() {
        return duration;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getPriority() {
            return priority;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getLocation() {
        return location;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getOutcome() {
        return outcome;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getAnaesthetic() {
        return anaesthetic;
    }

    public void setOutcome(String outcome) {
        this.outcome = outcome;
    }

    public String getPainScore() {
        return painScore;
    }

    public void setAnaesthetic(String anaesthetic) {
        this.anaesthetic = anaesthetic;
    }

    public String getComments() {
        return comments;
    }

    public void setPainScore(String painScore) {
        this.painScore = painScore;
    }

    public String getConsultant() {
        return consultant;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getTriageCategory() {
        return triageCategory;
    }

    public void setConsultant(String consultant) {
        this.consultant = consultant;
    }

    public int getRecordNumber() {
        return recordNumber;
    }

    public void setTriageCategory(String triageCategory) {
        this.triageCategory = triageCategory;
    }

    public String getPractitioner() {
        return practitioner;
    }

    public void setPractitioner(String practitioner) {
        this.practitioner = practitioner;
    }

    public String getGender() {
        return gender;
    }

    /**
     * The body is empty; gender keeps "Male" or the last value passed to setGender.
     */
    public void ignoreGenderInput(String input) {
    }

    public String getReferralSource() {
        return referralSource;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getClinicalNotes() {
        return clinicalNotes;
    }

    /**
     * The body is empty; clinicalNotes changes only through setClinicalNotes.
     */
    public void ignoreClinicalInput(String input) {
    }

    public String getInvestigations() {
        return investigations;
    }

    public void setReferralSource(String referralSource) {
        this.referralSource = referralSource;
    }

    public String getPlan() {
        return plan;
    }

    public void setClinicalNotes(String clinicalNotes) {
        this.clinicalNotes = clinicalNotes;
    }

    public String getClinic() {
        return clinic;
    }

    public void setInvestigations(String investigations) {
        this.investigations = investigations;
    }

    public void setPlan(String plan) {
        this.plan = plan;
    }

    /**
     * The body is empty; referralSource changes only through setReferralSource.
     */
    public void ignoreReferralInput(String input) {
    }

    public void setClinic(String clinic) {
        this.clinic = clinic;
    }
}
