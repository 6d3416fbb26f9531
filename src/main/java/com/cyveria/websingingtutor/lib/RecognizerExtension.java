/*
 * Meets the extension contract with init and disposeSS bodies that do nothing.
 */
package com.cyveria.websingingtutor.lib;

import com.cyveria.websingingtutor.extend.SingSongExtension;

public class RecognizerExtension implements SingSongExtension {

    public void disposeSS() {
    }

    public void init(SSModel model, SSFacade facade) {
    }
    
}
