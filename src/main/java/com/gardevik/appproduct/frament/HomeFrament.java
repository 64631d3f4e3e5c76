/*
 * Builds and drives a home screen fragment. initView binds the views, then initData reads the
 * stored login token and shows either the user header or the login prompt. It also starts
 * background requests for the banner, the app grid, the tender type tabs, the today-bid tabs and
 * the notice marquee; each callback refills its own list field and rebuilds the matching adapter
 * or view. A scroll listener pins a copy of the deal tabs and child chips once the page passes the
 * deal section and fades in the top bar, while switchDealTab and shared static fields keep the
 * deal pager, two tab layouts and two chip rows in step. Actions that need a login store their
 * destination in pendingUrl before opening the login page, and onResume opens it once a token
 * exists, then reruns initData after the first load.
 */
package com.gardevik.appproduct.frament;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talrolor.lib.network.net.http.ContentType;
import cn.talrolor.lib.network.net.http.HttpBody;
import cn.talrolor.lib.network.net.http.HttpMethod;
import cn.talrolor.lib.network.net.http.HttpResponse;
import cn.talrolor.lib.network.net.request.Request;
import cn.talrolor.lib.network.net.request.RequestCallback;
import cn.talrolor.lib.qrcode.activity.QRCodeScanActivity;
import cn.talrolor.lib.umeng.UMengManager;
import cn.talrolor.lib.util.dialog.CaCenterDialog;
import cn.talrolor.lib.util.dialog.HintCenterDialog;
import cn.talrolor.lib.util.dialog.LoginCenterDialog;
import cn.talrolor.lib.util.dialog.SubjectCenterDialog;
import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.util.text.StringUtils;
import cn.talrolor.lib.util.text.StringUtils2;
import cn.talrolor.lib.util.utils.AuthStorage;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.EnvConfigs;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.util.utils.ScreenUtils;
import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.thread.BackgroundExecutor;
import cn.talrolor.lib.util.log.AppLogger;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.ui.MessageDialog;
import cn.talrolor.lib.permission.DefaultPermissionCallback;
import cn.talrolor.lib.permission.PermissionHelper;
import cn.talrolor.lib.webview.component.WebLauncher;
import cn.talrolor.lib.webview.tbs.TestApiActivity;
import cn.talrolor.lib.widget.banner.BannerItemFactory;
import cn.talrolor.lib.widget.banner.BannerWrapperView;
import cn.talrolor.lib.widget.corner.HeightLimitLinearLayout;
import cn.talrolor.lib.widget.corner.MyRecycleview;
import cn.talrolor.lib.widget.corner.ObservableScrollView;
import cn.talrolor.lib.widget.loading.LoadingView;
import cn.talrolor.lib.widget.recyclerview.layoutmanager.CenterLayoutManager;
import cn.talrolor.lib.widget.textview.BlodTextview;
import cn.talrolor.lib.widget.viewpage.INAToRightViewPager2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.gardevik.appproduct.activity.ApplicationManagerActivity;
import com.gardevik.appproduct.activity.MsgActivity;
import com.gardevik.appproduct.adapter.BidAdpter;
import com.gardevik.appproduct.adapter.DealChildAdpter;
import com.gardevik.appproduct.adapter.DealListPagerAdapter;
import com.gardevik.appproduct.adapter.HomeBannerItem;
import com.gardevik.appproduct.adapter.NounAdpter;
import com.gardevik.appproduct.adapter.TodayBidAdpter;
import com.gardevik.appproduct.adapter.TodayTabAdpter;
import com.gardevik.appproduct.constant.AppConstant;
import com.gardevik.appproduct.frament.dealframent.DealListFragment;
import com.gardevik.appproduct.main.HomeActivity;
import com.gardevik.appproduct.model.TabType;
import com.gardevik.appproduct.model.bean.AppDataBean;
import com.gardevik.appproduct.model.bean.BannerBean;
import com.gardevik.appproduct.model.bean.BidBean;
import com.gardevik.appproduct.model.bean.MarqueeBean;
import com.gardevik.appproduct.model.bean.NounApiBean;
import com.gardevik.appproduct.model.bean.TenderTabBean;
import com.gardevik.appproduct.model.bean.ToadyTabBidBean;
import com.gardevik.appproduct.model.bean.TodayOpenBidBean;
import com.gardevik.appproduct.model.bean.UmengBean;
import com.gardevik.appproduct.msg.MessageEvent;
import com.gardevik.appproduct.util.MySlidingTabLayout;
import com.gardevik.xahyz.R;
import com.gongwen.marqueen.SimpleMF;
import com.gongwen.marqueen.SimpleMarqueeView;
import com.gongwen.marqueen.util.OnItemClickListener;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Holds the state that the callbacks share: view references bound once in initView, list fields
 * that the request callbacks clear and refill, and flags that link the scroll listener with the
 * deal tab and chip handlers. Several fields are public static, so their values are tied to the
 * class rather than to one fragment instance and outlive it.
 */
public class HomeFrament extends BaseFragment implements View.OnClickListener {

    private BannerWrapperView bannerView;
    private LinearLayout bannerIndicator;

    private MySlidingTabLayout mainTabLayout, topTabLayout, bottomTabLayout;

    private CommonTabLayout tabLayout;
    private MyRecycleview nounRecycler;
    private RecyclerView bidRecycler, todayBidRecycler, childCheckRecycler, topChildCheckRecycler;
    private SwipeRecyclerView todayTabRecycler;
    private TextView unreadView, gcjsCheckView, zfcgCheckView, emptyBidView, bidMoreView, bidMoreTextView,
            todayBidTopView, dealMoreView, dealTopMoreView, waitBidNumView, endBidNumView, todayBidNumView, headIconText, goLoginView, hintTextView;
    private BlodTextview titleView, userNameView, gcjsTabView, zfcgTabView;
    private SimpleMarqueeView marqueeView;
    private ObservableScrollView scrollView;
    private HeightLimitLinearLayout todayBidContainer;
    private CaCenterDialog caDialog;
    private HintCenterDialog hintDialog;
    private LoginCenterDialog loginDialog;
    private LinearLayout stampLayout, caLayout, noticeLayout, bidShowLayout, todayBidShowLayout, businessShowLayout, bidTypeLayout, bhLayout, stageLayout;
    private RelativeLayout noticeMoreLayout, dealTopLayout, dealBottomLayout, topLayout, goLoginLayout;
    private ImageView msgIcon, qrCodeView, headIcon;
    private NounAdpter nounAdapter;
    private BidAdpter bidAdapter;
    private TodayBidAdpter todayBidAdapter;
    private TodayTabAdpter todayTabAdapter;
    private boolean needRefresh = true;
    /**
     * One indicator dot per banner URL, rebuilt by initBannerIndicator. updateBannerIndicator
     * indexes it with the same positions as bannerUrls, so it must hold at least as many entries
     * as there are URLs.
     */
    private List<ImageView> bannerDots = new ArrayList<>();
    /**
     * Zero-based index of the banner image currently shown. onBannerPageChanged derives it from
     * the ViewPager position, and it selects which dot is drawn as checked.
     */
    private int bannerIndex;
    /**
     * Kept so that setupBanner can detach the previous listener before adding a new one. The
     * banner is rebuilt after every successful banner response, and without the removal each
     * reload would stack another listener, firing the indicator update several times per page
     * change.
     */
    private ViewPager.OnPageChangeListener bannerPageListener;
    private int pendingIndex;
    private List<MarqueeBean.DataBeanX.DataBean> marqueeList = new ArrayList<>();
    private List<BidBean.DataBean> bidList = new ArrayList<>();
    List<AppDataBean> appList = new ArrayList<>();
    /**
     * Pairs app display names with analytics event keys. It is filled in initView and scanned by
     * the app grid click handler, which sends an event for every pair whose name is contained in
     * the tapped app's name.
     */
    List<UmengBean> umengList = new ArrayList<>();

    private String userToken;

    private boolean visibleFlag = true;

    /**
     * Set to true only by the delayed task in initData. onResume reruns initData only when this is
     * true, so a resume that comes before the first delay has passed does not start a second round
     * of requests.
     */
    private boolean loaded = false;

    /**
     * True while the scroll offset is past the deal section threshold, which is when the pinned
     * copy of the deal tabs is visible. switchDealTab reads it to decide whether to scroll the
     * page back to the deal section.
     */
    private boolean bidSectionVisible = false;

    Resources resources;
    /**
     * Pixel values converted from 14dp and 160dp in initView. titleOffset shifts the threshold at
     * which the scroll listener pins the deal header; maxScrollOffset is the scroll distance at
     * which the top bar becomes fully opaque.
     */
    int titleOffset, maxScrollOffset;
    /**
     * 12dp in pixels, subtracted from the target offset when switchDealTab scrolls back to the
     * deal section.
     */
    private int smallOffset;

    private int currentPage;

    private DealListPagerAdapter dealPagerAdapter;

    private LoadingView pageLoadingView;

    /**
     * Full-window loading overlay held statically. initView attaches it to the current activity's
     * decor view, and initData hides it after a fixed delay.
     */
    public static LoadingView loadingView;

    /**
     * Pager holding one deal list fragment per tender tab. initDealTabs binds it to both tab
     * layouts, so both strips drive the same pages.
     */
    public static INAToRightViewPager2 dealPageView;

    /**
     * Code and label of the selected deal tab. They start with fixed defaults and are overwritten
     * by switchDealTab with the chosen tender tab's values.
     */
    public static String currentTabCode = "GCJS";

    public static String currentTabValue = "工程建设";

    /**
     * Code of the selected child chip. initDealChildren resets it to a tab's first chip, and both
     * chip click handlers set it to the tapped chip before the list fragment is asked to reload.
     */
    public static String currentChildCode = "";

    /**
     * Horizontal centring layout managers for the pinned top chip row and the in-page chip row.
     * The chip click handlers scroll both rows so the selected chip moves toward the middle.
     */
    CenterLayoutManager topChildLayoutManager, childLayoutManager;
    List<String> bannerUrls = new ArrayList<>();
    List<ToadyTabBidBean.DataBean> todayTabList = new ArrayList<>();

    List<TenderTabBean.DataBean> tenderTabList = new ArrayList<>();

    RelativeLayout userInfoLayout, loginLayout;

    /**
     * False until the first tap in the in-page chip row. Together with childScrollState it decides
     * whether the top row is smooth-scrolled or jumped into place with an offset.
     */
    boolean childScrolled = false;

    /**
     * loadOpenBids resets pageIndex to 0 and stores the last requested bid type in bidTypeTag,
     * which starts as "gcjs".
     */
    int pageIndex = 0;
    String bidTypeTag = "gcjs";
    /**
     * Starts at 0. The scroll listener sets it to 1 each time the page passes the deal section
     * threshold, and nothing here sets it back to 0.
     */
    Integer childScrollState = 0;

    /**
     * Destination to open after login. The login dialogs set it before calling goLogin, and
     * onResume clears it, opening it first only when a token is stored by then.
     */
    public String pendingUrl = "";

    /**
     * Read from the stored user info JSON in loadUserInfo, where they decide which name the header
     * shows.
     */
    private Integer subType;
    private boolean changeUserStatus;

    /**
     * Supplies the layout that BaseFragment inflates for this screen.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.app_fragment_home;
    }

    /**
     * Pairs with the EventBus registration in initView, so posted MessageEvent objects stop
     * reaching this fragment once it is detached.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Binds every view, sets up the layout managers and click listeners, precomputes pixel offsets
     * and fills the analytics name table. It also registers with EventBus and shows the shared
     * loading overlay, which initData later hides.
     */
    @Override
    protected void initView(View view) {
        EventBus.getDefault().register(this);
        FrameLayout decorView = (FrameLayout) getActivity().getWindow().getDecorView();
        // The loading overlay is static and added to each activity's decor view only once. Later
        // initView calls in the same activity reuse it and just show it again.
        if (loadingView == null || loadingView.getContext() != getActivity()) {
            loadingView = new LoadingView(getActivity());
            decorView.addView(loadingView);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }

        bannerView = view.findViewById(R.id.mBanner);
        bannerIndicator = view.findViewById(R.id.mBanner_indicatorView);
        scrollView = view.findViewById(R.id.app_sbh_scroll);
        topLayout = view.findViewById(R.id.home_top_rl);
        userInfoLayout = view.findViewById(R.id.home_top_mine_info_rl);
        loginLayout = view.findViewById(R.id.home_top_mine_info_login_rl);
        loginLayout.setOnClickListener(this);
        titleView = view.findViewById(R.id.layout_toolbar_tv_title);
        unreadView = view.findViewById(R.id.home_unread_tv);
        todayBidNumView = view.findViewById(R.id.home_today_bid_num_tv);
        waitBidNumView = view.findViewById(R.id.home_wait_bid_num_tv);
        endBidNumView = view.findViewById(R.id.home_end_bid_num_tv);
        msgIcon = view.findViewById(R.id.home_msg);
        msgIcon.setOnClickListener(this);
        qrCodeView = view.findViewById(R.id.home_qrcode);
        emptyBidView = view.findViewById(R.id.home_null_bid_tv);
        gcjsTabView = view.findViewById(R.id.home_gcjs_tv);
        zfcgTabView = view.findViewById(R.id.home_zfcg_tv);
        zfcgTabView.setBold(false);
        bidTypeLayout = view.findViewById(R.id.home_bit_type_ll);
        zfcgCheckView = view.findViewById(R.id.home_zfcg_check_tv);
        gcjsCheckView = view.findViewById(R.id.home_gcjs_check_tv);
        zfcgTabView.setOnClickListener(this);
        gcjsTabView.setOnClickListener(this);
        titleView.setOnClickListener(this);
        nounRecycler = view.findViewById(R.id.noun_rv);
        bidRecycler = view.findViewById(R.id.bid_rv);
        todayBidRecycler = view.findViewById(R.id.today_bid_rv);
        todayTabRecycler = view.findViewById(R.id.today_tab_rv);
        // Vertical layout manager for the today-bid list; the chip rows and the today tab strip
        // get horizontal managers instead.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        childCheckRecycler = view.findViewById(R.id.child_check_rv);
        topChildCheckRecycler = view.findViewById(R.id.top_child_check_rv);

        topChildLayoutManager = new CenterLayoutManager(getActivity());
        topChildLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        childLayoutManager = new CenterLayoutManager(getActivity());
        childLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        childCheckRecycler.setLayoutManager(childLayoutManager);
        topChildCheckRecycler.setLayoutManager(topChildLayoutManager);
        todayBidRecycler.setLayoutManager(linearLayoutManager);
        // The app grid and bid list have nested scrolling turned off, so the outer
        // ObservableScrollView moves them. The today-bid list keeps nested scrolling and scrolls
        // inside its container, whose height is capped at 210dp below.
        nounRecycler.setNestedScrollingEnabled(false);
        bidRecycler.setNestedScrollingEnabled(false);
        todayBidRecycler.setNestedScrollingEnabled(true);
        LinearLayoutManager todayTabLayoutManager = new LinearLayoutManager(getActivity());
        todayTabLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        todayTabRecycler.setLayoutManager(todayTabLayoutManager);
        todayBidContainer = view.findViewById(R.id.today_bid_ll);

        todayBidContainer.setMaxHeight(DevicesUtils.dp2px(getActivity(), 210f));

        bidShowLayout = view.findViewById(R.id.home_bid_is_show_rl);
        noticeLayout = view.findViewById(R.id.home_notice_ll);
        businessShowLayout = view.findViewById(R.id.home_business_is_show_rl);
        noticeMoreLayout = view.findViewById(R.id.app_main_notice_more);
        noticeMoreLayout.setOnClickListener(this);
        bidMoreTextView = view.findViewById(R.id.app_bid_more_tv);
        bidMoreTextView.setOnClickListener(this);
        // One arrow drawable is shared by the three "more" views below. Its bounds are set by hand
        // because setCompoundDrawables draws using the drawable's own bounds; a top of 2 places
        // the icon two pixels lower than its natural box.
        Drawable drawable = getResources().getDrawable(R.drawable.app_bid_right_icon);
        drawable.setBounds(0, 2, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        todayBidShowLayout = view.findViewById(R.id.home_today_bid_is_show_rl);
        todayBidTopView = view.findViewById(R.id.home_today_bid_is_show_top);
        stampLayout = view.findViewById(R.id.app_home_business_stamp_ll);
        caLayout = view.findViewById(R.id.app_home_business_ca_ll);
        caLayout.setOnClickListener(this);
        stampLayout.setOnClickListener(this);
        qrCodeView.setOnClickListener(this);
        bidMoreView = view.findViewById(R.id.app_main_bid_more);
        bidMoreView.setOnClickListener(this);

        dealMoreView = view.findViewById(R.id.app_main_deal_more);
        dealMoreView.setOnClickListener(this);
        // 轮播条
        marqueeView = view.findViewById(R.id.simpleMarqueeView);
        dealBottomLayout = view.findViewById(R.id.app_sbh_deal_bottom_rl);
        bottomTabLayout = view.findViewById(R.id.app_sbh_home_tab);
        dealPageView = view.findViewById(R.id.app_sbh_vp);
        dealTopLayout = view.findViewById(R.id.app_sbh_deal_top_rl);

        topTabLayout = view.findViewById(R.id.app_sbh_home_top_tab);
        dealTopMoreView = view.findViewById(R.id.app_main_deal_top_more);
        dealTopMoreView.setOnClickListener(this);
        dealTopLayout = view.findViewById(R.id.app_sbh_deal_top_rl);

        headIcon = view.findViewById(R.id.app_home_head_icon);
        headIconText = view.findViewById(R.id.app_home_head_icon_tv);
        goLoginLayout = view.findViewById(R.id.home_go_login_rl);
        userNameView = view.findViewById(R.id.app_home_user_name_tv);
        goLoginView = view.findViewById(R.id.home_go_login_tv);
        bhLayout = view.findViewById(R.id.app_home_business_bh_ll);
        bhLayout.setOnClickListener(this);
        userNameView.setOnClickListener(this);
        goLoginView.setOnClickListener(this);

        dealMoreView.setCompoundDrawables(null, null, drawable, null);
        dealTopMoreView.setCompoundDrawables(null, null, drawable, null);
        bidMoreTextView.setCompoundDrawables(null, null, drawable, null);
        titleOffset = DevicesUtils.dp2px(getActivity(), 14);
        smallOffset = DevicesUtils.dp2px(getActivity(), 12);
        maxScrollOffset = DevicesUtils.dp2px(getActivity(), 160);


        // The list is cleared before filling so that a repeated initView does not append a second
        // copy of the seven name and key pairs.
        umengList.clear();
        umengList.add(new UmengBean("我的项目", "btn_my_project"));
        umengList.add(new UmengBean("保证金", "btn_deposit"));
        umengList.add(new UmengBean("办事指南", "btn_enchiridion"));
        umengList.add(new UmengBean("今日开标", "btn_today_bid_opening"));
        umengList.add(new UmengBean("交易信息", "btn_transaction_information"));
        umengList.add(new UmengBean("综合动态", "btn_comprehensive_news"));
        umengList.add(new UmengBean("我的开标", "btn_my_bid_opening"));
        // Attached only after the scroll view and every layout the listener reads have been bound.
        initScrollListener();
        resources = getActivity().getResources();

    }

    /**
     * Stores the flag and reruns the whole initData. That re-reads the token, refreshes the header
     * and business section, and repeats the home requests; onResume calls this with false once the
     * first load has finished.
     */
    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
        initData();
    }

    /**
     * Reads the token afresh on every call, so the header and business section follow the current
     * login state, then starts the content requests and the overlay timer.
     */
    @Override
    protected void initData() {
        userToken = AuthStorage.getAuthToken();
        boolean displayBusiness = isDisplayBusiness();
        Log.d("是否显示业务模块首页", displayBusiness + "::");
        // The business section is hidden only when a token exists and isDisplayBusiness returns
        // false. For example, a logged-in user with the flag false gets GONE, while a logged-out
        // user gets VISIBLE whatever the flag says.
        if (!StringUtils2.isEmpty(userToken) && !displayBusiness) {
            businessShowLayout.setVisibility(View.GONE);

        } else {
            businessShowLayout.setVisibility(View.VISIBLE);
        }

        // Logged in, the user info row is shown and filled from stored user info. Logged out, the
        // login row, the login prompt text and the default avatar are shown instead.
        if (!StringUtils2.isEmpty(userToken)) {
            userInfoLayout.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.GONE);
            loadUserInfo(0);
        } else {
            userInfoLayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);
            userNameView.setText("立即登录");
            loadHeadIcon(R.drawable.app_mine_header_icon);
        }

        // The five requests start from one background task and their callbacks are independent, so
        // the sections may fill in any order. loadTenderTypes returns at once if the tender tabs
        // already exist.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                loadBanner();
                loadMyApps();
                loadTenderTypes();
                loadTodayBidTabs();
                loadMarquee();
            }
        });

        // After 1500ms the overlay is hidden whether or not any request has answered, and loaded
        // becomes true at the same moment, which enables the refresh in onResume.
        AppContext.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                loadingView.setVisibility(View.GONE);
            }
        }, 1500);
    }

    /**
     * Accepts either a drawable resource id or an image URL string as the Glide model. It hides
     * the text placeholder, shows the image view and crops the image to a circle.
     */
    private void loadHeadIcon(Object obj) {
        headIconText.setVisibility(View.GONE);
        headIcon.setVisibility(View.VISIBLE);
        Glide.with(getActivity()).load(obj).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(headIcon);
    }

    /**
     * Rebuilds the banner from bannerUrls, using time as the delay passed to the banner view. Dots
     * are built only when there is more than one URL; otherwise the indicator is set INVISIBLE, so
     * it still keeps its space in the layout.
     */
    private void setupBanner(int time) {
        if (bannerUrls.size() > 1) {
            initBannerIndicator();
            bannerIndicator.setVisibility(View.VISIBLE);
        } else {
            bannerIndicator.setVisibility(View.INVISIBLE);
        }
        bannerView.setDealyTime(time);
        bannerView.setData(bannerUrls, time, new BannerItemFactory() {
            @Override
            public BannerItemFactory.ItemHolder createItem(ViewGroup parent) {
                return new HomeBannerItem();
            }
        });
        // The page listener goes on the banner's inner ViewPager. If that pager is null, no
        // listener is attached and the dots never follow swipes.
        ViewPager viewPager = bannerView.getViewPager();
        if (viewPager != null) {
            if (bannerPageListener != null) {
                viewPager.removeOnPageChangeListener(bannerPageListener);
            }
            bannerPageListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    AppLogger.log(LogModule.QRCODE_SCAN, "监听变化: [%s]", position);
                    onBannerPageChanged(position);
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {

                }

                @Override
                public void onPageScrollStateChanged(int arg0) {

                }
            };
            viewPager.addOnPageChangeListener(bannerPageListener);
        }
    }

    /**
     * Clears the old dots and child views first, so a reloaded banner keeps no dots from earlier
     * URLs. It then adds one dot per URL, draws the first as checked and pads each dot by 2dp on
     * every side.
     */
    private void initBannerIndicator() {
        bannerDots.clear();
        bannerIndicator.removeAllViews();
        Resources resources = getActivity().getResources();
        for (int i = 0; i < bannerUrls.size(); i++) {
            ImageView imageView = new ImageView(getActivity());
            if (i == 0) {
                imageView.setImageDrawable(resources.getDrawable(R.drawable.app_banner_point_check));
            } else {
                imageView.setImageDrawable(resources.getDrawable(R.drawable.app_banner_point_no_check));
            }
            int padding = ScreenUtils.dpToPx(getActivity(), 2);
            imageView.setPadding(padding, padding, padding, padding);
            bannerDots.add(imageView);
            bannerIndicator.addView(imageView);
        }
        bannerIndicator.setVisibility(View.VISIBLE);
    }

    // 轮播滑动
    private void onBannerPageChanged(int position) {
        // Turns a ViewPager position into a zero-based image index. In loop mode, positions 0 and
        // size+1 are treated as the wrap-around ends: with three URLs, position 0 gives 2, 1 gives
        // 0, 2 gives 1, 3 gives 2 and 4 gives 0. Without looping, size+1 gives 0 and any other
        // position p gives p-1.
        if (bannerView.getPlayImageLoop()) {
            if (position == 1) {
                bannerIndex = 0;
            } else if (position == bannerUrls.size() + 1) {
                bannerIndex = 0;
            } else if (position == 0) {
                bannerIndex = bannerUrls.size() - 1;
            } else {
                bannerIndex = position - 1;
            }
        } else {
            if (position == bannerUrls.size() + 1) {
                bannerIndex = 0;
            } else {
                bannerIndex = position - 1;
            }
        }
        updateBannerIndicator();
    }

    /**
     * Sets both the drawable and the selected state of each dot, so only the dot at bannerIndex
     * appears checked.
     */
    private void updateBannerIndicator() {
        int size = bannerUrls.size();
        Resources resources = getActivity().getResources();
        for (int i = 0; i < size; i++) {
            bannerDots.get(i).setImageDrawable(i == bannerIndex ? resources.getDrawable(R.drawable.app_banner_point_check) : resources.getDrawable(R.drawable.app_banner_point_no_check));
            bannerDots.get(i).setSelected(i == bannerIndex);
        }
    }

    /**
     * Creates one DealListFragment per tender tab and checks the first tab's chips before the
     * adapter is set. The pager listener and both tab select listeners all call switchDealTab, so
     * a change from any of the three reloads the chips, updates the static codes and reloads that
     * tab's list.
     */
    private void initDealTabs() {
        List<DealListFragment> listFragments = new ArrayList<>();
        for (int i = 0; i < tenderTabList.size(); i++) {
            DealListFragment dealListFragment = new DealListFragment();
            listFragments.add(dealListFragment);
            dealPageView.initPage(i);
        }
        initDealChildren(0);
        dealPagerAdapter = new DealListPagerAdapter(getChildFragmentManager(), tenderTabList, listFragments);
        dealPageView.setAdapter(dealPagerAdapter);
        // Keeps up to two pages on each side of the current one alive, so switching between nearby
        // tabs reuses fragments that already exist.
        dealPageView.setOffscreenPageLimit(2);
        bottomTabLayout.setViewPager(dealPageView);
        topTabLayout.setViewPager(dealPageView);
        bottomTabLayout.setCurrentTab(0);
        bottomTabLayout.setTextBold(1);
        topTabLayout.setTextBold(1);
        dealPageView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                currentPage = position;
                Log.d("滑动切换", position + ":");
                switchDealTab(dealPagerAdapter, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        bottomTabLayout.setOnTabSelectListener(new OnTabSelectListener() {


            @Override
            public void onTabSelect(int position) {
                currentPage = position;
                Log.d("中部切换", position + ":");
                switchDealTab(dealPagerAdapter, position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        topTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                currentPage = position;
                Log.d("顶部切换", position + ":");
                switchDealTab(dealPagerAdapter, position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

    }

    /**
     * Uses only the first child group of the tab at position, so that group must exist and hold at
     * least one chip. It unchecks every chip, checks the first and stores its code, then gives
     * each chip row a new adapter over the same children list, so a check made through either row
     * shows in both after notifyDataSetChanged.
     */
    private void initDealChildren(int position) {
        final List<TenderTabBean.DataBean.ChildsBeanX.ChildsBean> children = tenderTabList.get(position).getChilds().get(0).getChilds();
        for (int i = 0; i < children.size(); i++) {
            children.get(i).setCheck(false);
        }
        children.get(0).setCheck(true);
        currentChildCode = children.get(0).getDataCode();
        DealChildAdpter childAdapter = new DealChildAdpter(0, getActivity(), children);
        childCheckRecycler.setAdapter(childAdapter);
        DealChildAdpter topChildAdapter = new DealChildAdpter(1, getActivity(), children);
        topChildCheckRecycler.setAdapter(topChildAdapter);

        // Marks only the tapped chip as checked and centres it in the in-page row. It then reloads
        // the fragment at tabIndex with that tab's code; currentChildCode is updated before
        // loadData is called.
        childAdapter.setOnItemClickListener(new DealChildAdpter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, DealChildAdpter.ChildViewHolder holder) {
                for (int i = 0; i < children.size(); i++) {
                    if (position == i) {
                        children.get(position).setCheck(true);
                    } else {
                        children.get(i).setCheck(false);
                    }
                }
                // 滚动到中间
                childLayoutManager.smoothScrollToPosition(childCheckRecycler, new RecyclerView.State(), position);
                // The top row is smooth-scrolled only after an earlier tap and once the scroll
                // listener has pinned the section at least once. Otherwise the top row jumps to
                // the position and is then placed at half the screen width minus 66dp from its
                // left edge, roughly centring the chip.
                if (childScrolled && childScrollState != 0) {
                    topChildLayoutManager.smoothScrollToPosition(topChildCheckRecycler, new RecyclerView.State(), position);
                } else {
                    childScrolled = true;
                    topChildCheckRecycler.scrollToPosition(position);
                    ((CenterLayoutManager) topChildCheckRecycler.getLayoutManager()).
                            scrollToPositionWithOffset(position, DevicesUtils.getScreenWidth(getContext()) / 2 - ScreenUtils.dpToPx(getContext(), 66f));
                }

                currentChildCode = children.get(position).getDataCode();
                childAdapter.notifyDataSetChanged();
                topChildAdapter.notifyDataSetChanged();
                dealPagerAdapter.getFragment(tabIndex).loadData(tenderTabList.get(tabIndex).getDataCode(), tabIndex); // 刷新请求
            }
        });
        // Does the same selection and reload as the in-page handler, but always smooth-scrolls
        // both rows to the tapped chip.
        topChildAdapter.setOnItemClickListener(new DealChildAdpter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, DealChildAdpter.ChildViewHolder holder) {
                for (int i = 0; i < children.size(); i++) {
                    if (position == i) {
                        children.get(position).setCheck(true);
                    } else {
                        children.get(i).setCheck(false);
                    }
                }
                // 都滚动到中间
                childLayoutManager.smoothScrollToPosition(childCheckRecycler, new RecyclerView.State(), position);
                topChildLayoutManager.smoothScrollToPosition(topChildCheckRecycler, new RecyclerView.State(), position);
                currentChildCode = children.get(position).getDataCode();
                childAdapter.notifyDataSetChanged();
                topChildAdapter.notifyDataSetChanged();
                dealPagerAdapter.getFragment(tabIndex).loadData(tenderTabList.get(tabIndex).getDataCode(), tabIndex);
            }
        });
    }

    /**
     * Index of the deal tab last chosen through switchDealTab, starting at 0. The chip handlers
     * use it to pick which fragment and tab code to reload.
     */
    private int tabIndex;

    /**
     * Rebuilds the chip rows for the new tab and copies the tab's code, label and first chip code
     * into the static fields. It records tabIndex and asks that tab's fragment to load. While the
     * pinned header shows, the page scrolls to the deal section's y minus the chip row height
     * minus 12dp; for example y 1800, a 120px row and 36px give 1644.
     */
    private void switchDealTab(DealListPagerAdapter pagerAdapter, int position) {
        Log.d("交易信息下标", position + "");
        initDealChildren(position);
        currentChildCode = tenderTabList.get(position).getChilds().get(0).getChilds().get(0).getDataCode();
        currentTabCode = tenderTabList.get(position).getDataCode();
        currentTabValue = tenderTabList.get(position).getDataValue();
        tabIndex = position;
        pagerAdapter.getFragment(position).loadData(tenderTabList.get(position).getDataCode(), position);
        if (bidSectionVisible) {
            smoothScrollTo((int) dealBottomLayout.getY() - childCheckRecycler.getHeight() - smallOffset);
        }
    }

    /**
     * Drops repeated taps, then routes by view id. idsMap carries the source page name for the
     * analytics calls that accept extra ids.
     */
    @Override
    public void onClick(View v) {
        // 防止快速点击
        if (isRepeatClick())
            return;
        HashMap<String, String> idsMap = new HashMap<>();
        idsMap.put("SourcePage", "首页");
        switch (v.getId()) {
            case R.id.app_home_business_stamp_ll:
                UMengManager.getInstance().addClickTypeSuccessNumber("btn_seal_making", idsMap);
                handleQuickEntry("登录后申请电子印章", AppConstant.PATH_STAMP, "stamp");
                break;

            // Logged in, this opens the bid page chosen by openBidPage. Logged out, it goes
            // straight to login without setting pendingUrl, so nothing opens automatically after
            // the user returns.
            case R.id.app_bid_more_tv:
                if (!StringUtils2.isEmpty(userToken)) {
                    openBidPage();
                } else {
                    goLogin();
                }
                break;

            case R.id.app_main_bid_more:
                WebLauncher.getInstance().open(getActivity(), DomainManager.getH5Url(AppConstant.PATH_BID));
                break;

            // Both deal "more" views open the same deal web page, and the tap is ignored while a
            // MessageDialog is showing.
            case R.id.app_main_deal_more:
            case R.id.app_main_deal_top_more:
                if (MessageDialog.isShowing())
                    return;
                WebLauncher.getInstance().open(getActivity(), DomainManager.getH5Url(AppConstant.PATH_DEAL));

                break;
            case R.id.app_home_business_ca_ll:
                UMengManager.getInstance().addClickTypeSuccessNumber("btn_CA", idsMap);
                // Opens the notice page with type=1 through openUrlWithPermission, so it opens
                // only after camera and storage permission are granted.
                openUrlWithPermission(DomainManager.getH5Url(AppConstant.NOTICE + "&type=1"));
                break;
            // Each bid type tab swaps text colour, bold weight and underline view with the other
            // tab, then calls loadOpenBids. That call refreshes both tab counts but replaces the
            // list only for the type passed in.
            case R.id.home_gcjs_tv:
                gcjsTabView.setTextColor(Color.parseColor("#3A3B3F"));
                gcjsCheckView.setVisibility(View.VISIBLE);
                gcjsTabView.setBold(true);
                zfcgTabView.setTextColor(Color.parseColor("#717277"));
                zfcgCheckView.setVisibility(View.INVISIBLE);
                zfcgTabView.setBold(false);
                loadOpenBids("gcjs");
                break;
            case R.id.home_zfcg_tv:
                zfcgTabView.setTextColor(Color.parseColor("#3A3B3F"));
                zfcgCheckView.setVisibility(View.VISIBLE);
                zfcgTabView.setBold(true);
                gcjsTabView.setTextColor(Color.parseColor("#717277"));
                gcjsCheckView.setVisibility(View.INVISIBLE);
                gcjsTabView.setBold(false);
                loadOpenBids("zfcg");
                break;
            case R.id.home_qrcode:
                // The scanner activity starts only when the camera permission callback reports
                // success. The scan analytics event is sent at tap time, whether or not permission
                // is granted later.
                PermissionHelper.requestCamera(getActivity(), new DefaultPermissionCallback() {
                    @Override
                    public void onResult(boolean success) {
                        super.onResult(success);
                        AppLogger.log(LogModule.QRCODE_SCAN, "success: [%s]", success);
                        if (success) {
                            Intent intent = new Intent(getActivity(), QRCodeScanActivity.class);
                            intent.putExtra("actionType", 1);
                            getActivity().startActivity(intent);
                        }
                    }
                });
                UMengManager.getInstance().addClickSuccessNumber("btn_scan");
                break;
            case R.id.app_main_notice_more:
                WebLauncher.getInstance().open(getActivity(), DomainManager.getH5Url(AppConstant.PATH_HOME_NOTICE));
                break;
            case R.id.home_msg:
                // Uses the path "msg". After login, onResume recognises the resulting URL and
                // starts MsgActivity instead of opening a web page.
                handleQuickEntry("登录后查看我的消息", "msg", "msg");
                break;

            case R.id.app_home_user_name_tv:
                if (!StringUtils2.isEmpty(userToken)) {
                    WebLauncher.getInstance().open(getActivity(), DomainManager.getH5Url(AppConstant.MINEINFO));
                } else {
                    goLogin();
                }
                break;
            case R.id.home_go_login_tv:
            case R.id.home_top_mine_info_login_rl:
                goLogin();
                break;
            case R.id.app_home_business_bh_ll:
                openNoticeList();
                break;
            // Tapping the toolbar title opens TestApiActivity directly, with no login check.
            case R.id.layout_toolbar_tv_title:
                startActivity(new Intent(getActivity(), TestApiActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Opens the same notice page as the CA entry, but with type=2 and behind the same camera and
     * storage permission request.
     */
    private void openNoticeList() {
        openUrlWithPermission(DomainManager.getH5Url(AppConstant.NOTICE + "&type=2"));
    }

    /**
     * Opens the bid calendar when getSubType() is null or 1, or when no company id is stored, and
     * opens the bid hall otherwise. For example, a subType of 2 with a company id opens the hall.
     */
    private void openBidPage() {
        if (getSubType() == null || getSubType() == 1 || StringUtils2.isEmpty(getCompanyId())) {
            WebLauncher.getInstance().open(getActivity(), DomainManager.getH5Url(AppConstant.PATH_BID_CALENDAR)); // 开标日历
        } else {
            WebLauncher.getInstance().open(getActivity(), DomainManager.getH5Url(AppConstant.PATH_HALL)); // 招标大厅
        }
    }

    /**
     * Marks the home tab as current in HomeActivity, opens the login web page and applies a bottom
     * slide animation. pendingUrl is left exactly as the caller set it.
     */
    private void goLogin() {
        HomeActivity.currentTabType = TabType.HOME;
        WebLauncher.getInstance().open(getActivity(), DomainManager.getH5LoginUrl());
        getActivity().overridePendingTransition(cn.talrolor.lib.util.R.anim.anim_bottom_in, cn.talrolor.lib.util.R.anim.anim_bottom_out);
    }

    /**
     * Sets up a five-column grid whose layout manager refuses both scroll directions, so the grid
     * never scrolls by itself. A new adapter over appList is created on every call.
     */
    private void initNounList() {
        nounRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 5) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        nounAdapter = new NounAdpter(getActivity(), appList);
        nounRecycler.setAdapter(nounAdapter);
        nounAdapter.setOnItemClickListener(new NounAdpter.NounItemClickListener() {


            @Override
            public void onItemClick(View view, int position, NounAdpter.NounHolder holder, List<AppDataBean> appList) {
                // 防止快速点击
                if (isRepeatClick())
                    return;
                // Apart from the register-login app, taps are ignored while a MessageDialog is
                // showing.
                if (!appList.get(position).getAppName().contains("注册登录") && MessageDialog.isShowing())
                    return;
                // The checks run in order. The all-apps entry opens the app manager; a logged-in
                // user tapping register-login sees a notice; the guarantee app under zk status
                // opens the notice list; a logged-out user tapping a login-only app gets the login
                // dialog. Anything else opens its route URL and sends an event for every umengList
                // name found in the app name.
                if (appList.get(position).getAppName().equals("全部")) {
                    startActivity(new Intent(getActivity(), ApplicationManagerActivity.class));
                } else {
                    if (!StringUtils2.isEmpty(userToken) && appList.get(position).getAppName().contains("注册登录")) {
                        MessageDialog.show(getActivity(), "您已登录", false);
                        return;
                    }
                    if (appList.get(position).getAppName().equals("电子保函") && EnvConfigs.getZkStatus()) {
                        openNoticeList();
                        return;
                    }
                    // 未登录时，需登录才能使用的应用先弹出登录提示
                    if (StringUtils2.isEmpty(userToken) && appList.get(position).isLoginSeeApp()) {
                        showLoginDialog(appList.get(position));
                        if (appList.get(position).getAppName().equals("标讯订阅"))
                            UMengManager.getInstance().addNewsSuccessNumber("首页");
                    } else {
                        WebLauncher.getInstance().open(getActivity(), DomainManager.getH5Url(appList.get(position).getUiRouteUrl()));
                        for (int i = 0; i < umengList.size(); i++) {
                            if (appList.get(position).getAppName().contains(umengList.get(i).getApp_name()))
                                UMengManager.getInstance().addClickSuccessNumber(umengList.get(i).getUmeng_type());
                        }
                    }
                }
            }

        });
    }

    /**
     * Builds the marquee from the titles in marqueeList. With exactly one title it stops flipping;
     * with more it starts flipping only if HomeActivity reports the home tab as current.
     */
    private void initMarquee() {
        SimpleMF marqueeFactory = new SimpleMF<>(getActivity());
        List<String> list = new ArrayList<>();
        for (int i = 0; i < marqueeList.size(); i++) {
            list.add(marqueeList.get(i).getDataTitle());
        }
        marqueeFactory.setData(list);
        marqueeView.setMarqueeFactory(marqueeFactory);
        if (list.size() == 1) {
            marqueeView.stopFlipping();
        } else {
            if (HomeActivity.currentTabType != null && HomeActivity.currentTabType == TabType.HOME) {
                marqueeView.startFlipping();
            }
        }

        // A tap opens the notice detail page for the item at position, with that item's data id
        // and fixed query parameters. The tap is ignored on a fast double tap or while a
        // MessageDialog is showing.
        marqueeView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClickListener(View view, Object o, int position) {
                if (isFastDoubleClick())
                    return;
                if (MessageDialog.isShowing())
                    return;
                WebLauncher.getInstance().open(getActivity(), DomainManager.getH5Url(AppConstant.DETAIL) + "?dataId=" + marqueeList.get(position).getDataId() + "&title=通知公告&dataCode=TZGG&dataItemType=TZGG&dataType=ZHDT&code=1&detailType=1");
                UMengManager.getInstance().addClickSuccessNumber("btn_homepage_announcement");
            }
        });
    }

    /**
     * Parses the response into banner URLs and a seconds value. The banner is rebuilt only when
     * the URL list is non-empty, and any exception in the callback is caught, so in both cases the
     * previous banner stays as it was.
     */
    private void loadBanner() {
        String url = DomainManager.getApiUrl("/home-image/downloadImage");
        Log.d("banner请求参数", url + ":");
        new Request.RequestBuilder().url(url).method(HttpMethod.HttpGet).body(HttpBody.create(ContentType.JSON, "")).tag("getBanner").silent(true).callback(new RequestCallback() {
            @Override
            public void onResponse(@NonNull Request request, @NonNull HttpResponse response) {
                super.onResponse(request, response);
                try {
                    Log.d("banner请求返回", response.getBody() + "");
                    BannerBean bannerBean = JsonUtils.parseObject(response.getBody(), BannerBean.class);
                    if (bannerBean != null) {
                        List<String> urls = bannerBean.getData().getUrls();
                        int time = bannerBean.getData().getSeconds();
                        if (urls != null && urls.size() > 0) {
                            bannerUrls.clear();
                            bannerUrls.addAll(urls);
                            setupBanner(time);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }).build().execute();
    }

    /**
     * On success, this replaces todayTabList, checks the first tab and loads its list with status
     * "1", then installs a new tab adapter. Tapping tab p unchecks all tabs, checks p and loads
     * its URL with status p+1, so the third tab sends "3". An empty tab list fails at get(0), and
     * the catch turns that into the empty message.
     */
    private void loadTodayBidTabs() {
        String url = DomainManager.getApiUrl("/openbid/getTodayBiding");
        Log.d("今日开标tab请求参数", url + "::");
        new Request.RequestBuilder().url(url).method(HttpMethod.HttpGet).body(HttpBody.create(ContentType.JSON, "")).tag("getTodayBiding").silent(true).callback(new RequestCallback() {
            @Override
            public void onResponse(@NonNull Request request, @NonNull HttpResponse response) {
                super.onResponse(request, response);
                try {
                    Log.d("今日开标tab请求返回", response.getBody() + "");
                    if (response.isSuccess()) {
                        todayTabList.clear();
                        List<ToadyTabBidBean.DataBean> list = JsonUtils.parseObject(response.getBody(), ToadyTabBidBean.class).getData();
                        todayTabList.addAll(list);
                        todayTabList.get(0).setCheck(true);
                        loadTodayBidList(todayTabList.get(0).getUrl(), "1");
                        todayTabAdapter = new TodayTabAdpter(getActivity(), todayTabList);
                        todayTabRecycler.setAdapter(todayTabAdapter);
                        todayTabAdapter.setOnItemClickListener(new TodayTabAdpter.TodayTabItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position, TodayTabAdpter.TodayTabHolder holder) {
                                for (int i = 0; i < todayTabList.size(); i++) {
                                    todayTabList.get(i).setCheck(false);
                                }
                                todayTabList.get(position).setCheck(true);
                                todayTabAdapter.notifyDataSetChanged();
                                loadTodayBidList(todayTabList.get(position).getUrl(), (position + 1) + "");
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.d("报错", "今日开标");
                    emptyBidView.setVisibility(View.VISIBLE);
                    todayBidContainer.setVisibility(View.GONE);
                }
            }
        }).build().execute();
    }

    /**
     * Posts the user id with a TODAY_BID status to the tab's URL. A non-empty bid list replaces
     * the adapter and returns early. Any other outcome, including failure, missing data or an
     * exception, falls through to the two lines that show the empty message.
     */
    private void loadTodayBidList(String url, String status) {
        Map map = new HashMap<>();
        map.put("openBidStatus", "TODAY_BID");
        map.put("userId", AuthStorage.getUserId());
        String json = JsonUtils.toJson(map);
        String apiUrl = DomainManager.getApiUrl(url);
        Log.d("今日开标tabList请求参数", apiUrl + "::" + json);
        new Request.RequestBuilder().url(apiUrl).method(HttpMethod.HttpPost).body(HttpBody.create(ContentType.JSON, json)).tag("getHomeMyBid").silent(true).callback(new RequestCallback() {
            @Override
            public void onResponse(@NonNull Request request, @NonNull HttpResponse response) {
                super.onResponse(request, response);
                try {
                    if (response.isSuccess() && response != null) {
                        Log.d("今日开标tabList返回", response.getBody());
                        TodayOpenBidBean todayOpenBidBean = JsonUtils.parseObject(response.getBody(), TodayOpenBidBean.class);
                        if (todayOpenBidBean != null && todayOpenBidBean.getData() != null && todayOpenBidBean.getData().getBidList().size() != 0) {
                            List<TodayOpenBidBean.DataBean.BidListBean> bidListBeans = todayOpenBidBean.getData().getBidList();
                            todayBidContainer.setVisibility(View.VISIBLE);
                            emptyBidView.setVisibility(View.GONE);
                            todayBidAdapter = new TodayBidAdpter(getActivity(), bidListBeans, status);
                            todayBidRecycler.setAdapter(todayBidAdapter);
                            return;
                        }
                    }
                } catch (Exception e) {
                    Log.d("报错", "今日开标");
                }
                emptyBidView.setVisibility(View.VISIBLE);
                todayBidContainer.setVisibility(View.GONE);
            }
        }).build().execute();
    }

    /**
     * Runs only while tenderTabList is empty, so the deal pager and tabs are built once per
     * instance even though initData runs again on resume. A successful non-empty response fills
     * the list and calls initDealTabs.
     */
    private void loadTenderTypes() {
        if (tenderTabList != null && tenderTabList.size() > 0)
            return;
        String url = DomainManager.getApiUrl("/tender/selectCondition");
        Log.d("交易类型请求接口", url);
        new Request.RequestBuilder().url(url).method(HttpMethod.HttpGet).body(HttpBody.create(ContentType.JSON, "")).tag("selectCondition").silent(true).callback(new RequestCallback() {
            @Override
            public void onResponse(@NonNull Request request, @NonNull HttpResponse response) {
                super.onResponse(request, response);
                if (response.isSuccess() && response != null) {
                    Log.d("交易类型返回数据", response.getBody());
                    final TenderTabBean tenderTabBean = JsonUtils.parseObject(response.getBody(), TenderTabBean.class);
                    if (tenderTabBean != null) {
                        List<TenderTabBean.DataBean> list = tenderTabBean.getData();
                        if (list != null && list.size() > 0) {
                            tenderTabList.clear();
                            tenderTabList.addAll(list);
                            initDealTabs();
                        }
                    }
                }
            }
        }).build().execute();
    }

    /**
     * Removes, in place, any later entry whose app name equals an earlier one, keeping the first
     * copy and the original order. The inner loop walks down from the end, so a removal shifts
     * only entries already checked. Example: A,B,A,C,B becomes A,B,C; i=0 removes the A at index
     * 2, then i=1 removes the B now at index 3. A null name throws inside equals, and the catch
     * leaves the list partly deduplicated.
     */
    public static List removeDuplicateApps(List<AppDataBean> list) {
        if (list != null && list.size() > 0) {
            try {
                for (int i = 0; i < list.size() - 1; i++) {
                    for (int j = list.size() - 1; j > i; j--) {
                        if (list.get(j).getAppName().equals(list.get(i).getAppName())) {
                            list.remove(j);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    /**
     * Posts app type 0, a login status derived from the token and the user id as regId. On
     * success, the data replaces appList, entries with a repeated name are removed and the grid is
     * rebuilt. When the request fails or the data is missing, the list is cleared and the grid is
     * rebuilt empty.
     */
    private void loadMyApps() {
        String url = DomainManager.getApiUrl(AppConstant.NOUNAPPLIST);
        if (StringUtils2.isEmpty(AuthStorage.getRegId())) {
            AuthStorage.getDeviceId();
        }
        String id = AuthStorage.getUserId();
        Map map = new HashMap<>();
        map.put("appType", "0");
        map.put("loginStatus", StringUtils.getLoginStatus(userToken));
        map.put("regId", id + "");
        String json = JsonUtils.toJson(map);
        Log.d("我的应用请求路径", url + "::" + json);
        new Request.RequestBuilder().url(url).method(HttpMethod.HttpPost).body(HttpBody.create(ContentType.JSON, json)).loading(true).tag("getAppList").silent(true).callback(new RequestCallback() {
            @Override
            public void onResponse(@NonNull Request request, @NonNull HttpResponse response) {
                super.onResponse(request, response);
                Log.d("我的应用返回数据", ":::" + response.getBody() + "::" + response.getValue("code"));
                try {
                    if (response.isSuccess() && response != null) {
                        NounApiBean appListBean = JsonUtils.parseObject(response.getBody(), NounApiBean.class);
                        if (appListBean != null && appListBean.getData() != null) {
                            appList.clear();
                            appList.addAll(appListBean.getData());
                            removeDuplicateApps(appList);
                            initNounList();
                            return;
                        }
                    }
                    appList.clear();
                    initNounList();
                } catch (Exception e) {
                }
            }
        }).build().execute();
    }


    /**
     * Sends the same body to two endpoints, one per bid type. Each callback writes its own count
     * into its tab label, but only the callback whose type matches the argument replaces the list
     * or shows the empty message. With type "zfcg", the first callback may set its label to 4 and
     * leave the list alone, while the second sets 0 and shows the empty message.
     */
    private void loadOpenBids(String type) {
        bidTypeTag = type;
        pageIndex = 0;
        Map map = new HashMap<>();
        map.put("openBidStatus", "TODAY_BID");
        map.put("userId", AuthStorage.getUserId());
        String json = JsonUtils.toJson(map);
        String gcjsUrl = DomainManager.getApiUrl("/v1/mybidopen/homeBidList");
        Log.d("今日开标工程建设请求参数", gcjsUrl + "::" + json);
        new Request.RequestBuilder().url(gcjsUrl).method(HttpMethod.HttpPost).body(HttpBody.create(ContentType.JSON, json)).tag("getHomeMyBid").silent(true).callback(new RequestCallback() {
            @Override
            public void onResponse(@NonNull Request request, @NonNull HttpResponse response) {
                super.onResponse(request, response);
                // count stays 0 on failure, missing data or an exception. The label then reads 0
                // and, for the matching type, the empty message is shown.
                int count = 0;
                try {
                    todayBidShowLayout.setVisibility(View.VISIBLE);
                    if (response.isSuccess() && response != null) {
                        Log.d("今日开标工程建设返回", response.getBody());
                        TodayOpenBidBean todayOpenBidBean = JsonUtils.parseObject(response.getBody(), TodayOpenBidBean.class);
                        if (todayOpenBidBean != null && todayOpenBidBean.getData() != null && todayOpenBidBean.getData().getBidList().size() != 0) {
                            List<TodayOpenBidBean.DataBean.BidListBean> bidListBeans = todayOpenBidBean.getData().getBidList();
                            count = bidListBeans.size();
                            if (type.equals("gcjs")) {
                                todayBidContainer.setVisibility(View.VISIBLE);
                                emptyBidView.setVisibility(View.GONE);
                                todayBidAdapter = new TodayBidAdpter(getActivity(), bidListBeans, "1");
                                todayBidRecycler.setAdapter(todayBidAdapter);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d("报错", "今日开标");
                }
                gcjsTabView.setText("工程建设 " + count);
                if (type.equals("gcjs")) {
                    if (count == 0) {
                        emptyBidView.setVisibility(View.VISIBLE);
                        todayBidContainer.setVisibility(View.GONE);
                    }
                }

            }
        }).build().execute();

        String zfcgUrl = DomainManager.getApiUrl("/v1/mybidopen/xdTodayOpenBid");
        Log.d("今日开标政府采购参数", gcjsUrl + "::" + json);
        new Request.RequestBuilder().url(zfcgUrl).method(HttpMethod.HttpPost).body(HttpBody.create(ContentType.JSON, json)).tag("xdTodayOpenBid").silent(true).callback(new RequestCallback() {
            @Override
            public void onResponse(@NonNull Request request, @NonNull HttpResponse response) {
                super.onResponse(request, response);
                int count = 0;
                try {
                    Log.d("今日开标政府采购返回", response.getBody());
                    todayBidShowLayout.setVisibility(View.VISIBLE);
                    if (response.isSuccess() && response != null) {
                        TodayOpenBidBean todayOpenBidBean = JsonUtils.parseObject(response.getBody(), TodayOpenBidBean.class);
                        if (todayOpenBidBean != null && todayOpenBidBean.getData() != null && todayOpenBidBean.getData().getBidList().size() != 0) {
                            List<TodayOpenBidBean.DataBean.BidListBean> bidListBeans = todayOpenBidBean.getData().getBidList();
                            count = bidListBeans.size();
                            if (type.equals("zfcg")) {
                                todayBidContainer.setVisibility(View.VISIBLE);
                                emptyBidView.setVisibility(View.GONE);
                                todayBidAdapter = new TodayBidAdpter(getActivity(), bidListBeans, "2");
                                todayBidRecycler.setAdapter(todayBidAdapter);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d("报错", "今日开标");
                }
                if (type.equals("zfcg")) {
                    if (count == 0) {
                        todayBidContainer.setVisibility(View.GONE);
                        emptyBidView.setVisibility(View.VISIBLE);
                    }
                }
                zfcgTabView.setText("政府采购 " + count);
            }
        }).build().execute();
    }

    /**
     * Requests page 1 with up to five notices of the TZGG item type. The notice row is shown and
     * the marquee rebuilt only for a non-empty list; any other response leaves the current state.
     */
    private void loadMarquee() {
        Map map = new HashMap<>();
        map.put("dataType", "ZHDT");
        map.put("page", "1");
        map.put("dataSearch", "");
        map.put("pageSize", "5");
        map.put("dataItemType", "TZGG");
        String json = JsonUtils.toJson(map);
        Log.d("跑马灯数据参数", json);
        new Request.RequestBuilder().url(DomainManager.getApiUrl(AppConstant.HOMEMARQUEE)).method(HttpMethod.HttpPost).body(HttpBody.create(ContentType.JSON, json)).loading(true).tag("getBulletinBoardPage").silent(true).callback(new RequestCallback() {
            @Override
            public void onResponse(@NonNull Request request, @NonNull HttpResponse response) {
                super.onResponse(request, response);
                if (response.isSuccess() && response != null) {
                    try {
                        Log.d("跑马灯返回数据", response.getBody());
                        MarqueeBean marqueeBean = JsonUtils.parseObject(response.getBody(), MarqueeBean.class);
                        if (marqueeBean != null && marqueeBean.getData() != null && marqueeBean.getData().getData() != null && marqueeBean.getData().getData().size() > 0) {
                            marqueeList.clear();
                            marqueeList.addAll(marqueeBean.getData().getData());
                            if (marqueeList != null && marqueeList.size() > 0) {
                                noticeLayout.setVisibility(View.VISIBLE);
                                initMarquee();
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            }
        }).build().execute();
    }


    /**
     * Posts the scroll to the scroll view's message queue, so it starts on the UI thread after
     * pending work. y is an absolute vertical offset.
     */
    public void smoothScrollTo(int y) {
        Log.d("滑动到", y + "");
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, y);
            }
        });
    }

    /**
     * Shows the pinned deal header once the offset y exceeds the deal section's y minus the chip
     * row height minus 14dp, and hides it below that. The top bar alpha follows y: with 160dp at
     * 480px, y of 480 or more gives 255, y=240 gives 127, and y up to 120 gives 0. So just past a
     * quarter, at y=121, it jumps straight to 64.
     */
    private void initScrollListener() {
        scrollView.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged2(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                try {
                    Log.d("滑动监听", "onScrollChanged: " + y + "::" + dealBottomLayout.getHeight() + "::" + dealTopLayout.getHeight());
                    if (y > (int) dealBottomLayout.getY() - childCheckRecycler.getHeight() - titleOffset) {
                        if (dealTopLayout.getVisibility() == View.GONE)
                            dealTopLayout.setVisibility(View.VISIBLE);
                        bidSectionVisible = true;
                        childScrollState = 1;
                    } else {
                        if (dealTopLayout.getVisibility() == View.VISIBLE)
                            dealTopLayout.setVisibility(View.GONE);
                        bidSectionVisible = false;
                    }

                    int maxScrollDistance = maxScrollOffset;
                    topLayout.setBackgroundColor(Color.parseColor("#6180FD"));
                    if (y >= maxScrollDistance) {
                        topLayout.getBackground().setAlpha(255);
                    } else if(y > maxScrollDistance / 4 && y < maxScrollDistance){
                        int alpha = (int) (((float) Math.abs(y) / Math.abs(maxScrollDistance) * 255));
                        topLayout.getBackground().setAlpha(alpha);
                    }else{
                        topLayout.getBackground().setAlpha(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts fullScroll(FOCUS_UP) so the jump to the top runs after pending layout work on the UI
     * thread.
     */
    public void scrollToTop() {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_UP);
            }
        });
    }

    /**
     * Does nothing until unreadView is bound. With no token stored, the in-app count and the
     * launcher badge are cleared whatever the event carries. Otherwise a positive unread count is
     * shown on both, and zero or less clears both.
     */
    @Subscribe
    public void onReceiveMessageEvent(MessageEvent messageEvent) {
        AppLogger.log(LogModule.HOME, "首页消息接口数据[%s]", ":" + messageEvent.toString());
        if (unreadView != null) {
            try {
                String token = AuthStorage.getAuthToken();
                if (StringUtils2.isEmpty(token)) {
                    unreadView.setVisibility(View.INVISIBLE);
                    ShortcutBadger.removeCount(getActivity());
                } else {
                    int unReadCount = messageEvent.getUnReadCount();
                    if (unReadCount > 0) {
                        unreadView.setVisibility(View.VISIBLE);
                        unreadView.setText(unReadCount + "");
                        ShortcutBadger.applyCount(getActivity(), messageEvent.getUnReadCount());
                    } else {
                        unreadView.setVisibility(View.INVISIBLE);
                        ShortcutBadger.removeCount(getActivity());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops flipping if the marquee has been bound; onPause calls it so the marquee stays still
     * while the screen is away.
     */
    public void stopMarquee(boolean flipSuccess) {
        if (marqueeView != null) {
            marqueeView.stopFlipping();
        }
    }

    /**
     * Stops the marquee each time the fragment pauses; flipping restarts only through initMarquee.
     */
    @Override
    public void onPause() {
        super.onPause();
        AppLogger.log(LogModule.HOME, "首页离开");
        stopMarquee(false);
    }

    /**
     * Reads the token again, then handles pendingUrl. With a token, the message URL starts
     * MsgActivity, a guarantee URL under zk status goes to showGuaranteeDialog, and anything else
     * opens in the web launcher; the first two cases return before the refresh. Without a token,
     * the pending destination is dropped. Finally, once the first load has finished, initData runs
     * again through setNeedRefresh(false).
     */
    @Override
    public void onResume() {
        super.onResume();
        AppLogger.log(LogModule.HOME, "首页返回[%s]", (loaded + "::" + marqueeView.isFlipping()));
        userToken = AuthStorage.getAuthToken();
        if (!StringUtils2.isEmpty(pendingUrl) && !StringUtils2.isEmpty(userToken)) {
            if (pendingUrl.equals(DomainManager.getH5Url("msg"))) {
                pendingUrl = "";
                startActivity(new Intent(getActivity(), MsgActivity.class));
                return;
            }
            if (pendingUrl.contains("/guarantee") && EnvConfigs.getZkStatus()) {
                pendingUrl = "";
                showGuaranteeDialog();
                return;
            }
            WebLauncher.getInstance().open(getActivity(), pendingUrl);
            pendingUrl = "";
        } else {
            pendingUrl = "";
        }
        if (loaded) {

            setNeedRefresh(false);

        }
    }

    /**
     * Opens the guarantee page only for role type 1 or 2 with both a real name and a company id
     * stored. For example, role 2 without a company id gets the explanation dialog instead, whose
     * button only dismisses it.
     */
    private void showGuaranteeDialog() {
        Integer roleType = getRoleType();
        if (roleType != null && (roleType == 1 || roleType == 2) && !StringUtils2.isEmpty(getRealName()) && !StringUtils2.isEmpty(getCompanyId())) {
            WebLauncher.getInstance().open(getActivity(), DomainManager.getH5Url(AppConstant.GUARANTEE));
        } else {
            HintCenterDialog hintCenterDialog = new HintCenterDialog(getActivity(), "说明", "电子保函功能使用需满足条件：\n" +
                    "1.市场主体（企业、单位）用户，需完成单位认证；\n" +
                    "2.市场主体（自然人）用户，需完成实名认证并加入单位；", new HintCenterDialog.ResultListener() {
                @Override
                public void onResult(Dialog dialog, boolean ok) {
                    dialog.dismiss();
                }
            });
            hintCenterDialog.show();
        }
    }

    /**
     * Picks a dialog title from the app name, falling back to a generic title built from the name,
     * and sends a login-prompt event for the matched app. Confirming stores the app's route URL as
     * pendingUrl before goLogin, so onResume can open it once the user is logged in.
     */
    private void showLoginDialog(final AppDataBean data) {
        String title = "登录后进入" + data.getAppName();
        if (data.getAppName().contains("标讯订阅")) {
            title = "登录后查看我的订阅信息";
            UMengManager.getInstance().addLoginSuccessNumber("标讯订阅");
        } else if (data.getAppName().contains("保证金")) {
            title = "登录后查看保证金信息";
            UMengManager.getInstance().addLoginSuccessNumber("保证金");
        } else if (data.getAppName().contains("竞价大厅")) {
            title = "登录后进入竞价大厅";
            UMengManager.getInstance().addLoginSuccessNumber("竞价大厅");
        } else if (data.getAppName().contains("我的项目")) {
            title = "登录后查看我的项目信息";
            UMengManager.getInstance().addLoginSuccessNumber("我的项目");
        } else if (data.getAppName().contains("我的开标")) {
            title = "登录后查看我的开标信息";
            UMengManager.getInstance().addLoginSuccessNumber("我的开标");
            HashMap<String, String> idsMap = new HashMap<>();
            idsMap.put("WindowType", "登录弹框");
            UMengManager.getInstance().addClickTypeSuccessNumber("page_my_bid_opening_permission_window", idsMap);
        }

        loginDialog = new LoginCenterDialog(getActivity(), title, new LoginCenterDialog.ResultListener() {
            @Override
            public void onResult(Dialog dialog, boolean confirm) {
                // 防止快速点击
                if (isRepeatClick())
                    return;
                if (confirm) {
                    pendingUrl = DomainManager.getH5Url(data.getUiRouteUrl());
                    goLogin();
                } else {
                    loginDialog.cancel();
                }
                loginDialog.cancel();
            }
        });

        loginDialog.show();
    }

    /**
     * Logged out, it sends a login-prompt event labelled by type and shows a login dialog that
     * saves path as pendingUrl on confirm. Logged in, "stamp" goes to openCaOrUrl with path, "msg"
     * starts MsgActivity, and any other type goes to openCa.
     */
    private void handleQuickEntry(String title, final String path, String type) {
        String token = AuthStorage.getAuthToken();
        if (StringUtils2.isEmpty(token)) {
            if (type.equals("ca"))
                UMengManager.getInstance().addLoginSuccessNumber("移动证书办理");
            else if (type.equals("msg"))
                UMengManager.getInstance().addLoginSuccessNumber("消息");
            else
                UMengManager.getInstance().addLoginSuccessNumber("电子印章制作");
            loginDialog = new LoginCenterDialog(getActivity(), title, new LoginCenterDialog.ResultListener() {
                @Override
                public void onResult(Dialog dialog, boolean confirm) {
                    // 防止快速点击
                    if (isRepeatClick())
                        return;
                    if (confirm) {
                        pendingUrl = DomainManager.getH5Url(path);
                        goLogin();
                    } else {
                        loginDialog.cancel();
                    }
                    loginDialog.cancel();
                }
            });

            loginDialog.show();
        } else {
            if (type.equals("stamp"))
                openCaOrUrl(title, path);
            else if (type.equals("msg"))
                startActivity(new Intent(getActivity(), MsgActivity.class));
            else
                openCa(title, path);
        }
    }

    /**
     * Stops early if checkRoleRestricted shows its dialog. Under zk status it opens the zk URL
     * with type wdca and the user id, behind the permission request; otherwise it opens the fixed
     * CA page. Any exception shows a user info error message.
     */
    public void openCa(String title, String path) {
        try {
            if (checkRoleRestricted())
                return;
            if (EnvConfigs.getZkStatus()) {
                openUrlWithPermission(DomainManager.getZKUrl() + "&type=wdca&personId=" + AuthStorage.getUserId());
            } else {
                WebLauncher.getInstance().open(getActivity(), DomainManager.getH5Url(AppConstant.PATH_CA));
            }
        } catch (Exception e) {
            e.printStackTrace();
            MessageDialog.show(getActivity(), "用户信息出错", false);
        }
    }

    /**
     * Requests camera and storage permission together and opens url only when the callback reports
     * success; if the user denies, nothing opens.
     */
    private void openUrlWithPermission(String url) {
        Log.d("跳转中控地址", url);
        PermissionHelper.requestCameraAndStorage(getActivity(), new DefaultPermissionCallback() {
            @Override
            public void onResult(boolean success) {
                super.onResult(success);
                AppLogger.log(LogModule.HOME, "success: [%s]", success);
                if (success) {
                    WebLauncher.getInstance().open(getActivity(), url);
                }
            }
        });

    }

    /**
     * Works like openCa, except that outside zk status it opens the passed path instead of the
     * fixed CA page.
     */
    public void openCaOrUrl(String title, String path) {
        try {

            if (checkRoleRestricted())
                return;
            if (EnvConfigs.getZkStatus()) {
                openUrlWithPermission(DomainManager.getZKUrl() + "&type=wdca&personId=" + AuthStorage.getUserId());
            } else {
                WebLauncher.getInstance().open(getActivity(), DomainManager.getH5Url(path));
            }
        } catch (Exception e) {
            e.printStackTrace();
            MessageDialog.show(getActivity(), "用户信息出错", false);
        }
    }

    /**
     * Blocks role types 3 and 4 by showing a dialog with a role-specific message and returning
     * true, so the caller stops. Confirming that dialog hides the business section and calls
     * updateBusinessDisplay. A null role or any other role type returns false.
     */
    private boolean checkRoleRestricted() {
        Integer roleType = getRoleType();
        if (roleType != null && (roleType == 3 || roleType == 4)) {
            String content = roleType == 3 ? "中心工作人员用户您好！该功能仅向市场主体开放。" : "监管人员用户您好！该功能仅向市场主体开放。";
            SubjectCenterDialog subjectCenterDialog = new SubjectCenterDialog(getActivity(), content, new SubjectCenterDialog.OnSubjectListener() {
                @Override
                public void onConfirm(Dialog dialog, boolean isConfirm) {
                    // 防止快速点击
                    if (isRepeatClick())
                        return;
                    if (isConfirm) {
                        businessShowLayout.setVisibility(View.GONE);
                        updateBusinessDisplay(dialog);
                    }
                }
            });
            subjectCenterDialog.show();
            return true;
        }
        return false;
    }

    /**
     * Sends a GET with the user id to the display-business endpoint and cancels the dialog once a
     * response arrives.
     */
    private void updateBusinessDisplay(final Dialog dialog) {
        String url = DomainManager.getApiUrl("/cuser/updateDisplayBusiness?userId=" + AuthStorage.getUserId());
        Log.d("更改业务模块权限", url);
        new Request.RequestBuilder().url(url).method(HttpMethod.HttpGet).body(HttpBody.create(ContentType.JSON, "")).tag("selectCondition").silent(true).callback(new RequestCallback() {
            @Override
            public void onResponse(@NonNull Request request, @NonNull HttpResponse response) {
                super.onResponse(request, response);
                try {
                    Log.d("更改业务模块权限返回数据", response.getBody());
                    dialog.cancel();
                } catch (Exception e) {

                }
            }
        }).build().execute();
    }

    /**
     * Parses the stored user info JSON. The header shows the real name when one exists and
     * changeUserStatus is false, switched to the company name when subType is 2 and both company
     * name and id exist; otherwise it shows the user name. Example: real name present, subType 2,
     * company name and id present gives the company name. type 1, or any parse error, falls back
     * to the default avatar.
     */
    private void loadUserInfo(final int type) {
        try {

            JSONObject infoObj = JSON.parseObject(AuthStorage.getUserInfo());
            subType = infoObj.getInteger("subType");
            infoObj.getInteger("changeJoinUnit");
            String companyId = infoObj.getString("companyId");
            changeUserStatus = infoObj.getBooleanValue("changeUserStatus");
            String userName = infoObj.getString("userName");
            String realName = infoObj.getString("realName");
            String photoUrl = infoObj.getString("photoUrl");
            String companyName = infoObj.getString("companyName");
            String imgAttachmentUrl = infoObj.getString("attachId");
            String finalName = "";
            if (!StringUtils2.isEmpty(realName) && !changeUserStatus) {
                finalName = realName;
                if (subType != null && subType == 2) {
                    if (!StringUtils2.isEmpty(companyName) && !StringUtils2.isEmpty(companyId))
                        finalName = companyName;
                }
            } else
                finalName = userName;

            userNameView.setText(finalName);
            if (type != 1 && imgAttachmentUrl != null && !StringUtils2.isEmpty(imgAttachmentUrl)) {
                loadHeadImage(imgAttachmentUrl, photoUrl);
            } else {
                loadHeadIcon(R.drawable.app_mine_header_icon);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                loadHeadIcon(R.drawable.app_mine_header_icon);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Asks the server for a download URL for the attachment id, and a success response with
     * non-empty data loads that URL as the avatar. Any other outcome calls loadUserInfo(1), which
     * sets the name again and shows the default avatar without requesting the image again, so a
     * failed fetch does not loop.
     */
    private void loadHeadImage(String id, String photoUrl) {
        String url = DomainManager.getApiUrl("/cuser/downFile?attachId=" + id);
        AppLogger.log(LogModule.HOME, "我的信息头像获取:%s", url + "");
        new Request.RequestBuilder().url(url).method(HttpMethod.HttpGet).body(HttpBody.create(ContentType.JSON, "")).tag("isVerify").silent(true).callback(new RequestCallback() {
            @Override
            public void onResponse(@NonNull Request request, @NonNull HttpResponse response) {
                super.onResponse(request, response);
                try {
                    AppLogger.log(LogModule.HOME, "我的信息获取头像返回:%s", response.getBody() + "");
                    JSONObject jsonObject = JSON.parseObject(response.getBody());
                    if (jsonObject != null) {
                        boolean success = jsonObject.getBooleanValue("success");
                        if (success) {
                            String url = jsonObject.getString("data");
                            if (url != null && !StringUtils2.isEmpty(url)) {
                                loadHeadIcon(url);
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loadUserInfo(1);
            }
        }).build().execute();
    }
}
