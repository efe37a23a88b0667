/*
 * Lists the books set to auto-buy and lets the user cancel it for the ones they select. onCreate
 * sets up the buttons and calls loadList, which builds the adapter once and asks AutoBuyPresenter
 * for the list. autoBuyListSuccess and autoBuyListError then close the loading dialog and choose
 * which panel shows. Tapping a row toggles it in the adapter's checkedItems map, whose key is the
 * row position as a string and whose value is the book id. The cancel button sends the selected
 * ids to the presenter, and cancleAutoBuySuccess removes the selected rows.
 */
package com.dorrezo.reader.ui.autobuy;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.kong.app.book.R;
import com.dorrezo.reader.db.BookInfo;
import com.dorrezo.reader.ui.common.BaseCommonActivity;
import com.dorrezo.reader.utils.IdParser;
import com.dorrezo.reader.utils.LoadingDialog;
import com.dorrezo.reader.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 自动购买页面
 */
public class AutoBuyListActivity extends BaseCommonActivity {
    @BindView(R.id.rv_auto_buy_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_empty)
    TextView tvEmpty;
    @BindView(R.id.btn_cancel)
    Button btnCancel;
    @BindView(R.id.ll_content)
    LinearLayout llContent;
    @BindView(R.id.llError)
    LinearLayout llError;
    @BindView(R.id.btnRetry)
    Button btnRetry;
    @BindView(R.id.btnGo2BookShelf)
    Button btnGo2BookShelf;
    /**
     * Stays null until the first loadList runs, and the cancel handler checks for that.
     */
    AutoBuyListAdapter adapter;
    LinearLayoutManager layoutManager;
    AutoBuyPresenter presenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_autobuy);
        ButterKnife.bind(this);
        tvLeftTitle.setText("\u81ea\u52a8\u8d2d\u4e70");
        // Hidden but still takes up its layout space.
        btnGo2BookShelf.setVisibility(View.INVISIBLE);
        ibLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToFinishActivity();
            }
        });
        tvLeftTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToFinishActivity();
            }
        });
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
        // The error panel starts visible and only autoBuyListSuccess hides it; autoBuyListError
        // does not change it, so retry stays reachable after a failed load.
        llError.setVisibility(View.VISIBLE);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // With no list or nothing selected, the cancel button hides itself, until a row
                // is tapped, and sends no request.
                if (adapter == null || adapter.getItemCount() == 0 || adapter.checkedItems.isEmpty()) {
                    v.setVisibility(View.GONE);
                    return;
                }
                // Only the book ids are sent, and the position keys stay in the map so
                // cancleAutoBuySuccess can find the rows to remove.
                Iterator<Map.Entry<String, String>> entries = adapter.checkedItems.entrySet().iterator();
                List<String> bookIds = new ArrayList<>();
                while (entries.hasNext()) {
                    Map.Entry<String, String> entry = entries.next();
                    bookIds.add(entry.getValue());
                }
                // Whichever cancel callback runs dismisses this dialog.
                LoadingDialog.getInstance().show("\u6b63\u5728\u53d6\u6d88\u81ea\u52a8\u8d2d\u4e70...", AutoBuyListActivity.this, false);
                presenter.cancelAutoBuy(bookIds);
            }
        });
        // Created before loadList, which calls it.
        presenter = new AutoBuyPresenter(this);
        loadList();
    }

    @Override
    public String getPageName() {
        return "\u81ea\u52a8\u8d2d\u4e70";
    }

    private void reload() {
        loadList();
    }

    private void loadList() {
        // The list setup runs only once; a retry reuses the adapter and only asks for the data
        // again.
        if (adapter == null) {
            layoutManager = new LinearLayoutManager(this);
            layoutManager.setSmoothScrollbarEnabled(true);
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setHasFixedSize(true);
            adapter = new AutoBuyListAdapter(this, R.layout.item_shelf_book);
            adapter.setItemListener(new AutoBuyListAdapter.ItemActionListener() {
                @Override
                public void onItemClick(int position) {
                    // Example: tapping row 2, whose book has id b7, stores "2" mapped to "b7";
                    // tapping row 2 again removes that entry.
                    if (adapter.checkedItems.containsKey(String.valueOf(position))) {
                        adapter.checkedItems.remove(String.valueOf(position));
                    } else {
                        adapter.checkedItems.put(String.valueOf(position), adapter.getBook(position).getBookId());
                    }
                    // The whole list is redrawn so the checked state shows. The cancel button is
                    // shown again because it may have hidden itself when pressed with nothing
                    // selected.
                    adapter.notifyDataSetChanged();
                    btnCancel.setVisibility(View.VISIBLE);
                }

                @Override
                public void onItemLongClick(int position) {

                }
            });
            mRecyclerView.setAdapter(adapter);
        }
        LoadingDialog.getInstance().show("\u6b63\u5728\u52a0\u8f7d...", this, true);
        presenter.loadAutoBuyList();
    }

    /**
     * 取消自动购买失败
     */
    public void cancleAutoBuyError(String msg) {
        LoadingDialog.getInstance().dismiss();
        ToastUtil.getInstance().show(msg);
    }

    /**
     * 取消自动购买成功
     */
    public void cancleAutoBuySuccess(String msg) {
        LoadingDialog.getInstance().dismiss();
        ToastUtil.getInstance().show(msg);
        // With nothing selected there are no rows to remove, and only the toast is shown.
        if (adapter.checkedItems.isEmpty()) return;
        List<String> bookIndexes = new ArrayList<>();
        Iterator<Map.Entry<String, String>> entries = adapter.checkedItems.entrySet().iterator();
        List<String> bookIds = new ArrayList<>();
        while (entries.hasNext()) {
            Map.Entry<String, String> entry = entries.next();
            bookIds.add(entry.getValue());
            bookIndexes.add(entry.getKey());
        }

        // Each selected key is removed from the map, and its row is removed at the position parsed
        // from the key, the highest position first so the lower ones do not shift.
        Collections.sort(bookIndexes, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                // Compares the positions IdParser.toInt gives for the two keys, larger first, so
                // keys "1", "10" and "3" are handled as 10, 3, 1, where a plain string order would
                // put "3" before "10".
                return IdParser.toInt(b) - IdParser.toInt(a);
            }
        });
        for (String key : bookIndexes) {
            adapter.checkedItems.remove(key);
            int index = IdParser.toInt(key);
            adapter.removeBook(index);
        }
        // When the last row is removed, the empty text takes the place of the content panel, just
        // as it does after an empty load.
        if (adapter.getItemCount() == 0) {
            tvEmpty.setVisibility(View.VISIBLE);
            llContent.setVisibility(View.GONE);
        }
    }

    /**
     * 成功获取自动购买列表
     */
    public void autoBuyListSuccess(List<BookInfo> books) {
        LoadingDialog.getInstance().dismiss();
        // Which panel shows depends only on whether the list is empty, and the error panel is
        // hidden in both cases; the cancel button is shown again for a list with books in it.
        if (books.isEmpty()) {
            tvEmpty.setVisibility(View.VISIBLE);
            llContent.setVisibility(View.GONE);
        } else {
            tvEmpty.setVisibility(View.GONE);
            llContent.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.VISIBLE);
        }
        llError.setVisibility(View.GONE);
        // Runs for an empty list too, so any old rows are replaced.
        adapter.setBooks(books);
    }




    /**
     * 获取自动购买列表失败
     */
    public void autoBuyListError() {
        LoadingDialog.getInstance().dismiss();
        ToastUtil.getInstance().show("\u52a0\u8f7d\u5931\u8d25" );
        // Only the content panel is hidden here; the empty text keeps whatever state it had
        // before.
        llContent.setVisibility( View.GONE);
    }

}
