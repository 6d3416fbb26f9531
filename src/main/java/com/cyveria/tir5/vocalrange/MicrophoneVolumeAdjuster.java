package com.cyveria.tir5.vocalrange;

import com.cyveria.websingingtutor.extend.SingSongExtension;
import com.cyveria.websingingtutor.lib.SSFacade;
import com.cyveria.websingingtutor.lib.SSModel;
import com.cyveria.websingingtutor.lib.listeners.MicInValueListener;

/*
 * Подстраивает громкость микрофона.
 * Активен при выставленном active.
 */
public class MicrophoneVolumeAdjuster implements MicInValueListener, SingSongExtension {
	private SSModel model;
	private final double BEST_IN_VALUE = 0.30; //ниже этого среднего уровня громкость повышается, иначе понижается.
	private final int STEPS = 10;
	private final double VOLUME_LEVEL_STEP = 0.1;
	private double average = 0;
	int count = 0;

	boolean active = false;
	
	/**
	 * Counters reset only on the switch from inactive to active, so an old partial window is
	 * dropped.
	 */
	public void setActive(boolean b){
		if (!active && b){
			average = 0;
			count = 0;
		}
		active = b;
	}
	
	public void currentMicInValue(double value) {
		if (!active || model == null) return;
		
		// Running mean: after 0.2 and 0.4 it holds 0.3.
		average = (average*count + value)/(count + 1);		//считаем среднее арифметичевское.
		count ++;
		if (count == STEPS){ //в этом месте меняем уровень в соответствии со значением average.
			// 45 - уровень микрофона
			double micValue = ((Double)model.getProperty(45)).doubleValue();
			if (average < BEST_IN_VALUE){
				// Every STEPS samples the level moves by 0.1, kept within 0.1..1.
				model.setProperty(this, 45, Math.min(1, micValue + VOLUME_LEVEL_STEP));
			}else{
				model.setProperty(this, 45, Math.max(0.1, micValue - VOLUME_LEVEL_STEP));
			}
			
			average = 0;
			count = 0;
		}
	}

	public void init(SSModel model, SSFacade facade) {
		this.model = model;
		model.addListener(this);
	}

	public void disposeSS() {
		model.removeListener(this);
		model = null;
	}

}
