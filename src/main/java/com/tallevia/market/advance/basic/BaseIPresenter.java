package com.tallevia.market.advance.basic;

import android.content.Context;

import com.tallevia.market.utils.SharedHelper;
import com.tallevia.market.utils.ToastUtils;
import com.tallevia.market.utils.UIUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Presenter base: the view it drives, its Context and the request parameters.
 */
public class BaseIPresenter<V extends IBaseView> implements IPresenter<V> {
    protected V mView;
    protected Context mContext;
    protected Map<String, Object> mObjectMap;

    public BaseIPresenter(V view, Context context) {
        mContext = context;
        attachView(view);
    }

    @Override
    public void attachView(V view) {
        mView = view;
    }

    @Override
    public void detachView() {
        mView = null;
    }

    /**
     * A fresh parameter map with the token, app and version that every request carries.
     */
    protected void initParams() {
        mObjectMap = new HashMap<>();
        mObjectMap.put("token", SharedHelper.get("TOKEN", ""));
        mObjectMap.put("app", "android");
        mObjectMap.put("version", UIUtils.getVersionCode());
    }

    protected void showToast(String msg) {
        ToastUtils.showToast(msg);
    }
}
