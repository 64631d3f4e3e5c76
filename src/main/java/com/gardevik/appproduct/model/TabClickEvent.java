/*
 * Immutable payload that HomeActivity.selectTab posts on every selection, pairing the chosen tab
 * with the data page's web view id, or 0 when that page was not found.
 */
package com.gardevik.appproduct.model;

/**
 * 底部标签被点击; eventId 为当前显示的H5页面的事件标识
 */
public class TabClickEvent {
    private final TabType tabType;
    private final long eventId;

    public TabClickEvent(TabType tabType, long eventId) {
        this.tabType = tabType;
        this.eventId = eventId;
    }

    public TabType getTabType() {
        return tabType;
    }

    public long getEventId() {
        return eventId;
    }

    @Override
    public String toString() {
        return "TabClickEvent{tabType=" + tabType + ", eventId=" + eventId + '}';
    }
}
