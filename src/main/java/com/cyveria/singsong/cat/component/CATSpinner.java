/*
 * A JSpinner that takes its arrow buttons and its editor from the caller and swaps them into a
 * BasicSpinnerUI subclass. The editor must also be a ChangeListener, because it is registered for
 * value changes and sent one change event before the UI is installed, so it shows the model's
 * initial value.
 */
package com.cyveria.singsong.cat.component;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicSpinnerUI;

public class CATSpinner extends JSpinner{
	/**
	 * Passing a null model keeps the default JSpinner model, a SpinnerNumberModel.
	 */
	public  CATSpinner(JButton upBtn, JButton downBtn, JComponent editor) {
		this(upBtn, downBtn, editor, null);
	}

	public  CATSpinner(JButton upBtn, JButton downBtn, JComponent editor, SpinnerModel model) {
		if(model != null){
			setModel(model);
		}
		// The cast throws ClassCastException if the editor does not implement ChangeListener.
		addChangeListener((ChangeListener)editor);
		setEditor(editor);
		// Fires once so the newly registered editor receives the model's starting value, for
		// example 50 for the tempo spinner.
		fireStateChanged();
		setUI(new MySpinnerUI(this, upBtn, downBtn));

		// Width is the editor's preferred width plus one button's width, which assumes the buttons
		// sit beside the editor: a 40-pixel editor and a 12-pixel button give 52.
		int width  = (int)(getEditor().getPreferredSize().getWidth() + upBtn.getPreferredSize().getWidth());
		int height = (int)(getEditor().getPreferredSize().getHeight());
		setPreferredSize(new Dimension(width, height));
		setBorder(null);
		setOpaque(false);

	}
	private static class MySpinnerUI extends BasicSpinnerUI {
		CATSpinner sp;
		JButton upBtn;
		JButton downBtn;
		public MySpinnerUI(   CATSpinner sp, JButton upBtn, JButton downBtn){
			this.sp=sp;
			this.upBtn = upBtn;
			this.downBtn = downBtn;
		}

		/**
		 * Returns the caller's button instead of a new arrow, after attaching the base class's
		 * listeners so that pressing it advances the model to its next value.
		 */
		@Override
		protected Component createNextButton() {
			installNextButtonListeners(upBtn);
			return upBtn;
		}

		@Override
		protected Component createPreviousButton() {
			installPreviousButtonListeners(downBtn);
			return downBtn;
		}

	}


}
