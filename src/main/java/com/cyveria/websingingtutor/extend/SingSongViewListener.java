package com.cyveria.websingingtutor.extend;

import java.awt.Point;

/**
 * Receives lyric clicks from a SingSongView. The call comes on one of that view's pool threads.
 */
public interface SingSongViewListener {
	/**
	 *
	 * @param lyricsText String lyrics text of one line.
	 * @param point Point mouse pointer position in the coordinate system of the
	 * extension component (relative top left border lyrics pane).
	 */
	public void lyricsClicked(String lyricsText,Point point);
}
