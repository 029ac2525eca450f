/*
 * Places CWTaskManagerWidget instances through ShadowAppWidgetManager and reads each three-digit
 * counter from the drawables its image views were created from. place() and delete() keep the
 * placed ids so that deletePlaced removes every widget a test left behind. The tests check the
 * first draw, that only the first placement starts the service, the click intent, that deleting
 * stops the service, and the digits after a service refresh.
 */
package com.example.taskmanager;

import static com.example.taskmanager.BehindDeviceCheck.process;
import static com.example.taskmanager.BehindDeviceCheck.task;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	/**
	 * Index i holds the drawable for digit i; indexOf maps a drawable back to its digit.
	 */
	private static final int[] DIGITS = { R.drawable.digit0, R.drawable.digit1, R.drawable.digit2, R.drawable.digit3,
			R.drawable.digit4, R.drawable.digit5, R.drawable.digit6, R.drawable.digit7, R.drawable.digit8, R.drawable.digit9 };
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
	private final ComponentName serviceName = new ComponentName(app, CWTaskManagerService.class);
	private final List<Integer> placed = new ArrayList<>();

	@Before
	public void memory() {
		// 128000 kB free of the stand-in device's 512000 kB: 75 % busy
		BehindDeviceCheck.setAvailableMemory(128000);
	}

	private int place() {
		int id = widgets.createWidget(CWTaskManagerWidget.class, R.layout.taskmanagerwidget);
		placed.add(id);
		return id;
	}

	private void delete(int id) {
		widgets.getAppWidgetProviderFor(id).onDeleted(app, new int[] { id });
		// Boxing to Integer selects remove(Object), not remove by index.
		placed.remove((Integer) id);
	}

	/** The widget counts placements, so each test deletes what it placed. */
	@After
	public void deletePlaced() {
		// Iterates a copy because delete() removes from placed.
		for (Integer id : new ArrayList<>(placed)) delete(id);
	}

	/** The number the three digit views show; a hidden hundreds digit counts as 0. */
	private int number(int id, int hundreds, int tens, int ones) {
		View view = widgets.getViewFor(id);
		int n = 0;
		for (int digitId : new int[] { hundreds, tens, ones }) {
			ImageView digit = view.findViewById(digitId);
			// For 75 with the hundreds view hidden: 0, then 0 * 10 + 7 = 7, then 7 * 10 + 5 = 75.
			n = n * 10 + (digit.getVisibility() == View.GONE ? 0 : indexOf(shadowOf(digit.getDrawable()).getCreatedFromResId()));
		}
		return n;
	}

	private static int indexOf(int resId) {
		for (int i = 0; i < DIGITS.length; i++) if (DIGITS[i] == resId) return i;
		// A view showing any other drawable fails the test.
		throw new AssertionError("not a digit: " + resId);
	}

	@Test
	public void updateDrawsTheDigitsAndStartsTheServiceOnce() {
		int id = place();
		assertEquals(0, number(id, R.id.app_minute, R.id.app_ten_sec, R.id.app_sec));
		assertEquals(0, number(id, R.id.proc_minute, R.id.proc_ten_sec, R.id.proc_sec));
		// 384000 of 512000 kB in use is 75 %; the hundreds view is hidden rather than showing 0.
		assertEquals(75, number(id, R.id.memory_minute, R.id.memory_ten_sec, R.id.memory_sec));
		assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.memory_minute).getVisibility());
		assertEquals(serviceName, shadowOf(app).getNextStartedService().getComponent());
		place();
		// A second placement must not start the service again.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void clickOpensTaskManager() {
		int id = place();
		widgets.getViewFor(id).findViewById(R.id.router_id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent launch = shadowOf(app).getNextStartedActivity();
		assertEquals(new ComponentName(app, TaskManager.class), launch.getComponent());
	}

	@Test
	public void deletingTheWidgetStopsTheService() {
		int id = place();
		// a periodic update of the same widget
		widgets.getAppWidgetProviderFor(id).onUpdate(app, AppWidgetManager.getInstance(app), new int[] { id });
		delete(id);
		// Deleting the last placed widget must stop the service, even after a later update.
		assertEquals(serviceName, shadowOf(app).getNextStoppedService().getComponent());
	}

	@Test
	public void serviceRefreshUpdatesAPlacedWidget() {
		int id = place();
		BehindDeviceCheck.install("com.ex.alpha", "Alpha", false, 0);
		BehindDeviceCheck.install("com.ex.beta", "Beta", false, 0);
		BehindDeviceCheck.install("com.ex.gamma", "Gamma", false, 0);
		BehindDeviceCheck.activityManager().setTasks(Arrays.asList(task(app.getPackageName())));
		BehindDeviceCheck.activityManager().setProcesses(Arrays.asList(
				process(12, "com.ex.alpha", RunningAppProcessInfo.IMPORTANCE_VISIBLE),
				process(13, "com.ex.beta", RunningAppProcessInfo.IMPORTANCE_BACKGROUND),
				process(14, "com.ex.gamma", RunningAppProcessInfo.IMPORTANCE_BACKGROUND)));
		// Creating the service triggers a refresh; idle() delivers it to the widget, and the
		// service is destroyed before the digits are read.
		ServiceController<CWTaskManagerService> service = Robolectric.buildService(CWTaskManagerService.class).create();
		shadowOf(Looper.getMainLooper()).idle();
		service.destroy();
		// With alpha visible and beta and gamma in the background, the counters read 1 and 2, and
		// memory stays at 75.
		assertEquals(1, number(id, R.id.app_minute, R.id.app_ten_sec, R.id.app_sec));
		assertEquals(2, number(id, R.id.proc_minute, R.id.proc_ten_sec, R.id.proc_sec));
		assertEquals(75, number(id, R.id.memory_minute, R.id.memory_ten_sec, R.id.memory_sec));
	}
}
