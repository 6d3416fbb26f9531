/*
 * A NoteString row that draws only the song title. It clears its area to white and draws the title
 * in 36-point bold Arial, centred horizontally, with the baseline at 85% of the row height. The x
 * and y arguments are ignored.
 */
package com.cyveria.singsong.cat.notesheetview;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.util.Set;

public class SongTitle extends NoteString {
    
    private String title = "<No Title>";
    
    public SongTitle(Tact[] tacts, RowHeader header, int index) {
        super(tacts, header, index);
    }

    public void draw(Graphics2D g2, int x, int y) { 
        // Clear background
        g2.setColor(Color.WHITE);
        // Fills from 0,0 rather than from x,y, so the clear covers the row as the graphics context
        // is currently translated.
        g2.fillRect(0,0, 
                (int)getSize(g2).getWidth(), 
                (int)getSize(g2).getHeight()
              );
        g2.setColor(Color.BLACK);
        
        // New font for the title
        Font curFont = new Font("Arial", Font.BOLD, 36);
        
        g2.setFont(curFont);  
        FontMetrics metrics = g2.getFontMetrics();

        // Centered coordinates on the X axis
        x = ((int)getSize(g2).getWidth() 
             - metrics.stringWidth(title)) >> 1;
        
        // Baseline at 85% of the height
        g2.drawString(
                title, 
                x, 
                (int)(getSize(g2).getHeight()*0.85)
        );
    }
    
    public Set<LyricsRectangle> draw(
            Graphics2D g2, 
            int x, 
            int y, 
            int key, 
            int shift
    ) { 
        // Returns null, so this row contributes no lyrics rectangles.
        draw(g2,x,y);
        return null;
    }
    
    public void setTitle(String title){
        // A null title keeps the previous one, or the placeholder if none was set.
        if(title!=null)
            this.title = title; 
    }
    
}
