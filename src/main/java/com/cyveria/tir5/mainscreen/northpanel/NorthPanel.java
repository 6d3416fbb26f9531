/*
 * Builds the top bar: a total-points panel, three buttons, a title panel and a score panel over a
 * three-part background. Buttons start disabled and are switched only by protocol events from the
 * facade's enforcement; the notes, volume and select buttons call the facade to change view, open
 * the volume dialog or show song selection. Two init methods attach the panel as a listener to a
 * TIR5Model (score, maximum and title changes) and to an SSModel (real-time scores), and disposeSS
 * detaches the latter. The volume button needs the SSFacade stored by init, and the points panel
 * draws only its image until a TIR5Model is set.
 */
package com.cyveria.tir5.mainscreen.northpanel;

import com.cyveria.tir5.cache.BufferedImageCache;
import com.cyveria.tir5.cache.FontCache;
import com.cyveria.tir5.db.TIR5Database;
import com.cyveria.tir5.guicontrols.RoundedButton;
import com.cyveria.tir5.mainscreen.TIR5Facade;
import com.cyveria.tir5.mainscreen.TIR5Model;
import com.cyveria.tir5.mainscreen.TIR5PropertyListener;
import com.cyveria.tir5.mainscreen.TIR5ScoreListener;
import com.cyveria.tir5.protocol.ProtocolEnforcement;
import com.cyveria.tir5.protocol.ProtocolEvent;
import com.cyveria.tir5.protocol.ProtocolEventListener;
import com.cyveria.tir5.volumecontroldialog.VolumeDialog;
import com.cyveria.websingingtutor.extend.SingSongExtension;
import com.cyveria.websingingtutor.lib.SSFacade;
import com.cyveria.websingingtutor.lib.SSModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.text.DecimalFormat;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NorthPanel extends JPanel implements SingSongExtension, TIR5ScoreListener, TIR5PropertyListener, ProtocolEventListener {

	private static final Log log = LogFactory.getLog(NorthPanel.class);
	private BufferedImage leftBG;
	private BufferedImage rightBG;
	private BufferedImage centreBG;
	private JButton notesButton;
	private JButton volumeButton;
	private JButton selectButton;
	private LifetimePanel lifetimePanel;
	private ScoresPanel scoresPanel;
	private SSFacade ssfacade;
	private SSModel ssmodel;
	private TIR5Facade facade;
	private TIR5Model model;
	private TotalPointsPanel totalPanel;

    public NorthPanel(final TIR5Facade facade) {
        this.facade = facade;

        try {
            leftBG = BufferedImageCache.getInstance().getImage("/northpanel/left.png");
            rightBG = BufferedImageCache.getInstance().getImage("/northpanel/right.png");
            centreBG = BufferedImageCache.getInstance().getImage("/northpanel/center.png");

            // Preferred width is the sum of the three images' widths and the height is that of the
            // left image; on a load failure no size is set and the image fields stay null.
            setPreferredSize(new Dimension(leftBG.getWidth() + rightBG.getWidth() + centreBG.getWidth(), leftBG.getHeight()));
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        notesButton = new RoundedButton(1);
        notesButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {            	
                facade.nextView();
            }
        });

        volumeButton = new RoundedButton(2);
        volumeButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                VolumeDialog dialog = new VolumeDialog();
                // The dialog is registered as an extension before it is shown; ssfacade is set
                // only by init(SSModel, SSFacade), so a click before that call throws a
                // NullPointerException.
                ssfacade.registerExtension(dialog);
                facade.centerFrame(dialog);
                dialog.setVisible(true);
            }
        });

        selectButton = new RoundedButton(3);
        selectButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                facade.showSelectSongDialog();
            }
        });

        lifetimePanel = new LifetimePanel();
        scoresPanel = new ScoresPanel();
        totalPanel = new TotalPointsPanel();

        setLayout(new FlowLayout(FlowLayout.CENTER, 15, 3));

        add(totalPanel);
        add(notesButton);
        add(volumeButton);
        add(selectButton);
        add(lifetimePanel);
        add(scoresPanel);

        notesButton.setEnabled(false);
        volumeButton.setEnabled(false);
        selectButton.setEnabled(false);
        // With a null facade the panel gets no protocol events, so the buttons stay disabled.
        if (facade != null)
            facade.getProtocolEnforcement().addProtocolListener(this);
    }

    @Override
    public void paintComponent(Graphics graphics) {
        Graphics2D g = (Graphics2D) graphics.create();

        int leftCentreBorder = leftBG.getWidth();
        // Left image at x 0, right image flush with the right edge, centre stretched across the
        // gap: with images 100 wide and a panel 900 wide, the centre spans x 100 to 800.
        int centreRightBorder = getWidth() - rightBG.getWidth();
        int panelHeight = centreBG.getHeight();

        g.drawImage(leftBG, 0, 0, null);
        g.drawImage(rightBG, centreRightBorder, 0, null);
        // Scale centre panel horizontally to fill area
        g.drawImage(centreBG, leftCentreBorder, 0, centreRightBorder - leftCentreBorder, panelHeight, null);

        g.dispose();
    }

	/**
	 * Registers for TIR5Model property changes and keeps the model that TotalPointsPanel reads its
	 * total from.
	 */
	public void init(TIR5Model model) {
		model.addTIR5ModelListener(this);
		this.model = model;
	}

	/**
	 * Paints the total score from the model's total statistics over a fixed image, reading the
	 * model again on every repaint.
	 */
	private class TotalPointsPanel extends JPanel {
		private BufferedImage totalIM;
		public TotalPointsPanel() {
			try {
				totalIM = BufferedImageCache.getInstance().getImage("/northpanel/total_points.png");
				setMinimumSize(new Dimension(totalIM.getWidth(), totalIM.getHeight()));
				setPreferredSize(new Dimension(totalIM.getWidth(), totalIM.getHeight()));
			} catch (IOException e) {
				log.error(e);
			}
		}
		
		@Override
		public void paintComponent(Graphics g) {
			log.info("update points");
			Graphics2D g2 = (Graphics2D)g.create();
			
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			
			g2.drawImage(totalIM, 0, 0, null);
			
			// Without a facade there is no model, and so no total to show.
			if (model == null) {
				g2.dispose();
				return;
			}
			TIR5Database.TotalStat totalStats = model.getTotalStatistics(false);
			
                    g2.setFont(FontCache.getInstance().getFont("Arial-20"));
                    g2.setColor(Color.BLACK);

                    // Groups thousands, so a total of 12345 becomes 12,345 where the locale groups
                    // with commas.
                    DecimalFormat df = new DecimalFormat("#,###");
                    String scoreText = df.format(totalStats.getTotalScore());

                    Rectangle2D scoreSize = g2.getFontMetrics().getStringBounds(scoreText, g2);
                    // Centres the text in an 86-pixel slot starting at x 115: a string 40 wide
                    // starts at 138, with its baseline at 26.
                    g2.drawString(scoreText, 115+(int)(86 - scoreSize.getWidth())/2, 26);

                    g2.dispose();
		}		
	}

	@Override
	public void disposeSS() {
		// Needs the SSModel set by the other init; calling this before that init, or calling it
		// twice, throws on the null field.
		ssmodel.removeListener(this);
		ssmodel = null;
		ssfacade = null;
	}

	@Override
	public void init(SSModel model, SSFacade facade) {
		this.ssmodel = model;
		ssmodel.addListener(this);
		this.ssfacade = facade;
	}

	@Override
	public void scoreUpdated(double score) {
		scoresPanel.setRealTimeScore(score);
	}

	@Override
	public void propertyChanged(TIR5Model model, int name, Object value) {
		// The three codes are matched as raw numbers: 8 appends the model's current score to the
		// recent list, 22 needs a Double value as the new maximum, and 20 needs a String value as
		// the title.
		if (name == 8){
			scoresPanel.addScore(model.getScore());
			log.info("REAL_SCORE=" + model.getScore());
		} else if (name == 22) {
			log.info("MAX_SCORE=" + value);
			scoresPanel.setMaxScore((Double)value);
		} else if (name == 20) {
			lifetimePanel.setSongTitle((String) value);
			lifetimePanel.repaint();
		}
		
	}

	@Override
	public void handleProtocolEvent(ProtocolEvent e) {

                // Parameter 0 carries the protocol state and parameter 1 the mode, so the event
                // must carry at least two. Each listed state puts the score panel in real-time
                // view and sets the buttons; the DEBUG check runs last and re-enables all three
                // whatever the state.
                if (e.getEventType() == ProtocolEvent.ProtocolEventType.STATE_MODE_CHANGED) {
                    if (e.getParameters()[0] == ProtocolEnforcement.ProtocolState.NO_SONGS_OPENED) {
                        scoresPanel.setMode(ScoresPanel.Mode.REAL_TIME_SCORE);
                        notesButton.setEnabled(false);
                        volumeButton.setEnabled(true);
                        selectButton.setEnabled(true);
                    }

                    if (e.getParameters()[0] == ProtocolEnforcement.ProtocolState.STOPPED) {
                        scoresPanel.setMode(ScoresPanel.Mode.REAL_TIME_SCORE);
                        notesButton.setEnabled(true);
                        volumeButton.setEnabled(true);
                        selectButton.setEnabled(true);
                    }

                    if (e.getParameters()[0] == ProtocolEnforcement.ProtocolState.PLAYING) {
                        scoresPanel.setMode(ScoresPanel.Mode.REAL_TIME_SCORE);

                        notesButton.setEnabled(false);
                        volumeButton.setEnabled(false);
                        selectButton.setEnabled(false);
                    }

                    if (e.getParameters()[0] == ProtocolEnforcement.ProtocolState.RECORDING) {
                        // Clears the live score so a new recording starts from 0 and 0%.
                        scoresPanel.setRealTimeScore(0);
                        scoresPanel.setMode(ScoresPanel.Mode.REAL_TIME_SCORE);

                        notesButton.setEnabled(false);
                        volumeButton.setEnabled(false);
                        selectButton.setEnabled(false);
                    }

                    if (e.getParameters()[1] == ProtocolEnforcement.ProtocolMode.DEBUG) {
                        notesButton.setEnabled(true);
                        volumeButton.setEnabled(true);
                        selectButton.setEnabled(true);
                    }
                }

                // Disables all three buttons whatever the current state; only a later
                // STATE_MODE_CHANGED event enables them again.
                if (e.getEventType() == ProtocolEvent.ProtocolEventType.DISABLE_ALL) {
                        notesButton.setEnabled(false);
                        volumeButton.setEnabled(false);
                        selectButton.setEnabled(false);
                }
	}
}
