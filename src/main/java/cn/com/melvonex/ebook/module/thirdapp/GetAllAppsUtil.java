package cn.com.melvonex.ebook.module.thirdapp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import cn.com.melvonex.ebook.bean.ThirdAppInfoBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists the installed apps that have a launcher entry, one ThirdAppInfoBean per package with its
 * label and icon. The flag is 1 for an app the user installed and 2 for a system app.
 */
public class GetAllAppsUtil {

    private Context context;

    public GetAllAppsUtil(Context context) {
        this.context = context;
    }

    /**
     * A new list on every call.
     */
    public List<ThirdAppInfoBean> getDatas() {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
        List<ThirdAppInfoBean> apps = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (ResolveInfo info : resolveInfos) {
            String packageName = info.activityInfo.packageName;
            if (!seen.add(packageName)) {
                continue;
            }
            ApplicationInfo appInfo = info.activityInfo.applicationInfo;
            int flag = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ? 2 : 1;
            apps.add(new ThirdAppInfoBean(packageName, appInfo.loadLabel(pm).toString(), appInfo.loadIcon(pm), flag));
        }
        return apps;
    }
}
