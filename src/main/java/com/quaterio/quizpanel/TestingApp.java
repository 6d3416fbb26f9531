/*
 * A manual demo that drives a QuizPanel through two questions and then a result screen. It
 * registers itself as the panel's QuizListener, and step decides what each event does. At step 1
 * an event loads the second question; at step 2 it closes the dialog and opens a new one showing
 * fixed results.
 */
package com.quaterio.quizpanel;

import javax.swing.JDialog;

public class TestingApp implements QuizListener {
	private int step;
	private QuizPanel panel = new QuizPanel(null);

	public TestingApp() {
		step = 1;
		panel.addStudentTestingListener(this);
		panel.preparePanelForTesting(true, true);
		panel.setQuestion(1, "What does Mack`s hair look like?",
				QuizPanel.QUESTION_TYPE.SINLGE_CHOICE, new String[] {
						"long and hanging way down", "gray and sticking",
						"gray and lying down flat",
						"long, busy, and bright red" });
		panel.startTimeCountdown(2);
		JDialog frame = panel.getJDialog();
		frame.setVisible(true);
	}

	public static void main(String[] args) {
		new TestingApp();
	}

	@Override
	public void actionPerformed(QuizEvent e) {
		if (step == 1) {
			panel.setQuestion(
					1,
					"What did Jed hate about Mack?",
					QuizPanel.QUESTION_TYPE.MULTIPLE_CHOICE,
					new String[] { "He kept complaining about the food",
							"He always finding thigns for Jed to clean",
							"He always said nice things to people",
							"He made little wooden carvings for people" });
			panel.setQuestionsLeft(0);
			step++;
		} else if (step == 2) {
			panel.getJDialog().dispose();
			// This instance is not registered as a listener on the new panel.
			panel = new QuizPanel(null);
			String FIO = "Test.T.T.";
			JDialog frame = panel.getJDialog();
			panel.createResultPanel(FIO, String.valueOf(2),
					String.valueOf(2), String.valueOf(100));
			frame.setTitle("Testing is finished");
			frame.setVisible(true);
		}

	}
}
