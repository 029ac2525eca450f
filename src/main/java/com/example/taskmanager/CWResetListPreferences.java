/*
 * Loads a preference screen from an XML resource and turns taps on three preferences, matched by
 * key without regard to case, into activities built by PackageUtils. Taps with a null preference
 * or key return false at once; every other tap, matched or not, still goes to the superclass
 * handler.
 */
package com.example.taskmanager;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

public class CWResetListPreferences extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preference_item);
	}
        
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		if(preference == null) return false;
		final String key = preference.getKey();
		
		if(key == null) return false;
		
		if(key.compareToIgnoreCase("key_preference_storage_reset") == 0)
		{
			startActivity(PackageUtils.openMemoryInfo());
		}
		else if(key.compareToIgnoreCase("key_preference_privacy_reset") == 0)
		{
			startActivity(PackageUtils.openPrivacySettings());
		}
		else if(key.compareToIgnoreCase("key_preference_system_update") == 0)
		{
			startActivity(PackageUtils.openDeviceInfo());
		}

		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
}
