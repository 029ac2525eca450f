/*
 * Shows memory use as a bar, a percentage and the available amount, plus an ignore-list button
 * with the number of ignored packages. setActivity needs a TaskManager and wires both buttons;
 * onUpdate and onResume then redraw, with onResume also re-reading the ignored count and button
 * state.
 */
package com.example.taskmanager;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

public class CWSystemInfoView extends BaseListLayout
{
	float loadPercent;
	long availableMemory;
	/**
	 * Static, so all instances share one total read; it is read in init and read again whenever it
	 * is still zero.
	 */
	private static long totalMemoryCache = 0;
	
	Button cleanButton = null;
	ProgressBar memoryBar = null;
	TextView memoryText = null;
	TextView percentText = null;
	
	Button ignoreListButton = null;
	String buttonLabel = null;
	
	TaskManager taskManager;
	
	Context mContext = null;
	private int ignoredCount = 0;
	
	public CWSystemInfoView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		LayoutInflater.from(context).inflate(R.layout.system_info_include, this, true);
		mContext = context;
	}
	
	@Override
	public void setActivity(Activity activity) 
	{
		// The activity must be a TaskManager or the cast throws ClassCastException.
		taskManager = (TaskManager) activity;
		init();
	}

	private void init() 
	{
		totalMemoryCache = PackageUtils.readTotalMemory();
		
		cleanButton = (Button) findViewById(R.id.clean_action);
		cleanButton.setOnClickListener(new SystemInfoClickListener(this));
		
		buttonLabel = getResources().getString(R.string.backkill_dialog_open_ignorelist);
		ignoreListButton = (Button) findViewById(R.id.open_ignore_list);
		ignoreListButton.setOnClickListener(new OpenIgnoreListListener(this));
		
		memoryBar = (ProgressBar) findViewById(R.id.memory_bar);
		memoryText = (TextView) findViewById(R.id.memory_bar_text);
		percentText = (TextView) findViewById(R.id.memory_bar_percent);
	}

	@Override
	public void onUpdate(int appCount, int runningCount, long availableMemory, float loadPercent)
	{
		this.loadPercent = loadPercent;
		this.availableMemory = availableMemory;
		refreshDisplay();
	}
	
	private void refreshDisplay() 
	{
		// Zero means no figure from onUpdate yet, so the current value is read instead.
		if(availableMemory == 0) availableMemory = PackageUtils.getAvailableMemory(mContext);
		
		// The bar shows the used share. With 300 free of 1000: 100 - 100*300/1000 = 70. The long
		// arithmetic happens before the int cast.
		int percent = (int) (100 - 100 * availableMemory / getTotalMemory());
		memoryBar.setProgress(percent);
		
		String memory = mContext.getResources().getString(R.string.memory_label) + " " + SizeUtils.formatSize(mContext, availableMemory);
		memoryText.setText(memory);
		percentText.setText(percent + "%");
		
		// ignoredCount is read in onResume. With three entries the label ends " ( 3 )".
		ignoreListButton.setText(buttonLabel + " ( " + ignoredCount + " )");
	}
	
	private void refreshIgnoreListButton() 
	{
		// The button is disabled when nothing is ignored and enabled otherwise, unless the button
		// is not yet found.
		ignoredCount = IgnoreListPrefs.getIgnoredCount(mContext);
		if(ignoreListButton != null) 
		{
			if(ignoredCount == 0) 
			{
				ignoreListButton.setEnabled(false);
			}
			else 
			{
				ignoreListButton.setEnabled(true);
			}
		}
	}
	
    private long getTotalMemory()
    {
    	if(totalMemoryCache == 0) totalMemoryCache = PackageUtils.readTotalMemory();
		return totalMemoryCache;
    }

	@Override
	public void onResume()
	{
		refreshIgnoreListButton();
		refreshDisplay();
	}

	@Override
	public void onPause()
	{
		
	}

	/**
	 * Releases the views and context; the ignore-list button and labels are kept.
	 */
	@Override
	public void onStop()
	{
		cleanButton = null;
		memoryBar = null;
		memoryText = null;
		percentText = null;
		
		mContext = null;
	}
}
