/*
 * Connects GUI code to a native audio library and to a shared SSModel property store, which init
 * takes from that library and which every action reads and writes. init must run first: it starts
 * the library, adds a key trigger, registers the facade as a model listener and builds the panel
 * that hosts views. Play, record, stop, song and device actions are mostly wrapped as Runnables on
 * one worker thread. Each checks the state property, calls the library, keeps any NativeThread it
 * starts and reports through an SSFOperationFuture. Views and extensions share the model, and
 * destroy tears everything down in a fixed order.
 */
package com.cyveria.websingingtutor.lib;

import com.cyveria.websingingtutor.dataobject.AudioDevice;
import com.cyveria.websingingtutor.dataobject.MIDIInstrument;
import com.cyveria.websingingtutor.dataobject.Note;
import com.cyveria.websingingtutor.extend.SingSongExtension;
import com.cyveria.websingingtutor.extend.SingSongView;
import com.cyveria.websingingtutor.lib.listeners.SSModelListener;
import com.cyveria.websingingtutor.singsong.util.CfgXMLParser;
import com.cyveria.websingingtutor.singsong.util.MelodyXMLParser;
import com.cyveria.websingingtutor.singsong.util.SPLXMLParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SSFacade implements SSModelListener {

    private static final Log log = LogFactory.getLog(SSFacade.class);
    /**
     * Null until init runs; it is the library's context, so views, extensions and every action
     * share this one property store.
     */
    private SSModel model;
    /**
     * Set by each action whose native start call succeeds; fireStop and Stop set it back to null
     * after joining the thread.
     */
    private NativeThread nativeThread; //uses to store reference to playing/recording library thread
    /**
     * Only created when the configuration asks for it at init; otherwise it stays null and destroy
     * skips it.
     */
    private MicInputLevelThread micInputLevelThread;
    /**
     * Iteration must hold the list's own lock even though the list is synchronized, which
     * fireSingSongInitialized does.
     */
    private List<SSFacadeListener> refreshListener = Collections.synchronizedList(new ArrayList<SSFacadeListener>());

    
    /**
     * Actions queued here run one after another, so a state check and the start call that follows
     * it in the same action cannot interleave with another queued action.
     */
    private ExecutorService guiActionsQueue;
    
    /**
     * Panel that contains all visual components.
     */
    private JPanel viewPanel;
    
    /**
     * Guarded by synchronizing on the list itself; destroy empties it and then sets it to null.
     */
    private List<SingSongExtension> extensions = new LinkedList<SingSongExtension>();

    /**
     * Not synchronized; filled by addDestroyListener and walked twice during destroy.
     */
    private List<SSDestroyListener> destroyListeners = new LinkedList<SSDestroyListener>();
    
    /**
     * Keyed by view name; at most one entry is current, named by currentView.
     */
    private Map<String, SingSongView> views = new HashMap<String, SingSongView>();
    /**
     * Null when no view is selected or the selected view was unregistered; the panel's reshape
     * then sizes nothing.
     */
    private String currentView;

    /**
     * Single instance of facade. Facade could be only in system per time.
     */
    private static SSFacade singletonInstance = new SSFacade();

    /**
     * Returns null once deleteInstance has run, since the field is only filled when the class
     * loads.
     */
    public static SSFacade getInstance() {
        return singletonInstance;
    }
    
    /**
     * Releases the single instance of facade.
     */
    public static void deleteInstance() {
        // No new facade is created afterwards; getInstance keeps returning null.
        singletonInstance = null;
    }
    
    /**
     * Indicates SingSong is already initialized.
     */
    private boolean inited;    

    /**
     * Filled by fireOpenSong with the pitch code of the song's first note.
     */
    public int startNote = 0;
    /**
     * Packs the song's lowest and highest pitch as min*100+max; pitches 55 to 67 give 5567.
     */
    public int songInitialRange = 0;

    public SSModel getModel() {
        return model;
    }

    /**
     * True from the end of init until destroy starts; destroy does nothing while it is false, so a
     * second call is harmless.
     */
    public boolean isInited() {
        return inited;
    }
    
    private SSFacade() {
        // One worker thread, named SS_FACADE_0, runs queued actions one at a time, in the order
        // they were queued.
        guiActionsQueue = Executors.newFixedThreadPool(1, new ThreadFactory() {

            int index = 0;

            public Thread newThread(Runnable r) {
                Thread th = new Thread(r);                
                th.setName("SS_FACADE_" + (index++));
                return th;	    
            }
        });
    }

    /**
     * Must be called once before any fire method, since they all use the model it sets.
     */
    public void init(SSConfiguration configuration) {
        log.info("SingSong: Init SSFacade.");
        // The library is initialised with the configured temp folder and library path before its
        // context is asked for; getLibContext relies on that.
        NativeLib.initInstance(configuration.getAudioTempFolder(), configuration.getLibraryPath());
        // The configuration is then stored as property 54, which fireStartRecord later reads back
        // to get the starting-tone setting.
        model = NativeLib.getLibContext();            
           
        //Update model with properties.
        model.setProperty(this, 54, configuration);
        
        // The trigger keeps property 28 in step with every song key change from here on.
        model.addPropertyTrigger(new SampleKeyTrigger());
        // Needed so propertyChanged can wake fireCloseSong when the state turns STOPPED.
        model.addListener(this);

        // The panel has no layout manager, so this override is what keeps the current view filling
        // it: each resize moves the view to the origin and gives it the panel's width and height.
        viewPanel = new JPanel() {

            @Override
            @Deprecated
            public void reshape(int x, int y, int w, int h) {
                super.reshape(x, y, w, h);
                SingSongView view = null;
                if (currentView != null)
                    view = views.get(currentView);
                if (view != null) {
                    view.setLocation(0, 0);
                    view.setSize(w, h);
                }
            }
        };
        viewPanel.setOpaque(false);
        // With a null layout, children keep the bounds set by reshape and selectView.
        viewPanel.setLayout(null);
        
        // Starting the input-level thread is optional; when skipped, destroy has no thread to
        // stop.
        if (configuration.isStartMicThreadOnInit()) {
            micInputLevelThread = new MicInputLevelThread(model);
            micInputLevelThread.start();
        }
        
        // Set before listeners are notified, so a listener that checks isInited sees true.
        inited = true;

        // Listeners are not called here but queued on the worker thread.
        fireSingSongInitialized();
    }
    /**
     * Updates the sample points shift whenever the song key changes.
     */
    private class SampleKeyTrigger implements SSModelTrigger {

        /**
         * The shift is song key minus sample key; with song key 62 and sample key 60 it is 2. With
         * no sample key yet, property 27 is null, the song key stands in and the shift is 0.
         */
        public void execute(SSModel model, Object value) {
            Integer sampleKeyInteger = (Integer) model.getProperty(27);
            int songKey = (Integer) value;
            int sampleKey = sampleKeyInteger == null ? songKey : sampleKeyInteger;
            int shift = songKey - sampleKey;
            log.debug("SAMPLE_POINTS_SHIFT=" + shift + " songKey=" + songKey);
            model.setProperty(null, 28, shift);
        }

        /**
         * Ties this trigger to property 3, whose new value execute reads as the song key.
         */
        public int getTriggerProperty() {
            return 3;
        }
    }

    /**
     * This method must be invoked for every registered view.
     *
     * @param name name of the view.
     * @param view view to be registered.
     * @return true if view is succesfully registered. False, if view with such name is already registered.
     */
    public boolean registerView(String name, SingSongView view) {
        // A name already present is refused and the old view is kept; the new view is never
        // initialised.
        if (!views.containsKey(name)) {
            synchronized (views) {
                views.put(name, view);
                // The view is initialised while the map lock is held, so it has the model and
                // facade before another thread can select it.
                view.init(model, this);
            }
            // New views start hidden; only selectView shows one.
            view.setVisible(false);
            return true;
        }
        return false;
    }
    
    public void unregisterView(String name) {
        synchronized (views) {
            // Removing an unknown name only logs an error.
            SingSongView view = views.remove(name);
            if (view != null) {
                view.disposeSS();
                // If the removed view was current, the panel is emptied and no view is selected
                // until selectView is called again.
                if (currentView!=null && currentView.equals(name)) {
                    viewPanel.removeAll();
                    currentView = null;
                }
            } else {
                log.error("SingSongView " + name + " dows not exist!");
            }
        }
    }
    
    public boolean selectView(String name) {
        // Unknown names return false and leave the current view as it is.
        if (views.containsKey(name)) {
            // Selecting the view already shown returns true with no repaint.
            if (currentView!=null && currentView.equals(name))
                return true;            
            // 1. Hide all existing views 
            for (String key : views.keySet()) {
                // Every view, including the one about to be shown, is deactivated, hidden and
                // taken off the panel, so only one view is on the panel afterwards.
                views.get(key).setActive(false);
                views.get(key).setVisible(false);
                viewPanel.remove(views.get(key));
            }
            // 2. Show selected view
            views.get(name).setVisible(true);
            views.get(name).setActive(true);
            // The view is added first, then given the panel's current size, since the null layout
            // would otherwise leave it at its old bounds.
            viewPanel.add(views.get(name));
            views.get(name).setSize(viewPanel.getSize());
            currentView = name;
            // Revalidate and repaint make Swing show the changed child at once.
            viewPanel.revalidate();
            viewPanel.repaint();
            return true;
        } else {            
            return false;
        }
    }
    
    public String getSelectedViewName() {
        return currentView;
    }
    
    public void registerExtension(SingSongExtension extension) {
        synchronized (extensions) {
            // The extension is added and initialised under the list lock, so destroy cannot
            // dispose the list while this runs.
            extensions.add(extension);
            extension.init(model, this);
        }
    }
    
    public void unregisterExtension(SingSongExtension extension) {
        // A null extension is ignored.
        if (extension == null)
            return;
        synchronized (extensions) {          
            // The extension is disposed before it leaves the list; an extension that was never
            // registered is still disposed.
            extension.disposeSS();
            extensions.remove(extension);
        }
    }
    
    public void destroy() {
        // inited is cleared first, so a nested or repeated destroy call returns at once.
        if (inited) {
            inited = false;
            // A take stopped by destroy is not encoded or recognized: nobody answers for it now.
            if (nativeThread != null) {
                // Flagging the native thread here happens before listeners run and before the
                // library is deleted.
                nativeThread.setStopButtonPressed(true);
            }
            //Notify destroy listeners (library is still working).
            fireBeforeDestroyed();


            // From here on, model state changes no longer reach propertyChanged, so nothing wakes
            // a waiting fireCloseSong.
            model.removeListener(this);

            if (micInputLevelThread != null) {
                // The input-level thread is told to stop and joined, so it is finished before the
                // library is deleted below; an interrupt ends the wait early.
                micInputLevelThread.setRunning(false);
                try {
                    micInputLevelThread.join();
                } catch (InterruptedException e) {
                }
            }

            // getVisualComponent returns null after this.
            viewPanel = null;

            synchronized (extensions) {
                // Extensions are taken off one at a time and disposed in the order they were
                // registered.
                while (extensions.size() > 0) {
                    SingSongExtension extension = extensions.remove(0);
                    // dispose extension.
                    extension.disposeSS();
                }
            }
            extensions = null;

            // dispose views.
            for (String name : views.keySet()) {
                // Each view is disposed; the map is cleared and dropped only after the loop, so it
                // is not changed while being walked.
                SingSongView view = views.get(name);
                view.disposeSS();
            }

            views.clear();
            views = null;
            // shutdownNow interrupts the action that is running and drops those still waiting
            // without running them.
            guiActionsQueue.shutdownNow();
            guiActionsQueue = null;

            NativeLib.getInstance(); //Ensure lib is initialised before deleting it.
            NativeLib.deleteInstance();

            log.info("SingSong: SSFacade destroyed.");
            // After-destroy listeners run only once the library is gone.
            fireAfterDestroyed();

            destroyListeners.clear();
            destroyListeners = null;
        }
    }

    /**
     * Returns panel that contains all the singsong visual components.
     * @return panel that contains all the singsong visual components.
     */
    public JPanel getVisualComponent() {
        return viewPanel;
    }

    /**
     * Queued without a future, so the caller is not told whether recording began.
     */
    public void fireStartRecordDVR() {
        Runnable r = new Runnable() {
            public void run() {
                //check state
                if (getCurrentState() == SSEvents.State.STOPPED || getCurrentState() == SSEvents.State.NO_SONGS_OPENED) {
                    // The NativeThread is created before the native record call and started after
                    // it; mode 0 is used here, 2 for song recording and 1 for both play paths.
                    nativeThread = new NativeThread(0, model);
                    NativeLib.getInstance().jRecordVR();
                    nativeThread.start();
                }
            }
        };
        guiActionsQueue.execute(r);
    }

    public SSFOperationFuture fireStartRecord() {
        // Completes false when not STOPPED, when no song is loaded or when the library refuses;
        // otherwise with the library's result.
        final SSFOperationFuture future = new SSFOperationFuture();
        Runnable r = new Runnable() {

            public void run() {
                //check state
                if (getCurrentState() != SSEvents.State.STOPPED) {
                    future.operationComplete(false);
                    return;
                }
                
                //get current action condition and settings

                boolean songOpened = false;

                // These defaults never reach the library: with no notes loaded the action fails
                // below.
                int tempo = 120;
                int atransp = 0;
                int mtransp = 0;
                boolean metronome = false;
                boolean melody = false;
                boolean accomp = false;

                if (model.getAllNotes().length > 0) {
                    songOpened = true;

                    // Melody and accompaniment shifts come from the current song key, as in
                    // fireStartPlay.
                    mtransp = getMelodyTrasp();
                    atransp = getAccompTransp(mtransp);
                    tempo = (Integer) model.getProperty(5);
                    metronome = (Boolean) model.getProperty(47);
                    melody = (Boolean) model.getProperty(49);
                    accomp = (Boolean) model.getProperty(48);
                }
                // Property 18 is set to 0 and the recorded points are cleared even if recording is
                // then refused.
                model.setProperty(this, 18, 0);
                model.clearSPL();

                if (songOpened) {
                    // Reads back the configuration that init stored as property 54.
                    boolean playIntroTicks = ((SSConfiguration) model.getProperty(54)).getPlayStartingTone();
                    boolean res = false;
                    res = NativeLib.getInstance().jRecord(mtransp, atransp, tempo, metronome, accomp, melody, playIntroTicks);
                    if (res) {
                        // The thread is only started when the library accepted the start.
                        nativeThread = new NativeThread(2, model);
                        nativeThread.start();
                        // The tempo and song key of this take are kept in 25 and 26; fireStartPlay
                        // restores them before playback, and fireClearSPL and fireOpenSong reset
                        // both to -1.
                        model.setPropertyWithoutListenersNotification(25, tempo);
                        model.setPropertyWithoutListenersNotification(26, model.getProperty(3));
                    }
                    future.operationComplete(res);
                } else {
                    // Reached when the model holds no notes.
                    log.fatal("Song is not opened. Cannot start recording!");
                    future.operationComplete(false);
                }
            }
        };
        guiActionsQueue.execute(r);
        return future;
    }

    /**
     * Returns accompany transposition.
     */
    private int getAccompTransp(int melodyTransp) {
        // Folds the melody shift into the range -11 to 11 by whole octaves: -14 gives -2, 25 gives
        // 1 and 12 gives 0; values already within ±11 are returned as they are.
        int atransp = melodyTransp;
        if (Math.abs(atransp) > 11) {
            if (atransp < 0) {
                for (; atransp <= -12; atransp += 12);
            } else {
                for (; atransp >= 12; atransp -= 12);
            }
        }
        return atransp;
    }

    private int getMelodyTranspForPlayingSample() {
            // Same as getMelodyTrasp but measured from the sample key, property 27, so a sample
            // plays in its own key.
            return getMelodyTrasp((Integer) model.getProperty(27));
    }

    private int getMelodyTrasp() {
        return getMelodyTrasp((Integer) model.getProperty(3));
    }

    private int getMelodyTrasp(int keyNote) {
        // The shift is the key note minus property 15: with 15 at 60 and key 64 the result is 4.
        int mtransp = -1 * ((Integer) model.getProperty(15) - keyNote);
        return mtransp;
    }
    
    public SSFOperationFuture fireStop() {
        final SSFOperationFuture future = new SSFOperationFuture();
        Runnable r = new Runnable() {
            public void run() {
                // Only RECORDING_VR, RECORDING, PLAYING and PAUSED can be stopped; any other state
                // completes false.
                if (getCurrentState() != SSEvents.State.RECORDING_VR&&
                    getCurrentState() != SSEvents.State.RECORDING &&
                    getCurrentState() != SSEvents.State.PLAYING   &&
                    getCurrentState() != SSEvents.State.PAUSED) {
                    future.operationComplete(false);
                    return;
                }                
                //If recording and intro ticks are still played we have to exit to avoid problems
                if (getCurrentState() == SSEvents.State.RECORDING && nativeThread.isIntraTicksPlaying()) {
                    future.operationComplete(false);
                    return;
                }
    
                // Order: flag the thread, stop the library, tell the thread to end, then join it,
                // so nativeThread is cleared only after the thread has finished.
                nativeThread.setStopButtonPressed(true);
                NativeLib.getInstance().jStop();

                if (nativeThread != null) {
                    nativeThread.setRunning(false);
                }
                //and wait it
                try {
                    if (nativeThread != null) {
                        // The queue worker blocks here until the native thread ends; queued
                        // actions wait behind it.
                        nativeThread.join();
                    }
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                nativeThread = null;
                // True means the thread was stopped and joined.
                future.operationComplete(true);
            }
        };
        guiActionsQueue.execute(r);
        return future;
    }

    /**
     * Runs on the caller's thread, not the queue, and is used by fireCloseSong. Unlike fireStop it
     * neither flags the stop button nor checks intro ticks.
     */
    private void Stop() {
        
        if (getCurrentState() != SSEvents.State.RECORDING_VR&&
                getCurrentState() != SSEvents.State.RECORDING &&
                getCurrentState() != SSEvents.State.PLAYING   &&
                getCurrentState() != SSEvents.State.PAUSED) {
            return;
        }
        
        NativeLib.getInstance().jStop();
        
        if (nativeThread != null) {
            nativeThread.setRunning(false);
        }
        //and wait it
        try {
            if (nativeThread != null) {
                nativeThread.join();
            }
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        nativeThread = null;
    }
    
    public void fireClearSPL() {
        Runnable r = new Runnable() {
            public void run() {
                // Clearing is ignored unless the state is STOPPED; there is no future to report
                // that.
                if (getCurrentState() != SSEvents.State.STOPPED)
                    return;
                model.setProperty(this, 18, 0);
                NativeLib.getInstance().jClear();
                model.clearSPL();
                // The -1 values mark that no take is recorded, so fireStartPlay uses the tempo
                // property instead.
                model.setPropertyWithoutListenersNotification(25, -1);
                model.setPropertyWithoutListenersNotification(26, -1);
                NativeLib.getInstance().clearSongRecording();
            }
        };
        guiActionsQueue.execute(r);
    }

    public SSFOperationFuture fireStartPlay() {
        final SSFOperationFuture future = new SSFOperationFuture();
        Runnable r = new Runnable() {
            public void run() {
                //check state
                if (getCurrentState() != SSEvents.State.STOPPED) {
                    future.operationComplete(false);
                    return;
                }
                //stat play
                double currentTime = model.getCurrentTime();
                // Under 0.3 seconds left, the state is set to STOPPED and playback is refused: at
                // 59.8 s of a 60 s song, 0.2 s remain.
                if ((model.getTotalTime() - currentTime) < 0.3) {
                    //signal to stop notification, to finish play
                    model.setProperty(this, 17, SSEvents.State.STOPPED);
                    future.operationComplete(false);
                    return;
                }

                //get current action condition and settings
                int tempo = 120;
                int atransp = 0;
                int mtransp = 0;
                boolean metronome = false;
                boolean melody = false;
                boolean accomp = false;
                double startTime = 0;
                double endTime = 0;


                if (model.getAllNotes().length > 0) {

                    // A recorded tempo of -1 means no take exists; otherwise the take's tempo and
                    // key are restored before playback.
                    int recordedTempo = (Integer) model.getProperty(25);
                    if (recordedTempo == -1)
                        tempo = (Integer) model.getProperty(5);
                    else {
                        tempo = recordedTempo;

                        // The key change and tempo write are grouped in synchronous mode, which is
                        // then switched off again.
                        model.setSyncronousMode(true);
                        
                        // Restoring the key from property 26 makes the song key match what the
                        // voice was recorded against.
                        changeSongKey((Integer) model.getProperty(26));
                        model.setProperty(SSFacade.this, 5, model.getProperty(25));
                     
                        model.setSyncronousMode(false);
                    }


                    //Melody should be transposed to SONG_KEY too despite of melody being muted
                    mtransp = getMelodyTrasp();
                    // Accompaniment uses the same shift folded into ±11 semitones.
                    atransp = getAccompTransp(mtransp);

                    metronome = (Boolean) model.getProperty(47);
                    melody = (Boolean) model.getProperty(49);
                    accomp = (Boolean) model.getProperty(48);

                    startTime = 0;
                    endTime = 0;
                    startTime = model.getCurrentTime();
                    endTime = model.getTotalTime();
                    // startTime is clamped to the end, so a position past the end plays from the
                    // end.
                    if (startTime > endTime) {
                        startTime = endTime;
                    }

                    boolean result = NativeLib.getInstance().jPlay(mtransp, atransp, tempo, metronome, accomp, melody, startTime, endTime);
                    if (result) {
                        // The thread is only started when the library accepted playback.
                        nativeThread = new NativeThread(1, model);
                        nativeThread.start();
                    }
                    future.operationComplete(result);

                } else {
                    future.operationComplete(false);
                }

            }
        };
        guiActionsQueue.execute(r);
        return future;
    }

    public SSFOperationFuture fireStartPlaySample() {
        final SSFOperationFuture future = new SSFOperationFuture();
        Runnable r = new Runnable() {
            public void run() {
                //check state
                if (getCurrentState() != SSEvents.State.STOPPED) {
                    future.operationComplete(false);
                    return;
                }
                //stat play
                double currentTime = model.getCurrentTime();
                if ((model.getTotalTime() - currentTime) < 0.3) {
                    //signal to stop notification, to finish play
                    model.setProperty(this, 17, SSEvents.State.STOPPED);
                    future.operationComplete(false);
                    return;
                }
                
                // Property 29 holds the sample tempo that fireOpenSong reads from the sample SPL
                // file.
                int sampleTempo = (Integer) model.getProperty(29);
                int tempo = (Integer) model.getProperty(5);

                //get current action condition and settings
                int atransp = 0;
                int mtransp = 0;
                boolean metronome = false;
                boolean melody = false;
                boolean accomp = false;
                double startTime = 0;
                double endTime = 0;
                double mks = 0;

                if (model.getAllNotes().length > 0) {
                    // The shift is taken from the sample key, not the song key, and no recorded
                    // tempo or key is restored here.
                    mtransp = getMelodyTranspForPlayingSample();
                    atransp = getAccompTransp(mtransp);
                    metronome = (Boolean) model.getProperty(47);
                    melody = (Boolean) model.getProperty(49);
                    accomp = (Boolean) model.getProperty(48);

                    startTime = 0;
                    endTime = 0;
                    startTime = model.getCurrentTime();
                    endTime = model.getTotalTime();
                    if (startTime > endTime) {
                        startTime = endTime;
                    }

                    // Both the current tempo and the sample tempo go to the library.
                    boolean result = NativeLib.getInstance().jPlaySample(mtransp, atransp, tempo, sampleTempo, metronome, accomp, melody, startTime, endTime);
                    if (result) {
                        nativeThread = new NativeThread(1, model);
                        nativeThread.start();
                    }
                    future.operationComplete(result);

                } else {
                    future.operationComplete(false);
                }

            }
        };
        guiActionsQueue.execute(r);
        return future;
    }

    public void fireRewind() {
        Runnable r = new Runnable() {
            public void run() {
                // Queued, so it runs after any action queued earlier, such as a stop.
                model.setCurrentTime(0);
            }
        };
        guiActionsQueue.execute(r);
    }

    public void fireCloseSong() {
        // Runs on the caller's thread and blocks it until the model reports STOPPED.
        SSEvents.State currentState = (SSEvents.State) model.getProperty(17);
        if (currentState != SSEvents.State.NO_SONGS_OPENED) {
            // States other than ENCODING_VOICE_DATA and STOPPED are stopped directly; during
            // encoding the wait below lasts until the state turns STOPPED.
            if (!(currentState == SSEvents.State.ENCODING_VOICE_DATA) && !(currentState == SSEvents.State.STOPPED))
                Stop();            

            log.info("Waiting for SS state to be STOPPED");
            // The loop runs inside the synchronized block. The condition is re-read after every
            // wake-up, and propertyChanged calls notifyAll on this facade once the state turns
            // STOPPED.
            synchronized (this) {
            while(model.getProperty(17) != SSEvents.State.STOPPED)
                try {
                    wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }

            // Points, notes and total time are reset together in synchronous mode.
            model.setSyncronousMode(true);

            model.clearSPL();
            // An empty note array with key 60 leaves the model with no song; fireVRChanged then
            // sees a total time of 0 and skips transposing.
            model.setNotes(new Note[0], 60);
            model.setTotalTime(0);

            model.setSyncronousMode(false);

            // The library closes its song only after the model has been reset.
            NativeLib.getInstance().closeCurrentSong();
        }
    }

    public SSFOperationFuture fireOpenSong(final boolean fork) {
        // Shortcut that also moves the song into the vocal range when no recorded points exist.
        return fireOpenSong(fork, true);
    }
    
    /**
     * Open song. Without recorded SPL points the song key can be changed to match the vocal range.
     * @return asynchronous result of operation.
     */
    public SSFOperationFuture fireOpenSong(final boolean fork, final boolean transpToVR) {
        final SSFOperationFuture future = new SSFOperationFuture();
        Runnable r = new Runnable() {
            public void run() {
                // Earlier points and the recorded tempo and key are reset first, so even a failed
                // open leaves no old take behind.
                model.clearSPL();
                model.setPropertyWithoutListenersNotification(25, -1);
                model.setPropertyWithoutListenersNotification(26, -1);
                // A null path means the library opened no song; the future then completes false.
                String tmpPath = NativeLib.getInstance().openSong();
                if (tmpPath == null) {
                    future.operationComplete(false);
                    return;
                }
                double totalTime = NativeLib.getInstance().getAccompTotalTime();
                log.info("SONG totalTime=" + totalTime + " (getAccompTotalTime)");
                model.setTotalTime(totalTime);
                String audioTemp = (String) model.getProperty(4);
                log.info("audio tmp dir: " + audioTemp);
                // The melody file parsed here gives the initial key, tempo, time signature and
                // notes.
                MelodyXMLParser parser = new MelodyXMLParser(tmpPath);
                int initialSongKey = parser.parseMelody();
                // -1 from the parser means the melody was not parsed; the song stays unloaded, yet
                // the future still completes true.
                if (initialSongKey != -1) {
                    int songKey = initialSongKey;
                    // With an original tempo of 120, the active tempo set below is (int)(120*0.83)
                    // = 99.
                    model.setInitialSongKey(initialSongKey);
                     // Set song mpq
                    model.setProperty(this, 7, parser.getMpq());// Origin Tempo(Q per M)
                    System.out.println("set initial song tempo ");
                    // Set song tempo
                    model.setProperty(this, 6, parser.getTempo());// Origin Tempo(BPM)
                    // Default tempo is 83% of the original song tempo
                    model.setProperty(this, 5, (int)(parser.getTempo()*0.83));// Active Tempo(%)
                    // Set time signature
                    model.setProperty(this, 1, parser.getTimeSignature());// Time Signature
                    Note[] notes = parser.getNoteArray();
                    // Assumes at least one note; the first note seeds both min and max.
                    startNote = notes[0].getPitchCode();
                    int minNote = startNote;
                    int maxNote = startNote;
                    // else-if is enough because min and max both start at the first note, so a
                    // single pitch can raise only one of them.
                    for (int i = 1; i < notes.length; i++) {
                        if (notes[i].getPitchCode() < minNote) {
                            minNote = notes[i].getPitchCode();
                        } else if (notes[i].getPitchCode() > maxNote) {
                            maxNote = notes[i].getPitchCode();
                        }
                    }
                    songInitialRange = minNote * 100 + maxNote;
                    // The melody file is deleted after parsing.
                    File melodyXmlFile = new File(tmpPath);
                    if (melodyXmlFile.exists()) {
                        melodyXmlFile.delete();
                    }
                    //-----------------------------------------
                    //---------------SAMPLE SPL----------------
                    //audioTemp + "sampleSPLPointsList.xml.zip"
                    File sampleSPLFile = new File(audioTemp, "sampleSPLPointsList.xml.zip");
                    // The sample points file is optional; when present it gives the sample points,
                    // key (27) and tempo (29).
                    if (sampleSPLFile.exists()) {
                        SPLXMLParser.SampleSPLParsingResult result = SPLXMLParser.parseSampleSPLFile(audioTemp + "sampleSPLPointsList.xml.zip");
                        if (result != null) {
                            model.setSamplePoints(result.getPoints());
                            model.setProperty(this, 27, result.getKey());
                            model.setProperty(this, 29, result.getTempo());
                        } else {
                            log.error("Error parsing sample SPL points. Sample playing will work incorrectly!!!");
                        }
                    }
                    //-------------------------------------------
                    //--------------SPL Points-------------------
                    //-------------------------------------------
                    //audioTemp + "SPLPointsList.xml.zip"
                    File splFile = new File(audioTemp, "SPLPointsList.xml.zip");
                    // Recorded points move the song back to the key they were recorded in: initial
                    // key 60 and recorded key 62 give delta -2.
                    if (splFile.exists()) {
                        SPLXMLParser splParser = null;
                        splParser = new SPLXMLParser();
                        int key = splParser.parseSPLFile(audioTemp + "SPLPointsList.xml.zip", model);
                        int delta = initialSongKey - key;
                        songKey = model.transpSong(delta, notes, initialSongKey);
                        log.info("RECORDED songKey=" + songKey + " initial=" + initialSongKey);
                        // Points are flushed to the model only after the song is transposed.
                        splParser.flushPointsToModel(model);
                    } else if (transpToVR) {
                        // With no recorded points, the song is moved into the vocal range in
                        // property 13 only if transpToVR is true; otherwise it keeps its initial
                        // key.
                        songKey = transpSongToVR(notes, initialSongKey, (Integer)model.getProperty(13));
                    }
                    model.setCurrentTime(0);
                    // Notes and key are set last, after the time is reset to the start.
                    model.setNotes(notes, songKey);
                } else {
                    log.error("Song is not parsed!!!");
                }
                future.operationComplete(true);
            }
        };
        // With fork false the whole open runs on the caller's thread, and the future is already
        // complete on return.
        if (fork)
            guiActionsQueue.execute(r);
        else
            r.run();
        return future;
    }

    public void fireVRChanged(final int newVR) {
        // The range is packed as top*100+bottom: 7248 gives top 72 and bottom 48. Both must lie in
        // 1 to 127 with top above bottom, or the caller gets an IllegalArgumentException before
        // anything is queued.
        int top = newVR / 100;
        int bottom = newVR % 100;
        if (top < 128 && top > 0 && 
            bottom < 128 && bottom > 0 &&
            top > bottom) {        
            Runnable r = new Runnable() {
                public void run() {
                    log.info("Vocal range set to " + newVR);
                    model.setVocalRangeFromSSFacade(SSFacade.this, newVR);
                    // A total time of 0.01 seconds or less counts as no song loaded, so only the
                    // range is stored.
                    if (model.getTotalTime()>0.01) {
                        // The song is moved from the current key (property 3) into the new range,
                        // and all notes are then refreshed.
                        int newKey = transpSongToVR(model.getAllNotes(), (Integer) model.getProperty(3), newVR);
                        model.setSongKey(newKey);
                        model.fireUpdateAllNotes();
                    }
                }
            };
            guiActionsQueue.execute(r);
        } else
            throw new IllegalArgumentException("Incorrect VR "+newVR);
    }

    public void fireKeyChanged(final int newKey) {
        Runnable r = new Runnable() {

            public void run() {
                changeSongKey(newKey);
            }
        };
        guiActionsQueue.execute(r);
    }

    private void changeSongKey(int newKey){
        int oldKey = (Integer) model.getProperty(3);
        // The delta is old key minus new key: from 64 to 60 it is 4.
        int delta = oldKey - newKey;
        int minNote = (Integer) model.getProperty(57);
        int maxNote = (Integer) model.getProperty(58);
        
        // A zero delta does nothing; the move is applied only if the lowest note (57) plus delta
        // stays above 0 and the highest (58) plus delta stays below 127.
        if (delta != 0 && (minNote + delta) > 0 && (maxNote + delta) < 127) {
            model.transpSong(delta);
        }
    }
    
    public void addInitializationListener(SSFacadeListener initializationListener) {
        synchronized (refreshListener) {
            refreshListener.add(initializationListener);
        }
    }

    public void removeInitializationListener(SSFacadeListener initializationListener) {
        synchronized (refreshListener) {
            refreshListener.remove(initializationListener);
        }
    }

    public void fireSingSongInitialized() {
        synchronized (refreshListener) {
            // Each listener is called on the queue thread, not the caller's; the list lock is held
            // only while queuing.
            for (final SSFacadeListener listener : refreshListener) {
                Runnable r = new Runnable() {

                    public void run() {
                        listener.singSongInitialized();
                    }
                };
                guiActionsQueue.execute(r);
            }
        }
    }

    public void transpSongToOriginalKey() {
        // Moves the song to the key in property 15, which getMelodyTrasp also measures from.
        changeSongKey((Integer) model.getProperty(15));
    }

    /**
     * Transposes song in VR.
     * @return estimated song key.
     */
    public int transpSongToVR(Note[] allNotes, int songKey, int VR) {
        // The song is shifted by the midpoint of its pitches minus the midpoint of the range,
        // using integer division. The start values 0 and 300 mean an empty array gives a pitch
        // midpoint of 150.
        int maxPitch = 0;
        int minPitch = 300;
        for (Note allNote : allNotes) {
            if (maxPitch < allNote.getPitchCode()) {
                maxPitch = allNote.getPitchCode();
            }
            if (minPitch > allNote.getPitchCode()) {
                minPitch = allNote.getPitchCode();
            }
        }
        int RangeMin = VR % 100;
        int RangeMax = (VR - RangeMin) / 100;
        // Pitches 60 to 72 and range 7248 give (132/2) - (120/2) = 66 - 60 = 6; transpSong's
        // return value is the new song key.
        double delta = ((maxPitch + minPitch) / 2 - (RangeMax + RangeMin) / 2);
        return model.transpSong((int)delta, allNotes, songKey);    
    }

    public void propertyChanged(SSModel model, int propertyName, Object value) {
        // Only a change of property 17 to STOPPED wakes threads waiting in fireCloseSong.
        if (propertyName == 17 && (SSEvents.State) value == SSEvents.State.STOPPED){
        log.debug("sending STOPPED notification");
                    synchronized (this) {
                        notifyAll();
                    }
        }
    }
    
    public void currentTimeUpdated(double time) {
    }
    
    public void fireSaveAs(final File saveTo) {
        Runnable run = new Runnable() {
            public void run() {
                // Uses the current tempo and the folded accompaniment shift, and passes 128 as the
                // fixed bitrate.
                int atransp = getAccompTransp(getMelodyTrasp());
                int tempo = (Integer) model.getProperty(5);
                NativeLib.getInstance().startEncodingVoiceWithAccomp(saveTo.getAbsolutePath(), 128, tempo, atransp);
            }
        };
        // Runs on a new thread, not the queue, so it is not ordered with queued actions and
        // reports nothing.
        new Thread(run).start();
    }

    public SSFOperationFuture fireSaveVoiceTrack(final SSConfiguration.Format format, final File voiceFile, final File splFile, final int mp3Bitrate) {
        final SSFOperationFuture future = new SSFOperationFuture();
        log.info("format=" + format);
        log.info("voiceFile=" + voiceFile);
        log.info("splFile=" + splFile);
        log.info("mp3Bitrate=" + mp3Bitrate);
        Runnable run = new Runnable() {
            public void run() {
                try {
                    // The SPL file is written first when given; an IOException there skips
                    // encoding and completes false.
                    if (splFile != null) {
                        SPLXMLParser.saveSPLFile(splFile.getCanonicalPath(), model);
                    }
                    // Property 53 is set to 0 before encoding starts.
                    model.setProperty(this, 53, 0);
                    // The voice file is created if missing before its canonical path goes to the
                    // encoder.
                    if (voiceFile.exists()==false)
                        voiceFile.createNewFile();
                    if (format == SSConfiguration.Format.MP3)
                        NativeLib.getInstance().startEncodeVoiceMp3(voiceFile.getCanonicalPath(), mp3Bitrate);
                    else //OGG
                        NativeLib.getInstance().startEncodeVoiceOgg(voiceFile.getCanonicalPath());
                    // True only means both start calls returned without an IOException.
                    future.operationComplete(true);
                } catch (IOException e) {
                    log.error("Error encoding file", e);
                    future.operationComplete(false);
                }
            }
        };
        // Runs on its own thread, outside the queue.
        new Thread(run).start();
        return future;
    }

    public void firePause() {
        // Called directly on the caller's thread, with no state check and no queuing.
        NativeLib.getInstance().jPause();
    }

    /**
     * Start rewinding.
     */
    public void fireSideScrollerRewOn() {
        // Only one scrolling thread runs at a time; a start while one exists is ignored.
        if (scrollingThread==null) {
            scrollingThread = new ManualScrollingThread(ManualScrollingThread.REWIND, model.getCurrentTime(), model.getTotalTime());
            scrollingThread.start();
        }
    }

    public void fireSideScrollerRewOff() {
        if (scrollingThread!=null) {
            scrollingThread.shutdown();
            // The position the thread reached is written back and the field cleared, so the next
            // start creates a new thread.
            model.setCurrentTime(scrollingThread.getPosition());
            scrollingThread = null;
        }
    }

    /**
     * Start forward rewinding.
     */
    public void fireSideScrollerFFOn() {
        if (scrollingThread==null) {
            scrollingThread = new ManualScrollingThread(ManualScrollingThread.FORWARD, model.getCurrentTime(), model.getTotalTime());
            scrollingThread.start();
        }        
    }

    /**
     * Stop forward rewinding.
     */
    public void fireSideScrollerFFOff() {
        if (scrollingThread!=null) {
            scrollingThread.shutdown();
            model.setCurrentTime(scrollingThread.getPosition());
            scrollingThread = null;
        }    
    }   
    private ManualScrollingThread scrollingThread;

    private class ManualScrollingThread extends Thread {

        /**
         * volatile so a shutdown from the caller's thread is seen by the loop.
         */
        private volatile boolean running = true;
        public final static int FORWARD = 1;
        public final static int REWIND = 2;
        /**
         * The step grows with the iteration count and is capped at maxDelta.
         */
        private double delta = 0.015;
        private final double maxDelta = 0.05;
        private int direction;
        private double position;
        private double songLength;
        private int iterations;

        public ManualScrollingThread(int direction, double position, double songLength) {
            this.direction = direction;
            this.position = position;
            this.songLength = songLength;
        }

        @Override
        public void run() {
            while (running) {
                switch (direction) {
                    case FORWARD:
                        // The step is min(0.05, 0.015*iterations/100): 0 at the first pass, 0.015
                        // after 100 passes, capped from about 334 passes on. The loop stops itself
                        // at the song's end.
                        position += Math.min(maxDelta, delta*iterations/100);
                        if (position > songLength) {
                            position = songLength;
                            running = false;
                        }
                        break;
                    case REWIND:
                        position -= Math.min(maxDelta, delta*iterations/100);
                        if (position < 0) {
                            position = 0;
                            running = false;
                        }
                        break;
                }               
                
                // The model's time follows each step, so views move while the button is held.
                model.setCurrentTime(position);             
                iterations++;
                
                try {
                    // About 10 ms per pass, so the step reaches its cap after roughly 3.3 seconds.
                    sleep(10);
                } catch (InterruptedException e) {
                    log.error("Error. ", e);
                }
            }
        }

        public void shutdown() {
            this.running = false;
        }

        public double getPosition() {
            return position;
        }
    }

    /**
     * Return current state of singsong.
     *
     * @return current state of singsong.
     */
    private SSEvents.State getCurrentState() {
        // The state lives in property 17; every state check in the actions goes through here.
        return (SSEvents.State) model.getProperty(17);
    }

    public SSFOperationFuture setInputDevice(final AudioDevice device) {
        final SSFOperationFuture future = new SSFOperationFuture();
        Runnable r = new Runnable() {
            public void run() {
                // Device changes go through the queue, so they never run alongside a queued play
                // or record start.
                boolean res = NativeLib.getInstance().setInputDevice(device);
                future.operationComplete(res);
            }
        };
        guiActionsQueue.execute(r);
        return future;
    }

    public SSFOperationFuture setOutputDevice(final AudioDevice device) {
        final SSFOperationFuture future = new SSFOperationFuture();
        Runnable r = new Runnable() {
            public void run() {
                boolean res = NativeLib.getInstance().setOutputDevice(device);
                future.operationComplete(res);
            }
        };
        guiActionsQueue.execute(r);
        return future;
    }
    
    /**
     * Get available MIDI instruments.
     * @return List of MIDI instruments.
     */
    public List<MIDIInstrument> getMidiInstruments() {
        // The list is built once and cached in property 56; later calls return the same list.
        List<MIDIInstrument> midiInstruments = (List<MIDIInstrument>) model.getProperty(56);
        if (model.getProperty(56) == null) {
            // Instrument names and codes come from the file "elp.cfg", read through CfgXMLParser.
            CfgXMLParser parser = new CfgXMLParser("elp.cfg");
            Hashtable<String, String> instruments = parser.getInstruments();
            // Hashtable keys come in no defined order, so the list order is not fixed.
            Enumeration<String> en = instruments.keys();
            midiInstruments = new ArrayList<MIDIInstrument>();
            int i = 0;
            while (en.hasMoreElements()) {
                String instr = en.nextElement();
                // A value that is not a number throws NumberFormatException and nothing is cached.
                Integer val = Integer.parseInt(instruments.get(instr));
                MIDIInstrument item = new MIDIInstrument(instr, val);
                if (item.toString() == null)
                    log.error("MIDI INSTRUMENT CODE="+item.getMIDICode()+" name="+item.toString());
                midiInstruments.add(item);
            }
            // Cached without notifying listeners.
            model.setPropertyWithoutListenersNotification(56, midiInstruments);
        }
        return midiInstruments;
    }


    public void playPreviewTone() {
        NativeLib.getInstance().playPreview();
    }
    
    public static String getVersion() {
        return "2.100";
    }

    public void addDestroyListener(SSDestroyListener destroyListener) {
        destroyListeners.add(destroyListener);
    }
    
    private void fireBeforeDestroyed() {
        // Runs during destroy, while the library is still loaded.
        for (SSDestroyListener listener : destroyListeners) {
            listener.beforeDestroy(model, this);
        }
    }
    
    private void fireAfterDestroyed() {
        for (SSDestroyListener listener : destroyListeners) {
            listener.afterDestroyed();
        }
    }
    
    public File getRecordedVoiceFile() {
        // On macOS the path comes from the library; on Windows it is voice.wav in the Java temp
        // directory; other systems get null.
        if (System.getProperty("os.name").toLowerCase().indexOf("mac") > -1) {
            return new File(NativeLib.getInstance().getRecordedVoiceFileName());
        } else {
            if (System.getProperty("os.name").toLowerCase().indexOf("win") > -1) {
                return new File((String)System.getProperty("java.io.tmpdir"), 
                        "voice.wav");
            }
        }        
        return null;    
    }
}
