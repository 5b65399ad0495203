package ismail;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.Menu;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.issmix.apps.share.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/**
 * The start of App Share outside a device: starts MainActivity under Robolectric as Android does,
 * grants the storage permission it asks for as a user would, and prints what the screen lists.
 * Run it with: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Robolectric does not answer the permission request, so the grant and its result are
        // given by hand.
        shadowOf(activity.getApplication()).grantPermissions(asked);
        activity.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_GRANTED});
        // Waits for the app's loading threads so the list is filled before it is read.
        AppShareTest.settle();

        ListAdapter rows = activity.filterList.getAdapter();
        System.out.println(activity.getTitle() + ": " + rows.getCount() + " apps");
        for (int i = 0; i < rows.getCount(); i++) {
            // Going through the adapter reaches every row, not only those laid out on screen.
            View row = rows.getView(i, null, activity.filterList);
            System.out.println("  " + ((TextView) row.findViewById(R.id.textView1)).getText()
                    + "   " + ((TextView) row.findViewById(R.id.textView2)).getText());
        }
        // No action bar is drawn here, so the menu is filled into a RoboMenu directly.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        System.out.print("Menu:");
        for (int i = 0; i < menu.size(); i++) {
            System.out.print("  " + menu.getItem(i).getTitle());
        }
        System.out.println();
    }
}
