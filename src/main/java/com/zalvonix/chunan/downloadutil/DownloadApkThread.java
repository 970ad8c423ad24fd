/*
 * Downloads one file on its own thread into a download folder on external storage. It writes to a
 * ".tmp" file and renames it only when the download completes. Progress and the outcome are posted
 * to a main-looper handler, because the progress bar, button and toast belong to the UI thread. On
 * success the bar is hidden, the button shown and the file opened for install. On failure the
 * partial file is deleted and a toast appears.
 */
package com.zalvonix.chunan.downloadutil;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zalvonix.chunan.common.OpenDownloadFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载推荐应用的安装包到SD卡download目录，进度显示在进度条上，完成后打开安装
 */
public class DownloadApkThread extends Thread {
	private Context context;
	private String url;
	private String fileName;
	private ProgressBar progressBar;
	private Button button;
	/**
	 * The main looper makes posts run on the UI thread even though run() executes on this thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public DownloadApkThread(Context context, String url, String fileName, ProgressBar progressBar, Button button) {
		this.context = context;
		this.url = url;
		this.fileName = fileName;
		this.progressBar = progressBar;
		this.button = button;
	}

	@Override
	public void run() {
		File dir = new File(Environment.getExternalStorageDirectory(), "download");
		final File apk = new File(dir, fileName);
		// Writing under a separate name means a half-downloaded file never sits at the final apk
		// path.
		final File part = new File(dir, fileName + ".tmp");
		try {
			// The result of mkdirs is not checked; if the folder is missing, the FileOutputStream
			// below throws and the failure branch runs.
			dir.mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// This is -1 when the server sends no length, which leaves the bar at 0.
			final int length = conn.getContentLength();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(part);
			byte[] buf = new byte[4096];
			int n, count = 0;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				count += n;
				// count * 100L is computed as a long so large files can't overflow an int. For
				// example, 512 KB read of 2 MB gives 25.
				final int progress = length > 0 ? (int) (count * 100L / length) : 0;
				// One UI post is made per chunk of up to 4096 bytes.
				handler.post(new Runnable() {
					@Override
					public void run() {
						progressBar.setProgress(progress);
					}
				});
			}
			out.close();
			in.close();
			conn.disconnect();
			// renameTo reports failure by returning false, so it is turned into an exception to
			// reach the failure branch.
			if (!part.renameTo(apk)) {
				throw new IOException("rename failed: " + apk);
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					finish();
					context.startActivity(OpenDownloadFile.openFile(apk.getPath()));
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// Only the temp file is removed; the final name is never written on this path.
			part.delete();
			handler.post(new Runnable() {
				@Override
				public void run() {
					finish();
					Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/** 下载结束：隐藏进度条，按钮重新显示 */
	private void finish() {
		// Called only from handler posts, so it always runs on the main thread.
		progressBar.setVisibility(View.GONE);
		button.setVisibility(View.VISIBLE);
	}
}
