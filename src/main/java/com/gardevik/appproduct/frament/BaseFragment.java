/*
 * Base class for fragments that inflate their layout once and reuse it, run setup hooks in a fixed
 * order, throttle rapid clicks, and read fields from the stored user info. onCreateView caches the
 * inflated view and calls initView, initData and initListeners only when it first creates that
 * view. Later calls detach the cached view and return it. Each user-info getter parses the JSON
 * from AuthStorage.getUserInfo() afresh and falls back to a default when parsing fails. One static
 * timestamp drives click throttling for every subclass.
 */
package com.gardevik.appproduct.frament;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.talrolor.lib.util.utils.AuthStorage;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    /**
     * Survives onDestroyView and is cleared only in onDestroy, so the same view object is returned
     * each time the fragment's view is recreated.
     */
    private View rootView;
    protected FragmentActivity activity;
    /**
     * Mirrors the last value passed to setUserVisibleHint; it is false until that is first called.
     */
    protected boolean userVisible = false;

    private static final int CLICK_INTERVAL_MS = 1200;
    /**
     * Static, so a click in any BaseFragment subclass starts the 1200 ms window for all of them.
     */
    private static long lastClickTime;

    protected abstract int getLayoutId();

    protected abstract void initView(View root);

    protected abstract void initData();

    protected void initListeners() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The hooks run in this order on first inflation only: initView, then initData, then
        // initListeners. Later passes skip all three.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            initView(rootView);
            initData();
            initListeners();
            //屏蔽父View 的滑动事件
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        } else {
            // A reused view can still be attached to its previous container. Adding a view that
            // already has a parent throws IllegalStateException, so it is detached first.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                //父控件移除子控件
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    public boolean isRepeatClick() {
        if (BaseFragment.isFastDoubleClick()) {
            return true;
        }
        return false;
    }

    public View getRootView() {
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a FragmentActivity; any other Context makes this cast throw
        // ClassCastException.
        activity = (FragmentActivity) context;
    }

    /**
     * Only feeds the shared throttle. Subclasses that override onClick without calling super skip
     * this update.
     */
    @Override
    public void onClick(View view) {
        if (BaseFragment.isFastDoubleClick()) {
            return;
        }
    }

    /**
     * Returns "" when the info is absent or parsing throws. fastjson's getString returns null when
     * the key is missing, so null is possible too.
     */
    public String getRealName() {
        String realName = "";
        try {
            JSONObject userInfo = JSON.parseObject(AuthStorage.getUserInfo());
            if (userInfo != null) {
                realName = userInfo.getString("realName");
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        return realName;
    }

    /**
     * Returns null when the info is absent, the key is missing, or parsing throws.
     */
    public Integer getRoleType() {
        Integer roleType = null;
        try {
            JSONObject userInfo = JSON.parseObject(AuthStorage.getUserInfo());
            if (userInfo != null) {
                roleType = userInfo.getInteger("roleType");
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        return roleType;
    }

    public Integer getSubType() {
        Integer subType = null;
        try {
            JSONObject userInfo = JSON.parseObject(AuthStorage.getUserInfo());
            if (userInfo != null) {
                subType = userInfo.getInteger("subType");
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        return subType;
    }

    /**
     * Defaults to true. If the key is missing, getBoolean yields null, and unboxing it into
     * displayBusiness throws NullPointerException after the log line; the catch then keeps true.
     */
    public boolean isDisplayBusiness() {
        boolean displayBusiness = true;
        try {
            JSONObject userInfo = JSON.parseObject(AuthStorage.getUserInfo());
            if (userInfo != null) {
                Boolean value = userInfo.getBoolean("displayBusiness");
                Log.d("是否显示业务模块1", value + "::");
                displayBusiness = value;
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        return displayBusiness;
    }

    public String getCompanyId() {
        String companyId = "";
        try {
            JSONObject userInfo = JSON.parseObject(AuthStorage.getUserInfo());
            if (userInfo != null) {
                companyId = userInfo.getString("companyId");
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        return companyId;
    }

    public String getCompanyName() {
        String companyName = "";
        try {
            JSONObject userInfo = JSON.parseObject(AuthStorage.getUserInfo());
            if (userInfo != null) {
                companyName = userInfo.getString("companyName");
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        return companyName;
    }


    /**
     * 是否为间隔过短的重复点击
     */
    public static boolean isFastDoubleClick() {
        long clickTime = System.currentTimeMillis();
        long intervalTime = clickTime - lastClickTime;
        if (0 < intervalTime && intervalTime < CLICK_INTERVAL_MS) {
            return true;
        }
        lastClickTime = clickTime;
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the cached view so a new inflation and new hook calls happen if onCreateView runs
        // on this instance again.
        rootView = null;
    }
}
