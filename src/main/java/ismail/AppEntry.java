package ismail;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppEntry {//this class is to get data from android api

	String label = "";
	String sourcePath = "";
	String versionName = "";
	String packageName = "";
	String size = "";
	Drawable icon;
	Boolean system = false;
	List<AppEntry> apps;

	private boolean isSystemApp(ResolveInfo pkgInfo) {
		return ((pkgInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
	}

	public String formatSize(String sourcedir) {
		File file = new File(sourcedir);
		Long size = file.length();
		// The threshold is decimal but the divisors are binary: a 1,000,000-byte file shows as
		// "976KB", and 1,048,576 bytes shows as "1MB".
		if (size <= (1000 * 1000)) {
			return Long.toString(size / 1024) + "KB";
		} else {
			return Long.toString(size / (1024 * 1024)) + "MB";
		}
	}

	public List<AppEntry> loadApps(List app, Context context) {
		AppEntry appentry;
		PackageInfo packageinfo = null;
		apps = new ArrayList<AppEntry>();
		try {
			// Every element must be a ResolveInfo, or the cast fails and the method returns null.
			for (Object count : app) {
				appentry = new AppEntry();
				ResolveInfo srcinfo = (ResolveInfo) count;
				appentry.icon = srcinfo.loadIcon(context.getPackageManager()); //load icon
				appentry.packageName = srcinfo.activityInfo.packageName;
				appentry.sourcePath = srcinfo.activityInfo.applicationInfo.publicSourceDir;
				appentry.size = formatSize(appentry.sourcePath); 
				try { // Loades Version name
					packageinfo = context.getPackageManager().getPackageInfo(srcinfo.activityInfo.packageName, PackageManager.GET_META_DATA);
				} catch (Exception e) {
					// When the installed package cannot be looked up, the version is read from the
					// APK file at sourcePath instead.
					packageinfo = context.getPackageManager().getPackageArchiveInfo(appentry.sourcePath, 0);
				}
				appentry.versionName = packageinfo.versionName;
				// Both branches load the label the same way; only system apps are flagged.
				if (isSystemApp(srcinfo)) {// Loads Appname
					appentry.label = srcinfo.loadLabel(context.getPackageManager()).toString();
					appentry.system = true;
				} else {
					appentry.label = srcinfo.loadLabel(context.getPackageManager()).toString();
				}
				apps.add(appentry);
			}
			// Orders entries by label with String.compareTo, which is case-sensitive, so every
			// upper-case label sorts before any lower-case one.
			Collections.sort(apps, new Comparator() { //sort by app name
				public int compareByLabel(AppEntry name1, AppEntry name2) {
					return name1.label.compareTo(name2.label);
				}
				@Override
				public int compare(Object name1, Object name2) {
					return compareByLabel((AppEntry) name1, (AppEntry) name2);
				}
			});
			return apps;
		} catch (Exception e) {
			return null;
		}
	}
}
