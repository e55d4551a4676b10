/*
 * Binds each drug entry of a selection list to a row showing its name and amount, with a delete
 * icon that announces the removed entry on RxBus and drops the row.
 */
package com.tallevia.market.advance.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.tallevia.market.R;
import com.tallevia.market.advance.bean.AccessList;
import com.tallevia.market.utils.RxBus;

import java.util.List;

public class AccessorySelectAdapter extends BaseAdapter<AccessList.DrugBean> {

    public AccessorySelectAdapter(Context context, List<AccessList.DrugBean> data) {
        super(context, R.layout.adapter_accesspry_seelct, data);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final AccessList.DrugBean item) {
        helper.setText(R.id.txPatientName, item.getDrugName());
        // A unitCount of "适量" (a suitable amount) is shown as is; any other value is treated as
        // grams.
        if (item.unitCount.equals("适量")) {
            helper.setText(R.id.txCount, item.unitCount);
        } else {
            helper.setText(R.id.txCount, item.unitCount + "g");
        }
        ImageView ImgDelete = helper.getView(R.id.ImgDelete);
        ImgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A holder that is detached reports -1; the check keeps clicks on such rows from
                // posting anything. The popup unchecks the posted item; the row goes here.
                if (helper.getAdapterPosition() >= 0) {
                    // Posting comes before remove because getItem reads the entry at this
                    // position, which afterwards would be the next one.
                    RxBus.getDefault().post(getItem(helper.getAdapterPosition()));
                    remove(helper.getAdapterPosition());
                }
            }
        });
    }
}
