/*
 * Lists the device's launchable apps and lets the user share their APK files over Bluetooth or
 * through a chooser, back them up to a folder on external storage, or open, inspect or uninstall a
 * single app. onCreate calls setUp only once storage permission is held; otherwise
 * onRequestPermissionsResult calls it after the grant. setUp builds the list adapter on a worker
 * thread and attaches it on the UI thread. The activity and the inner adapter share selectedApps:
 * checkbox clicks add and remove entries, share and backup append the tapped app, and
 * resetCheckboxes empties it. Text typed in the search view goes to the adapter's filter, which
 * replaces the visible rows. A launch counter kept through Prefs decides when to show the rating
 * prompt.
 */
package ismail;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.issmix.apps.share.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements SearchView.OnQueryTextListener{
    ListView filterList;
    /**
     * Results of queryIntentActivities for MAIN/LAUNCHER, so only apps with a launcher activity
     * appear; the adapter converts them into AppEntry rows.
     */
    List installedPackages;
    AppListAdapter appAdapter;
    Typeface typeface;
    /**
     * App the operations dialog acts on. It is null on the floating-button path, where the action
     * covers only the checked apps.
     */
    AppEntry selectedApp = new AppEntry();
    /**
     * Used only for its loadApps method, which builds the entries in the adapter constructor.
     */
    public AppEntry appLister = new AppEntry();
    /**
     * Checked apps, plus the single app appended by shareApp or backupApp. The UI thread and the
     * share and backup worker threads both read and change this list.
     */
    ArrayList<AppEntry> selectedApps = new ArrayList<AppEntry>();
    Uri packageUri;
    SearchView searchView;
    FloatingActionButton fab;
    String packageName = "";
    boolean shareFlag;
    /**
     * Dialog labels. Their indices 0 to 5 are the cases tested in showOperationsDialog's click
     * listener, so reordering the labels changes which action runs.
     */
    CharSequence items[] ;
    ProgressDialog dialog;
    InterstitialAd mInterstitialAd;
    ListView installedList ;
    /**
     * Number of earlier launches, read from the "Opened" preference in setUp.
     */
    int openCount = 1;
    int spareCounter = 4;

    /**
     * Countdown of search clears between interstitials. It is static, so it lasts for the whole
     * process and not just one activity instance.
     */
    static int count = 2;


    /**
     * Fetches a new interstitial. setUp calls it once, and the ad listener calls it again so that
     * another ad is loading after one is shown.
     */
    private void loadAdRequest() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);
    }



    /**
     * Fields are set before the dialog is built because the click listener runs later and reads
     * them. With a null entry, only the three share and backup items are offered, since the other
     * three need a package name.
     */
    public void showOperationsDialog(final AppEntry appEntry, final boolean shareFlag, final String packgeName) {

        selectedApp = appEntry;
        packageName = packgeName;
        // The "package:<name>" form is what the details-settings and ACTION_DELETE intents expect.
        // On the floating-button path this becomes just "package:", but the items that use it are
        // not offered there.
        packageUri = Uri.parse("package:" + packageName);
        this.shareFlag = shareFlag;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Operations");
        if(selectedApp ==null) {
            items = new CharSequence[] {"Share via Bluetooth", "Share via Others","Create Backup"};
        } else {
            items = new CharSequence[]{"Share via Bluetooth", "Share via Others", "CreateBackup", "OpenApplication", "Details", "Uninstall"};
        }
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Index 0 is Bluetooth, 1 is other apps, and 2 is backup. The third argument of
                // shareApp chooses the Bluetooth route.
                if(item == 0){
                    if(selectedApp ==null){
                        appAdapter.shareApp(selectedApp,false,true);
                    }else {
                        appAdapter.shareApp(selectedApp,true,true);
                    }
                } else if(item == 2) {
                    if (selectedApp == null) {
                        appAdapter.backupApp(selectedApp);
                    } else {
                        appAdapter.backupApp(selectedApp);
                    }
                } else if(item == 1){
                    if(selectedApp ==null){
                        appAdapter.shareApp(selectedApp,false,false);
                    }else {
                        appAdapter.shareApp(selectedApp,true,false);
                    }
                }else if (item == 3) {
                    try {
                        // getLaunchIntentForPackage returns null for a package with no launch
                        // activity. setFlags then throws, the empty catch swallows it, and nothing
                        // opens.
                        Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(packageName);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        searchView.clearFocus();
                        startActivity(intent);
                    }catch (Exception e){}
                } else if (item == 4) {
                    try {
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(packageUri);
                        searchView.clearFocus();
                        startActivity(intent);
                    } catch (Exception e) {
                        // If the details screen for this package cannot be started, the same
                        // settings action is tried again without a package.
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        searchView.clearFocus();
                        startActivity(intent);
                    }
                } else if (item == 5) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_DELETE);
                        intent.setData(packageUri);
                        searchView.clearFocus();
                        // Request code 1 brings the result back to onActivityResult, which reloads
                        // the list so that an uninstalled app drops out.
                        startActivityForResult(intent, 1);
                    } catch (Exception e) {

                    }
                }

            }
        });
        builder.show();
}

    /**
     * "Remind me later" may show an interstitial and resets the launch counter. "5 Star" sends the
     * user to the store listing through rateApp.
     */
    public void showRatingDialog(String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setTitle("Support Us");
        builder.setNegativeButton("Remind me later", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
                // With "0" stored, the next launch reads 0 and stores 1 with no prompt. The launch
                // after that reads 1, which equals the trigger in setUp, so the prompt appears
                // again two launches later.
                Prefs.saveValue(getApplicationContext(), "Opened", String.valueOf(0));
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("5 Star", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                searchView.clearFocus();
                rateApp();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * The dialog is kept in a field so that setUp's second UI runnable can dismiss it once the
     * adapter is attached.
     */
    public void showProgress(String title,String message){
        dialog= ProgressDialog.show(this, title,
                message, true);
    }

    /**
     * Called from onCreate when permission is already held, or from onRequestPermissionsResult
     * after a grant. It wires the ads, views and listeners, loads the app list in the background,
     * and updates the launch counter.
     */
    protected void setUp(){

        typeface = Typeface.createFromAsset(getAssets(),"sansation.ttf");



        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void c() {
                // The listener's override requests the next interstitial.
                loadAdRequest();
            }
        });

        loadAdRequest();
        fab = (FloatingActionButton) findViewById(R.id.fab);
        searchView = (SearchView) findViewById(R.id.search_view);
        filterList = (ListView) findViewById(R.id.listView);
        // This is the same ListView as filterList: the adapter goes on one reference and the click
        // listener on the other.
        installedList = (ListView) findViewById(R.id.listView);
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        fab.setVisibility(View.GONE);
        installedPackages = getPackageManager().queryIntentActivities(intent, 0);

        // Building the adapter loads every entry, so it runs off the UI thread. The progress
        // dialog and setAdapter are posted to the UI thread because views may only be touched
        // there.
        new Thread(new Runnable() {
            public void run() {
                try {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                showProgress("Wait...","While you blink, We get your installed apps");
                            }catch (Exception e){}
                        }
                    });
                    appAdapter = new AppListAdapter(installedPackages);
                    filterList.setTextFilterEnabled(true);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                filterList.setAdapter(appAdapter);
                                // Closes the dialog opened by the first runnable. If showProgress
                                // failed, dialog may be null, and the empty catch absorbs the
                                // error.
                                dialog.dismiss();
                            }catch (Exception e){}
                        }
                    });
                }catch (Exception e){}
            }
        }).start();
        installedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // The position indexes visibleApps, so after filtering it maps to the filtered row
                // and not to the full list.
                AppEntry appEntry = appAdapter.getVisibleApp(position);
                CheckBox cb = (CheckBox) view.findViewById(R.id.checkBox);
                boolean checked = cb.isChecked();
                // A checked row belongs to the multi-select flow, so the full dialog opens only
                // for unchecked rows.
                if(checked){
                    Toast.makeText(getBaseContext(),"Please use Share button",Toast.LENGTH_SHORT).show();
                }else {
                    showOperationsDialog(appEntry, true, appEntry.packageName);
                }
            }
        });
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Null entry and empty package name give the three-item dialog, which acts on
                // selectedApps.
                showOperationsDialog(null,false,"");
            }
        });
        searchView.setOnQueryTextListener(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        String sendRating = Prefs.getValue(getApplicationContext(), "SendRatingSurvey", "No");

        // Example: the first launch reads "0" and stores "1", and the second launch reads 1 and
        // shows the prompt. The prompt also shows on any launch where "SendRatingSurvey" is "Yes".
        // parseInt throws if the stored value is not a number.
        openCount = Integer.parseInt(Prefs.getValue(getApplicationContext(), "Opened", "0"));
        Prefs.saveValue(getApplicationContext(), "Opened", String.valueOf(openCount + 1));
        String token = null;
        if (openCount == 1) {
            token = "Yes";
        } else {
            token = sendRating;
        }
        if ("Yes".equals(token)) {
            try {
                final Handler handler = new Handler();
                // A zero delay still posts the dialog to the message queue, so it appears after
                // setUp and onCreate return.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showRatingDialog("Take 5 seconds to rate us 5 star!!");
                    }
                }, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Queries the package list again on the UI thread and replaces the adapter. The new adapter
     * starts with unchecked rows and an unfiltered list. It runs after every activity result and
     * whenever the search text is cleared.
     */
    public void reloadApps(){
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        installedPackages = getPackageManager().queryIntentActivities(intent, 0);
        appAdapter = new AppListAdapter(installedPackages);
        filterList.setTextFilterEnabled(true);
        filterList.setAdapter(appAdapter);
    }

    /**
     * Empties the shared selection and hides the floating button. The adapter refresh is posted to
     * the UI thread, because this method is also reached from worker-thread callbacks through
     * runOnUiThread.
     */
    public void resetCheckboxes(){
        selectedApps.clear();
        for(int i = 0;i<appAdapter.visibleApps.size();i++){
            appAdapter.checkedStates.add(i, false);
        }
        fab.setVisibility(View.GONE);
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    appAdapter.notifyDataSetChanged();
                }catch (Exception e){}
            }
        });

    }

    public void sendFeedbackEmail(){
        // ACTION_SENDTO with a mailto URI limits the chooser to email apps; the subject is
        // prefilled.
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto","feedback@mail.example", null));
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Feedback App Share");

        startActivity(Intent.createChooser(emailIntent, "Send email..."));
    }

    public void openBackupFolder(){
        try{
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(Environment.getExternalStorageDirectory().toString()+"/App Share Folder");
            intent.setDataAndType(uri, "resource/folder");
            startActivityForResult(intent, 1);
        }catch (Exception e){
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            Uri uri = Uri.parse(Environment.getExternalStorageDirectory().toString()+"/App Share Folder");
            intent.setDataAndType(uri, "file/*");
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every request and result code, including returns from uninstall, Bluetooth
        // sharing and the folder view, so each return reloads the list and may show an
        // interstitial.
        reloadApps();
        if(mInterstitialAd.isLoaded()){
            mInterstitialAd.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Without the permission, setUp is deferred until onRequestPermissionsResult reports a
        // grant.
        if(checkStoragePermission()){
            setUp();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean status = true;

        // Menu ids map to ad, reset, feedback, folder and rating actions. Unknown ids go to the
        // superclass, whose return value is passed on.
        switch (id){

            case R.id.viewAd: if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }break;
            case R.id.action_resetCheckbox :  resetCheckboxes();

                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
                break;

            case R.id.Email_Business: sendFeedbackEmail();break;
            case R.id.OpenFolder: searchView.clearFocus();openBackupFolder();break;
            case R.id.RateThisApp: rateApp();break;

            default:status = super.onOptionsItemSelected(item);
        }
        return status;
    }



    @Override
    public boolean onQueryTextChange(String text) {
        // Filters on every keystroke. Clearing the text also rebuilds the adapter, which drops any
        // selection.
        appAdapter.getFilter().filter(text);
        if (TextUtils.isEmpty(text)) {
            // Example with count at 2: the first clear makes it 1 and shows nothing. The second
            // clear makes it 0, shows the interstitial if one is loaded, and resets count to 2
            // either way.
            count--;
            reloadApps();
            resetCheckboxes();
            if(mInterstitialAd.isLoaded() && count < 1){
                count = 2;
                mInterstitialAd.show();
            }
            else if(count<1){
                count = 2;
            }
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String arg0) {

        // Returning false leaves submit handling to the SearchView; filtering already happened in
        // onQueryTextChange.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only one permission is ever requested, so only the first result is read. An empty
        // results array means the request was interrupted, and counts as a refusal.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            setUp();
        }else {
            Toast.makeText(getBaseContext(),"Please restart app and give permission as it is required",Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Tries the store app's market: URI first. If no activity handles it,
     * ActivityNotFoundException leads to opening the store's web page instead.
     */
    public void rateApp(){
        Uri uri = Uri.parse("market://details?id=com.example.appshare");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=com.example.appshare")));
        }
    }

    /**
     * Runtime permissions exist only from API 23. Below that, the permission is granted at install
     * and this returns true. Otherwise it requests the permission with code 1 and returns false
     * until the result arrives.
     */
    public boolean checkStoragePermission(){
        boolean permitted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
                permitted = false;
            }
        }
        return permitted;
    }

    /**
     * visibleApps holds the rows currently shown. allApps is a separate copy that the filter
     * searches, and checkedStates holds one flag per visible position. shareApp and backupApp
     * store their arguments in fields so that their worker threads can read them.
     */
    private class AppListAdapter extends BaseAdapter implements Filterable{

        List placeholderList = null;
        private ArrayList<Boolean> checkedStates = new ArrayList<Boolean>();
        List <AppEntry> visibleApps;
        List <AppEntry> allApps = new ArrayList<AppEntry>();
        AppFilter filter;
        AppEntry currentApp;
        /**
         * Arguments of the last shareApp call, read by its worker thread.
         */
        AppEntry shareTarget = new AppEntry();
        boolean viaBluetooth;
        /**
         * Result of the latest copyApk call in backupApp, read by the UI runnable that reports the
         * outcome.
         */
        String backupPath = "";
        AppEntry backupTarget = new AppEntry();

        public  AppListAdapter(List appList) {

            // Entries come from loadApps. Each one is then copied field by field into allApps, so
            // that the filter's source list is separate from the list being shown.
            this.visibleApps = appLister.loadApps(appList,getBaseContext());

            for(AppEntry appEntry : this.visibleApps){
                AppEntry appEntry1 = new AppEntry();
                appEntry1.label = appEntry.label;
                appEntry1.icon = appEntry.icon;
                appEntry1.sourcePath = appEntry.sourcePath;
                appEntry1.packageName = appEntry.packageName;
                appEntry1.versionName = appEntry.versionName;
                appEntry1.size = appEntry.size;
                appEntry1.system = appEntry.system;
                allApps.add(appEntry1);
            }
            // getCount returns visibleApps.size(), so this creates one unchecked flag per row.
            for(int i = 0;i<getCount();i++) {
                checkedStates.add(i, false);
            }
        }



        public AppEntry getAppAt(int position){return this.visibleApps.get(position);}

        /**
         * The file is named after the app label, so two apps with the same label overwrite each
         * other. On any IO failure the streams are closed and null is returned.
         */
        public String copyApk(String sourcePath,String fileName){
            File backupFolder =  new File(Environment.getExternalStorageDirectory().toString()+"/App Share Folder");
            InputStream in = null;
            OutputStream out = null;
            try{
                backupFolder.mkdirs();
                // The same variable now names the target file, "<external storage>/App Share
                // Folder/<label>.apk". mkdirs returns false when the folder already exists, and
                // that result is ignored.
                backupFolder = new File(backupFolder.getPath() + "/" + fileName + ".apk");
                backupFolder.createNewFile();
                in = new FileInputStream(sourcePath);
                out = new FileOutputStream(backupFolder);
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream, which ends the loop; each pass writes only the
                // len bytes actually read into the 1 KB buffer.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();
            }catch (Exception e){
                try {
                    if (in != null) in.close();
                    if (out != null) out.close();
                } catch (Exception e1) {}
                return null;
            }
            // The full path of the copy is returned, so callers can show it or share it.
            return backupFolder.getPath();
        }

        /**
         * The target, if any, is appended to the checked apps and every app in the list is copied.
         * backupPath ends up holding the path of the last copy only, or null once a copy fails. With
         * no target and nothing checked, nothing happens beyond the toast.
         */
        public void backupApp(AppEntry appEntry){
            backupTarget = appEntry;
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        Toast.makeText(getBaseContext(),"Creating backup in background",Toast.LENGTH_SHORT).show();
                    }catch (Exception e){}
                }
            });
            new Thread(new Runnable() {
                public void run() {
                    try{
                        if(backupTarget != null && backupTarget.sourcePath !="") {
                            selectedApps.add(backupTarget);
                        }

                        if(selectedApps.size() ==0){

                        } else {
                            for(AppEntry appEntry : selectedApps) {
                                backupPath = copyApk(appEntry.sourcePath,appEntry.label);
                                // Stops at the first failed copy, so the apps after it are not
                                // copied and backupPath stays null for the failure toast.
                                if (backupPath == null) break;
                            }
                            // Clears the selection, then shows either the failure toast or the
                            // dialog naming the last path that was written.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        resetCheckboxes();
                                        if (backupPath == null) {
                                            Toast.makeText(getBaseContext(),"Oops!! Backup failed",Toast.LENGTH_SHORT).show();
                                        } else {
                                            showBackupDialog(backupPath);
                                        }
                                    }catch (Exception e){
                                        Toast.makeText(getBaseContext(),"Oops!! Backup failed",Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                        }
                    } catch(Exception e){
                    }
                }
            }).start();
        }

        /**
         * Runs on a worker thread. The Bluetooth route sends the installed APK files directly to
         * the system Bluetooth sharing activity and returns through onActivityResult. The other
         * route first copies each APK into the backup folder, then offers the copies in a chooser.
         * In both routes the selection is reset before the chooser opens.
         */
        public void  shareApp(AppEntry appEntry,boolean shareFlag,boolean showBluetooth){
            shareTarget = appEntry;
            viaBluetooth = showBluetooth;
            new Thread(new Runnable() {
                public void run() {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    // On the floating-button path shareTarget is null, and only the checked apps
                    // are sent.
                    if(shareTarget !=null) {
                        selectedApps.add(shareTarget);
                    }
                    ArrayList<Uri> uris = new ArrayList<Uri>();

                    if(viaBluetooth){
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    Toast.makeText(getBaseContext(), "Select device, User will get notification once app is ready to send.", Toast.LENGTH_LONG).show();
                                }catch (Exception e){}
                            }
                        });
                        if(selectedApps.size() ==0){

                        } else {
                            for (AppEntry appEntry1 : selectedApps) {

                                shareIntent.setPackage("com.android.bluetooth");
                                // The component names the platform's Bluetooth object-push
                                // launcher, so the send goes to Bluetooth and not to any app that
                                // accepts the type.
                                shareIntent.setComponent(new ComponentName("com.android.bluetooth",
                                        "com.android.bluetooth.opp.BluetoothOppLauncherActivity"));
                                shareIntent.setType("*/*");
                                // Points at the APK where it is installed; nothing is copied on
                                // this route.
                                uris.add(Uri.fromFile(new File(appEntry1.sourcePath)));
                            }
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        resetCheckboxes();
                                    }catch (Exception e){}
                                }
                            });
                            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                            startActivityForResult(Intent.createChooser(shareIntent, null), 1);
                        }
                    } else{
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    Toast.makeText(getBaseContext(), "Wait, Preparing your app in background!!", Toast.LENGTH_SHORT).show();
                                }catch (Exception e){}
                            }
                        });
                        if(selectedApps.size() ==0){

                        } else {
                            for (AppEntry appEntry1 : selectedApps) {

                                shareIntent.setType("file/apk");
                                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "File Sharing");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, "\n I am sharing the apk file from \"Apk Share App\".\nDownload this app at :-\n\nhttps://play.google.com/store/apps/details?id=com.example.appshare\n\nMany Thanks");
                                // The copy happens on this background thread before the chooser
                                // opens. Large apps therefore delay the chooser.
                                // An app whose copy fails is left out of the share.
                                String path = copyApk(appEntry1.sourcePath, appEntry1.label);
                                if (path != null) uris.add(Uri.fromFile(new File(path)));
                            }
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        resetCheckboxes();
                                    }catch (Exception e){}
                                }
                            });
                            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                            startActivity(Intent.createChooser(shareIntent, "Share Via"));
                        }
                    }

                }
            }).start();
            // Runs at once on the calling thread, before the worker has finished.
            searchView.clearFocus();
        }

        /**
         * "Open Folder" opens the backup folder. "Dismiss" may show an interstitial before
         * closing.
         */
        public void showBackupDialog(String path){
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setMessage("Backup Created in folder : "+path)
                    .setTitle("Information");
            builder.setPositiveButton("Open Folder", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    searchView.clearFocus();
                    openBackupFolder();
                }
            });
            builder.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if(mInterstitialAd.isLoaded()){
                        mInterstitialAd.show();
                    }
                    dialog.dismiss();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();

        }

        public AppEntry getVisibleApp(int i){
            return visibleApps.get(i);
        }

        @Override
        public int getCount()
        {
            return visibleApps.size();
        }

        @Override
        public Filter getFilter() {
            // Created on first use and reused after that, so consecutive filter calls share one
            // Filter.
            if(this.filter == null) { this.filter = new AppFilter(); }
            return filter;
        }


        @Override
        public Object getItem(int i)
        {
            return getAppAt(i);
        }

        @Override
        public long getItemId(int i)
        {
            // The row position serves as the id, so ids change whenever filtering changes the
            // rows.
            return i;
        }
        @Override
        public View getView(final int position, View view, ViewGroup parent)
        {
            // Reuses the recycled row when the ListView passes one, and inflates a new row only
            // when view is null.
            View listItem = view;
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                listItem = inflater.inflate(R.layout.listitem,
                        parent, false);
            }
            TextView textView = (TextView) listItem.findViewById(R.id.textView1);
            textView.setTypeface(typeface);
            TextView textView3 = (TextView) listItem.findViewById(R.id.textView3);
            ImageView imageView = (ImageView) listItem.findViewById(R.id.imageView1);
            CheckBox checkBox = (CheckBox) listItem.findViewById(R.id.checkBox);
            TextView textView2 = (TextView) listItem.findViewById(R.id.textView2);
            currentApp = visibleApps.get(position);
            // The entry is stored as the checkbox tag so the click handler reads the entry of this
            // row. currentApp cannot serve, because it is overwritten each time another row is
            // bound.
            checkBox.setTag(currentApp);
            textView.setText(currentApp.label);
            textView2.setText("Version: " + currentApp.versionName + "  ||  Size: " + currentApp.size);
            if (currentApp.system) {

            }
            imageView.setImageDrawable(currentApp.icon);
            // A new listener is set on every bind, because a recycled row may now show a different
            // position. Checking adds the entry and shows the floating button. Unchecking removes
            // the entry, and the button is hidden once the selection is empty.
            checkBox.setOnClickListener(new CheckBox.OnClickListener() {

                public void onClick(View view) {
                    CheckBox cb = (CheckBox) view;
                    FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
                    if (cb.isChecked()) {
                        checkedStates.set(position, true);
                        AppEntry appEntry = (AppEntry) cb
                                .getTag();
                        selectedApps.add(appEntry);
                        fab.setVisibility(View.VISIBLE);
                    } else {
                        AppEntry appEntry = (AppEntry) cb
                                .getTag();
                        checkedStates.set(position, false);
                        selectedApps.remove(appEntry);
                    }

                    if(selectedApps.size() ==0){
                        fab.setVisibility(View.GONE);
                    }
                }
            });

            // setChecked does not fire an OnClickListener, so restoring the stored state here
            // leaves selectedApps unchanged.
            checkBox.setChecked(checkedStates.get(position));
            return listItem;
        }

        /**
         * Matches are case-insensitive substrings of the label; for example, "MAP" matches "Maps".
         * Each match is copied into a new entry. A null or empty query returns allApps itself
         * rather than a copy.
         */
        private class AppFilter extends Filter{

            @Override
            protected FilterResults performFiltering(CharSequence prefix) {
                FilterResults results = new FilterResults();
                if (prefix != null && prefix.length() > 0) {
                    List<AppEntry> filteredItems = new ArrayList<AppEntry>();
                    // Filter runs performFiltering on a worker thread, so this reads only allApps,
                    // never visibleApps.
                    for (int i = 0, l = allApps.size(); i < l; i++) {
                        if (allApps.get(i).label.toUpperCase().contains(prefix.toString().toUpperCase())) {
                            AppEntry appEntry = new AppEntry();
                            appEntry.label = allApps.get(i).label;
                            appEntry.icon = allApps.get(i).icon;
                            appEntry.sourcePath = allApps.get(i).sourcePath;
                            appEntry.packageName = allApps.get(i).packageName;
                            appEntry.versionName = allApps.get(i).versionName;
                            appEntry.size = allApps.get(i).size;
                            appEntry.system = allApps.get(i).system;
                            filteredItems.add(appEntry);
                        }
                    }
                    results.count = filteredItems.size();
                    results.values = filteredItems;
                } else {
                    results.count = allApps.size();
                    results.values = allApps;
                }
                return results;
            }
            @Override
            protected void publishResults(CharSequence prefix, FilterResults results) {

                // publishResults runs on the UI thread, so replacing visibleApps and notifying
                // here is in step with getView. The checked flags follow the selected apps to their
                // new positions.
                visibleApps = (List<AppEntry>)results.values;
                checkedStates.clear();
                for (AppEntry appEntry : visibleApps) {
                    checkedStates.add(selectedApps.contains(appEntry));
                }
                notifyDataSetChanged();
            }

        }

    }



}
