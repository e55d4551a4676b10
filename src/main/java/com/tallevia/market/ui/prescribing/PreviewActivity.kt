/*
 * Previews a prescription record and lets the user send it to the patient. Intent extras are read
 * into fields first, and every later request depends on them, above all recordId. Each time the
 * screen resumes, the preview detail is fetched again, the drug list is refilled and the header
 * views are redrawn. Tapping an item's edit area opens an editor picked by the item's dosage form.
 * Choosing a follow-up time in VisitTimeActivity returns a label, which is parsed back into a type
 * and a count and sent to the server.
 */
package com.tallevia.market.ui.prescribing

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.util.Log
import android.view.View

import com.tallevia.market.R
import com.tallevia.market.advance.activity.DisperseActivity
import com.tallevia.market.advance.activity.GrainActivity
import com.tallevia.market.advance.activity.MixtureDrugActivity
import com.tallevia.market.advance.activity.PillActivity
import com.tallevia.market.advance.activity.PlasterInnerActivity
import com.tallevia.market.advance.activity.PlasterOutActivity
import com.tallevia.market.advance.activity.SoupMedicineActivity
import com.tallevia.market.base.BaseActivity
import com.tallevia.market.http.HttpHelper
import com.tallevia.market.http.HttpResult
import com.tallevia.market.http.ICallBack
import com.tallevia.market.popup.PhonePopup
import com.tallevia.market.utils.DateHelper
import com.tallevia.market.utils.UIUtils

import kotlinx.android.synthetic.main.activity_preview.*

import java.text.SimpleDateFormat
import java.util.Date

/**
 * The adapter, the popup and the extras-backed fields are shared state across the lifecycle
 * callbacks and the network callbacks below.
 */
class PreviewActivity : BaseActivity() {
    lateinit var adapter: PreviewAdapter

    /**
     * Only the follow-up time update request sends this value.
     */
    var id: String? = ""
    var recordId: String? = ""
    var patientId:String? = ""
    var wxId: String? = ""
    var status: String? = ""
    /**
     * Controls whether the contact row is shown in initView, so it must be set before initView
     * runs.
     */
    var isCamera:Boolean =false
    lateinit var phonePopup: PhonePopup
    var doctorId: String = ""

    /**
     * Runs before the views are built, so the ids are already in place when initView and onResume
     * use them.
     */
    override fun initBefore() {
        intent?.extras?.run {
            id = getString("id")
            wxId = getString("wxId")
            recordId = getString("recordId")
            patientId = getString("patientId")
            status = getString("status")
            isCamera = getBoolean("isCamera",false)
            doctorId = getString("doctorId")
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_preview
    }

    override fun initView() {
        setFinishView(lyBack)
        txTitle.text = "预览"
        drugList.layoutManager = LinearLayoutManager(this)
        adapter = PreviewAdapter(this)
        drugList.adapter = adapter
        txContactInfo.text = "药师正在为您生成电子药方 \n请确认无误后发送给患者，如需更改请联系药师"
        // The contact row, which opens the phone popup, is visible only when the screen was opened
        // with isCamera set to true.
        if(isCamera){
            lyContact.visibility = View.VISIBLE
        }else{
            lyContact.visibility = View.GONE

        }
        phonePopup = PhonePopup(this)
    }

    override fun initListener() {
        txSend.setOnClickListener {
            send2Patient()
        }

        lyEditTime.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("time", txSecondTime.text.toString())
            Log.i("ddd", txSecondTime.text.toString())
            // Passes the label shown now so the picker can start from it. Request code 2019 must
            // match the check in onActivityResult.
            toActivityForResult(VisitTimeActivity::class.java,bundle,2019)
        }

        lyContact.setOnClickListener {
            phonePopup.showAsDropDown(lyHeader)
        }

        adapter.setOnItemChildClickListener { baseAdapter, view, position ->
              if(view.id == R.id.lyEdit){
                  val bundle = Bundle()
                  // An item counts as external only when its useRoute equals "WY". A null item or
                  // null route gives false, so the inner plaster editor is used.
                  val isOut = adapter.getItem(position)?.useRoute.equals("WY")
                  bundle.putBoolean("isOut", isOut)
                  bundle.putString("patientId", patientId)
                  bundle.putString("doctorId", doctorId)
                  bundle.putString("Id", adapter.getItem(position)?.id)
                  bundle.putString("recordId", recordId)
                  bundle.putInt("fromType", 100)
                  bundle.putString("wxId", wxId)
                  // Each dosage-form code opens its own editor with the same bundle. Any code not
                  // listed here, including null, falls through to MixtureDrugActivity.
                  when (adapter.getItem(position)?.dosageform) {
                      "c" ->// 贴剂
                          if (isOut) {
                              toActivity(PlasterOutActivity::class.java,bundle)
                          } else {
                              toActivity(PlasterInnerActivity::class.java,bundle)

                          }
                      "k" -> {// 颗粒
                          // Only the granule editor receives this extra flag.
                          bundle.putBoolean("isKlJ", true)
                          toActivity(GrainActivity::class.java,bundle)
                      }
                      "s" -> {// 汤剂
                          toActivity(SoupMedicineActivity::class.java,bundle)
                      }
                      "w" -> {// 丸剂
                          toActivity(PillActivity::class.java,bundle)
                      }
                      "p" -> {

                          toActivity(DisperseActivity::class.java,bundle)
                      }
                      else -> {
                          toActivity(MixtureDrugActivity::class.java,bundle)
                      }
                  }
              }

        }
    }

    /**
     * Posts recordId, wxId and patientId as a form. The screen closes with result 39064 only when
     * the server reports success, and a failed result leaves it open with no message.
     */
    private fun send2Patient() {
        HttpHelper.doForm("bd/recipel/presc/post2user")
                .add("recordId", recordId)
                .add("wxId",wxId)
                .add("patientId",patientId)
                .execute(object : ICallBack<Any>() {
                    override fun onSuccess(sResult: HttpResult<Any>, json: String) {
                        if (sResult.success) {
                            showToast("发送成功")
                            setResult(39064)
                            finish()
                        }
                    }
                })

    }

    override fun initData() {
    }

    /**
     * The data is reloaded on every resume, so the list and header reflect changes made in the
     * editor screens this one launches.
     */
    override fun onResume() {
        super.onResume()
        getData()
    }

    /**
     * When the response has no data, nothing is updated and the previous content stays on screen.
     */
    private fun getData() {
        HttpHelper.doGet("bd/recipel/presc/preview/detail")
                .add("recordId", recordId)
                .execute(object : ICallBack<PreviewInfo>() {
                    override fun onSuccess(sResult: HttpResult<PreviewInfo>, json: String) {
                        sResult.data?.let {
                            adapter.setNewData(it.recipelInfoArray)
                            setData(it)
                        }
                    }
                })
    }

    /**
     * Expects phonePopup to exist already, which initView guarantees because data is only loaded
     * from onResume.
     */
    private fun setData(info :PreviewInfo){
        setPatientInfo(info.patientName, info.patientSex, info.patientAge)
        txMainSay.text = info.slaverSymptom
        txDoctorName.text = info.doctorName
        info.createTime?.let {
            txDoctorTime.text =DateHelper.getTime(it.toLong() , "yyyy-MM-dd HH:mm")
        }

        // Checked in this order: an empty type means not set, then day, week or month builds a
        // relative label from furtherDay, then a furtherTime of 0 means not set, and anything else
        // is shown as an absolute date. For example, type "week" with furtherDay 2 shows "2周后".
        if(TextUtils.isEmpty(info.furtherTimeType)){
            txSecondTime.text = "暂不设置"
        }else if(TextUtils.equals(info.furtherTimeType,"day")){
            txSecondTime.text = "${info.furtherDay}天后"
        }else if(TextUtils.equals(info.furtherTimeType,"week")){
            txSecondTime.text = "${info.furtherDay}周后"
        }else if(TextUtils.equals(info.furtherTimeType,"month")){
            txSecondTime.text = "${info.furtherDay}月后"
        }else if(info.furtherTime == 0L){
            txSecondTime.text = "暂不设置"
        }else{
            val format = SimpleDateFormat("yyyy-MM-dd")
            txSecondTime.text = format.format(Date((info.furtherTime!!)))
        }
        phonePopup.setTxPhone(info.tel)

    }

    /**
     * Leaves txPatientInfo untouched when the name is null or empty. Any non-empty sex other than
     * "M" is shown as female.
     */
    private fun setPatientInfo(patientName: String?, patientSex: String?, patientAge: String?) {
        if(patientName.isNullOrEmpty()){
            return
        }
        // An age of "0" is treated as unknown, so "Li", "M", "0" shows just the name and male with
        // no age part.
        val age = if (TextUtils.equals(patientAge, "0")) "" else patientAge
        if (!TextUtils.isEmpty(patientSex)) {
            if (!TextUtils.isEmpty(age)) {
                if (TextUtils.equals("M", patientSex)) {// 男
                    txPatientInfo.text = "${patientName}  男 ${age}岁"
                } else {
                    txPatientInfo.text = "${patientName}  女  ${age}岁"
                }
            } else {
                if (TextUtils.equals("M", patientSex)) {// 男
                    txPatientInfo.text = "${patientName}  男"
                } else {
                    txPatientInfo.text = "${patientName}  女"
                }
            }
        } else {
            if (TextUtils.isEmpty(age)) {
                txPatientInfo.text = "${patientName}"
            } else {
                txPatientInfo.text = "${patientName}  ${age}岁"
            }
        }
    }

    /**
     * Turns the label in txSecondTime back into request parameters. The branches test for the
     * month, week and day characters in the text, and bySelf is "1" only for the day case.
     */
    private fun upadteTime(){
        var furtherTimeType = ""
        var furtherDay = ""
        var bySelf = "";
        if(UIUtils.getText(txSecondTime) == "暂不设置"){
            furtherTimeType = "";
            furtherDay = "0";
            bySelf = "0";
        }else if(UIUtils.getText(txSecondTime).contains("月")){
                furtherTimeType = "month";
                // Drops the last two characters, the unit and the trailing "后". For example, "3月后"
                // has length 3, so substring(0, 1) leaves "3".
                furtherDay = UIUtils.getText(txSecondTime).toString().substring(0,UIUtils.getText(txSecondTime).toString().length-2);
                bySelf = "0";
        }else if(UIUtils.getText(txSecondTime).contains("周")){
            furtherTimeType = "week";
            furtherDay = UIUtils.getText(txSecondTime).toString().substring(0,UIUtils.getText(txSecondTime).toString().length-2);
            bySelf = "0";
        }else if(UIUtils.getText(txSecondTime).contains("天")){
            furtherTimeType = "day";
            furtherDay = UIUtils.getText(txSecondTime).toString().substring(0,UIUtils.getText(txSecondTime).toString().length-2);
            bySelf = "1";
        }else{
            furtherDay = UIUtils.getText(txSecondTime).toString().substring(0,UIUtils.getText(txSecondTime).toString().length-2);
        }
        // Sends the parsed values as query parameters. The success message comes from the server
        // response.
        HttpHelper.doGet("bd/recipel/presc/update/furtherTime")
                .add("recordId", recordId)
                .add("id",id)
                .add("furtherTimeType",furtherTimeType)
                .add("furtherDay",furtherDay)
                .add("bySelf",bySelf)
                .execute(object : ICallBack<Any>() {
                    override fun onSuccess(sResult: HttpResult<Any>, json: String) {
                        if(sResult.success){
                            showToast(sResult.msg)
                        }
                    }
                })

    }

    /**
     * Reacts only to request 2019 with a non-null result. It updates the label before calling
     * upadteTime, because that method reads its values back from the label.
     */
    override fun  onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 2019 && data != null) {
            txSecondTime.text = data.getStringExtra("time")
            Log.i("sss", data.getStringExtra("time"))
           upadteTime()
        }
    }

}
