/*
 * Edits a patent-medicine prescription or prescription template. It asks DrugPresenter for three
 * dictionaries: medicine times, taboos and avoidances. Once all three have arrived, the header has
 * reported a change and Id is non-empty, it fetches the stored record and fills the header,
 * explanation, supplement and time-tag views from it. fromType 0 selects template mode; any other
 * value is prescription mode, which changes the title, the fetch call and the save endpoint.
 * Tapping the bottom bar validates the views, collects their state into mObjectMap and passes it
 * to the presenter's save.
 */
package com.tallevia.market.advance.activity;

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
import com.tallevia.market.utils.TagUtils;
import com.tallevia.market.utils.UIUtils;
import com.tallevia.market.widget.flowlayout.TagAdapter;
import com.tallevia.market.widget.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MixtureDrugActivity extends MineMvpActivity<DrugPresenter> implements DrugInterfaces.DrugViewI {

    private ImageView ImgBack;
    private TextView txTittle;
    private TextView txRight;
    private PrescriptionHeader headerView;
    private TagFlowLayout timeLayout;
    private TagAdapter<DictionaryBean> mTimeAdapter;
    private LinearLayout lyBottom;
    private PriscriptionExplain explainView;
    private PrescriptionReplenish replenishView;
    private EditText exReplenish;
    private LinearLayout lyAll;
    private View line;
    /**
     * Medicine-time dictionary entries, whose indices match the tag positions in timeLayout;
     * setData and updateTemplate use it to convert between codes and selected indices.
     */
    private List<DictionaryBean> timeList;
    /**
     * 0 means template mode; 1003 selects the mobile prescription endpoints; any other value
     * selects the plain prescription endpoints.
     */
    private int fromType;
    private int dataType;
    private String Id;
    /**
     * One listener slot. initListener installs the loading gate here, and the header listener and
     * the three dictionary callbacks all call it.
     */
    public OnDataChanged mOnDataChanged;

    //当前页面的参数
    private String patientId = "";
    private String dosageform="";
    private String doctorId="";
    String wxId;
    private String recordId;
    /**
     * Comes either from the loaded record or from the result of request 1010, and is sent
     * unchanged on save.
     */
    private String groupId;

    /**
     * Each flag turns true only when its dictionary loads successfully and is never reset, so once
     * the gate opens it stays open.
     */
    boolean hasTime = false;
    boolean hasTaboo = false;
    boolean hasAvoid = false;
    /**
     * Turns true on the header's first change notification; this is the fourth condition of the
     * loading gate.
     */
    private boolean isHeader;

    @Override
    public DrugPresenter newPresenter() {
        return new DrugPresenter(this,this);
    }

    @Override
    protected void initBefore() {
        // When there are no extras, the fields keep their initial values, so Id stays null; the
        // later TextUtils.isEmpty checks treat null as empty.
        if(getIntent().getExtras() != null){
            fromType = getIntent().getExtras().getInt("fromType",0);
            dataType = getIntent().getExtras().getInt("dataType",0);
            Id = getIntent().getExtras().getString("Id","");
            wxId = getIntent().getExtras().getString("wxId");
            patientId = getIntent().getExtras().getString("patientId");
            doctorId=getIntent().getExtras().getString("doctorId");
            recordId=getIntent().getExtras().getString("recordId");
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_mixture_drug;
    }

    @Override
    public void initView() {
        ImgBack = (ImageView) findViewById(R.id.ImgBack);
        txTittle = (TextView) findViewById(R.id.txTittle);
        txRight = (TextView) findViewById(R.id.txRight);
        txRight.setText("");
        headerView = (PrescriptionHeader) findViewById(R.id.headerView);
        timeLayout = (TagFlowLayout) findViewById(R.id.timeLayout);
        // The tag adapter starts with an empty list, and showTime fills it.
        mTimeAdapter = TagUtils.initView(timeLayout, new ArrayList<>());
        exReplenish = (EditText) findViewById(R.id.exReplenish);
        explainView = (PriscriptionExplain) findViewById(R.id.explainView);
        replenishView = (PrescriptionReplenish) findViewById(R.id.replenishView);
        lyBottom = (LinearLayout) findViewById(R.id.lyBottom);
        lyAll = (LinearLayout) findViewById(R.id.lyAll);
        // Giving focus to the outer layout keeps an EditText from taking the initial focus.
        lyAll.setFocusable(true);
        lyAll.setFocusableInTouchMode(true);
        lyAll.requestFocus();

        // The header is configured with the record id and mode before any data arrives, so later
        // change notifications already refer to the right record.
        headerView.setID(Id, fromType,false,doctorId);
        headerView.setFlag(2);
        replenishView.setActivity(this,dosageform);
        headerView.setDosageform("",wxId,patientId,doctorId);

        //如果是模板创建
        if(fromType == 0){
            txTittle.setText("中成药（处方模板）");
        }else{
            txTittle.setText("中成药（开方）");
        }

        // In template mode the supplement view switches to template creation, which updateTemplate
        // relies on when it requires a template name.
        if(fromType == 0){
            replenishView.isCreateTemplate(true);
        }

    }

    @Override
    public void initData() {
        // The three requests are independent. Each response callback re-checks the gate, so their
        // order of arrival does not matter.
        mPresenter.getavoid();
        mPresenter.getTime();
        mPresenter.gettaboo();
    }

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

        headerView.setOnDataChangedListener(new PrescriptionHeader.OnDataChanged() {
            @Override
            public void onChanged() {
                isHeader=true;
                if (mOnDataChanged!=null){
                    mOnDataChanged.onChanged();
                }
            }
        });

        setOnDataChangedListener(new OnDataChanged() {
            @Override
            public void onChanged() {
                // Loads only when all three dictionaries and the header are ready and there is an
                // existing Id; a new record with an empty Id loads nothing. With the flags never
                // reset, each later call fetches again.
                if(hasTime && hasTaboo && hasAvoid&&isHeader&&!TextUtils.isEmpty(Id)){
                    initParams();
                    mObjectMap.put("id",Id);
                    mObjectMap.put("patientId",patientId);
                    mObjectMap.put("wxId",wxId);
                    mObjectMap.put("recordId",recordId);
                    mObjectMap.put("dosageform",dosageform);
                    mObjectMap.put("tempType","ZCNY");

                    // Template mode calls initParams again and keys the record by tempId for the
                    // template fetch; prescription mode sends the map built above.
                    if(fromType == 0){
                        initParams();
                        mObjectMap.put("tempId",Id);
                        mObjectMap.put("recordId",recordId);
                        mObjectMap.put("patientId",patientId);
                        mObjectMap.put("dosageform",dosageform);
                        mObjectMap.put("tempType","ZCNY");
                        mPresenter.getTempalteData(mObjectMap);
                    }else{
                        // fromType 1003 reads from the mobile variant of the single-prescription
                        // endpoint.
                        if(fromType == 1003){
                            String url = Constant.Host + "bd/recipel/presc/onePresc/mobile";
                            mPresenter.getEditPresc(mObjectMap,url);
                        }else{
                            String url = Constant.Host + "bd/recipel/presc/onePresc";
                            mPresenter.getEditPresc(mObjectMap,url);
                        }
                    }

                }
            }
        });

    }

    @Override
    public void showTime(Dicts dicts) {
        // A null or unsuccessful response leaves hasTime false, so the gate never opens and no
        // record is loaded.
        if(dicts != null && dicts.success){
            timeList = dicts.data;
            mTimeAdapter.setTagDatas(dicts.data);
            hasTime = true;
            if (mOnDataChanged!=null){
                mOnDataChanged.onChanged();
            }
        }
    }

    @Override
    public void showTaboo(Dicts dicts) {
        if(dicts != null && dicts.success){
            hasTaboo = true;
            explainView.setJinJiData(dicts.data);
            if (mOnDataChanged!=null){
                mOnDataChanged.onChanged();
            }
        }
    }

    @Override
    public void showAvoid(Dicts dicts) {
        if(dicts != null && dicts.success){
            // Avoidance entries go to the explanation view, which later supplies them on save
            // through getJiKouBuffer.
            explainView.setJiKouData(dicts.data);
            hasAvoid = true;
            if (mOnDataChanged!=null){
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
     * Shared by the template and prescription fetch results. Nothing happens when details.data is
     * null. timeList is already set here because the gate requires hasTime.
     */
    private void setData(TemplateDetails details) {
        if(details.data != null){

            headerView.setData(details);

            //补充说明
            UIUtils.setText(exReplenish,details.data.supplement);
            UIUtils.setText(replenishView.exReplenish,details.data.decoction);
            //医嘱
            explainView.setData(details);
            //模板
            replenishView.setGroupName(details.data.groupName);
            groupId = details.data.groupId;

            //服药时间
            String time = details.data.medicineTime == null ? "" : details.data.medicineTime;
            Set<Integer> timeSet = new HashSet<>();
            String[] timeCodes = time.split(",");
            for(int i = 0; i < timeList.size(); i++){
                for(int j = 0; j < timeCodes.length; j++){
                    if(timeList.get(i).code.equals(timeCodes[j])){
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
        // Only the price argument is used; the total, position and message are ignored here.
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
     * Replacing the listener drops the previous one, because there is only one slot.
     */
    public void setOnDataChangedListener(OnDataChanged onDataChanged) {

        this.mOnDataChanged = onDataChanged;

    }
    public interface OnDataChanged {

        void onChanged();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Requests 300 and 323 return a drug list, money, error message and ids for the header,
        // and these are applied whatever the resultCode.
        if(requestCode == 300 || requestCode == 323 ){
            if(data != null){
                List<RecipelInfoss> recipelInfos = (List<RecipelInfoss>) data.getSerializableExtra("DrugList");
                String errorMsg = data.getStringExtra("errorMsg");

                String ids = data.getStringExtra("ids");
                headerView.refreshData(recipelInfos, data.getStringExtra("Money"), errorMsg,ids);
            }
        }else if(requestCode == 1010){
            // Request 1010 changes the group only when it returns RESULT_OK with data.
            if(data != null && resultCode == RESULT_OK ){
                groupId = data.getStringExtra("groupId");
                String groupName = data.getStringExtra("groupName");
                replenishView.setGroupName(groupName);
            }
        }
    }

    /**
     * 更新处方模板
     */
    private void updateTemplate(String id){

        // A null id becomes "" so that tempId and id are always strings in the request.
        if(TextUtils.isEmpty(id)){
            id = "";
        }

        // A prescription needs at least one drug before anything is validated or sent.
        if(headerView.mRecipelInfoList.size() == 0){
            showToast("请添加药材");
            return;
        }

        // Template mode always needs a template name. Prescription mode needs one only when
        // save-as-template is selected; otherwise, when hide-prescription is selected, it needs an
        // alias.
        if(fromType == 0){
            if(TextUtils.isEmpty(UIUtils.getText(replenishView.exTemplateName))){
                showToast("请输入中药饮片模板名称！");
                return;
            }
        }else{
            if(replenishView.ImgSelectTemplate.isSelected() && TextUtils.isEmpty(UIUtils.getText(replenishView.exTemplateName))){
                showToast("请输入中药饮片模板名称！");
                return;
            }else if(replenishView.txHintSelect.isSelected() && TextUtils.isEmpty(UIUtils.getText(replenishView.txHintName))){
                showToast("请输入处方别名！");
                return;
            }
        }

        // Turns the selected tag indices back into codes, each followed by a comma; for example,
        // {0,2} with codes [A,B,C] gives "A,C,".
        Set<Integer> selectedList = timeLayout.getSelectedList();
        Iterator<Integer> iterator = selectedList.iterator();
        StringBuffer timeBuffer = new StringBuffer();
        while (iterator.hasNext()) {
            timeBuffer.append(timeList.get(iterator.next()).code + ",");
        }

        // The header's drug list travels as a JSON string in tempItem.
        String temp = gson.toJson(headerView.mRecipelInfoList);

        initParams();
        mObjectMap.put("token", token);
        mObjectMap.put("tempId", id);
        mObjectMap.put("dosageform", dosageform);
        // The selected state of the hide hint becomes the flag "Y" or "N".
        mObjectMap.put("hideRecipel", replenishView.txHintSelect.isSelected() ? "Y":"N");
        mObjectMap.put("groupId", groupId);
        mObjectMap.put("name", replenishView.txHintName.getText().toString());
        mObjectMap.put("medicineTime", timeBuffer.toString());
        mObjectMap.put("pharmacyId", headerView.getPharmacyId());
        mObjectMap.put("drugIds", headerView.getDrugIds());
        mObjectMap.put("tempType", "ZCNY");
        mObjectMap.put("tempItem", temp);
        mObjectMap.put("wxId", wxId);
        mObjectMap.put("id", id);
        // Dosage fields that do not apply to this form are sent as empty strings, and excipients
        // as an empty JSON array.
        mObjectMap.put("useRoute", "");
        mObjectMap.put("splitNum", "");
        mObjectMap.put("totalNum", "");
        mObjectMap.put("dailyNum", "");
        mObjectMap.put("onceNum", "");
        mObjectMap.put("avoid", explainView.getJiKouBuffer());
        mObjectMap.put("taboo", explainView.getJinJiBuffer());
        mObjectMap.put("medicineMethod", "");
        mObjectMap.put("decoction",replenishView.getBoilExplain());
        mObjectMap.put("excipients", "[]");
        mObjectMap.put("supplement", UIUtils.getText(exReplenish));
        mObjectMap.put("patientId",patientId);
        mObjectMap.put("recordId",recordId);
        mObjectMap.put("tempName",replenishView.getTemplateName());

        String url = "";

        if(fromType == 0){
            url = "";
        }else{
            // 1003 posts to the mobile update endpoint without saveAsTemp. Other prescription
            // modes post to the plain endpoint with saveAsTemp set to 1 when the template image is
            // selected and 0 otherwise.
            if(fromType == 1003){
                url = Constant.Host + "/bd/recipel/presc/updatePresc/mobile";
            }else{
                url = Constant.Host + "/bd/recipel/presc/updatePresc";
                if(replenishView.ImgSelectTemplate.isSelected()){
                    mObjectMap.put("saveAsTemp",1);
                }else {
                    mObjectMap.put("saveAsTemp",0);
                }
            }
        }

        // The assembled map and chosen URL go to the presenter; the outcome comes back through the
        // view callbacks, such as finishActivity.
        mPresenter.save(mObjectMap, url);
    }

}
