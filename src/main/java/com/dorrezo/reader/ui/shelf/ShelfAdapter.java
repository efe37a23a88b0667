/*
 * Shows books as RecyclerView rows with a cover, name, author, and either reading progress or an
 * update marker, plus a selection flag in edit mode. setBooks and setEditing change the adapter's
 * own state and then call notifyDataSetChanged, so bindItem runs again for each visible row.
 * Selection is read from checkedItems, which is keyed by the row position as a string and is
 * filled from outside through the public field. Clicks and long clicks are passed on by position
 * to an optional OnBookActionListener. When a cover is not cached but has a URL, bindItem starts
 * DownLoadCoverService.
 */
package com.dorrezo.reader.ui.shelf;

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
import com.dorrezo.reader.db.Book;
import com.dorrezo.reader.service.DownLoadCoverService;
import com.dorrezo.reader.utils.DensityUtil;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.ImageLoader;
import com.dorrezo.reader.utils.StoragePaths;
import com.dorrezo.reader.utils.TimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShelfAdapter extends RecyclerView.Adapter {
   /**
    * May be null; the click handlers check it before forwarding.
    */
   public ShelfAdapter.OnBookActionListener listener;
   public Context context;
   List<Book> books;
   /**
    * Only a non-null value under a key counts as checked. Position 5 is looked up as "5", and a
    * key mapped to null reads as unchecked.
    */
   public HashMap<String, String> checkedItems;
   public int viewType;
   public boolean editing = false;
   /**
    * Cover size in pixels for 60x80 dp, worked out once in the constructor and passed to
    * ImageLoader.loadFile.
    */
   int coverWidth;
   int coverHeight;
   
   public ShelfAdapter(Context context, int viewType) {
      this.context = context;
      this.viewType = viewType;
      // The adapter owns this list. setBooks copies elements into it, so later changes to the
      // caller's list show only after the next setBooks.
      this.books = new ArrayList<>();
      this.checkedItems = new HashMap<>();
      this.coverWidth = DensityUtil.dp2px(context, 60.0F);
      this.coverHeight = DensityUtil.dp2px(context, 80.0F);
   }

   public void setListener(ShelfAdapter.OnBookActionListener listener) {
      this.listener = listener;
   }

   public void setBooks(List<Book> list) {
      this.books.clear();
      this.books.addAll(list);
      this.notifyDataSetChanged();
   }

   public Book getBook(int position) {
      // Out-of-range positions return null rather than throwing. With 3 books, position 3 or -1
      // gives null.
      return this.books != null && position >= 0 && position <= this.books.size() - 1?this.books.get(position):null;
   }

   public boolean getEditing() {
      return this.editing;
   }

   /**
    * Leaving edit mode drops every selection; entering it keeps whatever checkedItems already
    * holds.
    */
   public void setEditing(boolean editing) {
      this.editing = editing;
      if(!this.editing) {
         this.checkedItems.clear();
      }

      this.notifyDataSetChanged();
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      this.bindItem((ViewHolder)holder, position);
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
      return this.inflateViewHolder(parent, type);
   }

   /**
    * attachToRoot is false because RecyclerView adds the row view itself.
    */
   public ShelfAdapter.ViewHolder inflateViewHolder(ViewGroup parent, int type) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shelf_book, parent, false);
      return new ShelfAdapter.ViewHolder(view);
   }

   /**
    * Positions with no book are skipped entirely. Otherwise every view is set on each branch,
    * because holders are reused between rows.
    */
   public void bindItem(final ShelfAdapter.ViewHolder holder, final int position) {
      if(this.getBook(position) != null) {
         Book book = this.getBook(position);
         // The path is built by plain concatenation: bookId 42 gives cacheDir + "42.cover".
         File coverFile = new File(StoragePaths.cacheDir + book.getBookId() + ".cover");
         if(FileUtils.isFileExists(coverFile)) {
            ImageLoader.loadFile(coverFile, holder.ivCover, this.coverWidth, this.coverHeight);
         } else if(!TextUtils.isEmpty(book.getCoverUrl())) {
            // no cached cover yet: fetch it in the background and show the default meanwhile
            Intent intent = new Intent(this.context, DownLoadCoverService.class);
            // The service gets the URL and book id. Each bind while the file is still missing
            // starts it again, and the default cover is shown meanwhile.
            intent.putExtra("url", book.getCoverUrl());
            intent.putExtra("bookId", book.getBookId());
            this.context.startService(intent);
            ImageLoader.loadResource(App.getInstance().getApplicationContext(), R.mipmap.ic_default_book_cover, holder.ivCover);
         } else {
            ImageLoader.loadResource(App.getInstance().getApplicationContext(), R.mipmap.ic_default_book_cover, holder.ivCover);
         }

         if(!TextUtils.isEmpty(book.getBookName())) {
            holder.tvName.setText(book.getBookName());
         } else {
            holder.tvName.setText("");
         }

         if(!TextUtils.isEmpty(book.getAuthor())) {
            holder.tvAuthor.setText(book.getAuthor());
         } else {
            holder.tvAuthor.setText("");
         }

         // Type 1 rows never show the update marker. The time shows only when progress is
         // non-empty and lastReadTime is positive.
         if(book.getBookType().longValue() == 1L) {
            holder.tvBookStatus.setText("");
            holder.tvUpdate.setVisibility(View.GONE);
            holder.tvProgress.setVisibility(View.VISIBLE);
            if(TextUtils.isEmpty(book.getReadProgress())) {
               holder.tvProgress.setText("");
               holder.tvTime.setVisibility(View.GONE);
               holder.tvTime.setText("");
               holder.tvLastChapterTitle.setText("");
            } else {
               holder.tvProgress.setText("" + book.getReadProgress());
               if(!TextUtils.isEmpty(book.getLastReadChapterTitle())) {
                  holder.tvLastChapterTitle.setText("" + book.getLastReadChapterTitle());
               } else {
                  holder.tvLastChapterTitle.setText("");
               }

               if(book.getLastReadTime() > 0L) {
                  holder.tvTime.setVisibility(View.VISIBLE);
                  // Both arguments are in seconds: lastReadTime is compared against the current
                  // milliseconds divided by 1000.
                  holder.tvTime.setText(TimeUtils.formatTimeSpan(book.getLastReadTime().longValue(), System.currentTimeMillis() / 1000L));
               } else {
                  holder.tvTime.setVisibility(View.GONE);
                  holder.tvTime.setText("");
               }
            }
         } else {
            holder.tvBookStatus.setText("");
            // For other types, a missing progress or a pending update shows the update marker and
            // the latest chapter title instead of the last-read one.
            if(TextUtils.isEmpty(book.getReadProgress()) || book.hasUpdate()) {
               holder.tvUpdate.setVisibility(View.VISIBLE);
               holder.tvProgress.setVisibility(View.GONE);
               holder.tvTime.setVisibility(View.GONE);
               holder.tvTime.setText("");
               if(!TextUtils.isEmpty(book.getLatestChapterTitle())) {
                  holder.tvLastChapterTitle.setText("" + book.getLatestChapterTitle());
               } else {
                  holder.tvLastChapterTitle.setText("");
               }
            } else {
               holder.tvUpdate.setVisibility(View.GONE);
               holder.tvProgress.setVisibility(View.VISIBLE);
               holder.tvProgress.setText("" + book.getReadProgress());
               if(!TextUtils.isEmpty(book.getLastReadChapterTitle())) {
                  holder.tvLastChapterTitle.setText("" + book.getLastReadChapterTitle());
               } else {
                  holder.tvLastChapterTitle.setText("");
               }

               // Unlike type 1, this branch shows the time without checking that lastReadTime is
               // positive.
               holder.tvTime.setVisibility(View.VISIBLE);
               holder.tvTime.setText(TimeUtils.formatTimeSpan(book.getLastReadTime().longValue(), System.currentTimeMillis() / 1000L));
            }
         }

         // This must come after the branches above, because it overrides the visibility they just
         // set.
         if(this.editing) {
            holder.tvUpdate.setVisibility(View.GONE);
            holder.tvProgress.setVisibility(View.GONE);
            holder.tvTime.setVisibility(View.GONE);
         }

         if(this.editing) {
            holder.flSelectFlag.setVisibility(View.VISIBLE);
         } else {
            holder.flSelectFlag.setVisibility(View.GONE);
         }

         // Both icons are set on every bind, so a reused holder cannot keep another row's check
         // state.
         if(this.checkedItems.get(String.valueOf(position)) != null) {
            holder.iftvItemUnCheck.setVisibility(View.GONE);
            holder.iftvItemChecked.setVisibility(View.VISIBLE);
         } else {
            holder.iftvItemUnCheck.setVisibility(View.VISIBLE);
            holder.iftvItemChecked.setVisibility(View.GONE);
         }

         // Listeners are replaced on each bind and capture the position from this bind.
         holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               if(ShelfAdapter.this.listener != null) {
                  ShelfAdapter.this.listener.onItemClick(position);
               }

            }
         });
         holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
               if(ShelfAdapter.this.listener != null) {
                  ShelfAdapter.this.listener.onItemLongClick(position);
               }

               // Returning true consumes the long press, so onItemClick does not also fire.
               return true;
            }
         });
      }
   }

   @Override
   public int getItemCount() {
      return this.books.size();
   }

   /**
    * Both callbacks receive the position that was current when the row was last bound.
    */
   public interface OnBookActionListener {
      void onItemClick(int position);

      void onItemLongClick(int position);
   }

   /**
    * An inner class, so each holder keeps a reference to its adapter. The annotated fields are
    * filled by the generated view binder when ButterKnife.bind runs in the constructor.
    */
   public class ViewHolder extends RecyclerView.ViewHolder {
      @BindView(R.id.iv_cover)
      public ImageView ivCover;
      @BindView(R.id.tv_name)
      public TextView tvName;
      @BindView(R.id.tv_update)
      public TextView tvUpdate;
      @BindView(R.id.tv_progress)
      public TextView tvProgress;
      @BindView(R.id.tv_author)
      public TextView tvAuthor;
      @BindView(R.id.tv_book_status)
      public TextView tvBookStatus;
      @BindView(R.id.tv_time)
      public TextView tvTime;
      @BindView(R.id.tv_last_chapter_title)
      public TextView tvLastChapterTitle;
      @BindView(R.id.fl_select_flag)
      public FrameLayout flSelectFlag;
      @BindView(R.id.iftv_item_uncheck)
      public TextView iftvItemUnCheck;
      @BindView(R.id.iftv_item_checked)
      public TextView iftvItemChecked;
      /**
       * The whole item view; bindItem attaches the click and long-click listeners here.
       */
      public View rootView;

      public ViewHolder(View view) {
         super(view);
         this.rootView = view;
         ButterKnife.bind(this, view);
      }
   }
}
