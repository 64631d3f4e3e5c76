/*
 * A ViewPager inside a FrameLayout shows the items through an inner adapter, which asks the
 * factory for a new holder for each page it instantiates. Auto-advance is one Runnable posted on
 * this view. schedule() removes any pending post before posting again, so at most one is waiting.
 * Dragging cancels it, returning to idle reschedules it, and detaching drops it. setData must run
 * before pages are built, because the adapter reads both items and factory.
 */
package cn.talrolor.lib.widget.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner that pages through its items and moves on by itself every few seconds. With more than
 * one item it loops: pages are [last, items..., first], and landing on an end copy jumps to the
 * real page, so page p shows item p - 1.
 */
public class BannerWrapperView extends FrameLayout {
    private final ViewPager viewPager;
    /**
     * Filled by copying the list given to setData, so later changes to the caller's list do not
     * reach the pager.
     */
    private final List<Object> items = new ArrayList<>();
    private BannerItemFactory factory;
    private int delaySeconds = 3;

    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            int page = viewPager.getCurrentItem();
            // If the pager is still on the trailing copy (3 items: page 4), it first moves without
            // animation to real page 1 and then advances to page 2.
            if (page == items.size() + 1) {
                viewPager.setCurrentItem(1, false);
                page = 1;
            }
            viewPager.setCurrentItem(page + 1, true);
            schedule();
        }
    };

    public BannerWrapperView(Context context) {
        this(context, null);
    }

    public BannerWrapperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    // Auto-advance stops while a finger holds the pager, so the page cannot jump
                    // under the user.
                    removeCallbacks(advance);
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // The jump happens before rescheduling, so the next advance starts from a real
                    // page.
                    jumpFromEndCopy();
                    schedule();
                }
            }
        });
    }

    /** Seconds between two pages. */
    public void setDealyTime(int seconds) {
        this.delaySeconds = seconds;
        schedule();
    }

    public void setData(List<?> data, int seconds, BannerItemFactory factory) {
        this.items.clear();
        this.items.addAll(data);
        this.factory = factory;
        this.delaySeconds = seconds;
        // A new adapter makes the pager rebuild every page from the new items.
        viewPager.setAdapter(new BannerAdapter());
        viewPager.setCurrentItem(isLooping() ? 1 : 0, false);
        schedule();
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /** Whether the pages loop; they do, once there is more than one item. */
    public boolean getPlayImageLoop() {
        return true;
    }

    private boolean isLooping() {
        return items.size() > 1;
    }

    private void jumpFromEndCopy() {
        int page = viewPager.getCurrentItem();
        // With 3 items the pages are 0 to 4. Landing on 0 (the copy of item 2) jumps to page 3,
        // and landing on 4 (the copy of item 0) jumps to page 1. Neither jump is animated, so the
        // swap is not seen.
        if (isLooping() && page == 0) {
            viewPager.setCurrentItem(items.size(), false);
        } else if (isLooping() && page == items.size() + 1) {
            viewPager.setCurrentItem(1, false);
        }
    }

    private void schedule() {
        removeCallbacks(advance);
        // With no items or one item, and with a delay of zero or less, nothing is posted.
        if (isLooping() && delaySeconds > 0) {
            postDelayed(advance, delaySeconds * 1000L);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(advance);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return isLooping() ? items.size() + 2 : items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Object instantiateItem(ViewGroup container, int page) {
            // With 3 items, page 0 maps to (0-1+3)%3 = 2, page 2 maps to 1, and page 4 maps to 0.
            // Adding items.size() keeps the value non-negative for page 0.
            int position = isLooping() ? (page - 1 + items.size()) % items.size() : page;
            BannerItemFactory.ItemHolder<Object> holder = factory.createItem(container);
            View view = holder.createView(container.getContext());
            holder.bind(container.getContext(), items.get(position), position);
            container.addView(view);
            // The page's key object is the view itself, which isViewFromObject and destroyItem
            // rely on.
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int page, Object object) {
            container.removeView((View) object);
        }
    }
}
