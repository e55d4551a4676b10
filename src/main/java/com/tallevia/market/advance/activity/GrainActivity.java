/*
 * Drives a screen for writing a granule prescription or a prescription template, where the type
 * chosen at launch decides the mode. Launch extras set the mode: fromType 0 means template, any
 * other value means prescription, and isOut switches to the external-use layout. initData loads
 * the ml options, then the avoid, time, taboo and way dictionaries through DrugPresenter. The
 * avoid, time and taboo callbacks each set a flag and fire the shared OnDataChanged listener, as
 * does PrescriptionHeader's own change event. Only when all four flags are set does an existing
 * template or prescription get fetched and pushed into the views by setData. The bottom bar runs
 * updateTemplate, which checks the inputs, builds mObjectMap and hands it to the presenter's save.
 */
package com.tallevia.market.advance.activity;

import android.content.Intent;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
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
 * 颗粒剂开方及处方模板页面
 */
public class GrainActivity extends MineMvpActivity<DrugPresenter> implements DrugInterfaces.DrugViewI {

    /**
     * Launch mode: 0 selects template mode, 1003 selects the mobile endpoints, and any other value
     * uses the standard prescription endpoints.
     */
    private int fromType;
    private ImageView ImgBack;

    private TextView txTittle, txRight;
    private PrescriptionHeader headerView;
    private TemplateDetails mDetails;
    private TagAdapter<DictionaryBean> mTimeAdapter;
    private TagFlowLayout timeLayout;
    private PriscriptionExplain explainView;
    private PrescriptionReplenish replenishView;
    /**
     * Response of the ml_config dictionary; its data list feeds the exDosage picker, and it stays
     * null until getML succeeds.
     */
    private SoupML mSoupML;
    /**
     * Time dictionary entries in server order; selection indexes in timeLayout refer to positions
     * in this list.
     */
    private List<DictionaryBean> timeList;
    private LinearLayout lyBottom, lyAll;
    private EditText exTotal, exPerCount, exPerDay, exReplenish, exCountDay, exTotalDay;
    private TextView exFewAgent, exDosage;

    private NestedScrollView lyRoot;
    private LinearLayout lyOneTime;
    /**
     * Request identifiers read from the launch extras; setData and the save map pass them through
     * unchanged.
     */
    private String patientId = "";
    private String wxId = "";
    /**
     * Id of the template or prescription to load and save; when empty, no data is fetched and the
     * save sends an empty id.
     */
    private String Id;
    private String recordId = "";
    /**
     * Group chosen for the prescription; it is filled from loaded data or from the result of
     * request 1010, and sent as groupId on save.
     */
    private String groupId = "";
    /**
     * Dosage form code passed to the header, the replenish view, the load request and the save
     * request.
     */
    private String dosageform = "k";
    /**
     * True for external use: the screen then shows lyOut instead of the two inner blocks,
     * validates days and times per day, and saves useRoute WY instead of NF.
     */
    private boolean isOut;
    private String doctorId = "";
    private TextView txParticle;
    /**
     * Readiness flags set by showTime, showTaboo and showAvoid; the load in the OnDataChanged
     * listener waits for all three plus isHeader.
     */
    boolean hasTime = false;
    boolean hasTaboo = false;
    boolean hasAvoid = false;
    private LinearLayout lyOut, lyInner1, lyInner2;
    /**
     * Set once PrescriptionHeader reports a change, which is the fourth condition for loading
     * existing data.
     */
    private boolean isHeader;
    /**
     * Granule mode flag; it defaults to true from the extras, is updated by the header's
     * onChangeHospital, and makes save reject a fractional bag count.
     */
    private boolean mIsKeLiJi;

    /**
     * Builds the presenter with this activity as both context and view callback, so DrugPresenter
     * results come back to the show methods below.
     */
    @Override
    public DrugPresenter newPresenter() {
        return new DrugPresenter(this, this);
    }

    /**
     * Reads the launch extras before any view is built, because initView uses isOut, fromType and
     * Id. Without extras, every field keeps its declared default.
     */
    @Override
    protected void initBefore() {
        if (getIntent().getExtras() != null) {
            fromType = getIntent().getExtras().getInt("fromType", 0);
            Id = getIntent().getExtras().getString("Id", "");
            isOut = getIntent().getExtras().getBoolean("isOut");
            wxId = getIntent().getExtras().getString("wxId");
            patientId = getIntent().getExtras().getString("patientId");
            doctorId = getIntent().getExtras().getString("doctorId");
            recordId = getIntent().getExtras().getString("recordId");
            mIsKeLiJi = getIntent().getExtras().getBoolean("isKlJ", true);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_grain;
    }

    /**
     * Binds the views and configures the header and replenish widgets with the launch values. It
     * then sets the title and layout for the mode.
     */
    @Override
    public void initView() {
        lyRoot = (NestedScrollView) findViewById(R.id.lyRoot);
        ImgBack = (ImageView) findViewById(R.id.ImgBack);
        txTittle = (TextView) findViewById(R.id.txTittle);
        txRight = (TextView) findViewById(R.id.txRight);
        txRight.setText("");

        headerView = (PrescriptionHeader) findViewById(R.id.headerView);
        timeLayout = (TagFlowLayout) findViewById(R.id.timeLayout);
        mTimeAdapter = TagUtils.initView(timeLayout, new ArrayList<DictionaryBean>());
        exReplenish = (EditText) findViewById(R.id.exReplenish);
        explainView = (PriscriptionExplain) findViewById(R.id.explainView);
        replenishView = (PrescriptionReplenish) findViewById(R.id.replenishView);
        lyBottom = (LinearLayout) findViewById(R.id.lyBottom);
        lyAll = (LinearLayout) findViewById(R.id.lyAll);
        lyAll.setFocusable(true);
        lyAll.setFocusableInTouchMode(true);
        lyAll.requestFocus();//用于输入框失去焦点

        // The header must receive the dosage form and ids here, before initListener attaches its
        // listeners and before any data arrives.
        headerView.setDosageform(dosageform, wxId, patientId, doctorId);
        headerView.setID(Id, fromType, isOut, doctorId);
        lyOut = (LinearLayout) findViewById(R.id.lyOut);
        exTotalDay = (EditText) findViewById(R.id.exTotalDay);
        exCountDay = (EditText) findViewById(R.id.exCountDay);


        lyInner1 = (LinearLayout) findViewById(R.id.lyInner_1);
        exTotal = (EditText) findViewById(R.id.exTotal);
        exPerDay = (EditText) findViewById(R.id.exPerDay);
        exPerCount = (EditText) findViewById(R.id.exPerCount);


        lyInner2 = (LinearLayout) findViewById(R.id.lyInner_2);


        exFewAgent = (TextView) findViewById(R.id.exFewAgent);
        exDosage = (TextView) findViewById(R.id.exDosage);
        lyOneTime = (LinearLayout) findViewById(R.id.lyOneTime);

        replenishView.setActivity(this, dosageform);

        txParticle = (TextView) findViewById(R.id.txParticle);
        // Both branches set the same title; in external-use mode the inner dosing blocks are
        // hidden and lyOut is shown.
        if (!isOut) {
            if (fromType == 0) {
                txTittle.setText("颗粒剂（处方模板）");
            } else {
                txTittle.setText("颗粒剂（开方）");
            }
        } else {

            if (fromType == 0) {
                txTittle.setText("颗粒剂（处方模板）");
            } else {
                txTittle.setText("颗粒剂（开方）");
            }
            lyOut.setVisibility(View.VISIBLE);
            lyInner1.setVisibility(View.GONE);
            lyInner2.setVisibility(View.GONE);
        }

        // Template mode tells the replenish view that a template is being created.
        if (fromType == 0) {
            replenishView.isCreateTemplate(true);
        }

    }

    /**
     * Starts the loading in parallel. Each dictionary reply raises its own flag, so the load of
     * existing data runs only after the last of them arrives.
     */
    @Override
    public void initData() {
        getML();
        mPresenter.getavoid();
        mPresenter.getTime();
        mPresenter.gettaboo();
        mPresenter.getway();
    }

    /**
     * Fetches the ml_config dictionary with request code 390 and keeps the result in mSoupML for
     * the exDosage picker.
     */
    private void getML() {
        initParams();
        mObjectMap.put("type", "ml_config");
        HttpUtils.doGet(this, 390, Constant.Host + "/bd/recipel/dict/list", mObjectMap, SoupML.class, new HttpCallBack<SoupML>() {
            @Override
            public void onSuccess(int requestCode, String json, SoupML soupML) {
                // Puts the first option into exDosage only if the field is still empty, so a value
                // that setData filled first is not overwritten.
                if (soupML != null && soupML.success) {
                    mSoupML = soupML;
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

    /**
     * Wires the save button, the back button, the data-ready chain, the ml picker, the header
     * callbacks, the focus listeners and the keyboard hiding.
     */
    @Override
    public void initListener() {
        lyBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTemplate(Id);
            }
        });
        ImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Header changes set isHeader and retry the shared readiness check, so the load can run
        // whichever event comes last.
        headerView.setOnDataChangedListener(new PrescriptionHeader.OnDataChanged() {
            @Override
            public void onChanged() {
                isHeader = true;
                if (mOnDataChanged != null) {
                    mOnDataChanged.onChanged();
                }
            }
        });
        // Central readiness check, fired by each dictionary callback and by header changes. It
        // loads existing data only when all four flags are set and Id is not empty. Nothing clears
        // the flags, so every later header change fires the load again.
        setOnDataChangedListener(new OnDataChanged() {
            @Override
            public void onChanged() {
                if (hasTime && hasTaboo && hasAvoid && isHeader) {
                    if (!TextUtils.isEmpty(Id)) {
                        initParams();
                        mObjectMap.put("id", Id);
                        mObjectMap.put("recordId", recordId);
                        mObjectMap.put("patientId", patientId);
                        mObjectMap.put("wxId", wxId);
                        mObjectMap.put("dosageform", dosageform);
                        mObjectMap.put("tempType", "ZCY");
                        // Template mode rebuilds the params with tempId and tempType and fetches
                        // template data. Prescription mode sends id and dosageform to the mobile
                        // URL when fromType is 1003, and to the standard URL otherwise.
                        if (fromType == 0) {
                            initParams();
                            mObjectMap.put("tempId", Id);
                            mObjectMap.put("recordId", recordId);
                            mObjectMap.put("patientId", patientId);
                            mObjectMap.put("tempType", "ZCY");
                            mPresenter.getTempalteData(mObjectMap);
                        } else {
                            String url = "";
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
            }
        });
        // Opens a picker over the ml options. When mSoupML has not arrived yet, the picker is
        // shown with no list set.
        exDosage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OptionsPickerView mlView = new OptionsPickerView<>(GrainActivity.this);
                if (mSoupML != null) {
                    mlView.setPicker((ArrayList) mSoupML.data);
                }
                mlView.show();
                mlView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3) {
                        // options1 indexes mSoupML.data, so the chosen entry's code becomes the
                        // dose text.
                        exDosage.setText(mSoupML.data.get(options1).code);
                    }
                });
            }
        });
        // When the header reports a non-zero total count, the bag summary is recomputed. It first
        // asks for the total dose count and the times per dose if either field is empty.
        headerView.setOnShowChangeListener(new PrescriptionHeader.onShowChanged() {
            @Override
            public void onChange(boolean isShowing, BigDecimal count) {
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

                // Granule mode shows the bag summary and hides the per-dose ml row; other modes do
                // the reverse.
                mIsKeLiJi = isKLJ;
                if (mIsKeLiJi) {
                    txParticle.setVisibility(View.VISIBLE);
                    lyOneTime.setVisibility(View.GONE);

                } else {
                    txParticle.setVisibility(View.GONE);
                    lyOneTime.setVisibility(View.VISIBLE);

                }
            }
        });

        // One shared listener for the four dosing inputs. It recomputes the bag summary from the
        // header's current count each time one of them loses focus.
        View.OnFocusChangeListener listener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                LogUtil.i("失去焦点", "---------------焦点变化000000000---------");
                if (!hasFocus) {//失去焦点才更新数据
                    /**更新颗粒剂袋数及每袋克数**/
                    showCount(headerView.getCount());
                    LogUtil.i("失去焦点", "---------------失去焦点---------");
                }
            }
        };

        // exDosage is not included, because the bag formula does not use it.
        exTotal.setOnFocusChangeListener(listener);
        exFewAgent.setOnFocusChangeListener(listener);
        exPerDay.setOnFocusChangeListener(listener);
        exPerCount.setOnFocusChangeListener(listener);

        //隐藏软键盘
        lyRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Moving focus to the back button makes any focused input lose focus, which fires
                // the listener above and refreshes the bag summary. Returning false lets the
                // NestedScrollView still scroll.
                ImgBack.setFocusable(true);
                ImgBack.setFocusableInTouchMode(true);
                ImgBack.requestFocus();
                UIUtils.hideKeyboard(GrainActivity.this);

                return false;
            }
        });
    }

    /**
     * Shows the bag summary in txParticle. Bags = per-day × per-dose × total ÷ few-agent, and
     * grams per bag = count × total ÷ bags. Example: per-day 1, per-dose 2, total 7 and few-agent
     * 1 give 14 bags. A header count of 100 then gives 100 × 7 ÷ 14 = 50.00 grams per bag.
     */
    private void showCount(BigDecimal count) {
        double total = 0;
        try {
            // Double.parseDouble throws on empty or non-numeric text, so total keeps 0 unless all
            // four fields parse.
            total = Double.parseDouble(UIUtils.getText(exPerDay)) * Double.parseDouble(UIUtils.getText(exPerCount)) * (Double.parseDouble(UIUtils.getText(exTotal))) / Double.parseDouble(UIUtils.getText(exFewAgent));
            // A fractional result cannot be packed; for example, 1 × 3 × 7 ÷ 2 = 10.5 shows as
            // 10.5 bags with a request to change the values.
            if (total % 1.0d != 0.0d) {
                txParticle.setText("共" + new DecimalFormat("#####.0").format(total) + "袋,袋数不是整数无法封包，请修改数值");
            } else {

                // The header count is multiplied by the total dose count before being split across
                // the bags; the result is shown with two decimals.
                double gramsPerBag = (count.doubleValue() * (Double.valueOf(UIUtils.getText(exTotal)))) / total;
                DecimalFormat df = new DecimalFormat("######0.00");
                txParticle.setText("（共" + (int) total + "袋,每袋" + df.format(gramsPerBag) + "克）");

            }
        } catch (Exception e) {
            // An empty count leaves no bag count to show.
            if (total == 0) {
                // Clears the summary when parsing failed before total was set.
                txParticle.setText("");
                return;
            }
            // Reached only if an exception came after total was set; it writes the same summary as
            // the integer branch.
            double gramsPerBag = (count.doubleValue() * (Double.valueOf(UIUtils.getText(exTotal)))) / total;
            DecimalFormat df = new DecimalFormat("######0.00");
            txParticle.setText("（共" + (int) total + "袋,每袋" + df.format(gramsPerBag) + "克）");

        }
    }

    /**
     * Stores the time dictionary, which setData and updateTemplate both index, fills the tag
     * layout, and raises hasTime.
     */
    @Override
    public void showTime(Dicts dicts) {
        if (dicts != null && dicts.success) {
            timeList = dicts.data;
            mTimeAdapter.setTagDatas(dicts.data);
            hasTime = true;
            if (mOnDataChanged != null) {
                mOnDataChanged.onChanged();
            }
        }

    }

    /**
     * Hands the taboo dictionary to the explain view, then raises hasTaboo and retries the
     * readiness check.
     */
    @Override
    public void showTaboo(Dicts dicts) {
        if (dicts != null && dicts.success) {
            hasTaboo = true;
            explainView.setJinJiData(dicts.data);
            if (mOnDataChanged != null) {
                mOnDataChanged.onChanged();
            }
        }
    }

    /**
     * Hands the avoid dictionary to the explain view, then raises hasAvoid and retries the
     * readiness check.
     */
    @Override
    public void showAvoid(Dicts dicts) {
        if (dicts != null && dicts.success) {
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


    /**
     * Template load result; the details are kept in mDetails and shown through setData.
     */
    @Override
    public void showTemplateData(TemplateDetails details) {
        mDetails = details;
        setData(details);
    }

    /**
     * Fills every section from loaded details and does nothing when data is null. It runs only
     * after the readiness check, so timeList is already set when the time codes are matched.
     */
    private void setData(TemplateDetails details) {
        if (details.data != null) {

            // Internal use fills the five dosing fields, passing 7, 2, 1, 200 and 1 as the third
            // argument. External use fills only days and times per day.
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
            headerView.setData(details);

            replenishView.setGroupName(details.data.groupName);
            groupId = details.data.groupId;
            UIUtils.setText(exReplenish, details.data.supplement);
            UIUtils.setText(replenishView.exReplenish, details.data.decoction);
            explainView.setData(details);

            // medicineTime is a comma-separated list of time codes. A null value becomes an empty
            // string, whose split yields one empty code.
            String time = details.data.medicineTime == null ? "" : details.data.medicineTime;
            Set<Integer> timeSet = new HashSet<Integer>();
            String[] timeCodes = time.split(",");
            // Turns the codes into positions in timeList. For example, codes "B,C" against list
            // codes [A, B, C] select {1, 2}. Codes missing from the list are skipped, and a code
            // listed twice still adds one index.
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

    /**
     * Only the price argument is used; it is shown in the header.
     */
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

    /**
     * Prescription load result; it is shown the same way as a template but is not kept in
     * mDetails.
     */
    @Override
    public void showEditPresc(TemplateDetails details) {
        setData(details);
    }

    /**
     * Callback used as the readiness hook; only one listener is held at a time, and setting a new
     * one replaces the old.
     */
    public interface OnDataChanged {
        void onChanged();
    }

    public OnDataChanged mOnDataChanged;

    public void setOnDataChangedListener(OnDataChanged onDataChanged) {
        mOnDataChanged = onDataChanged;
    }

    /**
     * Request codes 300 and 323 return a drug list with its money, error message and ids, which
     * replace the header's data. Request 1010 returns a chosen group, and is applied only when the
     * result is RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 300 || requestCode == 323) {
            if (data != null) {
                List<RecipelInfoss> recipelInfos = (List<RecipelInfoss>) data.getSerializableExtra("DrugList");
                String errorMsg = data.getStringExtra("errorMsg");
                String ids = data.getStringExtra("ids");
                headerView.refreshData(recipelInfos, data.getStringExtra("Money"), errorMsg, ids);
            }
        } else if (requestCode == 1010) {
            if (data != null && resultCode == RESULT_OK) {

                groupId = data.getStringExtra("groupId");
                String groupName = data.getStringExtra("groupName");
                replenishView.setGroupName(groupName);

            }
        }
    }

    /**
     * 保存 模板
     */
    private void updateTemplate(String id) {
        // A null or empty id becomes an empty string, so the map always holds a string for id and
        // tempId.
        if (TextUtils.isEmpty(id)) {
            id = "";
        }
        // Stops at the first failing check with a toast, starting with an empty drug list in the
        // header.
        if (headerView.mRecipelInfoList.size() == 0) {
            showToast("请添加药材");
        } else {
            // Internal use requires total, per-day and per-dose counts above zero, a chosen ml
            // dose, and a few-agent count above zero, checked in that order.
            if (!isOut) {
                if (TextUtils.isEmpty(UIUtils.getText(exTotal))) {
                    showToast("请输入总剂数！");
                    return;
                } else {
                    if (!StringUtils.bigThanZero(UIUtils.getText(exTotal))) {
                        showToast("总剂数需要大与零！");
                        return;
                    }
                }
                if (TextUtils.isEmpty(UIUtils.getText(exPerDay))) {
                    showToast("请输入每日剂数！");
                    return;
                } else {
                    if (!StringUtils.bigThanZero(UIUtils.getText(exPerDay))) {
                        showToast("每日剂数需要大与零！");
                        return;
                    }
                }
                if (TextUtils.isEmpty(UIUtils.getText(exPerCount))) {
                    showToast("请输入一剂分几次服用！");
                    return;
                } else {
                    if (!StringUtils.bigThanZero(UIUtils.getText(exPerCount))) {
                        showToast("分几次服用需要大与零！");
                        return;
                    }
                }
                if (TextUtils.isEmpty(UIUtils.getText(exDosage))) {
                    showToast("请选择一次多少ML！");
                    return;
                }
                if (TextUtils.isEmpty(UIUtils.getText(exFewAgent))) {
                    showToast("请输入几剂服" + UIUtils.getText(exPerDay) + "天");
                    return;
                } else {
                    if (!StringUtils.bigThanZero(UIUtils.getText(exFewAgent))) {
                        showToast("几剂服" + UIUtils.getText(exPerDay) + "天需大于零");
                        return;
                    }
                }

                // Same bag formula as showCount; all four fields were checked non-empty above. For
                // example, 1 × 2 × 7 ÷ 1 = 14 passes, while a result of 10.5 is rejected only in
                // granule mode.
                double bagCount = Double.parseDouble(UIUtils.getText(exPerDay)) * Double.parseDouble(UIUtils.getText(exPerCount)) * (Double.parseDouble(UIUtils.getText(exTotal))) / Double.parseDouble(UIUtils.getText(exFewAgent));
                //科立济时袋数必须为整数，否则袋数可以为小数
                if (mIsKeLiJi) {
                    if (bagCount % 1.0d != 0.0d) {
                        showToast("袋数不是整数无法封包，请修改数值！");
                        return;
                    }
                }

            } else {
                // External use checks only the days and the times per day.
                if (TextUtils.isEmpty(UIUtils.getText(exTotalDay))) {
                    showToast("请输入用药多少天！");
                    return;
                } else {
                    if (!StringUtils.bigThanZero(UIUtils.getText(exTotalDay))) {
                        showToast("用药天数需要大与零！");
                        return;
                    }
                }
                if (TextUtils.isEmpty(UIUtils.getText(exCountDay))) {
                    showToast("请输入每日几次");
                    return;
                } else {
                    if (!StringUtils.bigThanZero(UIUtils.getText(exCountDay))) {
                        showToast("每日次数需要大与零！");
                        return;
                    }
                }

            }

            // A prescription needs a template name only when saving as a template is selected, and
            // an alias only when hiding is selected. Template mode always needs a template name.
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
                if (TextUtils.isEmpty(UIUtils.getText(replenishView.exTemplateName))) {
                    showToast("请输入汤剂模版名称！");
                    return;
                }
            }
            // The local timeList holds the selected indexes; the outer field is reached through
            // GrainActivity.this.timeList.
            Set<Integer> timeList = timeLayout.getSelectedList();
            Iterator ites = timeList.iterator();
            StringBuffer timeBuffer = new StringBuffer();
            while (ites.hasNext()) {
                // Each selected index is turned back into its code and joined with a trailing
                // comma, for example "A,C,". The order follows the set's iteration.
                timeBuffer.append(GrainActivity.this.timeList.get(Integer.parseInt(ites.next().toString())).code + ",");
            }
            // The header's drug list is sent as JSON in tempItem.
            String temp = new Gson().toJson(headerView.mRecipelInfoList);
            initParams();
            mObjectMap.put("id", id);
            mObjectMap.put("groupId", groupId);
            mObjectMap.put("token", token);
            mObjectMap.put("tempId", id);
            mObjectMap.put("wxId", wxId);
            mObjectMap.put("dosageform", dosageform);
            // The route code follows isOut: WY for external use, NF otherwise.
            if (isOut) {
                mObjectMap.put("useRoute", "WY");
            } else {
                mObjectMap.put("useRoute", "NF");
            }
            // The alias name is sent even when hiding is off; hideRecipel tells the server whether
            // to use it.
            mObjectMap.put("hideRecipel", replenishView.txHintSelect.isSelected() ? "Y" : "N");
            mObjectMap.put("name", replenishView.txHintName.getText().toString());
            mObjectMap.put("medicineTime", timeBuffer.toString());
            mObjectMap.put("pharmacyId", headerView.getPharmacyId());
            mObjectMap.put("drugIds", headerView.getDrugIds());
            mObjectMap.put("tempType", "ZCY");
            mObjectMap.put("tempItem", temp);
            // Internal use sends the five dosing fields. External use maps days and times per day
            // onto totalNum and dailyNum, and sends onceNum as an empty string.
            if (!isOut) {
                mObjectMap.put("dailyNum", UIUtils.getText(exPerCount));
                mObjectMap.put("totalNum", UIUtils.getText(exTotal));
                mObjectMap.put("splitNum", UIUtils.getText(exFewAgent));
                mObjectMap.put("onceNum", UIUtils.getText(exDosage));
                mObjectMap.put("splitDay", UIUtils.getText(exPerDay));
            } else {
                // splitNum and splitDay are still read from the inner fields, which are hidden in
                // this layout.
                mObjectMap.put("totalNum", UIUtils.getText(exTotalDay));
                mObjectMap.put("dailyNum", UIUtils.getText(exCountDay));
                mObjectMap.put("onceNum", "");
                mObjectMap.put("splitNum", UIUtils.getText(exFewAgent));
                mObjectMap.put("splitDay", UIUtils.getText(exPerDay));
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

            // Template mode leaves url empty. Prescription mode picks the mobile or standard
            // update URL, and only the standard one gets saveAsTemp (1 or 0) from the template
            // checkbox.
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

            // The presenter sends the save; closing the screen afterwards comes through
            // finishActivity.
            mPresenter.save(mObjectMap, url);
        }
    }
}
