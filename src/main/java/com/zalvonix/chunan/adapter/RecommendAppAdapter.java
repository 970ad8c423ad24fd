/*
 * Lists recommended apps or web links, each with an icon, a name, a description and one action
 * button. Rows are recycled through a Holder stored in the view tag. The icon comes from
 * ImageManger.setCodeImage when that returns a bitmap; otherwise savaCodeIamge is called with the
 * same path and view. The button text and click action follow the same priority: downloaded file
 * first, then installed package, then download. For type 0 entries the action is install, launch
 * or start a DownloadApkThread. For type 1 entries the action opens the address directly.
 */
package com.zalvonix.chunan.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.downloadutil.DownloadApkThread;
import com.zalvonix.chunan.entity.AppInfo;
import com.zalvonix.chunan.manager.ImageManger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 推荐应用适配
 */
public class RecommendAppAdapter extends BaseAdapter {

	Context mContext = null;
	List<AppInfo> mList = null;
	private String mSavePath = null;
	private ImageManger imageManger;
	/**
	 * The download folder is built as the external storage root plus "download". It must match the
	 * place where the APK files are looked up when the user taps install.
	 */
	String sdpath = Environment.getExternalStorageDirectory()+"/";
     
	public RecommendAppAdapter(Context context,List<AppInfo> mList) {
		this.mContext = context;
		this.mList = mList;
		this.mSavePath = sdpath+"download";
		imageManger = new ImageManger(context);
	}
     @Override
    public int getCount() {
		return mList.size();
	}
	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder vh = null;
		// A new row gets its views looked up once and stored as the tag. A recycled row takes them
		// back from its tag, and every field below is then overwritten for the current position.
		if(convertView == null){
			vh = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.app_list, null);
			vh.l = (LinearLayout) convertView.findViewById(R.id.recommend_l);
			vh.icon = (ImageView) convertView.findViewById(R.id.app_icon);
			vh.download = (Button) convertView.findViewById(R.id.download);
			// desc and name are looked up inside the recommend_l layout rather than the whole row.
			vh.desc = (TextView) vh.l.findViewById(R.id.app_desc);
			vh.name = (TextView) vh.l.findViewById(R.id.app_name);
			vh.process = (ProgressBar) convertView.findViewById(R.id.download_progress);
			vh.childView = (LinearLayout) convertView.findViewById(R.id.child);
			convertView.setTag(vh);
		}else{
			vh = (Holder) convertView.getTag();
		}
		vh.desc.setText(mList.get(position).getAppDesc());
		vh.name.setText(mList.get(position).getAppName());
		Bitmap bit = null;
		bit = imageManger.setCodeImage(mList.get(position).getIconPath(), vh.icon,2);
		if(bit!=null){
			vh.icon.setImageBitmap(bit);
		}else{
			imageManger.savaCodeIamge(mList.get(position).getIconPath(), vh.icon,2);
		}
		// 下载按钮设置文字
		final String[] temp = mList.get(position).getDownPath().split("/");
		final AppInfo appInfo = (AppInfo)getItem(position);
		// isExist is checked before isInstal, so an app that is both downloaded and installed
		// shows install, not open.
		if (appInfo.isExist()) {  //如果已经下载则显示安装按钮
			vh.download.setText("安装");
		}
		else if(appInfo.isInstal()){  //如果已经安装此软件，则按钮显示打开
			vh.download.setText("打开");
		}
		else
			vh.download.setText("下载");
		if(vh!=null){
		final Button button = vh.download;
		final ProgressBar progressBar = vh.process;
		// The listener is replaced on every call, so a recycled row's button acts on the appInfo
		// of its current position.
		vh.download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (appInfo.getType() == 0) { // 如果是安卓软件
					if (appInfo.isExist()) { // 如果已经下载,则安装此软件
						File apkfile = new File(mSavePath, temp[temp.length - 1]);
						// If the file is flagged as downloaded but is no longer on disk, the tap
						// does nothing.
						if (!apkfile.exists()) {
							return;
						}
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setDataAndType(Uri.parse("file://" + apkfile.toString()),"application/vnd.android.package-archive");
						mContext.startActivity(i);

					} else if(appInfo.isInstal()){ // 如果已安装此软件
						Intent intent = mContext.getPackageManager()
								.getLaunchIntentForPackage(appInfo.getPackName());
						mContext.startActivity(intent);
					}else { // 如果没有下载，则下载此软件
						// The thread receives this row's button and progress bar. The button is
						// hidden and the progress bar shown right after the thread starts.
						new DownloadApkThread(mContext, appInfo.getDownPath(),
								temp[temp.length - 1], progressBar, button)
								.start();
						button.setVisibility(View.GONE);
						progressBar.setVisibility(View.VISIBLE);
					}
				} else if (appInfo.getType() == 1) { // 如果是网址，则直接打开链接
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(appInfo.getDownPath()));
					mContext.startActivity(intent);
				}
			}
		});
		 
	}
	     return convertView;
	}
	
	 /**
	  * Caches the views of one row so recycled rows skip findViewById.
	  */
	 class Holder{
		 		ImageView icon = null;
		 		Button download = null;
		 		TextView desc = null;
		 		ProgressBar process = null;
		 		LinearLayout l = null;
		 		TextView name = null;
		 		LinearLayout childView = null;
		}
}
