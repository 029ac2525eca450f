package com.example.taskmanager;

class ServiceBinder extends com.android.server.ITaskManagerServiceStub{

	final CWTaskManagerService service;
	ServiceBinder(CWTaskManagerService c){
		service = c;
	}
	@Override
	public void release() {
		// Calls to release end in terminateBackgroundApps on the owning service.
		service.terminateBackgroundApps();
	}
	
}
