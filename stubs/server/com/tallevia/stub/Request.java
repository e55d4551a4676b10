/*
 * Part of the stub server (stubs/): the small in-memory stand-in for the app's backend, which can't be had.
 * One parsed request: normalised path and parameters (server.md §1.3-§1.5).
 */
package com.tallevia.stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The path is taken from the request line as written (getRequestURI().getPath() would read "//bd/x" as host
 * "bd"), cut at '?', with repeated '/' collapsed and leading and trailing '/' dropped: "bd/recipel/detail".
 * Parameters come from the query on every method, then from a POST body (urlencoded or multipart); a body
 * value wins over a query value of the same name.
 */
public final class Request {

    private static final Pattern BOUNDARY = Pattern.compile("boundary=(?:\"([^\"]+)\"|([^;\\s]+))");
    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("\\bfilename=\"([^\"]*)\"");

    private final String method;
    private final String path;
    private final Map<String, String> params = new LinkedHashMap<>();

    Request(HttpExchange exchange) throws IOException {
        method = exchange.getRequestMethod();
        String target = exchange.getRequestURI().toString();
        int q = target.indexOf('?');
        path = normalise(q < 0 ? target : target.substring(0, q));
        if (q >= 0) {
            parseUrlEncoded(target.substring(q + 1), false);
        }
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0 && type != null) {
            String lower = type.toLowerCase();
            if (lower.startsWith("application/x-www-form-urlencoded")) {
                parseUrlEncoded(new String(body, StandardCharsets.ISO_8859_1), true);
            } else if (lower.startsWith("multipart/form-data")) {
                Matcher m = BOUNDARY.matcher(type);
                if (m.find()) {
                    parseMultipart(body, m.group(1) != null ? m.group(1) : m.group(2));
                }
            }
        }
    }

    /** "//bd//x/" -> "bd/x" */
    static String normalise(String path) {
        String p = path.replaceAll("/{2,}", "/");
        if (p.startsWith("/")) {
            p = p.substring(1);
        }
        if (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    public String method() {
        return method;
    }

    public String path() {
        return path;
    }

    /** The value, or "" when the parameter is absent, empty or the text "null" (server.md §1.5). */
    public String param(String name) {
        String value = params.get(name);
        return value == null || value.equals("null") ? "" : value;
    }

    /** The value of param(name), or fallback when that is "". */
    public String param(String name, String fallback) {
        String value = param(name);
        return value.isEmpty() ? fallback : value;
    }

    /** False when the parameter is absent, empty or "null". */
    public boolean has(String name) {
        return !param(name).isEmpty();
    }

    /** The pageNum-th page (from 1) of pageSize (default 10) items; all of them when there is no pageNum. */
    public <T> List<T> page(List<T> items) {
        if (!has("pageNum")) {
            return items;
        }
        int size = Integer.parseInt(param("pageSize", "10"));
        int from = Math.min(items.size(), (Integer.parseInt(param("pageNum")) - 1) * size);
        return items.subList(from, Math.min(items.size(), from + size));
    }

    /** All parameters as received (raw values, "null" kept). */
    public Map<String, String> params() {
        return Collections.unmodifiableMap(params);
    }

    /** k=v&k=v; %XX decoded as UTF-8; '+' is a literal '+' in a query (§1.4), a space in a form body. */
    private void parseUrlEncoded(String text, boolean plusIsSpace) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(key, plusIsSpace), decode(value, plusIsSpace));
        }
    }

    private static String decode(String text, boolean plusIsSpace) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '%' && i + 2 < text.length() && hex(text.charAt(i + 1)) >= 0 && hex(text.charAt(i + 2)) >= 0) {
                bytes.write(hex(text.charAt(i + 1)) * 16 + hex(text.charAt(i + 2)));
                i += 2;
            } else if (c == '+' && plusIsSpace) {
                bytes.write(' ');
            } else {
                byte[] raw = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                if (Character.isHighSurrogate(c) && i + 1 < text.length()) {
                    raw = text.substring(i, i + 2).getBytes(StandardCharsets.UTF_8);
                    i++;
                }
                bytes.write(raw, 0, raw.length);
            }
        }
        return bytes.toString(StandardCharsets.UTF_8);
    }

    private static int hex(char c) {
        return Character.digit(c, 16);
    }

    /** Parts separated by "--boundary"; each part's headers end at an empty line; a file part keeps its name. */
    private void parseMultipart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blankLine = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int end = next - 2;
            int headersEnd = indexOf(body, blankLine, start);
            if (headersEnd >= 0 && headersEnd <= end) {
                String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                Matcher name = NAME.matcher(headers);
                Matcher file = FILENAME.matcher(headers);
                if (name.find()) {
                    int from = headersEnd + blankLine.length;
                    String value = file.find() ? file.group(1)
                            : new String(body, from, Math.max(0, end - from), StandardCharsets.UTF_8);
                    params.put(name.group(1), value);
                }
            }
            at = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (in) {
            return in.readAllBytes();
        }
    }
}
