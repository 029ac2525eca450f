/*
 * Receives the package manager's asynchronous size result for one package and forwards it to the
 * view's handler as message 6. The message carries a Bundle with "p" for the name and "passed" for
 * success, and on success it adds "s" for the total size and "f" for the formatted size.
 * requestPackageSize stores the name before asking, so each result is labelled with the most
 * recently requested package.
 */
package com.example.taskmanager;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

class PackageSizeObserver extends IPackageStatsObserver.Stub {
        String packageName;
		final CWManageApplicationsView view;

		PackageSizeObserver(CWManageApplicationsView c){
			view = c;
		}
        public void requestPackageSize(String pkg) {
            if (pkg != null) {
                packageName = pkg;
                if(view.localLOGV) Log.i("CWManageApplicationsView", "Invoking getPackageSizeInfo for package:"+pkg);
                view.packageManager.getPackageSizeInfo(pkg, this);
            }
        }
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
            // When delayStatsResult is set, the calling thread is held 10 seconds before the
            // message is posted.
            if (view.delayStatsResult){
                try{
                    Thread.sleep(10000);
                }catch(InterruptedException e){}
            }
            Bundle data = new Bundle();
            data.putString("p", packageName);
            data.putBoolean("passed", succeeded);
            if(succeeded && pStats != null) {
                if(view.localLOGV) Log.i("CWManageApplicationsView", "onGetStatsCompleted::"+packageName+", ("+
                        pStats.cacheSize+","+pStats.codeSize+", "+pStats.dataSize);
                long size = view.getTotalSize(pStats);
                data.putLong("s", size);
                String sizeStr = view.getSizeStr(size).toString();
                data.putString("f", sizeStr);
            } else {
                Log.w("CWManageApplicationsView", "Invalid package stats from PackageManager");
            }
            // Post message to update size
            Message msg = view.mHandler.obtainMessage(6, data);
            msg.setData(data);
            view.mHandler.sendMessage(msg);

        }
    }
