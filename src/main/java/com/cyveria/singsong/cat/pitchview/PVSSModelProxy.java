/*
 * Wraps an SSModel that may be null and forwards time updates and queries to it. With no model,
 * queries return empty arrays, zero notes and a total time of 100, and time updates are dropped,
 * so the view can still draw.
 */
package com.cyveria.singsong.cat.pitchview;

import com.cyveria.websingingtutor.dataobject.Note;
import com.cyveria.websingingtutor.dataobject.SPLPoint;
import com.cyveria.websingingtutor.lib.SSModel;

public class PVSSModelProxy {
	private SSModel model;
	
	public PVSSModelProxy(SSModel model) {
		this.model = model;
	}
	
	public void fireCurrentTimeChanged(double currentTime) {
		if(this.model != null)
		    this.model.setCurrentTime(currentTime);
	}

	public SPLPoint[] getSamplePoints(double startTime, double endTime) {
		if(model == null) {
			return new SPLPoint[0];
		}
		return model.getSamplePoints(startTime, endTime);
	}
	
	public SPLPoint[] getPoints(double startTime, double endTime) {
		if(model == null) {
			return new SPLPoint[0];
		}
		return model.getPoints(startTime, endTime);
	}
	
	public double getTotalTime() {
		if(model == null) {
			return 100;
		}
        return model.getTotalTime();
    }
	
	public Note[] getNotes(double startTime, double endTime) {
		if(model == null) {
			return new Note[0];
		}
		return model.getNotes(startTime, endTime);
	}
	
	public int getNotesAmount() {
		if(model == null) {
			return 0;
		}
		return model.getNotesAmount();
	}
}
