/*
 * Shows a short toast with count formatted into the release_done string.
 */
package com.example.taskmanager;

import android.widget.Toast;

class ToastRunnable implements Runnable
{
	final CWTaskManagerService service;
    final int count;

    ToastRunnable(CWTaskManagerService service, int count)
    {
    	this.service = service;
        this.count = count;
    }

    @Override
    public void run()
    {
        String s = String.format(service.mContext.getResources().getString(R.string.release_done), count);
        // One Toast is kept on the service and reused: later runs replace its text instead of
        // creating another.
        if (service.toast == null)
        {
            service.toast = Toast.makeText(service.mContext, s, Toast.LENGTH_SHORT);
        } else
        {
            service.toast.setText(s);
        }
        service.toast.show();
    }
}
