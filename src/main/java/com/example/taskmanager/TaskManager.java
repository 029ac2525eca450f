/*
 * Tab activity that, on a device passing both checks, builds three tabs: running processes,
 * installed applications and system info. Each tab view is created lazily by createTabContent from
 * one inflated layout, then gets lifecycle calls from this activity and stats through onUpdate.
 * Menus and context menus are rebuilt or forwarded according to the current tab tag. Each resume
 * binds two services and each pause unbinds them, and refreshStats calls release on the main
 * service before pushing fresh stats to the running and system info views.
 */
package com.example.taskmanager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;
import android.widget.Toast;

import com.android.server.ITaskManagerService;
import com.cowon.cwappcert.CWAppCert;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TaskManager extends TabActivity implements DialogInterface.OnClickListener, TabHost.TabContentFactory {
    
    private static final String TAG = "TaskManager";
    
    private static final String TAB_RUNNING = "running_list";
    private static final String TAB_INSTALLED = "installed";
    private static final String TAB_STATS = "system_info";
    
    Context mContext;
    private TabChangeListener tabChangeListener = new TabChangeListener(this);
    CWRunningListView runningListView = null;
    CWManageApplicationsView manageAppsView = null;
    CWSystemInfoView systemInfoView = null;
    boolean started = false;
    String defaultTab = TAB_RUNNING;
    
    /**
     * Latest stats passed to each tab view through onUpdate; this class assigns only
     * availableMemory, in updateViews.
     */
    long availableMemory;
    float loadPercent;
    int appCount;
    int runningCount;
    
    /**
     * Runs cat /proc/cpuinfo through a shell and returns true only if the tenth line, after its
     * first space-separated token, starts with a fixed vendor string when upper-cased. Any
     * IOException is printed and the result is false.
     */
    public static boolean isSupportedDevice() {
		BufferedReader is1 = null;
		InputStream is2 = null;
		InputStreamReader is3 = null;
		boolean b	   = false;
		
		try {
			String command[] = new String[3]; 
			command[0] = "/system/bin/sh";
			command[1] = "-c";
			command[2] = "cat /proc/cpuinfo";
			
			Process proc  = Runtime.getRuntime().exec(command);
			is2 = proc.getInputStream();
			is3 = new InputStreamReader(is2);
			is1 = new BufferedReader(is3 , 1024);

			int nCount = 0 ;
			String line = null;
			
			while(true){
				line = is1.readLine();
				if(line == null){
					break;
				}
				
				// only the value on the tenth line is checked
				if (nCount == 9){
					// Splitting is on single spaces: "a b c" gives three segments and the match
					// string "b c", while a line with fewer than three segments never matches.
					String[] segment = line.split("[ ]");
					
					if ( segment != null && segment.length > 2){
						String matchString;
						matchString = line.substring(segment[0].length()+1);
						if(matchString != null && (matchString.toUpperCase()).indexOf("COWON") == 0){
							b = true;
						}
					}
				}
				nCount++;
			}

		}catch (IOException ex){
			ex.printStackTrace();
		}
		finally{
			// The buffered reader is closed first, then the reader and stream it wraps; close
			// errors are ignored.
			if (is1 !=null) {
				try {
					is1.close();
				} catch (IOException e) {
				}
			}
			if (is3 != null) {
				try {
					is3.close();
				} catch (IOException e) {
				}
			}
			if (is2 !=null) {
				try {
					is2.close();
				} catch (IOException e) {
				}
			}
		}
		return b;
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	mContext = this;
        
        // If either check fails, the activity shows a toast and finishes without adding any tabs.
        if(CWAppCert.isCertifiedDevice() && TaskManager.isSupportedDevice()) {
	        Resources res = getResources();
	        TabHost tabHost = getTabHost();
	        tabHost.setOnTabChangedListener(tabChangeListener);
	        
	        // createTabContent finds each tab's view by id, so this layout has to be inflated into
	        // the tab content view before any tab is added.
	        LayoutInflater.from(this).inflate(R.layout.tasklist, tabHost.getTabContentView(), true);
	        tabHost.addTab(tabHost.newTabSpec(TAB_RUNNING).setIndicator(res.getString(R.string.managelist_running_header),
	                res.getDrawable(R.drawable.ic_tab_running)).setContent(this));
	        tabHost.addTab(tabHost.newTabSpec(TAB_INSTALLED).setIndicator(res.getString(R.string.managelist_installed_header),
	                res.getDrawable(R.drawable.ic_tab_installed)).setContent(this));
	        tabHost.addTab(tabHost.newTabSpec(TAB_STATS).setIndicator(res.getString(R.string.managelist_system_info),
	                res.getDrawable(R.drawable.ic_tab_stats)).setContent(this));
        } else {
        	Log.i(TAG, "*Failed, Checkdevice.isCertifiedDevice()");
        	
        	Toast.makeText(this, getResources().getString(R.string.certificat_failed), Toast.LENGTH_LONG).show();
        	finish();
        }
        
    }
    
    /**
     * Resumes the view for the given tag, matching the tag ignoring case; a null or unknown tag,
     * or a view not yet created, does nothing.
     */
    final void startTabUpdates(String tabTag) {
    	if(tabTag == null) return;
    	
        if(tabTag.compareToIgnoreCase(TAB_RUNNING) == 0) {
        	if (runningListView != null) runningListView.onResume();
        } else if(tabTag.compareToIgnoreCase(TAB_INSTALLED) == 0) {
        	if (manageAppsView != null) manageAppsView.onResume();
        } else if(tabTag.compareToIgnoreCase(TAB_STATS) == 0) {
        	if (systemInfoView != null) systemInfoView.onResume();
        }
    }
    
    /**
     * Mirror of startTabUpdates that pauses the matching view instead.
     */
    final void stopTabUpdates(String tabTag) {
    	if(tabTag == null) return;
    	
        if(tabTag.compareToIgnoreCase(TAB_RUNNING) == 0) {
        	if (runningListView != null) runningListView.onPause();
        } else if(tabTag.compareToIgnoreCase(TAB_INSTALLED) == 0) {
        	if (manageAppsView != null) manageAppsView.onPause();
        } else if(tabTag.compareToIgnoreCase(TAB_STATS) == 0) {
        	if (systemInfoView != null) systemInfoView.onPause();
        }
    }
    
    /**
     * Returns null for an unknown tag or for a tab whose view createTabContent has not yet
     * created.
     */
    private BaseListLayout getCurrentTabView() {
    	String tag = getTabHost().getCurrentTabTag();
    	
    	return tag.compareToIgnoreCase(TAB_RUNNING) == 0 ? runningListView :
    		   tag.compareToIgnoreCase(TAB_INSTALLED) == 0 ? manageAppsView :
    		   tag.compareToIgnoreCase(TAB_STATS) == 0 ? systemInfoView : null;
    }
    
    /**
     * Reads the available memory, then pushes it with the stored counts and load to the running
     * and system info views; the installed view is not updated here.
     */
    private void updateViews() {
    	availableMemory = PackageUtils.getAvailableMemory(mContext);
    	
        if (runningListView != null) {
        	runningListView.onUpdate(appCount, runningCount, availableMemory, loadPercent);
        }
        if (systemInfoView != null) {
        	systemInfoView.onUpdate(appCount, runningCount, availableMemory, loadPercent);
        }
    }

    @Override
    public View createTabContent(String tag) {
    	if(tag == null) return null;
        if(tag.compareToIgnoreCase(TAB_RUNNING) == 0) {
        	if (runningListView == null) {
        		runningListView = (CWRunningListView)findViewById(R.id.runningTasks);
        		runningListView.setActivity(this);
        		runningListView.onUpdate(appCount, runningCount, availableMemory, loadPercent);
        		runningListView.setVisibility(View.VISIBLE);
        	}
        	return runningListView;
        } else if(tag.compareToIgnoreCase(TAB_INSTALLED) == 0) {
        	if (manageAppsView == null) {
        		manageAppsView = (CWManageApplicationsView)findViewById(R.id.listViewApplications);
        		manageAppsView.setActivity(this);
        		manageAppsView.onUpdate(appCount, runningCount, availableMemory, loadPercent);
        		manageAppsView.setVisibility(View.VISIBLE);
        	}
        	return manageAppsView;
        } else if(tag.compareToIgnoreCase(TAB_STATS) == 0) {
        	if (systemInfoView == null) {
        		systemInfoView = (CWSystemInfoView)findViewById(R.id.systemInfo);
        		systemInfoView.setActivity(this);
        		systemInfoView.onUpdate(appCount, runningCount, availableMemory, loadPercent);
        		systemInfoView.setVisibility(View.VISIBLE);
        	}
        	return systemInfoView;
        }
        return null;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Handles both the choice list and the Cancel button of the filter dialog; the dialog is
        // dismissed either way. Cancel (a negative button id) leaves the mode as it is.
        if(runningListView != null && which >= 0) runningListView.setFilterMode(which);
        dialog.dismiss();
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	String tag = getTabHost().getCurrentTabTag();
        if(tag.compareToIgnoreCase(TAB_RUNNING) == 0) {
        	runningListView.onContextItemSelected(item);
        } else if(tag.compareToIgnoreCase(TAB_INSTALLED) == 0) {
        	manageAppsView.onContextItemSelected(item);
        }
        return super.onContextItemSelected(item);
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	// The context menu is filled by the current tab's view before super adds its own entries.
    	String tag = getTabHost().getCurrentTabTag();
        if(tag.compareToIgnoreCase(TAB_RUNNING) == 0) {
        	runningListView.onCreateContextMenu(menu, v, menuInfo);
        } else if(tag.compareToIgnoreCase(TAB_INSTALLED) == 0) {
        	manageAppsView.onCreateContextMenu(menu, v, menuInfo);
        }
    	
        super.onCreateContextMenu(menu, v, menuInfo);
    }
    
    @Override
    public Dialog onCreateDialog(int id) {
        switch(id) {
	        case 1: {
	            ProgressDialog dlg = new ProgressDialog(this);
	            dlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	            dlg.setMessage(getText(R.string.dlg_apts_empty));
	            dlg.setIndeterminate(true);
	            return dlg;
	        }
	        default:
	        	break;
        }
        return null;
    }
    
    @Override
    protected void onDestroy() {
        if(runningListView != null) runningListView.onStop();
        if(manageAppsView != null) manageAppsView.onStop();
        if(systemInfoView != null) systemInfoView.onStop();
        runningListView = null;
        manageAppsView = null;
        systemInfoView = null;
        callback = null;
        super.onDestroy();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	String tag = getTabHost().getCurrentTabTag();
        if(tag.compareToIgnoreCase(TAB_INSTALLED) == 0) {
        	manageAppsView.onOptionsItemSelected(item);
        } else if(tag.compareToIgnoreCase(TAB_RUNNING) == 0) {
        	if(item.getItemId() == 2){
        		int filtermode = CWRunningListView.loadFilterMode(this);
        		Log.w(TAG, "onOptionsItemSelected selection=" + filtermode);
	            new AlertDialog.Builder(mContext).setTitle(R.string.show_only_running_title)
	                .setNeutralButton(android.R.string.cancel, this)
	                .setSingleChoiceItems(new CharSequence[] {
	                    mContext.getText(R.string.show_all_apps),
	                    mContext.getText(R.string.show_dlded_apps),
	                    mContext.getText(R.string.show_system_apps) }, filtermode, this)
	                .create()
	                .show();
        	}
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onPause() {
        BaseListLayout view = getCurrentTabView();
        if(view != null) view.onPause();
        Log.d(TAG, "onPause() ");
        unbindService(serviceConnection);
        taskService = null;
        try {
            if(secondaryService != null) {
            	secondaryService.unregisterCallback(callback);
            }
        } catch (RemoteException e) {
        }
        unbindService(secondaryConnection);
        secondaryService = null;
        super.onPause();
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared and rebuilt on every call so it matches the current tab. Items 0 and
        // 1 launch their intents directly, while item 2 is handled in onOptionsItemSelected.
        menu.clear();
        menu.add(Menu.NONE, 0, Menu.NONE, R.string.running)
            .setIcon(R.drawable.ic_menu_activities)
            .setIntent(PackageUtils.openRunningServices());
        
        menu.add(Menu.NONE, 1, Menu.NONE, R.string.refresh_interval)
            .setIcon(R.drawable.ic_menu_refresh)
            .setIntent(new Intent(this, CWResetListPreferences.class));
        
    	String tag = getTabHost().getCurrentTabTag();
        if(tag.compareToIgnoreCase(TAB_INSTALLED) == 0) {
        	manageAppsView.onCreateOptionsMenu(menu);
        	manageAppsView.onPrepareOptionsMenu(menu);
        } else if(tag.compareToIgnoreCase(TAB_RUNNING) == 0) {
        	menu.add(Menu.NONE, 2, Menu.NONE, R.string.show_only_running_title)
            .setIcon(R.drawable.ic_menu_selection_all);
        }
        
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        BaseListLayout view = getCurrentTabView();
        if(view != null) view.onResume();
        Log.d(TAG, "onResume() ");
        Intent i = new Intent(ITaskManagerService.class.getName());
        bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);

        i = new Intent(ITaskManagerSecondary.class.getName());
        bindService(i, secondaryConnection, Context.BIND_AUTO_CREATE);
        super.onResume();
    }
    
    @Override
    protected void onStart() {
        if(runningListView != null) runningListView.onStart();
        if(manageAppsView != null) manageAppsView.onStart();
        if(systemInfoView != null) systemInfoView.onStart();
        Log.i(TAG, "onStart ");
        super.onStart();
        started = true;
    }
    
    @Override
    protected void onStop() {
    	// started is cleared only after super.onStop returns.
    	Log.i(TAG, "onStop ");
        if(runningListView != null) runningListView.onDestroy();
        if(manageAppsView != null) manageAppsView.onDestroy();
        if(systemInfoView != null) systemInfoView.onDestroy();
        super.onStop();
        started = false;
    }
    
    /**
     * Both handles are set to null in onPause, and refreshStats and onPause use them only when
     * they are non-null.
     */
    ITaskManagerService taskService = null;
    ITaskManagerSecondary secondaryService = null;
    
    private ServiceConnection serviceConnection = new TaskManagerConnection(this);
    private ServiceConnection secondaryConnection = new SecondaryServiceConnection(this);
    
    /**
     * Unregistered from the secondary service in onPause and dropped in onDestroy.
     */
    ITaskManagerServiceCallback callback = new StatsCallback(this);
    /**
     * Does nothing until taskService is set; a failing release is printed and the views are still
     * updated.
     */
    public void refreshStats() {
    	if(taskService != null) {
    		try {
    			taskService.release();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
    		
    		updateViews();
    	}
    }
    
}
