/*
 * Downloads one URL to a local file, shows progress, then opens the result. show() arms the
 * download button. A click starts downloadFile on a new thread, which streams the response to
 * filePath and posts PREPARE, then one WORK per chunk, then OK or ERROR. These go to a Handler
 * bound to the thread that created the dialog, so views and toasts are only touched there.
 * fileSize and downloadSize are written by the worker and read by the handler. On OK the file is
 * renamed when newFileName is not empty, then opened through an Intent from OpenDownloadFile.
 */
package com.zalvonix.chunan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.common.FileUtil;
import com.zalvonix.chunan.common.OpenDownloadFile;
import com.zalvonix.chunan.common.StringToolkit;
import com.zalvonix.chunan.main.TabHostActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class  DownloadDialog extends Dialog implements android.view.View.OnClickListener {
	/**
	 * Static, so all instances share it: constructing a second dialog replaces the context the
	 * first one's handler uses for toasts and startActivity.
	 */
	private static Context mContext;
	private TextView download_file_title;
	private static final int DOWNLOAD_PREPARE = 0; // 准备下载
	private static final int DOWNLOAD_WORK = 1; // 下载中
	private static final int DOWNLOAD_OK = 2; // 下载完成
	private static final int DOWNLOAD_ERROR = 3; // 下载异常
	// 定义按钮.进度条,其中bt用作下载软件,qx用于取消
	private Button bt, qx;
	//定义下载进度条
	private ProgressBar pb;
	/**
	 * A caller sets this to 1 before the first show to get the update title. init() resets it to
	 * 0, so later dialogs show the plain title.
	 */
	public static int DOWNLOAD_TYPE = 0;
	//定义文本框
	private TextView tv;
	/**
	 * show() sets this to true and the first click sets it back to false, so repeated taps start
	 * only one download thread per show.
	 */
	private boolean isClick = false; // 定义状态确定是否点按钮下载
	// 判断是否下载完成

	private boolean downloadOk = false;
	// 路径都从外部传进来
	// 下载的服务器路径
	private String url = null;
	/**
	 * When 1, the cancel button also closes the app; it is reset to 0 first.
	 */
	public static int QUIT_TYPE=0;
	// 下载文件的本地路径
	private String filePath;
	/**
	 * Set by renameFile; the OK branch opens this path only when the rename succeeded.
	 */
	private String newFilePath;
	private String newFileName;

	public DownloadDialog(Context context, String url, String newFileName) {
		super(context, R.style.Theme_CustomDialog);
		mContext = context;
		this.url = url;
		this.filePath = FileUtil.getPath(mContext, url);
		
		this.newFileName = newFileName;
	}
	// 定义下载文件的大小和已下载多少的值
	int fileSize = 0;
	int downloadSize = 0;
	// 对Handler进行初始化
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_PREPARE:
				Toast.makeText(mContext, "准备下载", Toast.LENGTH_SHORT).show();
				// 显示进度条
				pb.setVisibility(View.VISIBLE);
				// 设置进度条的总长度(跟下载的文件大小长度一至)
				pb.setMax(fileSize);
				break;
			case DOWNLOAD_WORK:
				// 设置进度条内容
				pb.setProgress(downloadSize);
				// Integer division truncates: 512000 of 2048000 bytes gives 25. fileSize is at
				// least 1 here because downloadFile only posts WORK after rejecting sizes below 1.
				int result = downloadSize * 100 / fileSize;
				// 将已下载多少显示在文本框中
				tv.setText("已下载：" + result + "%");
				// 将进度条上添加文件比例
				bt.setText(FileUtil.FormetFileSize(downloadSize) + "/"
						+ FileUtil.FormetFileSize(fileSize));
				break;
			case DOWNLOAD_OK:
				downloadOk = true;
				//重置下载文件大小和已下载多少的值
				downloadSize = 0;
				fileSize = 0;
				//判断传递进来的文件名称是否为空
				if("".equals(newFileName)){
					//如果为空 就显示 下载成功 如果不为空 就修改文件名称
					Toast.makeText(mContext, "下载成功", Toast.LENGTH_SHORT).show();
					if (downloadOk) { 
						Intent intent=OpenDownloadFile.openFile(getFilePath());
						mContext.startActivity(intent);
						//关闭弹出的下载页面
						cancel();
					}
				}else{
					//执行重命名
					boolean f = renameFile(getFilePath(), newFileName);
					if(f){
						Toast.makeText(mContext, "下载成功", Toast.LENGTH_SHORT).show();
						if (downloadOk) { 

							Intent intent=OpenDownloadFile.openFile(newFilePath);
							mContext.startActivity(intent);
							//关闭弹出的下载页面
							cancel();
						}
					}else{
						Toast.makeText(mContext, "下载成功", Toast.LENGTH_SHORT).show();
						if (downloadOk) { 
							Intent intent=OpenDownloadFile.openFile(getFilePath());
							mContext.startActivity(intent);
							//关闭弹出的下载页面
							cancel();
						}
					}
				}
				break;
			case DOWNLOAD_ERROR:
				//重置下载文件大小和已下载多少的值
				downloadSize = 0;
				fileSize = 0;
				Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		};

		
	};

	@Override
	public void cancel() {
		super.cancel();
	}
	/**
	 * 下载文件，在子线程中执行
	 */
	private void downloadFile() {
		try {
			URL url_ = new URL(url);
			// 实例连接对象
			URLConnection conn = url_.openConnection();
			// 打开连接
			InputStream is = conn.getInputStream();
			// 获取文件大小
			fileSize = conn.getContentLength();
			// getContentLength returns -1 when no length is sent. Such responses, and empty ones,
			// post ERROR before any file is created, which also keeps the percentage division
			// above from seeing 0.
			if (fileSize < 1 || is == null) {
				sendMessage(DOWNLOAD_ERROR);
				return;
			}
			// 准备下载
			sendMessage(DOWNLOAD_PREPARE);
			// Opening the stream overwrites any existing file at filePath.
			FileOutputStream os = new FileOutputStream(filePath);
			// 下载缓冲区，分配内存，用于控制从远端读取到sd卡中
			byte[] buf = new byte[1024];
			int ch = -1;
			// 循环下载
			while ((ch = is.read(buf)) != -1) {
				os.write(buf, 0, ch);
				os.flush();
				// 计算已下载多少
				downloadSize += ch;
				// One WORK message is posted per read of up to 1024 bytes, so large files queue
				// many UI updates. Messages are handled in order, so all of them run before OK
				// resets the counters.
				sendMessage(DOWNLOAD_WORK);
			}
			sendMessage(DOWNLOAD_OK);
			is.close();
			os.close();

		} catch (Exception e) {
			// Any exception, whether from connecting, reading or writing, ends in ERROR.
			sendMessage(DOWNLOAD_ERROR);
			e.printStackTrace();
		}
	}

	public String getFilePath() {
		return filePath;
	}

	private void init() {
		bt = (Button) findViewById(R.id.down_bt);
		qx = (Button) findViewById(R.id.quxiao);
		bt.setOnClickListener(this);
		qx.setOnClickListener(this);
		tv = (TextView) findViewById(R.id.down_tv);
		pb = (ProgressBar) findViewById(R.id.down_pb);
		download_file_title= (TextView) findViewById(R.id.download_file_title);
		if(DOWNLOAD_TYPE==1){
			download_file_title.setText("有新的版本更新");
			DOWNLOAD_TYPE = 0; 
		}else{
			download_file_title.setText("下载文件");
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.down_bt:
			if (isClick) {
				// 当isClick为true时点击获取路径并下载
				Thread thd = new Thread(new Runnable() {
					public void run() {
						downloadFile();
					}
				});
				thd.start();
				isClick = false;
			}
			break;
		case R.id.quxiao:
			if(QUIT_TYPE==1){
				QUIT_TYPE=0; 
				cancel();
				// Finishes the activity held in TabHostActivity.instance, then System.exit(0) ends
				// the whole process.
				TabHostActivity.instance.finish();
				System.exit(0);
			}else{
				cancel();
			}
			break;
		}

	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_layuot);
		// Must run after setContentView, because init looks up its views in the download_layuot
		// layout.
		init();

	}

	private void sendMessage(int what) {
		Message m = new Message();
		m.what = what;
		handler.sendMessage(m);
	}

	@Override
	public void show() {
		// Runs on every show, re-arming the button and clearing downloadOk so the same instance
		// can download again.
		isClick = true;
		downloadOk = false;
		super.show();
	}
	
	
	public boolean renameFile(String resFilePath, String newFileName) {

		// Places the new name in the same directory as the downloaded file, passed through
		// StringToolkit.formatPath. File.renameTo reports failure by returning false rather than
		// throwing.
		newFilePath = StringToolkit.formatPath(StringToolkit.getParentPath(resFilePath) + "/" + newFileName);    
		File resFile = new File(resFilePath);  
		File newFile = new File(newFilePath);  
		return resFile.renameTo(newFile);        
		    
	 }  

}
