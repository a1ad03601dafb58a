/*
 * Callback for starting and stopping a recording and for changes to its cancel state.
 */
package com.zendania.uicompoent.component;

public interface onRecordCallback 
{
	public void onStartRecord();
	public void onStopRecord();
	public void onShowCancelStateChanged(boolean isShowCancel);
	
}
