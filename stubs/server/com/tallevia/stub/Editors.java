/*
 * Part of the stub server (stubs/): the small in-memory stand-in for the app's backend, which can't be had.
 * Prescription editors: server.md §2.8, §2.18-§2.22, §2.28.
 */
package com.tallevia.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

/**
 * Tables "dicts" (type -> [{code, value}]) and "pillTypes" (pharmacy id -> [{code, value}]); collections
 * "conversion" (the §2.8 list), "templateGroups" ({groupId, groupName}), "templates" ({templateId,
 * templateName, dosageform, useRoute, pharmacyId, groupId, createTime, recipelInfoArray}) and
 * "prescriptions" (id, the §2.22 fields, tempItemArray, excipientsArray, groupName, drugTotalPrice at
 * pharmacyId, drugNames). Pharmacies and prices are the herbs area's "pharmacies" and "prices".
 */
final class Editors {

    /** §2.22 fields stored as sent. */
    private static final String[] FIELDS = {"recordId", "patientId", "wxId", "dosageform", "useRoute", "tempType",
            "hideRecipel", "name", "medicineTime", "pharmacyId", "drugIds", "totalNum", "dailyNum", "splitNum",
            "splitDay", "onceNum", "subDosageform", "avoid", "taboo", "medicineMethod", "decoction", "supplement",
            "tempName", "groupId"};

    private final Store store;

    Editors(Store store) {
        this.store = store;
    }

    void register(StubServer server) {
        server.route("bd/recipel/dict/list", this::dicts);
        server.route("bd/recipel/pharmacy/list", this::pharmacies);
        server.route("bd/sys/dosageform/pharmacy/list", this::pillTypes);
        server.route("bd/recipel/drug/conversion/proportion", r -> Reply.ok(list("list", store.list("conversion"))));
        server.route("bd/recipel/presc/onePresc", this::onePresc);
        server.route("bd/recipel/presc/onePresc/mobile", this::onePresc);
        server.route("bd/recipel/presc/updatePresc", this::save);
        server.route("bd/recipel/presc/updatePresc/mobile", this::save);
        server.route("bd/recipel/template/list", this::templates);
        server.route("bd/recipel/template/group/list", this::groups);
    }

    /** §2.18: the dictionary of one type; SoupML also reads total. */
    private Reply dicts(Request request) {
        JsonElement data = store.table("dicts").get(request.param("type"));
        JsonArray list = data == null ? new JsonArray() : data.getAsJsonArray();
        return Reply.ok(list).with("total", list.size());
    }

    /** §2.19: the pharmacies serving dosageform ("" = patent medicine). */
    private Reply pharmacies(Request request) {
        JsonArray list = new JsonArray();
        for (JsonObject p : store.list("pharmacies")) {
            if (p.getAsJsonArray("dosageforms").contains(new JsonPrimitive(request.param("dosageform")))) {
                list.add(Store.pick(p, "id", "name", "remark", "introduce", "isKLJ"));
            }
        }
        return Reply.ok(list("list", list));
    }

    /** §2.20: the pill types pharmacyId makes. */
    private Reply pillTypes(Request request) {
        JsonElement data = store.table("pillTypes").get(request.param("pharmacyId"));
        return Reply.ok(data == null ? new JsonArray() : data);
    }

    /** §2.21: a saved prescription as §2.22 stored it. */
    private Reply onePresc(Request request) {
        JsonObject presc = store.first("prescriptions", p -> Store.str(p, "id").equals(request.param("id")));
        return presc == null ? Reply.fail("处方不存在") : Reply.ok(presc);
    }

    /**
     * §2.22: creates (id "") or updates the prescription; saveAsTemp=1 also stores its herbs as template
     * tempName in group groupId.
     */
    private Reply save(Request request) {
        JsonArray items = JsonParser.parseString(request.param("tempItem", "[]")).getAsJsonArray();
        if (items.size() == 0) {
            return Reply.fail("请添加药材");
        }
        String id = request.param("id");
        JsonObject presc = store.first("prescriptions", p -> Store.str(p, "id").equals(id));
        if (presc == null) {
            if (!id.isEmpty()) {
                return Reply.fail("处方不存在");
            }
            presc = store.add("prescriptions", new JsonObject());
            presc.addProperty("id", store.newId("rx"));
        }
        for (String field : FIELDS) {
            presc.addProperty(field, request.param(field));
        }
        String pharmacyId = request.param("pharmacyId");
        JsonObject group = store.first("templateGroups", g -> Store.str(g, "groupId").equals(request.param("groupId")));
        presc.addProperty("tempId", Store.str(presc, "id"));
        presc.addProperty("groupName", group == null ? "" : Store.str(group, "groupName"));
        presc.addProperty("drugTotalPrice", Drugs.price(store, pharmacyId, items));
        presc.add("tempItemArray", items);
        presc.add("excipientsArray", Plasters.pastes(request.param("excipients", "[]")));
        StringBuilder names = new StringBuilder();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            names.append(names.length() == 0 ? "" : "，").append(Store.str(item, "drugName")).append(' ')
                    .append(item.get("unitNum").getAsBigDecimal().stripTrailingZeros().toPlainString())
                    .append(Store.str(item, "measureUnit"));
        }
        presc.addProperty("drugNames", names.toString());
        if (request.param("saveAsTemp").equals("1")) {
            JsonObject template = new JsonObject();
            template.addProperty("templateId", store.newId("t"));
            template.addProperty("templateName", request.param("tempName"));
            for (String field : new String[]{"dosageform", "useRoute", "pharmacyId", "groupId"}) {
                template.addProperty(field, request.param(field));
            }
            template.addProperty("createTime", System.currentTimeMillis());
            template.add("recipelInfoArray", items.deepCopy());
            store.add("templates", template);
        }
        return Reply.ok(Store.pick(presc, "id"), "保存成功");
    }

    /** §2.28: the templates of dosageform, each priced at pharmacyId (its own pharmacy when absent). */
    private Reply templates(Request request) {
        JsonArray list = new JsonArray();
        for (JsonObject t : store.list("templates")) {
            if (Store.str(t, "dosageform").equals(request.param("dosageform"))) {
                JsonObject item = t.deepCopy();
                item.addProperty("drugTotalPrice", Drugs.price(store, request.param("pharmacyId", Store.str(t, "pharmacyId")),
                        t.getAsJsonArray("recipelInfoArray")));
                list.add(item);
            }
        }
        return Reply.ok(list("list", list));
    }

    /** §2.28: the template groups as a dictionary, code = groupId, value = groupName. */
    private Reply groups(Request request) {
        JsonArray list = new JsonArray();
        for (JsonObject g : store.list("templateGroups")) {
            JsonObject item = new JsonObject();
            item.addProperty("code", Store.str(g, "groupId"));
            item.addProperty("value", Store.str(g, "groupName"));
            list.add(item);
        }
        return Reply.ok(list);
    }

    private static JsonObject list(String key, Object items) {
        JsonObject data = new JsonObject();
        data.add(key, Reply.GSON.toJsonTree(items));
        return data;
    }
}
