/*
 * Service-side stub that adds or removes stats callbacks in the service's callbacks list and
 * reports the service's loadPercent.
 */
package com.example.taskmanager;

class TaskManagerServiceBinder extends TaskManagerSecondaryStub
{
	final CWTaskManagerService service;
	
	TaskManagerServiceBinder(CWTaskManagerService service)
	{
		this.service = service;
	}

	@Override
	public void registerCallback(ITaskManagerServiceCallback iTaskManagerServiceCallback)
	{
		// Null callbacks are ignored rather than passed to the list.
		if (iTaskManagerServiceCallback != null)
			service.callbacks.register(iTaskManagerServiceCallback);
	}

	@Override
	public void unregisterCallback(ITaskManagerServiceCallback iTaskManagerServiceCallback)
	{
		if (iTaskManagerServiceCallback != null)
			service.callbacks.unregister(iTaskManagerServiceCallback);
	}

	@Override
	public float getProgress()
	{
		// Returns the stored value as is, with nothing computed here.
		return service.loadPercent;
	}
}
