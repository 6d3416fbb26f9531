/*
 * Callback that CATFacade calls from a background thread once SSFacade finishes initializing.
 */
package com.cyveria.singsong.cat;

public interface CATFacadeInitListener {
    public void catFacadeInited();
}
