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

	// Entries are copied for each filter, so an entry equals its copies.
	@Override
	public boolean equals(Object other) {
		return other instanceof AppEntry && packageName.equals(((AppEntry) other).packageName)
				&& label.equals(((AppEntry) other).label);
	}

	@Override
	public int hashCode() {
		return packageName.hashCode();
	}

	private boolean isSystemApp(ResolveInfo pkgInfo) {
		return ((pkgInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
	}

	public String formatSize(String sourcedir) {
		File file = new File(sourcedir);
		Long size = file.length();
		// Up to one binary megabyte the size shows in KB, above it in whole MB.
		if (size <= (1024 * 1024)) {
			return Long.toString(size / 1024) + "KB";
		} else {
			return Long.toString(size / (1024 * 1024)) + "MB";
		}
	}

	public List<AppEntry> loadApps(List resolveInfos, Context context) {
		AppEntry appentry;
		PackageInfo packageinfo = null;
		apps = new ArrayList<AppEntry>();
		try {
			// An element that is not a ResolveInfo, or whose package and APK cannot be read, is
			// left out, and the other apps are still listed.
			for (Object item : resolveInfos) {
				try {
					appentry = new AppEntry();
					ResolveInfo srcinfo = (ResolveInfo) item;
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
				} catch (Exception e) {
				}
			}
			// Orders entries by label with String.compareTo, which is case-sensitive, so every
			// upper-case label sorts before any lower-case one.
			Collections.sort(apps, new Comparator<AppEntry>() { //sort by app name
				@Override
				public int compare(AppEntry app1, AppEntry app2) {
					return app1.label.compareTo(app2.label);
				}
			});
			return apps;
		} catch (Exception e) {
			return null;
		}
	}
}
