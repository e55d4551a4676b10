/*
 * Part of the stub server (stubs/): the small in-memory stand-in for the app's backend, which can't be had.
 * Drugs: server.md §2.23 (search) and §2.24 (price at a pharmacy).
 */
package com.tallevia.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Collection "drugs" ({drugId, drugName, code (pinyin initials), tempType ZCY/ZCNY, unitNum, maxNum,
 * measureUnit, unitStandard, drugusage}) and table "prices" (pharmacy id -> drug id -> unit price).
 */
final class Drugs {

    private final Store store;

    Drugs(Store store) {
        this.store = store;
    }

    void register(StubServer server) {
        server.route("bd/recipel/drug/list", this::list);
        server.route("bd/recipel/drug/get/totalPrice", this::totalPrice);
    }

    /** §2.23: drugs of the kind tempType names whose initials start with code or whose name holds it. */
    private Reply list(Request request) {
        String code = request.param("code").toLowerCase();
        JsonArray data = new JsonArray();
        for (JsonObject drug : store.list("drugs")) {
            if (Store.str(drug, "tempType").equals(request.param("tempType", "ZCY"))
                    && (Store.str(drug, "code").startsWith(code) || Store.str(drug, "drugName").contains(code))) {
                data.add(Store.pick(drug, "drugId", "drugName", "unitNum", "maxNum", "measureUnit", "unitStandard",
                        "drugusage", "notes", "decoType1", "decoType2", "decoType3", "decoType1Time"));
            }
        }
        return Reply.ok(data).with("total", data.size());
    }

    /** §2.24: one dose of drugArray at pharmacyId, Σ unitNum × unit price; drugs it lacks go to ids and msg. */
    private Reply totalPrice(Request request) {
        JsonObject prices = store.table("prices");
        String pharmacyId = request.param("pharmacyId");
        if (prices == null || !prices.has(pharmacyId)) {
            return Reply.fail("请先选择药房");
        }
        JsonObject table = prices.getAsJsonObject(pharmacyId);
        BigDecimal total = BigDecimal.ZERO;
        List<String> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(request.param("drugArray", "[]")).getAsJsonArray()) {
            String id = Store.str(e.getAsJsonObject(), "drugId");
            if (table.has(id)) {
                total = total.add(table.get(id).getAsBigDecimal().multiply(e.getAsJsonObject().get("unitNum").getAsBigDecimal()));
            } else {
                JsonObject drug = store.first("drugs", d -> Store.str(d, "drugId").equals(id));
                ids.add(id);
                names.add(drug == null ? id : Store.str(drug, "drugName"));
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("drugTotalPrice", total.setScale(2, RoundingMode.HALF_UP).toPlainString());
        data.addProperty("msg", names.isEmpty() ? "" : "该药房缺少：" + String.join("、", names));
        data.addProperty("ids", String.join(",", ids));
        return Reply.ok(data);
    }
}
