/*
 * Lets the user search a list of entries by keyword and open the one they pick. initView builds
 * the adapter with a header and an empty view, and the keyboard's search key calls getData. A
 * successful response replaces the adapter's data. Tapping an item copies its fields into a Bundle
 * and opens a screen chosen by the item's status.
 */
package com.tallevia.market.ui.home

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.tallevia.market.R
import com.tallevia.market.base.BaseActivity
import com.tallevia.market.http.HttpHelper
import com.tallevia.market.http.HttpResult
import com.tallevia.market.http.ICallBack
import com.tallevia.market.ui.drugstore.PhotoDetailActivity
import com.tallevia.market.ui.drugstore.RecordActivity
import com.tallevia.market.ui.home.bean.ListData
import com.tallevia.market.utils.UIUtils

import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_search
    }

    override fun initListener() {
        // Only the search action starts a request; returning false leaves the default editor
        // handling in place.
        etSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId== EditorInfo.IME_ACTION_SEARCH){
                    getData()
                }
                return false
            }

        })
        txCancel.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The keyboard is closed before finish so it does not stay open over the previous
                // screen.
                UIUtils.closeKeybord(etSearch,this@SearchActivity)
                finish()
            }
        })
        // Because of the safe call, the click listener is attached only if initView has already
        // created mHomeAdapter.
        mHomeAdapter?.setOnItemClickListener { _, _, position ->
                closeKeybord(etSearch, this@SearchActivity)
                // Each value is read from the tapped item; a null adapter or item stores null
                // under that key.
                val bundle = Bundle()
                bundle.putString("id", mHomeAdapter?.getItem(position)?.id)
                val wxId = mHomeAdapter?.getItem(position)?.wxId
                bundle.putString("photoId", mHomeAdapter?.getItem(position)?.id)
                bundle.putString("wxId", wxId)
                bundle.putString("status", mHomeAdapter?.getItem(position)?.status)
                bundle.putString("recordId", mHomeAdapter?.getItem(position)?.recordId)
                bundle.putString("doctorId", mHomeAdapter?.getItem(position)?.doctorId)
                bundle.putString("photoId", mHomeAdapter?.getItem(position)?.id)
                // A status of PASS or W opens PhotoDetailActivity. Any other status opens
                // RecordActivity, including null, because String?.equals returns false for null.
                if (mHomeAdapter?.getItem(position)?.status.equals("PASS")) {
                    toActivity(PhotoDetailActivity::class.java, bundle)
                } else if (mHomeAdapter?.getItem(position)?.status.equals("W")) {
                    toActivity(PhotoDetailActivity::class.java, bundle)
                } else {
                    toActivity(RecordActivity::class.java, bundle)
                }
        }
    }

    override fun initData() {

    }

    override fun initView() {
        val header = View.inflate(this, R.layout.adapter_empty_header, null)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mHomeAdapter = HomeAdapter(this)
        mHomeAdapter?.addHeaderView(header)
        mRecyclerView.adapter = mHomeAdapter
        mHomeAdapter?.bindToRecyclerView(mRecyclerView)
        mHomeAdapter?.setEmptyView(R.layout.empty_view)
        UIUtils.openKeybord(etSearch,this@SearchActivity)
    }
    var mHomeAdapter: HomeAdapter? = null
    // Sent as pageNum; nothing here changes it, so every search asks for the first page.
    var pageNum = 1
    private fun getData(){
       // Asks for up to 20 results matching the current text in etSearch.
       HttpHelper.doGet("bd/recipel/bdlist")
                .add("pageSize",20)
                .add("pageNum",pageNum)
                .add("keywords",etSearch.text.toString())
            .execute(object : ICallBack<ListData>(){
                override fun onSuccess(sResult: HttpResult<ListData>, json: String) {
                    // The screen changes only on code 0 with a non-null list; any other response
                    // keeps the previous results and the keyboard state.
                    if (sResult.code==0){
                        if (sResult.data?.list!=null){
                            closeKeybord(etSearch,this@SearchActivity)
                            mHomeAdapter?.setNewData(sResult.data?.list)
                            // Load-more is turned on only when a full page came back, matching
                            // pageSize 20: 20 items turns it on, 13 turns it off.
                            mHomeAdapter?.isEnableLoadMore = sResult.data?.list?.size!!>=20
                        }
                    }
                }

            })
    }
}
