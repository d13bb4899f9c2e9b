/*
 * Checks by exact package name whether a package appears in the package manager's installed list.
 */
package util2;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

public class PackageChecker
{

    public PackageChecker()
    {
    }

    public static boolean isPackageInstalled(Context context, String packageName)
    {
        // Flag 0 requests no extra package details. Names are copied into a list and matched with
        // equals, so a null list gives false.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        ArrayList<String> packageNames = new ArrayList<>();
        if (packages != null)
        {
            for (int i = 0; i < packages.size(); i++)
            {
                packageNames.add(packages.get(i).packageName);
            }

        }
        return packageNames.contains(packageName);
    }
}
