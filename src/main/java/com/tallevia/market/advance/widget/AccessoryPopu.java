/*
 * Shows a popup listing a pharmacy's excipients as tappable tags and tracks which ones the user
 * has picked. setPharmacyId starts a fetch that fills mList with the drugs that have at least one
 * unit option. TagsAdapter draws mList and, on a tap, opens a picker of those options. A chosen
 * amount checks the drug, adds it to AccessorysList and is reported through OnDataChanged, while a
 * DrugBean posted on RxBus removes it again. AccessorysList holds the very objects taken from
 * mList, so flags reset through one list show in the other until a new fetch replaces mList.
 */
package com.tallevia.market.advance.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tallevia.market.R;
import com.tallevia.market.advance.adapter.BaseAdapter;
import com.tallevia.market.advance.adapter.BaseViewHolder;
import com.tallevia.market.advance.bean.AccessList;
import com.tallevia.market.advance.bean.Accessorys;
import com.tallevia.market.advance.okhttp.HttpCallBack;
import com.tallevia.market.advance.okhttp.HttpUtils;
import com.tallevia.market.http.Constant;
import com.tallevia.market.utils.RxBus;
import com.tallevia.market.utils.SharedHelper;
import com.tallevia.market.utils.ToastU;
import com.tallevia.market.utils.UIUtils;
import com.tallevia.market.widget.flowlayout.FlowLayout;
import com.tallevia.market.widget.flowlayout.TagAdapter;
import com.tallevia.market.widget.flowlayout.TagFlowLayout;
import com.qiezzi.choseviewlibrary.OptionsPickerView;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccessoryPopu extends PopupWindow {

    private View vAllRegisterAllDoctor;
    private TextView txCancle;
    private Activity mActivity;
    private TextView txTitle;
    /**
     * Drugs from the last successful fetch that have at least one unit option; tapped tag
     * positions index into this list.
     */
    List<AccessList.DrugBean> mList = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private TagsAdapter mTagAdapter;
    /**
     * Drugs the user has chosen an amount for, in the order chosen; entries are the same objects
     * held in mList.
     */
    private List<AccessList.DrugBean> AccessorysList = new ArrayList<>();
    /**
     * Set only by setPharmacyId and read when building the fetch query.
     */
    private String mPharmacyId;

    /**
     * Inflates the layout, makes the popup full-width and focusable, and wires views and
     * listeners; nothing is fetched until setPharmacyId gets a non-empty id.
     */
    public AccessoryPopu(Activity context) {
        super(context);
        mActivity = context;
        View view = View.inflate(context, R.layout.popu_accessory, null);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setContentView(view);
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        // PopupWindow needs a background drawable for outside touches to dismiss it on older
        // Android versions; an empty BitmapDrawable supplies one that draws nothing.
        setBackgroundDrawable(new BitmapDrawable());

        this.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                boolean consume = false;
                // Touches reported outside the popup dismiss it and are consumed; all others
                // return false so the content handles them as usual.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    AccessoryPopu.this.dismiss();
                    consume = true;
                }

                return consume;
            }
        });
        initView(view);
        initListener();
    }

    private void initListener() {
        // The background view and the cancel text both only close the popup, leaving mList and
        // AccessorysList as they are.
        vAllRegisterAllDoctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        txCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

            }
        });
        // A DrugBean posted on the bus removes the chosen drug with the same drugId and refreshes
        // the tags. Ids that were never chosen are ignored. The subscription ends when the host's
        // window goes, at its destroy.
        final Disposable subscription = RxBus.getDefault().take(AccessList.DrugBean.class).subscribe(new Consumer<AccessList.DrugBean>() {
            @Override
            public void accept(AccessList.DrugBean drugBean) throws Exception {
                if (contains(AccessorysList, drugBean)) {
                    doRemove(drugBean);
                    mTagAdapter.notifyDataSetChanged();
                }
            }
        });
        mActivity.getWindow().getDecorView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Without this the bus would keep a subscriber that references this popup after
                // the Activity's window is gone.
                subscription.dispose();
            }
        });

    }

    private void initView(View view) {

        vAllRegisterAllDoctor = view.findViewById(R.id.v_all_register_all_doctor);
        txCancle = (TextView) view.findViewById(R.id.txCancle);
        txTitle = (TextView) view.findViewById(R.id.txArea);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.common_recycle_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        // The adapter starts empty; initData later gives it at most one item.
        mTagAdapter = new TagsAdapter(mActivity, new ArrayList<AccessList.DrugBean>());
        mRecyclerView.setAdapter(mTagAdapter);

    }

    /**
     * A null or empty id is ignored and nothing loads. Each non-empty call fetches again and
     * replaces mList.
     */
    public void setPharmacyId(String ids) {
        if (!TextUtils.isEmpty(ids)) {
            mPharmacyId = ids;
            initData();
        }
    }

    /**
     * Matches by drugId with TextUtils.equals, so two null ids count as equal; the whole list is
     * scanned and any match makes the result true.
     */
    public boolean contains(List<AccessList.DrugBean> drugBeans, AccessList.DrugBean drugBean) {
        boolean have = false;
        for (AccessList.DrugBean bean : drugBeans) {
            if (TextUtils.equals(bean.getDrugId(), drugBean.getDrugId())) {
                have = true;
            }
        }
        return have;

    }

    public void doRemove(AccessList.DrugBean drugBean) {
        for (int i = 0; i < AccessorysList.size(); i++) {
            if (TextUtils.equals(AccessorysList.get(i).getDrugId(), drugBean.getDrugId())) {
                // Clearing unitCount and isChecked before removal also resets the same object in
                // mList, so its tag redraws unchecked on notifyDataSetChanged.
                AccessorysList.get(i).unitCount = "";
                AccessorysList.get(i).isChecked = false;
                // Decrementing i after remove rechecks the slot the next item shifted into, so
                // every entry with the id goes: for ids [a, a, b] with a removed, i tests 0, 0, 0
                // and leaves [b].
                AccessorysList.remove(i--);
            }
        }

    }

    private void initData() {
        Map<String, Object> mObjectMap = new HashMap<>();
        // The token comes from shared preferences and the version from the app's version code; the
        // request uses code 256.
        mObjectMap.put("token", SharedHelper.get(mActivity, "TOKEN", ""));
        mObjectMap.put("pharmacyId", mPharmacyId);
        mObjectMap.put("app", "android");
        mObjectMap.put("version", UIUtils.getVersionCode());
        HttpUtils.doGet(mActivity, 256, Constant.Host + "/bd/recipel/drug/excipient/list", mObjectMap, Accessorys.class, new HttpCallBack<Accessorys>() {
            @Override
            public void onSuccess(int requestCode, String json, Accessorys accessorys) {
                if (accessorys != null && accessorys.data != null) {
                    List<AccessList.DrugBean> list = accessorys.data.list;
                    // mList is cleared only once a reply with data arrives, so a failed or
                    // data-less reply keeps the previous list.
                    mList.clear();
                    for (int i = 0; i < list.size(); i++) {
                        // Only drugs with at least one unit option are kept: a reply of 4 drugs,
                        // one with an empty unitNum, leaves 3 in mList.
                        if (list.get(i).getUnitNum().size()>0){
                            mList.add(list.get(i));
                        }
                    }
                    // The title says whether this pharmacy has any excipient to offer or asks the
                    // user to choose one.
                    if (mList.size() == 0) {
                        txTitle.setText("该药房暂无膏方辅料");
                    } else {
                        txTitle.setText("选择要添加的辅料");
                    }
                    // one row: it shows the whole mList as tags
                    mTagAdapter.setNewData(new ArrayList<>(mList.subList(0, Math.min(1, mList.size()))));
                }

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // Errors are toasted, and mList and the title keep their previous state.
                ToastU.showToast(errorMessage);
            }
        });

    }

    public void setSelectList(List<AccessList.DrugBean> drugBe) {
    }


    /**
     * Its one row renders the whole mList as a tag flow. The tapped tag's position is used as an
     * index into mList.
     */
    class TagsAdapter extends BaseAdapter<AccessList.DrugBean> {

        public TagsAdapter(Context context, List data) {
            super(context, R.layout.tag_popu_item, data);
        }

        /**
         * Builds a new TagAdapter over the shared mList each time the row binds, so every bind
         * redraws all tags from their current isChecked values; the item argument is not read.
         */
        @Override
        protected void convert(final BaseViewHolder helper, final AccessList.DrugBean item) {

            final TagFlowLayout flowLayout = helper.getView(R.id.flTagList);
            final LayoutInflater mInflater = LayoutInflater.from(UIUtils.getContext());

            final TagAdapter<AccessList.DrugBean> adapter = new TagAdapter<AccessList.DrugBean>(mList) {
                @Override
                public View getView(FlowLayout parent, final int position, AccessList.DrugBean o) {
                    final TextView view = (TextView) mInflater.inflate(R.layout.tag_item, flowLayout, false);
                    view.setText(o.getDrugName());
                    // Checked drugs get the highlighted background and text colour and others the
                    // normal ones, matching the styling the click handler applies after a choice.
                    if (o.isChecked) {
                        view.setBackgroundResource(R.drawable.checked_bg);
                        view.setTextColor(UIUtils.getColor(R.color.c_9F4545));
                    } else {
                        view.setTextColor(UIUtils.getColor(R.color.c_7f7f7f));
                        view.setBackgroundResource(R.drawable.normal_bg);
                    }
                    return view;
                }

                @Override
                public boolean setSelected(int position, AccessList.DrugBean s) {
                    return s.getDrugId().equals("Android");
                }
            };
            flowLayout.setAdapter(adapter);
            flowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(final View view, final int position, FlowLayout parent) {
                    view.setPadding(UIUtils.dip2px(14), UIUtils.dip2px(8), UIUtils.dip2px(14), UIUtils.dip2px(8));

                    // list is the drug's own unitNum list, not a copy, so the custom entry added
                    // below stays on the DrugBean.
                    final List<String> list = mList.get(position).getUnitNum();

                    // The contains check stops repeated taps from inserting the custom entry more
                    // than once; when it is inserted it goes to index 0.
                    if (!list.contains("自定义")){
                        list.add(0,"自定义");
                    }

                    OptionsPickerView optionsPickerView = new OptionsPickerView(mContext);
                    optionsPickerView.setPicker((ArrayList) list);
                    optionsPickerView.show();
                    // The popup closes as soon as the picker opens; the picker's listener still
                    // uses the position, view and list captured here.
                    AccessoryPopu.this.dismiss();

                    optionsPickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3) {
                            // options1 indexes list, so with options [custom, 10g, 20g], options1
                            // 0 is the custom entry and options1 2 yields 20g.
                            String text = list.get(options1);
                            if (TextUtils.equals("自定义",text)){
                                // The custom entry hands the drug to the host through
                                // onCustomCount for its own amount; the drug is neither checked
                                // nor added to AccessorysList here.
                                if (mOnDataChanged!=null){
                                    mOnDataChanged.onCustomCount(mList.get(position));
                                }
                                dismiss();
                            }else {
                                // Any other choice checks the drug, appends it to
                                // AccessorysList unless it is there already and stores the
                                // chosen text as unitCount.
                                mList.get(position).isChecked = true;
                                if (!AccessorysList.contains(mList.get(position))) {
                                    AccessorysList.add(mList.get(position));
                                }
                                if(text.equals("适量")){
                                    mList.get(position).unitCount = text;

                                }else {
                                    mList.get(position).unitCount = text;
                                }
                                if (mList.get(position).isChecked) {
                                    view.setBackgroundResource(R.drawable.checked_bg);
                                    ((TextView)view).setTextColor(UIUtils.getColor(R.color.c_9F4545));
                                } else {
                                    ((TextView)view).setTextColor(UIUtils.getColor(R.color.c_7f7f7f));
                                    view.setBackgroundResource(R.drawable.normal_bg);
                                }
                                // onChanged fires after the drug is stored and restyled, so the
                                // host sees the updated unitCount and isChecked.
                                if (mOnDataChanged!=null){
                                    mOnDataChanged.onChanged(mList.get(position));
                                }
                            }


                        }
                    });

                    return true;
                }
            });

        }
    }

    /**
     * Callbacks to the host: onChanged after an amount is picked from the list, onCustomCount when
     * the custom entry is picked.
     */
    public interface OnDataChanged{
        void onChanged(AccessList.DrugBean drugBean);
        void onCustomCount(AccessList.DrugBean drugBean);
    }


    /**
     * Public and may stay null; every call site checks it before use.
     */
    public OnDataChanged mOnDataChanged;

    public void setOnDataChanged(OnDataChanged onDataChanged){
        mOnDataChanged = onDataChanged;
    }

    /**
     * Shows first, then toasts when the adapter has no row, which holds before any fetch has
     * filled it or when the pharmacy has no excipient with a unit option.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        if (mTagAdapter.getData().size()==0){
            ToastU.showToast("该药房暂无膏方辅料！");
        }
    }

    /**
     * Same empty check as showAtLocation, for the anchored variant.
     */
    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        if (mTagAdapter.getData().size()==0){
            ToastU.showToast("该药房暂无膏方辅料！");
        }


    }
}
