/*
 * Shows one patient's prescription record and lets the doctor add, edit, delete and send its
 * prescriptions. Patient, doctor and status values come in through intent extras, and the record
 * is fetched again on every resume. The fetched record supplies recordId, which every later add,
 * edit, delete and send call carries. initView must create the adapter and the header and footer
 * views before initListener and initData use them; otherwise their safe calls quietly do nothing.
 * A status of "F" or "PAYED" hides the editing controls and turns a row tap into opening a web
 * detail page.
 */
package com.tallevia.market.ui.drugstore

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.tallevia.market.R
import com.tallevia.market.advance.activity.CreatePatientActivity
import com.tallevia.market.advance.activity.DisperseActivity
import com.tallevia.market.advance.activity.GrainActivity
import com.tallevia.market.advance.activity.MixtureDrugActivity
import com.tallevia.market.advance.activity.PillActivity
import com.tallevia.market.advance.activity.PlasterInnerActivity
import com.tallevia.market.advance.activity.PlasterOutActivity
import com.tallevia.market.advance.activity.SoupMedicineActivity
import com.tallevia.market.advance.activity.WebViewActivity
import com.tallevia.market.advance.widget.TypePopup
import com.tallevia.market.base.BaseActivity
import com.tallevia.market.base.OnError
import com.tallevia.market.http.HttpHelper
import com.tallevia.market.http.HttpResult
import com.tallevia.market.http.ICallBack
import com.tallevia.market.ui.drugstore.bean.RecordData
import com.tallevia.market.ui.prescribing.PrescriptionInfo
import com.tallevia.market.utils.UIUtils
import com.tallevia.market.widget.DeleteDialog
import com.tallevia.market.widget.baseAdapter.BaseQuickAdapter
import com.tallevia.market.widget.baseAdapter.BaseViewHolder
import kotlinx.android.synthetic.main.activity_record.*

class RecordActivity : BaseActivity() {
    // Last record loaded by setData; send reads its prescInfoArray to refuse sending an empty
    // record.
    var recordInfo: RecordData? = null
    var mAdapter: RecipelAdapter? = null
    var txAdd: TextView? = null
    var txCreate: TextView? = null
    var ImgRight: ImageView? = null
    var patientId: String? = ""
    var wxId: String? = ""
    var patientSex: String? = ""
    var patientAge: String? = ""
    var patientMobile: String? = ""
    var patientName: String? = ""
    var toImId: String? = ""
    var doctorId: String? = ""
    var photoId: String? = ""
    // Filled from the server response in setData, not from the intent, so it stays empty until the
    // first fetch succeeds.
    var recordId: String? = ""
    var fromType: Int? = 0
    // "F" and "PAYED" switch the screen to read-only; send sets it to "W" just before finishing.
    var status: String? = ""
    // Lets only the first onResume fetch show the loading dialog.
    var isFirst: Boolean = true
    override fun initBefore() {
        // Keys read with a default fall back to an empty string when absent, while the others
        // become null; initData later asserts status is non-null.
        patientId = intent?.extras?.getString("patientId", "")
        wxId = intent?.extras?.getString("wxId", "")
        patientSex = intent?.extras?.getString("patientSex")
        patientAge = intent?.extras?.getString("patientAge")
        patientName = intent?.extras?.getString("patientName")
        // Bundle.getInt yields 0 for a missing key, but the whole call yields null if there are no
        // extras.
        fromType = intent?.extras?.getInt("fromType")
        toImId = intent?.extras?.getString("toImId")
        photoId = intent?.extras?.getString("photoId")
        status = intent?.extras?.getString("status", "")
        doctorId = intent?.extras?.getString("doctorId")

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_record
    }

    @RequiresApi(Build.VERSION_CODES.O)
    override fun initView() {
        // Header holds the create-patient button and arrow, and the footer holds the add button;
        // the listeners attach to these inflated views.
        val headView = View.inflate(this, R.layout.adapter_presc_header, null)
        val footView = View.inflate(this, R.layout.adapter_presc_footer, null)

        txAdd = footView.findViewById(R.id.txAdd)
        txCreate = headView.findViewById(R.id.txCreate)
        ImgRight = headView.findViewById(R.id.ImgRight)


        mRecordView.layoutManager = LinearLayoutManager(this)
        mAdapter = RecipelAdapter(this)
        mAdapter?.addHeaderView(headView)
        mAdapter?.addFooterView(footView)
        mRecordView.adapter = mAdapter
        setFinishView(lyBack)

    }

    override fun initListener() {
        mAdapter?.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                // Because && binds tighter than ||, any "PAYED" status also matches; the net
                // effect is that only "F" or "PAYED" records open the detail page.
                if (!status.isNullOrEmpty() && status == "F" || status == "PAYED") {
                    val intent = Intent(this@RecordActivity, WebViewActivity::class.java)
                    // The detail URL appends the record, patient and doctor ids as query
                    // parameters to the base address held in BaseActivity.recipel.
                    intent.putExtra("webUrl", BaseActivity.recipel + "id=" + recordId
                            + "&patientId=" + patientId + "&doctorId=" + doctorId)
                    intent.putExtra("title", "处方详情")
                    startActivity(intent)
                }
            }
        })
        mAdapter?.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                // Edit and delete icons do nothing once the record is in a read-only status.
                if (status != "F" && status != "PAYED") {
                    when (view.id) {
                        R.id.ImgEdit -> {
                            val item: PrescriptionInfo? = mAdapter?.getItem(position)
                            editRecipel(item)
                        }
                        R.id.ImgDelete -> {
                            val item: PrescriptionInfo? = mAdapter?.getItem(position)
                            deleteRecipel(item?.id, position)
                        }
                    }
                }
            }
        })
        txCreate?.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("doctorId", doctorId)
            // Request code 1001 is the one onActivityResult checks to pick up the created patient.
            toActivityForResult(CreatePatientActivity::class.java, bundle, 1001)
        }
        txAdd?.setOnClickListener {
            // Hides the keyboard opened by the symptom field before the centered type popup
            // appears.
            UIUtils.closeKeybord(etMainSay, this)
            val typePopu = TypePopup(this)
            typePopu.showAtLocation(window.decorView, Gravity.CENTER, 0, 0)
            typePopu.setOnSaveClickListener(object : TypePopup.OnSaveClick {
                // The popup returns a dosage-form name; a name with no matching branch opens
                // nothing.
                override fun onSave(name: String?, isOut: Boolean) {
                    val bundle = Bundle()
                    bundle.putBoolean("isOut", isOut)
                    bundle.putString("patientId", patientId)
                    bundle.putString("doctorId", doctorId)
                    bundle.putString("recordId", recordId)
                    // Editors receive fromType 100 here and in editRecipel, marking this screen as
                    // the caller.
                    bundle.putInt("fromType", 100)
                    bundle.putString("wxId", wxId)
                    when (name) {

                        "丸剂" -> {
                            toActivity(PillActivity::class.java, bundle)
                        }
                        "散剂" -> {
                            toActivity(DisperseActivity::class.java, bundle)
                        }
                        "中成药" -> {
                            toActivity(MixtureDrugActivity::class.java, bundle)
                        }
                        "汤剂" -> {
                            toActivity(SoupMedicineActivity::class.java, bundle)
                        }
                        "膏剂" -> {
                            // For the plaster form, isOut from the popup decides between the outer
                            // and inner editor.
                            if (isOut) {
                                toActivity(PlasterOutActivity::class.java, bundle)
                            } else {
                                toActivity(PlasterInnerActivity::class.java, bundle)
                            }
                        }
                        "颗粒剂" -> {
                            toActivity(GrainActivity::class.java, bundle)
                        }
                    }
                }
            })

        }
        lyBottom.setOnClickListener {
            send()
        }
    }

    private fun send() {
        // Sending is silently skipped when no record is loaded or it has no prescriptions.
        if (recordInfo?.prescInfoArray == null || recordInfo?.prescInfoArray?.isEmpty() == true) {
            return
        }
        // At least one of wxId or patientId is needed; an empty string counts as missing.
        if (wxId.isNullOrEmpty() && patientId.isNullOrEmpty()) {
            showToast("请选择患者！")
            return
        }
        HttpHelper.doGet("bd/recipel/post2doctor/")
                .add("photoId", photoId)
                .add("recordId", recordId)
                .add("patientId", patientId)
                .add("wxId", wxId)
                .add("slaverSymptom", etMainSay.text.toString())
                .execute(object : ICallBack<OnError>() {
                    override fun onSuccess(sResult: HttpResult<OnError>, json: String) {
                        // On code 0 the caller gets RESULT_OK with finish=true, and this screen
                        // closes; any other code only shows the server message.
                        if (sResult.code == 0) {
                            showToast("发送成功！")
                            status = "W"
                            val intent = Intent()
                            intent.putExtra("finish", true)
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        } else {
                            showToast(sResult.msg)
                        }
                    }
                })

    }

    private fun editRecipel(item: PrescriptionInfo?) {
        val bundle = Bundle()
        // A useRoute of "WY" marks the prescription as outer, which selects PlasterOutActivity for
        // form "c".
        val isOut = item?.useRoute == "WY"
        bundle.putBoolean("isOut", isOut)
        bundle.putString("patientId", patientId)
        bundle.putString("doctorId", doctorId)
        // Passing "Id" makes the editor open an existing prescription instead of a new one.
        bundle.putString("Id", item?.id)
        bundle.putString("recordId", recordId)
        bundle.putInt("fromType", 100)
        bundle.putString("wxId", wxId)
        // Each dosage-form code maps to one editor, for example "w" opens PillActivity; an unknown
        // or null code falls through to MixtureDrugActivity.
        when (item?.dosageform) {

            "s" -> {
                toActivity(SoupMedicineActivity::class.java, bundle)
            }
            "c" -> {
                if (isOut) {
                    toActivity(PlasterOutActivity::class.java, bundle)
                } else {
                    toActivity(PlasterInnerActivity::class.java, bundle)
                }
            }
            "p" -> {
                toActivity(DisperseActivity::class.java, bundle)
            }
            "w" -> {
                toActivity(PillActivity::class.java, bundle)
            }
            "k" -> {
                // Only the "k" form adds the isKlJ flag.
                bundle.putBoolean("isKlJ", true)
                toActivity(GrainActivity::class.java, bundle)
            }
            else -> {
                toActivity(MixtureDrugActivity::class.java, bundle)
            }

        }
    }

    // Deletion waits for the dialog's confirm; cancelling sends no request.
    private fun deleteRecipel(id: String?, position: Int) {
        val dialog = DeleteDialog(this)
        dialog.show()
        dialog.setOnSureListener(object : DeleteDialog.OnSure {
            override fun onSureListener() {
                deletes(id, position)
                dialog.dismiss()
            }
        })

    }

    // The list position captured at click time is the row removed on success.
    private fun deletes(id: String?, position: Int) {
        HttpHelper.doGet("/bd/recipel/presc/deletePresc")
                .add("recipelId", id)
                .add("recordId", recordId)
                .add("patientId", patientId)
                .execute(object : ICallBack<OnError>() {
                    override fun onSuccess(sResult: HttpResult<OnError>, json: String) {
                        // The server message is shown whatever the result, but the row is removed
                        // only when code is 0.
                        showToast(sResult.msg)
                        if (sResult.code == 0)
                            mAdapter?.remove(position)

                    }
                })
    }

    override fun initData() {

        // The footer's add button and the bottom send bar are shown only while the record is
        // editable.
        if (status != "F" && status != "PAYED") {
            lyBottom.visibility = View.VISIBLE
            txAdd?.visibility = View.VISIBLE
        } else {
            lyBottom.visibility = View.GONE
            txAdd?.visibility = View.GONE
        }
        // Both the progress view and the adapter get the status; the `!!` throws if there were no
        // extras.
        mCheckProgress.setStatus(status!!)
        mAdapter?.setStatus(status!!)
    }

    override fun onResume() {
        super.onResume()
        // Fetching on every resume refreshes the list after returning from an editor or the
        // create-patient screen.
        getData(isFirst)
        isFirst = false
    }

    // A blank wxId selects the mobile endpoint; otherwise the standard one is used, with the same
    // parameters either way.
    private fun getData(isFirst: Boolean) {
        HttpHelper
                .doGet(if (TextUtils.isEmpty(wxId)) "bd/recipel/presc/prescribe/mobile" else "bd/recipel/presc/prescribe")
                .add("patientId", patientId)
                .add("wxId", wxId)
                .showDialog(isFirst)
                .add("doctorId", doctorId)
                .add("photoId", photoId)
                .execute(object : ICallBack<RecordData>() {
                    override fun onSuccess(sResult: HttpResult<RecordData>, json: String) {
                        // Non-zero codes leave the previous data on screen.
                        if (sResult.code == 0) {
                            setData(sResult.data)
                        }
                    }
                })
    }

    private fun setData(data: RecordData?) {
        recordInfo = data
        data?.let {
            // Asserts the server always sends name, sex and age; a null in any of them throws
            // here.
            setPatientInfo(it.patientName!!, it.patientSex!!, it.patientAge!!)
            if (!it.patientMobile.isNullOrEmpty()) {
                txPatientTel.text = it.patientMobile
            }
            recordId = it.id
            // The editable field is filled only for non-blank text, while txMainSay below receives
            // the raw value, null included.
            data.slaverSymptom?.let {
                if (!it.isEmpty())
                    etMainSay.setText(data.slaverSymptom)
            }

            txMainSay.text = data.slaverSymptom
            if (status == "F" || status == "PAYED") {
                txMainSay.visibility = View.VISIBLE
                etMainSay.visibility = View.GONE

            }
            // Without a patientId the header offers creating a patient, whose result arrives
            // through request 1001.
            if (patientId.isNullOrEmpty()) {
                txCreate?.visibility = View.VISIBLE
                ImgRight?.visibility = View.VISIBLE
            }
            // Replaces the whole list rather than appending, so repeated resumes do not duplicate
            // rows.
            mAdapter?.setNewData(data.prescInfoArray)
        }

    }

    // Builds the header line from name, sex and age; an empty name leaves the current text
    // unchanged.
    fun setPatientInfo(patientName: String, patientSex: String, patientAge: String) {
        if (patientName.length == 0) { return }
        var age = patientAge
        // An age of "0" counts as unknown, so ("A", "M", "0") shows "A  男" and ("A", "M", "30")
        // shows "A  男 30岁".
        if (TextUtils.equals(patientAge, "0"))
            age = ""

        if (!TextUtils.isEmpty(patientSex)) {
            if (!TextUtils.isEmpty(age)) {
                // Only "M" maps to 男; any other non-empty sex shows 女, which carries an extra
                // space before the age.
                if (TextUtils.equals("M", patientSex)) {
                    txPatientInfo?.text = patientName + "  男 " + age + "岁"
                } else {
                    txPatientInfo?.text = patientName + "  女  " + age + "岁"
                }
            } else {
                if (TextUtils.equals("M", patientSex))
                    txPatientInfo.text = patientName + "  男"
                else
                    txPatientInfo.text = patientName + "  女"
            }
        } else {
            // With no sex, the line has just the name, plus the age when known.
            if (TextUtils.isEmpty(age))
                txPatientInfo?.text = patientName
            else
                txPatientInfo?.text = patientName + "  " + age + "岁"
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Runs for request 1001 whenever data is returned, whatever the result code.
        if (requestCode == 1001 && data != null) {
            data.let {
                patientAge = it.extras.getString("patientAge")
                // Storing patientId here means later sends and fetches use the newly created
                // patient.
                patientId = it.extras.getString("patientId")
                patientName = it.extras.getString("patientName")
                patientSex = it.extras.getString("patientSex")
                patientMobile = it.extras.getString("patientMobile")
            }
            // Asserts the returned extras held name, sex and age; a missing one throws.
            setPatientInfo(patientName!!, patientSex!!, patientAge!!)
            txPatientTel.text = patientMobile
        }
    }

}
