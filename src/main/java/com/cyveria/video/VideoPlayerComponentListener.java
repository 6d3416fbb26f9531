/*
 * Single callback that reports whether a video component is initialized.
 */
package com.cyveria.video;

public interface VideoPlayerComponentListener {
	
	public void setInited(boolean value);

}
