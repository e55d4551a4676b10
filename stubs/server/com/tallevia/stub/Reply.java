/*
 * Part of the stub server (stubs/): the small in-memory stand-in for the app's backend, which can't be had.
 * One reply: the JSON envelope of server.md §1.7, or plain content (§1.9).
 */
package com.tallevia.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/**
 * Always sent with HTTP 200. API replies are {code, success, msg, data}: success code 0, success true;
 * failure code 1, success false, data null. The Gson writes nulls (for "data":null), so build data from
 * the store with {@link Store#pick} or {@link Store#str}, which give "" for missing strings (§1.7).
 */
public final class Reply {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final String contentType;
    private final byte[] bytes;
    private final JsonObject json;

    private Reply(String contentType, byte[] bytes, JsonObject json) {
        this.contentType = contentType;
        this.bytes = bytes;
        this.json = json;
    }

    /** {code:0, success:true, msg:"操作成功", data} */
    public static Reply ok(Object data) {
        return ok(data, "操作成功");
    }

    /** {code:0, success:true, msg, data}; data is any JSON tree or object Gson can write. */
    public static Reply ok(Object data, String msg) {
        return envelope(0, true, msg, data);
    }

    /** {code:1, success:false, msg, data:null} */
    public static Reply fail(String msg) {
        return envelope(1, false, msg, null);
    }

    /** Adds a top-level key beside code/success/msg/data (e.g. "total"). */
    public Reply with(String key, Object value) {
        json.add(key, GSON.toJsonTree(value));
        return this;
    }

    public static Reply html(String page) {
        return new Reply("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8), null);
    }

    public static Reply bytes(String contentType, byte[] bytes) {
        return new Reply(contentType, bytes, null);
    }

    private static Reply envelope(int code, boolean success, String msg, Object data) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("success", success);
        json.addProperty("msg", msg);
        json.add("data", GSON.toJsonTree(data));
        return new Reply("application/json; charset=utf-8", null, json);
    }

    String contentType() {
        return contentType;
    }

    byte[] body() {
        return json != null ? GSON.toJson(json).getBytes(StandardCharsets.UTF_8) : bytes;
    }
}
