/*
 * Tests QuizPanel and ResultPanel by walking their Swing component trees. find collects,
 * depth-first, every component of a given type, which is how the tests pick out the Next button
 * and the answer checkboxes. valueBeside finds a caption label and returns the text of the label
 * in column 1 of the same GridBagLayout row.
 */
package com.quaterio.quizpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

import org.junit.Test;

/**
 * The quiz panel as TestingApp drives it: answers go to the listener with Next, and the result
 * panel puts each figure beside its caption.
 */
public class QuizPanelTest {

	@Test
	public void nextSendsTheCheckedAnswersAndIgnoresAnEmptyChoice() throws Exception {
		final BlockingQueue<QuizEvent> events = new LinkedBlockingQueue<QuizEvent>();
		QuizPanel panel = new QuizPanel(null);
		panel.addStudentTestingListener(new QuizListener() {
			public void actionPerformed(QuizEvent e) {
				// The listener's thread adds events, and the test thread polls them with a
				// timeout.
				events.add(e);
			}
		});
		panel.preparePanelForTesting(true, true);
		panel.setQuestion(1, "Which?", QuizPanel.QUESTION_TYPE.MULTIPLE_CHOICE,
				new String[] {"one", "two", "three"});
		// The first JButton in depth-first order is taken to be Next.
		JButton next = find(panel, JButton.class).get(0);
		next.doClick();
		// With no box checked, Next must send no event within 300 ms.
		assertNull(events.poll(300, TimeUnit.MILLISECONDS));

		List<JCheckBox> boxes = find(panel, JCheckBox.class);
		boxes.get(0).setSelected(true);
		boxes.get(2).setSelected(true);
		next.doClick();
		// The checked options arrive in the order of their boxes, so the second box is left out.
		assertEquals(Arrays.asList("one", "three"), events.poll(5, TimeUnit.SECONDS).getOptions());
	}

	@Test
	public void resultRowsShowTheirOwnFigures() {
		// The arguments are the name, then the figures for questions, answers and result, as the
		// assertions below pair them.
		ResultPanel panel = new ResultPanel("Ann", "5", "3", "60");
		assertEquals("5", valueBeside(panel, "Questions:"));
		assertEquals("3", valueBeside(panel, "Answers:"));
		assertEquals("60", valueBeside(panel, "Result:"));
	}

	private static String valueBeside(Container panel, String caption) {
		for (JLabel label : find(panel, JLabel.class)) {
			if (caption.equals(label.getText())) {
				// The caption's parent must use GridBagLayout, or the cast fails.
				GridBagLayout layout = (GridBagLayout) label.getParent().getLayout();
				int row = layout.getConstraints(label).gridy;
				for (Component c : label.getParent().getComponents()) {
					// Column 1 of the caption's row holds its value, which must be a JLabel.
					if (layout.getConstraints(c).gridx == 1 && layout.getConstraints(c).gridy == row) {
						return ((JLabel) c).getText();
					}
				}
			}
		}
		// null when no label has this caption or its row has nothing in column 1.
		return null;
	}

	private static <T> List<T> find(Container container, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : container.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			// Every Swing component is a Container, so the search goes into nested panels, adding
			// each component before the components inside it.
			if (c instanceof Container) {
				found.addAll(find((Container) c, type));
			}
		}
		return found;
	}
}
