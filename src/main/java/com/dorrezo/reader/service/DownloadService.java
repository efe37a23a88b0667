/*
 * Downloads an APK over HttpURLConnection into a fixed file in StoragePaths.apkDir, shows progress
 * in a status-bar notification, then launches the package installer. Callers either bind or start
 * the service. onBind reads apkUrl and updateApp and returns a DownloadBinder whose startDownload
 * the caller must call, while onStart reads the same extras and calls startDownload itself.
 * startDownload shows one of two notification layouts and spawns a thread, which starts
 * downloadThread running downloadRunnable. That runnable reads in 1024-byte chunks and sends
 * messages to handler, which updates the progress views, replaces the notification at 100%,
 * cancels it on failure and calls installApk on completion. Every notification uses id 0, so each
 * notify replaces the previous one.
 */
package com.dorrezo.reader.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.kong.app.book.R;
import com.dorrezo.reader.ui.home.MainActivity;
import com.dorrezo.reader.utils.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadService extends Service {

	private static final String downloadDir= StoragePaths.apkDir;
	/**
	 * Each download overwrites this single file, which installApk later opens.
	 */
	private static final String apkFilePath= downloadDir + "huanqiu_android.apk";
	
	/**
	 * Chooses the layout in startDownload. true shows the app-name layout with a tap intent to
	 * MainActivity; false shows the installer-package layout, which has none.
	 */
	public boolean updateApp = true;
	
	// 下载状态
	private final static int DOWNLOAD_COMPLETE = 0;
	/**
	 * what codes sent from downloadRunnable to handler; DOWNLOAD_DOING carries the percentage in
	 * arg1.
	 */
	private final static int DOWNLOAD_FAIL = 2;
	private final static int DOWNLOAD_DOING = 1;
    
    Notification notification;
    private NotificationManager notificationManager;
    
    private String apkUrl = "http://softfile.3g.qq.com:8080/msoft/179/24659/43549/qq_hd_mini_1.4.apk";
    private Thread downloadThread;
    /**
     * Loop flag for downloadRunnable. startDownloadTask clears it before each run, and it is set
     * when a read returns no data.
     */
    private boolean finished;
    private boolean downloadCompleted = false;
    private int progress;
    private Context context=this;
    private DownloadBinder binder;
	/**
	 * Created on the thread that builds the service, so notification updates run there and not on
	 * the download thread.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case DownloadService.DOWNLOAD_FAIL:
				notificationManager.cancel(0);
				break;
			case DownloadService.DOWNLOAD_DOING:
				int rate = msg.arg1;
			    // Below 100, only the text and bar of the current RemoteViews change. At 100 the
			    // notification is replaced by a dismissible one that opens MainActivity, and the
			    // service stops itself.
			    if (rate < 100) {
				    RemoteViews contentview = notification.contentView;
				    contentview.setTextViewText(R.id.tv_progress, rate + "%");
				    contentview.setProgressBar(R.id.progressbar, 100, rate, false);
			    } else {
			    	// 下载完毕  
				    // 隐藏通知栏进度条
				    Intent intent=new Intent(context,MainActivity.class);
				    intent.putExtra("completed", "yes");
				    // The request code 0 and target match the ongoing notification's intent, so
				    // FLAG_UPDATE_CURRENT rewrites that pending intent with the completed extra.
				    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					NotificationCompat.Builder builder = new android.support.v7.app.NotificationCompat.Builder(context)
					.setAutoCancel(true)//点击后取消
					.setSmallIcon(R.mipmap.ic_launcher)
					.setContentTitle("下载完成")
					.setContentText("文件已下载完毕")
					.setContentIntent(contentIntent);
					notification=builder.build();
				   
				    downloadCompleted = true;
				    // 停止服务  
				    stopSelf();  
			    }  
			    // Reposts under id 0 so the changed views, or the replacement notification, become
			    // visible.
			    notificationManager.notify(0, notification);  
				break;
			case DownloadService.DOWNLOAD_COMPLETE:
				notificationManager.cancel(0);
				// Cancels notification id 0, then opens the installer on the downloaded file.
				installApk();
				break;
			}
		}
	};
	
	/**
	 * Last percentage sent to handler, used to skip messages while the whole-number percentage has
	 * not risen.
	 */
	private int lastNotifiedProgress=0;
	
	private Runnable downloadRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			try
			{
				URL url = new URL(apkUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				
				File file = new File(downloadDir);
				if (!file.exists())
				{
					file.mkdirs();
				}
				String apkFile = apkFilePath;
				File ApkFile = new File(apkFile);
				FileOutputStream fos = new FileOutputStream(ApkFile);
				
				int count = 0;
				byte buf[] = new byte[1024];
				
				do
				{
					int numread = is.read(buf);
					// Example: with a length of 200000 and a count of 2000, progress = (int)(0.01
					// * 100) = 1.
					count += numread;
					// 计算进度条位置
					progress = (int) (((float) count / length) * 100);
					// 每下载完成1%就通知任务栏进行修改下载进度
					Message msg = handler.obtainMessage();
					msg.what = DOWNLOAD_DOING;

					// A message is sent only when progress is at least one point above the last
					// one sent. Counts of 2000 and 3000 out of 200000 both give 1, so only the
					// first sends.
					msg.arg1 = progress;
					 //百分比发生变化的时候才通知system更新
					if (progress >= lastNotifiedProgress + 1) {
						handler.sendMessage(msg);  
						lastNotifiedProgress=progress;
					 }
					// A read of zero or fewer bytes ends the loop. The completion message is sent
					// and nothing more is written.
					if (numread <= 0)
					{
						handler.sendEmptyMessage(DOWNLOAD_COMPLETE);
						finished = true;
						break;
					}
					fos.write(buf, 0, numread);
				} while (!finished);
				
				fos.close();
				is.close();
			} catch (MalformedURLException e)
			{
				e.printStackTrace();
				// Any connect, read or write failure cancels the progress notification through
				// DOWNLOAD_FAIL.
				handler.sendEmptyMessage(DOWNLOAD_FAIL);
			} catch (IOException e)
			{
				e.printStackTrace();
				handler.sendEmptyMessage(DOWNLOAD_FAIL);
			}
		}
	};
	
	/**
	 * 下载apk
	 */
	private void startDownloadTask()
	{
		// Cleared so the do-while in downloadRunnable runs again after an earlier completed
		// download.
		finished = false;
		startDownloadThread();
	}
	
	/**
	 * Binding only records the URL and mode. The download starts when the caller invokes
	 * startDownload on the returned binder, which onCreate has already created.
	 */
	@Override
	public IBinder onBind(Intent intent)
	{
		/**
		 * 获取传入的参数
		 */
		apkUrl = intent.getStringExtra("apkUrl");
		updateApp = intent.getBooleanExtra("updateApp", true);
		return binder;
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
	
	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	/**
	 * Reached through the default onStartCommand. It sets the same extras as onBind and begins the
	 * download at once.
	 */
	@Override
	public void onStart(Intent intent,int startId){
		if (intent != null){
			apkUrl = intent.getStringExtra("apkUrl");
			updateApp = intent.getBooleanExtra("updateApp", true);
			binder.startDownload();
		}
		super.onStart(intent, startId);
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		binder = new DownloadBinder();
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	public class DownloadBinder extends Binder
	{
		public void startDownload()
		{
			// While downloadThread is alive, the call does nothing, so a new request has no effect
			// on the download already running.
			if (downloadThread == null || !downloadThread.isAlive())
			{
				progress = 0;
				if (updateApp) {
					showDownloadNotification();
				} else {
					showApkDownloadNotification();
				} 
			// 开启一个新的线程下载
				new Thread()
				{
					@Override
					public void run()
					{
						// This thread's only job is to create and start downloadThread.
						startDownloadTask();
					}
				}.start();
			}
		}
	}
	
	/**
	 * 在状态栏显示通知
	 */
	private void showDownloadNotification()
	{
		// 创建一个Notification
		long when = System.currentTimeMillis();
		
		notification = new Notification(R.mipmap.ic_launcher, "开始下载", when);
		// FLAG_ONGOING_EVENT keeps the notification from being dismissed while the download runs.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.download_notification_layout);
		contentView.setTextViewText(R.id.name, getResources().getString(R.string.app_name) + "  正在下载...");
		notification.contentView = contentView;
		Intent notificationIntent = new Intent(this, MainActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = pendingIntent;
        
		// 显示在状态栏上
		notificationManager.notify(0, notification);
	}
	
	/**
	 * Variant used when updateApp is false. It has a different title and icon and no
	 * contentIntent.
	 */
	private void showApkDownloadNotification()
	{
		// 创建一个Notification
		long when = System.currentTimeMillis();
		
		notification = new Notification(R.mipmap.ic_launcher, "开始下载", when);
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.download_notification_layout);
		contentView.setTextViewText(R.id.name, "安装包" + "  正在下载...");
		contentView.setImageViewResource(R.id.image, R.mipmap.ic_download);//安装包下载小图标
		notification.contentView = contentView;
        
		// 显示在状态栏上
		notificationManager.notify(0, notification);
	}
	
	/**
	 * 开启一个下载线程
	 */
	private void startDownloadThread()
	{
		// Kept in a field so startDownload can check isAlive before starting another download.
		downloadThread = new Thread(downloadRunnable);
		downloadThread.start();
	}
	
	/**
	 * 下载完成后安装APK
	 */
	private void installApk()
	{
		File apkfile = new File(apkFilePath);
		if (!apkfile.exists())
		{
			return;
		}
		// 通过Intent安装APK文件
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		context.startActivity(i);
	}
}
