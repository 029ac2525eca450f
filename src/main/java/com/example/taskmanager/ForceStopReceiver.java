/*
 * Passes force-stop requests for a package on to PackageUtils, using the service's context.
 */
package com.example.taskmanager;

class ForceStopReceiver extends com.android.server.ITaskManagerServiceForceStopStub
{
	final CWTaskManagerService service;

	ForceStopReceiver(CWTaskManagerService service)
	{
		this.service = service;
	}

	@Override
	public void forceStopPackage(String packageName)
	{
		// A null or empty package name is dropped without any call.
		if (packageName != null && packageName.length() != 0)
			PackageUtils.forceStopPackage(service.mContext, packageName);
	}
}
