package com.zalvonix.chunan.common;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * 打开下载完成的文件：apk安装，其他按扩展名查看
 */
public class OpenDownloadFile {

	public static Intent openFile(String path) {
		// This takes the text after the last dot; with no dot, lastIndexOf gives -1 and the whole
		// path becomes the extension.
		String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
		String type;
		if ("apk".equals(ext)) {
			type = "application/vnd.android.package-archive";
		} else {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
			if (type == null) {
				type = "*/*";
			}
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the intent start from a non-Activity context, such as the download
		// thread's.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(path)), type);
		return intent;
	}
}
