/*
 * Part of the stub server (stubs/): the small in-memory stand-in for the app's backend, which can't be had.
 * Records: server.md §2.4-§2.7.
 */
package com.tallevia.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Collection "photos" (the doctors' prescription photos, the Home list): {id (= photoId), recordId ("" until
 * first opened), doctorId, patientId, wxId, status (PASS, W, F, PAYED or ""), files (comma-joined URLs, or
 * null), rejectRemark, createTime (display text)}. Collection "records" (§3): {id, doctorId, patientId, wxId,
 * photoId, slaverSymptom, consFee, hiddenCons, hideRecipel, furtherTimeType, furtherDay, bySelf,
 * specificSysInquiryUrl, createTime (ms), sent}; its prescriptions are the editors' "prescriptions" with its
 * recordId. The patient of either is the "patients" entry with its patientId, else with its wxId.
 */
final class Records {

    private static final String[] PATIENT = {"patientName", "patientMobile", "patientSex", "patientAge"};

    private final Store store;

    Records(Store store) {
        this.store = store;
    }

    void register(StubServer server) {
        server.route("bd/recipel/detail", this::detail);
        server.route("bd/recipel/presc/prescribe", this::prescribe);
        server.route("bd/recipel/presc/prescribe/mobile", this::prescribe);
        server.route("bd/recipel/presc/deletePresc", this::deletePresc);
        server.route("bd/recipel/post2doctor", this::post2doctor);
    }

    /** A new record, with "" for every text field. */
    static JsonObject newRecord(Store store, String doctorId, String patientId, String wxId, String photoId) {
        JsonObject record = new JsonObject();
        record.addProperty("id", store.newId("rec"));
        record.addProperty("doctorId", doctorId);
        record.addProperty("patientId", patientId);
        record.addProperty("wxId", wxId);
        record.addProperty("photoId", photoId);
        for (String key : new String[]{"slaverSymptom", "consFee", "hiddenCons", "hideRecipel", "furtherTimeType",
                "furtherDay", "bySelf", "specificSysInquiryUrl"}) {
            record.addProperty(key, "");
        }
        record.addProperty("createTime", System.currentTimeMillis());
        record.addProperty("sent", false);
        return store.add("records", record);
    }

    /** §2.5 RecordData of a record: its fields, its patient and its prescriptions as rows. */
    static JsonObject recordData(Store store, JsonObject record) {
        JsonObject data = Store.pick(record, "id", "patientId", "consFee", "furtherDay", "bySelf", "hiddenCons",
                "hideRecipel", "furtherTimeType", "furtherTime", "specificSysInquiryUrl", "slaverSymptom", "jsonStr",
                "specificSysInquiry");
        addPatient(store, data, Store.str(record, "patientId"), Store.str(record, "wxId"));
        JsonArray rows = new JsonArray();
        for (JsonObject p : store.list("prescriptions")) {
            if (Store.str(p, "recordId").equals(Store.str(record, "id"))) {
                rows.add(Store.pick(p, "id", "dosageform", "useRoute", "tempType", "drugNames", "code", "value"));
            }
        }
        data.add("prescInfoArray", rows);
        return data;
    }

    private static void addPatient(Store store, JsonObject data, String patientId, String wxId) {
        JsonObject patient = store.first("patients", p -> patientId.isEmpty()
                ? !wxId.isEmpty() && Store.str(p, "wxId").equals(wxId) : Store.str(p, "patientId").equals(patientId));
        for (String key : PATIENT) {
            data.addProperty(key, patient == null ? "" : Store.str(patient, key));
        }
    }

    private JsonObject photo(Request request) {
        String id = request.param("photoId", request.param("id"));
        return store.first("photos", p -> Store.str(p, "id").equals(id));
    }

    /** §2.4: a photo record with its patient; files null when it has none. */
    private Reply detail(Request request) {
        JsonObject photo = photo(request);
        if (photo == null) {
            return Reply.fail("记录不存在");
        }
        JsonObject data = Store.pick(photo, "id", "patientId", "consFee", "hiddenCons", "remark", "rejectRemark", "telphone");
        addPatient(store, data, Store.str(photo, "patientId"), Store.str(photo, "wxId"));
        data.add("files", photo.get("files"));
        return Reply.ok(data);
    }

    /** §2.5: the record of a photo, created on the first call. */
    private Reply prescribe(Request request) {
        JsonObject photo = photo(request);
        if (photo == null) {
            return Reply.fail("记录不存在");
        }
        JsonObject record = store.first("records", r -> Store.str(r, "id").equals(Store.str(photo, "recordId")));
        if (record == null) {
            record = newRecord(store, Store.str(photo, "doctorId"), Store.str(photo, "patientId"),
                    Store.str(photo, "wxId"), Store.str(photo, "id"));
            photo.addProperty("recordId", Store.str(record, "id"));
        }
        return Reply.ok(recordData(store, record));
    }

    /** §2.7: removes prescription recipelId from record recordId. */
    private Reply deletePresc(Request request) {
        JsonObject presc = store.first("prescriptions", p -> Store.str(p, "id").equals(request.param("recipelId"))
                && Store.str(p, "recordId").equals(request.param("recordId")));
        return presc != null && store.remove("prescriptions", presc) ? Reply.ok(null, "删除成功") : Reply.fail("删除失败");
    }

    /** §2.6: sends a record with prescriptions and a patient to the doctor; its photo turns W. */
    private Reply post2doctor(Request request) {
        JsonObject photo = photo(request);
        JsonObject record = store.first("records", r -> Store.str(r, "id").equals(request.param("recordId")));
        if (photo == null || record == null) {
            return Reply.fail("记录不存在");
        }
        if (!request.has("patientId") && !request.has("wxId")) {
            return Reply.fail("请选择患者！");
        }
        if (store.first("prescriptions", p -> Store.str(p, "recordId").equals(Store.str(record, "id"))) == null) {
            return Reply.fail("请先添加处方");
        }
        for (String key : new String[]{"patientId", "wxId"}) {
            record.addProperty(key, request.param(key));
            photo.addProperty(key, request.param(key));
        }
        record.addProperty("slaverSymptom", request.param("slaverSymptom"));
        photo.addProperty("status", "W");
        return Reply.ok(null, "发送成功");
    }
}
