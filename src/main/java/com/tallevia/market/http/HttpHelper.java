package com.tallevia.market.http;

import com.tallevia.market.utils.SharedHelper;
import com.tallevia.market.utils.UIUtils;

import java.util.HashMap;
import java.util.Map;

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

    /**
     * A fresh parameter map with the token, app and version that every request carries.
     */
    public static Map<String, Object> commonParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("token", SharedHelper.get("TOKEN", ""));
        params.put("app", "android");
        params.put("version", UIUtils.getVersionCode());
        return params;
    }
}
