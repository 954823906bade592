package com.gartenex.android.mvp.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gartenex.android.AppTest;
import com.gartenex.android.constant.UrlConstants;
import com.gartenex.android.mvp.bean.response.AgendaResponseBean;
import com.gartenex.android.mvp.bean.response.DoctorDetailResponseBean;
import com.gartenex.android.mvp.bean.response.GetOneRelationByPidResponseBean;
import com.gartenex.android.mvp.bean.response.LoginVerifyResponseBean;
import com.gartenex.android.mvp.bean.response.PatientDetailResponseBean;
import com.gartenex.android.mvp.bean.response.PatientRelationResponseBean;
import com.gartenex.android.mvp.view.AgendaView;
import com.gartenex.android.mvp.view.DoctorView;
import com.gartenex.android.mvp.view.LoginView;
import com.gartenex.android.mvp.view.PatientRelationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The presenters with their real models against the stand-in: envelopes parsed, error msgs passed on. */
public class PresenterReplyTest extends AppTest {

    /** What a view was last handed. */
    static class Reply<T> {
        boolean called;
        T data;
        int status;
        String msg;

        void set(T data, int status, String msg) {
            this.called = true;
            this.data = data;
            this.status = status;
            this.msg = msg;
        }
    }

    static class Views implements LoginView, DoctorView, PatientRelationView {
        final Reply<LoginVerifyResponseBean> login = new Reply<LoginVerifyResponseBean>();
        final Reply<DoctorDetailResponseBean> doctor = new Reply<DoctorDetailResponseBean>();
        final Reply<List<PatientRelationResponseBean>> relations = new Reply<List<PatientRelationResponseBean>>();

        public void login(String tag, LoginVerifyResponseBean bean, int code, String msg) {
            login.set(bean, code, msg);
        }

        public void setDoctorDetail(String tag, DoctorDetailResponseBean bean, int code, String msg) {
            doctor.set(bean, code, msg);
        }

        public void modifyDoctorDetail(String tag, DoctorDetailResponseBean bean, int code, String msg) {
        }

        public void modifyPasswordDetail(String tag, DoctorDetailResponseBean bean, int code, String msg) {
        }

        public void getAllRelation(String tag, List<PatientRelationResponseBean> list, int code, String msg) {
            relations.set(list, code, msg);
        }

        public void getOneRelation(String tag, PatientRelationResponseBean bean, int code, String msg) {
        }

        public void deleteGroup(String tag, List<PatientRelationResponseBean> list, int code, String msg) {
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
    }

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

    /** An agenda request answered with a non-2xx, or that cannot connect, reaches its view with the error. */
    @Test
    public void aFailedAgendaRequestReachesItsViewWithTheError() {
        AgendaReplies v = new AgendaReplies();
        String any = UrlConstants.getAllAgendaUrl("u", "t");
        String notFound = any.substring(0, any.indexOf("/api/v0/") + 8);
        new AgendaPresenter(v).searchAgendaById(notFound);
        new AgendaPresenter(v).searchAgendaByTime(notFound);
        new AgendaPresenter(v).deleteAgendaById("http://127.0.0.1:1/");
        await("the three replies", () -> v.byId.called && v.byTime.called && v.delete.called);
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
        JsonObject session = row("sessions", "accessToken", v.login.data.getAccessToken());
        assertEquals(session.get("id").getAsInt(), v.login.data.getId());
        JsonObject me = row("doctors", "phone", PHONE);
        String uid = me.get("uid").getAsString();
        assertEquals(uid, v.login.data.getUid());
        assertEquals(me.get("status").getAsBoolean(), v.login.data.getStatus());
        String token = v.login.data.getAccessToken();

        new DoctorPresenter(v).loadDoctor(UrlConstants.getDoctorUrl(uid, token));
        await("the doctor reply", () -> v.doctor.called);
        DoctorDetailResponseBean d = v.doctor.data;
        assertEquals(me.get("realName").getAsString(), d.getRealName());
        JsonObject hospital = row("hospitals", "id", me.getAsJsonObject("hospital").get("id").getAsString());
        assertEquals(hospital.get("hospitalName").getAsString(), d.getHospital().getHospitalName());
        JsonArray busy = me.getAsJsonArray("busyDays");
        assertEquals(busy.size(), d.getBusyDays().size());
        assertEquals(busy.get(0).getAsJsonObject().get("weekday").getAsString(), d.getBusyDays().get(0).getWeekday());
        assertEquals(busy.get(0).getAsJsonObject().get("daypart").getAsString(), d.getBusyDays().get(0).getDaypart());
        assertEquals(me.getAsJsonArray("projectTypes").size(), d.getProjectTypes().size());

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
            JsonObject rel = mine.get(r.getPatient().getId());
            JsonObject patient = row("patients", "id", r.getPatient().getId());
            assertEquals(rel.get("id").getAsInt(), r.getId());
            assertEquals(rel.getAsJsonArray("groupNames").size(), r.getGroupNames().size());
            assertEquals(patient.get("realname").getAsString(), r.getPatient().getRealname());
            assertEquals(patient.get("birthday").getAsLong(), r.getPatient().getBirthday());
        }
    }

    @Test
    public void aRefusedTokenReachesTheViewAsItsMsgForObjectAndListReplies() {
        Views v = new Views();
        String uid = row("doctors", "phone", PHONE).get("uid").getAsString();
        new DoctorPresenter(v).loadDoctor(UrlConstants.getDoctorUrl(uid, "stale"));
        new PatientRelationPresenter(v).getAllRelation(UrlConstants.getAllPatientRelationUrl(uid, "stale", 1000));
        await("both replies", () -> v.doctor.called && v.relations.called);
        assertEquals("invalid accessToken", v.doctor.msg);
        assertTrue(v.doctor.status < 200 || v.doctor.status >= 300);
        assertNull(v.doctor.data);
        assertEquals("invalid accessToken", v.relations.msg);
        assertTrue(v.relations.status < 200 || v.relations.status >= 300);
        assertNull(v.relations.data);
    }
}
