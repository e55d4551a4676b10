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
import com.tallevia.market.advance.bean.TempListData;
import com.tallevia.market.advance.bean.TemplateLists;
import com.tallevia.market.advance.okhttp.HttpCallBack;
import com.tallevia.market.advance.okhttp.HttpUtils;
import com.tallevia.market.http.Constant;

import java.io.Serializable;

/**
 * Lists the saved templates of the caller's dosageform. A tap returns the template's drugs as
 * DrugList and their price per dose at the caller's pharmacyId as Money.
 */
public class SelectTemplateActivity extends MineActivity {

    private BaseAdapter<TempListData> mAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_list;
    }

    @Override
    public void initView() {
        setFinishView(findViewById(R.id.ImgBack));
        ((TextView) findViewById(R.id.txTittle)).setText("选择模板");
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new BaseAdapter<TempListData>(this, R.layout.adapter_template, null) {
            @Override
            protected void convert(BaseViewHolder holder, TempListData item) {
                holder.setText(R.id.txName, item.getTemplateName());
                holder.setText(R.id.txDesc, item.getDesc());
            }
        };
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void initListener() {
        mAdapter.setOnRecyclerViewItemClickListener(new BaseAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                TempListData template = mAdapter.getItem(position);
                Intent intent = new Intent();
                intent.putExtra("DrugList", (Serializable) template.getRecipelInfoArray());
                intent.putExtra("Money", template.drugTotalPrice);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void initData() {
        initParams();
        mObjectMap.put("dosageform", getIntent().getStringExtra("dosageform"));
        mObjectMap.put("pharmacyId", getIntent().getStringExtra("pharmacyId"));
        HttpUtils.doGet(this, 323, Constant.Host + "bd/recipel/template/list", mObjectMap, TemplateLists.class, new HttpCallBack<TemplateLists>() {
            @Override
            public void onSuccess(int requestCode, String json, TemplateLists templates) {
                if (templates != null && templates.data != null) {
                    mAdapter.setNewData(templates.data.getList());
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        });
    }
}
