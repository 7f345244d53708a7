// Stand-in for the app-protection runtime that release builds carry: it protects nothing here.
package unnamed;

import android.app.Activity;

public class u5104 {
    public static void 三(Activity activity) {
    }
}
