/*
 * Checks three things on two screens: each reset preference starts its Settings component, the
 * running tab's options menu holds Running Services, the app's preference screen and the filter,
 * and the installed tab has no filter item.
 */
package com.example.taskmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.preference.Preference;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

/**
 * The settings screen and TaskManager's options menu.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void eachSettingsEntryOpensItsSystemScreen() {
		CWResetListPreferences activity = Robolectric.buildActivity(CWResetListPreferences.class).setup().get();
		// Pairs of preference key and the Settings class its click must start.
		String[][] entries = {
				{ "key_preference_storage_reset", "com.android.settings.deviceinfo.Memory" },
				{ "key_preference_privacy_reset", "com.android.settings.PrivacySettings" },
				{ "key_preference_system_update", "com.android.settings.DeviceInfoSettings" } };
		for (String[] entry : entries) {
			Preference preference = activity.findPreference(entry[0]);
			activity.onPreferenceTreeClick(activity.getPreferenceScreen(), preference);
			// Started activities are queued in order; each getNextStartedActivity takes the one
			// this click added.
			assertEquals(new ComponentName("com.android.settings", entry[1]),
					shadowOf(app).getNextStartedActivity().getComponent());
		}
	}

	/**
	 * Builds the screen on the given tab, prepares its options menu, then destroys the screen; the
	 * returned menu is still read afterwards.
	 */
	private Menu optionsMenu(String tab) {
		BehindDeviceCheck screen = new BehindDeviceCheck(tab);
		RoboMenu menu = new RoboMenu(screen.activity);
		screen.activity.onPrepareOptionsMenu(menu);
		screen.controller.destroy();
		return menu;
	}

	@Test
	public void optionsMenuOffersRunningServicesSettingsAndTheRunningFilter() {
		Menu menu = optionsMenu("running_list");
		assertEquals(new ComponentName("com.android.settings", "com.android.settings.RunningServices"),
				menu.findItem(0).getIntent().getComponent());
		assertEquals(new ComponentName(app, CWResetListPreferences.class), menu.findItem(1).getIntent().getComponent());
		assertEquals(app.getString(R.string.show_only_running_title), menu.findItem(2).getTitle().toString());
		// Only the running tab gets item 2.
		assertNull(optionsMenu("installed").findItem(2));
	}
}
