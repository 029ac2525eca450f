/*
 * Background service that counts foreground and other user processes, reads available memory, and
 * sends these figures to remote callbacks and to the widget. onCreate caches total memory, sets
 * the context, sends message 1 to mHandler, registers for screen and package broadcasts and fills
 * the static home package list. refreshStatus works only while the top task is this app or a home
 * app. terminateBackgroundApps kills every package that is not in use, protected, in a running
 * task or ignored. onBind picks among three binders by the intent action.
 */
package com.example.taskmanager;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.android.server.ITaskManagerService;

import java.util.ArrayList;
import java.util.List;

public class CWTaskManagerService extends Service 
{
	static String TAG = "CWTaskManagerService";
	
	/**
	 * Static cache, read in onCreate and again whenever it is still zero.
	 */
	private static long totalMemory = 0;

	/**
	 * Static, filled by loadHomePackageList and read by isTopTaskHome and findHomeTaskPackage; it
	 * is empty until onCreate has loaded it.
	 */
	private static ArrayList homePackages = new ArrayList();

	float loadPercent;

	Context mContext;
	PackageManager packageManager;
	
	/**
	 * Remote callbacks that broadcastStats notifies.
	 */
	final RemoteCallbackList callbacks = new RemoteCallbackList();
	private CWTaskManagerWidget widget = CWTaskManagerWidget.getInstance();
	
	private final BroadcastReceiver mIntentReceiver = new PackageEventReceiver(this);
	private final com.android.server.ITaskManagerServiceStub taskManagerBinder = new ServiceBinder(this);
	private final TaskManagerSecondaryStub secondaryBinder = new TaskManagerServiceBinder(this);
    private final com.android.server.ITaskManagerServiceForceStopStub forceStopBinder = new ForceStopReceiver(this);
	
	/**
	 * onCreate sends message 1 and onDestroy removes pending message 1.
	 */
	final Handler mHandler = new PeriodicUpdateHandler(this);
	
	Toast toast = null;


	/**
	 * Counts non-system package entries, not processes, skipping curPkgName and skipping the home
	 * package unless PackageUtils reports its task running. With processes {x} and {x, y} and
	 * curPkgName y the result is 2.
	 */
	private int countOtherProcesses(String curPkgName, List runningProcesses, List recentTasks) 
	{
		boolean isHomeTop = PackageUtils.isTaskRunning(mContext, recentTasks, "com.example.home2d");
		int cnt = 0;
		
		for(ActivityManager.RunningAppProcessInfo process : (List<ActivityManager.RunningAppProcessInfo>) runningProcesses) 
		{
			if(process == null || process.pkgList == null) 
			{
				continue;
			}
			
			for(int k=0, n=process.pkgList.length; k<n; k++) 
			{
				if(!PackageUtils.isSystemPackage(process.pkgList[k])) 
				{
					if((curPkgName == null 
							|| curPkgName.compareToIgnoreCase(process.pkgList[k]) != 0) 
							&& (isHomeTop 
									|| "com.example.home2d".compareToIgnoreCase(process.pkgList[k]) != 0))
					{
						++cnt;
					}
				}
			}
		}
		
		return cnt;
	}

	/**
	 * Counts package entries whose process has a positive pid and whose flag is set; curPkgName
	 * resets the flag. For a background process {a, cur, b} with only a in recent tasks: a counts,
	 * cur resets, b stays unset, giving 1.
	 */
	private int countForegroundApps(String curPkgName, List runningProcesses, List recentTasks)
	{
		ArrayList recentPkgList = filterRecentPackages(mContext, recentTasks);
		int cnt = 0;
		
		for(ActivityManager.RunningAppProcessInfo process : (List<ActivityManager.RunningAppProcessInfo>) runningProcesses) 
		{
			if(process == null || process.pkgList == null) 
			{
				continue;
			}
			
			// the flag carries over to the remaining packages of the same process
			boolean foreground = false;
			for(int k=0, n=process.pkgList.length; k<n; k++) 
			{
				if(!PackageUtils.isSystemPackage(process.pkgList[k])) 
				{
					if(curPkgName != null && curPkgName.compareToIgnoreCase(process.pkgList[k]) == 0) 
					{
						foreground = false;
					}
					else 
					{
						if(PackageUtils.containsIgnoreCase(recentPkgList, process.pkgList[k])) 
						{
							foreground = true;
						}
						
						if(process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
								|| process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE) 
						{
							foreground = true;
						}
					}
					
					if(process.pid > 0 && foreground) 
					{
						++cnt;
					}
				}
			}
		}
		
		return cnt;
	}
	
	/**
	 * Unlike filterRecentPackages this filters with isProtectedPackage, so the result feeds the
	 * kill list's exclusions.
	 */
	private static ArrayList collectRecentPackages(Context context) 
	{
		ArrayList packageList = new ArrayList();
		List taskInfos = PackageUtils.getRunningTasks(context);
		
		String pkgName = null;
		for(ActivityManager.RunningTaskInfo info : (List<ActivityManager.RunningTaskInfo>) taskInfos) 
		{
			if(info == null || info.baseActivity == null) continue;
			pkgName = info.baseActivity.getPackageName();
			if(!PackageUtils.isProtectedPackage(pkgName)) packageList.add(pkgName);
		}
		
		return packageList;
	}

	/**
	 * Looks only at the first task in the list; true when its top activity belongs to this app or
	 * to a home package, both matched without regard to case.
	 */
	public static boolean isTopTaskHome(Context context, List taskList) 
	{
		if(taskList == null || taskList.size() == 0) 
		{
			return false;
		}
		
		ActivityManager.RunningTaskInfo taskInfo = (ActivityManager.RunningTaskInfo) taskList.get(0);
		if(null == taskInfo || taskInfo.topActivity == null) 
		{
			return false;
		}
		
		boolean flag = false;
		String pkg = taskInfo.topActivity.getPackageName();
		if(pkg != null && pkg.compareToIgnoreCase("com.example.taskmanager") == 0)
		{
			flag = true;
		}
		else 
		{
			flag = PackageUtils.containsIgnoreCase(homePackages, pkg);
		}
		
		return flag;
	}
	
	private long getTotalMemory()
	{
		if(totalMemory == 0) 
			totalMemory = PackageUtils.readTotalMemory();
		return totalMemory;
	}

	/**
	 * Returns at once after onDestroy has cleared mContext; the figures go both to the callbacks
	 * and to the widget.
	 */
	final void refreshStatus()
	{
		if(mContext == null) return;
		
		List recentTasks = PackageUtils.getRunningTasks(mContext);
		if(isTopTaskHome(mContext, recentTasks)) 
		{
			List runningProcesses = PackageUtils.getRunningAppProcesses(mContext);
			String homeTaskPkg = findHomeTaskPackage(mContext, recentTasks);
			
			int appCount = countForegroundApps(homeTaskPkg, runningProcesses, recentTasks);
			int runningCount = countOtherProcesses(homeTaskPkg, runningProcesses, recentTasks);
			long availableMemory = PackageUtils.getAvailableMemory(mContext);
			broadcastStats(appCount, runningCount, availableMemory, loadPercent);
			
			widget.updateState(this, appCount, runningCount, availableMemory, loadPercent, getTotalMemory());
		}
	}

	/**
	 * The toast with the count is posted before killing starts; packages are killed from last to
	 * first and each is removed from the list.
	 */
	final void terminateBackgroundApps()
	{
		ArrayList killablePackages = collectKillablePackages();
		final int totalSize = killablePackages.size();
		
		mHandler.post(new ToastRunnable(this, totalSize));

		for(int k=killablePackages.size()-1; k>=0; --k) 
		{
			Log.d(TAG, "Terminate pkg:" + killablePackages.get(k));
			PackageUtils.killPackage(mContext, (String) killablePackages.get(k));
			killablePackages.remove(k);
		}
	}
	
	/**
	 * A process that is foreground, visible, perceptible or has a provider or service in use is
	 * skipped with all its packages. If the ignore list cannot be read, the error is printed and
	 * no ignore filtering happens.
	 */
	private ArrayList collectKillablePackages() 
	{
		ArrayList packageList = new ArrayList();
		List runningProcesses = PackageUtils.getRunningAppProcesses(mContext);
		ArrayList recentPkgList = collectRecentPackages(mContext);
		ArrayList ignoredPackages = null;
		
		try
		{
			ignoredPackages = IgnoreListPrefs.getIgnoredPackages(mContext);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		for(ActivityManager.RunningAppProcessInfo process : (List<ActivityManager.RunningAppProcessInfo>) runningProcesses) 
		{
			if(process == null || process.pkgList == null) 
			{
				continue;
			}
			
			int k=0, n=process.pkgList.length;
			
			if(process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
					|| process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
					|| process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE
					|| process.importanceReasonCode == ActivityManager.RunningAppProcessInfo.REASON_PROVIDER_IN_USE
					|| process.importanceReasonCode == ActivityManager.RunningAppProcessInfo.REASON_SERVICE_IN_USE) 
			{
				// skip processes that are in use
				continue;
			}
			
			for( ; k<n; ++k) 
			{
				if(PackageUtils.isProtectedPackage(process.pkgList[k]) 
						|| PackageUtils.containsIgnoreCase(recentPkgList, process.pkgList[k]) 
						|| (ignoredPackages != null && PackageUtils.containsIgnoreCase(ignoredPackages, process.pkgList[k]))) 
				{
					continue;
				}
				try 
				{
					ApplicationInfo info = packageManager.getApplicationInfo(process.pkgList[k], PackageManager.GET_UNINSTALLED_PACKAGES);
					// A package running in several processes is added once.
					if(process.pid > 0 && !packageList.contains(info.packageName)) packageList.add(info.packageName);
				} 
				catch (PackageManager.NameNotFoundException e) 
				{
			        Log.w(TAG, "Error retrieving Application for pkg :"+process.pkgList[k]);
				}
				
			}
		}
		
		return packageList;
	}

	/**
	 * Returns the first task's base-activity package found in homePackages, in list order; null
	 * for null input or no match.
	 */
	public static String findHomeTaskPackage(Context context, List taskList) 
	{
		if(context == null || taskList == null) 
		{
			return null;
		}
		
        String pkg = null;
		for(ActivityManager.RunningTaskInfo taskInfo : (List<ActivityManager.RunningTaskInfo>) taskList) 
		{
			if(taskInfo == null) 
			{
				continue;
			}
			
			if(taskInfo.baseActivity == null) 
			{
				continue;
			}
			
			pkg = taskInfo.baseActivity.getPackageName();
			if(PackageUtils.containsIgnoreCase(homePackages, pkg)) return pkg;
		}
		
		return null;
	}
	
	/**
	 * beginBroadcast and finishBroadcast must pair even when callbacks fail; a failed callback
	 * only skips to the next.
	 */
	private void broadcastStats(int appCount, int runningCount, long availableMemory, float loadPercent) 
    {
		final int callbackCount = callbacks.beginBroadcast();
		for(int k=0; k<callbackCount; ++k) 
		{
            try 
            {
                ITaskManagerServiceCallback cb = (ITaskManagerServiceCallback)callbacks.getBroadcastItem(k);
                cb.onStatsChanged(appCount, runningCount, availableMemory, loadPercent);
            } 
            catch (RemoteException e) 
            {
                // The RemoteCallbackList will take care of removing the dead callbacks.
            }
        }
		callbacks.finishBroadcast();
	}

	/**
	 * A null task list gives an empty list.
	 */
	public ArrayList filterRecentPackages(Context context, List recentTasks) 
	{
		ArrayList packageList = new ArrayList();
		if(recentTasks != null) 
		{
			String pkgName = null;
			for(ActivityManager.RunningTaskInfo info : (List<ActivityManager.RunningTaskInfo>) recentTasks) 
			{
				if(info == null || info.baseActivity == null) continue;
				pkgName = info.baseActivity.getPackageName();
				if(!PackageUtils.isSystemPackage(pkgName)) packageList.add(pkgName);
			}
		}
		
		return packageList;
	}

	/**
	 * Clears the shared list first so a reload replaces it; a package with several home activities
	 * is added once per activity.
	 */
	public void loadHomePackageList(PackageManager packageManager)
	{
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_HOME);
		List list = packageManager.queryIntentActivities(intent, 0);
		String pkgName = null;
		ResolveInfo resolveinfo = null;
		int size = 0;
		
		homePackages.clear();
		if(list != null)
		{
			size = list.size();
			for(int i=0; i<size; ++i)
			{
				resolveinfo = (ResolveInfo) list.get(i);
				pkgName = resolveinfo.activityInfo.packageName;
				homePackages.add(pkgName);
				Log.i(TAG, "loadHomePackageList [" + pkgName + "]");
			}
		}
	}
	
    /**
     * Two actions map to the same binder; an unknown or null action gets null.
     */
    @Override
    public IBinder onBind(Intent intent) 
    {
    	if(ITaskManagerService.class.getName().equals(intent.getAction())) 
    	{
    		return taskManagerBinder;
    	}
    	else if("com.example.taskmanager.TASKMANAGER_SERVICE".equals(intent.getAction())) 
    	{
    		return taskManagerBinder;
    	}
    	else if("com.example.taskmanager.TASKMANAGER_SERVICE_FORCE_STOP".equals(intent.getAction())) 
    	{
    		return forceStopBinder;
    		
    	}
    	else if(ITaskManagerSecondary.class.getName().equals(intent.getAction())) 
    	{
    		return secondaryBinder;
    	}
        return null;
    }

	/**
	 * Caches total memory and the package manager, sets mContext, which refreshStatus needs, and
	 * sends message 1 before registering receivers and loading home packages.
	 */
	@Override
	public void onCreate() 
	{
		totalMemory = PackageUtils.readTotalMemory();
		packageManager = getPackageManager();
		mContext = this;
		mHandler.sendEmptyMessage(1);

		Log.d(TAG, "onCreate");

		IntentFilter filter = new IntentFilter();
	    filter.addAction(Intent.ACTION_SCREEN_ON);
	    filter.addAction(Intent.ACTION_SCREEN_OFF);
		// Screen events carry no data, so they get a filter without the package scheme.
		registerReceiver(mIntentReceiver, filter);

		filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		filter.addAction(Intent.ACTION_PACKAGE_INSTALL);
		// Package broadcasts carry a package: URI, so this filter needs the scheme to match them.
		filter.addDataScheme("package");
        registerReceiver(mIntentReceiver, filter); 

		loadHomePackageList(packageManager);
	}
	
	/**
	 * One unregister removes both registrations of the receiver; clearing mContext makes later
	 * refreshStatus calls return at once.
	 */
	@Override
	public void onDestroy()
	{
		unregisterReceiver(mIntentReceiver);
	    callbacks.kill();	
		mHandler.removeMessages(1);

		mContext = null;
		
		Log.d(TAG,"onDestroy");
	}
}
