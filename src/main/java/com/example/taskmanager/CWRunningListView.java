/*
 * Shows running non-system app processes as a list with their memory use, under a header of
 * available memory and process count and a title for the current filter. setActivity must come
 * first, because init builds the refresh handler, lists, labels, views and adapter that the other
 * methods use. collectRunningApps marks each package of each process as foreground or not, drops
 * it by filter mode, then attaches PSS sizes. reloadProcesses swaps that result into processes
 * under lock. onStart starts a RefreshThread, onResume schedules refreshTask and re-enables the
 * thread, onPause stops both, and onStop releases everything.
 */
package com.example.taskmanager;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Debug;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class CWRunningListView extends BaseListLayout
  		                       	  implements View.OnCreateContextMenuListener, AdapterView.OnItemClickListener
{
	@SuppressWarnings("unused")
	private float loadPercent;
	/**
	 * Last value passed to onUpdate; zero makes buildHeaderText ask PackageUtils for the current
	 * figure instead.
	 */
	private long availableMemory;
	String topPackage;
	
	/**
	 * Replaced as a whole by reloadProcesses, never edited in place; the context menu and item
	 * clicks index it by adapter position.
	 */
	ArrayList processes;
	TaskListAdapter adapter;
	private RefreshThread refreshThread;

	static final int REFRESH_IN_MS = 5000;
	static final int MSG_RELOAD_FINISH = 3;
	
	/**
	 * Mode 1 keeps only foreground packages, mode 2 only the others, and 0 or any other value
	 * keeps both; it starts from the stored preference in init.
	 */
	private int filterMode = 0;
    private final int filterAllMode = 1;
    private final int filterSystemMode = 2;
    @SuppressWarnings("unused")
	private final int filterOtherMode = 3;
    
	Context mContext = null;
	private PackageManager packageManager;
	
	private Resources resources;
	private String memoryLabel;
	private String processCountLabel;
	private String unitLabel;
	String cancelLabel;

	String allFilterLabel;
	String systemFilterLabel;
	private String filterTitle;

	String emptyLabel;

	/**
	 * Cached header; refreshHeader builds it only while null, and buildHeaderText overwrites it on
	 * each call.
	 */
	private String headerText = null;
	
	private TextView headerView = null;
	private TextView titleView = null;

	ListView mList = null;
	private Activity mParent = null;
	
	Handler refreshHandler = null;
	private ArrayList recentPackages = null;
	
	/**
	 * Guards the swap of processes and the adapter items in reloadProcesses.
	 */
	final Object lock = new Object();
	
	private Handler mHandler = new RunningListHandler(this);
	
	Toast mToast = null;
	
	Runnable refreshTask = new RefreshRunnable(this);
	
	/**
	 * The item the open context menu was built for; a refresh may replace processes meanwhile.
	 */
	private RunningProcessItem menuItem = null;
	
	/**
	 * Menu ids are 0 to launch the app, 1 for its details settings, 2 to add it to the ignore list
	 * and 3 to remove it; onContextItemSelected switches on the same ids.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		AdapterView.AdapterContextMenuInfo info;
        try 
        {
             info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } 
        catch (ClassCastException e) 
        {
            // A menuInfo of another type gives no menu at all rather than a crash.
            Log.e("CWRunningListView", "bad menuInfo", e);
            return;
        }
        
		if(processes == null || info == null) 
			return;

		// info.position indexes processes directly, so the menu relies on the adapter showing the
		// same list in the same order. The item is kept for onContextItemSelected.
		RunningProcessItem item = (RunningProcessItem) processes.get(info.position);
		menuItem = item;
		if(item == null) 
			return;
		
		menu.setHeaderIcon(IconNormalizer.normalizeIcon(item.icon, mContext));
		menu.setHeaderTitle(item.label);
		
		List launchableActivities = PackageUtils.getLaunchableActivities(packageManager, item.packageName);
		if(launchableActivities.size() > 0) 
		{
			// Menu item 0 later launches the first launchable activity, and that item is added only
			// here.
			item.launchActivity = ((ResolveInfo) launchableActivities.get(0)).activityInfo.name;
			menu.add(0, 0, 0, R.string.open_app_details).setAlphabeticShortcut('s');
		}
		
		// recentPackages holds the ignore list read in reloadRecentPackages, so exactly one of the
		// add and remove items appears.
		if(PackageUtils.containsIgnoreCase(recentPackages, item.packageName)) 
		{
			menu.add(0, 3, 0, R.string.remove_permanent_ignore).setAlphabeticShortcut('i');
		}
		else
		{
			menu.add(0, 2, 0, R.string.add_permanent_ignore).setAlphabeticShortcut('i');
			// Adding is disabled once the list holds exactly 30 packages; 29 still allows one
			// more.
			if(recentPackages.size() == 30)
				menu.findItem(2).setEnabled(false);
			else
				menu.findItem(2).setEnabled(true);
		}
		
		menu.add(0, 1, 0, R.string.open_app_details_settings).setAlphabeticShortcut('d');
	}
	
	/**
	 * Only inflates the layout and keeps the context; the views are looked up later in init,
	 * called from setActivity.
	 */
	public CWRunningListView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		LayoutInflater.from(context).inflate(R.layout.running_list, this, true);
		mContext = context;
		packageManager = context.getPackageManager();
	}
	
	@Override
	public void setActivity(Activity activity) 
	{
		mParent = activity;
		init();
		invalidate();
	}
	
	private void init() 
	{
		refreshHandler = new IdleHandler(this);
		
		resources = getResources();
		
		processes = new ArrayList();
		recentPackages = new ArrayList();
		
		// An unknown stored mode still gets a title: updateFilterTitle falls back to the "other"
		// label for anything but 1 or 2.
		filterMode = loadFilterMode(mParent);
		updateFilterTitle();
		
		memoryLabel = resources.getString(R.string.memory_label);
		processCountLabel = resources.getString(R.string.process_counts_label);
		unitLabel = resources.getString(R.string.process_unit);
		cancelLabel = resources.getString(R.string.action_cancel);
		
		allFilterLabel = resources.getString(R.string.filter_mode_all);
		systemFilterLabel = resources.getString(R.string.filter_mode_system);
		
		emptyLabel = resources.getString(R.string.empty_list_message);
		
		headerView = (TextView) findViewById(R.id.header_text);
		titleView = (TextView) findViewById(R.id.title_text);
		mList = (ListView) findViewById(R.id.list);
		
		adapter = new TaskListAdapter(this, mContext);
		mList.setAdapter(adapter);
		mList.setOnItemClickListener(this);
		
		mParent.registerForContextMenu(mList);
		
		final Button clean_button = (Button) findViewById(R.id.clean_all);
		clean_button.setOnClickListener(new ClearAllListener(this));
	}

	/**
	 * A missing value reads as 0, and a negative stored value is clamped to 0, so -1 comes back as
	 * 0.
	 */
	public static int loadFilterMode(Context context) 
	{
		return Math.max(0, context.getSharedPreferences("ProcessFiler.prefs", Context.MODE_PRIVATE).getInt("process_filter", 0));
	}
	
	private void updateFilterTitle() 
	{
		if(filterMode == filterAllMode) 
		{
			filterTitle = resources.getString(R.string.filter_mode_all);
		}
		else if(filterMode == filterSystemMode) 
		{
			filterTitle = resources.getString(R.string.filter_mode_system);
		}
		else 
		{
			filterTitle = resources.getString(R.string.filter_mode_other);
		}
	}
	
	/**
	 * commit writes synchronously, so a loadFilterMode straight after sees the new mode.
	 */
	public static void saveFilterMode(Context context, int mode) 
	{
		SharedPreferences.Editor prefs = context.getSharedPreferences("ProcessFiler.prefs", Context.MODE_PRIVATE).edit();
		prefs.putInt("process_filter", mode);
		prefs.commit();
	}
	
	/**
	 * The old list is cleared before the reference is replaced with the list from IgnoreListPrefs.
	 */
	private void reloadRecentPackages() 
	{
		recentPackages.clear();
		recentPackages = IgnoreListPrefs.getIgnoredPackages(mContext);
	}
	
	/**
	 * Builds the new list first so the adapter switches straight from the old full list to the new
	 * one, then sends MSG_RELOAD_FINISH to mHandler.
	 */
	public void reloadProcesses() 
	{
		synchronized (lock) 
		{
			ArrayList recycle = processes;
			processes = collectRunningApps();
			adapter.setItems(processes);
			// Cleared only after the adapter holds the new list.
			if(recycle != null) recycle.clear();
			mHandler.sendMessage(mHandler.obtainMessage(MSG_RELOAD_FINISH));
		}
	}
	
	/**
	 * A package counts as foreground when a running task has it as base activity or its process is
	 * visible or perceptible. Items are made only for processes with a positive pid, so a process
	 * with two kept packages yields two items sharing one pid.
	 */
	private ArrayList collectRunningApps() 
	{
		ArrayList result = new ArrayList();
		
		List processInfos = PackageUtils.getRunningAppProcesses(mContext);
		List taskPackages = collectRunningTaskPackages(mContext);
		
		ApplicationInfo info = null;
		boolean foreground = false;
		ArrayList pids = new ArrayList();
		for(ActivityManager.RunningAppProcessInfo process : (List<ActivityManager.RunningAppProcessInfo>) processInfos) 
		{
			// Processes without a package list are skipped entirely.
			if(process == null || process.pkgList == null) 
			{
				continue;
			}
			
			// once set, the foreground flag stays for the remaining packages of this process
			foreground = false;
			for(int k=0, n=process.pkgList.length; k<n; k++) 
			{
				if(!PackageUtils.isSystemPackage(process.pkgList[k])) 
				{
					if(PackageUtils.containsIgnoreCase(taskPackages, process.pkgList[k])) 
					{
						foreground = true;
					}
					
					if(process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
							|| process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE) 
					{
						foreground = true;
					}
					
					// The home package is listed only while it is foreground.
					if(!foreground && "com.example.home2d".compareToIgnoreCase(process.pkgList[k]) == 0) 
					{
						continue;
					}
					
					// Mode 1 drops background packages and mode 2 drops foreground ones, so the
					// two filters never show the same package.
					if(filterMode == filterAllMode && !foreground) 
					{
						continue;
					}
					
					if(filterMode == filterSystemMode && foreground) 
					{
						continue;
					}

					try 
					{
						info = packageManager.getApplicationInfo(process.pkgList[k], PackageManager.GET_UNINSTALLED_PACKAGES);
						// The pid is added once per kept package, so pids may repeat; each repeat
						// just sets the same size again.
						if(process.pid > 0) pids.add(Integer.valueOf(process.pid));
					} 
					catch (PackageManager.NameNotFoundException e)
					{
				        Log.w("CWRunningListView", "Error retrieving Application for pkg :"+process.pkgList[k]);
				        continue;
					}
					
					// info is declared outside the loop, but a failed lookup skips with continue,
					// so a stale value from an earlier package is never used.
					if(info != null && process.pid > 0) 
					{
						RunningProcessItem item = new RunningProcessItem(this, 
								info.loadIcon(packageManager), 
								info.loadLabel(packageManager), 
								info.packageName, 
								process.pid);
						item.foreground = foreground;
						result.add(item);
					}
				}
			}
		}
		
		// getProcessMemoryInfo returns one entry per pid in the same order, so meminfos[j] belongs
		// to pidsArray[j], and every item with that pid gets its total PSS in kilobytes.
		if(pids.size() > 0) 
		{
			int[] pidsArray = SizeUtils.toIntArray(pids);
			// Without a usable pid array the items keep their default sizes.
			if(pidsArray == null || pidsArray.length <= 0) return result;
			
			ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
			Debug.MemoryInfo[] meminfos = am.getProcessMemoryInfo(pidsArray);
			RunningProcessItem item;
			// Every item is compared with every pid, so 5 items and 5 pids cost 25 comparisons.
			for(int j=0, size1=pidsArray.length, size2=result.size(); j<size1; j++) 
			{
				for(int i=0; i<size2; i++) 
				{
					item = (RunningProcessItem) result.get(i);
					if(item.pid == pidsArray[j]) 
					{
						item.setSizeKb(meminfos[j].getTotalPss());
					}
				}
			}
		}
		
		return result;
	}

	/**
	 * Uses the cached text when present, so the count shown is from the last buildHeaderText call.
	 */
	final void refreshHeader() 
	{
		if(headerText == null) 
		{
			headerText = buildHeaderText();
		}
		
		headerView.setText(headerText);
		titleView.setText(filterTitle);
	}
	
	/**
	 * Two lines, such as memory label, formatted size, a line break, then count label, 12 and unit
	 * label for twelve processes.
	 */
	final String buildHeaderText() 
	{
		// The cached amount is reused until onUpdate replaces it.
		if(availableMemory == 0) availableMemory = PackageUtils.getAvailableMemory(mContext);
		headerText = memoryLabel + " " + SizeUtils.formatSize(mContext, availableMemory) + "\n" 
				  + processCountLabel + " " + processes.size() + " " + unitLabel; 
		
		return headerText;
	}
	
	@Override
	public void onUpdate(int appCount, int runningCount, long availableMemory, float loadPercent)
	{
		this.loadPercent = loadPercent;
		// The header shows the available memory.
		this.availableMemory = availableMemory;
		buildHeaderText();
		refreshHeader();
	}

	/**
	 * Re-reads the foreground package and the ignore list, then schedules refreshTask in 5000 ms
	 * on refreshHandler.
	 */
	@Override
	public void onResume() 
	{
		topPackage = PackageUtils.getForegroundPackage(mContext);
		reloadRecentPackages();
		refreshHeader();
		refreshHandler.postDelayed(refreshTask, REFRESH_IN_MS);
		
		// A thread disabled by onPause is re-enabled and interrupted; a thread still enabled is
		// left alone.
		if(refreshThread != null && !refreshThread.isRefreshEnabled()) 
		{
			refreshThread.setRefreshEnabled(true);
			refreshThread.interrupt();
		}
	}

	/**
	 * Stops the thread and drops the pending refreshTask; onResume undoes both.
	 */
	@Override
	public void onPause() 
	{
		if(refreshThread != null) 
		{
			refreshThread.setRefreshEnabled(false);
		}
		refreshHandler.removeCallbacks(refreshTask);
	}

	/**
	 * After this refreshHandler, adapter and the views are null, and onPause and onResume use
	 * refreshHandler without a check, so setActivity must run again before them.
	 */
	@Override
	public void onStop() 
	{
		if(refreshHandler != null) 
		{
			refreshHandler.removeCallbacks(refreshTask);
			refreshHandler = null;
		}
		
		if(refreshThread != null) 
		{
			refreshThread.close();
			refreshThread = null;
		}
		
		// All labels and cached strings are dropped together with the context.
		packageManager = null;
		resources = null;
		memoryLabel = null;
		processCountLabel = null;
		unitLabel = null;
		cancelLabel = null;
		allFilterLabel = null;
		systemFilterLabel = null;
		filterTitle = null;
		emptyLabel = null;
		headerText = null;
		topPackage = null;
		mToast = null;
		
		if(processes != null) 
		{
			processes.clear();
			processes = null;
		}
		
		adapter = null;
		headerView = null;
		titleView = null;
		mList = null;
		
		if(recentPackages != null) 
		{
			recentPackages.clear();
			recentPackages = null;
		}
		
		mContext = null;
	}

	/**
	 * Order matters: the title is set before the header is redrawn, then the list is rebuilt with
	 * the new mode and only then saved.
	 */
	public void setFilterMode(int filterMode) 
	{
		this.filterMode = filterMode;
		updateFilterTitle();
		refreshHeader();
		reloadProcesses();
		saveFilterMode(mParent, this.filterMode);
	}
	
	/**
	 * Package names of the base activities of running tasks, system packages left out; the same
	 * package may appear more than once.
	 */
	public ArrayList collectRunningTaskPackages(Context context) 
	{
		ArrayList packageList = new ArrayList();
		List taskInfos = PackageUtils.getRunningTasks(context);
		String pkgName = null;
		for(ActivityManager.RunningTaskInfo info : (List<ActivityManager.RunningTaskInfo>) taskInfos) 
		{
			if(info == null || info.baseActivity == null) continue;
			pkgName = info.baseActivity.getPackageName();
			if(!PackageUtils.isSystemPackage(pkgName)) packageList.add(pkgName);
		}
		return packageList;
	}

	/**
	 * Any earlier thread is closed first so only one RefreshThread is started by this view.
	 */
	@Override
	public void onStart() 
	{
		if(refreshThread != null) 
		{
			refreshThread.close();
			refreshThread = null;
		}
		
		refreshThread = new RefreshThread(this);
		refreshThread.start();
	}
	
	/**
	 * Acts on menuItem, stored while the menu was built, rather than on info.position.
	 */
	public boolean onContextItemSelected(MenuItem item) 
	{
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		if(info == null || processes == null) return false;
		
		// The item the menu was built for, wherever a refresh has moved it since.
		RunningProcessItem process = menuItem;
		if(process == null) return false;
		
		switch(item.getItemId()) 
		{
		// launchActivity is set only when the menu offered item 0, so a null value means there is
		// nothing to launch.
		case 0:
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
			if(process.launchActivity == null)
				return false;

			intent.setComponent(new ComponentName(process.packageName, process.launchActivity));
			mContext.startActivity(intent);
			break;
			
		case 1:
			PackageUtils.openAppDetails(mContext, process.packageName);
			break;

		// Items 2 and 3 update the stored ignore list and reload it, so the next menu offers the
		// opposite choice.
		case 2:
			Toast.makeText(mContext, R.string.toast_notify_permanent_ignored, Toast.LENGTH_SHORT).show();
			IgnoreListPrefs.addIgnoredPackage(mContext, process.packageName);
			reloadRecentPackages();
			break;
			
		case 3:
			Toast.makeText(mContext, R.string.toast_notify_removed_ignore, Toast.LENGTH_SHORT).show();
			IgnoreListPrefs.removeIgnoredPackage(mContext, process.packageName);
			reloadRecentPackages();
			break;

		default:
			break;
		}
		
		return true;
	}

	/**
	 * position indexes processes directly, so the adapter must show the same list in the same
	 * order.
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id)
	{
		if(processes == null) return;
		RunningProcessItem process = (RunningProcessItem) processes.get(position);
	    if(process != null) 
	    {
	    	PackageUtils.openAppDetails(mContext, process.packageName);
	    }
	}

	/**
	 * Closes the refresh thread if onStop has not already done so.
	 */
	@Override
	public void onDestroy()
	{
		if(refreshThread != null) 
		{
			refreshThread.close();
			refreshThread = null;
		}
	}
}
