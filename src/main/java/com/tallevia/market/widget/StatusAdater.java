package com.tallevia.market.widget;

import android.content.Context;

import com.tallevia.market.R;
import com.tallevia.market.advance.bean.StatusData;
import com.tallevia.market.widget.baseAdapter.BaseQuickAdapter;
import com.tallevia.market.widget.baseAdapter.BaseViewHolder;

/**
 * The steps of {@link CheckProgress}: a reached step shows its red icon (sRes, the constructor's
 * last argument) and red label, the others their grey icon (uRes) and grey label.
 */
public class StatusAdater extends BaseQuickAdapter<StatusData, BaseViewHolder> {

    public StatusAdater(Context context) {
        super(context, R.layout.adapter_check_status);
    }

    @Override
    protected void convert(BaseViewHolder holder, StatusData item) {
        holder.setText(R.id.txCheckStatus, item.getStatusText());
        if (item.isChecked()) {
            holder.setImageResource(R.id.imgCheckStatus, item.getsRes());
            holder.setTextColor(R.id.txCheckStatus, mContext.getResources().getColor(R.color.c_c03e3e));
        } else {
            holder.setImageResource(R.id.imgCheckStatus, item.getuRes());
            holder.setTextColor(R.id.txCheckStatus, mContext.getResources().getColor(R.color.c_808080));
        }
    }
}
