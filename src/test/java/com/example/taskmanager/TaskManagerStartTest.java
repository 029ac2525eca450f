/*
 * Launches TaskManager with the launcher's intent and checks that create() alone shows the
 * certificat_failed toast and finishes the activity. The toast and the finishing state are printed
 * before the asserts, so both show in the output even when an assert fails.
 */
package com.example.taskmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: TaskManager launched as the launcher does. This machine is no certified device, so
 * the check refuses, and what the screen shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskManagerStartTest {

	@Test
	public void launchOnAnUncertifiedDeviceShowsTheRefusalAndFinishes() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), TaskManager.class.getName());
		// Only create() runs; the refusal must already have happened by then.
		ActivityController<TaskManager> controller = Robolectric.buildActivity(TaskManager.class, launch).create();
		TaskManager activity = controller.get();
		String toast = ShadowToast.getTextOfLatestToast();
		System.out.println("TaskManager shows the toast: " + toast);
		System.out.println("TaskManager finished: " + activity.isFinishing());
		// Destroyed before the asserts; the values they check were captured above.
		controller.destroy();

		assertEquals(activity.getString(R.string.certificat_failed), toast);
		assertTrue(activity.isFinishing());
	}
}
