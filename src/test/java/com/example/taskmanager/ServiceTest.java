/*
 * Drives CWTaskManagerService through the binders it returns for different bind actions. runApps
 * installs seven packages and seeds processes, one of them marked as a service in use. It puts
 * alpha on top, sets 128000 kB free and creates the service before each test. One test registers a
 * stats callback through the secondary interface and advances the main looper clock. Others call
 * release through the com.android.server interface, send a raw Parcel to the force-stop binder,
 * and broadcast a package install to refresh the home set.
 */
package com.example.taskmanager;

import static com.example.taskmanager.BehindDeviceCheck.process;
import static com.example.taskmanager.BehindDeviceCheck.task;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowActivityManager activityManager = BehindDeviceCheck.activityManager();
	private ServiceController<CWTaskManagerService> controller;
	private CWTaskManagerService service;

	/**
	 * Counts the calls it gets and keeps the values of the last one, for the test to compare.
	 */
	static class RecordingCallback extends ITaskManagerServiceCallbackStub {
		int calls;
		int kills;
		int running;
		long available;

		@Override
		public void onStatsChanged(int kills, int running, long available, float load) {
			calls++;
			this.kills = kills;
			this.running = running;
			this.available = available;
		}
	}

	@Before
	public void runApps() {
		for (String pkg : new String[] { "home", "alpha", "beta", "gamma", "delta", "epsilon" }) {
			BehindDeviceCheck.install("com.ex." + pkg, pkg, false, 0);
		}
		BehindDeviceCheck.install("com.android.settings", "Settings", true, 0);
		BehindDeviceCheck.addHome("com.ex.home");
		RunningAppProcessInfo inUse = process(15, "com.ex.delta", RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
		// Delta is a background process held by a service in use, which release must keep.
		inUse.importanceReasonCode = RunningAppProcessInfo.REASON_SERVICE_IN_USE;
		activityManager.setProcesses(Arrays.asList(
				process(11, "com.ex.home", RunningAppProcessInfo.IMPORTANCE_BACKGROUND),
				process(12, "com.ex.alpha", RunningAppProcessInfo.IMPORTANCE_VISIBLE),
				process(13, "com.ex.beta", RunningAppProcessInfo.IMPORTANCE_BACKGROUND),
				process(14, "com.ex.gamma", RunningAppProcessInfo.IMPORTANCE_BACKGROUND),
				inUse,
				process(16, "com.android.settings", RunningAppProcessInfo.IMPORTANCE_BACKGROUND),
				process(17, "com.ex.epsilon", RunningAppProcessInfo.IMPORTANCE_BACKGROUND)));
		// Alpha is the top task, so home is not on top when the service starts.
		activityManager.setTasks(Arrays.asList(task("com.ex.alpha"), task("com.ex.home")));
		BehindDeviceCheck.setAvailableMemory(128000);
		controller = Robolectric.buildService(CWTaskManagerService.class).create();
		service = controller.get();
	}

	@After
	public void close() {
		controller.destroy();
	}

	@Test
	public void callbackGetsTheCountsEveryFiveSecondsWhileHomeIsOnTop() throws Exception {
		RecordingCallback callback = new RecordingCallback();
		IBinder binder = service.onBind(new Intent(ITaskManagerSecondary.class.getName()));
		TaskManagerSecondaryStub.asInterface(binder).registerCallback(callback);
		// Five seconds with alpha on top bring no callback.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(0, callback.calls);

		// Home is now on top, so the next five-second tick reports.
		activityManager.setTasks(Arrays.asList(task("com.ex.home"), task("com.ex.alpha")));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, callback.calls);
		assertEquals(1, callback.kills);
		assertEquals(5, callback.running);
		// Free memory is set in kB and reported in bytes: 128000 * 1024.
		assertEquals(128000L * 1024, callback.available);
		// A proxy built on the same binder reads the progress over the binder protocol.
		assertEquals(0f, new TaskManagerSecondaryProxy(binder).getProgress(), 0f);
	}

	@Test
	public void releaseStopsBackgroundAppsThatAreNotProtectedRecentIgnoredOrInUse() throws Exception {
		// gamma is background but ignored, so release must spare it.
		IgnoreListPrefs.addIgnoredPackage(app, "com.ex.gamma");
		// Binding with this action returns the binder that carries release().
		com.android.server.ITaskManagerServiceStub.asInterface(service.onBind(new Intent("com.android.server.ITaskManagerService"))).release();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activityManager.isPackageForceStopped("com.ex.beta"));
		assertTrue(activityManager.isPackageForceStopped("com.ex.epsilon"));
		// Only beta and epsilon are stopped; each of the others is the home app, visible, ignored,
		// in use, or the package installed with true.
		for (String kept : new String[] { "com.ex.home", "com.ex.alpha", "com.ex.gamma", "com.ex.delta", "com.android.settings" }) {
			assertFalse(kept, activityManager.isPackageForceStopped(kept));
		}
		// The toast is resource 2131034148 formatted with 2, the number of packages this release
		// stopped.
		assertEquals(String.format(app.getString(2131034148), 2), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void forceStopBinderStopsThePackageARemoteClientNames() throws Exception {
		IBinder binder = service.onBind(new Intent("com.example.taskmanager.TASKMANAGER_SERVICE_FORCE_STOP"));
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		// The token must match the interface name the binder checks, and the one string argument
		// names the package to stop.
		data.writeInterfaceToken("com.android.server.ITaskManagerServiceForceStop");
		data.writeString("com.ex.beta");
		assertTrue(binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0));
		// Throws if the service wrote an exception into the reply.
		reply.readException();
		assertTrue(activityManager.isPackageForceStopped("com.ex.beta"));
	}

	@Test
	public void packageAddedRebuildsTheHomeList() {
		// Registered after the service was created, so the service does not count it as home until
		// the broadcast arrives.
		BehindDeviceCheck.addHome("com.ex.newhome");
		assertFalse(CWTaskManagerService.isTopTaskHome(app, Arrays.asList(task("com.ex.newhome"))));
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.ex.newhome")));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(CWTaskManagerService.isTopTaskHome(app, Arrays.asList(task("com.ex.newhome"))));
	}
}
