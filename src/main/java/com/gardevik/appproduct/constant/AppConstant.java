/*
 * Holds the relative paths the app uses: page routes, several already carrying query parameters,
 * and request paths. Each value starts with '/' and none contains a scheme or host. Each field is
 * a public static String that callers read directly; only DEFAULT_PORTAL_PATH is final, so the
 * others can be reassigned at runtime.
 */
package com.gardevik.appproduct.constant;

import android.support.annotation.Keep;

/**
 * 地址
 */
@Keep
public class AppConstant {

    /**
     * These fields are not final, so an assignment anywhere in the app changes the path for every
     * later reader.
     */
    public static String MINEINFO = "/mine/info";//个人信息
    public static String MINEACCOUNT = "/account";//账户与安全
    public static String MINEPUSH = "/message/setting";//消息推送
    public static String MINEHELP = "/help";//帮助手册
    public static String MINEABOUT = "/about";//关于

    /**
     * Paths like this one already contain '?', so any further parameter must be joined with '&'.
     * Paths without a query string need '?' instead.
     */
    public static String PATH_NO_AUTH = "/authentication?wv_immersive=true";

    public static String INFOMAIN = "/infoMain/focus?type=focus&wv_immersive=true";
    public static String SUPERVISION = "/supervision?type=supervision&wv_immersive=true";

    public static String ASSESSMENT = "/supervise/appraiseTrace?type=appraiseTrace";
    public static String ERRTRACE = "/supervise/errorTrace?type=errorTrace";

    public static String HOMEMARQUEE = "/complex/getDataPage";//首页跑马灯
    public static String HOMEBANNER = "/complex/getNewsCarousels";//首页banner轮播图
    public static String HOMEDEAL = "/tender/getTenderList";//首页交易信息
    public static String MESSAGE_SUMMARY_PATH = "/notification/getNotificationSummary";//首页消息列表

    /**
     * The wv_style value is already percent-encoded and the route follows '#', so the string must
     * be used as it stands. Encoding it again would escape the '%' signs a second time.
     */
    public static final String DEFAULT_PORTAL_PATH = "/#/distribute?wv_style=%7B%22navbar%22%3A%20%7B%22visiable%22%3A%20false%7D%7D&wv_immersive=true";

    public static String PORTVERIFY = "/single/singlePortVerify";//门户横屏验证
    //H5页面公告总览地址
    public static String NOTICE = "/notice?wv_immersive=true";

    public static String SAVEREGID = "/mi-push/saveMiRegId";//修改小米推送注册uid
    public static String NOUNSAVE = "/usermoreapp/saveOrUpApp";//修改鸟角数据
    public static String NOUNAPPLIST = "/usermoreapp/getAppList";
    public static String USERCOMMON = "/cuser/getMyUserById";  //查看用户信息通用接口

    /**
     * HOMEBID and HOMESBHBID hold the same path, so both reach one endpoint.
     */
    public static String HOMEBID = "/openbid/getNowOpenBids";//首页直播

    /**
     * Only this path carries a version segment, /v1.
     */
    public static String HOMEOPENBID = "/v1/mybidopen/homeBidList";//首页项目名称
    public static String HOMESBHBID = "/openbid/getNowOpenBids";//首页舍标活标
    public static String COLLECTED = "/collect";
    public static String LIVEBIDSTATUS = "/mbocache/getBidNowStatus";
    public static String LIVEBIDUPFILESTATUS = "/bidopening/getFileStatus";

    public static String DETAIL = "/detail";
    public static String GUARANTEE = "/guarantee";

    public static String PATH_BID_HALL = "/bidding/hall";
    public static String PATH_BID = "/bid";
    public static String PATH_WANT_BID = "/wantBid?type=wantBid";
    public static String PATH_PROJECT = "/project?type=project";
    public static String PATH_DEAL = "/trading?type=trading&wv_immersive=true";
    public static String PATH_LEAVE = "/leave?type=leave";
    public static String PATH_BOND = "/bond";
    public static String PATH_TEAM = "/memberManage?type=memberManage&wv_immersive=true";
    public static String PATH_CA = "/certificate/list?type=caList";
    public static String PATH_CA_RECORD = "/certificateUse?wv_immersive=true";
    public static String PATH_STAMP = "/seal?type=sealList";
    public static String PATH_PASS = "/approval";

    public static String PATH_CA_DEAL = "/certificateDeal/select?type=caDealSelect";
    public static String PATH_STAMP_DEAL = "/sealDeal/select?type=select";


    public static String PATH_SETTING = "/setting";

    public static String PATH_BANNER_SETTING = "/bannerSetting";

    public static String PATH_ABOUT = "/bowout?type=about";//关于

    /**
     * Several routes carry a type parameter that repeats the route name, as in
     * /projectWitness?type=projectWitness.
     */
    public static String PATH_WITNESS = "/projectWitness?type=projectWitness";//见证项目

    public static String PATH_RECORD = "/record?type=record";

    public static String PATH_ASK = "/askBid";

    public static String PATH_GUIDE = "/guide";

    public static String PATH_HALL = "/bidding";

    public static String PATH_ORDER = "/order";

    public static String PATH_BID_CALENDAR = "/bidCalendar?wv_immersive=true";//投标日历

    public static String PATH_NEWS = "/news/list";

    public static String PATH_HOME_NOTICE = "/comprehensive?code=1&active=1&wv_immersive=true";

    public static String PATH_UPDATE_NOTIFY_TOKEN = "/user/updatePushToken";

    public static String PATH_COMPETION = "/competition";
    public static String PATH_COMPREHENSIVE = "/comprehensive";


}
