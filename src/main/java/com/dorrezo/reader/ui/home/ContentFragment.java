/*
 * Hosts the main screen's four pages in a pager under a bottom bar of tab buttons. Swipes, tab
 * clicks and AnnouncementEvents all funnel into selectTab, which ends analytics for the old page,
 * highlights the new tab, posts a BottomBarEvent for the shelf and profile tabs and moves the
 * pager without animation. SelectEvents swap the tab bar for the shelf management bar, whose
 * delete button posts a DeleteEvent. Back presses and announcements are passed to the shelf page
 * at position 0.
 */
package com.dorrezo.reader.ui.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kong.app.book.R;
import com.dorrezo.analytics.PageAnalytics;
import com.dorrezo.reader.api.response.AppConfResponse;
import com.dorrezo.reader.events.AnnouncementEvent;
import com.dorrezo.reader.events.BottomBarEvent;
import com.dorrezo.reader.events.DeleteEvent;
import com.dorrezo.reader.events.RxBus;
import com.dorrezo.reader.events.SelectEvent;
import com.dorrezo.reader.ui.common.BaseFragment;
import com.dorrezo.reader.ui.profile.ProfileFragment;
import com.dorrezo.reader.ui.shelf.ShelfFragmentNew;
import com.dorrezo.reader.ui.webstore.BookStoreWebFragment;
import com.dorrezo.reader.utils.Logger;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.PrefsUtil;
import com.dorrezo.reader.widget.LimitScrollViewPager;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class ContentFragment extends BaseFragment {


    @BindView(R.id.main_view_pager)
    LimitScrollViewPager mainViewPager;

    @BindView(R.id.tab_shelf)
    RadioButton tabShelf;
    @BindView(R.id.tab_store)
    RadioButton tabStore;
    @BindView(R.id.tab_category)
    RadioButton tabCategory;
    @BindView(R.id.tab_profile)
    RadioButton tabProfile;
    @BindView(R.id.tabs_rg)
    RadioGroup tabsRg;
    @BindView(R.id.ll_tabs)
    LinearLayout llTabs;

    @BindView(R.id.ll_manage_book_shelf_actions)
    LinearLayout llManageBookShelfActions;
    @BindView(R.id.tv_delete)
    TextView tvDelete;


    /**
     * Set in onCreate only when the host activity implements the interface, yet onStart calls it
     * without a check, so the host must implement it.
     */
    FragmentSelectedListener selectedFragmentListener;
    final int initialTab = 0;
    /**
     * Its length, four, sets both the page count and the off-screen limit; only entries 0 and 3
     * are instantiated from the class, since getItem builds pages 1 and 2 from URLs.
     */
    private Class[] fragmentClasses = new Class[]{ShelfFragmentNew.class, BookStoreWebFragment.class, BookStoreWebFragment.class, ProfileFragment.class};
    TabPagerAdapter pagerAdapter;

    public interface FragmentSelectedListener {
        void setSelectedFragment(BaseFragment fragment);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof FragmentSelectedListener) {
            this.selectedFragmentListener = (FragmentSelectedListener) getActivity();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout params are not taken from container; the
        // view fields are bound right after.
        View view = inflater.inflate(R.layout.fragment_content, null);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView has bound the views that initPager and the delete button need.
        initPager();
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RxBus.getInstance().post(new DeleteEvent());
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        selectedFragmentListener.setSelectedFragment(this);

    }

    @Override
    protected void initData() {
        super.initData();
        // An AnnouncementEvent selects the page at its position, through the same path as a tab
        // click.
        Subscription subscription = RxBus.getInstance().toObservable(1, AnnouncementEvent.class).subscribe(new Action1<AnnouncementEvent>() {
            @Override
            public void call(AnnouncementEvent event) {
                selectTab(event.position);
            }
        });

        subscriptions.add(subscription);
        Subscription subscriptionSelect = RxBus.getInstance()
                .toObservable(1, SelectEvent.class)
                .subscribe(new Action1<SelectEvent>() {
                    @Override
                    public void call(SelectEvent event) {

                        // the bottom tabs and the shelf management actions are shown alternately
                        llTabs.setVisibility(event.visibility);
                        // For example visibility GONE hides the tabs and shows the management bar;
                        // VISIBLE does the reverse. Delete is enabled per event.
                        if (event.visibility != View.VISIBLE) {
                            llManageBookShelfActions.setVisibility(View.VISIBLE);
                        } else {
                            llManageBookShelfActions.setVisibility(View.GONE);
                        }
                        tvDelete.setEnabled(event.deleteEnabled);
                    }
                });
        subscriptions.add(subscriptionSelect);
    }

    private void initPager() {
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        mainViewPager.setAdapter(pagerAdapter);
        // A limit of four covers the other three pages, so every page stays alive and switching
        // never rebuilds one.
        mainViewPager.setOffscreenPageLimit(fragmentClasses.length);
        mainViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // currentTab starts at -1, so this first call ends no page, highlights the shelf and posts
        // BottomBarEvent(0).
        selectTab(initialTab);
    }

    class TabPagerAdapter extends FragmentStatePagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        /**
         * Positions 0 and 3 come from fragmentClasses; 1 loads the store URL, BOY_STORE when the
         * default_tab_store preference is empty and GIRL_STORE for any other value; 2 loads the
         * category URL. Any other position returns null.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {

                case 0:
                case 3:
                    fragment = Fragment.instantiate(getActivity(), fragmentClasses[position].getName(), null);


                    break;

                case 1:
                    String url = NetworkUtils.UrlConstants.BOY_STORE;

                    String value = PrefsUtil.get(getContext(), "default_tab_store", "");

                    if (!TextUtils.isEmpty(value)) {
                        url = NetworkUtils.UrlConstants.GIRL_STORE;
                    }

                    fragment = BookStoreWebFragment.newInstance(url, "");
                    break;
                case 2:
                    fragment = BookStoreWebFragment.newInstance(NetworkUtils.UrlConstants.categoryUrl, "");
                    break;
            }
            return fragment;

        }

        @Override
        public int getCount() {
            return fragmentClasses.length;
        }
    }

    /**
     * Index of the highlighted tab; -1 until the first selectTab.
     */
    int currentTab = -1;

    @OnClick({R.id.tab_store, R.id.tab_category, R.id.tab_profile, R.id.tab_shelf, R.id.tabs_rg})
    public void onClick(View view) {
        // tabs_rg also routes here but has no case, so clicking the group leaves the tab
        // unchanged.
        switch (view.getId()) {
            case R.id.tab_shelf:
                selectTab(0);
                break;
            case R.id.tab_store:
                selectTab(1);
                break;
            case R.id.tab_category:
                selectTab(2);

                break;
            case R.id.tab_profile:
                selectTab(3);
                break;
        }
    }

    private void selectTab(int i) {
        // Selecting the current tab does nothing. Otherwise analytics ends the old page, skipped
        // while currentTab is -1, and all four buttons are cleared before one is set.
        if (i != currentTab) {
            switch (currentTab) {
                case 0:
                    PageAnalytics.onPageEnd("");
                    break;
                case 1:
                    PageAnalytics.onPageEnd("");
                    break;
                case 2:
                    PageAnalytics.onPageEnd("");
                    break;
                case 3:
                    PageAnalytics.onPageEnd("");
                    break;
            }
            // Updated before setCurrentItem, because the pager's onPageSelected calls back into
            // selectTab with the same index, which then returns at the check above.
            currentTab = i;
            tabShelf.setSelected(false);
            tabStore.setSelected(false);
            tabCategory.setSelected(false);
            tabProfile.setSelected(false);
            switch (i) {
                case 0:
                    tabShelf.setSelected(true);
                    RxBus.getInstance().post(new BottomBarEvent(0));
                    PageAnalytics.onPageStart("");
                    break;
                case 1:
                    tabStore.setSelected(true);
                    PageAnalytics.onPageStart("");
                    break;
                case 2:
                    tabCategory.setSelected(true);
                    PageAnalytics.onPageStart("");
                    break;
                case 3:
                    tabProfile.setSelected(true);
                    RxBus.getInstance().post(new BottomBarEvent(3));
                    PageAnalytics.onPageStart("");
                    break;
            }
            // Passing false jumps straight to the page without the scroll animation.
            mainViewPager.setCurrentItem(i, false);
        }
    }

    /**
     * Back on any page but the shelf returns to the shelf and is consumed. On the shelf, the page
     * already held at position 0 is fetched with instantiateItem and decides; false lets the
     * caller handle back.
     */
    @Override
    public boolean shouldInterceptBack() {
        boolean flag = false;
        if (mainViewPager.getCurrentItem() != 0) {
            selectTab(0);
            return true;
        } else {
            if (pagerAdapter.instantiateItem(mainViewPager, 0) instanceof ShelfFragmentNew) {
                flag = ((ShelfFragmentNew) pagerAdapter.instantiateItem(mainViewPager, 0)).shouldInterceptBack();
            } else {
                Logger.getInstance().log("content back");
            }
            return flag;
        }


    }

    /**
     * Announcements go to the shelf page, which instantiateItem returns if held or else creates;
     * they are dropped if position 0 is not a ShelfFragmentNew.
     */
    public void showAnnouncements(List<AppConfResponse.AnnouncementBean> list) {

        if (pagerAdapter.instantiateItem(mainViewPager, 0) instanceof ShelfFragmentNew) {
           ((ShelfFragmentNew) pagerAdapter.instantiateItem(mainViewPager, 0)).showAnnouncements(list);
        }


    }
}
