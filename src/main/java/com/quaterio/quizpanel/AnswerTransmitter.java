/*
 * Pairs one answer button with the answer text it stands for, so QuizPanel's Next handler can
 * report the texts of the selected buttons.
 */
package com.quaterio.quizpanel;

import javax.swing.AbstractButton;

public class AnswerTransmitter {
	private AbstractButton button;
	private String answerText;
	
	public AnswerTransmitter(AbstractButton button, String answerText) {
		super();
		this.button = button;
		this.answerText = answerText;
	}

	public AbstractButton getButton() {
		return button;
	}
	
	public String getAnswerText() {
		return answerText;
	}
}
