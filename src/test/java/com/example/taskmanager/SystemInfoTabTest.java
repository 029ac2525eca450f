/*
 * Tests the system info tab's memory bar, clean button, service callback and ignore-list button.
 * open() sets 128000 kB free and builds the screen before each test, and the bar's percent is the
 * used share of total memory. resumeBoundToService creates the service and maps binds by action to
 * its binders before resuming, since the tab binds by action rather than by component. With a
 * total of 512000 kB, free memory of 128000, 256000 and 384000 kB gives 75 %, 50 % and 25 %.
 */
package com.example.taskmanager;

import static com.example.taskmanager.BehindDeviceCheck.process;
import static com.example.taskmanager.BehindDeviceCheck.task;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.text.format.Formatter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SystemInfoTabTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private BehindDeviceCheck screen;
	private CWSystemInfoView view;
	private ServiceController<CWTaskManagerService> service;

	@Before
	public void open() {
		// 128000 kB free of the stand-in device's 512000 kB: 75 % used
		BehindDeviceCheck.setAvailableMemory(128000);
		screen = new BehindDeviceCheck("system_info");
		view = screen.activity.systemInfoView;
	}

	@After
	public void close() {
		screen.controller.destroy();
		if (service != null) service.destroy();
	}

	/** TaskManager resumed, its bindings by action answered by the service's binders. */
	private void resumeBoundToService() {
		// The bindings must be registered before resume, when the tab binds.
		service = Robolectric.buildService(CWTaskManagerService.class).create();
		ComponentName name = new ComponentName(app, CWTaskManagerService.class);
		for (String action : new String[] { "com.android.server.ITaskManagerService", ITaskManagerSecondary.class.getName() }) {
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action), name,
					service.get().onBind(new Intent(action)));
		}
		screen.controller.start().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String percent() {
		return ((TextView) view.findViewById(R.id.memory_bar_percent)).getText().toString();
	}

	@Test
	public void memoryBarShowsTheUsedShareOfTheDevicesTotal() {
		// 512000 - 128000 = 384000 kB used, 75 % of the total.
		assertEquals(75, ((ProgressBar) view.findViewById(R.id.memory_bar)).getProgress());
		assertEquals("75%", percent());
		assertEquals(app.getString(R.string.memory_label) + " " + Formatter.formatFileSize(app, 128000L * 1024),
				((TextView) view.findViewById(R.id.memory_bar_text)).getText().toString());
	}

	@Test
	public void memoryBarReadsASevenDigitTotal() throws Exception {
		// the stand-in device's meminfo with 1024000 kB in all, padded as the kernel pads it
		Path meminfo = Paths.get("stubs/device/meminfo");
		// Kept to restore the file in finally, since other tests read the same file.
		byte[] standIn = Files.readAllBytes(meminfo);
		Files.write(meminfo, "MemTotal:        1024000 kB\n".getBytes());
		try {
			BehindDeviceCheck.setAvailableMemory(256000);
			BehindDeviceCheck other = new BehindDeviceCheck("system_info");
			// 256000 of 1024000 kB free: 768000 used, 75 %, so all seven digits of the total must
			// be parsed.
			assertEquals("75%", ((TextView) other.activity.systemInfoView.findViewById(R.id.memory_bar_percent)).getText().toString());
			other.controller.destroy();
		} finally {
			Files.write(meminfo, standIn);
		}
	}

	@Test
	public void cleanButtonAsksTheServiceToReleaseAndTheViewsUpdate() {
		BehindDeviceCheck.install("com.ex.beta", "Beta", false, 0);
		BehindDeviceCheck.activityManager().setProcesses(Arrays.asList(
				process(13, "com.ex.beta", RunningAppProcessInfo.IMPORTANCE_BACKGROUND)));
		resumeBoundToService();
		// Set before the click, so the update after release reads 256000 of 512000 kB free, 50 %
		// used.
		BehindDeviceCheck.setAvailableMemory(256000);
		view.findViewById(R.id.clean_action).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(BehindDeviceCheck.activityManager().isPackageForceStopped("com.ex.beta"));
		// Resource 2131034148 formatted with 1, the one package stopped here.
		assertEquals(String.format(app.getString(2131034148), 1), ShadowToast.getTextOfLatestToast());
		assertEquals("50%", percent());
	}

	@Test
	public void serviceCountsReachTheTabThroughTheRegisteredCallback() {
		// The app's own package is the top task during this test.
		BehindDeviceCheck.activityManager().setTasks(Arrays.asList(task(app.getPackageName())));
		resumeBoundToService();
		BehindDeviceCheck.setAvailableMemory(384000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// After the five-second tick, 384000 of 512000 kB free gives 25 % used.
		assertEquals("25%", percent());
	}

	@Test
	public void ignoreListButtonShowsTheCountAndOpensTheList() {
		for (int i = 0; i < 3; i++) IgnoreListPrefs.addIgnoredPackage(app, "com.ex.ignored" + i);
		screen.controller.start().resume();
		Button button = view.findViewById(R.id.open_ignore_list);
		// The button's label adds the ignore-list count, here " ( 3 )".
		assertEquals(app.getString(R.string.backkill_dialog_open_ignorelist) + " ( 3 )", button.getText().toString());
		assertTrue(button.isEnabled());
		button.performClick();
		assertEquals(new ComponentName(app, CWIgnoreListActivity.class), shadowOf(app).getNextStartedActivity().getComponent());
	}
}
