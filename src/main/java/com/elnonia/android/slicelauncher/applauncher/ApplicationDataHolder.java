/*
 * Caches the label, icon and ActivityInfo of each launcher activity in one ConcurrentHashMap keyed
 * by ComponentName, and derives subsets from it. resolveAppInfoResources fills or refreshes the
 * map, and removeAppInfoResources drops a package's entries. Each of these starts a new background
 * thread and returns at once, so readers can see the map while it changes. The recent and custom
 * getters load no labels or icons; they pick entries from the shared map, so apps not yet resolved
 * are left out. getSortedAppInfoResources and getAppInfoResourcesFromComponentName query the
 * package manager on the calling thread instead.
 */
package com.elnonia.android.slicelauncher.applauncher;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ApplicationDataHolder {

    /**
     * Overwritten by each resolve or remove call and read from inside the worker thread.
     */
    private Context mContext;
    private ConcurrentHashMap<ComponentName, AppInfoResources> mAppInfoResourcesHashMap;
    /**
     * Holds only the most recently started worker; earlier workers keep running without a
     * reference.
     */
    private Thread mThread;

    public ApplicationDataHolder() {
        mAppInfoResourcesHashMap = new ConcurrentHashMap<ComponentName, AppInfoResources>();
    }

    /**
     * Scans every activity that answers MAIN/LAUNCHER and loads its label and icon in the
     * background.
     */
    public void resolveAppInfoResources(final Context context) {

        mContext = context;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                PackageManager packageManager = mContext.getPackageManager();
                final Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);

                List<ResolveInfo> infoList = packageManager.queryIntentActivities(intent, 0);
                Collections.sort(infoList, new ResolveInfo.DisplayNameComparator(packageManager));

                ComponentName key;
                AppInfoResources appInfoResources;

                for (ResolveInfo resolveInfo : infoList) {

                    key = makeKey(resolveInfo.activityInfo);

                    appInfoResources = new AppInfoResources();
                    appInfoResources.activityInfo = resolveInfo.activityInfo;
                    appInfoResources.labelText = (String) resolveInfo.loadLabel(packageManager);
                    appInfoResources.icon = resolveInfo.loadIcon(packageManager);

                    // putIfAbsent keeps any entry already present, so a repeat full scan adds new
                    // activities without replacing loaded ones. The hash map does not keep the
                    // display-name sort.
                    mAppInfoResourcesHashMap.putIfAbsent(key, appInfoResources);
                }
            }
        });
        mThread.start();
    }

    /**
     * Refreshes only the launcher activities of one package, for example after it is installed or
     * updated.
     */
    public void resolveAppInfoResources(final Context context, final String packageName) {
        mContext = context;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                ComponentName key;
                AppInfoResources appInfoResources;

                PackageManager packageManager = mContext.getPackageManager();
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                List<ResolveInfo> infoList = packageManager.queryIntentActivities(intent, 0);
                for (ResolveInfo resolveInfo : infoList) {
                    if (resolveInfo.activityInfo.packageName.equals(packageName)) {
                        key = makeKey(resolveInfo.activityInfo);

                        appInfoResources = new AppInfoResources();
                        appInfoResources.activityInfo = resolveInfo.activityInfo;
                        appInfoResources.labelText = (String) resolveInfo.loadLabel(packageManager);
                        appInfoResources.icon = resolveInfo.loadIcon(packageManager);

                        // put replaces existing entries, so changed labels or icons of that
                        // package are picked up.
                        mAppInfoResourcesHashMap.put(key, appInfoResources);
                    }
                }
            }
        });
        mThread.start();
    }

    /**
     * Walks the shared keys on a worker thread and removes every key whose package name matches.
     * The map's weakly consistent enumeration allows removal during the walk.
     */
    public void removeAppInfoResources(final Context context, final String packageName) {
        mContext = context;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                ComponentName key;
                String target;

                Enumeration<ComponentName> enumeration = mAppInfoResourcesHashMap.keys();
                while(enumeration.hasMoreElements()) {
                    key = enumeration.nextElement();
                    target = getPackageNameFromKey(key);
                    if(target.equals(packageName)) {
                        mAppInfoResourcesHashMap.remove(key);
                    }
                }

            }
        });
        mThread.start();
    }

    /**
     * returns application info resources list sorted by app name
     * @param context context
     */
    public LinkedHashMap<ComponentName, AppInfoResources> getSortedAppInfoResources(Context context) {

        LinkedHashMap<ComponentName, AppInfoResources> map = new LinkedHashMap<ComponentName, AppInfoResources>();

        PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> infoList = packageManager.queryIntentActivities(intent, 0);
        Collections.sort(infoList, new ResolveInfo.DisplayNameComparator(packageManager));

        ComponentName key;
        AppInfoResources appInfoResources;

        for(ResolveInfo resolveInfo : infoList) {

            key= makeKey(resolveInfo.activityInfo);

            if (!map.containsKey(key)) {

                appInfoResources = new AppInfoResources();
                appInfoResources.activityInfo = resolveInfo.activityInfo;
                appInfoResources.labelText = (String) resolveInfo.loadLabel(packageManager);
                appInfoResources.icon = resolveInfo.loadIcon(packageManager);

                map.put(key, appInfoResources);
            }

        }

        return map;
    }

    public ConcurrentHashMap<ComponentName, AppInfoResources> getAppInfoResourcesHashMap() {
        return mAppInfoResourcesHashMap;
    }

    public ConcurrentHashMap<ComponentName, AppInfoResources> getRecentAppInfoResourcesHashMap(Context context, int historyCount) {

        PackageManager packageManager = context.getPackageManager();

        // recently select apps
        ConcurrentHashMap<ComponentName, AppInfoResources> map = new ConcurrentHashMap<ComponentName, AppInfoResources>();

        ActivityManager service = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most 99 recent tasks, including tasks flagged as excluded from the recents
        // list.
        List<ActivityManager.RecentTaskInfo> list = service.getRecentTasks(99, ActivityManager.RECENT_WITH_EXCLUDED);

        ActivityInfo info;
        ComponentName key;
        int appCount = 0;
        AppInfoResources appInfoResources;

        for (ActivityManager.RecentTaskInfo recentTask : list) {

            info = recentTask.baseIntent.resolveActivityInfo(packageManager, 0);

            // skip tasks whose activity cannot be resolved
            if (info == null) {
                continue;
            }

            key = makeKey(info);

            // Only apps already in the shared map count. putIfAbsent returns null only for a new
            // key, so a task repeated for the same activity does not raise appCount.
            appInfoResources = mAppInfoResourcesHashMap.get(key); // look up from prepared data of all apps
            if (appInfoResources != null && map.putIfAbsent(key, appInfoResources) == null) {
                appCount++;
            }

            // Checked only after a resolvable task. With historyCount 0, the loop stops at the
            // first resolvable task, keeping it only if the shared map knows it.
            if (appCount >= historyCount) {
                break;
            }

        }// for

        // The returned hash map does not keep the recency order of the tasks.
        return map;
    }

    public AppInfoResources getAppInfoResources(ComponentName key) {
        return mAppInfoResourcesHashMap.get(key);
    }

    /**
     * create hash map based on customized app list from saved preferences list.
     * @param targetKeyList custom menu target component name
     */
    public ConcurrentHashMap<ComponentName, AppInfoResources> getCustomAppInfoResourcesHashMap(ArrayList<ComponentName> targetKeyList) {

        ConcurrentHashMap<ComponentName, AppInfoResources> map = new ConcurrentHashMap<ComponentName, AppInfoResources>();

        AppInfoResources appInfoResources;
        for(ComponentName key : targetKeyList) {

            appInfoResources = mAppInfoResourcesHashMap.get(key);
            if(appInfoResources != null){
                map.putIfAbsent(key, appInfoResources);
            }
        }

        return map;
    }

    /**
     * create ordered property maintained hash map based on customized app list from saved preferences list.
     * @param targetKeyList custom menu target component name
     */
    public LinkedHashMap<ComponentName, AppInfoResources> getOrderdCustomAppInfoResourcesLinkedHashMap(ArrayList<ComponentName> targetKeyList) {

        // Like getCustomAppInfoResourcesHashMap, but the LinkedHashMap keeps targetKeyList order,
        // and the first occurrence of a repeated key fixes its place.
        LinkedHashMap<ComponentName, AppInfoResources> map = new LinkedHashMap<ComponentName, AppInfoResources>();

        AppInfoResources appInfoResources;
        for(ComponentName key : targetKeyList) {

            appInfoResources = mAppInfoResourcesHashMap.get(key);
            if(appInfoResources != null && !map.containsKey(key)){
                map.put(key, appInfoResources);
            }
        }

        return map;
    }

    /**
     * The key pairs the package name with the activity class name, so two launcher activities in
     * one package get separate entries.
     */
    public static ComponentName makeKey(ActivityInfo info) {
        return new ComponentName(info.packageName, info.name);
    }

    public static String getPackageNameFromKey(ComponentName key) {
        return key.getPackageName();
    }

    /**
     * Queries the package manager directly rather than the shared map; returns null when no
     * activity has that name.
     */
    public static AppInfoResources getAppInfoResourcesFromComponentName(Context context, ComponentName componentName) {

        AppInfoResources appInfoResources;
        PackageManager packageManager = context.getPackageManager();

        try {
            ActivityInfo info = packageManager.getActivityInfo(componentName, 0);
            appInfoResources = new AppInfoResources();
            appInfoResources.icon = info.loadIcon(packageManager);
            appInfoResources.labelText = (String) info.loadLabel(packageManager);
            appInfoResources.activityInfo = info;
        } catch (PackageManager.NameNotFoundException e) {
            appInfoResources = null;
        }

        return appInfoResources;
    }


}
