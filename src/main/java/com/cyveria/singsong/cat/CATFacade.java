package com.cyveria.singsong.cat;

import com.cyveria.singsong.cat.CATEvents.SSView;
import com.cyveria.singsong.cat.component.CATComponentFactory;
import com.cyveria.singsong.cat.notesheetview.SheetMusicView;
import com.cyveria.singsong.cat.pitchview.PitchView;
import com.cyveria.singsong.cat.scoring.ScoresCalculator;
import com.cyveria.singsong.cat.scoring.TopScoresManager;
import com.cyveria.websingingtutor.extend.SingSongView;
import com.cyveria.websingingtutor.extend.SingSongViewListener;
import com.cyveria.websingingtutor.lib.SSConfiguration;
import com.cyveria.websingingtutor.lib.SSDestroyListener;
import com.cyveria.websingingtutor.lib.SSFacade;
import com.cyveria.websingingtutor.lib.SSFacadeListener;
import com.cyveria.websingingtutor.lib.SSModel;

import java.awt.BorderLayout;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is the main class of CAT module
 * It combines {@link CATModel} together with SSFacade
 *
 */
public class CATFacade extends JPanel implements SSFacadeListener {
    private static final Log log = LogFactory.getLog(CATFacade.class);

    private CATModel model;                         //main model of CAT module
    private CATConfiguration configuration;         //configuration of CAT module
    private CATSingSongView pitchView;              //PitchView
    private CATSingSongView sheetMusicView;         //Sheet Music View
    private SingSongView sideScrollerView;       //SideScroller view (BV2)
    private SSFacade ssfacade;                      //SSFacade (controller)
    private SoundBarPanel soundBarPanel;            //sound bar panel at the bottom of the screen
    private ScoresCalculator scoresCalculator;      //score calculation class
    private TopScoresManager topScoresManager;      //score management module
    private TopPanel topPanel;                      //top panel
    private CATFacadeInitListener listener;         //CATFacade listener
    private ModuleInitStatus initStatus;            //tracks initialization status
    private ArrayList<SSView> singSongViews = new ArrayList<SSView>(); //list of installed view on SSFacade

    /**
     * Here we store reference to KeyDispatcher listener
     */
    private KeyEventDispatcher keyDispatcher;       // Key board Dispatcher, here we process hotkeys.

    /**
     * Basic Constructor of CATFacade class.
     *
     * @param configuration basic configuration of CAT module
     */
    public CATFacade(CATConfiguration configuration) {
        this.configuration = configuration;
        initStatus = new ModuleInitStatus();
    }

    /**
     * This is very important method to execute after module is installed in specified user's environment.
     * This method initializes SSFacade and all required components of CAT module including view types, plugins, etc.
     * This method must be called BEFORE {@link #openSong(String)} method.
     *
     * @param audioTempFolder - folder where the module stores audio files and temp settings.
     *
     */

    public void init(String audioTempFolder) {
        log.info("CAT Module version 1.100 based on SSModule version " + SSFacade.getVersion());
        // Waits on a separate thread until initStatus reports that everything is ready, then calls
        // the listener once. Both init() and singSongInitialized() notify this lock, and the loop
        // checks the flag again after every wake-up. The listener is read only after waiting ends,
        // so setting it soon after init() still works.
        Thread initThread = new Thread() {
            @Override
            public void run() {
                synchronized (initStatus) {
                    while (!initStatus.isAllInited()) {
                        try {
                            initStatus.wait();
                        } catch (InterruptedException e) {
                            //ignored, the status is checked again
                        }
                    }
                }
                log.info("CAT FACADE INITED");
                if (listener != null) {
                    listener.catFacadeInited();
                }
            }
        };
        initThread.start();

        model = new CATModel();
        model.applyConfiguration(configuration);

        ssfacade = SSFacade.getInstance();
        // The SSFacade instance is shared. If something else, such as DVRFacade.init, already
        // initialized it, no callback will come, so the flag is set here instead.
        if (!ssfacade.isInited()) {
            // Registered before the SS initialization starts, so the initialization callback
            // reaches this object.
            ssfacade.addInitializationListener(this);
            CATFacade.standardSSInitializationForTIR(ssfacade, audioTempFolder);
        } else {
            initStatus.SSInited = true;
        }

        //Create and install PitchView
        pitchView = new PitchView();
        pitchView.init(model);
        // Views are added to singSongViews in cycling order: GV, SMV, then SSV if it loaded.
        // selectNextView depends on this order.
        singSongViews.add(SSView.GV);
        ssfacade.registerView(SSView.GV.toString(), pitchView);

        //Create and install SheetMusic view
        sheetMusicView = new SheetMusicView();
        sheetMusicView.init(model);
        singSongViews.add(SSView.SMV);
        ssfacade.registerView(SSView.SMV.toString(), sheetMusicView);

        if (configuration.isEnableSSV()) {
            //Let's try to instantiate SideScroller View (BV2 module)
            try {
                // The side scroller is loaded by name, so the module still runs without it. Any
                // failure is only logged; SSV is then never added to singSongViews, and
                // sideScrollerView is not assigned.
                Class ssvClass = Class.forName("com.cyveria.cat.bv2.BV2View");
                sideScrollerView = SingSongView.class.cast(ssvClass.newInstance());
                singSongViews.add(SSView.SSV);
                ssfacade.registerView(SSView.SSV.toString(), sideScrollerView);
            } catch (Exception e) {
                log.error("SideScrollerView class not found", e);
            }
        }
        //Selecting view set in CATConfiguration
        selectSingSongView(configuration.getStartingView());

        //Let's install extensions: Score calculator and top scores manager
        scoresCalculator = new ScoresCalculator();
        scoresCalculator.init(model);

        //Install ScoresCalculator
        ssfacade.registerExtension(scoresCalculator);

        topScoresManager = new TopScoresManager(model);

        //Install Score Management plugin
        ssfacade.registerExtension(topScoresManager);


        //install sound bar panel
        soundBarPanel = new SoundBarPanel(model);
        ssfacade.registerExtension(soundBarPanel);

        //Install top panel
        topPanel = new TopPanel(model, this);
        // topPanel receives model events and SS events. soundBarPanel gets its reference only
        // after both panels exist.
        model.addCATModelListener(topPanel);
        ssfacade.registerExtension(topPanel);

        soundBarPanel.setTopPanel(topPanel);

        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(keyDispatcher);

        // When SS was already initialized, this is the notify that lets the waiting thread finish.
        synchronized (initStatus) {
            initStatus.notifyAll();
        }
    }

    /**
     * A supplementary method used to initialize SSFacade with typical
     * {@link SSConfiguration} for TIR. It loads Volume Settings from appropriate
     * file located in {@code audioTempFolder} and defines the same folder
     * to store Volume settings when the module closes.
     *
     * @param ssfacade          SSFacade object
     * @param audioTempFolder   audio and temp folder from which
     *                          the initial Volume Properties will be loaded
     */
    public static void standardSSInitializationForTIR(SSFacade ssfacade, final String audioTempFolder) {
        // Volume settings are loaded from and saved to the same VolumeSettings.xml in
        // audioTempFolder.
        SSConfiguration ssconfig = SSConfiguration.getTIR3Configuration(audioTempFolder);
        ssfacade.init(ssconfig);
        SSModel model = ssfacade.getModel();
        // Must come after ssfacade.init, because it writes into the model that init provides.
        PersistVolumeSettings.parseVolumesFile(model, new File(audioTempFolder, "VolumeSettings.xml"));
        ssfacade.addDestroyListener(new SSDestroyListener() {
            @Override
            public void afterDestroyed() {}

            @Override
            public void beforeDestroy(SSModel model, SSFacade ssfacade) {
                PersistVolumeSettings.saveVolumesFile(model, new File(audioTempFolder, "VolumeSettings.xml"));
            }
        });
    }

    /**
     * Returns main model of CAT
     *
     * @return CAT Module model object {@link CATModel}
     */
    public CATModel getModel() {
        return model;
    }

    /**
     * Installs SSFacade visual components into CATFacade
     */
    public void installSS() {
        // Needs init() to have run first, since topPanel, soundBarPanel and ssfacade are created
        // there.
        setLayout(new BorderLayout());
        add(topPanel, BorderLayout.NORTH);
        add(ssfacade.getVisualComponent(), BorderLayout.CENTER);
        add(soundBarPanel, BorderLayout.SOUTH);
    }

    /**
     * Opens a new song for practicing in the current SingSong module.
     *
     * @param songName name of the song (case sensitive)
     */
    public void openSong(String songName) {
        // The song name is stored in the model before the open event fires, so handlers of the
        // event can read it.
        model.setProperty(null, 7, songName);
        ssfacade.fireOpenSong(false);
    }

    public void closeSong() {
        ssfacade.fireCloseSong();
    }

    /**
     * If user already specified his own vocal range. This method will initiated
     * recalculation of SingSong to fit in the user's vocal range
     *
     * @param vr  Vocal Range of user {@link VocalRange} represented as one of the nubmers,
     *            if {@code vr} value is wrong ALTO value will be used.
     */
    public void setUsersVR(int vr) {
        log.debug("CATFACADE vr=" + vr + " VocalRange.isValid(vr)=" + VocalRange.isValid(vr));
        // Only a positive value that VocalRange accepts is passed on. Zero, negatives and unknown
        // numbers fall back to ALTO.
        if (vr > 0 && VocalRange.isValid(vr))
            ssfacade.fireVRChanged(vr);
        else {
            ssfacade.fireVRChanged(VocalRange.ALTO.getVRNumber());
        }
    }

    /**
     * Selecting on of the SingSongView that were previously
     * installed using @see {@link CATFacade#init(String)} method.
     * This method must be called at some points to initialize view start parameters.
     *
     * @param view   an enumeration value of view that can
     *               be specified in {@link CATEvents.SSView}
     */
    public void selectSingSongView(final SSView view) {
        Runnable doRun = new Runnable() {
            @Override
            public void run() {
                // The model property is set before the view switch. Both run on the Swing event
                // thread.
                model.setProperty(null, 14, view);
                ssfacade.selectView(view.toString());
            }
        };
        SwingUtilities.invokeLater(doRun);
    }

    /**
     * Returns type of currently select view from {@link CATEvents.SSView}
     *
     * @return type code of currently select view
     */
    public SSView getSelectedView() {
        return SSView.getSSView(ssfacade.getSelectedViewName());
    }

    /**
     * Called by SSFacade when SS is successfully initialized
     */
    @Override
    public void singSongInitialized() {
        log.debug("singSongInitialized");
        // The flag is set before the waiting thread is woken, so its recheck sees the new value.
        initStatus.SSInited = true;
        synchronized (initStatus) {
            initStatus.notifyAll();
        }
    }

    /**
     *
     * @return CATFacade Component ready to be embedded into the UI
     */
    public JPanel getVisualComponent() {
        return this;
    }

    /**
     * Cleanly destroys main CATModel and SSFacade for the module
     * Called just before un-installation of the module
     */
    public void destroy() {

        //release the component factory instance
        CATComponentFactory.deleteInstance();

        // Removes the same dispatcher that init added.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(keyDispatcher);
        log.info("Destroy CATFacade");
        // Playback stops before the model, extensions and views are torn down.
        ssfacade.fireStop();

        // After this, getModel returns null, and openSong or selectSingSongView must not be
        // called.
        model.destroy();
        model = null;

        ssfacade.unregisterExtension(soundBarPanel);
        soundBarPanel = null;

        ssfacade.unregisterExtension(topPanel);
        topPanel = null;

        ssfacade.unregisterExtension(scoresCalculator);
        scoresCalculator = null;

        ssfacade.unregisterExtension(topScoresManager);
        topScoresManager = null;

        ssfacade.unregisterView(SSView.GV.toString());
        pitchView = null;

        ssfacade.unregisterView(SSView.SMV.toString());
        sheetMusicView = null;

        // SSV is unregistered whenever it is enabled in the configuration, even if loading it
        // failed.
        if (configuration.isEnableSSV())
            ssfacade.unregisterView(SSView.SSV.toString());

        // Passing null clears this facade as the initialization listener.
        ssfacade.addInitializationListener(null);
        ssfacade = null;

        configuration = null;

    }

    /**
     * Sets or replaces the listener that is notified when CATFacade initialization is over.
     * @param listener - listener which will take care of CATFacade when initiation is over.
     */
    public void setCATFacadeListener(CATFacadeInitListener listener) {
        this.listener = listener;
    }

    /**
     * Here we track the initialization status fo the module for
     * its initialization
     */
    private class ModuleInitStatus {
        /**
         * Only SS initialization is tracked, so isAllInited becomes true as soon as this flag is
         * set.
         */
        boolean SSInited;

        boolean isAllInited() {
            return SSInited;
        }

    }

    /**
     * Selects the view installed after the currently selected one,
     * wrapping around to the first view.
     */
    public void selectNextView() {
        // Picks the view after the current one and wraps from last to first. For example, with GV,
        // SMV and SSV installed, SSV is followed by GV.
        SSView currentView = SSView.getSSView(ssfacade.getSelectedViewName());
        SSView nextView = null;
        for (int i = 0; i < singSongViews.size(); i++) {
            if (singSongViews.get(i) == currentView) {
                if (i == singSongViews.size() - 1) {
                    nextView = singSongViews.get(0);
                } else {
                    nextView = singSongViews.get(i + 1);
                }
            }
        }
        selectSingSongView(nextView);
    }

    /**
     * Logs when the object is garbage collected.
     *
     * @throws Throwable
     */
    @Override
    protected void finalize() throws Throwable {
        log.info("finalized");
    }

    /**
     * Allows defining @see {@link SingSongViewListener} for already installed view.
     * Supported for sheet music and side scroller views.
     *
     * @param view    view type, for which you would like to add listener
     * @param listener @see {@link SingSongViewListener} listener.
     */
    public void addSingSongViewListener(CATEvents.SSView view, SingSongViewListener listener) {
        // Only SMV and SSV are handled. Any other view, such as GV, is ignored without notice.
        if (view == SSView.SMV) {
            sheetMusicView.addSingSongViewListener(listener);
        } else if (view == SSView.SSV && sideScrollerView != null) {
            sideScrollerView.addSingSongViewListener(listener);
        }
    }

    /**
     * Removes @see {@link SingSongViewListener} from view.
     *
     * @param view    view type
     * @param listener @see {@link SingSongViewListener} listener.
     */
    public void removeSingSongViewListener(CATEvents.SSView view, SingSongViewListener listener) {
        if (view == SSView.SMV) {
            sheetMusicView.removeSingSongViewListener(listener);
        } else if (view == SSView.SSV && sideScrollerView != null) {
            sideScrollerView.removeSingSongViewListener(listener);
        }
    }
}
