/*
 * Part of the stub server (stubs/): the small in-memory stand-in for the app's backend, which can't be had.
 * Plain content the app opens outside OkHttp: web pages and images (server.md §1.9).
 */
package com.tallevia.stub;

import java.nio.file.Files;

/**
 * page/&lt;anything&gt;: a tiny HTML page naming what it shows, with a button that closes the WebView screen.
 * img/&lt;name&gt;.png: the one placeholder image, stubs/img/placeholder.png, whatever the name.
 */
final class Content {

    private final Store store;

    Content(Store store) {
        this.store = store;
    }

    void register(StubServer server) {
        server.routePrefix("page/", this::page);
        server.routePrefix("img/", this::image);
    }

    private Reply page(Request request) {
        String what = escape(request.path().substring("page/".length()) + " " + request.params());
        return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + what + "</title></head>"
                + "<body><h3>" + what + "</h3><p>Stub page (stand-in for the backend's web page).</p>"
                + "<button onclick=\"window.android.finishActivity()\">关闭</button></body></html>");
    }

    private Reply image(Request request) throws Exception {
        return Reply.bytes("image/png", Files.readAllBytes(store.dir().resolve("img/placeholder.png")));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
