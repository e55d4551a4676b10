package com.tallevia.market.advance.basic;

import android.app.Dialog;

import com.tallevia.market.base.BaseActivity;
import com.tallevia.market.http.HttpHelper;

import java.util.Map;

/**
 * Base of the advance screens: BaseActivity with the request parameters of HttpUtils calls.
 */
public abstract class MineActivity extends BaseActivity {
    protected Map<String, Object> mObjectMap;
    protected Dialog dialog;

    protected void initParams() {
        mObjectMap = HttpHelper.commonParams();
    }
}
