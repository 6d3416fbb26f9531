package com.cyveria.stubs;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.cyveria.video.WinVideoPlayerComponent;

/**
 * Stand-in for the native video renderer (library NativeVideoPlayer, the natives of
 * NativeVideoWrapper and WinVideoPlayerComponent), reached through stubs/native/NativeVideoPlayer.c.
 * It draws no frames and plays no sound: it reads the opened MP4's duration from its mvhd box and
 * runs a clock that play, pause (a toggle), stop and SetCurrentTime move. Its own thread reports the
 * running time to the component's setTime callback and the end to its autoStop callback; they are
 * held back before initLibrary and after releaseLibrary, as they need the wrapper's thread pool.
 */
public class NativeVideoPlayer implements Runnable {
	private static final Log log = LogFactory.getLog(NativeVideoPlayer.class);

	private static final int MOOV = 0x6d6f6f76;
	private static final int MVHD = 0x6d766864;
	private static final long TICK = 100;
	private static final Method SET_TIME = callback("setTime", double.class, double.class);
	private static final Method AUTO_STOP = callback("autoStop", int.class);

	/** One player for each NativeVideoWrapper. */
	private static final Map<Object, NativeVideoPlayer> players =
			Collections.synchronizedMap(new WeakHashMap<Object, NativeVideoPlayer>());

	private WinVideoPlayerComponent component;
	private double total = -1;
	/** Seconds played up to {@link #since}, the nanoTime the clock last started running. */
	private double position;
	private long since;
	private boolean running;
	private boolean paused;
	private Thread clock;

	private static NativeVideoPlayer of(Object wrapper) {
		return players.computeIfAbsent(wrapper, w -> new NativeVideoPlayer());
	}

	static int openFile(Object wrapper, byte[] path) {
		NativeVideoPlayer p = of(wrapper);
		File file = new File(new String(path, StandardCharsets.UTF_8));
		synchronized (p) {
			p.halt(0);
			try {
				p.total = duration(file);
				return 0;
			} catch (IOException e) {
				log.error("Cannot open " + file, e);
				p.total = -1;
				return 1;
			}
		}
	}

	static int closeFile(Object wrapper) {
		NativeVideoPlayer p = of(wrapper);
		synchronized (p) {
			p.halt(0);
			p.total = -1;
		}
		return 0;
	}

	static int play(Object wrapper) {
		NativeVideoPlayer p = of(wrapper);
		synchronized (p) {
			if (p.total < 0)
				return 1;
			if (!p.running)
				p.start();
		}
		return 0;
	}

	static int stop(Object wrapper) {
		NativeVideoPlayer p = of(wrapper);
		synchronized (p) {
			p.halt(0);
		}
		return 0;
	}

	static int pause(Object wrapper) {
		NativeVideoPlayer p = of(wrapper);
		synchronized (p) {
			if (p.running) {
				p.halt(p.now());
				p.paused = true;
			} else if (p.paused) {
				p.start();
			}
		}
		return 0;
	}

	static int SetCurrentTime(Object wrapper, double time) {
		NativeVideoPlayer p = of(wrapper);
		synchronized (p) {
			p.position = Math.max(0, Math.min(time, p.total));
			p.since = System.nanoTime();
		}
		return 0;
	}

	/** There is no sound to route: any device is taken. */
	static int UseAudioDevice(Object wrapper, byte[] descriptor) {
		return 0;
	}

	static int initLibrary(WinVideoPlayerComponent component) {
		NativeVideoPlayer p = of(component.getNativeWrapper());
		synchronized (p) {
			p.component = component;
		}
		return 0;
	}

	static int releaseLibrary(WinVideoPlayerComponent component) {
		NativeVideoPlayer p = of(component.getNativeWrapper());
		synchronized (p) {
			p.component = null;
		}
		return 0;
	}

	static int setCanvasSize(WinVideoPlayerComponent component, int width, int height) {
		return 0;
	}

	private void start() {
		running = true;
		paused = false;
		since = System.nanoTime();
		if (clock == null) {
			clock = new Thread(this, "NativeVideoPlayer clock");
			clock.setDaemon(true);
			clock.start();
		}
	}

	/** Stops the clock at the given position; the clock thread ends at its next tick. */
	private void halt(double at) {
		running = false;
		paused = false;
		position = at;
	}

	private double now() {
		return position + (System.nanoTime() - since) / 1e9;
	}

	public void run() {
		while (true) {
			double current;
			double length;
			boolean end;
			WinVideoPlayerComponent target;
			synchronized (this) {
				if (!running) {
					clock = null;
					return;
				}
				length = total;
				current = Math.min(now(), length);
				end = current >= length;
				if (end)
					halt(0);
				target = component;
			}
			call(SET_TIME, target, current, length);
			if (end) {
				call(AUTO_STOP, target, 0);
				continue;
			}
			try {
				Thread.sleep(TICK);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private static Method callback(String name, Class<?>... types) {
		try {
			Method m = WinVideoPlayerComponent.class.getDeclaredMethod(name, types);
			m.setAccessible(true);
			return m;
		} catch (NoSuchMethodException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void call(Method callback, WinVideoPlayerComponent target, Object... args) {
		if (target == null)
			return;
		try {
			callback.invoke(target, args);
		} catch (ReflectiveOperationException e) {
			log.warn("Callback " + callback.getName() + " failed", e);
		}
	}

	/** Seconds of the movie header (mvhd) of an MP4/QuickTime file: its duration over its timescale. */
	static double duration(File file) throws IOException {
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			long end = in.length();
			long pos = 0;
			while (pos + 8 <= end) {
				in.seek(pos);
				long size = in.readInt() & 0xffffffffL;
				int type = in.readInt();
				int header = 8;
				if (size == 1) {
					size = in.readLong();
					header = 16;
				} else if (size == 0) {
					size = end - pos;
				}
				if (type == MOOV) {
					end = pos + size;
					pos += header;
				} else if (type == MVHD) {
					int version = in.readInt() >>> 24;
					in.skipBytes(version == 1 ? 16 : 8);
					long timescale = in.readInt() & 0xffffffffL;
					long duration = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
					return (double) duration / timescale;
				} else if (size < header) {
					break;
				} else {
					pos += size;
				}
			}
		}
		throw new IOException("No movie header (mvhd) in " + file);
	}
}
