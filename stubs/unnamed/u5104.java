// Stand-in for the app-protection runtime that release builds carry: it protects nothing here and
// hands its calls on to Android.
package unnamed;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.lang.reflect.Method;

public class u5104 {
    public static void 三(Activity activity) {
    }

    public static PackageInfo getPackageInfo(PackageManager pm, String packageName, int flags) throws PackageManager.NameNotFoundException {
        return pm.getPackageInfo(packageName, flags);
    }

    public static Object invokeHook(Method method, Object receiver, Object[] args) throws Exception {
        return method.invoke(receiver, args);
    }
}
