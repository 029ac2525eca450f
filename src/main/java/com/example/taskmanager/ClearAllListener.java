/*
 * Click handler that force-stops every listed process except the top package, then reloads the
 * list. The list is read and shrunk while holding view.lock, and reloadProcesses runs after the
 * lock is released.
 */
package com.example.taskmanager;

import android.view.View;
import android.widget.Toast;

class ClearAllListener implements View.OnClickListener {
	final CWRunningListView view;
	
	ClearAllListener(CWRunningListView _view) {
		this.view = _view;
	}
	
	@Override
	public void onClick(View v) {
	    synchronized(view.lock) {
	        // The caution toast is skipped only when the sole entry is the top package, compared
	        // ignoring case.
	        if(view.processes.size() != 0) {
	            if((view.processes.size() != 1)
	                     || (view.topPackage == null
	                      || (view.topPackage.compareToIgnoreCase(((RunningProcessItem) view.processes.get(0)).packageName) != 0))) {
	                Toast.makeText(view.mContext, R.string.force_stop_caution, Toast.LENGTH_SHORT).show();
	            }
	            // Walking backwards keeps the indices not yet visited valid while items are
	            // removed.
	            for(int i = view.processes.size() - 1; i >= 0; i--) {
	                if((view.topPackage != null)
	                    && (view.topPackage.compareToIgnoreCase(((RunningProcessItem) view.processes.get(i)).packageName) == 0)) {
	                    continue;
	                }
	                PackageUtils.killPackage(view.mContext, ((RunningProcessItem) view.processes.get(i)).packageName);
	                view.processes.remove(i);
	            }
	        }
	    }
	    view.reloadProcesses();
	}
}
