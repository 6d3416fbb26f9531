/*
 * Draws one of two score views over its own background image. In real-time mode it shows the
 * current score and its percentage of the maximum; in recent mode it shows the last four recorded
 * scores. The setters store their value and repaint, and setMode repaints only when the mode
 * changes. The preferred size comes from the recent background, and both backgrounds are scaled to
 * the panel's size.
 */
package com.cyveria.tir5.mainscreen.northpanel;

import com.cyveria.tir5.cache.BufferedImageCache;
import com.cyveria.tir5.cache.FontCache;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ScoresPanel extends JPanel {

	enum Mode {RECENT_SCORES, REAL_TIME_SCORE}; 
	
	private final static Log log = LogFactory.getLog(ScoresPanel.class);
	private BufferedImage panelBGRecent;
	private BufferedImage panelBGRealtime;
	private Mode mode = Mode.REAL_TIME_SCORE;
	/**
	 * Last four scores, oldest at index 0 and newest at index 3; all start at 0.
	 */
	private int[] recentScores = {0,0,0,0};
	private double realTimeScore;
	private double maxScore;
        private final Rectangle fieldBounds = new Rectangle(10, 31, 323, 28);
        private DecimalFormat decimalFormat = new DecimalFormat();
	public ScoresPanel() {
            DecimalFormatSymbols unusualSymbols = new DecimalFormatSymbols();
            // Forces a comma as the grouping separator whatever the locale uses, so 12345 prints
            // as 12,345.
            unusualSymbols.setGroupingSeparator(',');
            decimalFormat.setDecimalFormatSymbols(unusualSymbols);
            
            setOpaque(false);
            try {
                panelBGRecent = BufferedImageCache.getInstance().getImage("/northpanel/scorespanel/score-background-recent.png");
                panelBGRealtime = BufferedImageCache.getInstance().getImage("/northpanel/scorespanel/score-background-realtime.png");
                setMinimumSize(new Dimension(panelBGRecent.getWidth(), panelBGRecent.getHeight()));
                setPreferredSize(new Dimension(panelBGRecent.getWidth(), panelBGRecent.getHeight()));

            } catch (IOException ex) {
                Logger.getLogger(ScoresPanel.class.getName()).log(Level.SEVERE, null, ex);
            }
	}

	@Override
        protected void paintComponent(Graphics g) {
            Graphics2D g2 = (Graphics2D)g.create();
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g2.setColor(Color.BLACK);
            if (mode == Mode.REAL_TIME_SCORE) {
                g2.setFont(FontCache.getInstance().getFont("Arial-20"));
                g2.drawImage(panelBGRealtime, 0, 0, getWidth(), getHeight(), null);

                String scoreText = decimalFormat.format((int)Math.round(realTimeScore));
                String percentText;
                // A zero maximum, which is the value until setMaxScore is called, shows 0% instead
                // of dividing by zero; otherwise a score of 450 out of 600 rounds to 75%.
                if(maxScore != 0) {
                    percentText = (int)Math.round((realTimeScore/maxScore)*100.0) + "%";
                } else {
                    percentText = "0%";
                }

                Rectangle2D scoreSize = g2.getFontMetrics().getStringBounds(scoreText, g2);
                Rectangle2D percentSize = g2.getFontMetrics().getStringBounds(percentText, g2);
                // The score is centred in a 54-wide slot at 63 and the percent in a 50-wide slot
                // at 224, both shifted by the field's x of 10. A score 30 wide therefore starts at
                // 85, with its baseline 4 pixels above the field's y.
                int x1 = 63 + (int)(54 - scoreSize.getWidth())/2;
                int x2 = 224 + (int)(50 - percentSize.getWidth())/2;
                g2.drawString(scoreText, fieldBounds.x+x1, fieldBounds.y - 4);
                g2.drawString(percentText, fieldBounds.x+x2, fieldBounds.y - 4);
            } else if (mode == Mode.RECENT_SCORES) {
                g2.setFont(FontCache.getInstance().getFont("Arial-20"));
                g2.drawImage(panelBGRecent, 0, 0, getWidth(), getHeight(), null);

                String recentText = "";

                recentText = recentScores[0] + " , " + recentScores[1] + " , "
                                        + recentScores[2] + " , " + recentScores[3];

                Rectangle2D textSize = g2.getFontMetrics().getStringBounds(recentText, g2);
                // Centres the joined text in the 323-wide field, with its baseline on the field's
                // y of 31.
                int x = (int)((double)(fieldBounds.width - textSize.getWidth())/(double)2);

                g2.drawString(recentText, fieldBounds.x + x, fieldBounds.y);
            }
		g2.dispose();
	}

	public void setMode(Mode mode) {
		if (this.mode != mode) {
			this.mode = mode;
			repaint();
		}
	}

	public void addScore(double realTimeScore) {
            // Shifts entries 1 to 3 down one place, dropping the oldest: {10, 20, 30, 40} plus
            // 55.4 gives {20, 30, 40, 55}.
            System.arraycopy(recentScores, 1, recentScores, 0, 3);
            recentScores[3] = (int)Math.round(realTimeScore);
            repaint();
	}

        public void setMaxScore(double maxScore) {
            this.maxScore = maxScore;
            repaint();
        }
	public void setRealTimeScore(double realTimeScore) {
            this.realTimeScore = realTimeScore;
            repaint();
	}
}
