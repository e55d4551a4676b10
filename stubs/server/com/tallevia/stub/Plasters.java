/*
 * Part of the stub server (stubs/): the small in-memory stand-in for the app's backend, which can't be had.
 * Plasters: server.md §2.25 (pharmacy change) and §2.26 (excipients); §2.22 excipients as §2.21 Pastes.
 */
package com.tallevia.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.util.Arrays;

/**
 * Table "excipients" (pharmacy id -> [{drugId, drugName, unitNum:[amount texts]}]); a pharmacy missing
 * there carries none. Stock is the herbs area's "prices" table.
 */
final class Plasters {

    private final Store store;

    Plasters(Store store) {
        this.store = store;
    }

    void register(StubServer server) {
        server.route("bd/recipel/drug/excipient/list", this::excipients);
        server.route("bd/recipel/pharmacy/change", this::change);
    }

    /** §2.26: the excipients pharmacyId carries. */
    private Reply excipients(Request request) {
        JsonElement list = store.table("excipients").get(request.param("pharmacyId"));
        JsonObject data = new JsonObject();
        data.add("list", list == null ? new JsonArray() : list.deepCopy());
        return Reply.ok(data);
    }

    /** §2.25: can drugIds be had at pharmacyId; the ones it lacks go to ids and msg. */
    private Reply change(Request request) {
        String pharmacyId = request.param("pharmacyId");
        if (store.table("prices").getAsJsonObject(pharmacyId) == null) {
            return Reply.fail("药房不存在");
        }
        return Reply.ok(Drugs.lacking(store, pharmacyId, Arrays.asList(request.param("drugIds").split(","))), "切换成功");
    }

    /** §2.22 excipients as §2.21 Pastes: unitNum a number, 0 for "适量", the text kept in unitCount. */
    static JsonArray pastes(String excipients) {
        JsonArray list = new JsonArray();
        for (JsonElement e : JsonParser.parseString(excipients).getAsJsonArray()) {
            JsonObject item = Store.pick(e.getAsJsonObject(), "drugId", "drugName");
            String amount = Store.str(e.getAsJsonObject(), "unitNum");
            item.addProperty("unitNum", amount.matches("\\d+(\\.\\d+)?") ? new BigDecimal(amount) : BigDecimal.ZERO);
            item.addProperty("unitCount", amount);
            list.add(item);
        }
        return list;
    }
}
