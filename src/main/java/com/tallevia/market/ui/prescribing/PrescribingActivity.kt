/*
 * Activity in which a doctor builds a patient's prescription record and sends it for preview. Each
 * resume fetches the record from the server; setData fills the list and stores recordId, which the
 * add, edit, delete and preview calls all need. Adding or editing opens a per-dosage-form editor
 * activity, and returning from it triggers onResume, which reloads the list. The fee and follow-up
 * time are chosen in activities launched for a result, and their values are kept in cost, hideCost
 * and txTime until preview posts them. A preview result code of 39064 closes this screen and the
 * doctor/patient selection screens.
 */
package com.tallevia.market.ui.prescribing

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager

import com.tallevia.market.R
import com.tallevia.market.advance.activity.DisperseActivity
import com.tallevia.market.advance.activity.GrainActivity
import com.tallevia.market.advance.activity.MixtureDrugActivity
import com.tallevia.market.advance.activity.PillActivity
import com.tallevia.market.advance.activity.PlasterInnerActivity
import com.tallevia.market.advance.activity.PlasterOutActivity
import com.tallevia.market.advance.activity.SoupMedicineActivity
import com.tallevia.market.advance.widget.TypePopup
import com.tallevia.market.base.BaseActivity
import com.tallevia.market.base.OnError
import com.tallevia.market.http.HttpHelper
import com.tallevia.market.http.HttpResult
import com.tallevia.market.http.ICallBack
import com.tallevia.market.popup.DeletePopup
import com.tallevia.market.popup.OnPopupListener
import com.tallevia.market.ui.drugstore.bean.RecordData
import com.tallevia.market.ui.home.SearchDoctorActivity
import com.tallevia.market.ui.home.SelectDoctorActivity
import com.tallevia.market.ui.home.SelectPatientsActivity
import com.tallevia.market.ui.home.bean.DoctorInfo
import com.tallevia.market.ui.home.bean.PatientsList
import com.tallevia.market.utils.AppManager
import com.tallevia.market.utils.UIUtils
import kotlinx.android.synthetic.main.activity_prescribing.*

class PrescribingActivity : BaseActivity(){

    lateinit var recordAdapter: RecordAdapter

    // Re-reads the Parcelable extra on every access. The property is non-null, so the activity
    // must be started through actionStart, which stores the extra under this key.
    private val doctor: DoctorInfo
        get() = intent.getParcelableExtra(DOCTOR)

    private val patient: PatientsList.PatientsInfo
        get() = intent.getParcelableExtra(PATIENT)

    override fun getLayoutId(): Int {
        return R.layout.activity_prescribing
    }

    // recordAdapter is lateinit and initListener attaches listeners to it, so this method has to
    // run before initListener.
    override fun initView() {
        tvDoctorName.text = doctor.name
        recordList.layoutManager = LinearLayoutManager(mContext)
        recordAdapter = RecordAdapter(mContext)
        recordList.adapter = recordAdapter
    }

    override fun initListener() {

        lyBack.setOnClickListener {
            finish()
        }

        // The current fee and hidden flag travel to SettingCostActivity; its answer comes back
        // under request code 2018 in onActivityResult.
        lySetCost.setOnClickListener {
            var intent = Intent(mContext, SettingCostActivity::class.java)
            intent.putExtra("cost", cost)
            intent.putExtra("select",hideCost)
            startActivityForResult(intent,2018)
        }

        // Child clicks on a row either confirm and delete that prescription or reopen it in its
        // editor.
        recordAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.ImgDelete -> {
                    DeletePopup(this@PrescribingActivity).content("确定要删除该药方吗？").run {
                        showAtLocation(this@PrescribingActivity.window.decorView, Gravity.CENTER, 0, 0)
                        setOnPopupListener(object : OnPopupListener() {
                            override fun onSure() {
                                // The position captured at click time is the row that deletes
                                // removes once the server accepts the deletion.
                                deletes(recordAdapter.getItem(position)?.id,position)
                            }
                        })
                    }
                }
                R.id.ImgEdit -> {
                    editRecord(recordAdapter.getItem(position))
                }
            }
        }

        // A new prescription starts from TypePopup, which returns the chosen dosage-form name and
        // an isOut flag; toActivitys then picks the editor.
        txAddRecord.setOnClickListener {


            TypePopup(this@PrescribingActivity).run {
                showAtLocation(window.decorView, Gravity.CENTER, 0, 0)
                setOnSaveClickListener(object : TypePopup.OnSaveClick {
                    override fun onSave(name: String?, isOut: Boolean) {
                        val bundle = Bundle()
                        bundle.putBoolean("isOut", isOut)
                        bundle.putString("patientId", patient.patientId)
                        bundle.putString("doctorId", doctor.id)
                        bundle.putString("id", "")
                        bundle.putString("recordId", recordId)
                        // fromType 100 is also sent by editRecord, so editors opened from this
                        // screen all carry the same value.
                        bundle.putInt("fromType", 100)
                        bundle.putString("wxId", patient.wxId)
                        bundle.putString("dosageform", name)
                        toActivitys(name, isOut, bundle)
                    }
                })
            }
        }

        // The editor gets the current text, and request code 2019 writes the chosen text back into
        // txTime, which preview later parses.
        lySecondTime.setOnClickListener {
            var bundle = Bundle()
            bundle.putString("time",txTime.text.toString())
            var intent = Intent(mContext,VisitTimeActivity::class.java)
            intent.putExtras(bundle)
            startActivityForResult(intent,2019)
        }

        // Preview needs a chief complaint in whichever of etMainSay or txMainSay setData made
        // visible, and at least one prescription in the list.
        txPreview.setOnClickListener {
            hideSoftKeyBoard()
            if (TextUtils.isEmpty(UIUtils.getText(etMainSay)) && TextUtils.isEmpty(UIUtils.getText(txMainSay))) {
                showToast("请先填写主诉，再进行下一步！")
                return@setOnClickListener
            }

            if (recordAdapter.data.isEmpty()) {
                showToast("请添加处方")
                return@setOnClickListener
            }
            preview()
        }
    }

    override fun initData() {

    }

    // Fetched lazily by both keyboard methods on first use and then reused.
    private var imm: InputMethodManager? = null

    fun showSoftKeyBoard() {
        if (imm == null) {
            imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        }
        // etMainSay is made focusable and focused before the forced show so that the keyboard
        // attaches to it.
        etMainSay.isFocusable = true
        etMainSay.isFocusableInTouchMode = true
        etMainSay.requestFocus()
        imm!!.showSoftInput(etMainSay, InputMethodManager.SHOW_FORCED)
    }

    fun hideSoftKeyBoard() {
        if (imm == null) {
            imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        }
        imm!!.hideSoftInputFromWindow(etMainSay.windowToken, 0)
    }


    // Turns the follow-up text into a type, a number and a bySelf flag, posts these with the
    // patient, complaint and fee, and opens PreviewActivity on success.
    private fun preview() {

        val furtherday: String
        val furtherTimeType: String
        var bySelf = ""

        // The visit interval text ends with a two-character unit; the rest is the number
        when {
            (UIUtils.getText(txTime) == "暂不设置") -> {
                // The not-set choice sends furtherDay "0" with an empty type.
                bySelf = "0"
                furtherTimeType = ""
                furtherday = "0"
            }
            UIUtils.getText(txTime).contains("月") -> {
                bySelf = "0"
                furtherTimeType = "month"
                // Keeps everything except the last two characters: a 5-character text has
                // lastIndex 4, so substring(0, 3) returns its first three characters.
                furtherday = UIUtils.getText(txTime).substring(0, UIUtils.getText(txTime).lastIndex - 1)
            }
            UIUtils.getText(txTime).contains("周") -> {
                bySelf = "0"
                furtherTimeType = "week"
                furtherday = UIUtils.getText(txTime).substring(0, UIUtils.getText(txTime).lastIndex - 1)
            }
            UIUtils.getText(txTime).contains("天") -> {
                // Of the recognised units, only the day unit sets bySelf to "1"; month and week
                // send "0".
                bySelf = "1"
                furtherTimeType = "day"
                furtherday = UIUtils.getText(txTime).substring(0, UIUtils.getText(txTime).lastIndex - 1)
            }
            else -> {
                // Unrecognised text leaves bySelf as the empty string it was given.
                furtherTimeType =""
                furtherday = UIUtils.getText(txTime).substring(0, UIUtils.getText(txTime).lastIndex - 1)
            }
        }

        // slaverSymptom is taken from the editable field when it has text, and from the read-only
        // text view otherwise.
        HttpHelper.doForm("bd/recipel/presc/preview")
                .add("patientId", patient.patientId)
                .add("wxId", patient.wxId)
                .add("recordId", recordId)
                .add("hideRecipel", if (switchHide.isChecked) "Y" else "N")
                .add("patientMobile", patient.patientMobile)
                .add("patientName", patient.patientName)
                .add("patientSex", patient.patientSex)
                .add("patientAge", patient.patientAge)
                .add("slaverSymptom", if (etMainSay.text.toString().isNotEmpty()) etMainSay.text.toString() else txMainSay.text.toString())
                .add("consFee",cost)
                .add("hiddenCons",if (hideCost) "Y" else "N")
                .add("furtherTimeType",furtherTimeType)
                .add("furtherDay",furtherday)
                .add("bySelf",bySelf)
                .execute(object :ICallBack<PreviewInfo>(){
                    // PreviewActivity is opened only when the response carries data, using the id
                    // the server returned; its result arrives under request code 2020.
                    override fun onSuccess(sResult: HttpResult<PreviewInfo>, json: String) {
                        val info = sResult.data
                        if (info != null) {
                            val bundle = Bundle()
                            bundle.putString("id",info.id)
                            bundle.putString("recordId",recordId)
                            bundle.putString("wxId",patient.wxId)
                            bundle.putString("patientId",patient.patientId)
                            bundle.putBoolean("isCamera",false)
                            bundle.putString("doctorId",doctor.id)
                            toActivityForResult(PreviewActivity::class.java,bundle,2020)
                        }
                    }
                })
    }

    // Reopens an existing prescription under the key "Id". isOut is true only for useRoute "WY",
    // so a null item gets false and, with a null dosage form, falls to MixtureDrugActivity.
    private fun editRecord(item: PrescriptionInfo?) {
        val bundle = Bundle()
        val isOut = item?.useRoute == "WY"
        bundle.putBoolean("isOut", isOut)
        bundle.putString("patientId", patient.patientId)
        bundle.putString("doctorId", doctor.id)
        bundle.putString("Id", item?.id)
        bundle.putString("recordId", recordId)
        bundle.putInt("fromType", 100)
        bundle.putString("wxId", patient.wxId)

        // Single-letter dosage-form codes choose the editor; "c" further splits on isOut, and "k"
        // also sets isKlJ for GrainActivity.
        when (item?.dosageform) {
            ("w") -> toActivity(PillActivity::class.java, bundle)
            ("p") -> toActivity(DisperseActivity::class.java, bundle)
            ("s") -> toActivity(SoupMedicineActivity::class.java, bundle)
            ("c") -> {
                if (isOut) {
                    toActivity(PlasterOutActivity::class.java, bundle)
                } else {
                    toActivity(PlasterInnerActivity::class.java, bundle)
                }
            }
            ("k") -> {
                bundle.putBoolean("isKlJ", true)
                toActivity(GrainActivity::class.java, bundle)
            }
            else -> toActivity(MixtureDrugActivity::class.java, bundle)
        }
    }

    // Routes by the popup's display name. A name matching no branch opens nothing, and the granule
    // branch does not set isKlJ, unlike editRecord.
    private fun toActivitys(name: String?, isOut: Boolean, bundle: Bundle) {
        when (name) {
            ("丸剂") -> toActivity(PillActivity::class.java, bundle)
            ("散剂") -> toActivity(DisperseActivity::class.java, bundle)
            ("汤剂") -> toActivity(SoupMedicineActivity::class.java, bundle)
            ("膏剂") -> {
                if (isOut) {
                    toActivity(PlasterOutActivity::class.java, bundle)
                } else {
                    toActivity(PlasterInnerActivity::class.java, bundle)
                }
            }
            ("中成药") -> toActivity(MixtureDrugActivity::class.java, bundle)
            ("颗粒剂") -> toActivity(GrainActivity::class.java, bundle)
        }
    }

    // Only the first load shows the progress dialog; later resumes, such as returning from an
    // editor, refresh quietly.
    var isFirst = true

    override fun onResume() {
        super.onResume()
        getData(isFirst)
        isFirst = false
    }

    var recordId: String = ""

    // The result is applied only when the server reports success and the activity is not
    // finishing, so views are not updated on a closing screen.
    private fun getData(isFirst: Boolean) {
        HttpHelper.doGet("bd/recipel/trans/presc/prescribe")
                .add("patientId", patient.patientId)
                .add("wxId", patient.wxId)
                .add("doctorId", doctor.id)
                .showDialog(isFirst).execute(object : ICallBack<RecordData>() {
                    override fun onSuccess(sResult: HttpResult<RecordData>, json: String) {
                        if (sResult.success && !isFinishing)
                            setData(sResult.data)
                    }
                })
    }

    var recordInfo: RecordData? = null
    // Guards the one-time part of setData so that later reloads do not overwrite the fee, switch
    // or complaint the doctor has edited.
    var dataFirst = true
    var cost : String = ""

    // The list and recordId are refreshed on every load; patient, phone, fee, hide switch and
    // complaint views are filled only on the first load.
    private fun setData(data: RecordData) {

        recordInfo = data
        data.run {

            recordAdapter.setNewData(prescInfoArray)
            recordId = id

            // When specificSysInquiryUrl is set, the read-only complaint text is refreshed on
            // every reload, not just the first.
            if (!TextUtils.isEmpty(data.specificSysInquiryUrl)){
                UIUtils.setText(txMainSay,slaverSymptom)
            }

            if (dataFirst) {
                // No server patientId and no wxId shows the select hint; no patientId but a wxId
                // shows the extra's nickname; otherwise name, sex and age are shown.
                if (patientId == "" && patient.wxId.isNullOrEmpty()) {
                    lyPatientInfo.visibility = View.GONE
                    txHintSelect.visibility = View.VISIBLE
                } else if (patientId == ""){
                    txPatientInfo.text = patient.nickname
                } else {
                    lyPatientInfo.visibility = View.VISIBLE
                    txHintSelect.visibility = View.GONE
                    setPatientInfo(patientName, patientSex, patientAge)
                }

                if (patientMobile.isNotEmpty()){
                    txPatientTel.text = patientMobile
                }

                dataFirst = false
                switchHide.isChecked = TextUtils.equals(hideRecipel,"Y")

                // A fee that parses to zero counts as free: "0" gives the free label and an empty
                // cost, while "30" shows 30 followed by the currency unit and sets cost to "30".
                if (consFee.isNotEmpty() && consFee.toDouble() != 0.0){
                    txCost.text = "$consFee"+"元"
                    cost = consFee
                } else {
                    txCost.text = "免诊费"
                    cost = ""
                }

                // An empty specificSysInquiryUrl makes the complaint editable in etMainSay;
                // otherwise it is shown read-only in txMainSay with its hint.
                if (data.specificSysInquiryUrl.isEmpty()){
                    txHintMainSay.visibility = View.GONE
                    etMainSay.visibility = View.VISIBLE
                    txMainSay.visibility = View.GONE
                    etMainSay.setText(data.slaverSymptom)
                } else {
                    txHintMainSay.visibility = View.VISIBLE
                    etMainSay.visibility = View.GONE
                    txMainSay.visibility = View.VISIBLE
                    txMainSay.text = data.slaverSymptom
                }
            }
        }
    }


    private var nickname: String = ""

    // An empty name leaves txPatientInfo unchanged. An age of "0" is treated as missing. Sex "M"
    // maps to male and any other non-empty value to female; for example, ("Li", "F", "0") shows
    // only the name and the female label.
    private fun setPatientInfo(patientName: String?, patientSex: String?, patientAge: String?) {
        var patientAge = patientAge
        if (!patientName.isNullOrEmpty()) {
            if (TextUtils.equals(patientAge, "0")) {
                patientAge = ""
            }
            if (!TextUtils.isEmpty(patientSex)) {
                if (!TextUtils.isEmpty(patientAge)) {
                    if (TextUtils.equals("M", patientSex)) {
                        txPatientInfo.text = "$patientName" + "  男 " + patientAge + "岁"
                    } else {
                        txPatientInfo.text = "$patientName"  + "  女  " + patientAge + "岁"
                    }
                } else {
                    if (TextUtils.equals("M", patientSex)) {
                        txPatientInfo.text = "$patientName"  + "  男"
                    } else {
                        txPatientInfo.text = "$patientName"  + "  女"
                    }
                }
            } else {
                if (TextUtils.isEmpty(patientAge)) {
                    txPatientInfo.text = patientName
                } else {
                    txPatientInfo.text = "$patientName"  + "  " + patientAge + "岁"
                }
            }
        }
    }

    // The server message is always toasted, but the row is removed only when code is 0, so a
    // failed delete leaves the list as it was.
    fun deletes(id:String?,position: Int){
        HttpHelper.doGet("/bd/recipel/presc/deletePresc")
                .add("recipelId",id)
                .add("recordId",recordId)
                .add("patientId",patient.patientId)
                .execute(object :ICallBack<OnError>(){
                    override fun onSuccess(sResult: HttpResult<OnError>, json: String) {
                        showToast(sResult.msg)
                        if (sResult.code == 0){
                            recordAdapter.remove(position)
                        }
                    }
                })
    }

    // Filled only from the fee activity's result and sent as hiddenCons in preview.
    var hideCost = false

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // An empty returned cost shows the free label; otherwise the amount is shown with the
        // currency unit.
        if (requestCode == 2018 && data != null){
            cost = data.getStringExtra("cost")
            hideCost = data.getBooleanExtra("select",false)
            if (cost == ""){
                txCost.text = "免诊费"
            } else {
                txCost.text = "$cost"+"元"
            }
        } else if (requestCode == 2019 && data != null){
            txTime.text = data.getStringExtra("time")

        } else if (requestCode == 2020 && resultCode == 39064){
            AppManager.finishActivities(SelectDoctorActivity::class.java,SearchDoctorActivity::class.java,SelectPatientsActivity::class.java)
            finish()
        }
    }

    companion object {

        private const val DOCTOR = "doctor"
        private const val PATIENT = "patient"

        /**
         * Bundles the doctor and patient under the keys that the doctor and patient getters read
         * back.
         */
        fun actionStart(context: Context, doctor: DoctorInfo, patient: PatientsList.PatientsInfo) {
            val intent = Intent(context, PrescribingActivity::class.java)
            intent.putExtra(DOCTOR, doctor)
            intent.putExtra(PATIENT, patient)
            context.startActivity(intent)
        }

    }
}
