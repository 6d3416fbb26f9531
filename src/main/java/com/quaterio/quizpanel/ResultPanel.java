/*
 * A Swing panel that shows a finished quiz summary: caption labels for attendee, questions,
 * answers and result beside value labels filled from the constructor, and an image-only OK button.
 * initGUI must run before the values are set because it creates the labels. Clicking OK searches
 * up the component tree for the enclosing QuizPanel and disposes that panel's dialog, so the panel
 * works only when placed inside a QuizPanel.
 */
package com.quaterio.quizpanel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ResultPanel extends JPanel {
	private JPanel jPanel1;
	private JLabel jLabel3;
	private JLabel jLabel4;
	private JLabel jLabel5;
	private JPanel buttonsPanel;
	private JPanel jPanel3;
	/**
	 * The icons are loaded once per class, from absolute classpath resources resolved through
	 * QuizPanel.class.
	 */
	private static final Icon OK_ICON = new ImageIcon(QuizPanel.class
			.getResource("/com/quaterio/quizpanel/resources/ok.png"));
	private static final Icon OK_HOVER_ICON = new ImageIcon(QuizPanel.class
			.getResource("/com/quaterio/quizpanel/resources/ok_hover.png"));
	private JLabel resultLabel;
	/**
	 * One font shared by every caption and value label.
	 */
	private static Font messageFont = new Font("Segoe UI", Font.PLAIN, 13);
	private JLabel result;
	private JLabel answersAmount;
	private JLabel questionsAmount;
	private JLabel attendeeName;
	private static final Icon OK_PRESSED_ICON = new ImageIcon(QuizPanel.class
			.getResource("/com/quaterio/quizpanel/resources/ok_pressed.png"));
	private JButton okButton;

	/**
	 * Values arrive as preformatted strings, so any number formatting is the caller's job.
	 */
	public ResultPanel(String attendee, String questions, String answers,
			String res) {
		super();
		// Must come first, because the value labels stay null until initGUI creates them.
		initGUI();
		attendeeName.setText(attendee);
		questionsAmount.setText(questions);
		result.setText(res);
		answersAmount.setText(answers);
	}

	private void initGUI() {
		// Any exception while building is only printed, which can leave later fields null for the
		// setText calls in the constructor.
		try {
			GridBagLayout thisLayout = new GridBagLayout();
			setLayout(thisLayout);
			{
				{
					jPanel1 = new JPanel();
					jPanel1.setOpaque(false);
					BorderLayout jPanel1Layout = new BorderLayout();
					// jPanel1 sits at grid cell (0,1) spanning two columns and two rows. With zero
					// weights and no fill it keeps its preferred size, and GridBagLayout centres
					// it in the panel.
					add(jPanel1, new GridBagConstraints(0, 1, 2, 2, 0.0, 0.0,
							GridBagConstraints.CENTER,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0,
							0));
					jPanel1.setLayout(jPanel1Layout);
					{
						jPanel3 = new JPanel();
						// Non-opaque, so the parent's background shows through behind the labels.
						jPanel3.setOpaque(false);
						GridBagLayout jPanel3Layout = new GridBagLayout();
						jPanel3.setLayout(jPanel3Layout);
						jPanel1.add(jPanel3, BorderLayout.CENTER);
						{
							jLabel3 = new JLabel();
							// Column 0 holds right-aligned captions and column 1 holds the values,
							// one row per item. Insets(0, 5, 5, 0) add 5 pixels on the left and
							// below each cell.
							jPanel3.add(jLabel3, new GridBagConstraints(0, 0,
									1, 1, 0.0, 0.0, GridBagConstraints.EAST,
									GridBagConstraints.NONE, new Insets(0, 5, 5,
											0), 0, 0));
							jLabel3.setText("Attendee:");
							jLabel3.setFont(messageFont);
						}
						{
							jLabel4 = new JLabel();
							jPanel3.add(jLabel4, new GridBagConstraints(0, 1,
									1, 1, 0.0, 0.0, GridBagConstraints.EAST,
									GridBagConstraints.NONE, new Insets(0, 5, 5,
											0), 0, 0));
							jLabel4.setText("Questions:");
							jLabel4.setFont(messageFont);
						}
						{
							jLabel5 = new JLabel();
							jPanel3.add(jLabel5, new GridBagConstraints(0, 2,
									1, 1, 0.0, 0.0, GridBagConstraints.EAST,
									GridBagConstraints.NONE, new Insets(0, 5, 5,
											0), 0, 0));
							jLabel5.setText("Answers:");
							jLabel5.setFont(messageFont);
						}
						{
							resultLabel = new JLabel();
							jPanel3.add(resultLabel, new GridBagConstraints(0,
									3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
									GridBagConstraints.NONE, new Insets(0, 5, 5,
											0), 0, 0));
							resultLabel.setText("Result:");
							resultLabel.setFont(messageFont);
						}
						{
							attendeeName = new JLabel();
							// Unlike the other value labels, the attendee name is centred in its
							// cell rather than left-aligned.
							jPanel3.add(attendeeName, new GridBagConstraints(1,
									0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
									GridBagConstraints.NONE, new Insets(0, 5, 5,
											0), 0, 0));
							attendeeName.setFont(messageFont);
						}
						{
							questionsAmount = new JLabel();
							jPanel3.add(questionsAmount, new GridBagConstraints(
									1, 1, 1, 1, 0.0, 0.0,
									GridBagConstraints.WEST,
									GridBagConstraints.NONE, new Insets(0, 5, 5,
											0), 0, 0));
							questionsAmount.setFont(messageFont);
						}
						{
							answersAmount = new JLabel();
							jPanel3.add(answersAmount, new GridBagConstraints(
									1, 2, 1, 1, 0.0, 0.0,
									GridBagConstraints.WEST,
									GridBagConstraints.NONE, new Insets(0, 5, 5,
											0), 0, 0));
							answersAmount.setFont(messageFont);
						}
						{
							result = new JLabel();
							jPanel3.add(result, new GridBagConstraints(1, 3, 1,
									1, 0.0, 0.0, GridBagConstraints.WEST,
									GridBagConstraints.NONE, new Insets(0, 5, 5,
											0), 0, 0));
							result.setFont(messageFont);
						}
					}
					{
						buttonsPanel = new JPanel();
						FlowLayout buttonsPanelLayout = new FlowLayout();
						// The button row sits below the label grid in the BorderLayout.
						jPanel1.add(buttonsPanel, BorderLayout.SOUTH);
						buttonsPanel.setLayout(buttonsPanelLayout);
						{
							okButton = new JButton(OK_ICON);
							// Only the icon images show, because the button is not opaque and
							// paints no border or content area. The empty border leaves a 5-pixel
							// left gap, and the button never takes keyboard focus.
							okButton.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
							okButton.setVerticalAlignment(AbstractButton.CENTER);
							okButton.setOpaque(false);
							okButton.setFocusable(false);
							okButton.setBorderPainted(false);
							okButton.setContentAreaFilled(false);
							// Swing switches to these icons on hover and while the button is
							// pressed.
							okButton.setRolloverIcon(OK_HOVER_ICON);
							okButton.setPressedIcon(OK_PRESSED_ICON);
							okButton.addActionListener(new ActionListener() {
								@Override
								public void actionPerformed(ActionEvent e) {
									// walk up to the enclosing QuizPanel and close its dialog
									Container c = ResultPanel.this;
									// Precondition: a QuizPanel must be an ancestor. Otherwise c
									// becomes null at the top of the tree and the next getParent
									// call throws NullPointerException.
									while (!(c instanceof QuizPanel)) {
										c = c.getParent();
									}
									QuizPanel p = (QuizPanel) c;
									// Disposing closes the whole dialog, not only this panel.
									p.getJDialog().dispose();
								}
							});
							buttonsPanel.add(okButton);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
