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

    public static boolean isPackageInstalled(Context context, String s)
    {
        List list = context.getPackageManager().getInstalledPackages(0);
        ArrayList arraylist = new ArrayList();
        if (list != null)
        {
            for (int i = 0; i < list.size(); i++)
            {
                arraylist.add(((PackageInfo)list.get(i)).packageName);
            }

        }
        return arraylist.contains(s);
    }
}
