/*
 * Feeds a RecyclerView with BookInfo rows, each inflated from item_shelf_book and shown with a
 * select mark instead of status, progress or time. setBooks replaces the backing list and
 * refreshes. onBindViewHolder goes through bindItem, which loads a cached cover file or starts
 * DownLoadCoverService to fetch it, fills in title and author, and reflects checkedItems. Clicks
 * and long clicks are passed to the ItemActionListener by position, so the selection state is left
 * to the caller that fills checkedItems.
 */
package com.dorrezo.reader.ui.autobuy;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.kong.app.book.R;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.db.BookInfo;
import com.dorrezo.reader.service.DownLoadCoverService;
import com.dorrezo.reader.utils.DensityUtil;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.ImageLoader;
import com.dorrezo.reader.utils.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AutoBuyListAdapter extends RecyclerView.Adapter
{
    /**
     * May be null; clicks and long clicks are then ignored.
     */
    public ItemActionListener listener;
    public boolean editMode = false;
    public Context context;
    public int viewType;
    List<BookInfo> books;
    /**
     * Selected rows keyed by position as a decimal string, so position 3 is "3"; bindItem only
     * checks whether the key exists, never the value. removeBook does not touch this map.
     */
    public HashMap<String, String> checkedItems;
    int coverWidth;
    int coverHeight;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The cast holds because onCreateViewHolder returns this adapter's ViewHolder.
        bindItem((ViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return inflateViewHolder(parent,viewType);
    }

    public interface ItemActionListener
    {
        void onItemClick(int position);

        void onItemLongClick(int position);
    }

    public AutoBuyListAdapter(Context context,int viewType)
    {
        this.context = context;
        this.viewType=viewType;
        books = new ArrayList<>();
        checkedItems = new HashMap<>();
        // Cover decode size, 60 by 80 dp converted to pixels once here and passed to every cached
        // cover load.
        coverWidth=DensityUtil.dp2px(context,60.0F);
        coverHeight=DensityUtil.dp2px(context,80.0F);
    }

    public void setItemListener(ItemActionListener listener)
    {
        this.listener = listener;
    }

    public void setBooks(List<BookInfo> list)
    {
        // Copies the given list into the adapter's own list, so later changes to the caller's list
        // are not shown until setBooks runs again; a null list throws at addAll.
        books.clear();
        books.addAll(list);
        notifyDataSetChanged();
    }


    public void removeBook(int position)
    {
        // Out-of-range positions are ignored. The full refresh rebinds every row, so the click
        // handlers pick up their shifted positions.
        if (position>=0&&position<=books.size()-1){
            books.remove(position);
            notifyDataSetChanged();
        }
    }

    public BookInfo getBook(int position)
    {
        // Returns null for any position outside 0 to size minus 1, which bindItem uses to skip
        // binding.
        return books!=null&&position>=0&&position<=books.size()-1?books.get(position):null;
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType)
    {
        // viewType is ignored and every row uses the same layout; parent is passed only for layout
        // params, not attached.
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shelf_book, parent, false);
        return new ViewHolder(v);
    }


    public class ViewHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.iv_cover)public ImageView ivCover;
        @BindView(R.id.tv_name)public TextView tvName;
        @BindView(R.id.tv_update)public TextView tvUpdate;
        @BindView(R.id.tv_progress)public TextView tvProgress;
        @BindView(R.id.tv_author)public TextView tvAuthor;
        @BindView(R.id.tv_book_status)public TextView tvBookStatus;
        @BindView(R.id.tv_time)public TextView tvTime;
        @BindView(R.id.tv_last_chapter_title)public TextView tvLastChapterTitle;
        @BindView(R.id.fl_select_flag)public FrameLayout flSelectFlag;
        @BindView(R.id.iftv_item_uncheck)public TextView iftvItemUnCheck;
        @BindView(R.id.iftv_item_checked)public TextView iftvItemChecked;
        public View rootView;

        public ViewHolder(View v)
        {
            super(v);
            rootView=v;
            ButterKnife.bind(this,v);
        }
    }

    public void bindItem(final ViewHolder holder, final int position)
    {
        if (getBook(position)!=null){
            BookInfo book = getBook(position);

            // The cache path is cacheDir plus the book id plus ".cover", so id 42 gives cacheDir +
            // "42.cover"; the download service receives the same id as its "bookId" extra.
            File destFile = new File(StoragePaths.cacheDir + book.getBookId() + ".cover");
            if (FileUtils.isFileExists(destFile)){
                ImageLoader.loadFile(destFile, holder.ivCover,coverWidth,coverHeight);
            }else {
                // No cached cover: start downloading it and show the default cover meanwhile
                if (!TextUtils.isEmpty(book.getCoverUrl())){
                    // Each bind of a row whose cover file is still missing starts the service
                    // again.
                    Intent intent = new Intent(context, DownLoadCoverService.class);
                    intent.putExtra("url", book.getCoverUrl());
                    intent.putExtra("bookId", book.getBookId());
                    context.startService(intent);
                    ImageLoader.loadResource(App.getInstance().getApplicationContext(), R.mipmap.ic_default_book_cover, holder.ivCover);
                }else {
                    ImageLoader.loadResource(App.getInstance().getApplicationContext(), R.mipmap.ic_default_book_cover, holder.ivCover);
                }
            }

            if (!TextUtils.isEmpty(book.getBookName())) {
                holder.tvName.setText(book.getBookName());
            } else {
                // An empty or null name falls back to a fixed placeholder text; the author below
                // does the same.
                holder.tvName.setText("未知书名");
            }
            if (!TextUtils.isEmpty(book.getAuthor())) {
                holder.tvAuthor.setText(book.getAuthor());
            } else {
                holder.tvAuthor.setText("未知作者");
            }

            // Set on every bind because holders are recycled: these four views are always hidden
            // and the select frame is always shown.
            holder.tvBookStatus.setVisibility(View.GONE);
            holder.tvUpdate.setVisibility(View.GONE);
            holder.tvProgress.setVisibility(View.GONE);
            holder.tvTime.setVisibility(View.GONE);

            holder.flSelectFlag.setVisibility(View.VISIBLE);

            // Exactly one of the two marks is visible: the checked one when this position's key is
            // present.
            if (checkedItems.get(String.valueOf(position))!=null){
                holder.iftvItemUnCheck.setVisibility(View.GONE);
                holder.iftvItemChecked.setVisibility(View.VISIBLE);
            }else {
                holder.iftvItemUnCheck.setVisibility(View.VISIBLE);
                holder.iftvItemChecked.setVisibility(View.GONE);
            }

            // The listeners capture position at bind time and stay in step because setBooks and
            // removeBook refresh all rows.
            holder.rootView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (listener!=null){
                        listener.onItemClick(position);
                    }
                }
            });

            holder.rootView.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    if (listener!=null){
                        listener.onItemLongClick(position);
                    }
                    // Returning true consumes the long press, so no normal click follows it.
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount()
    {
        // The row count is the backing list's size, which is 0 until setBooks is called.
        return books.size();
    }


}
