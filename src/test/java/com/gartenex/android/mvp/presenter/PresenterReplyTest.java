/*
 * Drives each presenter with its real model over HTTP against the local server from AppTest, and
 * checks what reaches the view: parsed beans for good replies, and status 0 with a message for
 * refused connections, non-2xx replies and bodies that do not parse. Small recorder classes
 * implement the view interfaces and keep the arguments of each callback a test checks; callbacks
 * no test checks are left empty. Expected values are read back from the server's tables through
 * row and server.table, so the assertions follow whatever data the server holds. Where two
 * requests overlap, a test first polls the shared OkHttpInstance dispatcher until no call is
 * running or queued, so both replies are in before the main thread delivers either. Only then does
 * it wait on the recorded callbacks with await.
 */
package com.gartenex.android.mvp.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.gartenex.android.AppTest;
import com.gartenex.android.constant.UrlConstants;
import com.gartenex.android.mvp.bean.response.AgendaResponseBean;
import com.gartenex.android.mvp.bean.response.DoctorDetailResponseBean;
import com.gartenex.android.mvp.bean.request.DoctorDetailModifyRequestBean;
import com.gartenex.android.mvp.bean.request.HospitalRequestBean;
import com.gartenex.android.mvp.bean.response.GetOneRelationByPidResponseBean;
import com.gartenex.android.mvp.bean.response.HospitalResponseBean;
import com.gartenex.android.mvp.bean.response.LoginVerifyResponseBean;
import com.gartenex.android.mvp.bean.request.PatientRecordRequestBean;
import com.gartenex.android.mvp.bean.response.PatientDetailResponseBean;
import com.gartenex.android.mvp.bean.response.PatientRecordResponseBean;
import com.gartenex.android.mvp.bean.response.PatientRelationResponseBean;
import com.gartenex.android.mvp.bean.response.RecordCountInfoResponseBean;
import com.gartenex.android.mvp.model.impl.OkHttpInstance;
import com.gartenex.android.mvp.view.AgendaView;
import com.gartenex.android.mvp.view.DoctorView;
import com.gartenex.android.mvp.view.HospitalView;
import com.gartenex.android.mvp.bean.response.CampaignResponseBean;
import com.gartenex.android.mvp.bean.response.JDTDataBean;
import com.gartenex.android.mvp.bean.response.JDTPrescriptionBean;
import com.gartenex.android.mvp.bean.response.PrescriptionNoteResponseBean;
import com.gartenex.android.mvp.bean.response.PrescriptionResponseBean;
import com.gartenex.android.mvp.view.CampaignView;
import com.gartenex.android.mvp.view.JDTPrescriptionView;
import com.gartenex.android.mvp.view.JDTSearchPrescriptionView;
import com.gartenex.android.mvp.view.JDTToolsView;
import com.gartenex.android.mvp.view.LoginView;
import com.gartenex.android.mvp.view.PatientRecordView;
import com.gartenex.android.mvp.view.PatientRelationView;
import com.gartenex.android.mvp.view.PrescriptionView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.squareup.okhttp.Dispatcher;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The presenters with their real models against the stand-in: envelopes parsed, error msgs passed on. */
public class PresenterReplyTest extends AppTest {

    /** What a view was last handed. */
    static class Reply<T> {
        /**
         * Set on any call, so a test can tell a callback that came with null data from one that
         * never came.
         */
        boolean called;
        T data;
        /**
         * Holds the code argument as the view got it; the failure tests expect 0 here for refused,
         * non-2xx and unparsable replies.
         */
        int status;
        String msg;

        /**
         * Each call overwrites all four fields, so a Reply keeps only the last callback; each test
         * gives each request its own Reply or its own recorder.
         */
        void set(T data, int status, String msg) {
            this.called = true;
            this.data = data;
            this.status = status;
            this.msg = msg;
        }
    }

    /**
     * One object serves the login, doctor, relation and hospital presenters, so one test can fire
     * several of them and await all replies together.
     */
    static class Views implements LoginView, DoctorView, PatientRelationView, HospitalView {
        final Reply<LoginVerifyResponseBean> login = new Reply<LoginVerifyResponseBean>();
        final Reply<HospitalResponseBean> created = new Reply<HospitalResponseBean>();
        final Reply<HospitalResponseBean> modified = new Reply<HospitalResponseBean>();
        final Reply<DoctorDetailResponseBean> doctor = new Reply<DoctorDetailResponseBean>();
        final Reply<DoctorDetailResponseBean> edited = new Reply<DoctorDetailResponseBean>();
        final Reply<List<PatientRelationResponseBean>> relations = new Reply<List<PatientRelationResponseBean>>();
        /**
         * Kept apart from relations so a failed group delete and a failed relation list can be
         * asserted separately in the same test.
         */
        final Reply<List<PatientRelationResponseBean>> deletedGroup = new Reply<List<PatientRelationResponseBean>>();

        public void login(String tag, LoginVerifyResponseBean bean, int code, String msg) {
            login.set(bean, code, msg);
        }

        public void setDoctorDetail(String tag, DoctorDetailResponseBean bean, int code, String msg) {
            doctor.set(bean, code, msg);
        }

        public void modifyDoctorDetail(String tag, DoctorDetailResponseBean bean, int code, String msg) {
            edited.set(bean, code, msg);
        }

        /**
         * Callbacks left empty leave no trace, so a test that reaches one of them would time out
         * in await rather than fail an assertion.
         */
        public void modifyPasswordDetail(String tag, DoctorDetailResponseBean bean, int code, String msg) {
        }

        public void getAllRelation(String tag, List<PatientRelationResponseBean> list, int code, String msg) {
            relations.set(list, code, msg);
        }

        public void getOneRelation(String tag, PatientRelationResponseBean bean, int code, String msg) {
        }

        public void deleteGroup(String tag, List<PatientRelationResponseBean> list, int code, String msg) {
            deletedGroup.set(list, code, msg);
        }

        public void removePatientFromGroup(String tag, List<PatientRelationResponseBean> list, int code, String msg) {
        }

        public void createPatientGroup(String tag, List<PatientRelationResponseBean> list, int code, String msg) {
        }

        public void deleteOneRelation(String tag, int code) {
        }

        public void getNewPatientList(String tag, List<PatientDetailResponseBean> list, int code, String msg) {
        }

        public void getOneRelationByPid(String tag, GetOneRelationByPidResponseBean bean, int code, String msg) {
        }

        public void createHospital(String tag, HospitalResponseBean bean, int code, String msg) {
            created.set(bean, code, msg);
        }

        public void modifyHospital(String tag, HospitalResponseBean bean, int code, String msg) {
            modified.set(bean, code, msg);
        }
    }

    /** Record replies, with the raw body each view call was handed. */
    static class Records implements PatientRecordView {
        final Reply<List<PatientRecordResponseBean>> list = new Reply<List<PatientRecordResponseBean>>();
        final Reply<List<RecordCountInfoResponseBean>> counts = new Reply<List<RecordCountInfoResponseBean>>();
        final Reply<PatientRecordResponseBean> created = new Reply<PatientRecordResponseBean>();
        /**
         * Record the tag argument, which the overlap test reads as the raw reply body each
         * callback was handed.
         */
        String listBody, countsBody;

        public void createPatientRecord(String tag, PatientRecordResponseBean bean, int code, String msg) {
            created.set(bean, code, msg);
        }

        public void searchAllRecord(String tag, List<PatientRecordResponseBean> l, int code, String msg) {
            // The tag is stored before set, so by the time await sees list.called the body is
            // already in place.
            listBody = tag;
            list.set(l, code, msg);
        }

        public void modifyPatientRecord(String tag, PatientRecordResponseBean bean, int code, String msg) {
        }

        public void searchRecordById(String tag, PatientRecordResponseBean bean, int code, String msg) {
        }

        public void deleteRecordById(String tag, PatientRecordResponseBean bean, int code, String msg) {
        }

        public void getRecordCountInfo(String tag, List<RecordCountInfoResponseBean> l, int code, String msg) {
            countsBody = tag;
            counts.set(l, code, msg);
        }
    }

    @Test
    public void twoRecordRequestsAnsweredTogetherEachHandTheViewTheirOwnBody() throws Exception {
        // Signs in through AppTest's call helper and takes the access token from the JSON reply,
        // so the record URLs carry a session the server accepts.
        String token = call("GET", "doctor/validation?phone=" + PHONE + "&password=" + PASSWORD, null).get("accessToken").getAsString();
        Records v = new Records();
        PatientRecordPresenter p = new PatientRecordPresenter(v);
        p.searchAllRecord(UrlConstants.getAllPatientRecordUrl("1001", token, "diagnosis"));
        // Both requests go out on the same presenter before either reply is handled, which is the
        // overlap under test.
        p.getRecordCountInfo(UrlConstants.getPatientRecordGroupUrl("1001", token));
        // Both replies are in before the main thread hands either to the view.
        Dispatcher calls = OkHttpInstance.get().getDispatcher();
        // Polls every 20 ms until the dispatcher holds no running or queued call; there is no
        // deadline here, unlike the later overlap tests.
        while (calls.getRunningCallCount() + calls.getQueuedCallCount() > 0) {
            Thread.sleep(20);
        }
        await("both replies", () -> v.list.called && v.counts.called);
        assertEquals(200, v.list.status);
        assertTrue(v.listBody, v.listBody.contains("\"description\""));
        // Only the list body has "description" and only the counts body has "count" without it, so
        // a body handed to the wrong callback fails one of these checks.
        assertTrue(v.countsBody, v.countsBody.contains("\"count\"") && !v.countsBody.contains("\"description\""));
    }

    @Test
    public void aRefusedConnectionOrAnHttpErrorReachesTheView() {
        Records r = new Records();
        Views v = new Views();
        // Swapping "/api/v0/" for "/nowhere" keeps the server's host and port but leaves the API
        // path, so the reply is a 404 whose code the message must carry.
        new PatientRecordPresenter(r).createRecord(server.serverUrl().replace("/api/v0/", "/nowhere"), new PatientRecordRequestBean());
        // Port 1 on the loopback address is where the connection is expected to be refused, so no
        // HTTP status exists and only a non-null message is checked.
        new PatientRelationPresenter(v).getAllRelation("http://127.0.0.1:1/api/v0/relation");
        new PatientRelationPresenter(v).deleteGroupPatient(server.serverUrl().replace("/api/v0/", "/nowhere"));
        await("the failures", () -> r.created.called && v.relations.called && v.deletedGroup.called);
        // A failed delete still reaches deleteGroup, with status 0 and the 404 in its message.
        assertEquals(0, v.deletedGroup.status);
        assertTrue(v.deletedGroup.msg, v.deletedGroup.msg.contains("404"));
        assertEquals(0, r.created.status);
        assertNull(r.created.data);
        assertTrue(r.created.msg, r.created.msg.contains("404"));
        assertEquals(0, v.relations.status);
        assertNull(v.relations.data);
        assertNotNull(v.relations.msg);
    }

    /**
     * Records the agenda callbacks the failure test checks; delete has no bean, so its Reply is
     * typed Void and stores null data.
     */
    static class AgendaReplies implements AgendaView {
        final Reply<AgendaResponseBean> byId = new Reply<AgendaResponseBean>();
        final Reply<List<Integer>> byTime = new Reply<List<Integer>>();
        final Reply<Void> delete = new Reply<Void>();

        public void createAgenda(String tag, AgendaResponseBean bean, int code, String msg) {
        }

        public void searchAgendaById(String tag, AgendaResponseBean bean, int code, String msg) {
            byId.set(bean, code, msg);
        }

        public void modifyAgenda(String tag, AgendaResponseBean bean, int code, String msg) {
        }

        public void deleteAgendaById(String tag, int code, String msg) {
            delete.set(null, code, msg);
        }

        public void searchAgendaByTime(String tag, List<Integer> list, int code, String msg) {
            byTime.set(list, code, msg);
        }

        public void searchAllAgendaByTime(String tag, List<AgendaResponseBean> list, int code, String msg) {
        }
    }

    /** An agenda request answered with a non-2xx or an unparsable reply, or that cannot connect, reaches its view with the error. */
    @Test
    public void aFailedAgendaRequestReachesItsViewWithTheError() {
        AgendaReplies v = new AgendaReplies();
        String any = UrlConstants.getAllAgendaUrl("u", "t");
        // "/api/v0/" is 8 characters long, so the substring ends right after it; a URL such as
        // ".../api/v0/agenda?..." becomes ".../api/v0/", the bare API root, which the assertions
        // below expect to answer 404.
        String notFound = any.substring(0, any.indexOf("/api/v0/") + 8);
        new AgendaPresenter(v).searchAgendaById(notFound);
        new AgendaPresenter(v).searchAgendaByTime(notFound);
        // A refused connection, so the delete callback gets status 0 and a non-null message but no
        // HTTP code.
        new AgendaPresenter(v).deleteAgendaById("http://127.0.0.1:1/");
        // A reply whose data is no list of days does not parse.
        AgendaReplies unparsed = new AgendaReplies();
        // The login URL answers with a doctor sign-in object rather than a list of days, so the
        // reply arrives but parsing it fails.
        new AgendaPresenter(unparsed).searchAgendaByTime(UrlConstants.getLoginUrl(PHONE, PASSWORD));
        // Four separate flags, so each of the four requests must report once before any assertion
        // runs.
        await("the four replies", () -> v.byId.called && v.byTime.called && v.delete.called && unparsed.byTime.called);
        assertEquals(0, unparsed.byTime.status);
        assertNull(unparsed.byTime.data);
        assertNotNull(unparsed.byTime.msg);
        // The message of a non-2xx reply begins with "Unexpected code" and names the HTTP status.
        assertTrue(v.byId.msg, v.byId.msg.startsWith("Unexpected code") && v.byId.msg.contains("404"));
        assertEquals(0, v.byId.status);
        assertNull(v.byId.data);
        assertTrue(v.byTime.msg, v.byTime.msg.startsWith("Unexpected code"));
        assertNull(v.byTime.data);
        assertEquals(0, v.delete.status);
        assertNotNull(v.delete.msg);
    }

    @Test
    public void objectAndListRepliesAreParsedIntoTheirBeans() {
        Views v = new Views();
        new LoginPresenter(v).login(UrlConstants.getLoginUrl(PHONE, PASSWORD));
        await("the login reply", () -> v.login.called);
        assertEquals(200, v.login.status);
        // The bean's id is compared with the sessions row whose accessToken matches the token the
        // login handed back, not with the doctor's row.
        JsonObject session = row("sessions", "accessToken", v.login.data.getAccessToken());
        assertEquals(session.get("id").getAsInt(), v.login.data.getId());
        JsonObject me = row("doctors", "phone", PHONE);
        String uid = me.get("uid").getAsString();
        assertEquals(uid, v.login.data.getUid());
        // Gson reads the doctor's status as a boolean, so the bean's getStatus must return the
        // same boolean.
        assertEquals(me.get("status").getAsBoolean(), v.login.data.getStatus());
        String token = v.login.data.getAccessToken();

        new DoctorPresenter(v).loadDoctor(UrlConstants.getDoctorUrl(uid, token));
        await("the doctor reply", () -> v.doctor.called);
        DoctorDetailResponseBean d = v.doctor.data;
        assertEquals(me.get("realName").getAsString(), d.getRealName());
        // The doctor's embedded hospital holds only an id here; the name is looked up in the
        // hospitals table by that id.
        JsonObject hospital = row("hospitals", "id", me.getAsJsonObject("hospital").get("id").getAsString());
        assertEquals(hospital.get("hospitalName").getAsString(), d.getHospital().getHospitalName());
        JsonArray busy = me.getAsJsonArray("busyDays");
        assertEquals(busy.size(), d.getBusyDays().size());
        // Only the first busy day is compared field by field; the size check above covers the rest
        // of the list.
        assertEquals(busy.get(0).getAsJsonObject().get("weekday").getAsString(), d.getBusyDays().get(0).getWeekday());
        assertEquals(busy.get(0).getAsJsonObject().get("daypart").getAsString(), d.getBusyDays().get(0).getDaypart());
        assertEquals(me.getAsJsonArray("projectTypes").size(), d.getProjectTypes().size());

        // Keyed by patientId, so the size check assumes each patient has at most one relation row
        // for this doctor; a duplicate would shrink the map and fail the count.
        Map<String, JsonObject> mine = new HashMap<String, JsonObject>();
        for (JsonElement e : server.table("relations")) {
            if (uid.equals(e.getAsJsonObject().get("doctorUid").getAsString())) {
                mine.put(e.getAsJsonObject().get("patientId").getAsString(), e.getAsJsonObject());
            }
        }
        new PatientRelationPresenter(v).getAllRelation(UrlConstants.getAllPatientRelationUrl(uid, token, 1000));
        await("the relation list", () -> v.relations.called);
        assertEquals(200, v.relations.status);
        assertEquals(mine.size(), v.relations.data.size());
        for (PatientRelationResponseBean r : v.relations.data) {
            // Each parsed relation is matched to its table row by patient id, so the comparison
            // does not depend on the order of the reply.
            JsonObject rel = mine.get(r.getPatient().getId());
            JsonObject patient = row("patients", "id", r.getPatient().getId());
            assertEquals(rel.get("id").getAsInt(), r.getId());
            assertEquals(rel.getAsJsonArray("groupNames").size(), r.getGroupNames().size());
            assertEquals(patient.get("realname").getAsString(), r.getPatient().getRealname());
            // The birthday is compared as a long, the form both the table and the bean use.
            assertEquals(patient.get("birthday").getAsLong(), r.getPatient().getBirthday());
        }
    }

    @Test
    public void aRefusedTokenReachesTheViewAsItsMsgForObjectAndListReplies() {
        Views v = new Views();
        String uid = row("doctors", "phone", PHONE).get("uid").getAsString();
        // "stale" is not a token the server issued, so both requests are refused by the server
        // rather than by the network.
        new DoctorPresenter(v).loadDoctor(UrlConstants.getDoctorUrl(uid, "stale"));
        new PatientRelationPresenter(v).getAllRelation(UrlConstants.getAllPatientRelationUrl(uid, "stale", 1000));
        await("both replies", () -> v.doctor.called && v.relations.called);
        assertEquals("invalid accessToken", v.doctor.msg);
        // Only checked to be outside 200..299, since the code the server uses for a refused token
        // is not pinned here.
        assertTrue(v.doctor.status < 200 || v.doctor.status >= 300);
        assertNull(v.doctor.data);
        // The server's own message is passed on unchanged for list replies as well as for object
        // replies.
        assertEquals("invalid accessToken", v.relations.msg);
        assertTrue(v.relations.status < 200 || v.relations.status >= 300);
        assertNull(v.relations.data);
    }

    @Test
    public void failedAndNon2xxLoginAndHospitalRequestsReachTheViewWithStatus0() {
        String refused = "http://127.0.0.1:1/api/v0/";
        // Replacing "/api/v0/" with "/none/" keeps the host and port, so the server answers each
        // request with a non-2xx code.
        String notFound = server.serverUrl().replace("/api/v0/", "/none/");
        Views failed = new Views();
        Views non2xx = new Views();
        // The refused variant keeps a full sign-in path, so only the failed connection can explain
        // the error.
        new LoginPresenter(failed).login(refused + "doctor/validation?phone=" + PHONE + "&password=" + PASSWORD);
        new LoginPresenter(non2xx).login(notFound);
        new HospitalPresenter(failed).createHospital(refused + "hospital?accessToken=x", new HospitalRequestBean());
        new HospitalPresenter(non2xx).createHospital(notFound, new HospitalRequestBean());
        new HospitalPresenter(failed).modifyHospital(refused + "hospital/1?accessToken=x", new HospitalRequestBean());
        new HospitalPresenter(non2xx).modifyHospital(notFound, new HospitalRequestBean());
        await("every view told", () -> failed.login.called && non2xx.login.called && failed.created.called
                && non2xx.created.called && failed.modified.called && non2xx.modified.called);
        // The same three checks run over all six replies, whether they failed to connect or got a
        // non-2xx answer.
        for (Reply<?> r : new Reply<?>[] {failed.login, failed.created, failed.modified, non2xx.login, non2xx.created, non2xx.modified}) {
            assertEquals(0, r.status);
            assertNull(r.data);
            assertTrue(String.valueOf(r.msg), r.msg != null && !r.msg.isEmpty());
        }
        // Only the non-2xx login is held to the "Unexpected code" prefix; a refused connection has
        // some other non-empty message.
        assertTrue(non2xx.login.msg, non2xx.login.msg.startsWith("Unexpected code"));
    }

    @Test
    public void overlappingHospitalCreateAndModifyEachHandTheViewTheirOwnReply() throws Exception {
        String token = call("GET", "doctor/validation?phone=" + PHONE + "&password=" + PASSWORD, null).get("accessToken").getAsString();
        // The signed-in doctor's own hospital row, found through the id embedded in the doctor's
        // row.
        JsonObject mine = row("hospitals", "id", row("doctors", "phone", PHONE).getAsJsonObject("hospital").get("id").getAsString());
        HospitalRequestBean created = new HospitalRequestBean();
        created.setHospitalName("新建医院");
        created.setAddress("新建路1号");
        // The modify request sends the hospital's current name and address, so the row's values
        // stay the same and can be compared after the reply.
        HospitalRequestBean same = new HospitalRequestBean();
        same.setHospitalName(mine.get("hospitalName").getAsString());
        same.setAddress(mine.get("address").getAsString());

        Views v = new Views();
        HospitalPresenter p = new HospitalPresenter(v);
        p.createHospital(UrlConstants.getCreateHospitalUrl(token), created);
        p.modifyHospital(UrlConstants.getModifyHospitalUrl(mine.get("id").getAsInt(), token), same);
        // Both replies are in before the main thread hands either to the view.
        com.squareup.okhttp.Dispatcher calls = OkHttpInstance.get().getDispatcher();
        // Unlike the record test, the poll stops after 15 seconds even if calls remain, and await
        // then decides.
        long end = System.currentTimeMillis() + 15000;
        while (calls.getRunningCallCount() + calls.getQueuedCallCount() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        await("both replies", () -> v.created.called && v.modified.called);
        assertEquals("新建医院", v.created.data.getHospitalName());
        // A created hospital gets an id other than the existing one, while the modified reply
        // keeps it; a swapped reply fails one of these two checks.
        assertTrue(mine.get("id").getAsInt() != v.created.data.getId());
        assertEquals(mine.get("id").getAsInt(), v.modified.data.getId());
        assertEquals(mine.get("hospitalName").getAsString(), v.modified.data.getHospitalName());
    }

    @Test
    public void aPasswordWithUrlCharactersSignsInAndIsChanged() throws Exception {
        String phone = "13900000905";
        // Each of &, #, +, % and space has its own meaning in a URL, so sign-in and the password
        // change succeed only if the URL builders carry the password through unaltered.
        String password = "a&b#c+d%1 e";
        registerDoctor(phone, password);
        Views v = new Views();
        new LoginPresenter(v).login(UrlConstants.getLoginUrl(phone, password));
        await("the login reply", () -> v.login.called);
        // The view's message is used as the failure text, so a refused sign-in shows the server's
        // reason.
        assertEquals(v.login.msg, 200, v.login.status);

        DoctorDetailModifyRequestBean change = new DoctorDetailModifyRequestBean();
        change.setPassword("new-pass-9");
        // The old password goes in the URL and the new one in the request body.
        new DoctorPresenter(v).modifyDetail(UrlConstants.modifyDoctorPasswordUrl(v.login.data.getUid(),
                v.login.data.getAccessToken(), password), change);
        await("the change reply", () -> v.edited.called);
        assertEquals(v.edited.msg, 200, v.edited.status);
        // The change is confirmed in the server's doctors row rather than by the reply alone.
        assertEquals("new-pass-9", row("doctors", "phone", phone).get("password").getAsString());
    }

    /** What the failure-tested views were handed, one line a call. */
    static class Failures implements JDTToolsView, PrescriptionView, JDTPrescriptionView, JDTSearchPrescriptionView {
        /**
         * A synchronized list, so adds from the callbacks and the size read in the await condition
         * do not race.
         */
        final List<String> got = Collections.synchronizedList(new ArrayList<String>());

        public void searchOldBooks(String tag, List<List<String>> list) {
            got.add("oldBooks '" + tag + "' " + list);
        }

        public void searchBookDetail(String tag, String str) {
        }

        public void searchMedicalBooks(String tag, List<List<String>> list) {
        }

        public void searchMedicalBookDetail(String tag, String str) {
            got.add("medicalBookDetail '" + tag + "' " + str);
        }

        public void searchAllPrescription(String tag, List<PrescriptionResponseBean> list, int code, String msg) {
        }

        public void searchPrescriptionDetailById(String tag, PrescriptionResponseBean bean, int code, String msg) {
            // Logs the code and whether the message has the "Unexpected code" prefix, so the
            // expected line carries no port or path.
            got.add("prescription '" + tag + "' " + bean + " " + code + " " + msg.startsWith("Unexpected code"));
        }

        public void addPrescriptionNote(String tag, PrescriptionNoteResponseBean bean, int code, String msg) {
        }

        public void modifyPrescriptionNote(String tag, PrescriptionNoteResponseBean bean, int code, String msg) {
        }

        public void searchPrescriptionNoteById(String tag, List<PrescriptionNoteResponseBean> list, int code, String msg) {
        }

        public void deletePrescriptionNote(String tag, int code, String msg) {
            // Logs only whether a message came, since a refused connection's text is not fixed.
            got.add("deleteNote '" + tag + "' " + code + " " + (msg != null));
        }

        public void searchAllPrescriptionNote(String tag, List<PrescriptionNoteResponseBean> list, int code, String msg) {
        }

        public void getRelative(String tag, List<String> list, int code) {
        }

        public void getHint(String tag, List<String> list, int code) {
            got.add("hint '" + tag + "' " + list + " " + code);
        }

        public void getJDTData(String tag, List<JDTDataBean> list) {
            got.add("data '" + tag + "' " + list);
        }

        public void getPrescriptionBySymptom(String tag, List<JDTPrescriptionBean> list) {
        }

        public void getPrescriptionByDrugs(String tag, List<JDTPrescriptionBean> list) {
            got.add("byDrugs '" + tag + "' " + list);
        }
    }

    @Test
    public void aNotFoundReplyOrARefusedConnectionReachesTheViewAsAnEmptyReply() {
        // The bare server URL is the API root, which the expected lines show answering 404.
        String notFound = server.serverUrl();
        String refused = "http://127.0.0.1:1/";
        Failures v = new Failures();
        new JDTToolsPresenter(v).getOldBooks(notFound);
        new JDTToolsPresenter(v).getMedicalBookDetail(refused);
        new PrescriptionPresenter(v).searchPrescriptionById(notFound);
        new PrescriptionPresenter(v).deletePrescriptionNote(refused);
        new JDTPrescriptionPresenter(v).SearchHint(notFound);
        // An empty input list with an empty query still makes a request, which fails to connect.
        new JDTPrescriptionPresenter(v).SearchData(refused + "?q=", new ArrayList<String>());
        new JDTSearchPrescriptionPresenter(v).getPrescriptionByDrugs(notFound + "?input=", new ArrayList<String>());
        // Seven calls, so the wait ends once each of the seven requests has reported once.
        await("all seven replies", () -> v.got.size() == 7);
        // Replies come in any order, so the list is sorted before it is compared with the sorted
        // expected list.
        Collections.sort(v.got);
        assertEquals(Arrays.asList("byDrugs '' null", "data '' null", "deleteNote '' 0 true", "hint '' null 0",
                "medicalBookDetail '' null", "oldBooks '' null", "prescription '' null 0 true"), v.got);
    }

    @Test
    public void overlappingCampaignRequestsEachReachTheViewWithTheirOwnReply() {
        List<String> got = Collections.synchronizedList(new ArrayList<String>());
        CampaignPresenter campaigns = new CampaignPresenter(new CampaignView() {
            public void searchAllCampaign(String tag, List<CampaignResponseBean> list, int code, String msg, int requestType) {
                // Logs the requestType the view gets back next to the list size, so each reply can
                // be matched to the request that asked for it.
                got.add(requestType + ": " + list.size());
            }

            public void searchCampaignById(String tag, CampaignResponseBean bean, int code, String msg) {
            }
        });
        campaigns.searchAllCampaign(UrlConstants.getAllBannerCampaignUrl(true, 0, 4), 0);
        // The last argument, 0 or 1, is handed back to the view as requestType.
        campaigns.searchAllCampaign(UrlConstants.getAllBannerCampaignUrl(0, 10), 1);
        // Both replies are in before the main thread runs either posted task.
        com.squareup.okhttp.Dispatcher calls = com.gartenex.android.mvp.model.impl.OkHttpInstance.get().getDispatcher();
        long end = System.currentTimeMillis() + 15000;
        while (calls.getRunningCallCount() + calls.getQueuedCallCount() > 0 && System.currentTimeMillis() < end) {
            // Busy-waits with yield until the dispatcher is empty or 15 seconds pass.
            Thread.yield();
        }
        // Runs the tasks the two replies posted to the main looper, which is where
        // searchAllCampaign gets called.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        int banners = 0;
        for (JsonElement e : server.table("campaigns")) {
            // Counts the banner campaigns in the table to bound the first request's result.
            banners += e.getAsJsonObject().get("isBanner").getAsBoolean() ? 1 : 0;
        }
        Collections.sort(got);
        // The banner request returns at most 4 and the full list at most 10; with 6 campaigns of
        // which 3 are banners the expected lines are "0: 3" and "1: 6".
        assertEquals(Arrays.asList("0: " + Math.min(4, banners), "1: " + Math.min(10, server.table("campaigns").size())), got);
    }

    @Test
    public void overlappingUploadsEachReachTheViewAndAFailedOneToo() throws Exception {
        List<String> urls = new ArrayList<String>();
        List<Integer> statuses = new ArrayList<Integer>();
        List<String> msgs = new ArrayList<String>();
        // The view is given as a lambda over its one callback; a null bean is logged as a null
        // URL.
        FileUploadPresenter p = new FileUploadPresenter((json, bean, status, msg) -> {
            urls.add(bean == null ? null : bean.getUrl());
            statuses.add(status);
            msgs.add(msg);
        });
        // Two files in the app cache directory, each holding its own name as its content.
        File[] files = {new File(app().getCacheDir(), "t27-a.txt"), new File(app().getCacheDir(), "t27-b.txt")};
        for (File f : files) {
            Files.write(f.toPath(), f.getName().getBytes(StandardCharsets.UTF_8));
            // Both uploads start before any reply is handled, so they overlap.
            p.uploadFile(UrlConstants.getUploadFileUrl(f.getName()), f.getPath());
        }
        // Both replies are in before the main looper runs what they posted.
        com.squareup.okhttp.Dispatcher calls = com.gartenex.android.mvp.model.impl.OkHttpInstance.get().getDispatcher();
        for (long end = System.currentTimeMillis() + 15000; calls.getRunningCallCount() + calls.getQueuedCallCount() > 0
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        await("both uploads reported", () -> urls.size() == 2);
        Set<String> expected = new HashSet<String>();
        for (File f : files) {
            // The URL the server stored for each file name is what the view must have been handed.
            expected.add(row("files", "fileName", f.getName()).get("url").getAsString());
        }
        // Compared as sets because the two uploads may report in either order.
        assertEquals(expected, new HashSet<String>(urls));

        // Without a leading slash, ".../api/v0/" becomes ".../none", outside the API, so the
        // upload gets a non-2xx reply.
        p.uploadFile(server.serverUrl().replace("api/v0/", "none"), files[0].getPath());
        await("the refused upload reported", () -> urls.size() == 3);
        assertNull(urls.get(2));
        assertEquals(0, (int) statuses.get(2));
        // The third entry is this failed upload, because both earlier uploads had already reported
        // before it was sent.
        assertTrue(msgs.get(2), msgs.get(2).startsWith("Unexpected code"));
    }
}
