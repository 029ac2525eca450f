package com.example.taskmanager;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's part, not the app's: Robolectric answers ActivityManager.getProcessMemoryInfo with
 * null, where a device answers one Debug.MemoryInfo per pid, in order. This shadow answers from
 * the PSS (kB) that a test sets for a pid, zero for others. As on a device, a force-stopped
 * package's processes end.
 */
@Implements(ActivityManager.class)
public class ShadowProcessMemory extends ShadowActivityManager {
	static final Map<Integer, Integer> pss = new HashMap<>();

	@Implementation
	protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
		Debug.MemoryInfo[] result = new Debug.MemoryInfo[pids.length];
		for (int i = 0; i < pids.length; i++) {
			result[i] = new Debug.MemoryInfo();
			result[i].dalvikPss = pss.getOrDefault(pids[i], 0);
		}
		return result;
	}

	@Implementation
	@Override
	protected void forceStopPackageAsUser(String packageName, int userId) {
		super.forceStopPackageAsUser(packageName, userId);
		List<ActivityManager.RunningAppProcessInfo> left = new ArrayList<>();
		List<ActivityManager.RunningAppProcessInfo> running = getRunningAppProcesses();
		if (running == null) return;
		for (ActivityManager.RunningAppProcessInfo process : running) {
			if (!List.of(process.pkgList).contains(packageName)) left.add(process);
		}
		setProcesses(left);
	}
}
