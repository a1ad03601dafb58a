/*
 * Single-method callback through which the comment bar reports likes and sends.
 */
package com.zendania.uicompoent.component;

public interface onAttachmentCallback 
{
	public void onAttachmentAction(AttachmentResult result);
}
