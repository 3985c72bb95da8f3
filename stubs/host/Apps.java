package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

/**
 * Stand-in for the other apps on the device: installs and removes packages in Robolectric's
 * package manager, so the app's "is it installed" checks see them. Scripts call it as
 * host.Apps.install PACKAGE.
 */
public class Apps {

    public static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(Host.app().getPackageManager()).installPackage(info);
        Host.log("installed " + packageName);
    }

    public static void uninstall(String packageName) {
        shadowOf(Host.app().getPackageManager()).removePackage(packageName);
        Host.log("removed " + packageName);
    }
}
