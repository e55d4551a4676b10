package com.tallevia.market.http;

public class Constant {
    /**
     * A compile-time constant, so classes that read it keep the old value until they are
     * recompiled.
     */
    public static final boolean IS_DEBUG = false;
    /**
     * Host ends with a slash while some paths below start with one; plain string joining would
     * then give "//". The system property market.host points it at another server (tests and runs
     * point it at the stub server).
     */
    public static final String Host = System.getProperty("market.host", "https://app.market.example/");

    public static final String LOGIN = "bd/login/pass";//登录
    public static final String QUIT = "bd/logout";//退出
    /**
     * Same path as GET_DICT_LIST.
     */
    public static final String ML = "/bd/recipel/dict/list";//上传一级列表
    public static final String PILL_TYPE = "bd/sys/dosageform/pharmacy/list";//获取药方类型
    public static final String PATIENTS_LIST = "bd/doctor/member/list";//病人列表
    public static final String GET_ORDER_LIST = "bd/doctor/order/list";//获取处方信息

    public static final String GET_RECIPEL_PRESC = "bd/recipel/presc/prescribe";//根据用户处方创建患者处方
    public static final String RECIPEL_LIST = "bd/recipel/bdlist";//配方列表
    public static final String SEND_RECIPEL_LIST = "bd/recipel/trans/list";//转移处方列表
    public static final String DOCTOR_LIST = "bd/recipel/doctors";//医生列表
    public static final String GET_PRESCRIBE_INFO = "bd/recipel/trans/presc/prescribe";//转移配方获取已选信息
    public static final String CREATE_PATIENT = "bd/recipel/patient/findByMobileAndName";//创建患者

    public final static String DRUG_LIST = "bd/recipel/drug/list";//药物列表
    public final static String EDIT_PRESC_ONEPRESC = "bd/recipel/presc/onePresc";//编辑处方
    public final static String UPDATE_PRESC_ONEPRESC = "/bd/recipel/presc/updatePresc";//修改处方
    public final static String DELETE_PRESC = "/bd/recipel/presc/deletePresc";//删除处方
    /**
     * Same path as SCALE.
     */
    public final static String GET_SCALE = "/bd/recipel/drug/conversion/proportion";//获取比例、规格
    public static final String GET_PREVIEW = "bd/recipel/presc/preview/detail";//药方预览详情
    public static final String SUBMIT_PREVIEW = "bd/recipel/presc/preview";//提交预览
    /**
     * The only path ending in a slash, so a segment can be appended without adding a separator.
     */
    public final static String SEND_TO_DOCTOR = "bd/recipel/post2doctor/";//转诊医生
    public final static String SEND_TO_PATIENT = "bd/recipel/presc/post2user";//分享至患者
    public final static String MODIYF_SENCOND_TIME = "bd/recipel/presc/update/furtherTime";//修改续方时间
    public final static String SCALE = "/bd/recipel/drug/conversion/proportion";//单剂量
    public final static String GET_RECIPEL_BY_MOBILE = "bd/recipel/presc/prescribe/mobile";//根据手机号查看历史处方-数据添加
    public final static String ONEPRESC_BY_MOBILE = "bd/recipel/presc/onePresc/mobile";//编辑处方-数据填充
    /**
     * Differs from UPDATE_PRESC_ONEPRESC only by the "/mobile" suffix; keep the two apart when
     * editing either.
     */
    public final static String UPDATEPRESC = "/bd/recipel/presc/updatePresc/mobile";//修改处方-提交


    public final static String GET_ACCESS = "/bd/recipel/drug/excipient/list";//辅料
    public final static String PHARMACY_LIST = "/bd/recipel/pharmacy/list";//药房列表
    public final static String CHAHNGE_HOASPITAL = "/bd/recipel/pharmacy/change";//切换医院
    public final static String UN_FINISHED = "/bd/recipel/detail";//未完部分提交
    public final static String GET_TOTAL_PRICE = "/bd/recipel/drug/get/totalPrice";//获取药方总价

    public final static String GET_DICT_LIST = "/bd/recipel/dict/list";//获取1,2,3,4章字段
}
