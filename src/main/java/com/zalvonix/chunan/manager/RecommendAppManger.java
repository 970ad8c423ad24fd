/*
 * Marks which recommended apps are already installed or already downloaded. getAppInfos(JSONArray)
 * turns server JSON into AppInfo objects. getAppInfos(List) compares their package names with the
 * non-system packages that getUserApp reads from the package snapshot taken in the constructor,
 * and copies the local icon over when a match is found. For apps that are not installed, it checks
 * whether the APK's file name exists in the download folder on external storage. The snapshot is
 * taken only once, so apps installed later are not seen until a new instance is built.
 */
package com.zalvonix.chunan.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.zalvonix.chunan.entity.AppInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendAppManger {
	String sdpath = Environment.getExternalStorageDirectory() + "/";
	PackageManager manager = null;
	List<PackageInfo> list = null;
	private Context mContext;
	ImageManger imageManger;
	private String mSavePath;

	public RecommendAppManger(Context context) {
		mContext = context;
		imageManger = new ImageManger(context);
		manager = context.getPackageManager();
		// Snapshot of installed packages used by getUserApp; it is never refreshed afterwards.
		list = manager.getInstalledPackages(PackageManager.GET_ACTIVITIES);
		// Download folder checked by isDown, e.g. <external storage>/download.
		mSavePath = sdpath + "download";
	}
	public List<AppInfo> getAppInfos(JSONArray jsonArray){
		List<AppInfo> appInfos=new ArrayList<AppInfo>();
		// A missing key or a wrong type aborts the rest of the parse, but the objects built so far
		// are still returned, so the result can be partial.
		try {
			List<JSONObject> jsons =new ArrayList<JSONObject>();
			for(int i=0;i<jsonArray.length();i++){
				jsons.add(jsonArray.getJSONObject(i));
			}
			for(int i=0;i<jsons.size();i++){
				AppInfo appInfo=new AppInfo();
				appInfo.setAppDesc(jsons.get(i).getString("appDesc"));
				appInfo.setAppName(jsons.get(i).getString("appName"));
				appInfo.setDownPath(jsons.get(i).getString("appPath"));
				appInfo.setIconPath(jsons.get(i).getString("appIcon"));
				appInfo.setPackName(jsons.get(i).getString("packageName"));
				appInfo.setType(jsons.get(i).getInt("appType"));
				appInfos.add(appInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return appInfos;
	}
	public List<AppInfo> getUserApp() {
		List<AppInfo> appinfo = new ArrayList<AppInfo>();
		List<PackageInfo> appinf = new ArrayList<PackageInfo>();

		for (int i = 0; i < list.size(); i++) {
			// Keeps only packages without FLAG_SYSTEM set, i.e. apps the user installed.
			if ((list.get(i).applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				appinf.add(list.get(i));
			}
		}
		for (int i = 0; i < appinf.size(); i++) {
			AppInfo aib = new AppInfo();
			aib.setPackName(appinf.get(i).packageName);
			aib.setIcon(manager.getApplicationIcon(appinf.get(i).applicationInfo));
			appinfo.add(aib);

		}
		return appinfo;
	}

	/**
	 * Updates the AppInfo objects in t and returns that same list. The nested loop costs
	 * recommendations × user apps comparisons.
	 */
	public List<AppInfo> getAppInfos(List<AppInfo> t) {
		List<AppInfo> tappinfo = getUserApp();
		for (int i = 0; i < t.size(); i++) {
			for (int j = 0; j < tappinfo.size(); j++) {
				if (t.get(i).getPackName()
						.equals(tappinfo.get(j).getPackName())) {
					t.get(i).setInstal(true);
					t.get(i).setIcon(tappinfo.get(j).getIcon());
				}
			}
		}
		for (int i = 0; i < t.size(); i++) {
			if (!t.get(i).isInstal()) {
				// The file name is the last '/' segment of the download path, e.g. a/b/app.apk
				// gives app.apk.
				String[] temp = t.get(i).getDownPath().split("/");

				if (isDown(temp[temp.length - 1])) {
					t.get(i).setExist(true);
				}

			}
		}
		return t;
	}


	public boolean isDown(String url) {
		File apkfile = new File(mSavePath, url);

		return apkfile.exists();
	}

}
