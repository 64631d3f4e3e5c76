/*
 * Base class for fragments that inflate their layout once and defer lazyLoad until the fragment is
 * reported visible. lazyLoadPending is set after inflation. The first visible signal clears it,
 * whether visibility is already true in onCreateView or arrives later through setUserVisibleHint.
 * Later visibility changes do not call lazyLoad again. Like BaseFragment, it caches the view,
 * detaches it from an old parent on reuse, and consumes touches on the root.
 */
package com.gardevik.appproduct.frament;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseLazyLoadFragment extends Fragment {
    protected View contentView;
    /**
     * True only between inflation and the first time the fragment is visible.
     */
    private boolean lazyLoadPending = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = inflater.inflate(getLayoutId(), container, false);
            initView(contentView);
            lazyLoadPending = true;
            // A fragment that is already visible loads straight away instead of waiting for a hint
            // that may not come again.
            if (getUserVisibleHint()) {
                lazyLoad();
                lazyLoadPending = false;
            }
            //屏蔽父View 的滑动事件
            contentView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        } else {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                //父控件移除子控件
                parent.removeView(contentView);
            }
        }
        return contentView;
    }

    public void initView(View mRoot) {
    }

    public abstract int getLayoutId();

    public abstract void lazyLoad();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that a visibility hint after the view is gone cannot start a load. A reused
        // cached view does not set the flag again, so lazyLoad is not repeated.
        lazyLoadPending = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (lazyLoadPending && isVisibleToUser) {
            lazyLoad();
            lazyLoadPending = false;
        }
    }
}
