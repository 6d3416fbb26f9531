/*
 * Test window that shows a VideoPlayer above a "show" button, which removes or re-adds the player
 * on each click. It listens for player states and, on INITED, opens videobuf.mp4. Closing the
 * window calls the player's delete.
 */
package com.cyveria.video;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFrame;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VideoTest extends JFrame implements VideoPlayerListener{
	
	private static final Log log = LogFactory.getLog(VideoTest.class);
	
	JButton show = new JButton("show");
    VideoPlayer player = new VideoPlayer();
    
    public VideoTest(){
        player.addVideoPlayerListener(this);
        
        getContentPane().setLayout(new BorderLayout());
        
        show.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {

                // While the player is in the window it is displayable, so the click closes the
                // open file before removing it; when it is out, the click puts it back.
                if(player.isDisplayable()){

                    player.close();
                    
	            	getContentPane().remove(player);
	   	            getContentPane().validate();
	                getContentPane().repaint();

                } else {
                	
                    getContentPane().add(player, BorderLayout.CENTER);
                    getContentPane().validate();
                    getContentPane().repaint();

                }
            }
        });
        
        getContentPane().add(player, BorderLayout.CENTER);
        getContentPane().add(show, BorderLayout.SOUTH);
        setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);
        setSize(new Dimension(640, 480));
        
        addWindowListener(new WindowAdapter(){
            
            public void windowClosing(WindowEvent we){
                
                log.info("Not DISPLAYABLE. Destroy SideScroller");
                player.delete();
                
            }
        });
    
    }

    public static void main(String[] args) {
        VideoTest vt = new VideoTest();
        vt.setVisible(true);
    }

    
	@Override
	public void playerStatusUpdated(VideoPlayer.State state) {
	    
        if(state==VideoPlayer.State.INITED){
	        try {
        	    // If resolving the directory throws IOException, no file is opened and no error is
        	    // reported.
        	    File file = new File(
        	    		new File("").getCanonicalFile(),
        	    		"videobuf.mp4");
	            player.open(file);
	            
	        } catch (IOException e2) {
	        }
        }
	}

}
