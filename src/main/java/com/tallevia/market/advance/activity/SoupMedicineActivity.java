/*
 * Edits a decoction prescription or prescription template, for internal or external use, and saves
 * it to the server. initBefore reads the launch extras, initView picks the visible sections and
 * title from isOut and fromType, and initData starts the dictionary requests. When the time, taboo
 * and avoid dictionaries have arrived and the header has reported a change, the OnDataChanged gate
 * loads the existing template or prescription into the form through setData. Clicking the bottom
 * bar runs updateTemplate, which validates the fields, builds mObjectMap and hands it to
 * DrugPresenter.save. Most requests reuse the shared mObjectMap, and initParams is called before
 * each one fills it.
 */
package com.tallevia.market.advance.activity;

import android.content.Intent;
import android.support.v4.widget.NestedScrollView;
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
import com.tallevia.market.advance.bean.SoupML;
import com.tallevia.market.advance.bean.TemplateDetails;
import com.tallevia.market.advance.okhttp.HttpCallBack;
import com.tallevia.market.advance.okhttp.HttpUtils;
import com.tallevia.market.advance.presenter.DrugInterfaces;
import com.tallevia.market.advance.presenter.DrugPresenter;
import com.tallevia.market.advance.widget.PrescriptionHeader;
import com.tallevia.market.advance.widget.PrescriptionReplenish;
import com.tallevia.market.advance.widget.PriscriptionExplain;
import com.tallevia.market.http.Constant;
import com.tallevia.market.utils.LogUtil;
import com.tallevia.market.utils.StringUtils;
import com.tallevia.market.utils.TagUtils;
import com.tallevia.market.utils.UIUtils;
import com.tallevia.market.widget.flowlayout.TagAdapter;
import com.tallevia.market.widget.flowlayout.TagFlowLayout;
import com.qiezzi.choseviewlibrary.OptionsPickerView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Screen for a decoction prescription. DrugPresenter reports back through the DrugViewI callbacks
 * below (showTime, showTaboo, showTemplateData and others).
 */
public class SoupMedicineActivity extends MineMvpActivity<DrugPresenter> implements DrugInterfaces.DrugViewI {

    private NestedScrollView lyRoot;

    private ImageView ImgBack;

    private TextView txTittle;

    private TextView txRight;

    private PrescriptionHeader headerView;

    private TagFlowLayout timeLayout;

    private EditText exReplenish;

    private PriscriptionExplain explainView;

    private PrescriptionReplenish replenishView;

    private LinearLayout lyBottom;

    private LinearLayout lyAll;

    private LinearLayout lyInner2;

    private LinearLayout lyInner1;

    private LinearLayout lyOneTime;

    private TextView exDosage;

    /**
     * Id of the template (fromType 0) or prescription being edited. An empty Id stops the
     * OnDataChanged gate, so no existing data is loaded.
     */
    private String Id;
    /**
     * Chooses the external-use layout (lyOut, day counts) over the internal one
     * (lyInner1/lyInner2). It also switches validation and the useRoute and dose parameters in
     * updateTemplate.
     */
    private boolean isOut;
    /**
     * 0 means template editing; 1003 selects the mobile endpoint when loading a prescription; any
     * other value uses the plain prescription endpoint.
     */
    private int fromType;
    /**
     * An empty wxId makes updateTemplate save through the mobile update endpoint and send no
     * saveAsTemp flag.
     */
    private String wxId="";
    private String patientId="";
    private String recordId = "";
    private String doctorId = "";
    private String groupId = "";
    /**
     * Fixed dosage form sent to the header, to the replenish view and with each load and save
     * request.
     */
    private String dosageform = "s";

    /**
     * Single listener slot. initListener installs the loading gate here, and the header callback
     * and every dictionary callback fire it.
     */
    public interface OnDataChanged {
        void onChanged();
    }

    public OnDataChanged mOnDataChanged;

    private EditText exTotal;

    private EditText exPerDay;

    private EditText exPerCount;

    /**
     * Number of doses the daily amount is split over. It is the divisor in the bag-count formula.
     */
    private TextView exFewAgent;

    private LinearLayout lyOut;

    /**
     * External-use fields: times per day (exCountDay) and total days (exTotalDay).
     */
    private EditText exCountDay;
    private EditText exTotalDay;

    /**
     * Shows the bag count and grams per bag. It is visible only when the header reports granule
     * mode.
     */
    private TextView txParticle;

    @Override
    public DrugPresenter newPresenter() {
        // The activity serves both as the presenter's context and as its view.
        return new DrugPresenter(this, this);
    }

    @Override
    protected void initBefore() {
        // Runs before initView, which passes Id, fromType, isOut and doctorId to the header.
        // getString calls without a default can replace the "" field defaults with null when an
        // extra is missing.
        if (getIntent().getExtras() != null) {
            fromType = getIntent().getExtras().getInt("fromType", 0);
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
        return R.layout.activity_soup;
    }

    @Override
    public void initView() {
        lyRoot = findViewById(R.id.lyRoot);
        ImgBack = findViewById(R.id.ImgBack);
        txTittle = findViewById(R.id.txTittle);
        txRight = findViewById(R.id.txRight);
        txRight.setText("");

        headerView = findViewById(R.id.headerView);
        timeLayout = findViewById(R.id.timeLayout);
        // The adapter starts empty; showTime supplies the tags once the time dictionary arrives.
        mTimeAdapter = TagUtils.initView(timeLayout, new ArrayList<>());
        exReplenish = findViewById(R.id.exReplenish);
        explainView = findViewById(R.id.explainView);
        replenishView = findViewById(R.id.replenishView);
        lyBottom = findViewById(R.id.lyBottom);

        lyAll = findViewById(R.id.lyAll);

        //取消输入框的默认获取焦点
        lyAll.setFocusable(true);
        lyAll.setFocusableInTouchMode(true);
        lyAll.requestFocus();

        // The header needs the ids and the dosage form before any data is loaded into it.
        headerView.setID(Id, fromType, isOut,doctorId);
        headerView.setDosageform(dosageform, wxId, patientId,doctorId);

        lyOut = findViewById(R.id.lyOut);
        exTotalDay = findViewById(R.id.exTotalDay);
        exCountDay = findViewById(R.id.exCountDay);
        lyInner1 = findViewById(R.id.lyInner_1);
        exTotal = findViewById(R.id.exTotal);
        exPerDay = findViewById(R.id.exPerDay);
        exPerCount = findViewById(R.id.exPerCount);
        lyInner2 = findViewById(R.id.lyInner_2);
        exFewAgent = findViewById(R.id.exFewAgent);
        exDosage = findViewById(R.id.exDosage);
        lyOneTime = findViewById(R.id.lyOneTime);
        replenishView.setActivity(this, dosageform);
        txParticle = findViewById(R.id.txParticle);
        // The title says oral or external decoction, and template or prescription. Internal mode
        // shows both dose sections; external mode shows lyOut instead.
        if (!isOut) {
            if (fromType == 0) {
                txTittle.setText("内服汤药（处方模板）");
            } else {
                txTittle.setText("内服汤药（开方）");
            }
            lyInner1.setVisibility(View.VISIBLE);
            lyInner2.setVisibility(View.VISIBLE);
        } else {

            if (fromType == 0) {
                txTittle.setText("外用汤药（处方模板）");
            } else {
                txTittle.setText("外用汤药（开方）");
            }
            lyOut.setVisibility(View.VISIBLE);
            lyInner1.setVisibility(View.GONE);
            lyInner2.setVisibility(View.GONE);
        }
        // Template mode is passed to the replenish view, which changes how it handles the template
        // name.
        if (fromType == 0) {
            replenishView.isCreateTemplate(true);
        }
    }

    @Override
    public void initData() {
        // The five requests run independently and may answer in any order. Loading existing data
        // therefore waits on the hasTime, hasTaboo and hasAvoid flags rather than on call order.
        getML();
        mPresenter.getavoid();
        mPresenter.getTime();
        mPresenter.gettaboo();
        mPresenter.getway();
    }

    private SoupML mSoupML;

    /**
     * Loads the ml_config dictionary that fills the exDosage picker. On success the first entry's
     * code becomes the preselected dosage unless setData has already filled in onceNum.
     */
    private void getML() {

        // Request code 390. mSoupML stays null until a successful response arrives.
        initParams();
        mObjectMap.put("type", "ml_config");
        HttpUtils.doGet(this, 390, Constant.Host + "/bd/recipel/dict/list", mObjectMap, SoupML.class,
                new HttpCallBack<SoupML>() {
                    @Override
                    public void onSuccess(int requestCode, String json, SoupML soupML) {
                        if (soupML == null) {
                            return;
                        }
                        if (soupML.success) {
                            mSoupML = soupML;
                            // The first ml entry is used only when the field is still empty. A
                            // value already loaded by setData is kept whichever response lands
                            // first.
                            if (TextUtils.isEmpty(UIUtils.getText(exDosage))) {
                                exDosage.setText(mSoupML.data.get(0).code);
                            }

                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                    }
                });
    }


    @Override
    public void initListener() {
        // The bottom bar is the save action.
        lyBottom.setOnClickListener(v -> {

            updateTemplate(Id);


        });
        ImgBack.setOnClickListener(v -> finish());

        // Any header change marks the header ready and re-runs the shared loading gate.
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
                // All three dictionaries must have loaded (setData maps time codes against
                // timeList), the header must be ready and Id must be present. Each later call that
                // finds all of this true sends the load request again.
                if ((hasTime && hasTaboo && hasAvoid) && isHeader && !TextUtils.isEmpty(Id)) {
                    initParams();
                    mObjectMap.put("id", Id);
                    mObjectMap.put("recordId", recordId);
                    mObjectMap.put("patientId", patientId);
                    mObjectMap.put("wxId", wxId);
                    mObjectMap.put("dosageform", dosageform);
                    mObjectMap.put("tempType", "ZCY");
                    // In template mode the map is rebuilt with tempId in place of id, and the
                    // template data goes to showTemplateData.
                    if (fromType == 0) {
                        initParams();
                        mObjectMap.put("tempId", Id);
                        mObjectMap.put("recordId", recordId);
                        mObjectMap.put("patientId", patientId);
                        mObjectMap.put("tempType", "ZCY");
                        mPresenter.getTempalteData(mObjectMap);
                    } else {
                        String url = "";
                        // Prescriptions are loaded from the mobile endpoint only for fromType
                        // 1003. Both routes return through showEditPresc.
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

        // A new picker is built on each click and filled only if the ml dictionary has loaded. The
        // chosen entry's code becomes the dosage text.
        exDosage.setOnClickListener(v -> {
            OptionsPickerView mlView = new OptionsPickerView(this);
            if (mSoupML != null) mlView.setPicker((ArrayList) mSoupML.data);
            mlView.show();
            mlView.setOnoptionsSelectListener((options1, option2, options3) -> {
                exDosage.setText(mSoupML.data.get(options1).code);
            });
        });
        // A zero count is ignored. exTotal and exPerCount are checked here; exPerDay and
        // exFewAgent are not, and showCount's try block absorbs parse failures.
        headerView.setOnShowChangeListener(new PrescriptionHeader.onShowChanged() {
            @Override
            public void onChange(boolean isShowig, BigDecimal count) {
                if (count.doubleValue() != 0) {
                    if (TextUtils.isEmpty(UIUtils.getText(exTotal))) {
                        showToast("请输入总剂数");
                    } else if (TextUtils.isEmpty(UIUtils.getText(exPerCount))) {
                        showToast("请输入每及分几次服用");
                    } else {
                        showCount(count);
                    }
                }
            }

            @Override
            public void onChangeHospital(boolean isKLJ) {
                mIsKeLiJi = isKLJ;
                if (isKLJ) {
                    txParticle.setVisibility(View.VISIBLE);
                    lyOneTime.setVisibility(View.GONE);
                } else {
                    txParticle.setVisibility(View.GONE);
                    lyOneTime.setVisibility(View.VISIBLE);
                }
            }
        });

        // Shared by the four dose fields and only logs focus changes.
        View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                LogUtil.i("失去焦点","---------------焦点变化000000000---------");
                if (!hasFocus) {
                    LogUtil.i("失去焦点","---------------失去焦点---------");
                }
            }
        };

        exTotal.setOnFocusChangeListener(onFocusChangeListener);
        exFewAgent.setOnFocusChangeListener(onFocusChangeListener);
        exPerDay.setOnFocusChangeListener(onFocusChangeListener);
        exPerCount.setOnFocusChangeListener(onFocusChangeListener);

    }

    private void showCount(BigDecimal count) {
        //计算总袋数
        double total = 0;
        // Bags = exPerDay × exPerCount × exTotal / exFewAgent. For example 1 × 2 × 7 / 1 = 14
        // bags, and a count of 140 gives 140 × 7 / 14 = 70.00 g per bag. With 1 × 3 × 7 / 2 =
        // 10.5, the text reports 10.5 bags, which cannot be packed.
        try {
            total = (Double.parseDouble(UIUtils.getText(exPerDay)) * Double.parseDouble(UIUtils.getText(exPerCount)) *
                    Double.parseDouble(UIUtils.getText(exTotal))) / Double.parseDouble(UIUtils.getText(exFewAgent));
            // A fractional bag count shows one decimal with the warning. Only whole counts reach
            // the cast to int below.
            if (total % 1 != 0) {
                txParticle.setText("共" + (new DecimalFormat("#####.0").format(total)).toString() + "袋,袋数不是整数无法封包，请修改数值");
            } else {
                //每袋克数
                double gramsPerBag = (count.doubleValue() * Double.valueOf(UIUtils.getText(exTotal))) / total;
                DecimalFormat   df=new   DecimalFormat("######0.00");
                txParticle.setText("（共" + (int) total + "袋,每袋" + df.format(gramsPerBag) + "克）");
            }
        } catch (Exception e) {
            // An empty count leaves no bag count to show.
            if (total == 0) {
                txParticle.setText("");
                return;
            }
            // Reached only if total was already computed before the exception. It shows the same
            // text as the whole-bag branch.
            double gramsPerBag = (count.doubleValue() * Double.valueOf(UIUtils.getText(exTotal))) / total;
            DecimalFormat   df=new   DecimalFormat("######0.00");
            txParticle.setText("（共" + (int) total + "袋,每袋" + df.format(gramsPerBag) + "克）");
        }

    }

    private TagAdapter<DictionaryBean> mTimeAdapter;

    @Override
    public void showTime(Dicts dicts) {
        if (dicts == null) {
            return;
        }
        if (dicts.success) {
            timeList = dicts.data;
            mTimeAdapter.setTagDatas(dicts.data);
            hasTime = true;
            if (mOnDataChanged != null) {
                mOnDataChanged.onChanged();
            }
        }

    }

    /**
     * Set once by the matching show callback and never reset. All three must be true before the
     * gate opens.
     */
    boolean hasTime = false;
    boolean hasTaboo = false;
    boolean hasAvoid = false;

    @Override
    public void showTaboo(Dicts dicts) {
        if (dicts == null) {
            return;
        }
        if (dicts.success) {
            hasTaboo = true;
            explainView.setJinJiData(dicts.data);
            if (mOnDataChanged != null) {
                mOnDataChanged.onChanged();
            }
        }
    }

    @Override
    public void showAvoid(Dicts dicts) {
        if (dicts == null) {
            return;
        }
        if (dicts.success) {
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

    private TemplateDetails mDetails;

    @Override
    public void showTemplateData(TemplateDetails details) {
        mDetails = details;

        setData(details);
    }


    private List<DictionaryBean> timeList;


    /**
     * details.data must be non-null. Internal mode fills the five dose fields; external mode fills
     * only days and times per day. The header, group, supplement, decoction notes and explain view
     * are filled in both modes.
     */
    private void setData(TemplateDetails details) {
        if (details.data != null) {
            if (!isOut) {
                UIUtils.setText(exTotal, details.data.totalNum, "7");
                UIUtils.setText(exPerCount, details.data.dailyNum, "2");
                UIUtils.setText(exPerDay, details.data.splitDay, "1");
                UIUtils.setText(exDosage, details.data.onceNum, "200");
                UIUtils.setText(exFewAgent, details.data.splitNum, "1");
            } else {
                UIUtils.setText(exTotalDay, details.data.totalNum, "7");
                UIUtils.setText(exCountDay, details.data.dailyNum, "1");
            }
            //处方头部
            headerView.setData(details);
            replenishView.setGroupName(details.data.groupName);
            groupId = details.data.groupId;
            UIUtils.setText(exReplenish, details.data.supplement);
            UIUtils.setText(replenishView.exReplenish, details.data.decoction);

            explainView.setData(details);
            //服药时间
            String time = details.data.medicineTime == null ? "" : details.data.medicineTime;
            Set<Integer> timeSet = new HashSet<>();
            String[] timeCodes = time.split(",");

            for (int i = 0; i < timeList.size(); i++) {
                for (int j = 0; j < timeCodes.length; j++) {
                    if (timeList.get(i).code.equals(timeCodes[j])) {
                        timeSet.add(i);
                    }
                }
            }
            mTimeAdapter.setSelectedList(timeSet);

            //处方补充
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

    public void setOnDataChangedListener(OnDataChanged onDataChanged) {
        mOnDataChanged = onDataChanged;
    }

    private boolean isHeader;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 300 || requestCode == 323) {
            if (data != null) {
                List<RecipelInfoss> recipelInfos = (List<RecipelInfoss>) (data
                        .getSerializableExtra("DrugList"));
                String errorMsg = data.getStringExtra("errorMsg");
                String ids = data.getStringExtra("ids");
                headerView.refreshData(recipelInfos, data.getStringExtra("Money"), errorMsg, ids);
            }
        } else if (requestCode == 1010 && data != null) {
            if (resultCode == RESULT_OK) {
                groupId = data.getStringExtra("groupId");
                String groupName = data.getStringExtra("groupName");
                replenishView.setGroupName(groupName);
            }
        }
    }



    private boolean mIsKeLiJi;

    /**
     * 存模板
     */
    private void updateTemplate(String id) {

        // A null Id is saved as an empty id and tempId.
        id = id == null ? "" : id;

        // Validation stops at the first failure with a toast, starting with the requirement of at
        // least one herb.
        if(headerView.mRecipelInfoList.size() == 0){
            showToast("请添加药材");
            return;
        }

        // Each internal dose field is checked for presence, then with StringUtils.bigThanZero, in
        // the order total, per day, per count, ml, split count. exFewAgent's messages quote
        // exPerDay's value.
        if (!isOut) {
            if (TextUtils.isEmpty(UIUtils.getText(exTotal))) {
                showToast("请输入总剂数！");
                return;
            }

            if (!StringUtils.bigThanZero(UIUtils.getText(exTotal))) {
                showToast("总剂数需要大与零！");
                return;
            }

            if (TextUtils.isEmpty(UIUtils.getText(exPerDay))) {
                showToast("请输入每日剂数！");
                return;
            }

            if (!StringUtils.bigThanZero(UIUtils.getText(exPerDay))) {
                showToast("每日剂数需要大与零！");
                return;
            }

            if (TextUtils.isEmpty(UIUtils.getText(exPerCount))) {
                showToast("请输入一剂分几次服用！");
                return;
            }

            if (!StringUtils.bigThanZero(UIUtils.getText(exPerCount))) {
                showToast("分几次服用需要大与零！");
                return;
            }

            if (TextUtils.isEmpty(UIUtils.getText(exDosage))) {
                showToast("请选择一次多少ML！");
                return;
            }

            if (TextUtils.isEmpty(UIUtils.getText(exFewAgent))) {
                showToast("请输入几剂服" + UIUtils.getText(exPerDay) + "天");
                return;
            }

            if (!StringUtils.bigThanZero(UIUtils.getText(exFewAgent))) {
                showToast("几剂服" + UIUtils.getText(exPerDay) + "天需大于零");
                return;
            }

            // Same formula as showCount, parsed only after the checks above pass. Whole bags are
            // required only in granule mode; for example 1 × 3 × 7 / 2 = 10.5 is rejected.
            double bagCount = (Double.parseDouble(UIUtils.getText(exPerDay)) * Double.parseDouble(UIUtils.getText(exPerCount)) *
                    Double.parseDouble(UIUtils.getText(exTotal))) / Double.parseDouble(UIUtils.getText(exFewAgent));
            if (mIsKeLiJi && bagCount % 1 != 0) {
                showToast("袋数不是整数无法封包，请修改数值！");
                return;
            }

        } else {
            if (TextUtils.isEmpty(UIUtils.getText(exTotalDay))) {
                showToast("请输入用药多少天！");
                return;
            }
            if (!StringUtils.bigThanZero(UIUtils.getText(exTotalDay))) {
                showToast("用药天数需要大与零！");
                return;
            }

            if (TextUtils.isEmpty(UIUtils.getText(exCountDay))) {
                showToast("请输入每日几次");
                return;
            }

            if (!StringUtils.bigThanZero(UIUtils.getText(exCountDay))) {
                showToast("每日次数需要大与零！");
                return;
            }
        }
        // For prescriptions, a template name is required only when save-as-template is selected,
        // and an alias only when hiding is selected. Editing a template always requires a name.
        if (fromType != 0) {

            if (replenishView.ImgSelectTemplate.isSelected()) {
                if (TextUtils.isEmpty(UIUtils.getText(replenishView.exTemplateName))) {
                    showToast("请输入汤剂模版名称！");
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
            //编辑处方模板时
            if (TextUtils.isEmpty(UIUtils.getText(replenishView.exTemplateName))) {
                showToast("请输入汤剂模版名称！");
                return;
            }
        }
        // Tag indices are mapped back to codes through timeList and joined with a trailing comma,
        // for example {0, 2} gives "A,C,". The order follows the Set's iteration order.
        Set<Integer> selectedTimes = timeLayout.getSelectedList();
        Iterator<Integer> iterator = selectedTimes.iterator();
        StringBuffer timeBuffer = new StringBuffer();
        while (iterator.hasNext()) {
            timeBuffer.append(timeList.get(iterator.next()).code + ",");
        }

        // The herb list is sent as JSON in tempItem.
        String temp = gson.toJson(headerView.mRecipelInfoList);

        initParams();
        mObjectMap.put("id", id);
        mObjectMap.put("groupId", groupId);
        mObjectMap.put("token", token);
        mObjectMap.put("tempId", id);
        mObjectMap.put("wxId", wxId);
        mObjectMap.put("dosageform", dosageform);
        // The route code follows isOut.
        if (isOut) {
            mObjectMap.put("useRoute", "WY");
        } else {
            mObjectMap.put("useRoute", "NF");
        }
        mObjectMap.put("hideRecipel", replenishView.txHintSelect.isSelected() ? "Y" : "N");
        mObjectMap.put("name", replenishView.txHintName.getText().toString());
        mObjectMap.put("medicineTime", timeBuffer.toString());
        mObjectMap.put("pharmacyId", headerView.getPharmacyId());
        mObjectMap.put("drugIds", headerView.getDrugIds());
        mObjectMap.put("tempType", "ZCY");
        mObjectMap.put("tempItem", temp);
        // External use sends days and times per day through totalNum and dailyNum, with the
        // internal-only fields sent as empty strings.
        if (!isOut) {
            mObjectMap.put("dailyNum", UIUtils.getText(exPerCount));
            mObjectMap.put("totalNum", UIUtils.getText(exTotal));
            mObjectMap.put("splitNum", UIUtils.getText(exFewAgent));
            mObjectMap.put("onceNum", UIUtils.getText(exDosage));
            mObjectMap.put("splitDay", UIUtils.getText(exPerDay));
        } else {
            mObjectMap.put("totalNum", UIUtils.getText(exTotalDay));
            mObjectMap.put("dailyNum", UIUtils.getText(exCountDay));
            mObjectMap.put("onceNum", "");
            mObjectMap.put("splitNum", "");
            mObjectMap.put("splitDay", "");
        }
        mObjectMap.put("avoid", explainView.getJiKouBuffer());
        mObjectMap.put("taboo", explainView.getJinJiBuffer());
        mObjectMap.put("medicineMethod", "");
        mObjectMap.put("decoction", replenishView.getBoilExplain());
        mObjectMap.put("excipients", "[]");
        mObjectMap.put("supplement", UIUtils.getText(exReplenish));
        mObjectMap.put("tempName", replenishView.getTemplateName());
        mObjectMap.put("patientId", patientId);
        mObjectMap.put("recordId", recordId);
        // In template mode url stays empty and is passed to save unchanged. Prescriptions use the
        // mobile update endpoint when wxId is empty. Otherwise they use the plain endpoint, with
        // saveAsTemp set to 1 or 0 from the template checkbox.
        String url = "";
        if (fromType != 0) {
            if (TextUtils.isEmpty(wxId)) {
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
