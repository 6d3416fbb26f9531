/*
 * Builds a window that ends the program when closed, puts a ScreenPanel in the centre of its
 * content pane, and sizes itself with pack to the panel's preferred layout.
 */
import com.cyveria.tir5.mainscreen.ScreenPanel;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.JFrame;

public class TestFrame extends JFrame {
	public TestFrame() {
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		Container cn = getContentPane();
		cn.setLayout(new BorderLayout());
		ScreenPanel layer = new ScreenPanel(null);
		
		cn.add(layer, BorderLayout.CENTER);
		
		pack();	
		setMinimumSize(getMinimumSize());
	}
}
