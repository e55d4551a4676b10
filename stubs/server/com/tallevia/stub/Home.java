/*
 * Part of the stub server (stubs/): the small in-memory stand-in for the app's backend, which can't be had.
 * Home: server.md §2.1-§2.3, §2.10-§2.12.
 */
package com.tallevia.stub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Collection "users": the BD staff who log in, {id, mobile, password, name, city, token}. Collection "orders":
 * {orderNo, status (UNPAY, PAYED, DELIVERY, ACCEPT or REFUND), doctorId, patientId, pharmacyId, paymentPrice,
 * createTime (ms)}. Lists page by pageNum and pageSize when pageNum is given (Request.page).
 */
final class Home {

    /**
     * Maps each stored order status code to the label sent as orderStatus. Map.get gives null for
     * a code not listed here, and addProperty then stores a JSON null.
     */
    private static final Map<String, String> ORDER_STATUS = Map.of("UNPAY", "待支付", "PAYED", "已支付",
            "DELIVERY", "派送中", "ACCEPT", "已签收", "REFUND", "已退款");
    /**
     * The patient fields copied into each member row by Store.pick.
     */
    private static final String[] MEMBER = {"readStatus", "patientMobile", "patientName", "orderType", "patientSex",
            "patientRemark", "patientId", "hasCallPhone", "patientHeadUrl", "wxId", "hasRecipel", "imId", "createTime",
            "nickname", "patientAge", "status"};

    private final Store store;

    Home(Store store) {
        this.store = store;
    }

    void register(StubServer server) {
        server.route("bd/login/pass", this::login);
        // Logout keeps no session state and always answers success with null data.
        server.route("bd/logout", request -> Reply.ok(null, "已退出"));
        server.route("bd/recipel/bdlist", this::photos);
        server.route("bd/recipel/doctors", this::doctors);
        server.route("bd/doctor/member/list", this::members);
        server.route("bd/doctor/order/list", this::orders);
    }

    /** §2.1: the user with this mobile and password. */
    private Reply login(Request request) {
        // Mobile and password must both match exactly. The first user in the collection that
        // matches is returned.
        JsonObject user = store.first("users", u -> Store.str(u, "mobile").equals(request.param("mobile"))
                && Store.str(u, "password").equals(request.param("password")));
        return user == null ? Reply.fail("手机号或密码错误") : Reply.ok(Store.pick(user, "name", "mobile", "id", "token", "city"), "登录成功");
    }

    /** §2.3: the photo records whose doctor name, patient name or nickname holds keywords. */
    private Reply photos(Request request) {
        // contains("") is true, so an empty keywords lets every photo record through.
        String keywords = request.param("keywords");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject photo : store.list("photos")) {
            String patientId = Store.str(photo, "patientId");
            String wxId = Store.str(photo, "wxId");
            // Looks up the patient by patientId first, then by wxId for a WeChat-only patient. If
            // neither is set, an empty object is used, so the copies below need no null check.
            JsonObject patient = !patientId.isEmpty() ? byId("patients", "patientId", patientId)
                    : !wxId.isEmpty() ? byId("patients", "wxId", wxId) : new JsonObject();
            JsonObject row = Store.pick(photo, "id", "recordId", "doctorId", "patientId", "wxId", "status", "createTime", "rejectRemark");
            for (String key : new String[]{"patientName", "nickname", "patientHeadUrl"}) {
                row.addProperty(key, Store.str(patient, key));
            }
            // The doctor's name comes from the "doctors" collection, matched on its id field.
            row.addProperty("doctorName", Store.str(byId("doctors", "id", Store.str(photo, "doctorId")), "name"));
            // The filter runs only after the row is built, because the doctor and patient names
            // come from other collections. Paging happens after filtering, so pages count matching
            // rows only.
            if (Stream.of("doctorName", "patientName", "nickname").anyMatch(k -> Store.str(row, k).contains(keywords))) {
                found.add(row);
            }
        }
        return Reply.ok(list(request.page(found)));
    }

    /** §2.11: the doctors whose name holds keywords. */
    private Reply doctors(Request request) {
        List<JsonObject> rows = new ArrayList<>();
        // Filters first, then pages the matches. Unlike photos and members, the reply is a bare
        // array rather than {list: rows}.
        for (JsonObject doctor : request.page(matching("doctors", d -> Store.str(d, "name").contains(request.param("keywords"))))) {
            rows.add(Store.pick(doctor, "id", "headimgUrl", "name"));
        }
        return Reply.ok(rows);
    }

    /** §2.12: the patients of doctorId whose name, nickname or mobile holds keywords. */
    private Reply members(Request request) {
        String keywords = request.param("keywords");
        List<JsonObject> rows = new ArrayList<>();
        // doctorId must match exactly, and the keywords may appear in any of the three fields.
        // This list is not paged.
        for (JsonObject patient : matching("patients", p -> Store.str(p, "doctorId").equals(request.param("doctorId"))
                && Stream.of("patientName", "nickname", "patientMobile").anyMatch(k -> Store.str(p, k).contains(keywords)))) {
            rows.add(Store.pick(patient, MEMBER));
        }
        return Reply.ok(list(rows));
    }

    /** §2.10: the orders in status ("" for all), with their doctor, patient and pharmacy. */
    private Reply orders(Request request) {
        String status = request.param("status");
        List<JsonObject> rows = new ArrayList<>();
        // An empty status means no status filter. Otherwise only orders whose stored code equals
        // status are kept, before paging.
        for (JsonObject order : request.page(matching("orders", o -> status.isEmpty() || Store.str(o, "status").equals(status)))) {
            JsonObject row = Store.pick(order, "orderNo", "patientId", "paymentPrice", "createTime");
            JsonObject patient = byId("patients", "patientId", Store.str(order, "patientId"));
            row.addProperty("orderStatus", ORDER_STATUS.get(Store.str(order, "status")));
            row.addProperty("doctorName", Store.str(byId("doctors", "id", Store.str(order, "doctorId")), "name"));
            // Name and mobile are joined by one space. A missing patient still yields that space.
            row.addProperty("patientInfo", Store.str(patient, "patientName") + " " + Store.str(patient, "patientMobile"));
            row.addProperty("pharmacyName", Store.str(byId("pharmacies", "id", Store.str(order, "pharmacyId")), "name"));
            // Points at the page/ prefix route, so the detail screen opens the generated HTML page
            // for page/order/<orderNo>.
            row.addProperty("detailUrl", store.url("page/order/" + Store.str(order, "orderNo")));
            rows.add(row);
        }
        return Reply.ok(rows);
    }

    /**
     * Returns a new list of the collection's objects that pass test, in the collection's own
     * order.
     */
    private List<JsonObject> matching(String collection, Predicate<JsonObject> test) {
        return store.list(collection).stream().filter(test).collect(Collectors.toList());
    }

    /**
     * Returns the first object whose key field equals id, or a fresh empty JsonObject. Callers can
     * then read fields from a missing doctor, patient or pharmacy without checking for null.
     */
    private JsonObject byId(String collection, String key, String id) {
        JsonObject found = store.first(collection, o -> Store.str(o, key).equals(id));
        return found == null ? new JsonObject() : found;
    }

    /** {list: rows} */
    private static JsonObject list(List<JsonObject> rows) {
        // Wraps the rows under "list" through Reply.GSON, giving the {list: [...]} shape the photo
        // and member replies use.
        JsonObject data = new JsonObject();
        data.add("list", Reply.GSON.toJsonTree(rows));
        return data;
    }
}
