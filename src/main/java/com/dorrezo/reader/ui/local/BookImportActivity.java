/*
 * Lists scanned files in groups, lets the user pick files that are not yet imported, and imports
 * the picked ones in the background. onCreate copies each list in LocalFileUtil.fileMap into
 * fileGroups, then binds the views, wires the title and selection buttons, and builds
 * FileListAdapter over fileGroups. Selection state lives in two places: the IsSelect and IsImport
 * flags on the FileInfo objects, and selectedGroups, which only drives each group header's mark.
 * Every change recounts the selection through updateImportButton. ImportTask walks the same flags
 * off the UI thread, then clears the selection and posts an event on RxBus.
 */
package com.dorrezo.reader.ui.local;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.kong.app.book.R;
import com.sina.weibo.sdk.utils.LogUtil;
import com.dorrezo.reader.db.BookDao;
import com.dorrezo.reader.events.BookCoverDownloadedEvent;
import com.dorrezo.reader.events.RxBus;
import com.dorrezo.reader.ui.common.BaseCommonActivity;
import com.dorrezo.reader.utils.FileContentReader;
import com.dorrezo.reader.utils.LoadingDialog;
import com.dorrezo.reader.utils.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class BookImportActivity extends BaseCommonActivity {

	private Context context;
	private ExpandableListView expandableListView;
	private FileListAdapter adapter;

	/**
	 * Keyed by group index. A key that is present, whose value is always true, shows that group's
	 * mark. Toggling a single file row never touches this map.
	 */
	HashMap<Integer, Boolean> selectedGroups = new HashMap<Integer, Boolean>();

	/**
	 * Each inner list is a shallow copy, so the FileInfo objects, and therefore their flags, are
	 * the same objects held in LocalFileUtil.fileMap.
	 */
	private ArrayList<ArrayList<FileInfo>> fileGroups = new ArrayList<ArrayList<FileInfo>>();
	/**
	 * Taken from the "filesize" intent extra, not from fileGroups. It drives both the title count
	 * and the empty hint.
	 */
	private int fileSize;

	@BindView(R.id.tv_right)
	public TextView tvRight;

	private FrameLayout preLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Runs before the views are built, because initListeners puts fileSize in the title and
		// initParentView expands one group per entry in fileGroups.
		loadFileList();
		setContentView(R.layout.activity_book_import_layout);
		// Must follow setContentView so that tvRight can be found. initListeners reads tvRight
		// straight after.
		ButterKnife.bind(this);
		initListeners();
		initParentView();
		// A fileSize of 0 shows the null_hint view, whatever fileGroups holds.
		if (fileSize == 0) {
			findViewById(R.id.null_hint).setVisibility(View.VISIBLE);
		}else {
			findViewById(R.id.null_hint).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Recounts on every resume. preLayout has already been set by initListeners in onCreate.
		updateImportButton();
	}

	private void loadFileList() {
		Bundle bundle = getIntent().getExtras();
		fileSize = bundle.getInt("filesize", 0);
		Set<String> keys = LocalFileUtil.fileMap.keySet();
		for (String key : keys) {
			// Groups follow the key iteration order of fileMap, and that order fixes the group
			// indices used in selectedGroups.
			fileGroups.add(new ArrayList<FileInfo>(LocalFileUtil.fileMap.get(key)));
		}
		LogUtil.e("reader", "" + fileGroups.size());
	}

	private void initListeners() {
		findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both the title area and the left button close the page the same way.
				scrollToFinishActivity();
			}
		});

		findViewById(R.id.ib_left_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scrollToFinishActivity();
			}
		});
		// preLayout is the bar holding the import button. updateImportButton shows it only while
		// something is selected.
		preLayout = (FrameLayout) findViewById(R.id.pre_layout);
		tvLeftTitle.setText("智能扫描");
		tvCenterTitle.setVisibility(View.VISIBLE);
		tvCenterTitle.setText("扫描结果(" + fileSize + ")");
		tvRight.setVisibility(View.INVISIBLE);

		findViewById(R.id.select_all).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Marks every group and selects every file that is not yet imported. Imported
				// files keep IsSelect false, so they are never counted.
				for (int i = 0; i < fileGroups.size(); i++) {
					selectedGroups.put(i, true);
				}
				for(ArrayList<FileInfo> fileGroup:fileGroups){
					for(FileInfo fi : fileGroup){
						if(!fi.IsImport)fi.IsSelect = true;
					}
				}
				adapter.notifyDataSetChanged();
				updateImportButton();
			}

		});

		// Inverts the selection of the files not yet imported. A group gets its mark only when none
		// of its files were selected beforehand.
		findViewById(R.id.cancel_all).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Example: a group holding [selected, unselected and not imported, imported]
				// becomes [unselected, selected, unselected] and stays unmarked. A group with
				// nothing selected gets all its unimported files selected and is marked.
				selectedGroups.clear();
				for (int i = 0; i < fileGroups.size(); i++) {
					boolean isAllCancel = true;
					ArrayList<FileInfo> fileGroup = fileGroups.get(i);
					for (int j = 0; j < fileGroup.size(); j++) {
						FileInfo fi = fileGroup.get(j);
						if (fi.IsSelect) {
							fi.IsSelect = false;
							isAllCancel = false;
						} else if (!fi.IsImport) {
							fi.IsSelect = true;
						}
					}
					if (isAllCancel) {
						selectedGroups.put(i, true);
					}
				}
				adapter.notifyDataSetChanged();
				updateImportButton();
			}

		});
		findViewById(R.id.import_item).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click starts a new ImportTask, and that task imports whatever is selected
				// at that moment.
				new ImportTask().execute();
			}
		});
	}

	/**
	 * Counts selected files across all groups. Imported files only count while their IsSelect is
	 * still true.
	 */
	private int countSelected() {
		int count = 0;
		for (ArrayList<FileInfo> fileGroup : fileGroups) {
			for (FileInfo fileInfo : fileGroup) {
				if (fileInfo.IsSelect) {
					++count;
				}
			}
		}
		return count;
	}

	private void updateImportButton() {
		int selected = countSelected();
		// Example: with 3 files selected, the bar is shown and the button reads its label plus
		// "(3)" and is enabled. With 0 selected, the bar is hidden and the bare label is disabled.
		if (selected > 0) {
			preLayout.setVisibility(View.VISIBLE);
			((Button)findViewById(R.id.import_item)).setText("确认导入(" + selected + ")");
			findViewById(R.id.import_item).setEnabled(true);
		} else {
			preLayout.setVisibility(View.GONE);
			((Button)findViewById(R.id.import_item)).setText("确认导入");
			findViewById(R.id.import_item).setEnabled(false);
		}
	}

	public void initParentView() {
		expandableListView = (ExpandableListView) findViewById(R.id.ExpandableListView);
		adapter = new FileListAdapter(this);
		expandableListView.setAdapter(adapter);
		// 默认展开所有的组
		for (int i = 0; i < fileGroups.size(); i++) {
			expandableListView.expandGroup(i);
		}

		expandableListView.setOnGroupCollapseListener(
				new ExpandableListView.OnGroupCollapseListener() {

					@Override
					public void onGroupCollapse(int groupPosition) {
						// Both listeners force every row to be rebuilt, so marks and icons are
						// redrawn from the current flags.
						adapter.notifyDataSetChanged();
					}

				});

		expandableListView.setOnGroupExpandListener(
				new ExpandableListView.OnGroupExpandListener() {

					@Override
					public void onGroupExpand(int groupPosition) {
						adapter.notifyDataSetChanged();
					}
				});
	}

	public class FileListAdapter extends BaseExpandableListAdapter {

		private LayoutInflater parentInflater;
		private LayoutInflater childInflater;

		public FileListAdapter(Context context) {
			this.parentInflater = LayoutInflater.from(context);
			this.childInflater = LayoutInflater.from(context);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Only group and child positions are used by getChildView. The objects returned here
			// and by getGroup are placeholders, and hasStableIds is false, so child ids are not
			// relied on.
			return childPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			final FileInfo fileInfo = fileGroups.get(groupPosition).get(childPosition);
			// Inflates a fresh row on every call rather than reusing convertView, so each row's
			// click listener is tied to its own fileInfo.
			convertView = childInflater.inflate(R.layout.import_child_layout, null);
			TextView textName = (TextView) convertView.findViewById(R.id.title_name);
			textName.setText(fileInfo.Name);
			TextView textType = (TextView) convertView.findViewById(R.id.title_type);
			textType.setText("类型 : " + fileInfo.Type);
			TextView textSize = (TextView) convertView.findViewById(R.id.title_size);
			textSize.setText("大小 :" + fileInfo.FileSize);
			final RelativeLayout radioButton = (RelativeLayout) convertView.findViewById(R.id.title_right);
			final RelativeLayout radioButton1 = (RelativeLayout) convertView.findViewById(R.id.title_right_downloaded);
			final ImageView selectedIcon = (ImageView) convertView.findViewById(R.id.selected);
			if (fileInfo.IsSelect) {
				selectedIcon.setVisibility(View.VISIBLE);
			} else {
				selectedIcon.setVisibility(View.GONE);
			}
			// Imported files show the downloaded view in place of the select toggle, so they
			// cannot be selected from their row.
			if(fileInfo.IsImport) {
				radioButton.setVisibility(View.INVISIBLE);
				radioButton1.setVisibility(View.VISIBLE);
			} else {
				radioButton.setVisibility(View.VISIBLE);
				radioButton1.setVisibility(View.INVISIBLE);
			}

			radioButton.setOnClickListener(new View.OnClickListener() {
				boolean toggled = false;

				@Override
				public void onClick(View v) {
					toggled = !toggled;
					// Chooses the new state from the icon's current visibility, which was set from
					// IsSelect when the row was built. The button count is updated without
					// redrawing the list, so the group mark stays as it was.
					if (selectedIcon.getVisibility() == View.GONE) {
						selectedIcon.setVisibility(View.VISIBLE);
						fileInfo.IsSelect = true;
					} else {
						selectedIcon.setVisibility(View.GONE);
						fileInfo.IsSelect = false;
					}
					updateImportButton();
				}

			});
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return fileGroups.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return "Group";
		}

		@Override
		public int getGroupCount() {
			return fileGroups.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// The header text is the Path of the group's first file.
			FileInfo fileInfo = fileGroups.get(groupPosition).get(0);
			convertView = parentInflater.inflate(R.layout.import_parent_layout, null);
			TextView groupSize = (TextView) convertView.findViewById(R.id.title_name);
			groupSize.setText(fileInfo.Path);
			RelativeLayout toggle = (RelativeLayout) convertView.findViewById(R.id.title_right);
			final ImageView selectedIcon = (ImageView) convertView.findViewById(R.id.selected);
			// The group toggle is shown only while at least one file in the group is not imported.
			boolean unimported = false;
			for(FileInfo fi : fileGroups.get(groupPosition)){
				if(!fi.IsImport) {
					unimported = true;
					break;
				}
			}
			if(unimported) {
				toggle.setVisibility(View.VISIBLE);
			} else {
				toggle.setVisibility(View.INVISIBLE);
			}
			if (selectedGroups.get(groupPosition) != null) {
				selectedIcon.setVisibility(View.VISIBLE);
			} else {
				selectedIcon.setVisibility(View.GONE);
			}

			toggle.setOnClickListener(new View.OnClickListener() {
				boolean toggled = false;

				@Override
				public void onClick(View v) {
					toggled = !toggled;
					ArrayList<FileInfo> fileGroup = fileGroups.get(groupPosition);
					// A marked group is cleared: the mark is removed and every file in it is
					// deselected. An unmarked group is marked and its unimported files are
					// selected. Example: a group of 3 with one imported file gets 2 files
					// selected.
					if (selectedGroups.get(groupPosition) != null) {
						selectedIcon.setVisibility(View.GONE);
						selectedGroups.remove(groupPosition);
						for (FileInfo fi : fileGroup) {
							fi.IsSelect = false;
						}
					} else {
						selectedIcon.setVisibility(View.VISIBLE);
						selectedGroups.put(groupPosition, true);
						for (FileInfo fi : fileGroup) {
							if(!fi.IsImport)fi.IsSelect = true;
						}
					}
					adapter.notifyDataSetChanged();
					updateImportButton();
				}

			});
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Rows are not selectable as list items. Selection goes through each row's own toggle
			// views.
			return false;
		}

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * 导入一个文件
     */
	private void importFile(String filePath) {
		// The file's content is passed as the book id argument, together with the current user's
		// id. Only when the query returns null or an empty list is the path handed to
		// LocalFileUtil.removeFile.
		String content = FileContentReader.getInstance().readFile(filePath);
		List<BookDao> books = BookDao.queryByBookId(content, UserSession.getUserId());
		if(books == null || books.isEmpty()) {
			LocalFileUtil.removeFile(filePath);
		}
	}

	public class ImportTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// Shows the loading dialog before the background work starts. onPostExecute dismisses
			// it.
			LoadingDialog.getInstance().show("导入中", BookImportActivity.this, false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			for(ArrayList<FileInfo> fileGroup:fileGroups){
				for(FileInfo fi : fileGroup){
					// Runs off the UI thread. Each selected file is imported and flagged as
					// imported, but its IsSelect stays set until onPostExecute clears it.
					if(fi.IsSelect) {
						importFile(fi.Path_Name);
						fi.IsImport = true;
					}
				}
			}
			return null;
		}

		/**
		 * Back on the UI thread: clears all selection, resets the button and hides its bar, then
		 * posts BookCoverDownloadedEvent to RxBus subscribers.
		 */
		@Override
		protected void onPostExecute(Void result) {
			selectedGroups.clear();
			for (ArrayList<FileInfo> fileGroup:fileGroups) {
				for (FileInfo fi: fileGroup) {
					fi.IsSelect = false;
				}
			}
			adapter.notifyDataSetChanged();
			((Button)findViewById(R.id.import_item)).setText("确认导入");
			((Button)findViewById(R.id.import_item)).setEnabled(false);
			preLayout.setVisibility(View.GONE);
			LoadingDialog.getInstance().dismiss();
			RxBus.getInstance().post(new BookCoverDownloadedEvent());
		}
	}

	@Override
	public String getPageName() {
		return "扫描结果";
	}
}
