/*
 * Wraps a native video player in an AWT component and ties the native library's lifetime to the
 * component's place on screen. Hierarchy events decide when to start or stop the library. Becoming
 * displayable and showing queues an init task, and losing both queues a release task. Resize
 * events queue canvas-size updates. All these native tasks run one at a time, in submission order,
 * on a single-thread executor. An audio device picked before init finishes is held under this
 * object's monitor and applied by the init task. Playback calls go straight to the
 * NativeVideoWrapper on the caller's thread.
 */
package com.cyveria.video;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * VideoPlayerComponent. <br>
 * 
 */
public class WinVideoPlayerComponent extends VideoPlayerComponent  {
  private final static Log log = LogFactory.getLog(WinVideoPlayerComponent.class);
  
  /**
   * Receives every playback command and listener registration this component exposes.
   */
  private NativeVideoWrapper nativeWrapper = new NativeVideoWrapper();
  /**
   * Runs init, release, resize, stop and teardown tasks in the order they were submitted. Once
   * delete has shut it down, the hierarchy listener queues nothing more.
   */
  private ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();
  
  private native int initLibrary();
  private native int releaseLibrary();
  private native int setCanvasSize(int width, int height);
  
  /**
   * Set true after initLibrary and false after releaseLibrary, always under this object's monitor.
   * This lets useAudioOutputDevice and the init task agree on whether to apply a device now or
   * defer it.
   */
  private boolean inited;
  /**
   * Device id requested while not inited. Only the latest such request is kept, and the init task
   * consumes it.
   */
  private byte[] audioDeviceId;

  public WinVideoPlayerComponent() {
    initialize();
  }

  private void initialize() {
    addHierarchyListener(new HierarchyListener() {
      @Override
      public void hierarchyChanged(HierarchyEvent e) {
        // A displayability change covers gaining or losing a native peer, and a showing change
        // covers visibility. Either one triggers the checks below.
        boolean differentScreenEvent = (e.getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED) > 0;
        boolean sameScreenEvent = (e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) > 0;
        
        if ((differentScreenEvent || sameScreenEvent) && !singleThreadPool.isShutdown()) { // something changed with Visibility
          // Release only when the component is neither displayable nor showing, and init only when
          // it is both. Mixed states, such as displayable but hidden, queue nothing.
          if (!isDisplayable() && !isShowing()) {
            log.info("Not DISPLAYABLE&&SHOWING. Destroy SideScroller");
            Runnable r = new Runnable () {
              public void run() { 
                log.info("NL->releaseLibrary");
                releaseLibrary();
                // Locks the outer instance, which is the same monitor that synchronized
                // useAudioOutputDevice holds.
                synchronized (WinVideoPlayerComponent.this) {
                  inited = false;
                }
                fireUpdatePlayerState(VideoPlayer.State.NOT_INITED);
              }
            };
            singleThreadPool.execute(r);
          } else if (isDisplayable() && isShowing()) {
            log.info("DISPLAYABLE&&SHOWING nativeComponent.init()");
            Runnable r = new Runnable () {
              public void run() { 
                // The wrapper is bound to this component before the library is initialized.
                nativeWrapper.init(WinVideoPlayerComponent.this);
                log.info("NL->initLibrary");
                initLibrary();
                synchronized (WinVideoPlayerComponent.this) {
                  inited = true;
                  // Applies a device chosen before init completed, then clears it so a later
                  // re-init does not apply it again.
                  if (audioDeviceId != null) {
                    nativeWrapper.useAudioOutputDevice(audioDeviceId);
                    audioDeviceId = null;
                  }
                }
                fireUpdatePlayerState(VideoPlayer.State.INITED);
              }
            };
            singleThreadPool.execute(r);
          }
        }
      }
    });

    addComponentListener(new ComponentAdapter() {

      @Override
      public void componentResized(ComponentEvent e) {
        Runnable r = new Runnable () {
          public void run() { 
            // The size is read when the task runs, not when the event fired, so each queued resize
            // sends the size current at execution.
            Dimension dimension = getSize();
            log.info("NL->setCanvasSize(" + dimension.width + ", " + dimension.height + ")");
            setCanvasSize(dimension.width, dimension.height);
          }
        };
        singleThreadPool.execute(r);
      }
    });
  }

  @Override
  public Component getComponent() {
    return null;
  }

  @Override
  public boolean isInited() {
    return false;
  }
  
  /**
   * The state event fires before the native call, whatever boolean the call returns. play and stop
   * follow the same order.
   */
  @Override
  public boolean pause() {
    fireUpdatePlayerState(VideoPlayer.State.PAUSED);
    return nativeWrapper.jPause();
  }

  @Override
  public boolean play() {
    fireUpdatePlayerState(VideoPlayer.State.PLAYING);
    return nativeWrapper.jPlay();
  }
  
  @Override
  public boolean stop() {
    fireUpdatePlayerState(VideoPlayer.State.STOPPED);
    return nativeWrapper.jStop();
  }

  @Override
  public boolean close() {
    return nativeWrapper.jCloseFile();
  }

  @Override
  public boolean openFile(File file) {
    return nativeWrapper.jOpenFile(file);
  }

  @Override
  public void addNativeVideoListener(NativeVideoListener listener) {
    nativeWrapper.addNativeVideoListener(listener);
  }

  @Override
  public void removeNativeVideoListener(NativeVideoListener listener) {
    nativeWrapper.removeNativeVideoListener(listener);
  }

  public NativeVideoWrapper getNativeWrapper() {
    return nativeWrapper;
  }

  /**
   * Queues one updateTime task per registered listener on the wrapper's pool. It holds the
   * listener collection's lock while iterating.
   */
  private void setTime(final double currentTime, final double totalTime) {
    synchronized(nativeWrapper.nativeVideoListeners) {
      for(final NativeVideoListener listener: nativeWrapper.nativeVideoListeners) {
        Runnable updateTimeTask = new Runnable() {
          public void run() {
            listener.updateTime(currentTime, totalTime);
          }
        };
        nativeWrapper.threadPool.execute(updateTimeTask);
      }
    }
  }
  
  /**
   * Queues stop() on the native thread, then queues doStopPlaying for every listener on the
   * wrapper's pool.
   */
  private void autoStop(int error) {
    Runnable r = new Runnable () {
      public void run() { 
        stop();
      }
    };
    singleThreadPool.execute(r);
    
    synchronized (nativeWrapper.nativeVideoListeners) {
      for (final NativeVideoListener listener: nativeWrapper.nativeVideoListeners) {
        Runnable updateTimeTask = new Runnable() {
          public void run() {
            listener.doStopPlaying();
          }
        };
        nativeWrapper.threadPool.execute(updateTimeTask);
      }
    }
  }
  
  @Override
  public void delete() {
    // This is queued on the single thread behind pending native tasks. The wrapper's library is
    // deleted before this component's library is released.
    Runnable r = new Runnable () {
      public void run() {
        nativeWrapper.deleteLibrary();
        log.info("NL->releaseLibrary");
        releaseLibrary();
      }
    };
    singleThreadPool.execute(r);
    // Shutting down after execute still lets the queued teardown task run, but it rejects new
    // tasks.
    singleThreadPool.shutdown();
  }
  
  @Override
  protected void finalize() throws Throwable {
    // Discards any queued native tasks that have not started.
    singleThreadPool.shutdownNow();
    super.finalize();
  }

  @Override
  public void setCurrentTime( double time) {
    nativeWrapper.setCurrentTime(time);
  }

  @Override
  public synchronized void useAudioOutputDevice(byte[] id) {
    if (inited) {
      nativeWrapper.useAudioOutputDevice(id);
    } else {
      audioDeviceId = id;
    }
  }
}
