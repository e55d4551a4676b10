/*
 * Part of the stub server (stubs/): the small in-memory stand-in for the app's backend, which can't be had.
 * Patients: server.md §2.17 (find or create).
 */
package com.tallevia.stub;

import com.google.gson.JsonObject;

/**
 * Collection "patients": one object per patient of one doctor (doctorId), with patientId, wxId, nickname,
 * patientName, patientMobile, patientSex, patientAge, patientHeadUrl, createTime. A WeChat-only patient has
 * patientId "" and a wxId.
 */
final class Patients {

    private final Store store;

    Patients(Store store) {
        this.store = store;
    }

    void register(StubServer server) {
        server.route("bd/recipel/patient/findByMobileAndName", this::findByMobileAndName);
    }

    /** §2.17: the patient of doctorId ("" when absent) with this mobile and name, else a new one. */
    private Reply findByMobileAndName(Request request) {
        String name = request.param("name").trim();
        String mobile = request.param("mobile").trim();
        String doctorId = request.param("doctorId");
        if (name.isEmpty() || mobile.isEmpty()) {
            return Reply.fail("请填写患者姓名和手机号");
        }
        JsonObject patient = store.first("patients", p -> Store.str(p, "doctorId").equals(doctorId)
                && !Store.str(p, "patientId").isEmpty()
                && Store.str(p, "patientName").equals(name)
                && Store.str(p, "patientMobile").equals(mobile));
        String msg = "已找到患者";
        if (patient == null) {
            patient = new JsonObject();
            patient.addProperty("doctorId", doctorId);
            patient.addProperty("patientId", store.newId("p"));
            patient.addProperty("wxId", "");
            patient.addProperty("nickname", "");
            patient.addProperty("patientName", name);
            patient.addProperty("patientMobile", mobile);
            patient.addProperty("patientSex", request.param("sex"));
            patient.addProperty("patientAge", request.param("age"));
            patient.addProperty("patientHeadUrl", "");
            patient.addProperty("createTime", Store.now());
            store.add("patients", patient);
            msg = "创建成功";
        }
        return Reply.ok(Store.pick(patient, "patientName", "patientMobile", "patientId", "patientAge", "patientSex"), msg);
    }
}
