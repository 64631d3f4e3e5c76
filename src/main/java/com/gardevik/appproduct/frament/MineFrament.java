/*
 * Builds the "mine" tab. With no stored auth token it shows a logged-out header and a two-item
 * menu; otherwise it fetches the user record, may check the company name by license number, and
 * then fills the header text, the avatar and role-specific menus. initData runs again on every
 * onResume through refresh. Each run refills three MineBean lists in place, and three MineAdpter
 * instances show them in the basic, play and hand recycler views. Menu and header taps either open
 * the item's H5 URL, or store it in pendingType and open the login page. EventBus is registered in
 * initView and unregistered in onDestroyView, and an OutApplyEvent triggers a delayed dialog.
 */
package com.gardevik.appproduct.frament;

import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talrolor.lib.network.net.request.Request;
import cn.talrolor.lib.network.net.request.RequestCallback;
import cn.talrolor.lib.network.net.http.ContentType;
import cn.talrolor.lib.network.net.http.HttpBody;
import cn.talrolor.lib.network.net.http.HttpMethod;
import cn.talrolor.lib.network.net.http.HttpResponse;
import cn.talrolor.lib.umeng.UMengManager;
import cn.talrolor.lib.util.dialog.HintCenterDialog;
import cn.talrolor.lib.util.dialog.LoginCenterDialog;
import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.util.text.StringUtils2;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.AuthStorage;
import cn.talrolor.lib.util.utils.DialogUtils;
import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.io.PreferenceUtils;
import cn.talrolor.lib.util.log.AppLogger;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.ui.MessageDialog;
import cn.talrolor.lib.version.manager.VersionManager;
import cn.talrolor.lib.webview.component.WebLauncher;
import cn.talrolor.lib.widget.loading.LoadingView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.gardevik.appproduct.adapter.MineAdpter;
import com.gardevik.appproduct.constant.AppConstant;
import com.gardevik.appproduct.main.HomeActivity;
import com.gardevik.appproduct.model.OutApplyEvent;
import com.gardevik.appproduct.model.TabType;
import com.gardevik.appproduct.model.bean.MineBean;
import com.gardevik.xahyz.R;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 首页-我的
 */
public class MineFrament extends BaseFragment implements View.OnClickListener {

    private LoginCenterDialog loginDialog;

    /**
     * Read again from AuthStorage at the start of every initData. An empty value is what
     * onMenuItemClick and openMineLink treat as logged out, so the value seen by those handlers is
     * the one from the last refresh.
     */
    private String loginToken;
    private LinearLayout loginLayout;
    /**
     * Red-dot badge driven by VersionManager.hasNewVersion. It is hidden with INVISIBLE rather
     * than GONE, so its layout space stays reserved.
     */
    private TextView unreadTipView;
    private HintCenterDialog hintDialog;
    private TextView loginHintTv;
    private TextView userNameTv;
    private TextView realNameTv;
    private TextView realNameTopTv;

    private TextView headIconText;
    private ImageView headIcon;

    private int page = 1;

    /**
     * menuAdapter and bannerAdapter are built once and only notified afterwards. They wrap
     * menuItems and bannerMenus, which are cleared and refilled in place rather than replaced.
     */
    private MineAdpter menuAdapter;
    /**
     * Unlike the other two adapters, this one is recreated on every refreshAdapters call.
     */
    private MineAdpter commonAdapter;
    private MineAdpter bannerAdapter;
    private SwipeRecyclerView basicRv, playRv, handRv;
    private LinearLayout topLayout;
    /**
     * The three lists are created once in initView and never reassigned. This is why
     * notifyDataSetChanged on an existing adapter shows the new contents.
     */
    private List<MineBean> menuItems;
    private List<MineBean> commonMenus;
    private List<MineBean> bannerMenus;

    /**
     * The subType from the user record. setupMenus gives 1, 3 and 4 their own menu branches, and
     * bindUserInfo gives 2 its own header layout; any other value, including null, falls to the
     * default case in each.
     */
    private Integer userSubType;
    /**
     * Both realName and companyName are reset to empty strings on the logged-out path and
     * overwritten from the user record on the logged-in path.
     */
    private String realName = "";
    private String companyName = "";
    private RelativeLayout handLayout, playLayout, basicLayout;

    private NestedScrollView scrollView;
    private LoadingView loadingView;

    /**
     * Holds the URL a logged-out user tried to open; it is set just before the login page is
     * launched. Both onMenuItemClick and openMineLink write it.
     */
    public String pendingType = "";
    /**
     * Set to true when the view is built, and to false when an OutApplyEvent arrives.
     */
    private boolean isActive;


    @Override
    protected int getLayoutId() {
        return R.layout.app_fragment_mine;
    }

    @Override
    protected void initView(View view) {
        // Registration happens once per view creation and is paired with the unregister in
        // onDestroyView. EventBus throws if the same subscriber is registered twice, so the two
        // calls must stay balanced.
        EventBus.getDefault().register(this);
        isActive = true;
        loadingView = (LoadingView) view.findViewById(R.id.lib_loading);
        scrollView = (NestedScrollView) view.findViewById(cn.talrolor.lib.util.R.id.scroll);
        headIcon = (ImageView) view.findViewById(R.id.app_mian_head_icon);
        headIconText = (TextView) view.findViewById(R.id.app_mian_head_icon_tv);
        loginLayout = (LinearLayout) view.findViewById(R.id.mine_top_login_ll);
        // Resets the scroll position to the top each time a new view is inflated.
        scrollView.fullScroll(View.FOCUS_UP);
        topLayout = (LinearLayout) view.findViewById(R.id.app_mine_top_ll);

        realNameTopTv=(TextView)view.findViewById(R.id.app_mine_real_name_top_tv);
        userNameTv = (TextView) view.findViewById(R.id.app_mine_name);
        loginHintTv = (TextView) view.findViewById(R.id.app_mian_login);
        realNameTv = (TextView) view.findViewById(R.id.app_mine_real_tv);
        handLayout = (RelativeLayout) view.findViewById(R.id.hand_rl);
        playLayout = (RelativeLayout) view.findViewById(R.id.play_rl);
        basicLayout = (RelativeLayout) view.findViewById(R.id.basic_rl);
        loginLayout.setOnClickListener(this);

        basicRv = (SwipeRecyclerView) view.findViewById(R.id.app_mine_basic_rv);
        // A RecyclerView lays out nothing until it has a layout manager. Each of the three lists
        // gets a vertical LinearLayoutManager here, before any adapter is attached in
        // refreshAdapters.
        basicRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        playRv = (SwipeRecyclerView) view.findViewById(R.id.app_mine_play_rv);
        playRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        handRv = (SwipeRecyclerView) view.findViewById(R.id.app_mine_hand_rv);
        handRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        unreadTipView = (TextView) view.findViewById(R.id.app_fragment_main_mine_unread_tv);
        // The lists must exist before initData runs, because both branches clear and fill them and
        // the adapters keep these same instances.
        menuItems = new ArrayList<>();
        commonMenus = new ArrayList<>();
        bannerMenus = new ArrayList<>();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops event delivery once the view is gone, so the handler below cannot touch a
        // destroyed view.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 退出申请
     */
    @Subscribe
    public void onReceiveExpertEvent(OutApplyEvent loginEvent) {
        // The subscriber has no thread mode, so it runs on the posting thread. Posting to the main
        // handler moves the dialog onto the UI thread and shows it about 500 ms after the event.
        try {
            Log.d("我的页面", "退出申请");
            isActive = false;
            AppContext.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.getInstance().showDialog(
                            "您已成功退出所有行业", "从市综合专家库中退出，账号将被交易中心禁用。如有疑问请致电:010-12345678","1");
                }
            }, 500);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Public entry point that re-runs initData. onResume also calls it, so the page is rebuilt on
     * every resume.
     */
    public void refresh() {
        Log.d("我的页面", "页面刷新");
        initData();
    }

    @Override
    protected void initData() {
        // The token chosen here decides the branch below and is reused by the click handlers until
        // the next refresh.
        loginToken = AuthStorage.getAuthToken();
        try {
            // Logged-out path. It hides the basic and hand sections and leaves only the play
            // section, which holds "我的收藏" and "设置". onMenuItemClick opens those two items
            // directly, without asking the user to log in.
            if (StringUtils2.isEmpty(loginToken)) {
                basicLayout.setVisibility(View.GONE);
                handLayout.setVisibility(View.GONE);
                menuItems.clear();
                commonMenus.clear();
                bannerMenus.clear();
                commonMenus.add(new MineBean("我的收藏", R.drawable.app_mine_collect_icon, DomainManager.getH5Url(AppConstant.COLLECTED)));
                commonMenus.add(new MineBean("设置", R.drawable.mine_setting_icon, DomainManager.getH5Url(AppConstant.PATH_SETTING)));
                playLayout.setVisibility(View.VISIBLE);
                refreshAdapters();
                // Resets the top margin to zero, because bindUserInfo may have set a 10 dp top
                // margin during an earlier logged-in refresh.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, 0);
                topLayout.setLayoutParams(layoutParams);
                userNameTv.setText("点击登录");
                loginHintTv.setText("登录后开启更多功能");
                loginHintTv.setVisibility(View.VISIBLE);
                realNameTv.setVisibility(View.GONE);
                realNameTopTv.setVisibility(View.GONE);
                loadAvatar(R.drawable.app_mine_header_icon);
                realName = "";
                companyName = "";
                // Blanks the stored phone, name, role and company, so later readers of AuthStorage
                // see no user details after logout.
                AuthStorage.setUserPhone("");
                AuthStorage.setUserName("");
                AuthStorage.setUserRole("");
                AuthStorage.setUserCompany("");
            } else {
                // Asynchronous. The header and menus change later, inside the request callbacks,
                // not before this method returns.
                loadUserInfo();
            }

            // The red-dot check runs after both branches. The logged-out path is fully
            // synchronous, but the logged-in path only starts the request, so the badge may update
            // before the profile arrives.
            Boolean isShowDot = VersionManager.getInstance().hasNewVersion();//是否显示小红点
            AppLogger.debug(LogModule.HOME, "是否显示小红点[%s]", isShowDot);
            if (unreadTipView != null) {
                if (isShowDot) {
                    unreadTipView.setVisibility(View.VISIBLE);
                } else {
                    unreadTipView.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {
            // An exception stops the remaining steps and is only logged. Any view changes made
            // before it stay on screen.
            AppLogger.debug(LogModule.HOME, "我的页面刷新报错");
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that isRepeatClick flags are dropped before the switch.
        if (isRepeatClick())
            return;
        switch (v.getId()) {
            case R.id.mine_top_login_ll:
                // The header goes through openMineLink, so a logged-out user is sent to login with
                // the profile page kept as pendingType.
                openMineLink(DomainManager.getH5Url(AppConstant.MINEINFO), "我的-顶部");
                break;
        }
    }

    /**
     * Callers pass a path, because it is turned into a full URL through DomainManager.getH5Url.
     * When HomeActivity.isNet is false, a dialog is shown instead of a page.
     */
    private void openPage(String url) {
        try {
            if (HomeActivity.isNet) {
                WebLauncher.getInstance().open(getActivity(), DomainManager.getH5Url(url));
            } else {
                MessageDialog.show(getActivity(), "网络不可用，请检查网络", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkCompanyName(String licenseNumber, JSONObject userInfo) {
        // The license number is appended to the query string without encoding.
        String url = DomainManager.getApiUrl("/compauth/verifyCompanyName?licenseNumber=" + licenseNumber);
        AppLogger.debug(LogModule.HOME, "我的信息是否变更返回接口:%s", "" + url);
        new Request.RequestBuilder()
                .url(url)
                .method(HttpMethod.HttpGet)
                .body(HttpBody.create(ContentType.JSON, ""))
                .tag("isVerify")
                .async(true)
                .callback(new RequestCallback() {
                    @Override
                    public void onResponse(@NonNull Request request, @NonNull HttpResponse response) {
                        super.onResponse(request, response);
                        // The loading view is hidden as soon as any response arrives, before the
                        // body is parsed.
                        loadingView.setVisibility(View.GONE);
                        Boolean isLegalNameChange = false;
                        String legalName = "";
                        try {
                            AppLogger.debug(LogModule.HOME, "我的信息是否变更返回数据:%s", "" + response.getBody());
                            JSONObject json = JSON.parseObject(response.getBody());
                            if (json != null) {
                                JSONObject result = json.getJSONObject("data");
                                // The two fields are read only when a profile object was passed
                                // in. Otherwise they keep their defaults of false and an empty
                                // string.
                                if (userInfo != null) {
                                    isLegalNameChange = result.getBooleanValue("isLegalNameChange");
                                    legalName = result.getString("legalName");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs after the try block, so a body that cannot be parsed still renders
                        // the profile, with no legal-name change and an empty legal name.
                        bindUserInfo(userInfo, isLegalNameChange, legalName);

                    }
                })
                .build()
                .execute();

    }

    /**
     * 获取用户信息
     */
    private void loadUserInfo() {
        // The user id from AuthStorage is sent as a query parameter. The callback either binds the
        // profile directly or first chains into checkCompanyName.
        String url = DomainManager.getApiUrl(AppConstant.USERCOMMON + "?userId=" + AuthStorage.getUserId());
        AppLogger.debug(LogModule.HOME, "我的信息返回接口:%s", url + "::");
        new Request.RequestBuilder()
                .url(url)
                .method(HttpMethod.HttpGet)
                .body(HttpBody.create(ContentType.JSON, ""))
                .tag("goUserInfo")
                .async(true)
                .callback(new RequestCallback() {
                    @Override
                    public void onResponse(@NonNull Request request, @NonNull HttpResponse response) {
                        super.onResponse(request, response);
                        try {
                            AppLogger.debug(LogModule.HOME, "我的信息返回数据:%s", "" + response.getBody());
                            if (response.isSuccess()) {
                                JSONObject json = JSON.parseObject(response.getBody());
                                if (json != null) {
                                    JSONObject result = json.getJSONObject("data");
                                    if (result != null) {
                                        String caNumber = result.getString("caNumber");
                                        // The CA number and license number are written to
                                        // preferences before any branching, so they are stored
                                        // even when a value is null.
                                        PreferenceUtils.putString(AppContext.getContext(), "caNumber", caNumber);
                                        String licenseNumber = result.getString("licenseNumber");
                                        PreferenceUtils.putString(AppContext.getContext(), "licenseNumber", licenseNumber);
                                        // With no license number there is nothing to verify, so
                                        // the profile is bound at once with no legal-name change.
                                        // Otherwise the company check runs first and calls
                                        // bindUserInfo from its own callback.
                                        if (licenseNumber == null || StringUtils2.isEmpty(licenseNumber)) {
                                            bindUserInfo(result, false, "");
                                        } else {
                                            checkCompanyName(licenseNumber, result);
                                        }
                                    } else {
                                        // The response parsed but has no data object. All three
                                        // menu sections are hidden, and the header keeps whatever
                                        // it showed before.
                                        playLayout.setVisibility(View.GONE);
                                        basicLayout.setVisibility(View.GONE);
                                        handLayout.setVisibility(View.GONE);
                                    }

                                } else {
                                    // The body parsed to null. The avatar falls back to the
                                    // default and all sections are hidden.
                                    loadAvatar(R.drawable.app_mine_header_icon);
                                    playLayout.setVisibility(View.GONE);
                                    basicLayout.setVisibility(View.GONE);
                                    handLayout.setVisibility(View.GONE);
                                }
                            } else {
                                // Same fallback when the response does not report success.
                                loadAvatar(R.drawable.app_mine_header_icon);
                                playLayout.setVisibility(View.GONE);
                                basicLayout.setVisibility(View.GONE);
                                handLayout.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            // An exception here only hides the loading view; the header and menus
                            // stay as they were.
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                })
                .build()
                .execute();
    }

    boolean isCompanyCertified;
    /**
     * Set from changeUserStatus in bindUserInfo and passed to setupMenus as its status argument.
     * When true, it also forces the header fallback that shows userName.
     */
    boolean userStatusChanged;

    private void bindUserInfo(JSONObject result, Boolean isLegalNameChange, String legalName) {
        try {
            // Picks the header layout from subType, realName, companyName, companyId and the
            // legal-name flag. Example: with subType 2, realName set, companyName "X", a non-empty
            // companyId and no legal change, the header shows "X" with a zero margin. If
            // companyName is empty, companyId is empty, or the legal name changed, it shows
            // userName with a 10 dp top margin instead.
            loadingView.setVisibility(View.GONE);
            Log.d("我的信息是否变更", isLegalNameChange + ":");

            userName = result.getString("userName");
            realName = result.getString("realName");
            String photoUrl = result.getString("photoUrl");
            companyName = result.getString("companyName");
            String phone = result.getString("telephone");
            userSubType = result.getInteger("subType");
            Integer changeJoinUnit = result.getInteger("changeJoinUnit");
            String companyId = result.getString("companyId");
            userStatusChanged = result.getBooleanValue("changeUserStatus");
            result.getBooleanValue("companyCertStatus");
            String imageId = result.getString("attachId");
            // The whole raw user JSON is persisted before any UI work, so it is saved even if a
            // later step throws.
            AuthStorage.setUserInfo(result.toString());
            AuthStorage.setUserCompany(companyName);
            // Menus are rebuilt before the header is chosen, so they reflect the subType even when
            // the header code fails.
            setupMenus(userSubType, realName, companyId, changeJoinUnit, userStatusChanged);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
            AuthStorage.setUserRole(userSubType + "");
            // The header uses the real name only when realName is non-empty and the user status
            // has not changed. Otherwise it goes to the plain userName fallback below.
            if (!StringUtils2.isEmpty(realName) && !userStatusChanged) {
                String tempStr = realName;
                if (userSubType != null && userSubType == 2) {
                    if (StringUtils2.isEmpty(companyName) || isLegalNameChange || StringUtils2.isEmpty(companyId)) {
                        layoutParams.setMargins(0, DevicesUtils.dp2px(getActivity(), 10), 0, 0);
                        topLayout.setLayoutParams(layoutParams);
                        tempStr = userName;
                        realNameTv.setVisibility(View.GONE);
                        realNameTopTv.setVisibility(View.GONE);
                        loginHintTv.setVisibility(View.GONE);
                    } else {
                        tempStr = companyName;
                        layoutParams.setMargins(0, 0, 0, 0);
                        topLayout.setLayoutParams(layoutParams);
                        realNameTv.setVisibility(View.VISIBLE);
                        realNameTopTv.setVisibility(View.GONE);
                        loginHintTv.setVisibility(View.GONE);
                    }

                    userNameTv.setText(tempStr);
                    AuthStorage.setUserName(realName);

                } else {
                    // Non-subType-2 users keep realName as the header text. When companyName is
                    // present, the hint line shows legalName if it is non-empty, and companyName
                    // otherwise.
                    if (StringUtils2.isEmpty(companyName)) {
                        layoutParams.setMargins(0, DevicesUtils.dp2px(getActivity(), 10), 0, 0);
                        topLayout.setLayoutParams(layoutParams);
                        realNameTv.setVisibility(View.GONE);
                        realNameTopTv.setVisibility(View.VISIBLE);
                        loginHintTv.setVisibility(View.GONE);
                    } else {
                        layoutParams.setMargins(0, 0, 0, 0);
                        topLayout.setLayoutParams(layoutParams);
                        realNameTv.setVisibility(View.GONE);
                        realNameTopTv.setVisibility(View.VISIBLE);
                        loginHintTv.setVisibility(View.VISIBLE);
                        if(StringUtils2.isEmpty(legalName)) {
                            loginHintTv.setText(companyName);
                        }else {
                            loginHintTv.setText(legalName);
                        }
                    }

                    userNameTv.setText(tempStr);
                    AuthStorage.setUserName(realName);
                }

            } else {

                // Fallback header: it shows userName, hides both real-name labels and the hint,
                // and clears the stored user name.
                layoutParams.setMargins(0, DevicesUtils.dp2px(getActivity(), 10), 0, 0);
                topLayout.setLayoutParams(layoutParams);
                userNameTv.setText(userName);
                loginHintTv.setVisibility(View.GONE);
                realNameTv.setVisibility(View.GONE);
                realNameTopTv.setVisibility(View.GONE);
                AuthStorage.setUserName("");
            }
            if (!StringUtils2.isEmpty(phone)) {
                AuthStorage.setUserPhone(phone);
            } else {
                AuthStorage.setUserPhone("");
            }
            // With no attachment id the default avatar is used. Otherwise a second request
            // resolves the image.
            if (imageId == null || StringUtils2.isEmpty(imageId)) {
                showDefaultHeader();
            } else {
                loadHeadImage(imageId, photoUrl);
            }
            // The legal-name flag is saved to preferences on every successful bind, including
            // false.
            PreferenceUtils.putBoolean(getActivity(), "isLegalNameChange", isLegalNameChange);
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Filled in bindUserInfo and used as the header text in the fallback cases.
     */
    String userName;

    private void showDefaultHeader() {
        loadAvatar(R.drawable.app_mine_header_icon);
    }

    private void loadHeadImage(String id, String url) {
        // The image is looked up by attachment id alone. The tag "isVerify" is the same tag the
        // company-name check uses.
        String geturl = DomainManager.getApiUrl("/cuser/downFile?attachId=" + id);
        AppLogger.debug(LogModule.HOME, "我的信息头像获取接口:%s", "" + geturl);
        new Request.RequestBuilder()
                .url(geturl)
                .method(HttpMethod.HttpGet)
                .body(HttpBody.create(ContentType.JSON, ""))
                .tag("isVerify")
                .async(true)
                .callback(new RequestCallback() {
                    @Override
                    public void onResponse(@NonNull Request request, @NonNull HttpResponse response) {
                        super.onResponse(request, response);
                        try {
                            AppLogger.debug(LogModule.HOME, "我的信息获取头像返回:%s", "" + response.getBody());
                            JSONObject json = JSON.parseObject(response.getBody());
                            if (json != null) {
                                Boolean booleanValue = json.getBooleanValue("success");
                                // Only a response with success true and a non-empty data string is
                                // passed to Glide. The return below then skips the default-avatar
                                // fallback.
                                if (booleanValue) {
                                    String data = json.getString("data");
                                    if (data != null && !StringUtils2.isEmpty(data)) {
                                        loadAvatar(data);
                                        return;
                                    }

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Every other outcome, including a parse error, falls through to the
                        // default avatar. It sits in its own try so a failure here cannot escape
                        // the callback.
                        try {
                            showDefaultHeader();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .build()
                .execute();
    }

    /**
     * 根据用户类型设置菜单
     */
    private void setupMenus(Integer userSubType, String realName, String companyId, Integer changeJoinUnit, boolean status) {
        // Resets the defaults of every call (play and basic visible, hand hidden, all lists empty)
        // before branching on subType. Example: subType 3 gives one "视频监督" item, collect and
        // settings, and shows the hand section with the banner setting. subType 1 with no
        // realName, or a changed status, hides the basic section and offers collect, follow and
        // settings. Any other value, including null, gets those three items plus five business
        // entries.
        playLayout.setVisibility(View.VISIBLE);
        basicLayout.setVisibility(View.VISIBLE);
        handLayout.setVisibility(View.GONE);
        menuItems.clear();
        commonMenus.clear();
        bannerMenus.clear();
        // subType 4 gets the three tracking and supervision items in the basic list; the hand
        // section stays hidden.
        if (userSubType != null && userSubType == 4) {
            menuItems.add(new MineBean("项目异常跟踪", R.drawable.app_mine_error_icon, DomainManager.getH5Url(AppConstant.ERRTRACE)));
            menuItems.add(new MineBean("考核评价跟踪", R.drawable.app_mine_test_icon, DomainManager.getH5Url(AppConstant.ASSESSMENT)));
            menuItems.add(new MineBean("视频监督", R.drawable.app_mine_video_icon, DomainManager.getH5Url(AppConstant.SUPERVISION)));
            commonMenus.add(new MineBean("我的收藏", R.drawable.app_mine_collect_icon, DomainManager.getH5Url(AppConstant.COLLECTED)));
            commonMenus.add(new MineBean("设置", R.drawable.mine_setting_icon, DomainManager.getH5Url(AppConstant.PATH_SETTING)));
        } else if (userSubType != null && userSubType == 3) {
            menuItems.add(new MineBean("视频监督", R.drawable.app_mine_video_icon, DomainManager.getH5Url(AppConstant.SUPERVISION)));
            commonMenus.add(new MineBean("我的收藏", R.drawable.app_mine_collect_icon, DomainManager.getH5Url(AppConstant.COLLECTED)));
            commonMenus.add(new MineBean("设置", R.drawable.mine_setting_icon, DomainManager.getH5Url(AppConstant.PATH_SETTING)));
            handLayout.setVisibility(View.VISIBLE);
            bannerMenus.add(new MineBean("首页图片设置", R.drawable.mine_banner_icon, DomainManager.getH5Url(AppConstant.PATH_BANNER_SETTING)));
        } else if (userSubType != null && userSubType == 1 && (StringUtils2.isEmpty(realName) || status)) {
            basicLayout.setVisibility(View.GONE);
            commonMenus.add(new MineBean("我的收藏", R.drawable.app_mine_collect_icon, DomainManager.getH5Url(AppConstant.COLLECTED)));
            commonMenus.add(new MineBean("关注主体", R.drawable.app_mine_scare_icon, DomainManager.getH5Url(AppConstant.INFOMAIN)));
            commonMenus.add(new MineBean("设置", R.drawable.mine_setting_icon, DomainManager.getH5Url(AppConstant.PATH_SETTING)));
        } else {
            commonMenus.add(new MineBean("我的收藏", R.drawable.app_mine_collect_icon, DomainManager.getH5Url(AppConstant.COLLECTED)));
            commonMenus.add(new MineBean("关注主体", R.drawable.app_mine_scare_icon, DomainManager.getH5Url(AppConstant.INFOMAIN)));
            commonMenus.add(new MineBean("设置", R.drawable.mine_setting_icon, DomainManager.getH5Url(AppConstant.PATH_SETTING)));
            menuItems.add(new MineBean("我要投标", R.drawable.app_mine_want_bid_icon, DomainManager.getH5Url(AppConstant.PATH_WANT_BID)));
            menuItems.add(new MineBean("我的项目", R.drawable.app_mine_project_icon, DomainManager.getH5Url(AppConstant.PATH_PROJECT)));
            menuItems.add(new MineBean("我的开标", R.drawable.app_mine_bid_icon, DomainManager.getH5Url(AppConstant.PATH_HALL)));
            menuItems.add(new MineBean("我的询标", R.drawable.app_mine_xb_icon, DomainManager.getH5Url(AppConstant.PATH_ASK)));
            menuItems.add(new MineBean("我的单位", R.drawable.app_mine_team_icon, DomainManager.getH5Url(AppConstant.PATH_TEAM)));

        }
        // Pushes the refilled lists to the recycler views and re-attaches the click listeners.
        refreshAdapters();
    }

    private void loadAvatar(Object url) {
        // Accepts Object so both drawable resource ids and URL strings can be loaded. The text
        // placeholder is hidden so the circular-cropped image takes its place.
        headIconText.setVisibility(View.GONE);
        headIcon.setVisibility(View.VISIBLE);
        Glide.with(getActivity())
                .load(url)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(headIcon);
    }

    private void refreshAdapters() {
        // The adapter is created and attached only on the first call. Later calls just notify it,
        // which works because the list instance never changes.
        if (menuAdapter == null) {
            menuAdapter = new MineAdpter(getActivity(), menuItems);
            basicRv.setAdapter(menuAdapter);
        } else {
            menuAdapter.notifyDataSetChanged();
        }

        // Rebuilt and re-attached on every call, so playRv always gets a fresh adapter over
        // commonMenus.
        commonAdapter = new MineAdpter(getActivity(), commonMenus);
        playRv.setAdapter(commonAdapter);
        if (bannerAdapter == null) {
            bannerAdapter = new MineAdpter(getActivity(), bannerMenus);
            handRv.setAdapter(bannerAdapter);
        } else {
            bannerAdapter.notifyDataSetChanged();
        }

        // Listeners are set only after all three adapters exist, and they are set again on every
        // call. Each one drops repeat taps, then delegates with the list the adapter supplies.
        menuAdapter.setOnItemClickListener(new MineAdpter.MineItemClickListener() {
            @Override
            public void onItemClick(View view, int position, MineAdpter.MineHolder holder, List<MineBean> menus) {
                if (isRepeatClick())
                    return;
                onMenuItemClick(position, menus);

            }
        });

        commonAdapter.setOnItemClickListener(new MineAdpter.MineItemClickListener() {
            @Override
            public void onItemClick(View view, int position, MineAdpter.MineHolder holder, List<MineBean> menus) {
                if (isRepeatClick())
                    return;
                onMenuItemClick(position, menus);
            }
        });

        bannerAdapter.setOnItemClickListener(new MineAdpter.MineItemClickListener() {
            @Override
            public void onItemClick(View view, int position, MineAdpter.MineHolder holder, List<MineBean> menus) {
                if (isRepeatClick())
                    return;
                onMenuItemClick(position, menus);

            }
        });
    }

    private void onMenuItemClick(int position, List<MineBean> menus) {

        // These two entries can be blocked by MessageDialog.isFastClick before any login
        // check.
        if (menus.get(position).getTitle().equals("单位成员管理") || menus.get(position).getTitle().equals("关注主体")) {
            // The fast-click check applies only to these two titles. Every other title goes
            // straight on to the login check.
            if (MessageDialog.isFastClick()) {
                return;
            }
        }
        // Routing depends on the displayed title text. When logged out, only "我的收藏" and "设置" open
        // directly. Any other item records its URL in pendingType, marks the ME tab as current,
        // counts a login event under its title, and opens the login page.
        if (StringUtils2.isEmpty(loginToken)) {
            if (menus.get(position).getTitle().equals("我的收藏") || menus.get(position).getTitle().equals("设置")) {
                WebLauncher.getInstance().open(getActivity(), menus.get(position).getType());
                return;
            }
            pendingType = menus.get(position).getType();
            HomeActivity.currentTabType = TabType.ME;
            UMengManager.getInstance().addLoginSuccessNumber(menus.get(position).getTitle());
            WebLauncher.getInstance().open(getActivity(), DomainManager.getH5LoginUrl());
        } else {
            // When logged in, the matching titles send an analytics event first, and then every
            // item opens its stored URL.
            if (menus.get(position).getTitle().equals("订单")) {
                UMengManager.getInstance().addClickSuccessNumber("btn_order");
            }
            if (menus.get(position).getTitle().equals("移动证书使用记录")) {
                UMengManager.getInstance().addClickSuccessNumber("btn_CA_usage_record");
            }

            if (menus.get(position).getTitle().equals("我的开标")) {
                UMengManager.getInstance().addClickSuccessNumber("btn_my_bid_opening");
            }

            if (menus.get(position).getTitle().equals("我的审批")) {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("SourcePage", "我的审批-待审批列表");
                UMengManager.getInstance().addClickTypeSuccessNumber("btn_apprpval_entry", hashMap);
            }

            WebLauncher.getInstance().open(getActivity(), menus.get(position).getType());
        }
    }

    /**
     * 处理登录之后再跳转问题
     */
    private void openMineLink(String url, String title) {
        // Same login gating as menu taps, with the caller's title used as the analytics label.
        // When logged in, the page opens with the "mineInfo" tag through openWithTag instead of a
        // plain open.
        if (StringUtils2.isEmpty(loginToken)) {
            pendingType = url;
            HomeActivity.currentTabType = TabType.ME;
            UMengManager.getInstance().addLoginSuccessNumber(title);
            WebLauncher.getInstance().open(getActivity(), DomainManager.getH5LoginUrl());
        } else {
            WebLauncher.getInstance().openWithTag(getActivity(), url, "mineInfo", "mineInfo");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume re-reads the token, so a token stored while another page had
        // focus is picked up when the user comes back.
        refresh();
    }
}
