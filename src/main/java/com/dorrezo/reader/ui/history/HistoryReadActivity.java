/*
 * Lists the current user's books from `BookMapper` in a `RecyclerView` through `ShelfAdapter`, and
 * shows a marquee notification bar when `App.notifyList` has entries. In normal mode, tapping a
 * book opens the reader. When the adapter's `editing` flag is set, taps toggle selection instead
 * and update the centre title count. Each toggle also posts a `SelectEvent` on `RxBus` that says
 * whether anything is still selected.
 */
package com.dorrezo.reader.ui.history;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.kong.app.book.R;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.db.BookMapper;
import com.dorrezo.reader.events.RxBus;
import com.dorrezo.reader.events.SelectEvent;
import com.dorrezo.reader.ui.common.BaseCommonActivity;
import com.dorrezo.reader.ui.read.ReadPageActivity;
import com.dorrezo.reader.ui.shelf.ShelfAdapter;
import com.dorrezo.reader.utils.UserSession;
import com.dorrezo.reader.widget.MarqueeButton;

public class HistoryReadActivity extends BaseCommonActivity {
    LinearLayoutManager layoutManager;
    ShelfAdapter adapter;

    @BindView(R.id.btn_notify) MarqueeButton btnNotify;
    @BindView(R.id.ll_notify) LinearLayout llNotify;
    @BindView(R.id.fl_notify) FrameLayout flNotify;
    @BindView(R.id.rv_behavior) RecyclerView mRecyclerView;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_history_read);
        // Binding has to happen before `updateNotifyBar`, which uses `llNotify` and `btnNotify`.
        ButterKnife.bind(this);
        updateNotifyBar();
        tvLeftTitle.setText("最近浏览");
        ibLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                scrollToFinishActivity();
            }
        });
        setupList();
    }

    private void setupList() {
        // The manager, adapter and listener are created only once. A later call skips straight to
        // reloading the books.
        if (adapter == null) {
            layoutManager = new LinearLayoutManager(this);
            layoutManager.setSmoothScrollbarEnabled(true);
            mRecyclerView.setLayoutManager(layoutManager);
            // The list's own size does not depend on its content, which lets `RecyclerView` skip
            // relayout when items change.
            mRecyclerView.setHasFixedSize(true);

            adapter = new ShelfAdapter(this, R.layout.item_shelf_book);
            adapter.setListener(new ShelfAdapter.OnBookActionListener() {
                @Override public void onItemClick(int pos) {
                    if (adapter.editing) {
                        // Selection is keyed by position as a string, with the book id as the
                        // value. For example, a tap on position 2 adds key "2", and a second tap
                        // removes it.
                        if (adapter.checkedItems.containsKey(String.valueOf(pos))) {
                            adapter.checkedItems.remove(String.valueOf(pos));
                        } else {
                            adapter.checkedItems.put(String.valueOf(pos), adapter.getBook(pos).getBookId());
                        }
                        tvCenterTitle.setText("已选(" + adapter.checkedItems.size() + ")");
                        adapter.notifyDataSetChanged();
                        if (adapter.checkedItems.size() > 0) {
                            // The first argument is always `View.GONE`. The flag is true while at
                            // least one book is selected and false once the last is cleared.
                            RxBus.getInstance().post(new SelectEvent(View.GONE, true));
                        } else {
                            RxBus.getInstance().post(new SelectEvent(View.GONE, false));
                        }
                    } else {
                        // Opens the reader for the tapped book's id with request code 1001.
                        startActivityForResult(ReadPageActivity.newIntent(context, adapter.getBook(pos).getBookId()), 1001);
                    }
                }

                @Override public void onItemLongClick(int pos) {
                }
            });
            mRecyclerView.setAdapter(adapter);
        }

        // Runs on every call, so calling `setupList` again refreshes the list for `UserSession`'s
        // current user.
        adapter.setBooks(BookMapper.queryBooks(UserSession.getUserId()));
    }

    private void updateNotifyBar() {
        // A null or empty list hides the bar. Otherwise the bar is shown and the marquee is fed
        // the list and started.
        if (App.notifyList == null || App.notifyList.isEmpty()) {
            hideNotify();
        } else {
            showNotify();
            btnNotify.setMdata(App.notifyList);
            btnNotify.startMarquee();
        }
    }

    private void hideNotify() {
        llNotify.setVisibility(View.GONE);
    }

    private void showNotify() {
        llNotify.setVisibility(View.VISIBLE);
    }

    @Override public String getPageName() {
        return "最近浏览";
    }
}
