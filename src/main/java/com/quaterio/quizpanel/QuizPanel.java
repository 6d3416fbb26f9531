/*
 * Shows a quiz in its own undecorated modal dialog: one question at a time, with check boxes or
 * radio buttons beside the answers, a Next button, optional time and questions-left counters, and
 * a result view. The constructor builds the dialog, preparePanelForTesting lays out the fixed
 * controls once, and then setQuestion fills in each question while startTimeCountdown runs a
 * TimerThread. Pressing Next collects the selected answer texts from the buttons list into a
 * QuizEvent. When the countdown reaches zero, a QuizEvent flagged as an enforced finish is sent
 * instead. Both kinds go to every registered QuizListener as tasks on a cached thread pool, so
 * listeners run off the Swing event thread.
 */
package com.quaterio.quizpanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.html.HTMLDocument;

@SuppressWarnings("serial")
public class QuizPanel extends JPanel {
	
	/**
	 * Loaded per panel and drawn at the top-left at its own size behind all children.
	 */
	private Image backgroundImage = (new ImageIcon(QuizPanel.class.getResource("/com/quaterio/quizpanel/resources/background.png"))).getImage();
	
	/**
	 * The icons are static, so they are loaded once when the class initialises and are shared by
	 * every panel.
	 */
	private static final Icon Question_ICON = new ImageIcon(QuizPanel.class.getResource("/com/quaterio/quizpanel/resources/question.png"));
	private static final Icon CLOSE_ICON = new ImageIcon(QuizPanel.class.getResource("/com/quaterio/quizpanel/resources/close.png"));
	private static final Icon TIME_ICON = new ImageIcon(QuizPanel.class.getResource("/com/quaterio/quizpanel/resources/time.png"));
	private static final Icon CLOSE_HOVER_ICON = new ImageIcon(QuizPanel.class.getResource("/com/quaterio/quizpanel/resources/close_hover.png"));
	private static final Icon CLOSE_PRESSED_ICON = new ImageIcon(QuizPanel.class.getResource("/com/quaterio/quizpanel/resources/close_pressed.png"));
	private static final Icon NEXT_ICON = new ImageIcon(QuizPanel.class.getResource("/com/quaterio/quizpanel/resources/next.png"));
	private static final Icon NEXT_HOVER_ICON = new ImageIcon(QuizPanel.class.getResource("/com/quaterio/quizpanel/resources/next_hover.png"));
	private static final Icon NEXT_PRESSED_ICON = new ImageIcon(QuizPanel.class.getResource("/com/quaterio/quizpanel/resources/next_pressed.png"));
	private static final Icon CB_ICON = new ImageIcon(QuizPanel.class.getResource("/com/quaterio/quizpanel/resources/cb.png"));
	private static final Icon CB_ROLL_ICON = new ImageIcon(QuizPanel.class.getResource("/com/quaterio/quizpanel/resources/cb_rollover.png"));
	private static final Icon CB_SELECT_ICON = new ImageIcon(QuizPanel.class.getResource("/com/quaterio/quizpanel/resources/cb_selected.png"));
	private static final Icon CB_SELECT_ROLL_ICON = new ImageIcon(QuizPanel.class.getResource("/com/quaterio/quizpanel/resources/cb_selected_rollover.png"));
	private static final Icon RB_ICON = new ImageIcon(QuizPanel.class.getResource("/com/quaterio/quizpanel/resources/rb.png"));
	private static final Icon RB_ROLL_ICON = new ImageIcon(QuizPanel.class.getResource("/com/quaterio/quizpanel/resources/rb_rollover.png"));
	private static final Icon RB_SELECT_ICON = new ImageIcon(QuizPanel.class.getResource("/com/quaterio/quizpanel/resources/rb_selected.png"));
	private static final Icon RB_SELECT_ROLL_ICON = new ImageIcon(QuizPanel.class.getResource("/com/quaterio/quizpanel/resources/rb_selected_rollover.png"));
	private static final Icon login_ICON = new ImageIcon(QuizPanel.class.getResource("/com/quaterio/quizpanel/resources/login.png"));
	private static final Icon RESULT_ICON = new ImageIcon(QuizPanel.class.getResource("/com/quaterio/quizpanel/resources/result.png"));
	
	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		// A copy of the Graphics is used so the antialiasing hint does not carry over into the
		// painting of child components; the copy is disposed right after.
		Graphics2D graphics2d = (Graphics2D)g.create();
		graphics2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		graphics2d.drawImage(backgroundImage, 0, 0, this);
		graphics2d.dispose();
	}
	
	/**
	 * Only MULTIPLE_CHOICE selects check boxes in setQuestion; any other value gives radio buttons
	 * that share one ButtonGroup.
	 */
	public static enum QUESTION_TYPE {
		MULTIPLE_CHOICE, SINLGE_CHOICE
	}
	
	private final JButton nextButton = new JButton(NEXT_ICON);
	/**
	 * Holds one entry per answer of the current question, in the order given; setQuestion rebuilds
	 * it and the Next handler reads it.
	 */
	private ArrayList<AnswerTransmitter> buttons = new ArrayList<AnswerTransmitter>();
	/**
	 * Guarded by synchronizing on the set itself in add, remove and fire; a listener added twice
	 * is kept once.
	 */
	private Set<QuizListener> listeners = new HashSet<QuizListener>();
	/**
	 * Runs listener calls; it is shut down only in finalize.
	 */
	private ExecutorService threadPool = Executors.newCachedThreadPool();
	/**
	 * Stays null until startTimeCountdown runs, and holds only the most recently started timer.
	 */
	private TimerThread timer;
	private JLabel timeLeft = new JLabel("3 min");
	private JLabel questionsLeft = new JLabel("1");
	private JLabel timeLabel;
	/**
	 * Drag state: moveFrame is true between a press in the top strip and the release, lastX and
	 * lastY track the dialog's screen location, and lastPoint is the panel-relative anchor of the
	 * current drag.
	 */
	private boolean moveFrame = false;
	private int lastX;
	private int lastY;
	private Point lastPoint;
	private JDialog dialog;

	/**
	 * Set by setQuestionsLeft(0); it makes Next stop the timer before firing.
	 */
	private boolean finishTesting = false;

	
	public JDialog getJDialog() {
		return dialog;
	}
	
	public void setTimeLeft(String val) {
		timeLeft.setText(val);
	}
	
	/**
	 * Creates a modal, undecorated 800x600 dialog owned by dialogOwner and centred on the screen,
	 * for example at 560,240 on a 1920x1080 screen. The panel fills the dialog, but the dialog is
	 * not shown here; the caller gets it through getJDialog.
	 */
	public QuizPanel(JFrame dialogOwner) {	
		
		dialog = new JDialog(dialogOwner, true);
		dialog.setUndecorated(true);
		dialog.setSize(800, 600);
		dialog.setTitle("Quiz Demo");
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		lastX = (int)(dim.getWidth() - 800) / 2;
		lastY = (int)(dim.getHeight() - 600) / 2;
		dialog.setLocation(lastX, lastY);
		dialog.setModal(true);
		Container pane = dialog.getContentPane();
		pane.setLayout(new BorderLayout());
		pane.add(this, BorderLayout.CENTER);

		// With no layout manager, every child is placed by setBounds in absolute pixels that match
		// the 800x600 dialog.
		setLayout(null);
		// the undecorated dialog is dragged by its top 40 pixels
		addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
				if(e.getY() < 40) moveFrame = true; 				
			}
			@Override
			public void mouseReleased(MouseEvent e) {
				// Clearing lastPoint makes the next drag pick a new anchor.
				moveFrame = false;
				lastPoint = null;
			}
			
		});
		
		addMouseMotionListener(new MouseMotionAdapter() {

			@Override
			public void mouseDragged(MouseEvent e) {
				if (moveFrame) {
					Point currentPoint = e.getPoint();
					
					// The anchor is fixed at the first drag event, which moves nothing. Because
					// the panel moves with the dialog, each move puts the anchor back under the
					// pointer. For example, with the anchor at 100,20 and the pointer at 105,22,
					// the dialog shifts by 5,2 and the pointer is again at 100,20 in panel
					// coordinates.
					if(lastPoint != null) {
						lastX -= lastPoint.getX() - currentPoint.getX();
						lastY -= lastPoint.getY() - currentPoint.getY();
						dialog.setLocation(lastX, lastY);
					} else {
						lastPoint = currentPoint;
					}					
				}
			}
		});		
	}
	
	/**
	 * Adds an icon and a ResultPanel built from the four strings at fixed positions on top of what
	 * is already on the panel; nothing is removed first.
	 */
	public void createResultPanel(String attendee, String questions, String answers, String res) {
		JLabel bigIcon = new JLabel(RESULT_ICON);
		add(bigIcon);
		bigIcon.setBounds(200, 200, 128, 138);
		
		ResultPanel panel = new ResultPanel(attendee, questions, answers, res);
		panel.setOpaque(false);
		add(panel);
		panel.setBounds(245, 220, 330, 175);
	}
	
	/**
	 * contentPanel holds the scroll pane, answersPanel is its view and is refilled by every
	 * setQuestion, and panes lists the current question's editor panes.
	 */
	private JPanel contentPanel = new JPanel();
	private JPanel answersPanel;
	private ArrayList<JEditorPane> panes = new ArrayList<JEditorPane>();

	/**
	 * Must run before setQuestion, which uses answersPanel, and only once, since each call adds
	 * another action listener to nextButton and adds the labels again.
	 */
	public void preparePanelForTesting(boolean showTimer, boolean showQuestionsLeft) {
		// The empty border and the disabled fill and border make the button show only its icons.
		nextButton.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
		nextButton.setVerticalAlignment(AbstractButton.CENTER);
		nextButton.setOpaque(false);
		nextButton.setFocusable(false);
		nextButton.setBorderPainted(false);
		nextButton.setContentAreaFilled(false);
		nextButton.setRolloverIcon(NEXT_HOVER_ICON);
		nextButton.setPressedIcon(NEXT_PRESSED_ICON);
		
		nextButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				QuizEvent ev = new QuizEvent();				
				
				// Check boxes report every selected answer. Radio buttons share one group, so at
				// most one can be selected, and the loop stops at it.
				for(AnswerTransmitter answerTransmitter : buttons) {
					
					if(answerTransmitter.getButton() instanceof JCheckBox) {
						JCheckBox box = (JCheckBox)answerTransmitter.getButton();
						if(box.isSelected()) ev.addOption(answerTransmitter.getAnswerText());
					}
					else {
						JRadioButton box = (JRadioButton)answerTransmitter.getButton();
						if(box.isSelected()) {
							ev.addOption(answerTransmitter.getAnswerText());
							break;
						}
					}					
				}				
				
				// When nothing is selected, the press is ignored and no event is fired.
				if(ev.getOptions().size() > 0) {
					// On the last question the timer is stopped first, so a run that ends normally
					// does not also get the timer's enforced-finish event.
					if(finishTesting) timer.setRunning(false);
					fireStudentTestingEvent(ev);
				}				
			}
		});
		
		add(nextButton);
		nextButton.setBounds(700, 525, 55, 55);
		
		timeLabel = new JLabel("Time left:", TIME_ICON, JLabel.LEFT);
		// the questions-left number takes 50 pixels plus a 10 pixel gap before the timer
		int timerShift = showQuestionsLeft ? 60 : 0;
		
		// With both counters shown, the bottom row is: questions label at 10, its number at 170,
		// time label at 230 and time value at 360. Without the questions counter, the time label
		// moves to 170 and the value to 300.
		if(showTimer) {
			add(timeLabel);
			timeLabel.setBounds(170 + timerShift, 525, 120, 55);
		}
		
		if(showQuestionsLeft) {
			JLabel questionLabel = new JLabel("Questions left:", Question_ICON, JLabel.LEFT);
			add(questionLabel);
			questionLabel.setBounds(10, 525, 150, 55);
		}
		
		if(showTimer) {
			add(timeLeft);
			timeLeft.setBounds(300 + timerShift, 525, 50, 55);
		}
		
		if(showQuestionsLeft) {
			add(questionsLeft);
			questionsLeft.setBounds(170, 525, 50, 55);
		}
		
		add(contentPanel);
		contentPanel.setBounds(20, 50, 755, 480);
		contentPanel.setOpaque(false);
		
		BorderLayout thisLayout = new BorderLayout();
		contentPanel.setLayout(thisLayout);
		
		answersPanel = new JPanel();
		answersPanel.setOpaque(false);
		GridBagLayout answersPanelLayout = new GridBagLayout();
		answersPanel.setLayout(answersPanelLayout);
		
		// On each resize, the view's preferred width becomes the scroll pane's width minus 30 and
		// its height is kept. This keeps the view narrower than the viewport, and because
		// horizontal scrolling is off, the editor panes wrap their text to that width.
		final JScrollPane sp = new JScrollPane();
		sp.addComponentListener(new ComponentAdapter() {
	
			@Override
			public void componentResized(ComponentEvent e) {
				answersPanel.setPreferredSize(new Dimension(sp.getWidth() - 30, (int)answersPanel.getPreferredSize().getHeight()));
			}
			
		});
		sp.setOpaque(false);
		sp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		sp.getViewport().setOpaque(false);
		sp.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		contentPanel.add(sp, BorderLayout.CENTER);
		
		sp.setViewportView(answersPanel);

	}

	/**
	 * Sets the answers panel's preferred height to the sum of the preferred heights of its editor
	 * panes and labels plus 10; buttons are not counted. For example, panes of 120, 40 and 40 with
	 * a filler label of height 0 give 210. It revalidates only when the size really changes,
	 * because revalidating resizes the panes again and an unconditional call would loop.
	 */
	private class EditorPaneResizeListener extends ComponentAdapter {

		@Override
		public void componentResized(ComponentEvent e) {
			int height = 0;
			for(Component c : answersPanel.getComponents()) {
				if(c instanceof JEditorPane || c instanceof JLabel) height += c.getPreferredSize().getHeight();  
            }
			
			Dimension newSize = new Dimension((int)answersPanel.getPreferredSize().getWidth(), height + 10);
			
			if(!newSize.equals(answersPanel.getPreferredSize())) {
				answersPanel.setPreferredSize(newSize);
				answersPanel.revalidate();
			}
		}		
	}

	/**
	 * Replaces the shown question. Row 0 holds the question pane across both columns. Each answer
	 * gets a row with its button in column 0 and an HTML pane in column 1 that stretches
	 * horizontally. The answer strings are rendered as HTML and also stored unchanged in the
	 * AnswerTransmitters, so events report the exact strings passed in.
	 */
	public void setQuestion(int questionIndex, String questionText,
			QUESTION_TYPE questionType, String[] answers) {
		
		answersPanel.removeAll();
		answersPanel.repaint();
		
		buttons.clear();
		panes.clear();
		
		// Text uses the look and feel's label font family at a fixed 22 pt for the question and 18
		// pt for answers, applied as a CSS body rule.
		Font font = UIManager.getFont("Label.font");
	    String bodyRuleQuestion = "body { font-family: " + font.getFamily() + "; " +
	                      "font-size: " + 22 + "pt; }";
	    String bodyRule = "body { font-family: " + font.getFamily() + "; " +
	                      "font-size: " + 18 + "pt; }";
		
	    // Only the question pane turns on text antialiasing; the answer panes paint with default
	    // hints.
	    JEditorPane questionPane = new JEditorPane() {
	    	@Override
	    	protected void paintComponent(Graphics g) {
	    		((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	    		super.paintComponent(g);
	    	}
	    };
		questionPane.addComponentListener(new EditorPaneResizeListener());
		questionPane.setOpaque(false);
		answersPanel.add(questionPane, new GridBagConstraints(0, 0, 2, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 10, 0), 0, 0));

		// setContentType installs an HTML kit with a new document, so the style rule must be added
		// after it to reach the document that setText fills.
		questionPane.setContentType("text/html;charset=UTF-8"); 
		questionPane.setFocusable(false);
		if(questionPane.getDocument() instanceof HTMLDocument) 	((HTMLDocument)questionPane.getDocument()).getStyleSheet().addRule(bodyRuleQuestion);	
		
		// For example, index 3 and text "Foo" give "<p><center>3. Foo</center></p><br><br>".
		questionPane.setText("<p><center>" + questionIndex + ". " + questionText + "</center></p><br><br>");
		panes.add(questionPane);
		
		// A new group per question keeps radio buttons exclusive within that question only; check
		// boxes are never added to it.
		ButtonGroup group = new ButtonGroup();
		for(int i=0; i < answers.length; i++) {
			if(questionType == QUESTION_TYPE.MULTIPLE_CHOICE) {
				JCheckBox answerButton = getNewCheckBox();
				answersPanel.add(answerButton, new GridBagConstraints(0, i + 1, 1, 1, 0, 0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				buttons.add(new AnswerTransmitter(answerButton, answers[i]));
			}
			else {
				JRadioButton answerButton = getNewRadioButton();
				group.add(answerButton);
				answersPanel.add(answerButton, new GridBagConstraints(0, i + 1, 1, 1, 0, 0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				buttons.add(new AnswerTransmitter(answerButton, answers[i]));
			}
			
			JEditorPane answerPane = new JEditorPane();
			answerPane.addComponentListener(new EditorPaneResizeListener());
			answerPane.setOpaque(false);
			
			answersPanel.add(answerPane, new GridBagConstraints(1, i + 1, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			
			answerPane.setFocusable(false);
			answerPane.setContentType("text/html;charset=UTF-8");
			
			if(answerPane.getDocument() instanceof HTMLDocument) {				
				((HTMLDocument)answerPane.getDocument()).getStyleSheet().addRule(bodyRule);			
			}
			
			answerPane.setText("" + answers[i] + "");
			panes.add(answerPane);
		}
		
		// An empty filler row with vertical weight 1 takes up the spare height, so the question
		// and answer rows stay at the top.
		answersPanel.add(new JLabel(), new GridBagConstraints(0, answers.length + 1, 2, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		revalidate();
	}

	private JCheckBox getNewCheckBox() {
		JCheckBox check = new JCheckBox(CB_ICON);
		check.setRolloverIcon(CB_ROLL_ICON);
		check.setRolloverSelectedIcon(CB_SELECT_ROLL_ICON);
		check.setSelectedIcon(CB_SELECT_ICON);
		check.setOpaque(false);
		check.setMargin(new Insets(0, 0, 0, 0));
		return check;
	}
	
	private JRadioButton getNewRadioButton() {
		JRadioButton radio = new JRadioButton(RB_ICON);
		radio.setRolloverIcon(RB_ROLL_ICON);
		radio.setRolloverSelectedIcon(RB_SELECT_ROLL_ICON);
		radio.setSelectedIcon(RB_SELECT_ICON);
		radio.setOpaque(false);
		radio.setMargin(new Insets(0, 0, 0, 0));
		return radio;
	}

	/**
	 * A count of 0 marks the last question, so the next accepted Next press stops the timer.
	 */
	public void setQuestionsLeft(int number) {
		if(number == 0) finishTesting = true;
		questionsLeft.setText(String.valueOf(number));
	}

	/**
	 * timeLabel exists only after preparePanelForTesting.
	 */
	public void updateTimeLabelTitle(String title) {
		timeLabel.setText(title);	
	}
	
	/**
	 * Called from the timer thread. On the event thread it shows a blocking message and then tells
	 * listeners that testing was ended by time.
	 */
	private void enforceFinishTesting() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				JOptionPane.showMessageDialog(QuizPanel.this, "No time left!", "Testing is over", JOptionPane.INFORMATION_MESSAGE);
				QuizEvent e = new QuizEvent();
				e.setEnforceFinish(true);
				// showMessageDialog blocks until the message is closed, so listeners get the event
				// only after that.
				fireStudentTestingEvent(e);
			}
		});
	}
	
	public void addStudentTestingListener(QuizListener listener) {
        if (listener == null) 
        	return;
		// Locking the set keeps add and remove from changing it while fireStudentTestingEvent
		// iterates.
		synchronized (listeners) {
			listeners.add(listener);
		}
	}
	
	public void removeStudentTestingListener(QuizListener listener) {
		if (listener == null) 
        	return;
        synchronized (listeners) {
            listeners.remove(listener);
        }
	}
	
	/**
	 * Returns before any listener runs. Each listener gets its own pool task with the same event
	 * object, so the order of calls and their threads are not fixed.
	 */
	private void fireStudentTestingEvent(QuizEvent e) {
		final QuizEvent event = e;        
        synchronized (listeners) {
			for (final QuizListener listener : listeners) {
				Runnable task = new Runnable() {
					@Override
					public void run() {
						listener.actionPerformed(event);
					}
				};				
				threadPool.execute(task);				
			}
		}
	}
	
	
	@Override
	protected void finalize() throws Throwable {
		// The pool is stopped only when the panel is garbage collected; shutdownNow interrupts
		// listener tasks still running.
		threadPool.shutdownNow();
	}

	/**
	 * A time of 0 makes the timer count up under "Time past:"; a positive time counts down from
	 * that many minutes.
	 */
	public void startTimeCountdown(int time) {
		if(time == 0) {
			updateTimeLabelTitle("Time past:");
		} else {
			updateTimeLabelTitle("Time left:");
		}	
		timer = new TimerThread(time);
		timer.start();		
	}
	
	/**
	 * The label is updated on the Swing event thread because the timer calls this from its own
	 * thread.
	 */
	private void updateTimer(final int min) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				setTimeLeft(min + " min.");
			}
		});
	}
	
	// counts down from the given minutes, or counts up when started with 0
	class TimerThread extends Thread {
		
		public TimerThread(int m) {
			minutes = m;
			if(minutes == 0) {
				forward = true;
			}
			running = true;
		}
		
		int minutes;
		/**
		 * Volatile, so a value set from the event thread is seen by the loop, though only after
		 * its current one-minute sleep.
		 */
		volatile boolean running;
		boolean forward;
		
		@Override
		public void run() {
			int i = minutes;
			// The loop keeps going while running and either counting up or above zero. Starting at
			// 3, it shows 3, 2 and 1, each for a minute, then leaves with i at 0. A negative start
			// skips the loop and goes straight to the enforced finish. Counting up only ends
			// through setRunning(false).
			while ((i > 0 && forward == false || forward == true) && running){
				updateTimer(i);
				try {
					Thread.sleep(60000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(forward) {
					i++;
				} else {
					i--;
				}
			}
			// A timer stopped through setRunning(false) ends without the enforced finish.
			if(running) enforceFinishTesting();
		}

		public void setRunning(boolean running) {
			this.running = running;
		}
	}
}
