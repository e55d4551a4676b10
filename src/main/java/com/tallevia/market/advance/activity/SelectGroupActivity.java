package com.tallevia.market.advance.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tallevia.market.R;
import com.tallevia.market.advance.adapter.BaseAdapter;
import com.tallevia.market.advance.adapter.BaseViewHolder;
import com.tallevia.market.advance.basic.MineActivity;
import com.tallevia.market.advance.bean.DictionaryBean;
import com.tallevia.market.advance.bean.Dicts;
import com.tallevia.market.advance.okhttp.HttpCallBack;
import com.tallevia.market.advance.okhttp.HttpUtils;
import com.tallevia.market.http.Constant;

/**
 * Lists the template groups (code = groupId, value = groupName); a tap returns groupId and
 * groupName with RESULT_OK.
 */
public class SelectGroupActivity extends MineActivity {

    private BaseAdapter<DictionaryBean> mAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_list;
    }

    @Override
    public void initView() {
        setFinishView(findViewById(R.id.ImgBack));
        ((TextView) findViewById(R.id.txTittle)).setText("选择分组");
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new BaseAdapter<DictionaryBean>(this, R.layout.adapter_template, null) {
            @Override
            protected void convert(BaseViewHolder holder, DictionaryBean item) {
                holder.setText(R.id.txName, item.value);
                holder.setVisible(R.id.txDesc, false);
            }
        };
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void initListener() {
        mAdapter.setOnRecyclerViewItemClickListener(new BaseAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent();
                intent.putExtra("groupId", mAdapter.getItem(position).code);
                intent.putExtra("groupName", mAdapter.getItem(position).value);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void initData() {
        initParams();
        HttpUtils.doGet(this, 1010, Constant.Host + "bd/recipel/template/group/list", mObjectMap, Dicts.class, new HttpCallBack<Dicts>() {
            @Override
            public void onSuccess(int requestCode, String json, Dicts groups) {
                if (groups != null && groups.data != null) {
                    mAdapter.setNewData(groups.data);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        });
    }
}
