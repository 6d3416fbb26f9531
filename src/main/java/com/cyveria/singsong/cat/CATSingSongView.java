package com.cyveria.singsong.cat;

import com.cyveria.websingingtutor.extend.SingSongView;

/**
 * This is a supplementary java class to expose certain views of CAT module into 
 * project. If specific views
 * need to be developed later this class can be expanded to include extra methods.
 * At the moment it extends {@link SingSongView}.
 */
public abstract  class CATSingSongView extends SingSongView {
    /**
     * Initialize CATSingSongView view with simple CATModel
     * @param model CATModel of this module
     */
    abstract public void init(CATModel model);

}
