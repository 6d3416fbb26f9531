package com.quaterio.quizpanel;

import java.util.ArrayList;
import java.util.List;

/**
 * An answer to the current question (the texts of the selected options), or the end of the quiz
 * forced by the countdown.
 */
public class QuizEvent {

	private List<String> options = new ArrayList<String>();
	private boolean enforceFinish;

	public void addOption(String answerText) {
		options.add(answerText);
	}

	public List<String> getOptions() {
		return options;
	}

	public boolean isEnforceFinish() {
		return enforceFinish;
	}

	public void setEnforceFinish(boolean enforceFinish) {
		this.enforceFinish = enforceFinish;
	}
}
