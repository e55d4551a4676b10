/*
 * Sends the network requests behind the prescription editing screen and hands each parsed reply to
 * a DrugInterfaces.DrugViewI callback. The dictionary lookups (medication time, avoidances,
 * taboos, method) share one endpoint and differ by the type parameter. Template and prescription
 * loads return TemplateDetails. The price and pharmacy-change requests send the selected drugs as
 * a comma-joined id string. Each call is asynchronous, and any row position the caller passes in
 * is carried through to the callback so the view can update that item; only the price request
 * toasts its onError message.
 */
package com.tallevia.market.advance.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.tallevia.market.advance.basic.BaseIPresenter;
import com.tallevia.market.advance.basic.Error;
import com.tallevia.market.advance.bean.Dicts;
import com.tallevia.market.advance.bean.Pharmacy;
import com.tallevia.market.advance.bean.RecipelInfoss;
import com.tallevia.market.advance.bean.TemplateDetails;
import com.tallevia.market.advance.okhttp.HttpCallBack;
import com.tallevia.market.advance.okhttp.HttpUtils;
import com.tallevia.market.base.OnError;
import com.tallevia.market.http.Constant;
import com.tallevia.market.http.HttpHelper;
import com.tallevia.market.http.HttpResult;
import com.tallevia.market.http.ICallBack;
import com.tallevia.market.utils.SharedHelper;
import com.tallevia.market.utils.ToastU;
import com.tallevia.market.utils.UIUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrugPresenter extends BaseIPresenter<DrugInterfaces.DrugViewI> implements
        DrugInterfaces.DrugPresenters {

    public DrugPresenter(DrugInterfaces.DrugViewI mvpView, Context context) {
        super(mvpView, context);
    }

    /**
     * 获取服药时间
     */
    public void getTime() {
        initParams();
        // Only this type value differs between getTime, getavoid and gettaboo; all three use
        // request code 132 and the same dictionary path.
        mObjectMap.put("type", "medicine_time");
        HttpUtils.doGet(mContext, 132, Constant.Host + "/bd/recipel/dict/list", mObjectMap, Dicts.class, new HttpCallBack<Dicts>() {
            @Override
            public void onSuccess(int requestCode, String json, Dicts dicts) {
                // A null parse result leaves the view untouched, and onError is empty, so a failed
                // lookup shows the user nothing.
                if (dicts!=null){
                    mView.showTime(dicts);
                }
            }
            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });
    }
    /**
     * 获取忌口
     */
    public void getavoid() {
        initParams();
        mObjectMap.put("type", "avoid");
        HttpUtils.doGet(mContext, 132, Constant.Host + "/bd/recipel/dict/list", mObjectMap, Dicts.class, new HttpCallBack<Dicts>() {
            @Override
            public void onSuccess(int requestCode, String json, Dicts dicts) {
                if (dicts!=null){
                    mView.showAvoid(dicts);
                }
            }
            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });
    }
    /**
     * 获取禁忌
     */
    public void gettaboo() {
        initParams();
        mObjectMap.put("type", "taboo");
        HttpUtils.doGet(mContext, 132, Constant.Host + "/bd/recipel/dict/list", mObjectMap, Dicts.class, new HttpCallBack<Dicts>() {
            @Override
            public void onSuccess(int requestCode, String json, Dicts dicts) {
                if (dicts!=null){
                    mView.showTaboo(dicts);
                }
            }
            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });
    }

    /**
     * 纯处方单
     */
    public void  getTempalteData(Map<String, Object> objectMap) {
        // The URL is the bare host, so what is fetched depends entirely on the caller's objectMap;
        // request code 159 is also used by getEditPresc.
        HttpUtils.doGet(mContext, 159, Constant.Host, objectMap, TemplateDetails.class, new HttpCallBack<TemplateDetails>() {
            @Override
            public void onSuccess(int requestCode, String json, TemplateDetails template) {
                if (template!=null){
                    mView.showTemplateData(template);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });

    }

    /**
     * True if any entry has the same drugId as recipelInfo; equals is called on each entry's
     * drugId, so those must be non-null, and the scan runs to the end even after a match.
     */
    public boolean isContants(List<RecipelInfoss> recipelInfoss, RecipelInfoss recipelInfo) {

        boolean have = false;
        for (RecipelInfoss rss : recipelInfoss) {
            if (rss.drugId.equals(recipelInfo.drugId)) {
                have = true;
            }
        }
        return have;
    }

    /**
     * Asks the server for the total price of selectList at pharmacyId and passes the price, the
     * caller's position and the reply's msg and ids to setPrice; a null or empty list sends
     * nothing, so setPrice is never called for it.
     */
    public void fixDoNext(List<RecipelInfoss> selectList, String pharmacyId, final int position) {

        JSONArray jsonArray = new JSONArray();

        if (selectList != null && selectList.size() != 0) {
            for (int i = 0; i < selectList.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("drugId", selectList.get(i).getDrugId());
                    jsonObject.put("unitNum", selectList.get(i).getUnitNum()); //选择药常用剂量
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The object is appended even if a put failed, so drugArray keeps one entry per
                // selected drug in list order.
                jsonArray.put(jsonObject);
            }
            StringBuffer drugIds = new StringBuffer();
            for (int i = 0; i < selectList.size(); i++) {
                // A comma follows every id but the last: drug ids 12, 7 and 30 become "12,7,30".
                if (i != selectList.size() - 1) {
                    drugIds.append(selectList.get(i).getDrugId() + ",");
                } else {
                    drugIds.append(selectList.get(i).getDrugId());
                }
            }
            // A fresh local map shadows the inherited mObjectMap, so this request neither uses nor
            // changes what initParams prepared.
            Map<String, Object> mObjectMap = new HashMap<>();
            mObjectMap.put("drugIds", drugIds.toString());
            mObjectMap.put("token", SharedHelper.get("TOKEN", ""));
            mObjectMap.put("app", "android");
            mObjectMap.put("version", UIUtils.getVersionCode());
            mObjectMap.put("pharmacyId", pharmacyId);
            mObjectMap.put("drugArray", jsonArray);
            HttpUtils.doForm(mContext, Constant.Host + "/bd/recipel/drug/get/totalPrice", mObjectMap, Error.class, new HttpCallBack<Error>() {
                @Override public void onSuccess(int requestCode, String json, Error reply) {
                    // A null reply toasts a retry message, while a reply whose data is null is
                    // dropped without any toast.
                    if (reply != null) {
                        if (reply.data != null) {
                            mView.setPrice(reply.data.drugTotalPrice, position, reply.data.msg, reply.data.ids);
                        }
                    } else {
                        showToast("获取药价失败，请稍后重试！");
                    }
                }
                @Override
                public void onError(int errorCode, String errorMessage) {
                    showToast(errorMessage);
                }
            });
        }
    }

    /**
     * 保存处方单
     */
    public void save(Map<String, Object> map, String recipelId) {

        // recipelId is appended to the update path and map is sent as form fields; when a result
        // arrives its msg is toasted, and the screen closes only if success is true.
        HttpHelper.doForm("/bd/recipel/presc/updatePresc")
                .path(recipelId).params(map).execute(new ICallBack<OnError>() {
            @Override
            public void onSuccess(HttpResult<OnError> result, String json) {
                if (result != null) {
                    ToastU.showToast(result.msg);
                    if (result.success) {
                        mView.finishActivity();
                    }
                }

            }
        });

    }

    private void getPhamacy() {
        initParams();
        HttpUtils.doGet(mContext, 300, Constant.Host + "/bd/recipel/pharmacy/list", mObjectMap, false, Pharmacy.class, new HttpCallBack<Pharmacy>() {
            @Override
            public void onSuccess(int requestCode, String json, Pharmacy pharmacy) {
                if (pharmacy != null && pharmacy.getSuccess()) {
                    if (pharmacy.getData() != null) {
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        });
    }
    /**
     * 获取服药方式
     */
    public void getway() {

        initParams();
        // Unlike the other dictionary lookups this one uses request code 131 and also needs the
        // reply's success flag before calling showWay.
        mObjectMap.put("type", "medicine_method");
        HttpUtils.doGet(mContext, 131, Constant.Host + "/bd/recipel/dict/list", mObjectMap, Dicts.class, new HttpCallBack<Dicts>() {
            @Override
            public void onSuccess(int requestCode, String json, Dicts dictBean) {
                if (dictBean != null&&dictBean.success) {
                    mView.showWay(dictBean);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        });
    }

    /**
     * 更改医院
     */
    public void changeHospital(String pharmacyId, final int postion, List<RecipelInfoss> mRecipelInfoList) {

        // Builds its own map with the session token, platform and version code, then adds the
        // joined drug ids and the target pharmacy.
        Map<String, Object> mObjectMap = new HashMap<>();
        mObjectMap.put("token", SharedHelper.get("TOKEN", ""));
        mObjectMap.put("app", "android");
        mObjectMap.put("version", UIUtils.getVersionCode());

        StringBuffer drugIds = new StringBuffer();
        // Same joining as in fixDoNext; an empty list gives an empty drugIds string, and
        // mRecipelInfoList must not be null.
        for (int i = 0; i < mRecipelInfoList.size(); i++) {
            if (i != mRecipelInfoList.size() - 1) {
                drugIds.append(mRecipelInfoList.get(i).getDrugId() + ",");
            } else {
                drugIds.append(mRecipelInfoList.get(i).getDrugId());
            }
        }
        mObjectMap.put("drugIds", drugIds.toString());
        mObjectMap.put("pharmacyId", pharmacyId);
        // The parameters reach the server only through the URL returned by UIUtils.getFixUrl,
        // since doPost gets no separate map.
        HttpUtils.doPost(mContext, 456, UIUtils.getFixUrl(Constant.Host + "/bd/recipel/pharmacy/change", mObjectMap), Error.class, new HttpCallBack<Error>() {

            @Override
            public void onSuccess(int requestCode, String json, Error reply) {
                if (reply != null) {
                    // The reply message is toasted whether or not data is present;
                    // changePharmacyId gets the caller's postion back with the reply's msg and
                    // ids.
                    showToast(reply.getMsg());
                    if (reply.data != null){
                        mView.changePharmacyId(postion,reply.data.msg,reply.data.ids);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });

    }

    public void getEditPresc(Map<String,Object> objectMap,String url) {

        String defaultUrl = Constant.Host + "bd/recipel/presc/onePresc";
        // A null or empty url falls back to the one-prescription endpoint; otherwise the caller's
        // url is used as given.
        String requestUrl = TextUtils.isEmpty(url) ? defaultUrl : url;
        HttpUtils.doGet(mContext, 159,requestUrl, objectMap, TemplateDetails.class, new HttpCallBack<TemplateDetails>() {
            @Override
            public void onSuccess(int requestCode, String json, TemplateDetails template) {
                if (template!=null){
                    mView.showEditPresc(template);
                }
            }
            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });
    }

}
