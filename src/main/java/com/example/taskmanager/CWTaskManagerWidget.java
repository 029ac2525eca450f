/*
 * Shows a home-screen widget with three digit counters: the app count, running processes minus
 * apps, and the percent of memory in use. updateState stores new counts in the WidgetState and
 * redraws every placed widget, while onUpdate redraws the ids the system passes in. The monitor
 * service is started when the screen turns on or when onUpdate runs while widgetCount is 0. It is
 * stopped when the screen turns off or when deletions bring widgetCount to exactly 0. A tap sends
 * a broadcast back to this provider, and onReceive answers it by launching TaskManager.
 */
package com.example.taskmanager;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

public class CWTaskManagerWidget extends AppWidgetProvider {
	
	/**
	 * Names this provider class, and every lookup of the placed widget ids goes through it.
	 */
	public static final ComponentName widgetComponent = new ComponentName("com.example.taskmanager", "com.example.taskmanager.CWTaskManagerWidget");
	
	/**
	 * Total memory used as the divisor for the busy percent; 0 means not yet known, so
	 * getTotalMemory reads it and updateState overwrites it with any positive total.
	 */
	private static long cachedTotal = 0;

    /**
     * Static, so the count lives as long as the process. It is the number of placed widgets: onUpdate
     * reads it from the widget manager and onDeleted subtracts the deleted ids.
     */
    private static int widgetCount = 0;
    
    private static String TAG = "CWTaskManagerWidget";
    
    private static CWTaskManagerWidget instance;

	/**
	 * Last counts received; updateWidget renders from these fields, not from fresh arguments.
	 */
	WidgetState state = new WidgetState(this);

	public synchronized static CWTaskManagerWidget getInstance(){
		if (instance == null) {
			instance = new CWTaskManagerWidget();
		}
		return instance;
	}
	
	/**
	 * Creates PendingIntent to notify the widget of a button click.
	 */
	private static PendingIntent createClickIntent(Context context, int id) {
		Intent intent = new Intent();
		intent.setClass(context, CWTaskManagerWidget.class);
		// This category is what onReceive tests to recognise a click broadcast.
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		// The id travels in the data URI and onReceive parses the part after "custom:" back to an
		// int; because Intent equality includes the data, each id also gets its own PendingIntent.
		intent.setData(Uri.parse("custom:" + id));

		return PendingIntent.getBroadcast(context, 0 /* no requestCode */,
				intent, 0 /* no flags */);
	}

	/**
	 * Maps 0 to 9 to the matching drawable; any other value leaves the result at 0.
	 */
	private int getDigitResource(int digit) {
		int resourceId = 0;
		if (digit == 0) {
			resourceId = R.drawable.digit0;
		} else if (digit == 1) {
			resourceId = R.drawable.digit1;
		} else if (digit == 2) {
			resourceId = R.drawable.digit2;
		} else if (digit == 3) {
			resourceId = R.drawable.digit3;
		} else if (digit == 4) {
			resourceId = R.drawable.digit4;
		} else if (digit == 5) {
			resourceId = R.drawable.digit5;
		} else if (digit == 6) {
			resourceId = R.drawable.digit6;
		} else if (digit == 7) {
			resourceId = R.drawable.digit7;
		} else if (digit == 8) {
			resourceId = R.drawable.digit8;
		} else if (digit == 9) {
			resourceId = R.drawable.digit9;
		}

		return resourceId;
	}

	private long getTotalMemory() {
		// A stored 0 counts as unread, so a 0 from readTotalMemory leads to another read on the
		// next call.
		if (cachedTotal == 0) {
			cachedTotal = PackageUtils.readTotalMemory();
		}
		return cachedTotal;
	}
	
	private void startMonitorService(Context context){
		Intent intent = new Intent(context, CWTaskManagerService.class);
		context.startService(intent);
	}
	
	private void stopMonitorService(Context context){
		Intent intent = new Intent(context, CWTaskManagerService.class);
		context.stopService(intent);
	}
	
	private boolean hasWidgets(Context context){
		AppWidgetManager appWidgetManager = AppWidgetManager
		.getInstance(context);
		int[] appWidgets = appWidgetManager.getAppWidgetIds(CWTaskManagerWidget.widgetComponent);
		return appWidgets.length > 0;
	}
	
	public void updateState(Context context, int appCount, int runningCount, long availableMem,
			float cpuLoad, long totalMem){
		
		// With no placed widget, neither the state nor cachedTotal is touched.
		if(!hasWidgets(context))
			return;
			
		if(totalMem > 0)
			cachedTotal = totalMem;
		
		state.appCount = appCount;
		state.runningCount = runningCount;
		// updateWidget divides the available memory by the total.
		state.availableMemory = availableMem;
		state.cpuLoad = cpuLoad;
		
		  AppWidgetManager appWidgetManager =AppWidgetManager.getInstance(context);
		  int[] appWidgets =appWidgetManager.getAppWidgetIds(CWTaskManagerWidget.widgetComponent);
		  updateWidgets(context,appWidgetManager,appWidgets);
	}

	public void updateWidget(Context context, AppWidgetManager appWidgetManager,
			int appWidgetId) {
		// A 0 is treated as never set and replaced with a direct reading.
		if (state.availableMemory == 0) {
			state.availableMemory = PackageUtils.getAvailableMemory(context);
		}
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.taskmanagerwidget);

		setDigits(views, R.id.app_minute, R.id.app_ten_sec, R.id.app_sec,
				state.appCount);
		// Running count includes the apps, so they are subtracted and the result clamped: running
		// 12 with apps 15 shows 0.
		int runningProcessCount = state.runningCount - state.appCount;
		if (runningProcessCount < 0) {
			runningProcessCount = 0;
		}
		setDigits(views, R.id.proc_minute, R.id.proc_ten_sec, R.id.proc_sec,
				runningProcessCount);
		// Long integer math truncates, e.g. available 300, total 1024 gives 30000 / 1024 = 29, so
		// 71 percent busy.
		int memPercentBusy = (int) (100 - state.availableMemory * 100 / getTotalMemory());
		setDigits(views, R.id.memory_minute, R.id.memory_ten_sec, R.id.memory_sec,
				memPercentBusy);
		
		// Click id 0 is the one onReceive answers by launching TaskManager.
		views.setOnClickPendingIntent(R.id.router_id, createClickIntent(
				context, 0));
		appWidgetManager.updateAppWidget(appWidgetId, views);
	}

	public void updateWidgets(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetId) {
		for(int id : appWidgetId){
			updateWidget(context, appWidgetManager, id);
		}
	}
	public void setDigits(RemoteViews views, int hundredsId, int tensId, int onesId,
			int value) {
		// Only the last three digits show: 1234 shows 234, as hundreds 2, tens 3, ones 4.
		int shown = value % 1000;
		int hundreds = shown % 1000 / 100;
		int tens = shown % 100 / 10;
		int ones = shown % 10;
		// Below 100 only the hundreds view is hidden; tens is always drawn, so 7 shows as "07".
		if (shown >= 100) {
			views.setViewVisibility(hundredsId, View.VISIBLE);
			views.setImageViewResource(hundredsId, getDigitResource(hundreds));
		} else {
			views.setViewVisibility(hundredsId, View.GONE);
		}
		views.setImageViewResource(tensId, getDigitResource(tens));
		views.setImageViewResource(onesId, getDigitResource(ones));

	}


	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		Log.i(TAG, TAG + " onDeleted");
		widgetCount -= appWidgetIds.length;
		// Stops the service only on an exact 0.
		if(widgetCount == 0)
			stopMonitorService(context);
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		Log.i(TAG, TAG + " onDisabled");
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) {
		Log.i(TAG, TAG + " onEnabled");
		super.onEnabled(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, TAG + " onReceive " + intent.getAction());

		String action = intent.getAction();
		// Screen on/off actions are compared case-insensitively and take priority over the click
		// check.
		if(action != null && action.equalsIgnoreCase(Intent.ACTION_SCREEN_ON)){
			startMonitorService(context);
		}else if(action != null && action.equalsIgnoreCase(Intent.ACTION_SCREEN_OFF)){
			stopMonitorService(context);
		}else if(intent.hasCategory(Intent.CATEGORY_ALTERNATIVE)){
			 AppWidgetManager appWidgetManager =
			 AppWidgetManager.getInstance(context);
			 int [] appWidgets =
			 appWidgetManager.getAppWidgetIds(CWTaskManagerWidget.widgetComponent);

			Uri data = intent.getData();
			// "custom:0" yields widget id 0.
			int widgetId = Integer.parseInt(data.getSchemeSpecificPart());
			if (widgetId == 0) {
				Intent toLaunch = new Intent(context,TaskManager.class);
				toLaunch.setAction("android.intent.action.MAIN");
				toLaunch.addCategory("android.intent.category.LAUNCHER");
				toLaunch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
						Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				context.startActivity(toLaunch);
			}
			// Click intents from createClickIntent carry no action, so a redraw here needs an
			// intent with both an action and this category.
			if(action != null){
				updateWidgets(context, appWidgetManager, appWidgets);
			}
		}

		// The base class dispatches the standard widget broadcasts to onUpdate, onDeleted,
		// onEnabled and onDisabled.
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		Log.i(TAG, TAG + " onUpdate");
		
		updateWidgets(context, appWidgetManager, appWidgetIds);
		// Starts the service only while the count is 0, that is, before the first recount in this
		// process or after every widget was deleted.
		if (widgetCount == 0)
			startMonitorService(context);
		
		// Recount from the manager so later deletions subtract from the real total.
		widgetCount = appWidgetManager.getAppWidgetIds(CWTaskManagerWidget.widgetComponent).length;

		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

}
