/*
 * Part of the stub server (stubs/): the small in-memory stand-in for the app's backend, which can't be had.
 * Transfer prescriptions: server.md §2.9, §2.13-§2.16a.
 */
package com.tallevia.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A transfer draft is a "records" entry (Records.java) with photoId "" and sent false. Collection "transfers":
 * the sent ones, {id, recordId, doctorId, doctorName, headimgUrl, patientId, patientName, createTime (display
 * text), status, statusName, statusName1, detailUrl}.
 */
final class Transfers {

    /** §2.14 header fields stored on the record as sent. */
    private static final String[] HEADER = {"hideRecipel", "slaverSymptom", "consFee", "hiddenCons"};
    private static final String[] FURTHER = {"furtherTimeType", "furtherDay", "bySelf"};
    /** DrugDetails fields copied from a saved prescription; avoid, taboo and medicineTime go as dictionary texts. */
    private static final String[] CARD = {"id", "pharmacyId", "decoction", "dailyNum", "drugTotalPrice", "onceNum",
            "tempName", "totalNum", "supplement", "tempId", "tempType", "medicineMethod", "dosageform", "useRoute",
            "splitNum", "groupId", "groupName", "hideRecipel", "name", "splitDay", "decoMake", "excipientsArray",
            "tempItemArray"};

    private final Store store;

    Transfers(Store store) {
        this.store = store;
    }

    void register(StubServer server) {
        server.route("bd/recipel/trans/presc/prescribe", this::prescribe);
        server.route("bd/recipel/presc/preview", this::preview);
        server.route("bd/recipel/presc/preview/detail", this::detail);
        server.route("bd/recipel/presc/update/furtherTime", this::furtherTime);
        server.route("bd/recipel/presc/post2user", this::post2user);
        server.route("bd/recipel/trans/list", this::list);
    }

    /** §2.13: the open draft of doctorId and the patient (patientId, else wxId), created on the first call. */
    private Reply prescribe(Request request) {
        String doctorId = request.param("doctorId");
        String patientId = request.param("patientId");
        String wxId = patientId.isEmpty() ? request.param("wxId") : "";
        JsonObject record = store.first("records", r -> Store.str(r, "photoId").isEmpty() && !r.get("sent").getAsBoolean()
                && Store.str(r, "doctorId").equals(doctorId) && Store.str(r, "patientId").equals(patientId)
                && Store.str(r, "wxId").equals(wxId));
        if (record == null) {
            record = Records.newRecord(store, doctorId, patientId, wxId, "");
        }
        return Reply.ok(Records.recordData(store, record));
    }

    private JsonObject draft(Request request) {
        return store.first("records", r -> Store.str(r, "id").equals(request.param("recordId")) && !r.get("sent").getAsBoolean());
    }

    /** §2.14: stores the header and follow-up on the draft; the preview id is the record id. */
    private Reply preview(Request request) {
        return store(request, "预览", HEADER, FURTHER);
    }

    /** §2.16: the follow-up of the draft. */
    private Reply furtherTime(Request request) {
        return store(request, "复诊时间已修改", FURTHER);
    }

    private Reply store(Request request, String msg, String[]... keys) {
        JsonObject record = draft(request);
        if (record == null) {
            return Reply.fail("处方不存在");
        }
        for (String[] group : keys) {
            for (String key : group) {
                record.addProperty(key, request.param(key));
            }
        }
        return Reply.ok(Store.pick(record, "id"), msg);
    }

    /** §2.15: the e-prescription of the draft, its cards built from its prescriptions. */
    private Reply detail(Request request) {
        JsonObject record = draft(request);
        if (record == null) {
            return Reply.fail("处方不存在");
        }
        JsonObject data = Store.pick(Records.recordData(store, record), "id", "bySelf", "furtherDay", "furtherTimeType",
                "slaverSymptom", "patientAge", "patientId", "patientName", "patientSex");
        data.add("createTime", record.get("createTime"));
        data.addProperty("furtherTime", 0);
        data.addProperty("masterSymptom", "");
        data.addProperty("doctorName", Store.str(doctor(record), "name"));
        data.addProperty("tel", "");
        JsonArray cards = new JsonArray();
        for (JsonObject p : prescriptions(record)) {
            JsonObject card = Store.pick(p, CARD);
            for (String key : new String[]{"avoid", "taboo", "medicineTime"}) {
                card.addProperty(key, texts(key.equals("medicineTime") ? "medicine_time" : key, Store.str(p, key)));
            }
            cards.add(card);
        }
        data.add("recipelInfoArray", cards);
        return Reply.ok(data);
    }

    /** §2.16a: sends the draft; it becomes a transfer and the next §2.13 opens a new draft. */
    private Reply post2user(Request request) {
        JsonObject record = draft(request);
        if (record == null || prescriptions(record).isEmpty()) {
            return Reply.fail("请先添加处方");
        }
        record.addProperty("sent", true);
        String name = Store.str(Records.recordData(store, record), "patientName");
        JsonObject wx = store.first("patients", p -> Store.str(p, "wxId").equals(Store.str(record, "wxId")));
        JsonObject transfer = new JsonObject();
        String id = store.newId("tr");
        transfer.addProperty("id", id);
        transfer.addProperty("recordId", Store.str(record, "id"));
        transfer.addProperty("doctorId", Store.str(record, "doctorId"));
        transfer.addProperty("doctorName", Store.str(doctor(record), "name"));
        transfer.addProperty("headimgUrl", Store.str(doctor(record), "headimgUrl"));
        transfer.addProperty("patientId", Store.str(record, "patientId"));
        transfer.addProperty("patientName", name.isEmpty() && wx != null ? Store.str(wx, "nickname") : name);
        transfer.addProperty("createTime", Store.now());
        transfer.addProperty("status", "UNPAY");
        transfer.addProperty("statusName", "待支付");
        transfer.addProperty("statusName1", "患者未读");
        transfer.addProperty("detailUrl", store.url("page/trans/" + id));
        store.add("transfers", transfer);
        return Reply.ok(null, "发送成功");
    }

    /** §2.9: the transfers, newest first, matching keywords on doctor or patient name; pages when pageNum is given. */
    private Reply list(Request request) {
        String keywords = request.param("keywords");
        List<JsonObject> found = store.list("transfers").stream()
                .filter(t -> Store.str(t, "doctorName").contains(keywords) || Store.str(t, "patientName").contains(keywords))
                .sorted(Comparator.comparing((JsonObject t) -> Store.str(t, "createTime")).reversed())
                .collect(Collectors.toList());
        JsonArray rows = new JsonArray();
        for (JsonObject t : request.page(found)) {
            rows.add(Store.pick(t, "createTime", "detailUrl", "doctorId", "doctorName", "headimgUrl", "id", "patientId",
                    "patientName", "status", "statusName", "statusName1"));
        }
        JsonObject data = new JsonObject();
        data.add("list", rows);
        return Reply.ok(data);
    }

    private JsonObject doctor(JsonObject record) {
        JsonObject doctor = store.first("doctors", d -> Store.str(d, "id").equals(Store.str(record, "doctorId")));
        return doctor == null ? new JsonObject() : doctor;
    }

    private List<JsonObject> prescriptions(JsonObject record) {
        return store.list("prescriptions").stream()
                .filter(p -> Store.str(p, "recordId").equals(Store.str(record, "id"))).collect(Collectors.toList());
    }

    /** "a1,a2," as the dictionary's texts, "辛辣，生冷". */
    private String texts(String type, String codes) {
        StringBuilder names = new StringBuilder();
        for (JsonElement e : store.table("dicts").getAsJsonArray(type)) {
            if (("," + codes + ",").contains("," + Store.str(e.getAsJsonObject(), "code") + ",")) {
                names.append(names.length() == 0 ? "" : "，").append(Store.str(e.getAsJsonObject(), "value"));
            }
        }
        return names.toString();
    }
}
