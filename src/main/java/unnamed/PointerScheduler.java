package unnamed;

import Main.Minuet;

/**
 * Singleton that times pointer presses on a
 * worker thread: a press held down is handed to its
 * listener again after a delay, until a drag or a release ends it.
 */
public final class PointerScheduler implements Runnable {
    /**
     * These static fields are written both inside and outside the scheduler lock.
     */
    private static PointerEvent pressed = null;    // The press being repeated
    private static PointerEvent held = null;   // A press the listener took as held
    private static PointerEvent dragged = null;       // The latest drag position
    /**
     * Repeats since the press: 0 picks a 500 ms wait, 1 to 8 pick 200 ms, and more pick 50 ms.
     */
    private static int ticks = 0;
    private static PointerScheduler instance = null;
    private Thread worker;

    private PointerScheduler() {
        pressed = null;
        held = null;
        dragged = null;
        ticks = 0;
        (this.worker = new Thread(this)).setPriority(4);
        this.worker.start();
    }

    /**
     * Synchronized so that only one scheduler, and only one worker thread, is ever created.
     */
    private static synchronized PointerScheduler getInstance() {
        if (PointerScheduler.instance == null) {
            PointerScheduler.instance = new PointerScheduler();
        }
        return PointerScheduler.instance;
    }

    public static void press(final PointerEvent point, final PointerHandler handler) {
        // Drops the press when any slot is busy. Only an idle scheduler accepts one.
        if (pressed != null || held != null || dragged != null) {
            return;
        }
        point.listener = handler;
        final PointerScheduler scheduler = getInstance();
        synchronized(scheduler) {
            // A fresh press starts at tick 0, so its first repeat waits 500 ms.
            ticks = 0;
            PointerScheduler.pressed = point;
            held = null;
            dragged = null;
            // Wakes the worker, which waits while no press is stored.
            scheduler.notify();
        }
        // The listener gets one immediate press. The worker may call it again after its
        // delay.
        handler.dispatchPress(point);
    }

    public static void drag(final PointerEvent point, final PointerHandler handler) {
        point.listener = handler;
        final PointerScheduler scheduler = getInstance();
        PointerEvent previous = pressed;
        synchronized(scheduler) {
        	// A drag with no press, held press or earlier drag is ignored.
        	if (pressed == null && held==null) {
        		if (dragged == null) {
        			return;
        		}
        	}
        	else {
        		// A held press replaces the pressed one as the displaced press.
        		dragged = pressed;
        		if (held!=null) {
        			dragged = held;
        		}
        		if (pressed != null) {
        			scheduler.notify();
        		}
        		held = null;
        		pressed = null;
        	}
        	if (dragged != null) {
        		previous = dragged;
        	}
        	// From here on, dragged always holds the latest drag position.
        	dragged = point;
        }
       	// When nothing was displaced, no gesture is dispatched.
       	if (previous == null) {
        	return;
        }
        if (dragged != null) {
        	// The gesture goes to the new point's listener and runs from the displaced press, or
        	// from the previous drag, to this point.
        	dragged.listener.dispatchGesture(previous, point);
        }
    }

    public static void release(final PointerEvent point, final PointerHandler handler) {
        point.listener = handler;
        PointerHandler pressListener = null;
        PointerHandler heldListener = null;
        PointerHandler dragListener = null;
        final PointerScheduler scheduler = getInstance();
        synchronized (scheduler) {
            ticks = 0;
            if (pressed != null) {
                pressListener = PointerScheduler.pressed.listener;
                PointerScheduler.pressed = null;
            }
            if (held != null) {
                heldListener = held.listener;
                held = null;
            }
            if (dragged != null) {
                dragListener = dragged.listener;
                dragged = null;
            }
        }
        // Listener callbacks run outside the lock so they cannot deadlock against the worker.
        if (pressListener != null) {
            pressListener.dispatchRelease(point);
        }
        if (heldListener != null) {
            // Each slot gets its own closing call with the release point: pressed gets
            // dispatchRelease, held gets dispatchMove, dragged gets dispatchHold.
            heldListener.dispatchMove(point);
        }
        if (dragListener != null) {
            dragListener.dispatchHold(point);
        }
        synchronized (scheduler) {
            // Lets a waiting worker look at the cleared slots again.
            scheduler.notify();
        }
    }

    public final void run() {
    	try {
    		long interval = 0L;
    		boolean interrupted = false;
    		while (!Minuet.exiting) {
    			PointerEvent press = null;
    			final PointerScheduler scheduler = getInstance();
    			synchronized (scheduler) {
    				// After an interrupt it waits again even if work is queued.
    				while ((pressed == null || interrupted) && !Minuet.exiting) {
    					interrupted = false;
    					try {
    						scheduler.wait();
    					}
    					catch (InterruptedException ie) {
    						interrupted = true;
    					}
    				}
    				// Wait longer before the first repeats
    				if (ticks == 0) {
    					// Timeline: the first repeat comes at 500 ms and eight more follow at 200
    					// ms each, so from 2100 ms on the press repeats every 50 ms.
    					interval = 500L;
    				}
    				else if (ticks <= 8) {
    					interval = 200L;
    				}
    				else {
    					interval = 50L;
    				}
    				++ticks;
    			}
    			final long deadline = System.currentTimeMillis() + interval;
    			long delay = interval;
    			// Sleeps out the rest of the delay after interrupts. It stops once the deadline
    			// passes or the sleep finishes.
    			while (!Minuet.exiting && pressed != null) {
    				interrupted = false;
    				try {
    					Thread.sleep(delay);
    				}
    				catch (InterruptedException ie2) {
    					interrupted = true;
    					// After an interrupt only the rest of the time until the deadline is
    					// slept.
    					delay = deadline - System.currentTimeMillis();
    				}
    				if (System.currentTimeMillis() >= deadline) {
    					break;
    				}
    				if (!interrupted) {
    					break;
    				}
    			}
    			synchronized (scheduler) {
    				if (pressed != null) {
    					press = PointerScheduler.pressed;
    				}
    			}
    			// The press was released or dragged during the wait, so nothing is sent and the
    			// loop waits again.
    			if (press == null) {
    				continue;
    			}
    			// A press the listener takes as held on its first tick moves to held instead of being
    			// pressed again.
    			if (ticks == 1 && press.listener.dispatchDrag(press)) {
    				held = press;
    				pressed = null;
    				press = null;
    				ticks = 0;
    			}
    			if (press != null) {
    				press.listener.dispatchPress(press);
    			}
    		}
    	}
    	catch (Error e) {
    		AppInfo.collectGarbage();
    	}
    	catch (Exception ex) {}
    	if (!Minuet.exiting) {
    		// Clearing the instance lets the next getInstance start a new worker after the loop
    		// ended on an error.
    		PointerScheduler.instance = null;
    	}
    }

    /**
     * Clears the slots without taking the lock or waking the worker; ticks is left to press() to
     * reset.
     */
    public static void reset() {
        PointerScheduler.pressed = null;
        held = null;
        dragged = null;
    }
}
