/*
 * Connects the singing-tutor facade's extension system to a video player, so the player follows
 * the model's property 63 as its audio output device id. register and unregister add and remove
 * this object at the facade. When init is called, it applies the current value and subscribes to
 * changes; each later change of that property is forwarded to the player. disposeSS detaches from
 * the model and drops both references.
 */
package com.cyveria.tir5.intro;

import com.cyveria.video.VideoPlayer;
import com.cyveria.websingingtutor.extend.SingSongExtension;
import com.cyveria.websingingtutor.lib.SSFacade;
import com.cyveria.websingingtutor.lib.SSModel;
import com.cyveria.websingingtutor.lib.listeners.SongPropertyListener;

public class VideoPlayerSSExtension implements SingSongExtension, SongPropertyListener {
    private VideoPlayer player;
    private SSModel model;

    public VideoPlayerSSExtension(VideoPlayer vp) {
        player = vp;
    }

    public void register() {
        SSFacade.getInstance().registerExtension(this);
    }

    public void unregister() {
        SSFacade.getInstance().unregisterExtension(this);
    }

    public void disposeSS() {
        model.removeListener(this);
        model = null;
        player = null;
    }

    public void init(SSModel model, SSFacade facade) {
        this.model = model;
        model.addListener(this);
        String id = (String) model.getProperty(63);
        // A null id leaves the player's device as it is.
        if (id != null) {
            player.useAudioOutputDevice(id);
        }
    }

    public void propertyChanged(SSModel model, int prop, Object value) {
        switch (prop) {
            // Every other property is ignored.
            case 63:
                player.useAudioOutputDevice((String)value);
                break;
        }
    }
}
