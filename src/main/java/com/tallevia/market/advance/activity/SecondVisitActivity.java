/*
 * Lets the user pick a follow-up visit interval and returns it to the calling screen as an
 * activity result. initBefore reads the incoming row markers, initData builds the day list,
 * initView fills the fixed interval list and attaches it to a TimeAdapter, and initListener wires
 * the clicks. The listener setup uses mTimeAdapter, so it depends on initView having run first. A
 * choice from the fixed list or from the day picker puts "Time" and the echoed "SelfPosition" into
 * the result intent and closes the screen.
 */
package com.tallevia.market.advance.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallevia.market.R;
import com.tallevia.market.advance.adapter.BaseAdapter;
import com.tallevia.market.advance.adapter.TimeAdapter;
import com.tallevia.market.advance.basic.MineActivity;
import com.tallevia.market.utils.RxBus;
import com.qiezzi.choseviewlibrary.OptionsPickerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SecondVisitActivity extends MineActivity implements View.OnClickListener {
    private ImageView ImgBack;
    private TextView txTittle;
    private TextView txRight;
    private RecyclerView mRecyclerView;
    private RelativeLayout rlAppointmentTime;
    private TextView tvAppointmentTime;
    private TimeAdapter mTimeAdapter;
    private RelativeLayout activityAppointment;
    private List<String> dayList = new ArrayList<>();
    /**
     * Fixed choices, from "not set for now" through one to three weeks and one to three months.
     * They are copied into timeList in initView, so the adapter's row index equals the index here.
     */
    String[] time = {"暂不设置", "一周后", "两周后", "三周后", "一个月后", "两个月后", "三个月后"};
    private ArrayList<String> timeList = new ArrayList<>();
    /**
     * Both markers default to -1 when the caller passes no extras. position is handed to the
     * adapter through setPostion, while SlefPostion is only passed back in results.
     */
    private int position = -1;
    private int SlefPostion = -1;


    @Override
    protected void initBefore() {
        //      获取选择时间标记
        if (this.getIntent().getExtras() != null) {
            position = this.getIntent().getExtras().getInt("Position", -1);
            SlefPostion = this.getIntent().getExtras().getInt("SelfPosition", -1);
        }
    }

    @Override
    public void initData() {
        // Produces 498 labels, from "3天" at index 0 to "500天" at index 497, so picker index i maps
        // to i + 3 days; for example index 4 gives "7天".
        for (int i = 3; i <= 500; i++) {
            dayList.add(i + "天");
        }
    }

    @Override
    public void initView() {
        initParams();
        timeList.addAll(Arrays.asList(time));
        activityAppointment = (RelativeLayout) findViewById(R.id.activity_appointment);
        ImgBack = (ImageView) findViewById(R.id.ImgBack);
        txTittle = (TextView) findViewById(R.id.txTittle);
        txTittle.setText("复诊时间");
        txRight = (TextView) findViewById(R.id.txRight);
        mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        rlAppointmentTime = (RelativeLayout) findViewById(R.id.rl_appointment_time);
        tvAppointmentTime = (TextView) findViewById(R.id.tv_appointment_time);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mTimeAdapter = new TimeAdapter(this, timeList);
        mTimeAdapter.setPostion(position);
        mRecyclerView.setAdapter(mTimeAdapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_appointment;
    }

    @Override
    public void initListener() {
        //        Item条目监听
        mTimeAdapter.setOnRecyclerViewItemClickListener(new BaseAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent();
                intent.putExtra("Time", mTimeAdapter.getData().get(position));
                intent.putExtra("Position", position);
                intent.putExtra("SelfPosition", SlefPostion);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        ImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //        完成按钮监听
        txRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without calling setResult, so the caller gets the default cancelled
                // result; only the event 100 on RxBus is sent.
                RxBus.getDefault().post(100);
                finish();
            }
        });
        rlAppointmentTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OptionsPickerView optionsPickerView = new OptionsPickerView(SecondVisitActivity.this);
                optionsPickerView.setPicker((ArrayList) dayList);
                optionsPickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3) {
                        // No "Position" extra is put here, so a caller reading it gets its own
                        // default. The day label is also stored in day for the onClick handler.
                        day = dayList.get(options1);
                        Intent intent = new Intent();
                        intent.putExtra("Time", dayList.get(options1));
                        intent.putExtra("SelfPosition", SlefPostion);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
                optionsPickerView.show();
            }
        });

    }

    private String day;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_after_clenr:
                //                清除事件
                dialog.dismiss();
                break;
            case R.id.tv_after_wancheng:
                //                完成事件
                tvAppointmentTime.setVisibility(View.VISIBLE);
                tvAppointmentTime.setText(day + "后");
                Intent intent = new Intent();
                intent.putExtra("Time", day + "后");
                intent.putExtra("Postion", position);
                intent.putExtra("SelfPosition", SlefPostion);
                setResult(RESULT_OK, intent);
                dialog.dismiss();
                finish();
                break;
        }
    }
}
