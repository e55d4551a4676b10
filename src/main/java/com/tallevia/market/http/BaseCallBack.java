package com.tallevia.market.http;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Callback of HttpHelper's requests. The reply is parsed into HttpResult of the type argument that
 * the subclass gives, and handed on on the main thread with the raw body.
 */
public abstract class BaseCallBack<T> {

    public abstract void onSuccess(HttpResult<T> result, String json);

    public void onError(String msg) {
    }

    /**
     * The T of the anonymous subclass (e.g. new ICallBack<PatientInfo>() {}).
     */
    Type getDataType() {
        Type type = getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            return ((ParameterizedType) type).getActualTypeArguments()[0];
        }
        return Object.class;
    }
}
