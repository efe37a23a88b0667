/*
 * Lets the user browse folders starting from LocalFileUtil's root path and import plain-text
 * books. loadDirectory is the one place that replaces the shared fileList, currentPath and path
 * label, so item taps, the back key, the back row and activity results all navigate through it.
 * The right-hand title button starts ScanFilesTask, which scans the current folder in the
 * background while searchHandler updates count labels in a bottom popup, then opens
 * BookImportActivity unless the scan was marked cancelled. Tapping a ".txt" file runs
 * ParseTxtTask, which opens the reader only when a matching BookDao record exists.
 */
package com.dorrezo.reader.ui.local;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.kong.app.book.R;
import com.sina.weibo.sdk.utils.LogUtil;
import com.dorrezo.reader.db.BookDao;
import com.dorrezo.reader.ui.common.BaseCommonActivity;
import com.dorrezo.reader.ui.read.ReadPageActivity;
import com.dorrezo.reader.utils.FileContentReader;
import com.dorrezo.reader.utils.LoadingDialog;
import com.dorrezo.reader.utils.ToastUtil;
import com.dorrezo.reader.utils.UserSession;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * description:本地导入：选择文件
 */
public class LocalFilesActivity extends BaseCommonActivity {


    @BindView(R.id.listView)
    public ListView list;
    @BindView(R.id.tv_right)
    public TextView tvRight;
    /**
     * Popup content and its count labels are inflated again for each scan in showSearchPopup, so
     * they are null until the first scan starts.
     */
    private View searchView;
    private TextView typeEpubNumText;//epub书籍的数量
    private TextView typeTxtNumText;//txt书籍的数量
    private TextView searchNumText;
    private PopupWindow searchPopup;
    /**
     * Last txt count reported by the scan (arg1 == 1), passed to BookImportActivity as "filesize".
     */
    private int fileCount;
    /**
     * Set when the search popup is closed other than by its cancel button; while true,
     * ScanFilesTask skips opening the import screen.
     */
    private boolean searchCancelled;
    /**
     * Static, so shared across instances; reset at each scan start and read by the popup's dismiss
     * listener to tell a cancel-button close from other dismissals.
     */
    public static boolean isFinishSearch = false;
    private LinearLayout titleLeftLayout;
    private final String logTag = "Main";
    private final int stateOne = 1;
    private final int stateFour = 4;
    private final int stateFive = 5;
    private final int stateSix = 6;
    private final int stateSeven = 7;
    /**
     * Refilled in place by loadDirectory rather than replaced, then the adapter is notified.
     */
    private List<FileInfo> fileList = new ArrayList<>();
    private String rootPath = LocalFileUtil.getRootPath();
    /**
     * Folder currently shown; changes only after a successful listing, and both scans and
     * up-navigation start from it.
     */
    private String currentPath = rootPath;
    private TextView filePathText;
    private LinearLayout backLayout;
    private BaseAdapter adapter = null;
    private Context context;

    // Reloads the current directory on a message with what == 0
    private final Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                loadDirectory(currentPath);
            }
        }
    };

    // Reloads the current directory on a message with what == 0
    private final Handler reloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                loadDirectory(currentPath);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_local_files);
        ButterKnife.bind(this);//ButterKnife初始化
        // initViews uses tvRight bound by ButterKnife above, and initList ends in loadDirectory,
        // which writes filePathText set in initViews, so this order is required.
        initViews();
        initList();
    }

    private void initViews() {
        filePathText = (TextView) findViewById(R.id.file_path);
        titleLeftLayout = (LinearLayout) findViewById(R.id.title_left);
        titleLeftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToFinishActivity();
            }
        });
        findViewById(R.id.ib_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToFinishActivity();
            }
        });

        backLayout = (LinearLayout) findViewById(R.id.back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goUpDirectory();
            }
        });
        tvLeftTitle.setText("本地书籍");
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new task is created for each click because an AsyncTask instance can be
                // executed only once.
                new ScanFilesTask().execute();
            }
        });
    }

    public class ScanFilesTask extends AsyncTask<Boolean, Void, Void> {

        @Override
        protected void onPreExecute() {
            // The popup is shown first so the label fields used by searchHandler exist before any
            // scan message arrives.
            showSearchPopup();
            searchCancelled = false;
            LocalFilesActivity.isFinishSearch = false;
            fileCount = 0;
        }

        /**
         * 后台运行的方法，可以运行非UI线程，可以执行耗时的方法
         */
        @Override
        protected Void doInBackground(Boolean... booleen) {
            // scannedFiles and fileMap are static and shared, so they are cleared before each run or
            // results from earlier scans would pile up.
            LocalFileUtil.scannedFiles.clear();
            LocalFileUtil.fileMap.clear();
            LocalFileUtil fileUtils = new LocalFileUtil();
            // Progress goes to searchHandler, which was created on the main thread, so its label
            // updates run on the UI thread.
            fileUtils.scanFiles(new File(currentPath), searchHandler, context);
            return null;
        }

        /**
         * 相当于Handler处理UI的方式，在这里面可以使用在doInBackground 得到的结果处理操作UI。
         * 此方法在主线程执行，任务执行的结果作为此方法的参数返回
         */
        @Override
        protected void onPostExecute(Void result) {
            LogUtil.e("reader", LocalFileUtil.scannedFiles.size() + "");
            LogUtil.e("reader", "isCancel_B" + searchCancelled);
            // After the popup's menu key or an outside touch, searchCancelled is true and the
            // import screen is not opened.
            if (!searchCancelled) {
                if (searchPopup != null && searchPopup.isShowing()) {
                    searchPopup.dismiss();
                }
                if (LocalFileUtil.scannedFiles.size() >= 0) {
                    Intent intent = new Intent(LocalFilesActivity.this, BookImportActivity.class);
                    intent.putExtra("filesize", fileCount);
                    startActivity(intent);
                }
            }
        }
    }

    Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // arg1 says which counter arg2 holds: 0 for total files scanned, 1 for txt books (also
            // kept in fileCount), 2 for epub books; other values are ignored.
            switch (msg.arg1) {
                case 1:
                    typeTxtNumText.setText("( " + msg.arg2 + ")");
                    LocalFilesActivity.this.fileCount = msg.arg2;
                    break;
                case 0:
                    searchNumText.setText("已扫描 " + msg.arg2 + "个文件");
                    break;
                case 2:
                    typeEpubNumText.setText("(" + msg.arg2 + ")");
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    private void initList() {
        adapter = new FileListAdapter(this, fileList);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
                FileInfo lFileInfo = fileList.get(postion);
                // Directories are entered in place; files are passed to openFile.
                if (lFileInfo.IsDirectory) {
                    loadDirectory(lFileInfo.Path);
                } else {
                    openFile(lFileInfo.Path);
                }
            }
        });
        loadDirectory(currentPath);
    }

    /**
     * 创建popup
     */
    private void showSearchPopup() {
        searchView = View.inflate(this, R.layout.layout_local_search_book, null);
        // The popup is full width and as tall as its content, anchored later to the bottom of
        // base_linearlayout.
        searchPopup = new PopupWindow(searchView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so that outside touches can dismiss the popup.
        searchPopup.setBackgroundDrawable(new BitmapDrawable());
        searchPopup.setFocusable(true);
        searchPopup.setOutsideTouchable(true);
        searchPopup.setAnimationStyle(R.style.menushow);
        searchPopup.update();
        searchView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The menu key closes the popup and flags the scan as cancelled; other keys fall
                // through to default handling.
                if ((keyCode == KeyEvent.KEYCODE_MENU) && searchPopup.isShowing()) {
                    searchPopup.dismiss();
                    searchCancelled = true;
                    return true;
                }
                return false;
            }
        });

        //弹出窗口选项点击事件
        searchView.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            //取消搜索
            @Override
            public void onClick(View v) {
                // Marking the search finished before dismissing keeps the dismiss listener below
                // from setting searchCancelled, so onPostExecute still reaches its import branch.
                isFinishSearch = true;
                searchPopup.dismiss();
            }
        });

        //popup dismiss回调
        searchPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Any dismissal not preceded by the cancel button, such as an outside touch or the
                // menu key, marks the scan both cancelled and finished.
                if (!isFinishSearch) {
                    searchCancelled = true;
                    isFinishSearch = true;
                }
            }
        });

        searchNumText = (TextView) searchView.findViewById(R.id.search_num);
        typeTxtNumText = (TextView) searchView.findViewById(R.id.type_txt_num);
        typeEpubNumText = (TextView) searchView.findViewById(R.id.type_epub_num);
        searchPopup.showAtLocation(findViewById(R.id.base_linearlayout), Gravity.BOTTOM, 0, 0);
        searchPopup.setFocusable(true);
    }


    /**
     * 按下返回键返回上一层目录
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key always navigates up a folder instead of leaving, until the root is reached.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goUpDirectory();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * goUpDirectory() 目录向上跳转一层
     */
    private void goUpDirectory() {
        File lFile = new File(currentPath);
        // getParent is null only for a path with no parent, e.g. "/"; for "/storage/emulated/0" it
        // gives "/storage/emulated" and the list moves there.
        String lParentPath = lFile.getParent();
        if (lParentPath != null)
            loadDirectory(lParentPath);
        else {
            ToastUtil.getInstance().show(context, "已经到根目录", Toast.LENGTH_SHORT);
            scrollToFinishActivity();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RESULT_OK == resultCode) {
            Bundle extras = data.getExtras();
            // A child screen may return a folder under "CURRENTPATH"; results without it, or not
            // RESULT_OK, leave the list as it is.
            if (extras != null && extras.containsKey("CURRENTPATH")) {
                loadDirectory(extras.getString("CURRENTPATH"));
            }
        }
    }

    /**
     * loadDirectory(String path)
     * 加载目录数据，并且更新界面
     */
    private void loadDirectory(String path) {
        List<FileInfo> lContents = FileListLoader.listFiles(this, path);
        // A null listing leaves the previous folder, path label and list untouched.
        if (lContents != null) {
            fileList.clear();
            fileList.addAll(lContents);
            lContents.clear();
            currentPath = path;
            filePathText.setText(path);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * openFile()打开文件<br/>
     * 打开文本文件
     */
    private void openFile(String filePath) {

        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        // Only a lowercase ".txt" suffix is imported in-app. Anything else, including ".TXT", goes
        // to an external ACTION_VIEW handler chosen by MIME type; with none, a toast says so.
        if (filePath.endsWith(".txt")) {
            new ParseTxtTask().execute(filePath);
        } else {
            Intent lIntent = new Intent();
            lIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            lIntent.setAction(android.content.Intent.ACTION_VIEW);
            File lFile = new File(filePath);
            // The MIME type is chosen from the file name alone, e.g. "book.pdf" is typed by its
            // ".pdf" suffix.
            String lType = LocalFileUtil.getMimeType(lFile.getName());
            lIntent.setDataAndType(Uri.fromFile(lFile), lType);
            try {
                startActivity(lIntent);
            } catch (ActivityNotFoundException e) {
                ToastUtil.getInstance().show(context, "没有可以打开此文件的应用", Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    protected void onStop() {
        // Closes any import dialog still showing so it does not stay up once the screen is no
        // longer visible.
        LoadingDialog.getInstance().dismiss();
        super.onStop();
    }

    @Override
    public String getPageName() {
        return "本地导入";
    }

    public class ParseTxtTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return parseFile(params);
        }

        @Override
        protected void onPostExecute(String s) {
            onParseResult(s);
        }

        @Override
        protected void onPreExecute() {
            // The loading dialog opened here is closed in onParseResult, or in onStop if the
            // screen stops first.
            LoadingDialog.getInstance().show("导入中", LocalFilesActivity.this, true);
        }

        /**
         * Runs on the worker thread: reads the file, looks up BookDao rows keyed by the returned
         * string and the current user, and calls LocalFileUtil.removeFile on the path when none
         * exist.
         */
        protected String parseFile(String... fileName) {
            //读取文件
            FileContentReader reader = FileContentReader.getInstance();
            String content = reader.readFile(fileName[0]);
            List<BookDao> books = BookDao.queryByBookId(content, UserSession.getUserId());
            if (books == null || books.isEmpty()) {
                LocalFileUtil.removeFile(fileName[0]);
            }
            return content;
        }

        protected void onParseResult(String s) {
            LoadingDialog.getInstance().dismiss();

            // Looked up again on the main thread; the reader opens with request code 1001 only
            // when a record exists, otherwise only the dialog closes.
            List<BookDao> books = BookDao.queryByBookId(s, UserSession.getUserId());
            if (books != null && !books.isEmpty()) {
                startActivityForResult(ReadPageActivity.newIntent(LocalFilesActivity.this, s), 1001);
            }
        }
    }

}
