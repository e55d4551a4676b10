/*
 * Screen for writing a powder (散剂) prescription or prescription template, for internal or external
 * use, backed by DrugPresenter. initBefore reads the intent extras, initView binds the views and
 * picks the title, and initData asks the presenter for the avoid, time, taboo and way
 * dictionaries. Each successful dictionary callback sets a ready flag and fires mOnDataChanged, as
 * does the header. The listener set in initListener loads the existing template or prescription
 * only once the time, taboo, avoid and header flags are all set, and the answer comes back through
 * setData. Tapping the bottom bar validates the form and submits it through updateTemplate.
 */
package com.tallevia.market.advance.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallevia.market.R;
import com.tallevia.market.advance.basic.MineMvpActivity;
import com.tallevia.market.advance.bean.DictionaryBean;
import com.tallevia.market.advance.bean.Dicts;
import com.tallevia.market.advance.bean.RecipelInfoss;
import com.tallevia.market.advance.bean.TemplateDetails;
import com.tallevia.market.advance.presenter.DrugInterfaces;
import com.tallevia.market.advance.presenter.DrugPresenter;
import com.tallevia.market.advance.widget.PrescriptionHeader;
import com.tallevia.market.advance.widget.PrescriptionReplenish;
import com.tallevia.market.advance.widget.PriscriptionExplain;
import com.tallevia.market.http.Constant;
import com.tallevia.market.utils.StringUtils;
import com.tallevia.market.utils.TagUtils;
import com.tallevia.market.utils.UIUtils;
import com.tallevia.market.widget.flowlayout.TagAdapter;
import com.tallevia.market.widget.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Implements DrugViewI so that the presenter can hand its network results back through the show*,
 * setPrice and finishActivity callbacks.
 */
public class DisperseActivity extends MineMvpActivity<DrugPresenter> implements DrugInterfaces.DrugViewI {


    private EditText exTotal, exPerDay, exPerCount;
    private EditText exDosage;
    private EditText exTotalDay, exCountDay;
    private EditText exReplenish;
    private TextView txTittle;
    private TextView txRight;
    private ImageView ImgBack;
    private PriscriptionExplain explainView;
    private TagFlowLayout timeLayout;
    private PrescriptionReplenish replenishView;
    private LinearLayout lyBottom;
    private LinearLayout lyAll;
    private PrescriptionHeader headerView;
    private LinearLayout lyInner1, lyInner2;
    private LinearLayout lyOut;
    /**
     * 0 means template mode: the title, required template name, load request and save URL all
     * depend on it; 1003 selects the mobile endpoints, and any other value uses the regular
     * prescription endpoints.
     */
    private int fromType;
    /**
     * Id of the template or prescription being edited; while it is empty nothing is loaded and a
     * save sends an empty id.
     */
    private String Id;
    private int dataType;
    /**
     * Chooses the external or internal title and the useRoute value WY or NF sent on save.
     */
    private boolean isOut;
    /**
     * Tag positions in this adapter are indexes into timeList, which is how selections are turned
     * into codes and back.
     */
    private TagAdapter<DictionaryBean> mTimeAdapter;
    String wxId;
    private String patientId = "";
    private String dosageform = "p";
    private String doctorId = "";
    /**
     * 数据加载完成监听
     */
    public OnDataChanged mOnDataChanged;
    /**
     * Ready flags, set only by successful dictionary responses and never cleared in this class;
     * the load request waits until all of them and isHeader are true.
     */
    boolean hasTime = false;
    boolean hasTaboo = false, hasAvoid = false;
    /**
     * Null until showTime succeeds; setData and updateTemplate both index into it.
     */
    private List<DictionaryBean> timeList;
    private boolean isHeader;
    /**
     * Taken from loaded data or from a group-picker result (request 1010) and sent back on save.
     */
    private String groupId;
    private View line;
    String recordId;

    @Override
    public DrugPresenter newPresenter() {
        return new DrugPresenter(this, this);
    }

    @Override
    protected void initBefore() {
        // Without extras the fields keep their defaults, so fromType stays 0 and the screen acts
        // as a template editor. With extras, getString without a default returns null for absent
        // keys, replacing the empty patientId and doctorId defaults.
        if (getIntent().getExtras() != null) {
            fromType = getIntent().getExtras().getInt("fromType", 0);
            dataType = getIntent().getExtras().getInt("dataType", 0);
            Id = getIntent().getExtras().getString("Id", "");
            isOut = getIntent().getExtras().getBoolean("isOut");
            wxId = getIntent().getExtras().getString("wxId");
            patientId = getIntent().getExtras().getString("patientId");
            doctorId = getIntent().getExtras().getString("doctorId");
            recordId = getIntent().getExtras().getString("recordId");
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_disperse;
    }

    @Override
    public void initView() {
        ImgBack = (ImageView) findViewById(R.id.ImgBack);
        txTittle = (TextView) findViewById(R.id.txTittle);
        txRight = (TextView) findViewById(R.id.txRight);
        txRight.setText("");

        headerView = (PrescriptionHeader) findViewById(R.id.headerView);
        headerView.setDosageform(dosageform, wxId, patientId, doctorId);
        timeLayout = (TagFlowLayout) findViewById(R.id.timeLayout);
        // Starts with no tags; showTime fills them once the time dictionary arrives.
        mTimeAdapter = TagUtils.initView(timeLayout, new ArrayList<>());
        exReplenish = (EditText) findViewById(R.id.exReplenish);
        explainView = (PriscriptionExplain) findViewById(R.id.explainView);
        replenishView = (PrescriptionReplenish) findViewById(R.id.replenishView);
        lyBottom = (LinearLayout) findViewById(R.id.lyBottom);
        lyAll = (LinearLayout) findViewById(R.id.lyAll);
        lyAll.setFocusable(true);
        lyAll.setFocusableInTouchMode(true);
        //requestFoucs用来消除多余的键盘弹出
        lyAll.requestFocus();
        headerView.setID(Id, fromType, isOut, doctorId);
        lyOut = (LinearLayout) findViewById(R.id.lyOut);
        exTotalDay = (EditText) findViewById(R.id.exTotalDay);
        exCountDay = (EditText) findViewById(R.id.exCountDay);
        replenishView.setActivity(this, dosageform);
        lyInner1 = (LinearLayout) findViewById(R.id.lyInner_1);
        exTotal = (EditText) findViewById(R.id.exTotal);
        exPerDay = (EditText) findViewById(R.id.exPerDay);
        exPerCount = (EditText) findViewById(R.id.exPerCount);
        lyInner2 = (LinearLayout) findViewById(R.id.lyInner_2);
        exDosage = (EditText) findViewById(R.id.exDosage);

        // Title depends on both flags: isOut selects external or internal, and fromType 0 selects
        // template versus prescribing wording.
        if (!isOut) {
            if (fromType == 0) {
                txTittle.setText("内服散剂（处方模板）");
            } else {
                txTittle.setText("内服散剂（开方）");
            }
        } else {
            if (fromType == 0) {
                txTittle.setText("外用散剂（处方模板）");
            } else {
                txTittle.setText("外用散剂（开方）");
            }
        }

        if (fromType == 0) {
            replenishView.isCreateTemplate(true);
        }
    }

    @Override
    public void initData() {
        // The four requests answer asynchronously and in any order, which is why loading is gated
        // by flags rather than run after these calls.
        mPresenter.getavoid();
        mPresenter.getTime();
        mPresenter.gettaboo();
        mPresenter.getway();
    }

    @Override
    public void initListener() {
        lyBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateTemplate(Id);
            }
        });
        ImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        // The header counts as ready once it reports a change; the change is forwarded so the gate
        // is checked again.
        headerView.setOnDataChangedListener(new PrescriptionHeader.OnDataChanged() {
            @Override
            public void onChanged() {
                isHeader = true;
                if (mOnDataChanged != null) {
                    mOnDataChanged.onChanged();
                }
            }
        });

        setOnDataChangedListener(new OnDataChanged() {
            @Override
            public void onChanged() {
                // Every dictionary callback and header change re-runs this check, so after all
                // flags are set each further call sends the load request again.
                if (hasTime && hasTaboo && hasAvoid && isHeader && !TextUtils.isEmpty(Id)) {
                    initParams();
                    mObjectMap.put("id", Id);
                    mObjectMap.put("recordId", recordId);
                    mObjectMap.put("patientId", patientId);
                    mObjectMap.put("wxId", wxId);
                    mObjectMap.put("dosageform", "p");
                    mObjectMap.put("tempType", "ZCY");
                    // Template mode calls initParams again and asks for the template by tempId;
                    // the other modes send the map built above, with id, to the prescription
                    // endpoint.
                    if (fromType == 0) {
                        initParams();
                        mObjectMap.put("tempId", Id);
                        mObjectMap.put("recordId", recordId);

                        mObjectMap.put("patientId", patientId);
                        mObjectMap.put("dosageform", "p");
                        mObjectMap.put("tempType", "ZCY");
                        mPresenter.getTempalteData(mObjectMap);
                    } else {
                        String url;
                        // fromType 1003 uses the mobile variant of the single-prescription
                        // endpoint.
                        if (fromType == 1003) {
                            url = Constant.Host + "bd/recipel/presc/onePresc/mobile";
                            mPresenter.getEditPresc(mObjectMap, url);
                        } else {
                            url = Constant.Host + "bd/recipel/presc/onePresc";
                            mPresenter.getEditPresc(mObjectMap, url);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void showTime(Dicts dicts) {
        // A null or unsuccessful response leaves hasTime false, so the existing record is never
        // loaded.
        if (null != dicts && dicts.success) {
            timeList = dicts.data;
            mTimeAdapter.setTagDatas(dicts.data);
            hasTime = true;
            if (mOnDataChanged != null) {
                mOnDataChanged.onChanged();
            }
        }
    }

    @Override
    public void showTaboo(Dicts dicts) {
        if (null != dicts && dicts.success) {
            hasTaboo = true;
            explainView.setJinJiData(dicts.data);
            if (mOnDataChanged != null) {
                mOnDataChanged.onChanged();
            }
        }
    }

    @Override
    public void showAvoid(Dicts dicts) {
        if (null != dicts && dicts.success) {
            explainView.setJiKouData(dicts.data);
            hasAvoid = true;
            if (mOnDataChanged != null) {
                mOnDataChanged.onChanged();
            }
        }
    }

    @Override
    public void showWay(Dicts dicts) {

    }

    @Override
    public void showTemplateData(TemplateDetails details) {
        setData(details);
    }


    /**
     * Fills every section from the loaded data; totals are written through UIUtils.setText with 7,
     * 1 and 2 passed alongside the loaded total, daily and per-dose counts.
     */
    private void setData(TemplateDetails details) {
        if (null != details && null != details.data) {
            headerView.setData(details);
            UIUtils.setText(exTotal, details.data.totalNum, "7");
            UIUtils.setText(exPerDay, details.data.dailyNum, "1");
            UIUtils.setText(exPerCount, details.data.onceNum, "2");
            replenishView.setGroupName(details.data.groupName);
            groupId = details.data.groupId;
            UIUtils.setText(exReplenish, details.data.supplement);
            UIUtils.setText(replenishView.exReplenish, details.data.decoction);

            explainView.setData(details);
            // medicineTime is a comma-separated list of time codes; null becomes an empty string
            // so split does not fail.
            String time = details.data.medicineTime == null ? "" : details.data.medicineTime;
            Set<Integer> timeSet = new HashSet<>();
            String[] timeCodes = time.split(",");
            // Maps stored codes back to tag positions: with timeList codes x, y, z and
            // medicineTime "z,x", timeSet becomes {0, 2}. timeList is set because loading starts
            // only after hasTime.
            for (int i = 0; i < timeList.size(); i++) {
                for (int j = 0; j < timeCodes.length; j++) {
                    if (timeList.get(i).code.equals(timeCodes[j])) {
                        timeSet.add(i);
                    }
                }
            }
            mTimeAdapter.setSelectedList(timeSet);

            replenishView.setData(details.data);


        }

    }

    @Override
    public void setPrice(String drugTotalPrice, int position, String msg, String price) {
        headerView.setPrice(price);
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void changePharmacyId(int position, String msg, String ids) {

    }

    @Override
    public void showEditPresc(TemplateDetails details) {
        setData(details);
    }


    /**
     * 用于通知数据加载完成
     */
    public void setOnDataChangedListener(OnDataChanged onDataChanged) {
        mOnDataChanged = onDataChanged;
    }

    /**
     * 页面数据加载完成接口
     */
    public interface OnDataChanged {
        void onChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Requests 300 and 323 return the chosen drug list and are handled whatever the result
        // code; 1010 returns a group choice and is applied only with RESULT_OK.
        switch (requestCode) {
            case 300:
            case 323:
                if (null != data) {
                    // Unchecked cast; the caller must put a List of RecipelInfoss under DrugList.
                    List<RecipelInfoss> recipelInfos = (List<RecipelInfoss>) data.getSerializableExtra("DrugList");
                    String errorMsg = data.getStringExtra("errorMsg");
                    String ids = data.getStringExtra("ids");
                    String money = data.getStringExtra("Money");
                    headerView.refreshData(recipelInfos, money, errorMsg, ids);
                }
                break;
            case 1010:
                if (null != data && resultCode == Activity.RESULT_OK) {
                    groupId = data.getStringExtra("groupId");
                    String groupName = data.getStringExtra("groupName");
                    replenishView.setGroupName(groupName);
                }
                break;
        }
    }


    /**
     * 保存或者新增模板
     */
    private void updateTemplate(String id) {
        // A null id becomes an empty string so the request map carries "" for tempId and id.
        if (TextUtils.isEmpty(id)) {
            id = "";

        }
        // Checks run in order and the first failure shows a toast and stops: at least one herb,
        // then total, daily and per-dose counts each present and accepted by
        // StringUtils.bigThanZero.
        if (headerView.mRecipelInfoList.size() == 0) {
            showToast("请添加药材");
        } else if (TextUtils.isEmpty(UIUtils.getText(exTotal))) {
            showToast("请输入总剂数！");
        } else if (!StringUtils.bigThanZero(UIUtils.getText(exTotal))) {
            showToast("总剂数需大于零！");
        } else if (TextUtils.isEmpty(UIUtils.getText(exPerDay))) {
            showToast("请输入每日剂数！");
        } else if (!StringUtils.bigThanZero(UIUtils.getText(exPerDay))) {
            showToast("每日剂数需大于零！");
        } else if (TextUtils.isEmpty(UIUtils.getText(exPerCount))) {
            showToast("请输入一剂服用多少克！");
        } else if (!StringUtils.bigThanZero(UIUtils.getText(exPerCount))) {
            showToast("每剂克数需大于零！");
        } else {
            // When prescribing, the template name and alias are required only if their checkboxes
            // are selected; in template mode the template name is always required.
            if (fromType != 0) {
                if (replenishView.ImgSelectTemplate.isSelected()) {
                    if (TextUtils.isEmpty(UIUtils.getText(replenishView.exTemplateName))) {
                        showToast("请输入散剂模板名称！");
                        return;
                    }
                }

                if (replenishView.txHintSelect.isSelected()) {
                    if (TextUtils.isEmpty(UIUtils.getText(replenishView.txHintName))) {
                        showToast("请输入处方别名！");
                        return;
                    }
                }
            } else {
                if (TextUtils.isEmpty(UIUtils.getText(replenishView.exTemplateName))) {
                    showToast("请输入散剂模板名称！");
                    return;
                }
            }

            // Turns selected tag positions into codes, each followed by a comma: positions {0, 2}
            // over codes x, y, z give "x,z,". The order follows the set's iteration.
            Set<Integer> selectedTimes = timeLayout.getSelectedList();
            Iterator<Integer> iterator = selectedTimes.iterator();
            StringBuffer timeBuffer = new StringBuffer();
            while (iterator.hasNext()) {
                timeBuffer.append(timeList.get(iterator.next()).code + ",");
            }

            // The herb list from the header is sent as JSON under tempItem.
            String temp = gson.toJson(headerView.mRecipelInfoList);
            initParams();
            mObjectMap.put("token", token);
            mObjectMap.put("tempId", id);
            mObjectMap.put("groupId", groupId);
            // Y when the alias option is selected, otherwise N; the alias text is sent either way.
            mObjectMap.put("hideRecipel", replenishView.txHintSelect.isSelected() ? "Y" : "N");
            mObjectMap.put("name", replenishView.txHintName.getText().toString());
            mObjectMap.put("dosageform", "p");
            if (isOut) {
                mObjectMap.put("useRoute", "WY");
            } else {
                mObjectMap.put("useRoute", "NF");
            }
            mObjectMap.put("wxId", wxId);
            mObjectMap.put("id", id);
            mObjectMap.put("medicineTime", timeBuffer.toString());
            mObjectMap.put("pharmacyId", headerView.getPharmacyId());
            mObjectMap.put("drugIds", headerView.getDrugIds());
            mObjectMap.put("tempType", "ZCY");
            mObjectMap.put("tempItem", temp);
            mObjectMap.put("splitNum", "");
            mObjectMap.put("totalNum", UIUtils.getText(exTotal));
            mObjectMap.put("dailyNum", UIUtils.getText(exPerDay));
            mObjectMap.put("onceNum", UIUtils.getText(exPerCount));
            mObjectMap.put("avoid", explainView.getJiKouBuffer());
            mObjectMap.put("taboo", explainView.getJinJiBuffer());
            mObjectMap.put("medicineMethod", "");
            mObjectMap.put("decoction", replenishView.getBoilExplain());
            mObjectMap.put("excipients", "[]");
            mObjectMap.put("supplement", UIUtils.getText(exReplenish));
            mObjectMap.put("tempName", replenishView.getTemplateName());
            mObjectMap.put("patientId", patientId);
            mObjectMap.put("recordId", recordId);
            // In template mode the url stays empty when passed to save; saveAsTemp is sent only on
            // the regular, non-mobile prescription path, as 1 or 0 from the template checkbox.
            String url = "";
            if (fromType != 0) {
                if (fromType == 1003) {
                    url = Constant.Host + "/bd/recipel/presc/updatePresc/mobile";
                } else {
                    url = Constant.Host + "/bd/recipel/presc/updatePresc";
                    if (replenishView.ImgSelectTemplate.isSelected()) {
                        mObjectMap.put("saveAsTemp", 1);
                    } else {
                        mObjectMap.put("saveAsTemp", 0);
                    }
                }
            }
            mPresenter.save(mObjectMap, url);
        }
    }
}
