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
        JsonArray items = JsonParser.parseString(request.param("drugArray", "[]")).getAsJsonArray();
        List<String> drugIds = new ArrayList<>();
        for (JsonElement e : items) {
            drugIds.add(Store.str(e.getAsJsonObject(), "drugId"));
        }
        JsonObject data = lacking(store, pharmacyId, drugIds);
        data.addProperty("drugTotalPrice", price(store, pharmacyId, items));
        return Reply.ok(data);
    }

    /** One dose at pharmacyId: Σ unitNum × unit price over the drugs it stocks. */
    static String price(Store store, String pharmacyId, JsonArray items) {
        JsonObject prices = store.table("prices").getAsJsonObject(pharmacyId);
        BigDecimal total = BigDecimal.ZERO;
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            String drugId = Store.str(item, "drugId");
            if (prices != null && prices.has(drugId)) {
                total = total.add(prices.get(drugId).getAsBigDecimal().multiply(item.get("unitNum").getAsBigDecimal()));
            }
        }
        return total.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** {msg, ids}: the drugs of drugIds that pharmacyId (which has a price table) does not stock. */
    static JsonObject lacking(Store store, String pharmacyId, Iterable<String> drugIds) {
        JsonObject stock = store.table("prices").getAsJsonObject(pharmacyId);
        List<String> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (String id : drugIds) {
            if (!id.isEmpty() && !stock.has(id)) {
                JsonObject drug = store.first("drugs", d -> Store.str(d, "drugId").equals(id));
                ids.add(id);
                names.add(drug == null ? id : Store.str(drug, "drugName"));
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("msg", names.isEmpty() ? "" : "该药房缺少：" + String.join("、", names));
        data.addProperty("ids", String.join(",", ids));
        return data;
    }
}
