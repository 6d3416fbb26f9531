/*
 * Renders one note tile into an ARGB image when the object is constructed, so the finished object
 * is drawn like any other image. The image is taller than the note box by the lyric font's line
 * height plus 2 pixels, which leaves a strip under the box for lyric text. noteType picks the
 * picture: 1 paints a note box with shaded transition edges, a two-pixel line at mid-height and
 * the lyric; 2, 3 and 4 paint a black bordered box with the centred label "B", "R" or "Intro". Any
 * other noteType leaves the image fully transparent. The component p supplies only font metrics.
 */
package com.cyveria.singsong.cat.pitchview;

import com.cyveria.singsong.cat.CATEvents;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SongNote extends BufferedImage {
	
	private static final Log log = LogFactory.getLog(SongNote.class);
	
	/**
	 * @param noteType
	 *            - can be normal, breathing, rest or intro
	 */
	public SongNote(int width, int height, int transitionTime, CATEvents.TransitionType transitionType, String text, 
	                JComponent p, int noteType) {
		// With height 40 and a lyric line height of 15 the image is 57 rows tall: rows 0 to 39
		// hold the note box and the lyric strip starts at row 41.
		super(width, 
		      height + p.getFontMetrics(GConst.GRAPHVIEW_SongLyricsFont).getHeight() + 2, 
		      TYPE_INT_ARGB);
		// A BufferedImage hands out a Graphics2D here, so the cast to set antialiasing holds.
		Graphics g = getGraphics();
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		// Ordinary note. Color it and add the red line
		if (noteType == 1) {
			// paint all back
			g.setColor(GConst.GRAPHVIEW_inactiveRectangleBackgroundColor);
			// The whole box is painted inactive first, so whatever the active fill below leaves
			// uncovered shows as the transition area.
			g.fillRect(0, 0, width, height);
	
			// colour back in
			g.setColor(GConst.GRAPHVIEW_activeRectangleBackgroundColor);
			if (transitionType == CATEvents.TransitionType.NONE) {
				g.fillRect(0, 0, width, height);
			} else if (transitionType == CATEvents.TransitionType.BOTH) {
				// transitionTime is used as a pixel count: with width 100 and transitionTime 10
				// the active fill covers x 10 to 89, leaving 10 inactive pixels at each end.
				g.fillRect(transitionTime, 0, width - (transitionTime + transitionTime), height);
			} else if (transitionType == CATEvents.TransitionType.LEFT) {
				// Only the left edge keeps an inactive margin.
				g.fillRect(transitionTime, 0, width - transitionTime, height);
			} else if (transitionType == CATEvents.TransitionType.RIGHT) {
				// Only the right edge keeps an inactive margin.
				g.fillRect(0, 0, width - transitionTime, height);
			}
			g.setColor(GConst.GRAPHVIEW_redLineColor);
			// The two drawLine calls give a two-pixel line; with height 40 it covers rows 19 and
			// 20.
			g.drawLine(0, (height / 2) - 1, width, (height / 2) - 1);
			g.drawLine(0, (height / 2), width, (height / 2));
	
			// draw song words, if any
			if (text.trim().length() > 0) {
				g.setColor(GConst.GRAPHVIEW_songWordsBackgroundColor);
				// The lyric background is two pixels wider than the text, so it leaves a one-pixel
				// pad each side of the string drawn at x 1.
				g.fillRect(0, height + 1, p.getFontMetrics(
											GConst.GRAPHVIEW_SongLyricsFont)
											.stringWidth(text) + 2, 
						p.getFontMetrics(GConst.GRAPHVIEW_SongLyricsFont)
						 .getHeight() + 2);
				g.setColor(java.awt.Color.black);
				g.setFont(GConst.GRAPHVIEW_SongLyricsFont);
				// The baseline sits one pixel above the bottom of the lyric line, below the note
				// box.
				g.drawString(text, 1, height
						+ p.getFontMetrics(GConst.GRAPHVIEW_SongLyricsFont)
						   .getHeight() - 1);
			}
		} 
		// paint a breathing note
		else if (noteType == 2) {
			// black box with border for not tuned notes
			g.setColor(java.awt.Color.black);
			g.fillRect(0, 0, width, height);
			g.setColor(GConst.GRAPHVIEW_activeRectangleBackgroundColor);
			g.drawRect(0, 0, width - 1, height - 1);
			// The caller's text is replaced, so lyrics are never shown on breathing, rest or intro
			// notes.
			text = "B";
			g.setFont(GConst.GRAPHVIEW_SpecialTextFont);
			// The label's x centres its width in the box. Its baseline sits a quarter of the line
			// height below mid-height: height 40 with line height 16 gives 16/4 + 20 = 24.
			g.drawString(text, 
					(width - p.getFontMetrics(
											GConst.GRAPHVIEW_SpecialTextFont)
										  .stringWidth(text)) / 2,
							(int) (p.getFontMetrics(
										GConst.GRAPHVIEW_SpecialTextFont)
										.getHeight() / 4.0 + height / 2.0));
		}
		// paint a rest note
		else if (noteType == 3) {
			// black box with border for not tuned notes
			g.setColor(java.awt.Color.black);
			g.fillRect(0, 0, width, height);
			g.setColor(GConst.GRAPHVIEW_activeRectangleBackgroundColor);
			g.drawRect(0, 0, width - 1, height - 1);
			text = "R";
			g.setFont(GConst.GRAPHVIEW_SpecialTextFont);
			g.drawString(text, 
					(width - p.getFontMetrics(
											GConst.GRAPHVIEW_SpecialTextFont)
										  .stringWidth(text)) / 2,
							(int) (p.getFontMetrics(
										GConst.GRAPHVIEW_SpecialTextFont)
										.getHeight() / 4.0 + height / 2.0));
		}
		// paint an intro note
		else if (noteType == 4) {
			// black box with border for not tuned notes
			g.setColor(java.awt.Color.black);
			g.fillRect(0, 0, width, height);
			g.setColor(GConst.GRAPHVIEW_activeRectangleBackgroundColor);
			g.drawRect(0, 0, width - 1, height - 1);
			text = "Intro";
			g.setFont(GConst.GRAPHVIEW_SpecialTextFont);
			g.drawString(text, 
					(width - p.getFontMetrics(
											GConst.GRAPHVIEW_SpecialTextFont)
										  .stringWidth(text)) / 2,
							(int) (p.getFontMetrics(
										GConst.GRAPHVIEW_SpecialTextFont)
										.getHeight() / 4.0 + height / 2.0));
		}
		// Releases the graphics context; nothing more is drawn onto the image after construction.
		g.dispose();
	}
		
	/**
	 * @param noteType
	 *            - can be normal, breathing, rest or intro
	 * @param textBoxWidth
	 *            - width of box with text. If width > required for sign then add
	 *            space at right.
	 */
	public SongNote(int width, int height, int transitionTime, CATEvents.TransitionType transitionType, String text, 
			        JComponent p, int noteType, int textBoxWidth) {
		
		// The image width comes from textBoxWidth while every box is still drawn only width wide.
		// With width 60 and textBoxWidth 90, columns 60 to 89 stay transparent except where the
		// lyric strip reaches into them. The first constructor cuts the lyric off at width.
		super(textBoxWidth, height + p.getFontMetrics(GConst.GRAPHVIEW_SongLyricsFont)
									  .getHeight() + 2, TYPE_INT_ARGB);
		
		Graphics g = getGraphics();
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// ordinary note. Color it and add the red line
		if (noteType == 1) {
			// paint all back
			g.setColor(GConst.GRAPHVIEW_inactiveRectangleBackgroundColor);
			g.fillRect(0, 0, width, height);
			// colour back in
			g.setColor(GConst.GRAPHVIEW_activeRectangleBackgroundColor);
			if (transitionType == CATEvents.TransitionType.NONE) {
				g.fillRect(0, 0, width, height);
			} else if (transitionType == CATEvents.TransitionType.BOTH) {
				g.fillRect(transitionTime, 0, width - (transitionTime + transitionTime), height);
			} else if (transitionType == CATEvents.TransitionType.LEFT) {
				g.fillRect(transitionTime, 0, width - transitionTime, height);
			} else if (transitionType == CATEvents.TransitionType.RIGHT) {
				g.fillRect(0, 0, width - transitionTime, height);
			}
			g.setColor(GConst.GRAPHVIEW_redLineColor);
			g.drawLine(0, (height / 2) - 1, width, (height / 2) - 1);
			g.drawLine(0, (height / 2), width, (height / 2));
			// draw song words, if any
			if (text.trim().length() > 0) {
				g.setColor(GConst.GRAPHVIEW_songWordsBackgroundColor);
				// The lyric background can run past the box width, up to textBoxWidth.
				g.fillRect(0, height + 1, 
					       p.getFontMetrics(GConst.GRAPHVIEW_SongLyricsFont)
					        .stringWidth(text) + 2,
						p.getFontMetrics(
							GConst.GRAPHVIEW_SongLyricsFont).getHeight() + 2);
				g.setColor(java.awt.Color.black);
				g.setFont(GConst.GRAPHVIEW_SongLyricsFont);
				g.drawString(text, 1, 
						     height + p.getFontMetrics(
						    		 				GConst.GRAPHVIEW_SongLyricsFont).getHeight() - 1);
			}
		} 
		// paint a breathing note
		else if (noteType == 2) {
			// black box with border for not tuned notes
			g.setColor(java.awt.Color.black);
			g.fillRect(0, 0, width, height);
			g.setColor(GConst.GRAPHVIEW_activeRectangleBackgroundColor);
			g.drawRect(0, 0, width - 1, height - 1);
			// The label replaces any lyric, as in the first constructor.
			text = "B";
			g.setFont(GConst.GRAPHVIEW_SpecialTextFont);
			g.drawString(text, 
					     (width - p.getFontMetrics(
					    		 							GConst.GRAPHVIEW_SpecialTextFont)
					    		 						 .stringWidth(text)) / 2,
					(int) (p.getFontMetrics(
											GConst.GRAPHVIEW_SpecialTextFont)
											.getHeight() / 4.0 + height / 2.0));
		}
		// paint a rest note
		else if (noteType == 3) {
			// black box with border for not tuned notes
			g.setColor(java.awt.Color.black);
			g.fillRect(0, 0, width, height);
			g.setColor(GConst.GRAPHVIEW_activeRectangleBackgroundColor);
			g.drawRect(0, 0, width - 1, height - 1);
			text = "R";
			g.setFont(GConst.GRAPHVIEW_SpecialTextFont);
			g.drawString(text, 
					(width - p.getFontMetrics(
											GConst.GRAPHVIEW_SpecialTextFont)
										  .stringWidth(text)) / 2,
							(int) (p.getFontMetrics(
										GConst.GRAPHVIEW_SpecialTextFont)
										.getHeight() / 4.0 + height / 2.0));
		}
		// paint an intro note
		else if (noteType == 4) {
			// black box with border for not tuned notes
			g.setColor(java.awt.Color.black);
			g.fillRect(0, 0, width, height);
			g.setColor(GConst.GRAPHVIEW_activeRectangleBackgroundColor);
			g.drawRect(0, 0, width - 1, height - 1);
			text = "Intro";
			g.setFont(GConst.GRAPHVIEW_SpecialTextFont);
			g.drawString(text, 
					(width - p.getFontMetrics(
										GConst.GRAPHVIEW_SpecialTextFont)
										.stringWidth(text)) / 2,
							(int) (p.getFontMetrics(
										GConst.GRAPHVIEW_SpecialTextFont)
												.getHeight() / 4.0 + height / 2.0));
		}
		// Once this returns the image is complete.
		g.dispose();
	}
}
