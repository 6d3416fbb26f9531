/*
 * Manual test window for SoundPlayer. A frame shows the player in the centre, with a button below
 * that takes the player out of the frame or puts it back. The frame listens to the player's state,
 * and when the player reports INITED it opens a fixed MP3 file. Closing the window closes the
 * player before the process exits.
 */
package com.cyveria.sound;

import com.cyveria.websingingtutor.lib.SSConfiguration;
import com.cyveria.websingingtutor.lib.SSFacade;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFrame;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SoundTest extends JFrame implements SoundPlayerListener {

	private static final Log log = LogFactory.getLog(SoundTest.class);
	JButton show = new JButton("show");
	SoundPlayer player = new SoundPlayer();

	public SoundTest() {
		player.addSoundPlayerListener(this);

		this.getContentPane().setLayout(new BorderLayout());
		show.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// toggles the player component in and out of the frame
				if (player.isDisplayable()) {
					// While the player sits in the shown frame it counts as displayable, so the
					// first click removes it. validate then lays out the pane again, and repaint
					// clears the area the player used.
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
		this.getContentPane().add(player, BorderLayout.CENTER);
		this.getContentPane().add(show, BorderLayout.SOUTH);

		// windowClosing listeners run before the EXIT_ON_CLOSE exit, so player.close is reached
		// while the window closes.
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		this.setSize(new Dimension(640, 480));

		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent we) {
				log.info("Not DISPLAYABLE. Destroy SideScroller");
				player.close();
			}
		});
	}

	public static void main(String[] args) {
		// the player takes its output device from the facade's model, so the facade comes first
		SSFacade.getInstance().init(SSConfiguration.getTIR3Configuration("."));
		SoundTest vt = new SoundTest();

		vt.setVisible(true);
	}

	@Override
	public void playerStatusUpdated(SoundPlayer.State state) {
		if (state == SoundPlayer.State.INITED) {
			// The path is fixed. Its existence is only logged, and open is called even when the
			// file is missing.
			File file = new File("c:\\test2.mp3");
			log.info("file exists = " + file.exists());
			player.open(file);
		}
	}

}
