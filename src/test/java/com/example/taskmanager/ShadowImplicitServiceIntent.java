package com.example.taskmanager;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's part, not the app's: Robolectric refuses every service intent without a component or
 * package, where Android refuses them only to apps that target SDK 21 or later. This app targets
 * an older SDK and binds its service by action, as Android lets it.
 */
@Implements(className = "android.app.ContextImpl")
public class ShadowImplicitServiceIntent extends ShadowContextImpl {
	@Implementation
	@Override
	protected void validateServiceIntent(Intent service) {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(service);
		}
	}
}
