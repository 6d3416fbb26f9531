/*
 * Callback that receives each VideoPlayer.State change fired by a video component.
 */
package com.cyveria.video;

public interface VideoPlayerListener {
	
	public void playerStatusUpdated(VideoPlayer.State state);

}
