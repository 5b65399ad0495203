// Stand-in for the support library's permission helper, under the shrunk names the app calls:
// hands the request on to the platform.
package android.support.v4.b;

import android.app.Activity;

public class a {

    public static void a(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
