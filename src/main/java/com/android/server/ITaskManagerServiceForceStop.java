/*
 * Declares a binder interface that force-stops the package named by its argument.
 */
package com.android.server;

import android.os.IInterface;

public interface ITaskManagerServiceForceStop extends IInterface {
	public void forceStopPackage(String packageName);
}
