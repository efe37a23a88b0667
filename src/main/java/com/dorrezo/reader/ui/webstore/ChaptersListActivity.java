/*
 * Shows a book's chapter list and opens the reader at a tapped chapter. onCreate reads bookId and
 * asks the presenter to check for book updates. The presenter's callbacks then drive the screen:
 * loadChapters uses the cached chapter-list file if present, or otherwise downloads it when
 * online, and downChapterListSuccess parses that file into the adapter. A tapped row becomes a
 * 1-based chapter number in selectedChapter, book info is fetched, and the success callback saves
 * a reading record for that chapter before starting ReadPageActivity. sortDescending,
 * selectedChapter and adapter are shared between the click handlers and these callbacks.
 */
package com.dorrezo.reader.ui.webstore;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.kong.app.book.R;
import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.response.ChapterResponse;
import com.dorrezo.reader.db.BookInfo;
import com.dorrezo.reader.db.BookMapper;
import com.dorrezo.reader.ui.common.BaseCommonActivity;
import com.dorrezo.reader.ui.read.ChapterCache;
import com.dorrezo.reader.ui.read.ReadPageActivity;
import com.dorrezo.reader.utils.AccountUtils;
import com.dorrezo.reader.utils.DensityUtil;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.UserSession;
import com.dorrezo.reader.widget.CustomSwipeToRefresh;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 目录
 */
public class ChaptersListActivity extends BaseCommonActivity implements BookOpenView {

	@BindView(R.id.lv_chapters)
	ListView lvChapters;

	/**
	 * Read from the intent extra; a missing or empty value makes readBookIdArgument finish the
	 * screen.
	 */
	String bookId;

	@BindView(R.id.btnRetry)
	Button btnRetry;

	@BindView(R.id.btnGo2BookShelf)
	Button btnGo2BookShelf;

	@BindView(R.id.llError)
	LinearLayout llError;

	@BindView(R.id.refresh)
	CustomSwipeToRefresh refresh;

	ChapterListAdapter adapter;

	ChapterListPresenter presenter;

	FileUtils catalogReader;


	/**
	 * Flipped by the right title button and read when a new adapter is built and when a row is
	 * tapped.
	 */
	boolean sortDescending = false;

	/**
	 * 1-based chapter number in ascending order of the last tapped row; -1 until a row is tapped.
	 * getBookInfoForFreeReadSuccess stores it in the reading record.
	 */
	int selectedChapter = -1;

	BookMapper readRecord;

	/**
	 * The "bookId" extra key must match the one readBookIdArgument looks for.
	 */
	public static Intent newIntent(Context context, String bookId) {
		Intent intent = new Intent(context, ChaptersListActivity.class);
		intent.putExtra("bookId", bookId);
		return intent;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;

		setContentView(R.layout.activity_chapter_list);

		catalogReader = new FileUtils();

		// Must follow setContentView and precede initTitleBar and the lvChapters calls, because
		// the bound fields are null until then.
		ButterKnife.bind(this);

		// bookId has to be set before loadChapterList, which passes it to the presenter.
		readBookIdArgument();

		initTitleBar();

		lvChapters.setDivider(new ColorDrawable(getResources().getColor(R.color.colorc1c1c1)));
		lvChapters.setDividerHeight(DensityUtil.dp2px(this, 0.5f));

		presenter = new ChapterListPresenter(this, ApiServiceManager.getInstance());

		loadChapterList();

		// 设置下拉进度条颜色
		refresh.setColorSchemeResources(R.color.colorPrimary);
		refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshChapters();
			}
		});
	}

	/**
	 * Pull-to-refresh asks ChapterCache to clear this book's cached chapters, then restarts the
	 * whole flow from the update check.
	 */
	private void refreshChapters() {
		ChapterCache.getInstance().clearBookCache(bookId);
		loadChapterList();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 刷新已缓存章节的标题颜色
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Only starts the update check; the chapter list loads when the presenter calls
	 * checkBookUpdateSuccess, which runs loadChapters.
	 */
	private void loadChapterList() {
		presenter.checkBookUpdate(bookId);
	}

	/**
	 * Three cases: a cached list file is parsed at once, no network shows the error panel,
	 * otherwise a download starts.
	 */
	private void loadChapters() {
		File file = new File(presenter.getChapterListPath(bookId));
		// 本地有缓存
		if (file.exists()) {
			downChapterListSuccess(file.getAbsolutePath());
		} else {
			// 无网络情况
			if (!NetworkUtils.isConnected(this)) {

				showError();

			} else {
				showLoadingDialog();
				showLoadingDialog("正在加载目录...");
				// The result comes back through downChapterListSuccess or downChapterListError.
				presenter.downloadChapterList(bookId);
				hideError();
			}
		}
	}

	private void readBookIdArgument() {
		if (getIntent() != null && getIntent().hasExtra("bookId")) {
			bookId = getIntent().getStringExtra("bookId");

			if (TextUtils.isEmpty(bookId)) {
				scrollToFinishActivity();
			}
		} else {
			scrollToFinishActivity();
		}
	}

	private void initTitleBar() {
		tvLeftTitle.setText("目录");
		btnGo2BookShelf.setVisibility(View.GONE);
		ibRightButton.setVisibility(View.VISIBLE);
		ibRightButton.setImageResource(R.mipmap.ic_sort_white_24dp);
	}

	/**
	 * The same three ids are wired to this method by the view binder.
	 */
	@OnClick({R.id.ib_left_button, R.id.ib_right_button, R.id.btnRetry})
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ib_left_button:
				scrollToFinishActivity();
				break;
			case R.id.ib_right_button:
				// The flag is stored even with no adapter yet, and downChapterListSuccess applies
				// it when the list arrives.
				sortDescending = !sortDescending;
				applySortOrder(sortDescending);
				break;

			case R.id.btnRetry:
				onRetry();
				break;
		}
	}

	private void onRetry() {
		loadChapters();
	}

	public void showError() {
		llError.setVisibility(View.VISIBLE);
	}

	public void hideError() {
		llError.setVisibility(View.GONE);
	}

	private void applySortOrder(boolean sortDescending) {
		if (adapter != null) {
			adapter.setReversed(sortDescending);
			// Setting the adapter again makes the ListView rebuild its rows with the new
			// row-to-chapter mapping.
			lvChapters.setAdapter(adapter);
		}
	}

	public void downChapterListError(String errMsg) {
		// Posting queues the change on the view's UI thread, whatever thread the callback runs on.
		refresh.post(new Runnable() {
			@Override
			public void run() {
				refresh.setRefreshing(false);
			}
		});
		pdDismisLoadingDialog();
		showToast(errMsg);
		showError();
	}

	/**
	 * path points at the JSON chapter-list file, either the local cache or a fresh download.
	 */
	public void downChapterListSuccess(String path) {
		refresh.post(new Runnable() {
			@Override
			public void run() {
				refresh.setRefreshing(false);
			}
		});
		pdDismisLoadingDialog();
		File file = new File(path);
		List<ChapterResponse> list;
		Gson gson = new Gson();
		try {
			String json = FileUtils.readFile(file);
			list = gson.fromJson(json, new TypeToken<List<ChapterResponse>>() {
			}.getType());
			// Gson reads an empty file as null; it is dropped as an unreadable one is.
			if (list == null) {
				throw new JsonParseException("empty chapter list");
			}
		} catch (Exception e) {
			Answers.getInstance().logCustom(new CustomEvent("catalogue").putCustomAttribute("bookId", bookId));
			// An empty list still gets an adapter, so the list shows blank rows behind the error
			// panel.
			list = Collections.emptyList();
			// An unreadable list is dropped, so that a retry downloads it again.
			file.delete();
			showError();
		}

		// Each load shows the list it read, in the order chosen.
		adapter = new ChapterListAdapter(ChaptersListActivity.this, list, R.layout.item_catalog, bookId);
		// Set before setAdapter so the first layout already uses the chosen order.
		adapter.setReversed(sortDescending);
		lvChapters.setAdapter(adapter);
		lvChapters.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 倒序时换算为正序的章节号
				if (!sortDescending) {
					// Ascending: row 0 is chapter 1.
					selectedChapter = position + 1;
				} else {
					// Descending with 10 chapters: row 0 is chapter 10, row 9 is chapter 1.
					selectedChapter = adapter.getCount() - (position);
				}
				showLoadingDialog("正在加载书籍...");
				// The answer arrives in getBookInfoForFreeReadSuccess or
				// getBookInfoForFreeReadError.
				presenter.getBookInfoForFreeRead(bookId);
			}
		});
	}

	/**
	 * Continues with loadChapters, so the cached list is used whenever its file exists.
	 */
	public void checkBookUpdateSuccess() {
		loadChapters();
	}

	/**
	 * Stops the spinner and then reuses the download-error path, which shows a toast and the error
	 * panel.
	 */
	public void checkBookUpdateError(String errMsg) {
		refresh.post(new Runnable() {
			@Override
			public void run() {
				refresh.setRefreshing(false);
			}
		});
		downChapterListError(errMsg);
	}

	public void getBookInfoForFreeReadError() {
		pdDismisLoadingDialog();
		showToast("获取书籍新信息失败");
	}

	/**
	 * Saves the book info, then a reading record for this book and user with selectedChapter. An
	 * existing record keeps its read progress, and a new one starts at "0.0%". Then the reader
	 * opens with request code 1001.
	 */
	public void getBookInfoForFreeReadSuccess(BookInfo bookInfo) {
		pdDismisLoadingDialog();
		BookInfo.save(bookInfo);

		List<BookMapper> list = BookMapper.queryByBookAndUser(bookId, UserSession.getUserId());
		if (!list.isEmpty()) {
			// Only the first matching record supplies the previous read progress.
			readRecord = list.get(0);
			BookMapper.save(BookMapper.create(
					bookInfo.getBookId(),
					AccountUtils.toLong(UserSession.getUserId()),
					AccountUtils.toLong(selectedChapter),
					1L,
					1L,
					1L,
					readRecord.getReadProgress(),
					System.currentTimeMillis() / 1000, "UTF-8",
					System.currentTimeMillis() / 1000, "0.0%", ""
			));
		} else {
			createDefaultRecord();
		}

		openReadPage(bookInfo.getBookId());
	}

	private void createDefaultRecord() {
		readRecord = BookMapper.create(bookId, AccountUtils.toLong(UserSession.getUserId()),
				AccountUtils.toLong(selectedChapter), 1l, 1l,
				1l, "0.0%", System.currentTimeMillis() / 1000, "UTF-8", System.currentTimeMillis() / 1000, "0.0%", "");
		BookMapper.save(readRecord);
	}

	/**
	 * 打开阅读界面
	 */
	private void openReadPage(String bookId) {
		startActivityForResult(ReadPageActivity.newIntent(this, bookId), 1001);
	}

	@Override
	public String getPageName() {
		return "书城目录";
	}

	/**
	 * Maps list rows to chapters, optionally in reverse order, and colours each title by whether
	 * ChapterCache holds that chapter.
	 */
	public static class ChapterListAdapter extends BaseAdapter {

		private Context context;

		private LayoutInflater inflater;

		private int itemLayoutId;

		private List<ChapterResponse> chapters = new ArrayList<ChapterResponse>();

		private String bookId;

		boolean showDownloaded = false;

		boolean reversed;

		/**
		 * The three colour tables each have six entries indexed by styleIndex, so styleIndex must
		 * stay within 0..5; it starts at 0.
		 */
		int[] selectedColors = {R.color.catalog_bg1_selected, R.color.catalog_bg2_selected,
				R.color.catalog_bg3_selected, R.color.catalog_bg4_selected, R.color.catalog_bg5_selected,
				R.color.catalog_bg6_selected};
		int[] downloadedColors = {R.color.catalog_bg1_downloaded, R.color.catalog_bg2_downloaded,
				R.color.catalog_bg3_downloaded, R.color.catalog_bg4_downloaded, R.color.catalog_bg5_downloaded,
				R.color.catalog_bg6_downloaded};
		int[] unDownloadedColors = {R.color.catalog_bg1_un_downloaded, R.color.catalog_bg2_un_downloaded,
				R.color.catalog_bg3_un_downloaded, R.color.catalog_bg4_un_downloaded, R.color.catalog_bg5_un_downloaded,
				R.color.catalog_bg6_un_downloaded};
		int[] priceFlagIcons = {R.mipmap.ic_price_flag1, R.mipmap.ic_price_flag2, R.mipmap.ic_price_flag3,
				R.mipmap.ic_price_flag4, R.mipmap.ic_price_flag5, R.mipmap.ic_price_flag6};

		int styleIndex;

		@Override
		public Object getItem(int position) {
			return getChapterAt(position);
		}

		public ChapterListAdapter(Context context, List<ChapterResponse> chapters, int itemLayoutId,
								  String bookId) {
			super();
			this.context = context;
			inflater = LayoutInflater.from(context);
			this.itemLayoutId = itemLayoutId;
			// The caller's list is kept by reference, so changes to it show on the next
			// notifyDataSetChanged.
			this.chapters = chapters;
			this.bookId = bookId;
		}

		@Override
		public int getCount() {
			return chapters.size();
		}

		/**
		 * getItem and getView both resolve rows here, so the reversal applies to everything the
		 * list shows.
		 */
		public ChapterResponse getChapterAt(int position) {
			if (reversed) {
				// Reversed mapping: with getCount() = 10, row 0 reads index 9 and row 9 reads
				// index 0.
				position = getCount() - 1 - position;
			}
			return chapters.get(position);
		}

		public void setReversed(boolean reversed) {
			this.reversed = reversed;
		}

		@Override
		public long getItemId(int position) {
			// The id is the row position, not the chapter index, so a row's id changes when the
			// order flips.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(itemLayoutId, null);
				viewHolder = new ViewHolder();
				viewHolder.titleView = (TextView) convertView.findViewById(R.id.tvCatalogueName);
				viewHolder.typeView = (TextView) convertView.findViewById(R.id.tvCatalogueType);
				viewHolder.iconView = ((ImageView) convertView.findViewById(R.id.ivCatalogueType));
				// The holder is stored in the tag so recycled rows skip the findViewById lookups.
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			ChapterResponse chapter = getChapterAt(position);

			// chapterNum is the ascending 1-based chapter number used as the cache key. With 10
			// chapters, reversed row 0 gives "10", the same key as ascending row 9.
			int num = position + 1;
			String chapterNum = String.valueOf(num);

			if (reversed) {
				chapterNum = String.valueOf(getCount() - position);
			}

			viewHolder.titleView.setText(chapter.getTitle());

			// onResume calls notifyDataSetChanged, so chapters cached while reading show in the
			// downloaded colour on return.
			if (ChapterCache.getInstance().isChapterCached(bookId, chapterNum)) {
				viewHolder.titleView.setTextColor(context.getResources().getColor(downloadedColors[styleIndex]));
				viewHolder.typeView.setTextColor(context.getResources().getColor(downloadedColors[styleIndex]));
			} else {
				viewHolder.titleView.setTextColor(context.getResources().getColor(unDownloadedColors[styleIndex]));
				viewHolder.typeView.setTextColor(context.getResources().getColor(unDownloadedColors[styleIndex]));
			}

			viewHolder.iconView.setVisibility(View.GONE);

			// The type label shows only for an empty price or "0"; INVISIBLE keeps its space so
			// titles stay aligned.
			if ((TextUtils.isEmpty(chapter.getPrice())) || ("0".equals(chapter.getPrice()))) {
				viewHolder.typeView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.typeView.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

		static class ViewHolder {
			public TextView titleView;
			public TextView typeView;
			public ImageView iconView;
		}
	}

}
