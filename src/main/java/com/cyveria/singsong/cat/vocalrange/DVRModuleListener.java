package com.cyveria.singsong.cat.vocalrange;

import com.cyveria.singsong.cat.VocalRange;

/**
 * Listener for VR module classes in case it's used as an extension
 *
 */
public interface DVRModuleListener {	
	/**
	 * Called with the determined range once the user confirms it.
	 */
	public void dvrProcessFinished(VocalRange vr);
	/**
	 * Called when the user cancels at any step.
	 */
	public void dvrProcessCanceled();
}
