/*
 * Loads application labels and icons off the UI thread and posts the results to the owning view's
 * handler. loadApps stores the list and starts the thread, so it can be called only once per
 * instance, because Thread.start throws on a second call. run fills a package-name-to-label map
 * and posts it with code 7, posts code 8 with no data, then builds a package-name-to-icon map and
 * posts it with code 11.
 */
package com.example.taskmanager;

import android.content.pm.ApplicationInfo;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class AppLoaderThread extends Thread {
	final CWManageApplicationsView view;
	List apps;
	/**
	 * Set by cancel from another thread; volatile so the loader loops see the change.
	 */
	volatile boolean cancelled = false;
	
	AppLoaderThread(CWManageApplicationsView _view) {
		super();
		this.view = _view;
	}
	
    public void cancel() {
        cancelled = true;
    }
    
    void loadApps(List _apps) {
    	this.apps = _apps;
    	start();
    }
    
    @Override
    @SuppressWarnings("unchecked")
	public void run() {
		if(apps == null || apps.size() <= 0) {
			Log.w("CWManageApplicationsView", "Empty or null application list");
			return;
		}
        final int numEntries = apps.size();
        // numBatches is numEntries/8 rounded up: 20 entries give batch 2, and 20 > 16 adds one, so
        // 3 batches cover indices 0-8, 8-16 and 16-20.
        final int batch = (numEntries/8);
        final int numBatches = batch
                + ((numEntries > (batch*8)) ? 1 : 0);
        
        int start = 0;
        int end = 0;
        
        Message msg = null;
        
    	Map labels = new HashMap<>();
        // labels are loaded in batches of 8
        for(int i=0; i<numBatches; i++) {
            start = end;
            end = start+8;
            if(end > numEntries) {
                end = numEntries;
            }
            // Cancelling here only stops adding labels, so codes 7 and 8 are still sent.
            for(int j = start ; j<end && !cancelled; j++) {
                ApplicationInfo info = (ApplicationInfo) apps.get(j);
        		labels.put(info.packageName, info.loadLabel(view.packageManager));
            }
    	}
    	
    	msg = view.mHandler.obtainMessage(7);
    	msg.obj = labels;
    	view.mHandler.sendMessage(msg);

        msg = view.mHandler.obtainMessage(8);
        view.mHandler.sendMessage(msg);
        Map icons = new HashMap<>();
        
        for(int i = numEntries-1; i >= 0; i--) {
            // Icons are loaded from the last entry to the first, and cancelling here returns
            // before code 11 is sent.
            if(cancelled) {
                return;
            }
            ApplicationInfo info = (ApplicationInfo) apps.get(i);
        	icons.put(info.packageName, info.loadIcon(view.packageManager));
        }
        
        msg = view.mHandler.obtainMessage(11);
        msg.obj = icons;
        view.mHandler.sendMessage(msg);
    }
}
