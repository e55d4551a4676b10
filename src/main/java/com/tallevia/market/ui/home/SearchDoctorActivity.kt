/*
 * Searches doctors by keyword and passes the chosen doctor to SelectPatientsActivity. initView
 * sets up the adapter and opens the keyboard. initListener wires the search action, the cancel
 * button and item taps, and getData replaces the list with the server's result. The input manager
 * is fetched lazily and shared by showSoftKeyBoard and hideSoftKeyBoard. initView has to run
 * before initListener, because adapter is lateinit.
 */
package com.tallevia.market.ui.home

import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import com.tallevia.market.R
import com.tallevia.market.base.BaseActivity
import com.tallevia.market.http.HttpHelper
import com.tallevia.market.http.HttpResult
import com.tallevia.market.http.ICallBack
import com.tallevia.market.ui.home.bean.DoctorInfo
import com.tallevia.market.widget.baseAdapter.BaseQuickAdapter
import com.tallevia.market.widget.baseAdapter.BaseViewHolder

import kotlinx.android.synthetic.main.activity_search_doctor.*

class SearchDoctorActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_search_doctor
    }

    override fun initView() {
        val header = View.inflate(this, R.layout.adapter_empty_header, null)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        adapter = SelectDoctorRvAdapter(this)
        adapter.addHeaderView(header)
        mRecyclerView.adapter = adapter
        adapter.bindToRecyclerView(mRecyclerView)
        adapter.setEmptyView(R.layout.empty_view)
        // Opens the keyboard as soon as the screen is built, so the user can start typing a
        // keyword.
        showSoftKeyBoard()
    }

    override fun initListener() {
        etSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the search action sends a request; returning false keeps the default editor
                // handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    getData()
                }
                return false
            }

        })
        txCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                hideSoftKeyBoard()
                finish()
            }

        })
        adapter.setOnItemClickListener { _, _, position ->
            SelectPatientsActivity.actionStart(mContext, this@SearchDoctorActivity.adapter.getItem(position)!!)
        }
    }

    override fun initData() {

    }

    companion object {
        /**
         * Starts the screen from any Context without extras.
         */
        fun actionStart(context: Context) {
            val intent = Intent(context, SearchDoctorActivity::class.java)
            context.startActivity(intent)
        }
    }

    // Assigned in initView; reading it before then throws UninitializedPropertyAccessException.
    lateinit var adapter: SelectDoctorRvAdapter
    private var imm: InputMethodManager? = null

    fun showSoftKeyBoard() {
        if (imm == null) {
            imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        }
        // The field is made focusable and focused first, since showSoftInput acts on the view that
        // holds input focus; SHOW_FORCED asks for the keyboard even without a user tap.
        etSearch.isFocusable = true
        etSearch.isFocusableInTouchMode = true
        etSearch.requestFocus()
        imm!!.showSoftInput(etSearch, InputMethodManager.SHOW_FORCED)
    }

    fun hideSoftKeyBoard() {
        if (imm == null) {
            imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        }
        // Uses etSearch's window token, so it hides the keyboard for the window that holds the
        // search field.
        imm!!.hideSoftInputFromWindow(etSearch.windowToken, 0)
    }

    private fun getData() {
        // No page parameters are sent, so the keyword alone picks the results.
        HttpHelper.doGet("bd/recipel/doctors")
                .add("keywords", etSearch.text.toString())
                .execute(object : ICallBack<List<DoctorInfo>>() {
                    override fun onSuccess(sResult: HttpResult<List<DoctorInfo>>, json: String) {
                        // On code 0 the keyboard is hidden and the whole list is replaced; any
                        // other code keeps the current results on screen.
                        if (sResult?.code == 0) {
                            hideSoftKeyBoard()
                            adapter.setNewData(sResult.data)
                        }
                    }

                })
    }
}
