/*
 * Builds the application's main window around the SSFacade singleton and runs its dialogs. The
 * constructor loads the folder configuration and starts the facade, blocking until it reports
 * itself initialized. It then registers the sheet-music, pitch and black-screen views and the
 * scoring and protocol extensions, builds the menus and shows the frame; init() must be called
 * after it to start protocol enforcement and open the first dialog. A song is opened by copying
 * its folder into the user directory and firing an open on the facade. Importing a MIDI file
 * briefly swaps the facade's accompaniment file to compute a maximum score, then restores it. The
 * TIR5Model held here and the facade's SSModel are kept in step, and numbered properties on each
 * drive menu state, view choice and dialogs.
 */
package com.cyveria.tir5.mainscreen;

import com.cyveria.singsong.cat.CATConfiguration;
import com.cyveria.singsong.cat.CATModel;
import com.cyveria.singsong.cat.notesheetview.FontChooserDialog;
import com.cyveria.singsong.cat.notesheetview.SheetMusicView;
import com.cyveria.singsong.cat.pitchview.PWFontChooserDialog;
import com.cyveria.singsong.cat.pitchview.PitchView;
import com.cyveria.sound.SoundPlayerFactory;
import com.cyveria.tir5.db.DBSong;
import com.cyveria.tir5.db.TIR5Database;
import com.cyveria.tir5.diagrams.DiagramModule;
import com.cyveria.tir5.dictionary.Dictionary;
import com.cyveria.tir5.intro.AboutDialog;
import com.cyveria.tir5.intro.HelpVideoDialog;
import com.cyveria.tir5.parentsettings.ParentSettingsDialog;
import com.cyveria.tir5.protocol.ProtocolEnforcement;
import com.cyveria.tir5.protocol.ProtocolEvent;
import com.cyveria.tir5.protocol.ProtocolEventListener;
import com.cyveria.tir5.selectsongdialog.Song;
import com.cyveria.tir5.splashscreen.SplashScreenDialog;
import com.cyveria.tir5.ssb.FakeSSB;
import com.cyveria.tir5.vocalrange.MicrophoneDialog;
import com.cyveria.tir5.vocalrange.VocalRangeDialog;
import com.cyveria.tir5.volumecontroldialog.VolumeDialog;
import com.cyveria.tir5.warmupdialog.RepeatNextDialog;
import com.cyveria.tir5.warmupdialog.WarmUpDialog;
import com.cyveria.tir5.wizard.AnalogConnectionScreen;
import com.cyveria.tir5.wizard.AudioDeviceListener;
import com.cyveria.tir5.wizard.BuildInMicrophoneDialog;
import com.cyveria.tir5.wizard.ConnectionScreen;
import com.cyveria.tir5.wizard.PlayBackDialog;
import com.cyveria.tir5.wizard.SelectDeviceScreen;
import com.cyveria.tir5.wizard.SelectVocalRangeDialog;
import com.cyveria.websingingtutor.dataobject.MIDIInstrument;
import com.cyveria.websingingtutor.dataobject.Note;
import com.cyveria.websingingtutor.dataobject.RecognizedData;
import com.cyveria.websingingtutor.extend.SingSongViewListener;
import com.cyveria.websingingtutor.lib.NativeLib;
import com.cyveria.websingingtutor.lib.SSConfiguration;
import com.cyveria.websingingtutor.lib.SSDestroyListener;
import com.cyveria.websingingtutor.lib.SSEvents;
import com.cyveria.websingingtutor.lib.SSFacade;
import com.cyveria.websingingtutor.lib.SSFacadeListener;
import com.cyveria.websingingtutor.lib.SSModel;
import com.cyveria.websingingtutor.lib.listeners.SongPropertyListener;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Listens to the facade's SSModel for the properties handled in propertyChanged (59 and 17),
 * besides owning the main frame and its menus.
 */
public class TIR5Facade implements SongPropertyListener
{
	/**
	 * Opened by the "Buy Now" help item only when productVersion is BASIC, where that item is
	 * relabelled "Upgrade to Pro".
	 */
	private static final String UPGRADE_TO_PRO_REFERENCE = "http://www.vendor.example/sc5-pro.html";
	/**
	 * Opened by the help-menu purchase item when productVersion is LITE, and by the startup
	 * prompt's "Learn about Basic and Pro" choice.
	 */
	private static final String BUY_NOW_REFERENCE = "http://vendor.example/products.html";


	/**
	 * Product tier; productVersion below picks which purchase and import menus are built and
	 * whether the startup purchase prompt appears.
	 */
	public static enum Version {LITE, BASIC, PRO};

	private static final Log log = LogFactory.getLog(TIR5Facade.class);

	private static final boolean showFakeSSB = true;
	private static final boolean useQTPlayer = true;

	/**
	 * LITE adds both purchase entries and the startup prompt, BASIC adds only the relabelled
	 * upgrade item, and PRO adds the Import Songs menu and no purchase entries.
	 */
	public static final Version productVersion = Version.LITE; // Should be PRO, BASIC or LITE

	public static final String build = "5.05";

	/**
	 * Taken from SSFacade.getInstance(), so every part of the program that asks for the instance
	 * shares this same facade.
	 */
	protected SSFacade ssfacade;

	protected ScreenPanel mainPanel;
	protected JFrame mainFrame = new JFrame(ProjectProperties.getInstance().getProjectTitle());
	/**
	 * The song-selection dialog currently in use; showSelectSongDialog() disposes and replaces it,
	 * while showSelectSongDialog(int) reuses it when present.
	 */
	JDialog ssbView = null;

	protected TIR5Model model;
	protected DiagramModule diagramModule;
	private Dictionary dictionary;


	/**
	 * View rotation order, whose head is the current view; only "SMV" and "GV" are added, so
	 * "blackScreen" is registered with the facade but never rotated to.
	 */
	protected List<String> views = new LinkedList<String>();
	protected ProtocolEnforcement protocolEnforcement;
	private List<Song> songs = new ArrayList<Song>();

	/**
	 * Set to true by nextView() when the current view is "SSV"; showWordBoxes starts false for the
	 * same reason.
	 */
	protected boolean showPitchBoxes = true;
	protected boolean showWordBoxes = false;

	private JMenuBar menuBar;
	private JMenu settingsMenu;
	private JMenu helpMenu;
	/**
	 * Held as a plain Object and driven by reflection (checkForUpdates and installJars); when it
	 * is null the update menu item does nothing and destroy() skips installing.
	 */
	private Object updater;
	private JMenu importMenu;
	/**
	 * Shared across calls of showImportSongDialog so that the chooser reopens in songsImportDir,
	 * the folder of the last chosen file.
	 */
	private JFileChooser chooser = new JFileChooser();
	private File songsImportDir;
	/**
	 * Created on the first USB connection screen and then kept, so it is added to the facade's
	 * model only once.
	 */
	AudioDeviceListener audioDeviceListener;
	private PitchView pitchView;

	/**
	 * Runs none of the main constructor, so model, ssfacade, menus and views stay unset; only
	 * field initializers such as mainFrame and chooser run.
	 */
	public TIR5Facade (Object testing)
	{
	}

	/**
	 * Order matters here: the folder configuration must exist before the facade is configured from
	 * it, the facade must be initialized before views and extensions are registered, and
	 * protocolEnforcement and the menus must exist before the frame is shown and the startup
	 * dialogs run.
	 */
	public TIR5Facade()
	{
		System.out.println("Singing Coach build " + build);
		
		FolderConfig folderConfig = getFolderConfig();
		model = new TIR5Model(folderConfig);
		
		try
        {
	        // A relative File resolves against the process working directory, so the canonical
	        // parent of "a" is that directory; the file itself need not exist.
	        model.setProperty(null, 1, new File("a").getCanonicalFile()
			            .getParentFile());
        }
        catch (IOException ex)
        {
	        log.error("Cannot obtain working dir", ex);
        }
		
		// Property 19 holds the FolderConfig; later code reads the user, installation and songs
		// directories back from it.
		model.setProperty(null, 19, folderConfig);

		ssfacade = SSFacade.getInstance();
		// The user directory is passed with a trailing separator appended, so the facade can build
		// file names by plain concatenation.
		SSConfiguration ssconfig = SSConfiguration.getTIRConfiguration(
				folderConfig.getDirectory("LHSS_USER_DIR") + File.separator);
		ssconfig.setSampleFileEncodingFormat(SSConfiguration.Format.OGG);
		ssconfig.setSingingRecornizingEnabled(true);
		// Lock used to block the constructor until the facade's init finishes; the callback below
		// notifies it while the facade is not yet inited.
		final Object initializationWaiter = new Object();
		ssfacade.addInitializationListener(new SSFacadeListener()
		{
			public void singSongInitialized()
			{
				while(!ssfacade.isInited())
				{
					synchronized (initializationWaiter)
					{
						initializationWaiter.notifyAll();
					}
				}
			}
		}
		);

		ssfacade.init(ssconfig);

		synchronized (initializationWaiter)
		{
			// The loop re-checks isInited, so the constructor neither waits when init finished
			// before this point nor carries on after a spurious wakeup; an interrupt is swallowed
			// and the wait resumes.
			while (!ssfacade.isInited())
			{
				try
				{
					initializationWaiter.wait();
				}
				catch (InterruptedException ex)
				{
				}
			}
		}

		// Keeps the TIR5Model and the facade's SSModel in step; the instance is not stored.
		new TIR5AndSSModelBridge(ssfacade.getModel(), model);
		ssfacade.getModel().addListener(this);
		// On facade destruction, saves volume settings to VolumeSettings.xml in the user
		// directory, releases the sound player, detaches this listener and shuts down the
		// TIR5Model. Inside beforeDestroy, model is the SSModel parameter, so
		// TIR5Facade.this.model is needed for the TIR5Model.
		ssfacade.addDestroyListener(new SSDestroyListener() {
			public void beforeDestroy(SSModel model, SSFacade facade) 
			{
				String configDir = ((FolderConfig)getModel().getProperty(19)).getDirectory("LHSS_USER_DIR").getAbsolutePath();
				if (!configDir.endsWith(File.separator))
					configDir += File.separator;
				PersistVolumeSettings.saveVolumesFile(model, new File(configDir, "VolumeSettings.xml"));
				SoundPlayerFactory.destroyPlayer();
				model.removeListener(TIR5Facade.this);
				TIR5Facade.this.model.shutdown();
			}
			public void afterDestroyed() 
			{
			}
		});

		// Property 20, which openSong sets to the song name, is forwarded to the sheet-music view
		// as its property 7.
		final SheetMusicView sheetMusicView = new SheetMusicView();
		model.addTIR5ModelListener(new TIR5PropertyListener() {
			public void propertyChanged(TIR5Model model, int name, Object value) 
			{
				if (name == 20)
					sheetMusicView.catPropertyChanged(7, value);
			}
		});
		// A click on a lyric shows its definition when the open song has a dictionary.
		dictionary = new Dictionary(this);
		sheetMusicView.addSingSongViewListener(new SingSongViewListener()
		{
			public void lyricsClicked(String lyricsText, Point point)
			{
				// Property 60 holds the word set that openSong loads from the song's dictionary,
				// or an empty set when there is none, so clicks on songs without a dictionary are
				// ignored.
				if (lyricsText != null && !((Set<?>) ssfacade.getModel().getProperty(60)).isEmpty())
					dictionary.showDefinition(lyricsText);
			}
		});
		ssfacade.registerView("SMV", sheetMusicView);
		views.add("SMV");

		pitchView = new PitchView();
		CATModel catModel = new CATModel();
		catModel.applyConfiguration(CATConfiguration.getDefaultConfiguration());
		pitchView.init(catModel);
		ssfacade.registerView("GV", pitchView);
		views.add("GV");

    // Selected first so the central area shows the black screen until a song is opened; views
    // still lists "SMV" at its head at this point.
    ssfacade.registerView("blackScreen", new BlackScreenView());
		selectView("blackScreen");

		BeatScoresCalculator calculator = new BeatScoresCalculator();
		calculator.init(model);
		ssfacade.registerExtension(calculator);

		TopScoresManager topScoresManager = new TopScoresManager(model);
		ssfacade.registerExtension(topScoresManager);
		
		protocolEnforcement = new ProtocolEnforcement(this);  
		ssfacade.registerExtension(protocolEnforcement);
		
		// Help and Settings are disabled while a song is playing or recording or when all controls
		// are disabled, and enabled again when stopped or when no song is open. The listener uses
		// mainPanel, so mainPanel has to be set before any protocol event arrives.
		protocolEnforcement.addProtocolListener( new ProtocolEventListener() 
		{
			public void handleProtocolEvent(ProtocolEvent e) 
			{
				if(e.getEventType() == ProtocolEvent.ProtocolEventType.STATE_MODE_CHANGED)
				{
					mainPanel.repaint();	
					if (e.getParameters()[0] == ProtocolEnforcement.ProtocolState.NO_SONGS_OPENED)
					{
						helpMenu.setEnabled(true);
						settingsMenu.setEnabled(true);
					}
					if (e.getParameters()[0] == ProtocolEnforcement.ProtocolState.STOPPED)
					{
						helpMenu.setEnabled(true);
						settingsMenu.setEnabled(true);
					}
					if (e.getParameters()[0] == ProtocolEnforcement.ProtocolState.PLAYING)
					{
						helpMenu.setEnabled(false);
						settingsMenu.setEnabled(false);
					}
					if (e.getParameters()[0] == ProtocolEnforcement.ProtocolState.RECORDING)
					{
						helpMenu.setEnabled(false);
						settingsMenu.setEnabled(false);
					}
				}

				if (e.getEventType() == ProtocolEvent.ProtocolEventType.DISABLE_ALL)
				{
					helpMenu.setEnabled(false);
					settingsMenu.setEnabled(false);
				}
			}
		});
				
		// The panel wraps the facade's visual component, so the views registered above appear in
		// the centre of the frame.
		mainPanel = new ScreenPanel(this);
		mainPanel.setCentralComponent(ssfacade.getVisualComponent());		

		mainPanel.initSSExtensions(ssfacade);

		if (ProjectProperties.getInstance().getApplicationIcon() != null)
			mainFrame.setIconImage(new ImageIcon(ProjectProperties.getInstance().getApplicationIcon()).getImage());

		
		// The frame starts at 1024x768 and cannot shrink below it, then is maximized further down
		// before it is shown.
		mainFrame.setSize(1024, 768);	
		mainFrame.setMinimumSize(new Dimension(1024, 768));

		mainFrame.getContentPane().add(mainPanel);
		mainFrame.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				// Closing the window goes through destroy(), which ends the process, instead of
				// only hiding the frame.
				destroy();
			}
		});

		menuBar = new JMenuBar();

		settingsMenu = new JMenu("Settings");		
		JMenuItem parentSettingsItem = new JMenuItem("Student Setup");
		parentSettingsItem.addActionListener( new ActionListener()
		{

			public void actionPerformed(ActionEvent e) 
			{
				// After the setup dialog closes, the model is asked to update the level.
				new ParentSettingsDialog(TIR5Facade.this).setVisible(true);
				getProtocolEnforcement();
				model.tryUpdateLevel();				
			}
		});


		JMenuItem determineVRItem = new JMenuItem("Determine VR");		
		determineVRItem.addActionListener( new ActionListener()
		{

			public void actionPerformed(ActionEvent e) 
			{
				vocalRangeSetup();
			}
		});


		JMenuItem volumeSettingsItem = new JMenuItem("Volume Settings");
		volumeSettingsItem.addActionListener( new ActionListener()
		{

			public void actionPerformed(ActionEvent e) 
			{
				// Registered as a facade extension before it is shown, which is how the dialog is
				// wired to the facade.
				VolumeDialog dialog = new VolumeDialog();
				ssfacade.registerExtension(dialog);
				centerFrame(dialog);
				dialog.setVisible(true);

			}
		});

		// The check mark is the inverse of property 34: it is ticked when 34 is FALSE, and a click
		// toggles 34, after which the listener further down redraws the tick.
		final JCheckBoxMenuItem showSplashDialogItem = new JCheckBoxMenuItem("Show Applause Popups");
		showSplashDialogItem.addActionListener(new ActionListener() 
		{		
			public void actionPerformed(ActionEvent e) 
			{
				boolean selected = (Boolean) model.getProperty(34);
				model.setProperty(null, 34, !selected);
			}
		});
		if (model.getProperty(34) == Boolean.FALSE)
			showSplashDialogItem.setSelected(true);

		// Visible only while property 35 is TRUE; a click sets it to FALSE, which hides the item
		// and makes init() open the warm-up dialog instead of the song list.
		final JMenuItem showWarmUpDialogItem = new JMenuItem("Give me back warmups");
		showWarmUpDialogItem.addActionListener( new ActionListener()
		{

			public void actionPerformed(ActionEvent e) 
			{
				model.setProperty(null, 35, false);
			}
		});
		if (model.getProperty(35) == Boolean.FALSE)
			showWarmUpDialogItem.setVisible(false);

		// Same scheme for property 37: a click sets it to FALSE, which hides the item and makes
		// the constructor run setupWizard() on the next start.
		final JMenuItem showSetupWizardItem = new JMenuItem("Give me back setup wizard");
		showSetupWizardItem.addActionListener( new ActionListener()
		{

			public void actionPerformed(ActionEvent e) 
			{
				model.setProperty(null, 37, false);
			}
		});
		if (model.getProperty(37) == Boolean.FALSE)
			showSetupWizardItem.setVisible(false);


		JMenuItem runSetupWizardItem = new JMenuItem("Mic Setup Wizard");
		runSetupWizardItem.addActionListener( new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				setupWizard();
			}
		});

		JMenuItem runWarmupsItem = new JMenuItem("Link Warm Ups");
		runWarmupsItem.addActionListener( new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				// Sets property 36 to 1, then opens the first warm-up, resolving its song folder
				// against the installed songs directory.
				getModel().setProperty(null, 36, 1);
				openSong(TIR5Facade.this.getModel().getWarmUps()[0].toSong(getSongsDir()));				
			}
		});
		
		JMenuItem exitItem = new JMenuItem("Exit application");		
		exitItem.addActionListener( new ActionListener()
		{

			public void actionPerformed(ActionEvent e) 
			{
				destroy();
			}
		});

		// Keeps the three menu items in step with properties 34, 35 and 37. The comparisons use
		// identity with Boolean.TRUE, so FALSE and null both count as off.
		model.addTIR5ModelListener(new TIR5PropertyListener()
		{
			public void propertyChanged(TIR5Model model, int name,	Object value)
			{
				if (name == 34)
				{
					if (value == Boolean.TRUE)
						showSplashDialogItem.setSelected(false);
					else
						showSplashDialogItem.setSelected(true);
				}
				else if (name == 35)
				{
					if (value == Boolean.TRUE)
						showWarmUpDialogItem.setVisible(true);
					else
						showWarmUpDialogItem.setVisible(false);
				}
				else if (name == 37)
				{
					if (value == Boolean.TRUE)
						showSetupWizardItem.setVisible(true);
					else
						showSetupWizardItem.setVisible(false);
				}
			}
		});

		settingsMenu.add(parentSettingsItem);
		settingsMenu.add(volumeSettingsItem);
		settingsMenu.add(runSetupWizardItem);
		settingsMenu.add(determineVRItem);
		settingsMenu.add(runWarmupsItem);
		settingsMenu.add(showSplashDialogItem);
		settingsMenu.add(showWarmUpDialogItem);
		settingsMenu.add(showSetupWizardItem);
		settingsMenu.add(exitItem);
		
		
		// A JMenu with no items fires no action, so a mouse click on the menu title opens the
		// import chooser directly.
		importMenu = new JMenu("Import Songs");
		importMenu.addMouseListener(new MouseAdapter() {
			private final JFileChooser chooser = new JFileChooser();
			private File songsImportDir;
			@Override
			public void mouseClicked(MouseEvent e)
			{
				super.mouseClicked(e);
				showImportSongDialog();
			}
		});

		
		helpMenu = new JMenu("Help");
		JMenu tutorialsMenu = new JMenu("Tutorial");
		
		String[] tutorials = new String[]
		{
				"Introduction to Controls",
				"Lesson 1 - Student setup",
				"Lesson 2 - Determine Vocal Range",
				"Lesson 3 - How to Use Warm Ups",
				"Lesson 4 Part A - The Rehearsal",
				"Lesson 4 Part B - The Performance",
				"Lesson 5 - Unlocking Greyed Out Songs",
				"One Last Thing",
				"Full Lesson Overview Tutorial"
				
		};
		// The index in this array is the video number passed to HelpVideoDialog, so reordering the
		// titles changes which video each one plays.
		for (int i = 0; i < tutorials.length; i++)
		{
			JMenuItem lessonItem = new JMenuItem(tutorials[i]);
			final int videoNumber = i;
			final String videoTitle = tutorials[i];
			lessonItem.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e)
				{
					// Mac systems play the file through playFile; every other system gets the
					// in-app dialog.
					if (System.getProperty("os.name").toLowerCase().contains("mac"))
						HelpVideoDialog.playFile(TIR5Facade.this, videoNumber, videoTitle);
					else
						HelpVideoDialog.showDialog(TIR5Facade.this, videoNumber, videoTitle);
				}
			});
			tutorialsMenu.add(lessonItem);
		}
		
		JMenuItem runAllItem = new JMenuItem("Run all tutorials");

		JMenuItem updateItem = new JMenuItem("Check for updates");
		updateItem.addActionListener( new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				// Only acts once setUpdater has supplied an updater; the notification's Continue
				// button starts the actual check.
				if(updater != null)
				{
					showConnectionNotification();
				}
			}
		});

		JMenuItem aboutItem = new JMenuItem("About");
		aboutItem.addActionListener( new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				showAboutDialog();
			}
		});
		
		JMenuItem midiImportHelp = new JMenuItem("Song (MIDI) Import Help");
		midiImportHelp.addActionListener( new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				try
				{
					Desktop.getDesktop().browse(new URI("http://www.vendor.example/midi.html"));
				}
				catch (IOException ex)
				{
					log.error(ex);
				}
				catch (URISyntaxException ex)
				{
					log.error(ex);
				}
			}
		});
		
		JMenuItem midiSearchHelp = new JMenuItem("Searching for Songs ( MIDI files)");
		midiSearchHelp.addActionListener( new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				try
				{
					Desktop.getDesktop().browse(new URI("http://www.vendor.example/midi.html#songsearch"));
				}
				catch (IOException ex)
				{
					log.error(ex);
				}
				catch (URISyntaxException ex)
				{
					log.error(ex);
				}
			}
		});
		
		JMenuItem faqHelp = new JMenuItem("FAQ");
		faqHelp.addActionListener( new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				try
				{
					Desktop.getDesktop().browse(new URI("http://www.vendor.example/midi.html#faq"));
				}
				catch (IOException ex)
				{
					log.error(ex);
				}
				catch (URISyntaxException ex)
				{
					log.error(ex);
				}
			}
		});		
		
		JMenuItem upgradeMenuItem = new JMenuItem("Buy Now");
		// PRO leaves uri empty, but the item is only added to the menu for LITE and BASIC, so that
		// branch is never reached from the menu.
		if (productVersion == Version.BASIC)
			upgradeMenuItem.setText("Upgrade to Pro");
		upgradeMenuItem.addActionListener( new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				try
				{
					String uri = "";
					if (productVersion == Version.LITE)
					{
						uri = BUY_NOW_REFERENCE;
					}
					else if(productVersion == Version.BASIC)
					{
						uri = UPGRADE_TO_PRO_REFERENCE; 
					}
					Desktop.getDesktop().browse(new URI(uri));
				}
				catch (IOException ex)
				{
					log.error(ex);
				}
				catch (URISyntaxException ex)
				{
					log.error(ex);
				}
			}
		});


		helpMenu.add(tutorialsMenu);
		helpMenu.add(midiImportHelp);
		helpMenu.add(midiSearchHelp);
		helpMenu.add(faqHelp);
	if( productVersion == Version.LITE || productVersion == Version.BASIC)
		helpMenu.add(upgradeMenuItem);
		helpMenu.add(aboutItem);


		menuBar.add(settingsMenu);
		// Only PRO builds can import MIDI songs from the menu bar; the other tiers never see
		// importMenu.
		if (productVersion == Version.PRO)
			menuBar.add(importMenu);
		menuBar.add(helpMenu);

		JMenu upgradeMenu = new JMenu("Buy Now");
		upgradeMenu.addMouseListener( new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e) 
			{
				try
				{
					Desktop.getDesktop().browse(new URI("http://vendor.example/products.html"));
				}
				catch (IOException ex)
				{
					log.error(ex);
				}
				catch (URISyntaxException ex)
				{
					log.error(ex);
				}
			}
		});
		// LITE also gets a top-level purchase menu, opened by a mouse click on its title like
		// importMenu.
		if( productVersion == Version.LITE)
			menuBar.add(upgradeMenu);
		mainFrame.setJMenuBar(menuBar);


		mainFrame.setExtendedState(JFrame.MAXIMIZED_BOTH);
				
		// The timer is scheduled before setVisible, so the splash is disposed after 3000 ms even
		// if showing it blocks the constructor.
		final SplashScreenDialog splashScreenDialog = new SplashScreenDialog(this);
		Timer timer = new Timer();
		timer.schedule(new TimerTask()
		{
			
			public void run()
			{
				splashScreenDialog.dispose();
			}
		}, 3000);
		splashScreenDialog.setVisible(true);
					
		mainFrame.setVisible(true);
		
		// Installed on the global focus manager, so these shortcuts work in any focused window.
		// Ctrl+F opens the sheet-music font chooser and Ctrl+G the pitch-view font chooser.
		// Modifiers must equal CTRL_MASK exactly, so Ctrl+Shift+F does nothing, and returning
		// false lets every key still reach its normal target.
		KeyEventDispatcher quizKeyDispatcher = new KeyEventDispatcher()
      {
      	public boolean dispatchKeyEvent(KeyEvent e)
      	{
      			if (e.getID() == KeyEvent.KEY_PRESSED)
      			{
      				if (e.getModifiers() == KeyEvent.CTRL_MASK && e.getKeyCode() == KeyEvent.VK_F)
      				{
      					FontChooserDialog dialog = new FontChooserDialog(mainFrame); 
      					dialog.setVisible(true);
      				}
      				if(e.getModifiers() == KeyEvent.CTRL_MASK && e.getKeyCode() == KeyEvent.VK_G)
      				{
      					PWFontChooserDialog dialog = new PWFontChooserDialog(mainFrame);
      					dialog.setVisible(true);
      				}
      			}
      		return false;
      	}
      };
      KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(quizKeyDispatcher);
		

      String configDir = ((FolderConfig)getModel().
			          getProperty(19)).getDirectory("LHSS_USER_DIR").getAbsolutePath();
      if (!configDir.endsWith(File.separator))
      	configDir += File.separator;
      
      // Picks the instrument whose name is "Flute" for property 46; if there is none, 46 is left
      // as the facade had it.
      List<MIDIInstrument> instruments = ssfacade.getMidiInstruments();
      for (MIDIInstrument instrument : instruments)
      {
      	if (instrument.toString().equals("Flute"))
      		ssfacade.getModel().setProperty(null, 46, instrument);
      }

    	File volumesFile = new File (configDir, "VolumeSettings.xml");
    	log.debug(volumesFile.getAbsolutePath());
    	// Property 47 is reset to false before the saved volume settings are read, so a volume
    	// file that sets it can still override this default.
    	ssfacade.getModel().setProperty(null, 47, false);
    	if (volumesFile.exists())
    	{
    		PersistVolumeSettings.parseVolumesFile(ssfacade.getModel(), volumesFile);
    	}

	// The wizard and vocal-range prompts run before the constructor returns, so they precede the
	// song or warm-up dialog opened by init().
	if (model.getProperty(37) == Boolean.FALSE)
    	  setupWizard();
		
		if (model.getProperty(38) == Boolean.FALSE)
		{
			SelectVocalRangeDialog dialog = new SelectVocalRangeDialog(TIR5Facade.this);
  		dialog.setLocationRelativeTo(mainFrame);
  		dialog.setVisible(true);
		}
		
		boolean firstTime = false;
		
		if (model.getProperty(31) == null || 
				((String)model.getProperty(31)).length() == 0)
		{
			firstTime = true;
		}
		
		// Free-tier reminder on every start. The options are passed as {notNow, learnMore}, so a
		// result of 1 means the second button was chosen; closing the dialog returns -1 and opens
		// nothing.
		if (productVersion == Version.LITE)
		{
  		String message = "<html><font size=\"6\">We hope you like the free, Trial Version of SingingCoach. <br>Our Basic Version has an expanded song library of 20 songs and our Pro Version allows you <br>to add virtually any song in the world to Singing Coach. Click below to learn more.</font></html>";
      String notNow = "<html><font size=\"6\">Not Now</font></html>";
      String learnMore = "<html><font size=\"6\">Learn about Basic and Pro</font><html>";
      String[] options = {notNow, learnMore  };
      int result = JOptionPane.showOptionDialog(mainFrame, message, "Buy full version!",
             JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE,
             null, options, learnMore);
      if (result == 1)
      {
  			try 
  			{ Desktop.getDesktop().browse(new URL(BUY_NOW_REFERENCE).toURI());
  			} 
  			catch (Exception e)
  			{ 
  				e.printStackTrace();
  			}
      }
			
		}
	}

	/**
	 * Starts protocol enforcement, then offers the warm-ups (while 35 is FALSE) or the song
	 * selection. Call it after the constructor, as main does.
	 */
	public void init()
	{
		protocolEnforcement.start();
		if (model.getProperty(35) == Boolean.FALSE)
			showWarmUpDialog();
		else
			showSelectSongDialog();
	}
	
	/**
	 * Property 14 records the view only when the facade accepts the name, so an unregistered name
	 * leaves both the display and the property unchanged.
	 */
	protected void selectView(String view)
	{
		if (ssfacade.selectView(view))
			model.setProperty(null, 14, view);
	}
	
	public static void main(String[] args)
	{
		TIR5Facade facade = new TIR5Facade();
		facade.init();
	}

	/**
	 * Centres the window over the frame, or over the screen while the frame still has zero size.
	 * For example, a 400x300 window over a 1024x768 frame at (0,0) goes to (312,234).
	 */
	public void centerFrame(Window window)
	{
		if (mainFrame.getWidth() == 0 || mainFrame.getHeight() == 0)
		{
			window.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - window.getWidth()) / 2,
					(Toolkit.getDefaultToolkit().getScreenSize().height - window.getHeight()) / 2);
		}
		else
		{
			int x = (mainFrame.getWidth() - window.getWidth()) / 2;
			int y = (mainFrame.getHeight() - window.getHeight()) / 2;
			window.setLocation(mainFrame.getLocation().x + x, mainFrame.getLocation().y + y);
		}
	}
	
	/**
	 * Same arithmetic as centerFrame, but returns the top-left point for a window of the given
	 * size without moving anything.
	 */
	public Point getWindowPosition(int width, int height)
	{
		if (mainFrame.getWidth() == 0 || mainFrame.getHeight() == 0)
		{
			return new Point((Toolkit.getDefaultToolkit().getScreenSize().width - width) / 2,
					(Toolkit.getDefaultToolkit().getScreenSize().height - height) / 2);
		}
		else
		{
			int x = (mainFrame.getWidth() - width) / 2;
			int y = (mainFrame.getHeight() - height) / 2;
			return new Point(mainFrame.getLocation().x + x, mainFrame.getLocation().y + y);
		}
	}

	/**
	 * Runs the MIDI file through the facade to measure it. The current accompaniment in the temp
	 * directory (property 4) is moved aside to "_accomp_new.mid", the MIDI file is copied in its
	 * place and opened, then copied into a new folder under the import directory. A database row
	 * is added with complexity 3 and the computed maximum score. The finally block removes the
	 * copy, restores the old accompaniment and reopens it, even when the import fails. Returns
	 * false on any exception.
	 */
	public boolean importSong(File midiFile)
	{
		File sampleFile = null;
		File sampleOld = null;
		try
		{
			String acompName = "accomp_new.mid";
			sampleOld = new File((String) ssfacade.getModel().getProperty(4), "_" + acompName);
			// A leftover backup from an earlier import is removed first, so that the rename below
			// can take its name.
			if (sampleOld.exists())
			{
				sampleOld.delete();
			}
			sampleFile = NativeLib.getAudioFile(
			(String) ssfacade.getModel().getProperty(4),
				"accomp_new");
			log.info("sample file" + (String) ssfacade.getModel().getProperty(4) + acompName);
			if (sampleFile == null)
			{
				sampleFile = new File((String) ssfacade.getModel().getProperty(4) + acompName);
			}

			log.info("sampleFile " + sampleFile.getAbsolutePath());
			log.info("importedFile " + midiFile.getAbsolutePath());

			if (sampleFile != null)
				sampleFile.renameTo(sampleOld);
			if (midiFile != null)
			FileUtils.copyFile(midiFile, sampleFile);

			// Loads the imported MIDI file into the facade so that getAllNotes and the rhythm
			// property below describe that file.
			ssfacade.fireOpenSong(false);

			// Named after the file without its extension, e.g. "Song.mid" becomes folder "Song";
			// the chooser filter only admits .mid and .midi files, so a dot is present.
			String songDir = getImportSongDir() + File.separator  + midiFile.getName().substring(0, midiFile.getName().lastIndexOf('.'));
			String grade = "Level 0";
			File sub = new File(songDir);
			new File(getSongsDir() + File.separator + grade + File.separator + Song.SongComplexity.Imports)
				.setWritable(true);
			log.info("sub.mkdirs();=" + sub.mkdirs());
			File resFile = new File(sub, acompName);
			log.info("resFile.createNewFile();=" + resFile.createNewFile());

			FileUtils.copyFile(midiFile, resFile);

			//calculate max score
			Note[] notes = ssfacade.getModel().getAllNotes();
			// On the facade's model, property 1 is the rhythm; the ratio gives, for example, 0.75
			// for 3/4.
			SSEvents.Rythm timeSignatureRythm = (SSEvents.Rythm) ssfacade.getModel().getProperty(1);
			double timeSignature = (double) timeSignatureRythm.nominator() / timeSignatureRythm.denominator();
			// One HARD_MULTIPLIER weight per beat slot, 100000 slots, so the maximum score is
			// computed as if every beat were scored at the hard setting.
			double[] b = new double[100000];
			Arrays.fill(b, BeatScoresCalculator.HARD_MULTIPLIER);
			double maxScore = BeatScoresCalculator.getMaxScore(notes, timeSignature, b);
			log.info(sub + " - maxScore=" + maxScore + " b=" + b[0]);

			//add information to db
			FolderConfig folderConfig = (FolderConfig) model.getProperty(19);
			TIR5Database database = new TIR5Database(folderConfig);
			// Complexity code 3 is what songExist matches when it looks for an already imported
			// song of the same name.
			database.addSong(new DBSong(sub.getName(), 0, 3, maxScore));

			log.debug("loading done");
		}
		catch (Exception e)
		{
			log.error("ERROR!!!");
			e.printStackTrace();
			return false;
		}
		finally
		{
			log.info("sampleFile.getName()=" + sampleFile.getName());
			log.info("sampleOld.getName()=" + sampleOld.getName());
			if (sampleFile != null)
			{
				sampleFile.delete();
			}
			if (sampleOld != null && sampleOld.exists())
			{
				sampleOld.renameTo(sampleFile);
			}
			log.debug("open last song");
			// Reopens whatever the accompaniment file now holds, so the facade returns to the song
			// that was loaded before the import.
			ssfacade.fireOpenSong(false);
		}
		return true;
	}
	
	/**
	 * Installed songs sit at songs/grade/complexity/name under the installation directory,
	 * imported ones at SONGS/name under the user directory. A song "Scale" of grade "Level 1" and
	 * complexity Easy would map to .../SONGS/Level 1/Easy/Scale.
	 */
	private File getSongDir(Song song)
	{
		String src = null;
		if (song.getComplexity() != Song.SongComplexity.Imports)
			src = getSongsDir() + File.separator + song.getGrade() + File.separator + song.getComplexity().toString() + File.separator + song.getName();
		else
			src =  getImportSongDir() + File.separator + song.getName();
		return new File(src);
	}

	/**
	 * Clears the previous sample audio and dictionary, copies the song's folder into the user
	 * directory, then loads the dictionary and opens the song on a helper thread that is joined at
	 * once, so the call blocks until loading is done. It then records the song in the model and
	 * picks the view.
	 */
	public void openSong(Song song)
	{
		File sampleFile = NativeLib.getAudioFile(
			(String) ssfacade.getModel().getProperty(4),
			"sample");
		if (sampleFile != null)
			sampleFile.delete();
		// Another song's dictionary must not stay for this one.
		FileUtils.delete(new File((String) ssfacade.getModel().getProperty(4), "Dictionary"));

		if (song != null)
		{
			FolderConfig folderConfig = (FolderConfig) model.getProperty(19);
			FileUtils.copyAllContents(getSongDir(song), folderConfig.getDirectory("LHSS_USER_DIR"));
		}
		Thread songOpenThread = new Thread(new Runnable() 
		{			public void run() 
			{
				String audioTemp = (String)ssfacade.getModel().getProperty(4);
				File dictionaryDescription = new File(new File(audioTemp, "Dictionary"), "Dictionary.xml");
				// Property 60 is replaced on every open, with an empty set when the song has no
				// Dictionary.xml, so lyric clicks follow the song now open.
				if (!dictionaryDescription.exists())
					ssfacade.getModel().setProperty(TIR5Facade.this, 60, new HashSet());
				else
				{
					dictionary.load(dictionaryDescription);
					ssfacade.getModel().setProperty(TIR5Facade.this, 60, dictionary.getWords());
				}
				
				ssfacade.fireOpenSong(false);
				diagramModule = new DiagramModule(TIR5Facade.this);
				pitchView.fireVRFitResolution();
				log.debug("loading done");
			}
		}
		);
		songOpenThread.start();
		try
		{
			songOpenThread.join();
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		// Set after the open completes; the listener registered in the constructor forwards this
		// name to the sheet-music view.
		model.setProperty(null, 20, song.getName());

		model.setProperty(null, 23, song.getComplexity());
		model.setProperty(null, 28, song.getId());
		model.setProperty(null, 22, song.getMaxScore());
		model.setScore(0);
		
		// Warm-ups (by grade name or complexity) show the pitch view with both property 47 and
		// property 29 true; other songs show sheet music with both false.
		if (song.getGrade().equals("Warm Up") || song.getComplexity() == Song.SongComplexity.Warmup)
		{
			setCurrentView("GV");
			ssfacade.getModel().setProperty(null, 47, true);
			model.setProperty(null, 29, true);
		}
		else
		{
			setCurrentView("SMV");
			ssfacade.getModel().setProperty(null, 47, false);
			model.setProperty(null, 29, false);
		}

		protocolEnforcement.songOpened();
		mainFrame.validate();
		mainFrame.repaint();
	}

	public TIR5Model getModel()
	{
		return model;
	}

	public JFrame getMainFrame()
	{
		return mainFrame;
	}
	
	/**
	 * Moves the head of the rotation to the tail and selects the new head, e.g. [SMV, GV] becomes
	 * [GV, SMV] and GV is shown.
	 */
	public void nextView()
	{
		synchronized (views)
		{
			String currentView = views.get(0);
			views.remove(0);
			views.add(currentView);
			selectView(views.get(0));
		}
		if (getCurrentView() == "SSV")
		{
			showPitchBoxes = true;
			showWordBoxes = true;
		}
	}
	
	/**
	 * Rotates the list until its head is the given view, then selects it. The view must be one of
	 * the names in views, or the loop never ends.
	 */
	private void setCurrentView(String view)
	{
		synchronized (views)
		{
			while (!views.get(0).equals(view))
			{
				String currentView = views.get(0);
				views.remove(0);
				views.add(currentView);
			}
			selectView(views.get(0));
		}
	}
	
	/**
	 * Returns the rotation head, which at startup is "SMV" even though the facade shows
	 * "blackScreen", as that view is not in the list.
	 */
	public String getCurrentView()
	{
		return views.get(0);
	}
	
	/**
	 * Tries ./folderconfig.xml, then the OS-specific file (mac or win) in the working directory,
	 * then in its parent. If the chosen file cannot be read, it logs, waits 30 seconds and exits
	 * with status -1.
	 */
	protected FolderConfig getFolderConfig()
	{
		FolderConfig config = new FolderConfig();
		File folderconfig = new File("./folderconfig.xml");
		if (!folderconfig.exists())
		{
			String fcName = System.getProperty("os.name").toLowerCase().indexOf("mac") > -1 ?
				"folderconfigmac.xml" : "folderconfigwin.xml";  
			folderconfig = new File(fcName);
			if (! folderconfig.exists())
				folderconfig = new File("../" + fcName);
		}
		try
		{
			FileInputStream fis = new FileInputStream(folderconfig);
			config.init(fis);
			fis.close();
		}
		catch (Exception e)
		{
			log.fatal("Cannot read " + folderconfig.getAbsolutePath() + " Program will exit", e);
			try
        {
	        Thread.currentThread().sleep(30000);
        }
        catch (InterruptedException ex)
        {
        }
			
			System.exit(-1);
		}
		return config;
	}
	
	public void showSelectSongDialog()
	{
		// Built anew each time, so it shows the latest scores and the current play mode's locks.
		if (ssbView != null)
			ssbView.dispose();
		ssbView = new FakeSSB(this);
		centerFrame(ssbView);
		ssbView.setVisible(true);
	}
	
	//	Activate the given tab of the song dialog
	public void showSelectSongDialog(int activeTab)
	{
		if (ssbView == null)
		{
			ssbView = new FakeSSB(this);
			((FakeSSB)ssbView).setActiveTab(activeTab);
		}
		else
		{
			((FakeSSB)ssbView).updateImportsTab();
			((FakeSSB)ssbView).setActiveTab(activeTab);
		}
		centerFrame(ssbView);
		ssbView.setVisible(true);
	}
	
	public void showWarmUpDialog()
	{
		JDialog view = new WarmUpDialog(this);
		centerFrame(view);
		view.setVisible(true);		
	}

	public void showRepeatNextDialog(int currentWarmUp)
	{
		JDialog view = new RepeatNextDialog(this, currentWarmUp);
		centerFrame(view);
		view.setVisible(true);		
	}

	/**
	 * The object must expose checkForUpdates(Boolean) and installJars(), which are looked up by
	 * reflection when they are used.
	 */
	public void setUpdater(Object updater)
	{
		this.updater = updater;
	}

	/**
	 * The local dialog is modal, so setVisible blocks until Yes or No hides it. The result is true
	 * only after Yes; closing the window with its frame control leaves it false.
	 */
	public boolean askUpdatesPermission()
	{
		class AskPermissionDialog extends JDialog
		{
			boolean downloadUpdates = false;

			public AskPermissionDialog()
			{
				setModal(true);
				setResizable(false);
				getContentPane().setLayout(new GridBagLayout());
				getContentPane().add(new JLabel("Updates are available, would you like to download them?"),
						new GridBagConstraints(0, 0, 2, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
								new Insets(10, 10, 10, 10), 0, 0));
				JButton yesButton = new JButton("Yes");
				yesButton.setFocusable(false);
				yesButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e)
					{
						downloadUpdates = true;
						AskPermissionDialog.this.setVisible(false);
					}
				});
				JButton noButton = new JButton("No");
				noButton.setFocusable(false);
				noButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e)
					{
						AskPermissionDialog.this.setVisible(false);
					}
				});
				getContentPane().add(yesButton,
						new GridBagConstraints(0, 1, 1, 1, .5, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
								new Insets(0, 0, 5, 10), 0, 0));
				getContentPane().add(noButton,
						new GridBagConstraints(1, 1, 1, 1, .5, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
								new Insets(0, 10, 5, 0), 0, 0));
				pack();
				setLocationRelativeTo(mainFrame);
			}
		};
		AskPermissionDialog dialog = new AskPermissionDialog();
		dialog.setVisible(true);
		return dialog.downloadUpdates;
	}

	public void showConnectionNotification()
	{
		final JDialog noConnectionNotificationDialog = new JDialog();
		noConnectionNotificationDialog.setModal(true);
		noConnectionNotificationDialog.setAlwaysOnTop(true);
		noConnectionNotificationDialog.setResizable(false);
		noConnectionNotificationDialog.getContentPane().setLayout(new GridBagLayout());

		noConnectionNotificationDialog.getContentPane().add(
				new JLabel("In order to check for updates, please make sure that you have an active Internet connection"),
				new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.CENTER,GridBagConstraints.NONE,
	                    new Insets(15, 10, 0, 10), 0,0));

		JButton continueButton = new JButton("Continue");
		continueButton.setFocusable(false);
		continueButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
            {
				// The check runs on its own thread so the modal dialog can close without waiting
				// on the network. getMethod needs a parameter declared as Boolean, not boolean, or
				// the lookup throws and only a stack trace is printed.
				new Thread(new Runnable() {
					public void run()
	                {
						try
	                    {
		                    updater.getClass().getMethod("checkForUpdates", Boolean.class).invoke(updater, true);
	                    }
	                    catch (Exception ex)
	                    {
		                    ex.printStackTrace();
	                    }
	                }
				}).start();

				noConnectionNotificationDialog.setVisible(false);
            }
		});
		noConnectionNotificationDialog.getContentPane().add(continueButton,
				new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
	                    new Insets(10, 0, 10, 0), 0, 0));

		noConnectionNotificationDialog.getRootPane().setDefaultButton(continueButton);

		noConnectionNotificationDialog.pack();
		centerFrame(noConnectionNotificationDialog);
		noConnectionNotificationDialog.setVisible(true);
	}

	/**
	 * Modal, always-on-top message that simply closes on Ok; the two methods below use the same
	 * layout with other text.
	 */
	public void showNoConnectionNotification()
	{
		final JDialog noConnectionNotificationDialog = new JDialog();
		noConnectionNotificationDialog.setModal(true);
		noConnectionNotificationDialog.setAlwaysOnTop(true);
		noConnectionNotificationDialog.setResizable(false);
		noConnectionNotificationDialog.getContentPane().setLayout(new GridBagLayout());

		noConnectionNotificationDialog.getContentPane().add(
				new JLabel("Can't connect to server. Maybe you don't have internet connection or updates server is unavailable"),
				new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.CENTER,GridBagConstraints.NONE,
	                    new Insets(15, 10, 0, 10), 0,0));

		JButton okButton = new JButton("Ok");
		okButton.setFocusable(false);
		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
            {
				noConnectionNotificationDialog.setVisible(false);
            }
		});
		noConnectionNotificationDialog.getContentPane().add(okButton,
				new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
	                    new Insets(10, 0, 10, 0), 0, 0));

		noConnectionNotificationDialog.getRootPane().setDefaultButton(okButton);

		noConnectionNotificationDialog.pack();
		centerFrame(noConnectionNotificationDialog);
		noConnectionNotificationDialog.setVisible(true);
	}

	public void showNoUpdatesNotification()
	{
		final JDialog noUpdatesNotificationDialog = new JDialog();
		noUpdatesNotificationDialog.setModal(true);
		noUpdatesNotificationDialog.setAlwaysOnTop(true);
		noUpdatesNotificationDialog.setResizable(false);
		noUpdatesNotificationDialog.getContentPane().setLayout(new GridBagLayout());

		noUpdatesNotificationDialog.getContentPane().add(
				new JLabel("No updates are available. Please try later"),
				new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.CENTER,GridBagConstraints.NONE,
	                    new Insets(15, 10, 0, 10), 0,0));

		JButton okButton = new JButton("Ok");
		okButton.setFocusable(false);
		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
            {
				noUpdatesNotificationDialog.setVisible(false);

            }
		});
		noUpdatesNotificationDialog.getContentPane().add(okButton,
				new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
	                    new Insets(10, 0, 10, 0), 0, 0));

		noUpdatesNotificationDialog.getRootPane().setDefaultButton(okButton);

		noUpdatesNotificationDialog.pack();
		centerFrame(noUpdatesNotificationDialog);
		noUpdatesNotificationDialog.setVisible(true);
	}

	public void showUpdateNotification()
	{
		final JDialog updateNotificationDialog = new JDialog();
		updateNotificationDialog.setModal(true);
		updateNotificationDialog.setAlwaysOnTop(true);
		updateNotificationDialog.setResizable(false);
		updateNotificationDialog.getContentPane().setLayout(new GridBagLayout());

		updateNotificationDialog.getContentPane().add(
				new JLabel("Updates are downloaded. If you want to install them, please reload the application"),
				new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.CENTER,GridBagConstraints.NONE,
	                    new Insets(15, 10, 0, 10), 0,0));

		JButton okButton = new JButton("Ok");
		okButton.setFocusable(false);
		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
            {
				updateNotificationDialog.setVisible(false);
            }
		});
		updateNotificationDialog.getContentPane().add(okButton,
				new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
	                    new Insets(10, 0, 10, 0), 0, 0));

		updateNotificationDialog.getRootPane().setDefaultButton(okButton);

		updateNotificationDialog.pack();
		centerFrame(updateNotificationDialog);
		updateNotificationDialog.setVisible(true);
	}

	/**
	 * Imported songs live under the user directory, while getSongsDir points at the installation
	 * directory; both end in "SONGS".
	 */
	public String getImportSongDir() {

		FolderConfig folderConfig = (FolderConfig) model.getProperty(19);
		return folderConfig.getDirectory("LHSS_USER_DIR")  + File.separator + "SONGS";
	}

	public String getSongsDir() {
		FolderConfig folderConfig = (FolderConfig) model.getProperty(19);
		return folderConfig.getDirectory("LHSS_INSTALLATION_DIR") + File.separator  + "SONGS";
	}

	/**
	 * Returns the screen's selected device code after it is shown; setupWizard maps 1 to the
	 * built-in mic dialog, 2 to the analog screen and 3 or 4 to the USB screen.
	 */
	public int showSelectDeviceScreen()
	{
		SelectDeviceScreen selectDeviceScreen = new SelectDeviceScreen (this);
		centerFrame(selectDeviceScreen);
		selectDeviceScreen.setVisible(true);
		return selectDeviceScreen.getSelectedDevice() ;
	}

	private void showBuildInMicDialog()
	{
		BuildInMicrophoneDialog dialog = new BuildInMicrophoneDialog(this);
		ssfacade.registerExtension(dialog);
		centerFrame(dialog);
		dialog.setVisible(true);
	}

	private boolean showScreenAnalog()
	{
		AnalogConnectionScreen screen = new AnalogConnectionScreen();
		centerFrame(screen);
		screen.setVisible(true);
		return screen.isShowMicSetup();
	}

	/**
	 * The listener is attached to the screen only while it is shown and detached afterwards, so
	 * device events never reach a closed screen.
	 */
	private boolean showScreenUSB()
	{
		if (audioDeviceListener == null)
		{
			audioDeviceListener = new AudioDeviceListener();
			SSFacade.getInstance().getModel().addListener(audioDeviceListener);
		}
		ConnectionScreen screen = new ConnectionScreen(2);
		audioDeviceListener.setScreen(screen);
		centerFrame(screen);
		screen.setVisible(true);
		audioDeviceListener.setScreen(null);		
		return screen.isShowMicSetup();
	}

	private void showAboutDialog()
    {
		JDialog dialog = new AboutDialog();
		centerFrame(dialog);
		dialog.setVisible(true);
    }

	/**
	 * Any device code other than 1 to 4 skips every screen. Microphone setup runs only when the
	 * chosen screen asks for it, and playback setup only when the OS name contains "win".
	 */
	public void setupWizard()
	{
		int selectedDevice = showSelectDeviceScreen();
		boolean displayMicSetup = false;
		switch (selectedDevice)
        {
	        case 1:
	        {
	        	showBuildInMicDialog();
	        			break;
	        }
	        case 2:
	        {
	        	displayMicSetup = showScreenAnalog();
	        			break;
	        }
	        case 3:
	        {
	        	displayMicSetup = showScreenUSB();
	        			break;
	        }
	        case 4:
	        {
	        	displayMicSetup = showScreenUSB();
	        			break;
	        }
        }

		if (displayMicSetup)
		{
			micSetup();
			if (System.getProperty("os.name").toLowerCase().indexOf("win") > -1)
			{
				playBackSetup();
			}				
		}

	}

	public void micSetup()
	{
		MicrophoneDialog micDialog = new MicrophoneDialog(this);
		ssfacade.registerExtension(micDialog);
		centerFrame(micDialog);
		micDialog.setVisible(true);
	}

	public void playBackSetup()
	{
		PlayBackDialog playBackDialog = new PlayBackDialog(this);
		ssfacade.registerExtension(playBackDialog);
		centerFrame(playBackDialog);
		playBackDialog.setVisible(true);
	}
	
	public void vocalRangeSetup()
	{
		VocalRangeDialog vocalRangeDialog = new VocalRangeDialog(this);
		centerFrame(vocalRangeDialog);
		vocalRangeDialog.setVisible(true);
	}

	public ProtocolEnforcement getProtocolEnforcement()
	{
	    return protocolEnforcement;
    }

	/**
	 * A String on property 59 is replaced at once with a new RecognizedData. Property 17 holds the
	 * play state: Help and Settings are enabled only when it is STOPPED.
	 */
	public void propertyChanged(SSModel model, int propertyName, Object value)
    {

			if (propertyName == 59 && value instanceof String)
			{
				log.debug("waiting for recognition");
				model.setProperty(this, 59, new RecognizedData());
			}
			else if (propertyName == 17)
			{
				SSEvents.State state = (SSEvents.State) value;
				if(state == SSEvents.State.STOPPED)
				{
					helpMenu.setEnabled(true);
					settingsMenu.setEnabled(true);
				}
				else
				{
					helpMenu.setEnabled(false);
					settingsMenu.setEnabled(false);
				}
			}
    }

	/**
	 * The facade's destroy is called first; the beforeDestroy callback registered in the
	 * constructor saves volume settings there. Then any pending updater jars are installed and the
	 * process exits with status 1 whatever happened.
	 */
	public void destroy() 
	{
		ssfacade.destroy();

        try
        {
			if (updater != null)
			{
				System.out.println("Install jars");
                updater.getClass().getMethod("installJars").invoke(updater);
			}
        }
        catch (Exception ex)
        {
			ex.printStackTrace();
        }
        System.exit(1);
	}
	
	public SSFacade getSsfacade()
	{
		return ssfacade;
	}	
	
	/**
	 * Matches only database songs with complexity 3, the code importSong writes, and compares
	 * names without regard to case.
	 */
	public boolean songExist(String songName)
	{
		List<TIR5Database.SongStats> songs = model.getSongStats(false);
		for (TIR5Database.SongStats song : songs) 
		{
			if (song.getSong().getComplexity() == 3 && song.getSong().getName().equalsIgnoreCase(songName))
				return true;
		}
        return false;
	}
	
	/**
	 * The filter shows directories and files ending in .mid or .midi in any case. A name clash
	 * offers Replace, which deletes the existing database row first; Cancel import or closing the
	 * prompt aborts the import.
	 */
	public void showImportSongDialog()
	{ 
		boolean importSong = false;
		chooser.setDialogTitle("Select Song to Import");
		if (songsImportDir != null)
			chooser.setCurrentDirectory(songsImportDir);

		chooser.setAcceptAllFileFilterUsed(false);
		chooser.resetChoosableFileFilters();
		chooser.addChoosableFileFilter(new FileFilter() 
		{
			@Override
			public String getDescription() 
			{
				return "MIDI files (*.mid, *.midi)";
			}
			@Override
			public boolean accept(File f) {
				if (!f.isDirectory() && !f.getName().toLowerCase().endsWith(".mid") && !f.getName().toLowerCase().endsWith(".midi"))
	                return false;
	            else
	                return true;

			}
		});

		chooser.setApproveButtonText("Import");
		int res = chooser.showOpenDialog(mainFrame);
		if (res == JFileChooser.APPROVE_OPTION) 
		{
			final File selectedFile = chooser.getSelectedFile();
			songsImportDir = selectedFile.getParentFile();
			log.info("Try open file " + selectedFile.getName());
			
			String songName = selectedFile.getName().substring(0, selectedFile.getName().lastIndexOf('.'));
			if (songExist(songName))
			{
				Object[] options = { "Replace" , "Cancel import"};  

				int res1 = JOptionPane.showOptionDialog(mainFrame, "A song with the name " + songName + " already has been imported. Do you want to replace it?", "Duplicate",
						JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE,  
						null, options, null);
				if(res1 == 0)
				{
					log.info("OK, replace song");
					model.delteSong(songName);
					importSong = true;
				}
			}
			else
				importSong = true;
			
			if (importSong)
			{
				// The import runs off the event thread because it reopens songs in the engine and
				// writes files. Both prompts are passed back through invokeLater.
				new Thread(new Runnable() 
				{
					public void run() 
					{
						if (TIR5Facade.this.importSong(selectedFile)) 
						{
							SwingUtilities.invokeLater(new Runnable() 
							{
								public void run() 
								{
									int res = JOptionPane.showConfirmDialog(mainFrame,  
											"<html>Import was successful<br>Would you like to import another song",
											"Import Status", JOptionPane.YES_NO_OPTION);
									if (res == JOptionPane.YES_OPTION)
									{
										log.info("OK, import next song");
										showImportSongDialog();
									}
									else
										showSelectSongDialog(4);
								}
							});
						} 
						else 
						{
							SwingUtilities.invokeLater(new Runnable() 
							{
								public void run() 
								{
							Object[] options = { "Import a different song", "Close" };  
							int res = JOptionPane.showOptionDialog(mainFrame, "<html>We are sorry. The song you selected failed to import successfully.<br>The failure could be due to several different reasons. <br>Look under the Help Menu/Song Import Requirements to determine why.", "Failed Import",
									JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,  
									null, options, null);
							// OK_OPTION is 0, the index of the first option "Import a different
							// song"; choosing it reopens the chooser, while Close or dismissing
							// the dialog ends the flow.
							if(res == JOptionPane.OK_OPTION)
							{
								showImportSongDialog();
							}
								}
							});
						}
					}
				}).start();
			}
		}
	}
	
	/**
	 * Only imported songs can be deleted; other complexities throw. The folder is removed first,
	 * and because of the short-circuit the database row is only deleted when that succeeds.
	 */
	public boolean deleteSong(Song songToDelete)
	{
		if (songToDelete.getComplexity() != Song.SongComplexity.Imports)
			throw new UnsupportedOperationException("You can delete only imported songs");
		String songDir = getImportSongDir() + File.separator + songToDelete.getName();
		File songDirectory = new File(songDir);
		return FileUtils.delete(songDirectory) && model.delteSong(songToDelete.getName());
	}
}
