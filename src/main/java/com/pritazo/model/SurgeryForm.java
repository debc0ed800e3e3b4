/*
 * Holds one surgery record as a mutable bean: an int record number and twenty-four String fields,
 * read and written through plain getters and setters. Several fields have a second pair of
 * accessors under other names, so a value set under one name is read back under the other;
 * visitNumber, for instance, is reached by getAsaCode, setAsaCode and setVisitNumber. The
 * constructor fills every String field except patientName, which stays null until setPatientName
 * runs. The ignore...Input methods and setSource keep no part of their argument.
 */
package com.pritazo.model;

/*__________________________________________________________________
                         Surgery
__________________________________________________________________*/

public class SurgeryForm {
    /**
     * Not set by the constructor, so it is 0 until setRecordNumber runs.
     */
    private int recordNumber;
    /**
     * This is the only String field the constructor leaves unassigned.
     */
    private String patientName;
    private String summary;
    private String anaesthesiaType;
    private String operationDate;
    private String clinicCode;
    private String surgeon;
    private String hospital;
    private String location;
    private String gender;
    private String visitNumber;
    private String admissionType;
    private String referrer;
    private String diagnosis;
    private String procedureName;
    private String complication;
    private String discharge;
    private String followUp;
    private String allergy;
    private String medication;
    private String comorbidity;
    private String notes;
    private String outcome;
    private String theatre;
    private String consent;

    /**
     * Defaults mix "", "Nil" and fixed choices ("NHS", "Male", "1", "Elective"). Read through the
     * alias names, they appear as getSex "Male", getPriority "Elective", getAsaCode "1",
     * getAnaesthesia "Nil" and getDateOfBirth "".
     */
    public SurgeryForm(){
        summary = "";
        anaesthesiaType = "";
        operationDate = "";
        clinicCode = "Nil";
        surgeon = "Nil";
        hospital = "NHS";
        location = "";
        gender = "Male";
        visitNumber = "1";
        admissionType = "Elective";
        referrer = "";
        diagnosis = "Nil";
        procedureName = "Nil";
        complication = "Nil";
        discharge = "Nil";
        followUp = "Nil";
        allergy = "Nil";
        medication = "Nil";
        comorbidity = "Nil";
        notes = "";
        outcome = "";
        theatre = "";
        consent = "";
    }
    public void setSurgeon(String surgeon){
        this.surgeon = surgeon;
    }

    /**
     * The body is empty; surgeon changes only through setSurgeon.
     */
    public void ignoreSurgeonInput(String input) {

    }
    public String getDiagnosis() {
        return diagnosis;
    }

    public void setRecordNumber(int recordNumber) {
        this.recordNumber = recordNumber;
    }
    /**
     * Same field as setAnaesthesia, so a call to either replaces what the other stored.
     */
    public void setDiagnosis(String diagnosis) {
        this.diagnosis = diagnosis;
    }

    /**
     * Returns visitNumber, since there is no separate asaCode field; for example,
     * setVisitNumber("2") makes this return "2".
     */
    public String getAsaCode() {
        return visitNumber;
    }
    /**
     * The body is empty, and no field takes the argument.
     */
    public void ignoreEpisodeInput(String input) {
    }
    public String getProcedureName() {
        return procedureName;
    }
    /**
     * Shares storage with setAsaCode, so the later of the two calls decides the value.
     */
    public void setVisitNumber(String visitNumber) {
        this.visitNumber = visitNumber;
    }

    public String getComplication() {
        return complication;
    }
    /**
     * Same field as setRegionalBlock1, so either call overwrites the other.
     */
    public void setProcedureName(String procedureName) {
        this.procedureName = procedureName;
    }

    public String getConsent() {
        return consent;
    }
    /**
     * Same field as setRegionalBlock2, so either call overwrites the other.
     */
    public void setComplication(String complication) {
        this.complication = complication;
    }

    public String getLocation() {
        return location;
    }
    public void setConsent(String consent) {
        this.consent = consent;
    }

    public String getTheatre() {
        return theatre;
    }

    /**
     * location is also exposed as the date of birth, so this changes what getDateOfBirth returns.
     */
    public void setLocation(String location) {
        this.location = location;
    }
    public String getAnaesthesiaType() {
        return anaesthesiaType;
    }
    public void setTheatre(String theatre) {
        this.theatre = theatre;
    }

    public String getNotes() {
        return notes;
    }

    public void setAnaesthesiaType(String anaesthesiaType) {
        this.anaesthesiaType = anaesthesiaType;
    }

    public String getOperationDate() {
        return operationDate;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public int getRecordNumber() {
        return recordNumber;
    }

    public void setOperationDate(String operationDate) {
        this.operationDate = operationDate;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }


    public String getAdmissionType() {
        return admissionType;
    }

    /**
     * setPriority writes this same field.
     */
    public void setAdmissionType(String admissionType) {
        this.admissionType = admissionType;
    }


    public String getDischarge() {
        return discharge;
    }

    public void setDischarge(String discharge) {
        this.discharge = discharge;
    }

    public String getFollowUp() {
        return followUp;
    }

    public void setFollowUp(String followUp) {
        this.followUp = followUp;
    }


    public String getAllergy() {
        return allergy;
    }


    public void setAllergy(String allergy) {
        this.allergy = allergy;
    }


    public String getMedication() {
        return medication;
    }


    public void setMedication(String medication) {
        this.medication = medication;
    }


    public String getComorbidity() {
        return comorbidity;
    }

    public void setComorbidity(String comorbidity) {
        this.comorbidity = comorbidity;
    }

    public String getGender() {
        return gender;
    }

    /**
     * gender keeps its value. setGender and setSex write it.
     */
    public void ignoreGenderInput(String input) {
    }

    public String getReferrer() {
        return referrer;
    }

    /**
     * setSex writes this same field, so the two calls overwrite each other.
     */
    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getOutcome() {
        return outcome;
    }

    /**
     * The reply's "Source" is not kept: the form has no field for it.
     */
    public void setSource(String input) {
    }

    public String getSummary() {
        return summary;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public String getClinicCode() {
        return clinicCode;
    }

    public void setOutcome(String outcome) {
        this.outcome = outcome;
    }

    public String getSurgeon() {
        return surgeon;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setClinicCode(String clinicCode) {
        this.clinicCode = clinicCode;
    }
    // The patient tab's names for the fields above.
    public void setAsaCode(String asaCode) { this.visitNumber = asaCode; }
    /**
     * Starts as "" because that is location's default.
     */
    public String getDateOfBirth() { return location; }
    public void setDateOfBirth(String dateOfBirth) { this.location = dateOfBirth; }
    public String getSex() { return gender; }
    public void setSex(String sex) { this.gender = sex; }
    /**
     * Before any setter runs, this gives "Elective", the admissionType default.
     */
    public String getPriority() { return admissionType; }
    public void setPriority(String priority) { this.admissionType = priority; }
    public String getAnaesthesia() { return diagnosis; }
    /**
     * Replaces diagnosis, so getDiagnosis then returns the anaesthesia text; for example,
     * setAnaesthesia("GA") makes getDiagnosis() return "GA".
     */
    public void setAnaesthesia(String anaesthesia) { this.diagnosis = anaesthesia; }
    public String getRegionalBlock1() { return procedureName; }
    /**
     * Replaces procedureName, so getProcedureName reflects this value afterwards.
     */
    public void setRegionalBlock1(String regionalBlock1) { this.procedureName = regionalBlock1; }
    public String getRegionalBlock2() { return complication; }
    /**
     * Replaces complication; until then getRegionalBlock2 returns that field's default, "Nil".
     */
    public void setRegionalBlock2(String regionalBlock2) { this.complication = regionalBlock2; }
}
