package com.cyveria.tir5.mainscreen;

import com.cyveria.websingingtutor.extend.SingSongView;

import java.awt.Color;

/**
 * Это вью пустое, с черным фоном
 */
public class BlackScreenView extends SingSongView
{
	public BlackScreenView()
	{
		this.setBackground(Color.BLACK);
	}
	
	/**
	 * Activation changes have no effect on this view.
	 */
	@Override
	public void setActive(boolean isActive)
	{
		// do nothing
	}
}
