package com.cyveria.singsong.cat;

import com.cyveria.singsong.cat.listeners.CATVRListener;
import com.cyveria.singsong.cat.vocalrange.DVRModuleListener;
import com.cyveria.singsong.cat.vocalrange.VocalRangeProcessController;
import com.cyveria.websingingtutor.lib.SSFacade;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Stand alone vocal range detection (DVR) module with its own panel.
 */
public class DVRFacade extends JPanel {
    private static final Log log = LogFactory.getLog(DVRFacade.class);
    private SSFacade ssfacade;                      //SSFacade (controller)
    private VocalRangeProcessController dvrModule;  //DVR controller
    private TopPanel topPanel;                      //top panel
    private CATVRListener listener;                 //Listener to notify the client about DVR

    public DVRFacade(CATVRListener listener) {
        this.listener = listener;
    }

    /**
     * This is very important method to execute after module is installed in specified user's environment.
     * This method initializes SSFacade and DVRController. This method should be called straight away the installation of the plugin.
     *
     * @param audioTempFolder - folder where the module stores audio files and temp settings.
     *                        
     */
    public void init(String audioTempFolder) {
        log.info("CAT DVR Module version 1.000 based on SSModule version " + SSFacade.getVersion());
        ssfacade = SSFacade.getInstance();
        // The shared SSFacade is initialized only if nothing else has done so, with the same setup
        // CATFacade uses. Volume settings therefore use the same file.
        if (!SSFacade.getInstance().isInited()) {
            CATFacade.standardSSInitializationForTIR(SSFacade.getInstance(), audioTempFolder);
        }

        //Create Vocal Range controller for DVR
        dvrModule = new VocalRangeProcessController(new DVRModuleListener() {
            @Override
            public void dvrProcessCanceled() {
                log.info("VocalRangePlugin uninstall");
                listener.dvrProcessCanceled();
            }

            @Override
            public void dvrProcessFinished(VocalRange vr) {
                log.info("VocalRangePlugin uninstall vr=" + vr);
                listener.dvrProcessFinished(vr);
            }
        });

        //Register the DVR controller as an extension
        ssfacade.registerExtension(dvrModule);

        //Add main DVR component to JPanel
        setLayout(new BorderLayout());
        // init must run before startDVR and destroy, since dvrModule and ssfacade are created
        // here.
        add(dvrModule.getVRPanel(), BorderLayout.CENTER);
    }

    /**
     * Starts the DVR detection process in a separate thread.
     */
    public void startDVR() {
        // Each call starts a new thread, so the caller is not blocked while detection runs.
        new Thread() {
            @Override
            public void run() {
                dvrModule.start();
            }
        }.start();
    }

    /**
     *
     * @return JPanel that contains DVR panel.
     */
    public JPanel getVisualComponent() {
        return this;
    }

    /**
     * Clean up function for the module. Clears all the objects and put NULL inside.
     */
    public void destroy() {
        // The controller is shut down before it is unregistered from SSFacade.
        dvrModule.shutdown();
        ssfacade.unregisterExtension(dvrModule);
        dvrModule = null;

        ssfacade.addInitializationListener(null);
        ssfacade = null;
    }

}
