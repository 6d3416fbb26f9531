/*
 * Copies each vocal range change between TIR5 property 32 and SingSong property 13 in both
 * directions, unchanged.
 */
package com.cyveria.tir5.mainscreen;

import com.cyveria.websingingtutor.lib.SSFacade;
import com.cyveria.websingingtutor.lib.SSModel;
import com.cyveria.websingingtutor.lib.listeners.SongPropertyListener;

/**
 * Keeps the vocal range in sync between the TIR5 model and the SingSong model.
 * 
 */
public class TIR5AndSSModelBridge implements TIR5PropertyListener, SongPropertyListener {
	private SSModel ssmodel;
	private TIR5Model tir5model;

	public TIR5AndSSModelBridge(SSModel ssmodel, TIR5Model tir5model) {
		this.ssmodel = ssmodel;
		this.tir5model = tir5model;
		// A non-zero stored range is announced through the facade before the listeners are added,
		// so any change that causes does not reach this bridge.
		Integer vocalRange=(Integer)tir5model.getProperty(32);
		if(vocalRange != null && vocalRange.intValue() != 0)
		{
			SSFacade.getInstance().fireVRChanged(vocalRange);
		}
		
		this.ssmodel.addListener(this);
		this.tir5model.addTIR5ModelListener(this);
	}

	@Override
	public void propertyChanged(SSModel model, int propertyName, Object value) {
		if (propertyName == 13) {
			// The bridge passes itself as the source of the copied value.
			tir5model.setProperty(this, 32, value);
		}
	}

	@Override
	public void propertyChanged(TIR5Model model, int name, Object value) {
		if (name == 32) {
			ssmodel.setProperty(this, 13, value);
		}
	}
}
