// Stand-in for the support library's compat activity, under the shrunk name the app calls:
// a plain Activity.
package android.support.v7.a;

import android.app.Activity;

public class b extends Activity {
}
