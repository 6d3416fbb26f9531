package com.cyveria.singsong.cat;

import com.cyveria.singsong.cat.listeners.CATModelListener;
import com.cyveria.singsong.cat.listeners.CATPropertyListener;
import com.cyveria.singsong.cat.listeners.CATScoreListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * CATModel is a model in MVC pattern. It is a container for all the module properties
 * and servies for the view of the module. Please refer to all possible properties defined
 * {@link com.cyveria.singsong.cat.CATEvents}. CATModel (as well as {@link com.cyveria.websingingtutor.lib.SSModel}) uses
 * the theory of chain of responsibility pattern to notify all objects that use model.
 *
 * @see com.cyveria.singsong.cat.listeners.CATModelListener
 */
public class CATModel implements CATEvents {
    private static final Log log = LogFactory.getLog(CATModel.class); //logging object

    private ExecutorService eventsQueue;  //This queue is used to deliver notifications of property and score changes to CATModel Listeners.
    //each notification is a Runnable that calls a single listener.

    private Map<Integer, Object> properties = Collections.synchronizedMap(new TreeMap<Integer, Object>()); //here we keep our properties.

    private List<CATPropertyListener> propertyListeners = new LinkedList<CATPropertyListener>();  // listeners that will be notified when properties are processed.
    private List<CATScoreListener> scoreListeners = new LinkedList<CATScoreListener>();            // listeners that will be notified when scores are processed.

    private double score; //current level of score

    /**
     * CATModel is created in CATFacade.
     */
    public CATModel() {
        // Properties 8 and 13 are pre-filled, so getProperty returns a value for them before the
        // first set.
        properties.put(8, new ArrayList<Object>());
        properties.put(13, 0);

        // Events are delivered by a single worker thread named CATM_0, so events to the same
        // listener run one at a time and in the order they were set.
        eventsQueue = Executors.newFixedThreadPool(1, new ThreadFactory() {
            int index = 0;

            @Override
            public Thread newThread(Runnable r) {
                Thread th = new Thread(r);
                th.setName("CATM_" + index++);
                return th;
            }
        });
    }

    /**
     * Setting the property in the model. This method should be used by classes
     * to send notification to all the listeners about model events.
     *
     * @param who      the object that sent this property change. Used in chain of responsibility
     *                 to notify all other objects about event except itself.
     * @param property property code from {@link CATEvents}
     * @param value    value of the property as an object, use casting in the listener to receive it.
     */
    public void setProperty(CATModelListener who, int property, Object value) {
        // A null old value always counts as a change. An equal value is ignored, except for
        // properties 8, 12 and 13.
        Object oldValue = properties.get(property);
        // properties 8, 12 and 13 are always delivered, others only when the value changes
        if (property == 8 || property == 12 || property == 13 ||
                ((oldValue == null || !(oldValue.equals(value))))) {
            log.debug("Setting " + property + " value=" + value);

            // The value is stored before notifications are queued, so listeners calling
            // getProperty see the new value.
            properties.put(property, value);
            notifyPropertyListeners(who, property, value);
        } else
            log.debug("Ignore property=" + property + " value=" + value);
    }

    /**
     * Return the value of the property of the model. If this property does not exists method returns null pointer.
     *
     * @param property property code to get, accepts value defined in {@link CATEvents}
     * @return property object value
     */
    public Object getProperty(int property) {
        return properties.get(property);
    }

    /**
     * This method will add a proper runnable object into {@link #eventsQueue} in order to parse this property
     * in each listener listening to property changes.
     *
     * @param who      object that sent the change, for chain of responsibility
     * @param property property code that changed
     * @param value    new value of the property
     */
    private void notifyPropertyListeners(final CATModelListener who, final int property, final Object value) {
        synchronized (propertyListeners) {
            for (CATPropertyListener listener : propertyListeners) {
                // The sender is skipped by identity, so it never gets its own change back. A null
                // sender notifies every listener.
                if (who != listener) {
                    final CATPropertyListener l = listener;
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            l.catPropertyChanged(property, value);
                        }
                    };
                    eventsQueue.execute(r);
                }
            }
        }
    }

    /**
     * This method will add a proper runnable object into {@link #eventsQueue} in order to parse update of scores
     * in each listener listening to updates.
     */
    private void notifyScoresListeners() {
        // The lock is held only while tasks are queued. Listeners run later on pool threads,
        // outside the lock.
        synchronized (scoreListeners) {
            for (CATScoreListener listener : scoreListeners) {
                final CATScoreListener l = listener;
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        // The score is read when the task runs, not when it is queued. A listener
                        // may see a later score than the one that triggered it.
                        l.scoreUpdated(score);
                    }
                };
                eventsQueue.execute(r);
            }
        }
    }

    /**
     * Interface method to add {@link CATModelListener} to listen to
     * events related to this module.
     * Add appropriate derived interfaces such as {@link com.cyveria.singsong.cat.listeners.CATPropertyListener}
     * or {@link com.cyveria.singsong.cat.listeners.CATScoreListener} to activate listeners for either properties or scores changes.
     * @param listener listener object {@link com.cyveria.singsong.cat.listeners.CATModelListener}
     *
     */
    public void addCATModelListener(CATModelListener listener) {
        // A listener that implements both interfaces goes into both lists. Duplicates are not
        // checked, so adding one twice delivers every event twice.
        if (listener instanceof CATPropertyListener)
            synchronized (propertyListeners) {
                propertyListeners.add((CATPropertyListener) listener);
            }
        if (listener instanceof CATScoreListener)
            synchronized (scoreListeners) {
                scoreListeners.add((CATScoreListener) listener);
            }

    }

    /**
     * Interface method to remove {@link CATModelListener} for listening to
     * events related to this module.
     *
     * @param listener listener object that can be cast to any {@link CATModelListener} derived interface
     */
    public void removeCATModelListener(CATModelListener listener) {
        if (listener instanceof CATPropertyListener)
            synchronized (propertyListeners) {
                // Removes one occurrence only.
                propertyListeners.remove((CATPropertyListener) listener);
            }
        if (listener instanceof CATScoreListener)
            synchronized (scoreListeners) {
                scoreListeners.remove((CATScoreListener) listener);
            }
    }

    /**
     * Method uses input parameter from {@link CATConfiguration} object to
     * initiate all parameters in the model. If module contains any additional
     * configurations they should be also added here to this method.
     *
     * @param configuration configuration object for the module
     */
    public void applyConfiguration(CATConfiguration configuration) {
        //Here we spread all the properties configurations into model
        properties.put(2, configuration.getNoteGridType());
        // Writes straight into the map without notifying anyone. CATFacade calls this before any
        // listener is added.
        properties.put(1, configuration.getTextDisplayMode());
        properties.put(3, configuration.getSkillLevel());
        properties.put(4, configuration.getSolfegeType());
        properties.put(6, configuration.getTransitionTime());
        properties.put(5, configuration.getTransitionType());
        properties.put(10, configuration.isPlayButtonEnabled());
        properties.put(9, configuration.isRecordButtonEnabled());
        properties.put(11, configuration.isViewChangingEnabled());
        properties.put(15, configuration.isSamleButtonEnabled());

    }


    /**
     * Method returns current Score Value of this module
     *
     * @return current level of scores
     */
    public double getScore() {
        return score;
    }

    /**
     * Updates the level of score in the module
     * and notifies all listeners of the change in the score using {@link #notifyScoresListeners()} method.
     *
     * @param score the size of score after the update.
     */
    public void setScore(double score) {
        this.score = score;
        notifyScoresListeners();
    }
    /**
     * Destroying the model object, disposing all data in this object.
     * The listeners and properties are cleared, the events queue is shut down.
     */
    public void destroy() {
        synchronized (propertyListeners) {
            propertyListeners.clear();
        }
        synchronized (scoreListeners) {
            scoreListeners.clear();
        }
        // shutdownNow drops queued notifications that have not started. After destroy this model
        // must not be used, since its properties map is gone.
        eventsQueue.shutdownNow();
        eventsQueue = null;
        properties.clear();
        properties = null;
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
}
