/*
 * Drives a screen for writing an internal or external pill prescription, or a pill template.
 * Intent extras set the mode. The presenter then fetches four dictionaries, and the three it shows
 * back (time, taboo, avoid) each set a flag and fire mOnDataChanged. The header's own data-changed
 * event sets isHeader and reloads the pharmacy's pill types. Once all four flags are true and an
 * Id is present, the saved template or prescription is requested and applied by setData. Tapping
 * the bottom bar validates the inputs, builds one parameter map and passes it to the presenter's
 * save.
 */
package com.tallevia.market.advance.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallevia.market.R;
import com.tallevia.market.advance.adapter.PillRvAdapter;
import com.tallevia.market.advance.basic.MineMvpActivity;
import com.tallevia.market.advance.bean.DictionaryBean;
import com.tallevia.market.advance.bean.Dicts;
import com.tallevia.market.advance.bean.RecipelInfoss;
import com.tallevia.market.advance.bean.TemplateDetails;
import com.tallevia.market.advance.okhttp.HttpCallBack;
import com.tallevia.market.advance.okhttp.HttpUtils;
import com.tallevia.market.advance.presenter.DrugInterfaces;
import com.tallevia.market.advance.presenter.DrugPresenter;
import com.tallevia.market.advance.widget.FlowLayoutManager;
import com.tallevia.market.advance.widget.PrescriptionHeader;
import com.tallevia.market.advance.widget.PrescriptionReplenish;
import com.tallevia.market.advance.widget.PriscriptionExplain;
import com.tallevia.market.http.Constant;
import com.tallevia.market.utils.TagUtils;
import com.tallevia.market.utils.ToastUtils;
import com.tallevia.market.utils.UIUtils;
import com.tallevia.market.widget.flowlayout.TagAdapter;
import com.tallevia.market.widget.flowlayout.TagFlowLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Shared state is the pill-type adapter, the time dictionary and the selected pill code. The
 * callbacks below read and write it in whatever order the network answers arrive.
 */
public class PillActivity extends MineMvpActivity<DrugPresenter> implements DrugInterfaces.DrugViewI {

    private PrescriptionReplenish replenishView;


    /**
     * 0 is template mode, 1003 uses the mobile prescription endpoints, and any other value uses
     * the plain prescription endpoints for both load and save.
     */
    private  int fromType;
        private int dataType;

    private ImageView ImgBack;

    private TextView txTittle;

    private PrescriptionHeader headerView;

    private PriscriptionExplain explainView;

    private LinearLayout lyBottom;

    private LinearLayout lyAll;

    private String Id;

    private TagFlowLayout timeLayout;

    private EditText exReplenish;

    private TagAdapter<DictionaryBean> mTimeAdapter;

    private EditText exTotal;

    private EditText exPerDay;

    private EditText exPerCount;

    private EditText exDosage;

    private  TextView  txRight;

    private LinearLayout lyInner2;

    private RecyclerView rv;

    /**
     * Chooses the title and the useRoute sent on save: WY when true, NF when false.
     */
    private boolean isOut;

    private String patientId = "";

    private String groupId ="";

    String wxId;             //微信Id

    /**
     * Sent as the dosage form in load and save requests and passed to the header and replenish
     * views.
     */
    private String  dosageform  = "w";

    private String doctorId = "";

    /**
     * Filled only by showTime. setData and updateTemplate index into it, so both depend on the
     * time dictionary having arrived.
     */
    private List<DictionaryBean> timeList;

    /**
     * Remembers the chosen pill code across reloads of the pill-type list, so a fresh list can
     * re-mark the same entry as selected.
     */
    String selectedPillType = "";

    private String mRecordId;

    @Override
    protected void initBefore() {

        // Without extras every mode field keeps its default: fromType 0, isOut false and Id null.
        if (getIntent().getExtras() != null) {
            fromType = getIntent().getExtras().getInt("fromType", 0);
            dataType  = getIntent().getExtras().getInt("dataType", 0);
            Id = getIntent().getExtras().getString("Id", "");
            isOut  = getIntent().getExtras().getBoolean("isOut");
            wxId = getIntent().getExtras().getString("wxId");
            patientId = getIntent().getExtras().getString("patientId");
            doctorId  = getIntent().getExtras().getString("doctorId");
            // Read through getStringExtra rather than the extras bundle, but from the same intent
            // extras.
            mRecordId = getIntent().getStringExtra("recordId");
        }
    }

    @Override
    public DrugPresenter newPresenter() {
        return new DrugPresenter(this, this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pill;
    }

    @Override
    public void initView() {
        rv = (RecyclerView) findViewById(R.id.rv_pill_type);
        ImgBack = (ImageView) findViewById(R.id.ImgBack);
        txTittle = (TextView) findViewById(R.id.txTittle);
        txRight  = (TextView) findViewById(R.id.txRight);
        txRight.setText("");
        headerView = (PrescriptionHeader) findViewById(R.id.headerView);
        // The header receives the ids here from initBefore, so initBefore must run before
        // initView.
        headerView.setDosageform(dosageform, wxId,patientId, doctorId);
        timeLayout  = (TagFlowLayout) findViewById(R.id.timeLayout);
        mTimeAdapter = TagUtils.initView(timeLayout, new ArrayList<>());
        exReplenish = (EditText) findViewById(R.id.exReplenish);
        explainView = (PriscriptionExplain) findViewById(R.id.explainView);
        replenishView = (PrescriptionReplenish) findViewById(R.id.replenishView);
        lyBottom  = (LinearLayout) findViewById(R.id.lyBottom);
        lyAll = (LinearLayout) findViewById(R.id.lyAll);
        // Giving the outer layout focus keeps any EditText from taking focus when the screen
        // opens.
        lyAll.setFocusable(true);
        lyAll.setFocusableInTouchMode(true);
        lyAll.requestFocus();
        headerView.setID( Id,  fromType, isOut,doctorId);
        replenishView.setActivity(this, dosageform);
        exTotal = (EditText) findViewById(R.id.exTotal);

        exPerDay = (EditText) findViewById(R.id.exPerDay);
        exPerCount = (EditText) findViewById(R.id.exPerCount);
        lyInner2 = (LinearLayout) findViewById(R.id.lyInner_2);
        exDosage = (EditText) findViewById(R.id.exDosage);

        // isOut picks internal or external use; fromType 0 means template editing, anything else
        // means prescribing.
        if(!isOut){
            if(fromType  == 0 ){
                txTittle.setText("内服丸剂（处方模板）");
            }else{
                txTittle.setText("内服丸剂（开方）");
            }
        }else {
            if(fromType  == 0 ){
                txTittle.setText("外用丸剂（处方模板）");
            }else{
                txTittle.setText("外用丸剂（开方）");
            }
        }
        // Only template mode switches the replenish view into template-creation behaviour.
        if(fromType  == 0 ){
            replenishView.isCreateTemplate(true);
        }

        rv.setLayoutManager(new FlowLayoutManager(mContext, false));
        rv.setAdapter(pillAdapter);
    }

    /**
     * Built as a field initializer, so it already exists when initView hands it to the
     * RecyclerView.
     */
    PillRvAdapter pillAdapter = new PillRvAdapter();

    @Override
    public void initData() {
        // Starts four independent requests; the responses return through showAvoid, showTime,
        // showTaboo and showWay in no fixed order.
        mPresenter.getavoid();
        mPresenter.getTime();
        mPresenter.gettaboo();
        mPresenter.getway();
    }

    @Override
    public void initListener() {

        // The whole bottom bar acts as the save button.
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

        // Header changes both count toward the load gate and refresh the pill types for the
        // header's current pharmacy.
        headerView.setOnDataChangedListener(new PrescriptionHeader.OnDataChanged() {
            @Override
            public void onChanged() {
                // Set before notifying, so the gate below can see the header as ready.
                isHeader = true;
                if (mOnDataChanged != null) {
                    mOnDataChanged.onChanged();
                }
                initParams();
                // The pill-type list is always requested for dosage form w, whatever the
                // dosageform field holds.
                mObjectMap.put("dosageform",  "w");
                mObjectMap.put("pharmacyId", headerView.getPharmacyId());
                HttpUtils.doGet(mContext, 132, Constant.Host + "bd/sys/dosageform/pharmacy/list",
                        mObjectMap, Dicts.class, new HttpCallBack<Dicts>() {
                    @Override
                    public void onSuccess(int requestCode, String json, Dicts dicts) {

                        // A null response or null data leaves the current list untouched.
                        if (dicts != null && dicts.data != null) {

                            for (DictionaryBean item : dicts.data) {
                                // Marks only entries whose code equals selectedPillType. With code
                                // B remembered and a new list A, B, C, only B is selected; if B is
                                // absent, nothing is.
                                item.selected = Objects.equals(item.code, selectedPillType);
                            }
                            // Clears and refills the adapter's own list in place instead of
                            // replacing the list object.
                            pillAdapter.getMData().clear();
                            pillAdapter.getMData().addAll(dicts.data);
                            pillAdapter.notifyDataSetChanged();
                        }

                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {

                    }
                });
            }
        });

        headerView.setOnShowChangeListener(new PrescriptionHeader.onShowChanged() {
            @Override
            public void onChange(boolean isShowig , BigDecimal info ) {

                }

                @Override
                public void onChangeHospital(boolean isKLJ ) {
                    // Saves the current on-screen choice before refetching, so switching pharmacy
                    // keeps the same pill type when the new list offers it.
                    for (DictionaryBean item : pillAdapter.getMData()) {
                        if (item.selected) {
                            selectedPillType = item.code;
                            break;
                        }
                    }
                    initParams();
                    mObjectMap.put("dosageform",  "w");
                    mObjectMap.put("pharmacyId", headerView.getPharmacyId());
                    HttpUtils.doGet(mContext, 132, Constant.Host + "bd/sys/dosageform/pharmacy/list",
                            mObjectMap, Dicts.class, new HttpCallBack<Dicts>() {
                        @Override
                        public void onSuccess(int requestCode, String json, Dicts dicts) {
                            if (dicts != null && dicts.data != null) {
                                for (DictionaryBean item : dicts.data) {
                                    item.selected = Objects.equals(item.code, selectedPillType);
                                }
                                pillAdapter.getMData().clear();
                                pillAdapter.getMData().addAll(dicts.data);
                                pillAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                        }
                    });
                }
            });


            // Registered as the gate listener; the show methods and the header callback all call
            // it.
            setOnDataChangedListener(new OnDataChanged() {
                @Override
                public void onChanged() {
                    // Loads only after time, taboo and avoid dictionaries and the header are all
                    // ready, and only when editing an existing Id. Each later call with everything
                    // ready requests the data again.
                    if(hasTime&&hasTaboo&&hasAvoid&&isHeader){
                        if(!TextUtils.isEmpty(Id)  ){
                            initParams();
                            mObjectMap.put("id",Id);
                            mObjectMap.put("patientId",patientId);
                            mObjectMap.put("wxId", wxId);
                            mObjectMap.put("dosageform",dosageform);
                            mObjectMap.put("recordId",mRecordId);
                            mObjectMap.put("tempType", "ZCY");
                            // Template mode rebuilds the map so the record is sent as tempId
                            // instead of id, and the template request gets no wxId.
                            if(fromType == 0){
                                initParams();
                                mObjectMap.put("tempId",Id);
                                mObjectMap.put("recordId",mRecordId);
                                mObjectMap.put("patientId",patientId);
                                mObjectMap.put("dosageform",dosageform);
                                mObjectMap.put("tempType", "ZCY");
                                mPresenter.getTempalteData(mObjectMap);
                            }else if(fromType==1003){
                                String url  = Constant.Host + "bd/recipel/presc/onePresc/mobile";
                                mPresenter.getEditPresc(mObjectMap,url);
                            }else{
                                String url  = Constant.Host + "bd/recipel/presc/onePresc";

                                mPresenter.getEditPresc(mObjectMap,url);
                            }
                        }
                    }
                }
            });
    }

    /**
     * Readiness flags for the load gate. Each is only ever set to true, never reset.
     */
    boolean hasTime = false;
    boolean hasTaboo = false;
    boolean hasAvoid = false;
    private boolean isHeader;

    /**
     * Callback used as the load gate; the activity holds a single listener at a time.
     */
    public  interface OnDataChanged{
        void onChanged( );
    }

    public void setOnDataChangedListener(OnDataChanged onDataChanged){

        this.mOnDataChanged = onDataChanged;
    }

    public  OnDataChanged  mOnDataChanged;

    @Override
    public void showTime(Dicts dicts) {
            // A failed or null response neither sets hasTime nor fills timeList, so the saved
            // record is never loaded.
            if(dicts!=null&& dicts.success){
                timeList = dicts.data;
                mTimeAdapter.setTagDatas(dicts.data);
                hasTime = true;
              if(mOnDataChanged!=null){
                  mOnDataChanged.onChanged();
              }
            }
    }

    @Override
    public void showTaboo(Dicts dicts) {
        if(dicts!=null&&  dicts.success){
            hasTaboo = true;
            explainView.setJinJiData(dicts.data);
            if(mOnDataChanged!=null){
                mOnDataChanged.onChanged();
            }
        }
    }

    @Override
    public void showAvoid(Dicts dicts) {
        if(dicts!=null&& dicts.success){
            explainView.setJiKouData(dicts.data);
                hasAvoid = true;
            if(mOnDataChanged!=null){
                mOnDataChanged.onChanged();
            }
        }
    }

    /**
     * The way dictionary is fetched but its response is ignored, and it does not count toward the
     * gate.
     */
    @Override
    public void showWay(Dicts dicts) {

    }

    @Override
    public void showTemplateData(TemplateDetails details) {
        setData(details);
    }

    /**
     * Shared by template and prescription loading. A response with null data changes nothing.
     */
    private void setData(TemplateDetails details) {
        if(details.data!=null){
            headerView.setData(details);
            selectedPillType = details.data.subDosageform;
            // If the pill list has not arrived yet, the code stays in selectedPillType and is
            // applied when the list loads.
            if (!pillAdapter.getMData().isEmpty()) {
                for (DictionaryBean item : pillAdapter.getMData()) {
                    item.selected = Objects.equals(item.code, selectedPillType);
                }
                pillAdapter.notifyDataSetChanged();
            }

            // Fills the dose fields from the record, with a fallback string passed for each.
            UIUtils.setText(exTotal, details.data.totalNum, "7");
            UIUtils.setText(exPerDay, details.data.dailyNum, "1");
            UIUtils.setText(exDosage, "", "");
            UIUtils.setText(exPerCount, details.data.onceNum, "2");
            UIUtils.setText(exReplenish,details.data.supplement);
            UIUtils.setText(replenishView.exReplenish,details.data.decoction);
            explainView.setData(details);
            replenishView.setGroupName(details.data.groupName);
            groupId = details.data.groupId;
            // medicineTime is a comma-separated list of time codes; null is treated as empty.
            String time = details.data.medicineTime == null ? "" : details.data.medicineTime;
            Set<Integer> timeSet= new HashSet<>();
            String[]timeCodes = time.split(",");
            // Maps codes to positions in timeList. With timeList codes a, b, c and medicineTime
            // "a,c", timeSet becomes {0, 2}.
            for(int i = 0; i< timeList.size(); i++){
                for(int j = 0; j<timeCodes.length;j++){
                    if(timeList.get(i).code.equals(timeCodes[j])){
                        timeSet.add(i);
                    }
                }
            }
            // Selection is by index, so it stays correct only while timeList matches the adapter's
            // tag list.
            mTimeAdapter.setSelectedList(timeSet);
            replenishView.setData(details.data);
        }
    }

    /**
     * Only the price string reaches the header; the other arguments are ignored here.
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

    @Override
    public void showEditPresc(TemplateDetails details) {
        setData(details);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 300 and 323 bring back the drug list for the header. These two codes do not check
        // resultCode, only that data is non-null.
        if (requestCode == 300||requestCode ==323) {

            if (data == null) {
                return;
            }

            // Unchecked cast; the extra is expected to hold a serialized List of RecipelInfoss.
            List<RecipelInfoss> recipelInfos = (List<RecipelInfoss>) data.getSerializableExtra("DrugList");

            String errorMsg = data.getStringExtra("errorMsg");
            String ids   = data.getStringExtra("ids");

            headerView.refreshData(recipelInfos, data.getStringExtra("Money"), errorMsg, ids);

        }else if(requestCode==1010){
            // The group picker only counts when it returns RESULT_OK with data. The new groupId is
            // kept for the next save.
            if (data == null || resultCode != RESULT_OK) {
                return;
            }
            groupId = data.getStringExtra("groupId");

            String groupName = data.getStringExtra("groupName");

            replenishView.setGroupName(groupName);


        }
    }

    /**
     * Checks run in this order and stop at the first failure: drugs present, total doses, daily
     * doses, count per dose, then the name rules for the current mode, then the pill type.
     */
    private void updateTemplate(String id) {
        if (TextUtils.isEmpty(id)) {
            id = "";

        }

        // Assumes the header's drug list is non-null.
        if(headerView.mRecipelInfoList.size() == 0){
            showToast("请添加药材");
            return;
        }
        if (TextUtils.isEmpty(UIUtils.getText(exTotal))) {
            showToast("请输入总剂数！");
            return;
        }
        if(TextUtils.isEmpty(UIUtils.getText(exPerDay))){
            showToast("请输入每日剂数！");
            return;
        }
        if (TextUtils.isEmpty(UIUtils.getText(exPerCount))) {
            showToast("请输入一服用多少丸！");
            return;
        }
        // When prescribing, a template name is required only if save-as-template is ticked, and an
        // alias only if hide-prescription is ticked.
        if(fromType != 0){
            if(replenishView.ImgSelectTemplate.isSelected()&&TextUtils.isEmpty(UIUtils.getText(replenishView.exTemplateName))){
                showToast("请输入丸剂模板名称！");
                return;
            }else if(replenishView.txHintSelect.isSelected()&&TextUtils.isEmpty(UIUtils.getText(replenishView.txHintName))){
                showToast("请输入处方别名！");
                return;
            }
        }else{
            // Template mode always requires a template name.
            if(TextUtils.isEmpty(UIUtils.getText(replenishView.exTemplateName))){
                showToast("请输入丸剂模板名称！");
                return;
            }
        }

        // Turns the selected tag indices back into codes, each followed by a comma. Indices {0, 2}
        // over codes a, b, c give "a,c,".
        Set<Integer>set  = timeLayout.getSelectedList();
        Iterator<Integer> its = set.iterator();
        StringBuffer timeBuffer = new StringBuffer();
        while(its.hasNext()){
            timeBuffer.append(timeList.get(its.next()).code+",");
        }

        // The drug list is sent as a JSON string in tempItem.
        String tempItem = gson.toJson(headerView.mRecipelInfoList);
        initParams();
        mObjectMap.put("token", token);
        mObjectMap.put("tempId", id);
        mObjectMap.put("wxId", wxId);
        mObjectMap.put("id", id);
        mObjectMap.put("groupId", groupId);
        mObjectMap.put("dosageform", dosageform);
        // Whether the prescription is hidden follows the alias toggle: Y when selected, otherwise
        // N.
        mObjectMap.put("hideRecipel", replenishView.txHintSelect.isSelected() ? "Y" : "N");
        mObjectMap.put("name", replenishView.txHintName.getText().toString());
        mObjectMap.put("dosageform","w");
        // External use is sent as WY and internal use as NF.
        if(isOut){
            mObjectMap.put("useRoute","WY");
        }else{
            mObjectMap.put("useRoute","NF");
        }

        mObjectMap.put("medicineTime",timeBuffer.toString());
        mObjectMap.put("pharmacyId",headerView.getPharmacyId());
        mObjectMap.put("drugIds",headerView.getDrugIds());
        mObjectMap.put("tempType","ZCY");
        mObjectMap.put("tempItem",tempItem);
        // Takes the first selected pill type. If none is selected, the method returns before save,
        // after the map has already been filled.
        String pillType = "";
        for (DictionaryBean item : pillAdapter.getMData()) {
            if (item.selected) {
                pillType = item.code;
                break;
            }
        }
        // A selected item whose code is null or empty is rejected the same way as no selection.
        if (pillType == null || "".equals(pillType)){
            ToastUtils.showToast("请选择丸剂类型");
            return;
        }
        mObjectMap.put("subDosageform",pillType);

        mObjectMap.put("splitNum","");

        mObjectMap.put("totalNum",UIUtils.getText(exTotal));

        mObjectMap.put("dailyNum",UIUtils.getText(exPerDay));

        mObjectMap.put("onceNum",UIUtils.getText(exPerCount));

        mObjectMap.put("avoid",explainView.getJiKouBuffer());

        mObjectMap.put("taboo",explainView.getJinJiBuffer());

        mObjectMap.put("medicineMethod","");

        mObjectMap.put("decoction",replenishView.getBoilExplain());

        mObjectMap.put("excipients","[]");

        mObjectMap.put("supplement",UIUtils.getText(exReplenish));


        mObjectMap.put("tempName", replenishView.getTemplateName());
        mObjectMap.put("patientId",patientId);
        mObjectMap.put("recordId",mRecordId);
        // Templates (fromType 0) are saved with an empty url
        String url = "";
        // Prescribing saves to the update endpoint matching the mode. Only the non-mobile branch
        // sends saveAsTemp.
        if(fromType != 0){
            if (fromType ==1003){
                url = Constant.Host + "/bd/recipel/presc/updatePresc/mobile";
            }else {
                url = Constant.Host + "/bd/recipel/presc/updatePresc";
                // saveAsTemp is 1 when the save-as-template toggle is selected and 0 otherwise.
                if (replenishView.ImgSelectTemplate.isSelected()){
                    mObjectMap.put("saveAsTemp",1);
                }else {
                    mObjectMap.put("saveAsTemp",0);
                }
            }
        }
        // On success the presenter is expected to close the screen through finishActivity.
        mPresenter.save(mObjectMap,url);
    }


}
