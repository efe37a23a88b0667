/*
 * Base fragment that keeps a list of Rx subscriptions cancelled in onDestroy, and reports page
 * start and end to PageAnalytics around resume and pause. The list is created in onActivityCreated
 * right before the initData() hook, so subclasses can register subscriptions from initData on.
 */
package com.dorrezo.reader.ui.common;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrezo.analytics.PageAnalytics;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

/**
 * Fragment 基类.
 */
public abstract class BaseFragment extends Fragment {

    public List<Subscription> subscriptions;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        subscriptions = new ArrayList<>();
        initData();
    }

    protected void initData(){

    }

    @Override
    public void onDestroy() {
        unsubscribeAll();
        super.onDestroy();
    }

    public void unsubscribeAll(){
        // Null entries and ones already unsubscribed are skipped; the list is kept, not cleared.
        for (Subscription subscription : subscriptions) {
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
    }

    /**
     * 返回键事件处理.
     *
     * @return 如果拦截了返回键事件，那么返回true；否则返回false。不需要拦截则直接返回false即可。
     */
    public boolean shouldInterceptBack() {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Analytics run only when getPageName() is non-empty, so with the empty default nothing is
        // reported; start and end pair up through the same name.
        if (!TextUtils.isEmpty(getPageName())) {
            PageAnalytics.onPageEnd(getPageName());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(getPageName())) {
            PageAnalytics.onPageStart(getPageName());
        }
    }

    public String getPageName() {
        return "";
    }
}
