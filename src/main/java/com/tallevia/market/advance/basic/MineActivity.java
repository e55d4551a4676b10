package com.tallevia.market.advance.basic;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.tallevia.market.utils.AppManager;
import com.tallevia.market.utils.SharedHelper;
import com.tallevia.market.utils.ToastUtils;
import com.tallevia.market.utils.UIUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the advance screens: initBefore, then the layout, then initView, initListener and
 * initData.
 */
public abstract class MineActivity extends AppCompatActivity {
    protected Context mContext;
    protected Map<String, Object> mObjectMap;
    protected Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        AppManager.INSTANCE.addActivity(this);
        initBefore();
        setContentView(getLayoutId());
        initView();
        initListener();
        initData();
    }

    @Override
    protected void onDestroy() {
        AppManager.INSTANCE.removeActivity(this);
        super.onDestroy();
    }

    protected void initBefore() {
    }

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initListener();

    public abstract void initData();

    /**
     * A fresh parameter map with the token, app and version that every request carries.
     */
    protected void initParams() {
        mObjectMap = new HashMap<>();
        mObjectMap.put("token", SharedHelper.get("TOKEN", ""));
        mObjectMap.put("app", "android");
        mObjectMap.put("version", UIUtils.getVersionCode());
    }

    public void showToast(String msg) {
        ToastUtils.showToast(msg);
    }

    public void setFinishView(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void toActivityForResult(Class<?> clazz, Bundle bundle, int requestCode) {
        Intent intent = new Intent(this, clazz);
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }
}
