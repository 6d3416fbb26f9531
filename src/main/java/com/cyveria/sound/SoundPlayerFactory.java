/*
 * Lazily builds one shared SoundPlayerComponent per JVM and picks the implementation from the
 * os.name property. On creation it wraps the component in a SoundPlayerSSExtension, registers that
 * with the facade, and only then calls init on the component. The extension keeps the player's
 * audio output device in step with property 63 of the SSModel, both at init and on every change.
 * destroyPlayer unregisters the extension and destroys the component.
 */
package com.cyveria.sound;

import com.cyveria.websingingtutor.extend.SingSongExtension;
import com.cyveria.websingingtutor.lib.SSFacade;
import com.cyveria.websingingtutor.lib.SSModel;
import com.cyveria.websingingtutor.lib.listeners.SongPropertyListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SoundPlayerFactory {

    private static final Log log = LogFactory.getLog(SoundPlayerFactory.class);

    private static SoundPlayerComponent soundPlayer;
    private static SoundPlayerSSExtension extension;

    /**
     * Only the first call's facade is used; later calls return the existing component and ignore
     * their argument.
     */
    public static SoundPlayerComponent getSoundPlayer(SSFacade facade) {
        if (soundPlayer == null) {
            // The name is lower-cased first, so any OS name starting with Windows matches; every
            // other name, Linux included, gets MacSoundPlayerComponent.
            if (System.getProperty("os.name").toLowerCase().startsWith("win")) {
                soundPlayer = new WinSoundPlayerComponent();
            } else {
                soundPlayer = new MacSoundPlayerComponent();
            }
            extension = new SoundPlayerSSExtension(soundPlayer, facade);
            extension.register();
            soundPlayer.init();
        }
        return soundPlayer;
    }

    public static void destroyPlayer() {
        if (soundPlayer != null) {
            if (extension != null) {
                extension.unregister();
            }
            soundPlayer.destroy();
        }
    }

    /**
     * Feeds the model's output-device property to the player: reads it once in init, then again on
     * each property change.
     */
    static class SoundPlayerSSExtension implements SingSongExtension, SongPropertyListener {

        private SoundPlayerComponent player;
        private SSModel model;
        private SSFacade facade;

        public SoundPlayerSSExtension(SoundPlayerComponent player, SSFacade facade) {
            this.player = player;
            this.facade = facade;
        }

        public void register() {
            facade.registerExtension(this);
        }

        public void unregister() {
            facade.unregisterExtension(this);
        }

        /**
         * Detaches from the model and drops both references.
         */
        public void disposeSS() {
            model.removeListener(this);
            model = null;
            player = null;
        }

        public void init(SSModel model, SSFacade facade) {
            this.model = model;
            // The listener is added before the current value is read, so a change made during init
            // still reaches propertyChanged.
            model.addListener(this);
            // 63 is the audio output device id property
            String id = (String) model.getProperty(63);
            // A null id leaves the player's device untouched.
            if (id != null) {
                player.setAudioOutputDevice(id);
            }
        }

        public void propertyChanged(SSModel model, int propertyName, Object value) {
            // Every other property is ignored; the value is cast to String.
            if (propertyName == 63) {
                player.setAudioOutputDevice((String) value);
            }
        }
    }
}
