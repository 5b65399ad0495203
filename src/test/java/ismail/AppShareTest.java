/*
 * Drives the app's main screen under Robolectric and checks what the user sees and what it starts:
 * the app list, search, ticking, the single-app and floating-button operations, the options menu,
 * the rating prompt and the ads. Before each test, installApps registers three launcher apps in
 * the shadow package manager, each with an APK file of known size. start then grants storage,
 * builds MainActivity and calls settle, so the list loaded off the main thread is on screen.
 * Helpers read rows by position, tick or tap them, pick items from the dialog with a given title,
 * and unwrap the chooser intents the activity starts; the tests inspect those intents through
 * ShadowActivity.
 */
package ismail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.issmix.apps.share.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The 800dp screen height leaves room for every row, so filterList.getChildAt can reach each app;
 * a ListView holds as children only the rows it has laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class AppShareTest {

    /**
     * The one permission MainActivity is expected to request, with request code 1.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Set again by installApps before every test, so each test starts with the same three apps
     * plus App Share itself.
     */
    private ShadowPackageManager packages;
    /**
     * Kept so tests can compare a shared copy with it byte for byte, or delete it to make a copy
     * fail.
     */
    private File gmailApk;

    /** Waits for the app's background threads, then runs what they posted to the loopers. */
    static void settle() throws InterruptedException {
        // Joins only threads with the "Thread-" prefix that Thread gives unnamed threads, so the
        // app's background work finishes; each join waits at most 5 seconds, so a stuck thread
        // cannot hang the suite.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Thread-")) {
                thread.join(5000);
            }
        }
        // Once those threads are done, runs whatever they posted to any looper.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        // Idles the main looper again for work that the earlier idles posted back to it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's apps beside App Share itself, each with an APK file of the given size. */
    @Before
    public void installApps() throws Exception {
        packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The sizes are chosen for the "Size:" text: 2048 bytes shows as 2KB, while 1500000 bytes,
        // about 1.43 MB, shows as 1MB.
        gmailApk = install("com.example.gmail", "Gmail", "8.1", 2048);
        install("com.example.calc", "calculator", "1.0.3", 1500000);
        install("com.example.atlas", "Atlas", "2.0", 700);
    }

    private File install(String packageName, String label, String version, int size) throws Exception {
        // A zero-filled file of exactly size bytes, so backup tests can check the length of the
        // copy.
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), packageName + ".apk");
        FileOutputStream out = new FileOutputStream(apk);
        out.write(new byte[size]);
        out.close();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = version;
        // The PackageInfo reuses the ApplicationInfo built for the resolve entry, so its sourceDir
        // points at the file written above.
        info.applicationInfo = resolveInfo(packageName, label, apk.getPath()).activityInfo.applicationInfo;
        packages.installPackage(info);
        // A MAIN/LAUNCHER filter on a component named packageName + ".Main" makes the app answer a
        // launcher query, as the list test expects.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
        return apk;
    }

    private static ResolveInfo resolveInfo(String packageName, String label, String apk) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        // Both source paths point at the same APK, so either one leads to the file that install
        // wrote.
        info.activityInfo.applicationInfo.sourceDir = apk;
        info.activityInfo.applicationInfo.publicSourceDir = apk;
        // nonLocalizedLabel is returned as the label without any resource lookup, so the row shows
        // this exact text.
        info.activityInfo.applicationInfo.nonLocalizedLabel = label;
        return info;
    }

    private MainActivity start() throws Exception {
        // Granting before setup means the activity does not have to wait for a permission result,
        // unlike in the first two tests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    private static View row(MainActivity activity, int position) {
        // The child index equals the list position only because the whole list fits on screen and
        // is never scrolled.
        return activity.filterList.getChildAt(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<String> labels(MainActivity activity) {
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < activity.filterList.getChildCount(); i++) {
            labels.add(text(row(activity, i), R.id.textView1));
        }
        return labels;
    }

    private static void tick(MainActivity activity, int position) {
        row(activity, position).findViewById(R.id.checkBox).performClick();
    }

    private static void tap(MainActivity activity, int position) {
        // Passes the position as the row id as well.
        activity.filterList.performItemClick(row(activity, position), position, position);
    }

    /** Taps the row, then the operation of that index in "Select Operations". */
    private static void operate(MainActivity activity, int position, int operation) throws Exception {
        tap(activity, position);
        // clickOnItem presses a list-dialog entry by index, in the order asserted in
        // opensInspectsAndUninstallsTheApp.
        shadowOf(dialog("Select Operations")).clickOnItem(operation);
        settle();
    }

    /** The last dialog shown with this title, or null. */
    private static AlertDialog dialog(String title) {
        AlertDialog found = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // Dialogs shown later come later in the shown list, so keeping the last match finds
            // the newest one when an operation has run twice.
            if (shown instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) shown).getTitle()))) {
                found = (AlertDialog) shown;
            }
        }
        return found;
    }

    private static void click(AlertDialog dialog, int button) throws Exception {
        // Presses the real button so its click listener runs, then settles for the work it starts.
        dialog.getButton(button).performClick();
        settle();
    }

    private static File shareFolder() {
        return new File(Environment.getExternalStorageDirectory(), "App Share Folder");
    }

    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the intent it offers in EXTRA_INTENT.
        return (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void asksForStorageAndLoadsTheListOnceGranted() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertArrayEquals(new String[] {STORAGE}, asked.requestedPermissions);
        // filterList stays null until storage is granted, so the list is only built after the
        // grant.
        assertNull(activity.filterList);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(1, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        settle();
        // Four rows: the three installed apps plus App Share itself, which Robolectric registers
        // as the app under test.
        assertEquals(4, activity.filterList.getChildCount());
    }

    @Test
    public void refusedStorageToastsAndLoadsNoList() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onRequestPermissionsResult(1, new String[] {STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        settle();
        assertEquals("Please restart app and give permission as it is required", ShadowToast.getTextOfLatestToast());
        assertNull(activity.filterList);
    }

    @Test
    public void listsEveryLauncherAppSortedByLabel() throws Exception {
        MainActivity activity = start();
        // Labels sort with upper case before lower case: "calculator" comes after "Gmail" because
        // 'c' follows 'G' in character order.
        assertEquals(Arrays.asList("App Share", "Atlas", "Gmail", "calculator"), labels(activity));
        View gmail = row(activity, 2);
        assertEquals("Version: 8.1  ||  Size: 2KB", text(gmail, R.id.textView2));
        assertEquals("Version: 1.0.3  ||  Size: 1MB", text(row(activity, 3), R.id.textView2));
        // Each row's title uses the activity's own typeface instance.
        assertSame(activity.typeface, ((TextView) gmail.findViewById(R.id.textView1)).getTypeface());
        assertTrue(((ImageView) gmail.findViewById(R.id.imageView1)).getDrawable() != null);
        assertFalse(((CheckBox) gmail.findViewById(R.id.checkBox)).isChecked());
    }

    @Test
    public void appUnknownToThePackageManagerTakesItsVersionFromItsApk() throws Exception {
        String apk = new File("target/resources.ap_").getAbsolutePath(); // App Share's own, version 1.0
        // Listed only through a resolve entry with no PackageInfo, so the package manager cannot
        // supply a version for it.
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER),
                resolveInfo("com.example.sideloaded", "Sideloaded", apk));
        // An unreadable path must not drop its row or stop the list; five rows means both extra
        // entries appear.
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER),
                resolveInfo("com.example.broken", "Broken", "not-an.apk")); // nor an archive to read
        MainActivity activity = start();
        assertEquals(5, activity.filterList.getChildCount());
        View sideloaded = row(activity, labels(activity).indexOf("Sideloaded"));
        assertTrue(text(sideloaded, R.id.textView2).startsWith("Version: 1.0  ||"));
    }

    @Test
    public void searchFiltersIgnoringCaseAndClearingBringsAllBackUnticked() throws Exception {
        MainActivity activity = start();
        tick(activity, 1);
        // "AT" matches "Atlas" and "calculator" ignoring case, and neither "App Share" nor
        // "Gmail"; Atlas keeps the tick it got at its unfiltered position 1.
        activity.searchView.setQuery("AT", false);
        settle();
        assertEquals(Arrays.asList("Atlas", "calculator"), labels(activity));
        assertTrue(((CheckBox) row(activity, 0).findViewById(R.id.checkBox)).isChecked());
        assertFalse(((CheckBox) row(activity, 1).findViewById(R.id.checkBox)).isChecked());
        // Unticking the only ticked app hides the floating button again.
        tick(activity, 0);
        assertEquals(View.GONE, activity.fab.getVisibility());
        tick(activity, 1);

        // Clearing the query shows all four rows again but drops every tick, including the one
        // just given to calculator.
        activity.searchView.setQuery("", false);
        settle();
        assertEquals(4, activity.filterList.getChildCount());
        assertFalse(((CheckBox) row(activity, 1).findViewById(R.id.checkBox)).isChecked());
        assertTrue(activity.selectedApps.isEmpty());
        assertEquals(View.GONE, activity.fab.getVisibility());
    }

    @Test
    public void tappingATickedAppPointsToTheShareButton() throws Exception {
        MainActivity activity = start();
        tick(activity, 2);
        // A ticked app belongs to the floating button's group, so tapping it gives a toast and no
        // operations dialog.
        tap(activity, 2);
        assertEquals("Please use Share button", ShadowToast.getTextOfLatestToast());
        assertNull(dialog("Select Operations"));
    }

    @Test
    public void shareViaBluetoothSendsTheInstalledApk() throws Exception {
        MainActivity activity = start();
        // Operation 0 on row 2 (Gmail) starts a chooser for result with code 1, wrapping a
        // send-multiple intent aimed at the Bluetooth share activity with the installed APK
        // itself.
        operate(activity, 2, 0);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        Intent send = chosen(started.intent);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(new ComponentName("com.android.bluetooth", "com.android.bluetooth.opp.BluetoothOppLauncherActivity"),
                send.getComponent());
        assertEquals(Arrays.asList(Uri.fromFile(gmailApk)), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        // A second share should carry only the newly tapped app; a size of 1 shows the earlier
        // Gmail entry was not kept.
        operate(activity, 1, 1); // Atlas alone, not Gmail again
        assertEquals(1, chosen(shadowOf(activity).getNextStartedActivity()).getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void shareViaOthersSendsACopyNamedAfterTheApp() throws Exception {
        MainActivity activity = start();
        operate(activity, 2, 1);
        // "Share via Others" sends a copy in the share folder, named after the label and holding
        // the same bytes as the source.
        File copy = new File(shareFolder(), "Gmail.apk");
        assertArrayEquals(Files.readAllBytes(gmailApk.toPath()), Files.readAllBytes(copy.toPath()));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("Share Via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chosen(chooser);
        assertEquals("File Sharing", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Download this app"));
        assertEquals(Arrays.asList(Uri.fromFile(copy)), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        // With the source gone the copy cannot be made; the share still starts, but its stream
        // list is empty.
        gmailApk.delete();
        operate(activity, 2, 1);
        assertTrue(chosen(shadowOf(activity).getNextStartedActivity()).getParcelableArrayListExtra(Intent.EXTRA_STREAM).isEmpty());
    }

    @Test
    public void createBackupCopiesTheApkAndOpensItsFolder() throws Exception {
        MainActivity activity = start();
        gmailApk.delete();
        operate(activity, 2, 2);
        // A failed copy gives a toast and no "Information" dialog.
        assertEquals("Oops!! Backup failed", ShadowToast.getTextOfLatestToast());
        assertNull(dialog("Information"));

        operate(activity, 3, 2);
        File copy = new File(shareFolder(), "calculator.apk");
        // 1500000 matches the size installApps gave calculator, so the whole file was copied.
        assertEquals(1500000, copy.length());
        AlertDialog dialog = dialog("Information");
        assertEquals("Backup Created in folder : " + copy.getPath(), shadowOf(dialog).getMessage());
        // The positive button opens the share folder as a "resource/folder" view.
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse(shareFolder().getPath()), open.getData());
        assertEquals("resource/folder", open.getType());
    }

    @Test
    public void opensInspectsAndUninstallsTheApp() throws Exception {
        MainActivity activity = start();
        tap(activity, 1);
        // A single app gets six operations, in the index order that operate uses.
        assertEquals(Arrays.asList("Share via Bluetooth", "Share via Others", "CreateBackup", "OpenApplication",
                "Details", "Uninstall"), Arrays.asList(shadowOf(dialog("Select Operations")).getItems()));
        operate(activity, 1, 3);
        assertEquals(new ComponentName("com.example.atlas", "com.example.atlas.Main"),
                shadowOf(activity).getNextStartedActivity().getComponent());
        operate(activity, 1, 4);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals(Uri.parse("package:com.example.atlas"), details.getData());
        // Uninstall is started for result with request code 1.
        operate(activity, 1, 5);
        ShadowActivity.IntentForResult uninstall = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, uninstall.requestCode);
        assertEquals(Intent.ACTION_DELETE, uninstall.intent.getAction());
        assertEquals(Uri.parse("package:com.example.atlas"), uninstall.intent.getData());

        // The package is removed first, as the system would do, so the reload that the OK result
        // triggers no longer sees Atlas.
        packages.deletePackage("com.example.atlas");
        shadowOf(activity).receiveResult(uninstall.intent, Activity.RESULT_OK, null);
        settle();
        assertEquals(Arrays.asList("App Share", "Gmail", "calculator"), labels(activity));
    }

    @Test
    public void tickedAppsAreBackedUpTogetherThroughTheFloatingButton() throws Exception {
        MainActivity activity = start();
        // The floating button is visible only while at least one app is ticked.
        tick(activity, 1);
        assertEquals(View.VISIBLE, activity.fab.getVisibility());
        tick(activity, 1);
        assertEquals(View.GONE, activity.fab.getVisibility());
        tick(activity, 1);
        tick(activity, 2);

        activity.fab.performClick();
        AlertDialog dialog = dialog("Select Operations");
        // The floating button offers only the three operations that work on several apps at once.
        assertEquals(Arrays.asList("Share via Bluetooth", "Share via Others", "Create Backup"),
                Arrays.asList(shadowOf(dialog).getItems()));
        shadowOf(dialog).clickOnItem(2);
        settle();
        // One backup run writes both ticked apps, each file named after its label.
        assertTrue(new File(shareFolder(), "Atlas.apk").exists());
        assertTrue(new File(shareFolder(), "Gmail.apk").exists());
        // The selection is cleared after the operation, which hides the button.
        assertEquals(View.GONE, activity.fab.getVisibility());
    }

    @Test
    public void optionsMenuResetsMailsOpensTheFolderAndRates() throws Exception {
        MainActivity activity = start();
        tick(activity, 2);
        // The reset item unticks every row and hides the floating button.
        shadowOf(activity).clickMenuItem(R.id.action_resetCheckbox);
        settle();
        assertFalse(((CheckBox) row(activity, 2).findViewById(R.id.checkBox)).isChecked());
        assertEquals(View.GONE, activity.fab.getVisibility());

        shadowOf(activity).clickMenuItem(R.id.Email_Business);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("Send email...", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("mailto", chosen(chooser).getData().getScheme());

        shadowOf(activity).clickMenuItem(R.id.OpenFolder);
        assertEquals("resource/folder", shadowOf(activity).getNextStartedActivity().getType());

        shadowOf(activity).clickMenuItem(R.id.RateThisApp);
        assertEquals("market", shadowOf(activity).getNextStartedActivity().getData().getScheme());
    }

    @Test
    public void withoutStoreOrFolderViewerTheFallbacksOpen() throws Exception {
        MainActivity activity = start();
        // With checkActivities(true), startActivity throws when no activity resolves an intent, so
        // the store and folder-viewer intents fail here.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=com.example.appshare");
        // The web fallback for rating, registered so that it resolves.
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), resolveInfo("browser", "", ""));
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setDataAndType(Uri.parse(shareFolder().getPath()), "file/*");
        packages.addResolveInfoForIntent(pick, resolveInfo("files", "", ""));

        shadowOf(activity).clickMenuItem(R.id.RateThisApp);
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());
        shadowOf(activity).clickMenuItem(R.id.OpenFolder);
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void secondLaunchAsksForARatingThatCanWait() throws Exception {
        start();
        // The rating prompt does not appear on the first launch.
        assertNull(dialog("Support Us"));
        // Preferences persist across both activities in the same application, so this start counts
        // as the second launch.
        start();
        click(dialog("Support Us"), AlertDialog.BUTTON_NEGATIVE);
        // The negative button stores "0" under the "Opened" key.
        assertEquals("0", Prefs.getValue(RuntimeEnvironment.getApplication(), "Opened", ""));
    }

    @Test
    public void ratingSurveySettingAsksOnTheFirstLaunch() throws Exception {
        // A stored setting comes back from the preferences file as a new string, not a literal.
        Prefs.saveValue(RuntimeEnvironment.getApplication(), "SendRatingSurvey", new String("Yes"));
        MainActivity activity = start();
        // The positive button opens the store's details page for the app.
        click(dialog("Support Us"), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Uri.parse("market://details?id=com.example.appshare"),
                shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void adsLoadAndTheInterstitialReloadsOnceClosed() throws Exception {
        MainActivity activity = start();
        assertEquals("Advertisement", ((TextView) activity.findViewById(R.id.adView)).getText().toString());
        // The interstitial is already loaded once the activity has started.
        assertTrue(activity.mInterstitialAd.isLoaded());
        shadowOf(activity).clickMenuItem(R.id.viewAd);
        // It is still loaded after being shown, so the activity's own listener reloads it when the
        // ad closes.
        assertTrue(activity.mInterstitialAd.isLoaded());

        final int[] closed = {0};
        // The replacement listener only counts closes and reloads nothing, so the next show leaves
        // the ad unloaded.
        activity.mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void c() {
                closed[0]++;
            }
        });
        shadowOf(activity).clickMenuItem(R.id.viewAd);
        assertEquals(1, closed[0]);
        assertFalse(activity.mInterstitialAd.isLoaded());
    }
}
