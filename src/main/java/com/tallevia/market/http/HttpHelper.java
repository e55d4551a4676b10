package com.tallevia.market.http;

/**
 * Entry to the app's requests: HttpHelper.doGet(path).add(key, value).execute(callBack).
 */
public class HttpHelper {

    public static GetRequest doGet(String path) {
        return new GetRequest(path);
    }

    public static FormRequest doForm(String path) {
        return new FormRequest(path);
    }
}
