/*
 * Base panel for song views: init registers the view as a model listener, and disposeSS removes
 * it. Subclasses report lyric clicks through fireLyricsPressed. Each registered listener then gets
 * the click on a thread from a pool that exists only between init and disposeSS, so init must run
 * first.
 */
package com.cyveria.websingingtutor.extend;

import com.cyveria.websingingtutor.lib.SSFacade;
import com.cyveria.websingingtutor.lib.SSModel;
import com.cyveria.websingingtutor.lib.listeners.SSModelListener;

import java.awt.Point;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.swing.JPanel;

public abstract class SingSongView
    extends JPanel
    implements SSModelListener, SingSongExtension {

	/**
	 * Guarded by its own monitor in add, remove and fire, so registration and fan-out from
	 * different threads don't interleave.
	 */
	private Set<SingSongViewListener> listeners = new HashSet<SingSongViewListener>();
	
	protected SSFacade facade;
	protected SSModel model;
	
	public static final long SCROLL_FPS = 200;

	private ExecutorService pool;
	
	public void init(SSModel model,SSFacade facade) {
		this.facade = facade;
		this.model = model;
		pool = Executors.newCachedThreadPool(
			new ThreadFactory() {

				int index = 0;
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r);
					index++;
					t.setName("SingSongView_"+index);
					return t;
				}
			}
		);
		model.addListener(this);
	}

	public void disposeSS() {
		model.removeListener(this);
		// shutdownNow interrupts listener callbacks that are still running. Clearing pool
		// afterwards makes later fireLyricsPressed calls return without dispatching.
		pool.shutdownNow();
		pool = null;
		facade = null;
		model = null;
	}
	
	public abstract void setActive( boolean v);
	
	public void addSingSongViewListener(SingSongViewListener listener) {
		if (listener != null) {
			synchronized (listeners) {
				listeners.add(listener);
			}
		}
	}

	public void removeSingSongViewListener(SingSongViewListener listener) {
		if (listener != null) {
			synchronized (listeners) {
				listeners.remove(listener);
			}
		}
	}
	
	protected void fireLyricsPressed(final String lyricsText,final Point point) {
		if (pool != null) {			
			synchronized (listeners) {
			// Each listener gets its own task, so callbacks run off the calling thread,
			// concurrently and in no defined order.
			for (final SingSongViewListener listener : listeners) {
				Runnable r = new Runnable() {
					public void run() {
						listener.lyricsClicked(lyricsText,point);
					}
				};
				pool.execute(r);				
			}
			}
		}
	}
}
