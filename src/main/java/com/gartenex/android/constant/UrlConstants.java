/*
 * Builds the request URL strings for a doctor-side Android app: most static methods target a main
 * REST base, and a smaller group targets a second base for herb, symptom and classic-text lookups.
 * Each method joins a base, path segments from the constant table and query parameters in a fixed
 * order, and returns a plain String without sending anything. Several methods come as overload
 * chains, where the shorter forms fill in page 0, limit 10 or isFinished false and delegate to the
 * longest form, which alone builds the string. The only shared state is the static final
 * constants.
 */
package com.gartenex.android.constant;

import android.net.Uri;

public class UrlConstants {
    /**
     * Read once, when the class is first loaded, from a system property with a built-in default,
     * so setting the property afterwards changes nothing. The default ends in a slash, so every
     * method appends path segments directly with no separator of its own.
     */
    private static final String SERVER_URL = System.getProperty("gartenex.server.url", "http://203.0.113.10/api/v0/");
    /**
     * Base for the symptom, drug and book lookup methods at the end of the class, resolved the
     * same way as SERVER_URL, and never combined with it.
     */
    private static final String JDT_SERVER_URL = System.getProperty("gartenex.jdt.url", "http://herbal-api.example/api/jat/");
    /**
     * The *_ACTION constants have no trailing slash and end a path or come right before a query,
     * while the *_TYPE constants end in a slash so that an id can follow directly, as in
     * "hospital/" + 7.
     */
    private static final String HOSPITAL_ACTION = "hospital";
    private static final String HOSPITAL_TYPE = "hospital/";
    private static final String DOCTOR_ACTION = "doctor";
    private static final String PATIENT_ACTION = "patient";
    private static final String DOCTOR_TYPE = "doctor/";
    private static final String PATIENT_TYPE = "patient/";
    private static final String PRESCRIPTION_TYPE = "prescription/";
    private static final String VALIDATION_ACTION = "validation";
    private static final String VALIDATION_TYPE = "validation/";
    private static final String COMMENT_TYPE = "comment/";
    private static final String CUSTOMSERVICE_ACTION = "customService";
    private static final String AGENDA_TYPE = "agenda/";
    private static final String AGENDA_ACTION = "agenda";
    private static final String CAMPAIGN_TYPE = "campaign/";
    private static final String CAMPAIGN_ACTION = "campaign";
    private static final String ADMIN_TYPE = "admin/";
    private static final String ADMIN_ACTION = "admin";
    private static final String TEMPLATE_TYPE = "template/";
    private static final String TEMPLATE_ACTION = "template";
    private static final String PROJECT_TYPE = "project/";
    private static final String PROJECT_ACTION = "project";
    private static final String PATIENT_RECORD_TYPE = "patientRecord/";
    private static final String PATIENT_RECORD_ACTION = "patientRecord";
    private static final String COUNT_ACTION = "countInfo";
    private static final String CAPTCHA_ACTION = "captcha";
    private static final String FILE_ACTION = "file";
    private static final String GROUP_ACTION = "group";
    private static final String GROUPNAME_ACTION = "groupName";
    private static final String FORGETPASSWORD_ACTION = "forgetPassword.action";
    private static final String GENAGENDA_ACTION = "genAgenda.action";
    private static final String DATETIME_ACTION = "datetimeList";
    /**
     * Starts with a slash, unlike the other segments, because it is appended straight after a uid.
     */
    private static final String TICKET = "/ticket";

    /**
     * Every *_INPUT constant carries its own '=', so methods write only the value after it and put
     * '&' between pairs.
     */
    private static final String ACCESSTOKEN_INPUT = "accessToken=";
    private static final String UID_INPUT = "uid=";
    private static final String LIMIT_INPUT = "limit=";
    private static final String PAGE_INPUT = "page=";
    private static final String PATIENTID_INPUT = "patientId=";
    private static final String GROUPNAME_INPUT = "groupName=";
    private static final String STARTTIMESTAMP_INPUT = "startTimestamp=";
    private static final String ENDTIMESTAMP_INPUT = "endTimestamp=";
    private static final String STARTTIME_INPUT = "startTime=";
    private static final String ENDTIME_INPUT = "endTime=";
    private static final String CAPTCHA_INPUT = "captcha=";
    private static final String ISBANNER_INPUT = "isBanner=";
    private static final String TYPE_INPUT = "type=";
    private static final String FILE_INPUT = "fileName=";
    private static final String ISFINISHED_INPUT = "isFinished=";
    private static final String ORIGINPASSWORD_INPUT = "originPassword=";
    private static final String PHONE_INPUT = "phone=";
    private static final String PASSWORD_INPUT = "password=";
    private static final String ID_INPUT = "id=";

    /**
     * Default page size that the short overloads pass down when no limit is given.
     */
    private static final int LIMIT_NUMBER = 10;
    /**
     * Default page index for the short overloads, which makes the first page index 0.
     */
    private static final int PAGE_NUMBER = 0;
    /**
     * Default isFinished filter for the shortest getAllProjectUrl, so unfinished projects are
     * asked for unless the caller says otherwise.
     */
    private static final boolean IS_FINISHED = false;



    /**
     * Uses a literal "feedback" segment rather than a constant, and the token is the only query
     * parameter.
     */
    public static String getFeedBackUrl(String accessToken){
        return SERVER_URL + "feedback" + "?" + ACCESSTOKEN_INPUT + accessToken;

    }
    public static String getCaptchaUrl(String phone){
        return SERVER_URL + CAPTCHA_ACTION + "?" + PHONE_INPUT + phone;
    }
    /**
     * The captcha goes in the query while the rest of the registration data is left to the caller,
     * for example in a request body.
     */
    public static String getRegisterUrl(String captcha){
        return SERVER_URL + DOCTOR_ACTION + "?" + CAPTCHA_INPUT + captcha;
    }
    public static String getLoginUrl(String phone, String password){
        // The password goes through Uri.encode, so characters such as '&', '#' or a space become
        // percent escapes and cannot split or cut off the query string. The phone is appended as
        // given.
        return SERVER_URL + DOCTOR_TYPE + VALIDATION_ACTION + "?" + PHONE_INPUT + phone + "&" + PASSWORD_INPUT + Uri.encode(password);
    }

    public static String getExitUrl(int id, String accessToken){
        // The path is "validation/" plus the decimal id, for example id 12 gives
        // ".../validation/12?accessToken=...".
        return SERVER_URL + VALIDATION_TYPE + Integer.toString(id) + "?" + ACCESSTOKEN_INPUT + accessToken;
    }

    public static String getDoctorUrl(String uid, String accessToken){
        return SERVER_URL + DOCTOR_TYPE + uid + "?" + ACCESSTOKEN_INPUT + accessToken;
    }

    public static String getCreateHospitalUrl(String accessToken){
        return SERVER_URL + HOSPITAL_ACTION + "?" + ACCESSTOKEN_INPUT + accessToken;
    }


    public static String getModifyHospitalUrl(int hospitalId, String accessToken){
        return SERVER_URL + HOSPITAL_TYPE + Integer.toString(hospitalId) + "?" + ACCESSTOKEN_INPUT+ accessToken;
    }

    /**
     * Yields exactly the same string as getDoctorUrl for the same arguments.
     */
    public static String getModifyDoctorUrl(String uid, String accessToken){
        return SERVER_URL + DOCTOR_TYPE + uid + "?" + ACCESSTOKEN_INPUT + accessToken;
    }

    public static String getCustomServiceUrl(String accessToken) {
        return SERVER_URL + CUSTOMSERVICE_ACTION + "?" + ACCESSTOKEN_INPUT + accessToken;
    }

    /**
     * Paged form, with parameter order accessToken, limit, page. For uid "u1", limit 10 and page 2
     * it gives ".../doctor/u1/patient?accessToken=...&limit=10&page=2".
     */
    public static String getAllPatientRelationUrl(String uid, String accessToken, int limit, int page){
        return SERVER_URL + DOCTOR_TYPE + uid + "/" + PATIENT_ACTION + "?" + ACCESSTOKEN_INPUT + accessToken + "&" + LIMIT_INPUT + String.valueOf(limit) + "&" + PAGE_INPUT + String.valueOf(page);
    }

    /**
     * Unlike the agenda and project chains, this shorter overload does not fill in PAGE_NUMBER. It
     * leaves out the page parameter entirely.
     */
    public static String getAllPatientRelationUrl(String uid, String accessToken, int limit){
        return SERVER_URL + DOCTOR_TYPE + uid + "/" + PATIENT_ACTION + "?" + ACCESSTOKEN_INPUT + accessToken + "&" + LIMIT_INPUT + String.valueOf(limit);
    }

    /**
     * pid is put under a "patient/" segment, while getOnePatientRelationByPidUrl puts the same pid
     * straight after the uid.
     */
    public static String getOnePatientRelationUrl(String uid, String pid, String accessToken){
        return SERVER_URL + DOCTOR_TYPE + uid + "/" + PATIENT_TYPE + pid + "?" + ACCESSTOKEN_INPUT + accessToken;
    }

    public static String getOnePatientRelationByPidUrl(String uid, String pid, String accessToken){
        return SERVER_URL + DOCTOR_TYPE + uid + "/" + pid + "?" + ACCESSTOKEN_INPUT + accessToken;
    }

    public static String getNewPatientListUrl(String uid, String accessToken){
        return SERVER_URL + DOCTOR_TYPE + uid + "/newplist?" + ACCESSTOKEN_INPUT + accessToken;
    }

    /**
     * Returns the same string as getDeleteOnePatientRelationUrl, and the same shape as
     * getOnePatientRelationUrl with an int id.
     */
    public static String getSinglePatientRelationUrl(String uid, int searchOnePatientId, String accessToken){
        return SERVER_URL + DOCTOR_TYPE + uid + "/" + PATIENT_TYPE + searchOnePatientId + "?" + ACCESSTOKEN_INPUT + accessToken;
    }

    public static String getDeleteOnePatientRelationUrl(String uid, int searchOnePatientId, String accessToken){
        return SERVER_URL + DOCTOR_TYPE + uid + "/" + PATIENT_TYPE + searchOnePatientId + "?" + ACCESSTOKEN_INPUT + accessToken;
    }

    public static String getCreatePatientGroupUrl(String uid, String accessToken){
        return SERVER_URL + DOCTOR_TYPE + uid + "/" + PATIENT_TYPE + GROUP_ACTION + "?" + ACCESSTOKEN_INPUT + accessToken;
    }

    public static String getRemovePatientGroupUrl(String uid, String accessToken){
        return SERVER_URL + DOCTOR_TYPE + uid + "/" + PATIENT_TYPE + "removegroup?" + ACCESSTOKEN_INPUT + accessToken;
    }

    public static String getDeletePatientGroupUrl(String uid, String groupName, String accessToken){
        // groupName is appended unencoded before the token, so it is the first query parameter
        // here, unlike most methods.
        return SERVER_URL + DOCTOR_TYPE + uid + "/" + PATIENT_TYPE + GROUPNAME_ACTION + "?" + GROUPNAME_INPUT + groupName + "&" + ACCESSTOKEN_INPUT + accessToken;
    }

    public static String getCreateAgendaUrl(String uid, String accessToken){
        return SERVER_URL + DOCTOR_TYPE + uid + "/" + AGENDA_ACTION + "?" + ACCESSTOKEN_INPUT + accessToken;
    }

    /**
     * Entry of a chain: this form adds page 0, the next adds limit 10, and the four-argument form
     * builds "...agenda?accessToken=...&page=0&limit=10".
     */
    public static String getAllAgendaUrl(String uid, String accessToken) {
        return getAllAgendaUrl(uid, accessToken, PAGE_NUMBER);
    }

    public static String getAllAgendaUrl(String uid, String accessToken, int page) {
        return getAllAgendaUrl(uid, accessToken, page, LIMIT_NUMBER);
    }

    public static String getAllAgendaUrl(String uid, String accessToken, int page, int limit) {
        return SERVER_URL + DOCTOR_TYPE + uid + "/" + AGENDA_ACTION + "?" + ACCESSTOKEN_INPUT + accessToken
                + "&" + PAGE_INPUT + Integer.toString(page) + "&" + LIMIT_INPUT + Integer.toString(limit);
    }

    /**
     * Takes long timestamps and writes page and limit before startTimestamp and endTimestamp.
     * Overload resolution picks this form only when a timestamp argument is a long, because with
     * six int arguments the exact int overload below is the more specific match.
     */
    public static String getAllAgendaByTimeUrl(String uid, String accessToken, int page, int limit, long startTimestamp, long endTimestamp){
        return SERVER_URL + DOCTOR_TYPE + uid + "/" + AGENDA_ACTION + "?" + ACCESSTOKEN_INPUT + accessToken + "&"
                + PAGE_INPUT + Integer.toString(page) + "&" + LIMIT_INPUT + Integer.toString(limit) + "&"
                + STARTTIMESTAMP_INPUT + String.valueOf(startTimestamp) + "&" + ENDTIMESTAMP_INPUT + String.valueOf(endTimestamp);
    }

    /**
     * Delegates with page 0, and the five-argument form adds limit 10. Both keep int timestamps,
     * so the chain ends in the six-int form, not the long one.
     */
    public static String getAllAgendaByTimeUrl(String uid, String accessToken, int startTimestamp, int endTimestamp){
        return getAllAgendaByTimeUrl(uid, accessToken, startTimestamp, endTimestamp, PAGE_NUMBER);
    }

    public static String getAllAgendaByTimeUrl(String uid, String accessToken, int startTimestamp, int endTimestamp, int page) {
        return  getAllAgendaByTimeUrl(uid, accessToken, startTimestamp, endTimestamp, page, LIMIT_NUMBER);
    }

    /**
     * Here the two ints after the token are the timestamps and page and limit come last, the
     * reverse of the long version's order. A call with six ints binds here, so its first two
     * numbers are read as start and end.
     */
    public static String getAllAgendaByTimeUrl(String uid, String accessToken, int startTimestamp, int endTimestamp, int page, int limit){
        return SERVER_URL + DOCTOR_TYPE + uid + "/" + AGENDA_ACTION + "?" + ACCESSTOKEN_INPUT + accessToken
                + "&" + STARTTIMESTAMP_INPUT + Integer.toString(startTimestamp) + "&" + ENDTIMESTAMP_INPUT + Integer.toString(endTimestamp)
                + "&" + PAGE_INPUT + Integer.toString(page) + "&" + LIMIT_INPUT + Integer.toString(limit);
    }

    /**
     * Chain that fills page 0 and then limit 10, ending in a query filtered by patientId on the
     * same agenda path as getAllAgendaUrl.
     */
    public static String getAllPatientAgendaUrl(String uid, String accessToken, String pid){
        return getAllPatientAgendaUrl(uid, accessToken, pid, PAGE_NUMBER);
    }

    public static String getAllPatientAgendaUrl(String uid, String accessToken, String pid, int page){
        return getAllPatientAgendaUrl(uid, accessToken, pid, page, LIMIT_NUMBER);
    }

    public static String getAllPatientAgendaUrl(String uid, String accessToken, String pid, int page, int limit){
        return SERVER_URL + DOCTOR_TYPE + uid + "/" + AGENDA_ACTION + "?" + ACCESSTOKEN_INPUT + accessToken
                + "&" + PATIENTID_INPUT + pid + "&" + PAGE_INPUT + Integer.toString(page) + "&" + LIMIT_INPUT + Integer.toString(limit);
    }

    /**
     * getModifyAgendaUrl, getAgendaByIdUrl and getDeleteAgendaUrl all build the identical
     * "doctor/{uid}/agenda/{id}" string.
     */
    public static String getModifyAgendaUrl(String uid, int agendaId, String accessToken){
        return SERVER_URL + DOCTOR_TYPE + uid +"/" +  AGENDA_TYPE + Integer.toString(agendaId) + "?" + ACCESSTOKEN_INPUT + accessToken;
    }

    public static String getAgendaByIdUrl(String uid, int agendaId, String accessToken){
        return SERVER_URL + DOCTOR_TYPE + uid +"/" +  AGENDA_TYPE + Integer.toString(agendaId) + "?" + ACCESSTOKEN_INPUT + accessToken;
    }

    public static String getAgendaByTimeUrl(String uid, String accessToken, int startTime, int endTime){
        // Uses startTime/endTime names, not the startTimestamp/endTimestamp of the list methods,
        // and adds the "datetimeList" segment under "agenda/".
        return SERVER_URL + DOCTOR_TYPE + uid + "/" + AGENDA_TYPE + DATETIME_ACTION + "?" + ACCESSTOKEN_INPUT + accessToken + "&" + STARTTIME_INPUT +  Integer.toString(startTime) + "&" + ENDTIME_INPUT + Integer.toString(endTime);
    }

    public static String getDeleteAgendaUrl(String uid, int agendaId, String accessToken){
        return SERVER_URL + DOCTOR_TYPE + uid + "/" + AGENDA_TYPE + Integer.toString(agendaId) + "?" + ACCESSTOKEN_INPUT + accessToken;
    }

    public static String getAllBannerCampaignUrl(boolean isBanner){
        return getAllBannerCampaignUrl(isBanner, PAGE_NUMBER);
    }

    public static String getAllBannerCampaignUrl(boolean isBanner, int page){
        return getAllBannerCampaignUrl(isBanner, page, LIMIT_NUMBER);
    }

    public static String getAllBannerCampaignUrl(boolean isBanner, int page, int limit){
        // The boolean is concatenated as "true" or "false". No access token is sent for campaign
        // URLs.
        return SERVER_URL + CAMPAIGN_ACTION + "?" + ISBANNER_INPUT + isBanner + "&" + PAGE_INPUT +  Integer.toString(page) + "&" + LIMIT_INPUT + Integer.toString(limit);
    }

    /**
     * Leaves out isBanner and yields the same string as getAllCampaignUrl(page, limit).
     */
    public static String getAllBannerCampaignUrl(int page, int limit){
        return SERVER_URL + CAMPAIGN_ACTION + "?" + PAGE_INPUT +  Integer.toString(page) + "&" + LIMIT_INPUT + Integer.toString(limit);
    }

    /**
     * Chain that fills page 0, then limit 10.
     */
    public static String getAllCampaignUrl(){
        return getAllCampaignUrl(PAGE_NUMBER);
    }

    public static String getAllCampaignUrl(int page) {
        return getAllCampaignUrl(page, LIMIT_NUMBER);
    }

    public static String getAllCampaignUrl(int page, int limit) {
        return SERVER_URL + CAMPAIGN_ACTION + "?" + PAGE_INPUT + Integer.toString(page) + "&" + LIMIT_INPUT + Integer.toString(limit);
    }

    public static String getCampaignByIdUrl(int cid){
        // Has no query string at all, so the result ends with the campaign id.
        return SERVER_URL + CAMPAIGN_TYPE +Integer.toString(cid);
    }

    public static String getCreateTemplateAgendaUrl(String uid, int tid, String accessToken){
        // Path goes template, then the template id, then "genAgenda.action". For tid 5 it gives
        // ".../doctor/{uid}/template/5/genAgenda.action?accessToken=...".
        return SERVER_URL + DOCTOR_TYPE + uid + "/" + TEMPLATE_ACTION + "/" + Integer.toString(tid) + "/" + GENAGENDA_ACTION + "?" + ACCESSTOKEN_INPUT + accessToken;
    }

    public static String getCreateTemplateUrl(String uid, String accessToken){
        return SERVER_URL + DOCTOR_TYPE + uid + "/" + TEMPLATE_ACTION + "?" + ACCESSTOKEN_INPUT + accessToken;
    }

    public static String getModifyTemplateUrl(String uid, int id, String accessToken){
        // Same string as getTemplateByIdUrl and getDeleteTemplateUrl for the same id.
        return SERVER_URL + DOCTOR_TYPE + uid + "/" + TEMPLATE_ACTION + "/" + Integer.toString(id) + "?" + ACCESSTOKEN_INPUT + accessToken;
    }

    public static String getTemplateByIdUrl(String uid, int id, String accessToken){
        return SERVER_URL + DOCTOR_TYPE + uid + "/" + TEMPLATE_ACTION + "/" + Integer.toString(id) + "?" + ACCESSTOKEN_INPUT + accessToken;
    }

    public static String getAllMAnagerTemplateUrl(String accessToken){
        // Admin-scoped list with no uid, with the path "admin/template".
        return SERVER_URL + ADMIN_TYPE + TEMPLATE_ACTION + "?" + ACCESSTOKEN_INPUT + accessToken;
    }

    public static String getAllTemplateUrl(String uid, String accessToken){
        // Puts a slash between "template" and "?", so the path ends "template/?accessToken=...",
        // unlike getCreateTemplateUrl, which has no slash there.
        return SERVER_URL + DOCTOR_TYPE + uid + "/" + TEMPLATE_ACTION + "/" + "?" + ACCESSTOKEN_INPUT + accessToken;
    }

    public static String getDeleteTemplateUrl(String uid, int templateId, String accessToken){
        return SERVER_URL + DOCTOR_TYPE + uid + "/" + TEMPLATE_ACTION + "/" + Integer.toString(templateId) + "?" + ACCESSTOKEN_INPUT + accessToken;
    }

    public static String getModifyProjectUrl(String uid, int projectId, String accessToken){
        return SERVER_URL + DOCTOR_TYPE + uid + "/" + PROJECT_ACTION + "/" + Integer.toString(projectId) + "?" + ACCESSTOKEN_INPUT + accessToken;
    }

    /**
     * Chain that fills isFinished false, then page 0, then limit 10, so the query ends
     * "&page=0&limit=10&isFinished=false".
     */
    public static String getAllProjectUrl(String uid, String accessToken){
        return getAllProjectUrl(uid, accessToken, IS_FINISHED);
    }

    public static String getAllProjectUrl(String uid, String accessToken, boolean isFinished){
        return getAllProjectUrl(uid, accessToken, isFinished, PAGE_NUMBER);
    }

    public static String getAllProjectUrl(String uid, String accessToken, boolean isFinished, int page){
        return getAllProjectUrl(uid, accessToken, isFinished, page, LIMIT_NUMBER);
    }

    public static String getAllProjectUrl(String uid, String accessToken, boolean isFinished, int page, int limit){
        return SERVER_URL + DOCTOR_TYPE + uid + "/" + PROJECT_ACTION + "?" + ACCESSTOKEN_INPUT + accessToken +
                "&" + PAGE_INPUT + Integer.toString(page) + "&" + LIMIT_INPUT + Integer.toString(limit) + "&" + ISFINISHED_INPUT + isFinished;
    }

    public static String getProjectByIdUrl(String uid, int projectId, String accessToken){
        // Builds "project/" from PROJECT_TYPE, giving the same path shape as getModifyProjectUrl,
        // which writes PROJECT_ACTION plus "/".
        return SERVER_URL + DOCTOR_TYPE + uid+ "/" +  PROJECT_TYPE + Integer.toString(projectId) + "?" + ACCESSTOKEN_INPUT + accessToken;
    }
    //病例
    public static String getCreatePatientRecordUrl(String pid, String accessToken){
        // Records live under the patient path, "patient/{pid}/patientRecord", with no doctor uid.
        return SERVER_URL + PATIENT_TYPE + pid + "/" + PATIENT_RECORD_ACTION + "?" + ACCESSTOKEN_INPUT + accessToken;
    }

    public static String getModifyPatientRecordUrl(String pid, int patientRecordId, String accessToken){
        return SERVER_URL + PATIENT_TYPE + pid + "/" + PATIENT_RECORD_TYPE + Integer.toString(patientRecordId) + "?" + ACCESSTOKEN_INPUT + accessToken;
    }

    public static String getPatientRecordByIdUrl(String pid, int patientRecordId, String accessToken){
        return SERVER_URL + PATIENT_TYPE + pid + "/" + PATIENT_RECORD_TYPE + Integer.toString(patientRecordId) + "?" + ACCESSTOKEN_INPUT + accessToken;
    }

    /**
     * Chain that fills page 0, then limit 10. type is passed through unencoded as the first filter
     * after the token.
     */
    public static String getAllPatientRecordUrl(String pid, String accessToken, String type){
        return getAllPatientRecordUrl(pid, accessToken, type, PAGE_NUMBER);
    }

    public static String getAllPatientRecordUrl(String pid, String accessToken, String type, int page){
        return getAllPatientRecordUrl(pid, accessToken, type, page, LIMIT_NUMBER);
    }

    public static String getAllPatientRecordUrl(String pid, String accessToken, String type, int page, int limit){
        return SERVER_URL + PATIENT_TYPE + pid + "/" + PATIENT_RECORD_ACTION + "?" + ACCESSTOKEN_INPUT + accessToken
                + "&" +TYPE_INPUT + type + "&" + PAGE_INPUT + Integer.toString(page) + "&" + LIMIT_INPUT + Integer.toString(limit);
    }

    public static String getDeletePatientRecordUrl(String pid, int patientRecordId, String accessToken){
        return SERVER_URL + PATIENT_TYPE + pid + "/" + PATIENT_RECORD_TYPE + Integer.toString(patientRecordId) + "?" + ACCESSTOKEN_INPUT + accessToken;
    }

    public static String getPatientRecordGroupUrl(String pid, String accessToken){
        // Adds a "countInfo" segment after "patientRecord", with the token as its only parameter.
        return SERVER_URL + PATIENT_TYPE + pid + "/" + PATIENT_RECORD_ACTION + "/" + COUNT_ACTION + "?" + ACCESSTOKEN_INPUT + accessToken;
    }
    public static String getUploadFileUrl(String fileName) {
        // Takes no access token, and fileName is appended as given.
        return SERVER_URL + FILE_ACTION + "?" + FILE_INPUT + fileName;
    }

    public static String modifyDoctorPhoneUrl(String uid, String accessToken, String captcha) {
        // DOCTOR_ACTION plus "/" gives the same "doctor/{uid}" path as DOCTOR_TYPE, and the
        // captcha follows the token in the query.
        return SERVER_URL + DOCTOR_ACTION + "/" + uid + "?" + ACCESSTOKEN_INPUT + accessToken + "&" + CAPTCHA_INPUT + captcha;
    }
    public static String modifyDoctorPasswordUrl(String uid, String accessToken, String originPassword){
        // originPassword is percent-encoded with Uri.encode, like the login password, so its
        // special characters stay inside the value.
        return SERVER_URL + DOCTOR_ACTION + "/" + uid + "?" + ACCESSTOKEN_INPUT + accessToken + "&" + ORIGINPASSWORD_INPUT + Uri.encode(originPassword);
    }
    public static String modifyDoctorPasswordUrl() {
        // Ends with a bare "?", so the caller must append its own "name=value" pairs, starting
        // without an '&'.
        return SERVER_URL + DOCTOR_ACTION + "/" +  FORGETPASSWORD_ACTION + "?";
    }

    public static String getQrCode(String uid, String acccessToken){
        // With TICKET starting in a slash, uid "u1" gives ".../doctor/u1/ticket?accessToken=...".
        return SERVER_URL + DOCTOR_TYPE + uid + TICKET + "?" + ACCESSTOKEN_INPUT + acccessToken;
    }

    public static String getRegisterStatus(String phone){
        return SERVER_URL + DOCTOR_TYPE + "status" +"?" + PHONE_INPUT + phone;
    }

    public static String getMessageSending(String uid, String pid, String accessToken) {
        // The patient id goes in the path and the doctor uid is sent as the "fromDoctor" query
        // value after the token.
        return SERVER_URL + PATIENT_TYPE + pid + "/message" + "?" + ACCESSTOKEN_INPUT + accessToken + "&" + "fromDoctor=" + uid;
    }

    public static String getAllPrescriptionUrl(int page, int limit, String likeName) {
        // Needs no token, and likeName is sent as "dictionname" after page and limit.
        return (SERVER_URL + PRESCRIPTION_TYPE + "listall?" + PAGE_INPUT + String.valueOf(page)
                + "&" + LIMIT_INPUT + String.valueOf(limit) + "&" + "dictionname=" + likeName);
    }

    public static String addPrescriptionUrl(String doctorId, int prescription_id,String accessToken){
        // Puts "comment/" before the doctor id, so the path reads
        // "doctor/comment/{doctorId}/{id}", the reverse of the "doctor/{uid}/..." order used
        // elsewhere. The modify, delete and by-id forms below build the identical string.
        return (SERVER_URL + DOCTOR_TYPE + COMMENT_TYPE + doctorId + "/" + String.valueOf(prescription_id)
                + "?" + ACCESSTOKEN_INPUT + accessToken);
    }

    public static String searchPrescriptionNotes(String doctorId,String accessToken){
        // Same base path without a prescription id, giving
        // "doctor/comment/{doctorId}?accessToken=...".
        return (SERVER_URL + DOCTOR_TYPE + COMMENT_TYPE + doctorId + "?" + ACCESSTOKEN_INPUT + accessToken);
    }

    public static String searchPrescriptionNotesById(String doctorId, int prescription_id, String accessToken){
        return (SERVER_URL + DOCTOR_TYPE + COMMENT_TYPE + doctorId + "/" + String.valueOf(prescription_id)
                + "?" + ACCESSTOKEN_INPUT + accessToken);
    }

    public static String modifyPrescriptionNotes(String doctorId, int prescription_id, String accessToken){
        return (SERVER_URL + DOCTOR_TYPE + COMMENT_TYPE + doctorId + "/" + String.valueOf(prescription_id)
                + "?" + ACCESSTOKEN_INPUT + accessToken);
    }

    public static String deletePrescriptionNotes(String doctorId, int prescription_id, String accessToken){
        return (SERVER_URL + DOCTOR_TYPE + COMMENT_TYPE + doctorId + "/" + String.valueOf(prescription_id)
                + "?" + ACCESSTOKEN_INPUT + accessToken);
    }

    public static String getPrescriptionById(String id,  String prescriptionName) {
        // Needs no token, and sends the id as "uuid" with the name after it.
        return SERVER_URL + PRESCRIPTION_TYPE + "getone?" + "uuid=" + id + "&name=" + prescriptionName;
    }
    public static String searchSymptomHint(String keyword){
        // Appends the keyword directly after "input=", and sends no token to the lookup base.
        return JDT_SERVER_URL+"symptom/hint?input="+keyword;
    }

    public static String searchDrugs(String keyword){
        return JDT_SERVER_URL+"drug/hint?input="+keyword;
    }

    public static String searchRelativeSymptomHint(){
        // Returns a URL ending in "input=", so the caller appends the value.
        return JDT_SERVER_URL+"symptom/association?input=";
    }

    public static String searchRelativeDrugs(){
        return JDT_SERVER_URL+"drug/association?input=";
    }

    public static String searchJDTSymptomsData(int page){
        // The sources value is a fixed bracketed, quoted list of two names inserted as is. The URL
        // ends in "symptoms=" so that the caller can append the symptom value after the page.
        return JDT_SERVER_URL+"jingfangs/search?sources=[\"《伤寒论》\",\"《金匮》\"]&page="+String.valueOf(page)+"&symptoms=";
    }

    public static String searchJDTDrugsData(int page){
        // Same as searchJDTSymptomsData except that the trailing parameter is "drugs=".
        return JDT_SERVER_URL+"jingfangs/search?sources=[\"《伤寒论》\",\"《金匮》\"]&page="+String.valueOf(page)+"&drugs=";
    }
    public static String searchJDTPrescriptionByDrug(int page){
        // Page comes first, and the URL ends in "input=" for the caller's value.
        return JDT_SERVER_URL+"search/presc/drug/multi?page="+String.valueOf(page)+"&input=";
    }
    public static String searchJDTPrescriptionBySymptom(int page){
        return JDT_SERVER_URL+"search/symptom/multi?page="+String.valueOf(page)+"&input=";
    }
    public static String searchJDTOldBooks(){
        // Fixed path with no parameters.
        return JDT_SERVER_URL+"book/name";
    }
    public static String searchJDTMedicalBooks(){
        return JDT_SERVER_URL+"drug/name";
    }
    public static String searchJDTOldBooksDetail(String bookname){
        // Appends bookname directly after "input=", with no encoding.
        return JDT_SERVER_URL+"book/content?input="+bookname;
    }
    public static String searchJDTMedicalBooksDetail(String bookname){
        // Sends the name under "input=" on the "drug/info" path.
        return JDT_SERVER_URL+"drug/info?input="+bookname;
    }
}
