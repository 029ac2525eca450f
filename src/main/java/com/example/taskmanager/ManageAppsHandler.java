/*
 * Processes messages for CWManageApplicationsView on the Looper of the thread that created it,
 * reading and setting that view's flags, maps and adapter directly. Message 9 drives loading: it
 * is sent after init (1), after resources are ready (8) and after sizes are ready (10), and each
 * pass shows the list or the progress view and starts a phase that is still missing. Package adds
 * (5) and removals (3) are applied at once when loading allows; otherwise they are noted in
 * pendingPackages and replayed once both phases finish. The other codes deliver sizes, labels,
 * icons, sort order and filter.
 */
package com.example.taskmanager;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class ManageAppsHandler extends Handler {
    final CWManageApplicationsView manageView;

    ManageAppsHandler(CWManageApplicationsView manageView) {
        super();
        this.manageView = manageView;
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        // Package-specific messages carry the package name under key "p". It is null when there is
        // no bundle or no such key.
        String packageName = bundle != null ? bundle.getString("p") : null;
        switch (msg.what) {
            case 1:
                if (this.manageView.localLOGV)
                    Log.i("CWManageApplicationsView",
                            "Message INIT_PKG_INFO, justCreated = " + manageView.justCreated);
                List apps = null;
                // Unless the view was just created, the installed apps are reloaded with
                // FILTER_ALL and prepared. Right after creation, initAppList receives null.
                if (!manageView.justCreated) {
                    if (manageView.localLOGV)
                        Log.i("CWManageApplicationsView", "List already created");
                    apps = manageView.getInstalledApps(CWManageApplicationsView.FILTER_ALL);
                    manageView.prepareAppList(apps);
                }
                manageView.initAppList(apps, manageView.filterOption);
                // Sending 9 continues loading from the new list.
                manageView.mHandler
                        .sendEmptyMessage(9);
                return;

            case 5:
                if (manageView.localLOGV)
                    Log.i("CWManageApplicationsView", "Message ADD_PKG_START");
                if (packageName == null) {
                    Log.w("CWManageApplicationsView",
                            "Ignoring message:ADD_PKG_START for null pkgName");
                    return;
                }
                // Once both phases are done, the added package is checked with PackageManager and
                // its size is requested at once. A package that cannot be found is dropped.
                if (manageView.sizesReady && manageView.resourcesReady) {
                    try {
                        manageView.packageManager.getApplicationInfo(packageName, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        Log.w("CWManageApplicationsView",
                                "Couldnt find application info for:" + packageName);
                        return;
                    }
                    manageView.sizeObserver.requestPackageSize(packageName);
                    return;
                }
                // Remember the package as added until loading has finished
                Boolean addState = (Boolean) manageView.pendingPackages.get(packageName);
                // An existing TRUE entry needs no change. A missing entry or a pending removal
                // (FALSE) is overwritten with TRUE, so the latest event wins.
                if (addState != null && !addState.equals(Boolean.FALSE))
                    return;
                manageView.pendingPackages.put(packageName, Boolean.TRUE);
                return;

            case 8:
                // Resources are done; 9 decides whether sizes are still needed.
                manageView.resourcesReady = true;
                manageView.mHandler
                        .sendEmptyMessage(9);
                return;

            case 9:
                // If entries are already cached, the list view is built from them before either
                // phase finishes, and clearing needsListInit keeps it from being built twice.
                if (!manageView.entryCache.isEmpty() && manageView.needsListInit) {
                    if (manageView.localLOGV)
                        Log.i("CWManageApplicationsView",
                                "Using cache to populate list view");
                    manageView.initListView();
                    manageView.needsListInit = false;
                    manageView.mFirst = true;
                }
                // The progress view shows only while no entries are cached.
                if (manageView.entryCache.isEmpty())
                    manageView.progressView.setVisibility(View.VISIBLE);
                else
                    manageView.progressView.setVisibility(View.GONE);
                if (manageView.updatePending)
                    manageView.applyPendingUpdate();
                if (manageView.sizesReady && manageView.resourcesReady) {
                    manageView.finishLoading();

                    // Replay the package changes that arrived while loading
                    for (Object key : manageView.pendingPackages.keySet()) {
                        String pkgName = (String) key;
                        // TRUE marks a pending add and FALSE a pending removal, so a package added
                        // and then removed during loading is replayed only as removed. The
                        // identity test works because only the Boolean.TRUE and Boolean.FALSE
                        // constants are ever stored.
                        if (manageView.pendingPackages.get(pkgName) == Boolean.TRUE) {
                            manageView.updatePackageList("android.intent.action.PACKAGE_ADDED", pkgName);
                        } else {
                            manageView.updatePackageList("android.intent.action.PACKAGE_REMOVED", pkgName);
                        }
                    }

                    // Clearing after the loop, not inside it, keeps the key set unchanged while it
                    // is being iterated.
                    manageView.pendingPackages.clear();
                    return;
                }
                // With neither phase done, computeSizesFirst picks which one starts. The matching
                // message (10 for sizes, 8 for resources) sets its flag and resends 9.
                if (!manageView.sizesReady && !manageView.resourcesReady) {
                    if (manageView.computeSizesFirst) {
                        manageView.startSizeComputation();
                    } else {
                        manageView.startResourceLoading();
                    }
                    return;
                }
                // With exactly one phase done, the list view is built if still needed and the
                // other phase is started.
                if (manageView.needsListInit) {
                    if (manageView.localLOGV) {
                        Log.i("CWManageApplicationsView",
                                "Initing list view for very first time");
                    }
                    manageView.initListView();
                    manageView.needsListInit = false;
                }
                if (manageView.sizesReady) {
                    if (manageView.resourcesReady) {
                        break;
                    }
                    manageView.startResourceLoading();
                } else {
                    manageView.startSizeComputation();
                }
                return;

            case 6:
                if (manageView.localLOGV)
                    Log.i("CWManageApplicationsView",
                            "Message ADD_PKG_DONE");
                if (packageName == null) {
                    Log.w("CWManageApplicationsView",
                            "Ignoring message:ADD_PKG_START for null pkgName");
                    return;
                }

                // A non-null packageName means the bundle is non-null here. Only a successful size
                // lookup ("passed") changes the adapter: a new package is added, and a known one
                // has its size and formatted size updated.
                if (bundle.getBoolean("passed")) {
                    long size = bundle.getLong("s");
                    String sizeStr = bundle.getString("f");

                    if (!manageView.appAdapter.containsPackage(packageName)) {
                        manageView.appAdapter.addToList(packageName, size, sizeStr);
                    } else {
                        manageView.appAdapter.updatePackage(packageName, size, sizeStr);
                    }
                }
                return;

            case 2:
                if (manageView.localLOGV)
                    Log.i("CWManageApplicationsView",
                            "Message COMPUTE_BULK_PKG_SIZE");
                if (bundle != null) {
                    String packageNames[] = bundle
                            .getStringArray("ps");
                    long sizes[] = bundle.getLongArray("ss");
                    String sizeStrs[] = bundle.getStringArray("fs");
                    // All three arrays must be present or the whole batch is dropped; a message
                    // without a bundle is also ignored.
                    if (packageNames == null || sizes == null || sizeStrs == null) {
                        Log.w("CWManageApplicationsView",
                                "Ignoring message");
                        return;
                    }
                    manageView.appAdapter.bulkUpdateSizes(packageNames, sizes, sizeStrs);
                }
                return;

            case 3:
                if (manageView.localLOGV)
                    Log.i("CWManageApplicationsView", "Message REMOVE_PKG");

                if (packageName == null) {
                    Log.w("CWManageApplicationsView",
                            "Ignoring message:REMOVE_PKG for null pkgName");
                    return;
                }

                // A removal needs only sizes to be ready, while an add waits for both phases.
                if (manageView.sizesReady) {
                    List data = new ArrayList();
                    data.add(packageName);
                    manageView.appAdapter.removeFromList(data);
                    return;
                }
                // Remember the package as removed until loading has finished
                Boolean removeState = (Boolean) manageView.pendingPackages.get(packageName);
                // An existing FALSE entry is kept. A missing entry or a pending add (TRUE) becomes
                // FALSE.
                if (removeState != null && !removeState.equals(Boolean.TRUE))
                    return;
                manageView.pendingPackages.put(packageName, Boolean.FALSE);
                return;

            case 4:
                if (manageView.localLOGV) {
                    Log.i("CWManageApplicationsView",
                            "Message REORDER_LIST");
                }
                int option = msg.arg1;
                // Sort orders and filter options share arg1
                if (option == CWManageApplicationsView.SORT_BY_NAME
                        || option == CWManageApplicationsView.SORT_BY_SIZE) {
                    // Resending the current sort order does nothing; a new order is stored and the
                    // adapter re-sorted.
                    if (option == manageView.sortOrder) {
                        return;
                    }
                    manageView.sortOrder = option;
                    if (manageView.localLOGV) {
                        Log.i("CWManageApplicationsView",
                                "Changing sort order to " + manageView.sortOrder);
                    }
                    manageView.appAdapter
                            .sortList(manageView.sortOrder);
                    return;
                }

                // If the filter cannot be applied, the filter falls back to FILTER_ALL, a re-init
                // is requested and the same option is re-sent. Because filterOption is now
                // FILTER_ALL, the re-sent option differs and is tried again.
                if (option != manageView.filterOption) {
                    manageView.filterOption = option;
                    if (!manageView.appAdapter
                            .applyFilter(manageView.filterOption)) {
                        manageView.filterOption = CWManageApplicationsView.FILTER_ALL;
                        manageView.mHandler
                                .sendEmptyMessage(1);
                        manageView.sendMessageToHandler(4, option);
                    }
                }
                return;

            case 7:
                // Messages 7 and 11 pass a map in msg.obj, not in the bundle; a null map is
                // ignored.
                Map labelMap = (Map) msg.obj;
                if (labelMap != null) {
                    manageView.appAdapter
                            .bulkUpdateLabels(labelMap);
                }
                return;

            case 10:
                // Sizes are done; mFirst is set and 9 is resent to either start resource loading
                // or finish.
                manageView.sizesReady = true;
                manageView.mFirst = true;
                manageView.mHandler
                        .sendEmptyMessage(9);
                return;

            case 11:
                Map iconMap = (Map) msg.obj;
                if (iconMap != null) {
                    manageView.appAdapter
                            .bulkUpdateIcons(iconMap);
                }
                return;

            // Unknown codes are ignored.
            default:
                return;
        }
    }
}
