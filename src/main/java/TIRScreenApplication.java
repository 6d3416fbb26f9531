/**
 * Starts the program by creating a TestFrame and making it visible.
 */
public class TIRScreenApplication {
	public static void main(String[] args) {
		TestFrame screen = new TestFrame();		
		screen.setVisible(true);	
	}
}
