package unnamed;

import Main.Minuet;

/**
 * Singleton class that schedules requests for
 * resources and hands them to their listeners
 * on a worker thread.
 */
public final class RequestScheduler implements Runnable {
    /**
     * These static fields are written both inside and outside the scheduler lock.
     */
    private static PointerEvent current = null;    // The request being processed
    private static PointerEvent deferred = null;   // A request being waited on
    private static PointerEvent next = null;       // A high priority request
    private static int attempts = 0;
    private static RequestScheduler instance = null;
    private Thread worker;

    private RequestScheduler() {
        current = null;
        deferred = null;
        next = null;
        attempts = 0;
        (this.worker = new Thread(this)).setPriority(4);
        this.worker.start();
    }

    private static synchronized RequestScheduler getInstance() {
        if (RequestScheduler.instance == null) {
            RequestScheduler.instance = new RequestScheduler();
        }
        return RequestScheduler.instance;
    }

    public static void submit(final PointerEvent req, final PointerHandler node) {
        // Drops the request when any slot is busy. Only an idle scheduler accepts one.
        if (current != null || deferred != null || next != null) {
            return;
        }
        req.listener = node;
        final RequestScheduler scheduler = getInstance();
        synchronized(scheduler) {
            attempts = 0;
            RequestScheduler.current = req;
            deferred = null;
            next = null;
            scheduler.notify();
        }
        // The listener gets one immediate process call. The worker may call it again after its
        // delay.
        node.dispatchPress(req);
    }

    public static void prioritize(final PointerEvent req, final PointerHandler node) {
        req.listener = node;
        final RequestScheduler scheduler = getInstance();
        PointerEvent previous = current;
        synchronized(scheduler) {
        	if (current == null && deferred==null) {
        		if (next == null) {
        			return;
        		}
        	}
        	else {
        		// A deferred request replaces the current one as the displaced request.
        		next = current;
        		if (deferred!=null) {
        			next = deferred;
        		}
        		if (current != null) {
        			scheduler.notify();
        		}
        		deferred = null;
        		current = null;
        	}
        	if (next != null) {
        		previous = next;
        	}
        	next = req;
        }
       	// When nothing was displaced, no onReplace notification is sent.
       	if (previous == null) {
        	return;
        }
        if (next != null) {
        	next.listener.dispatchGesture(previous, req);
        }
    }

    public static void cancel(final PointerEvent req, final PointerHandler node) {
        req.listener = node;
        PointerHandler c0 = null;
        PointerHandler d0 = null;
        PointerHandler n0 = null;
        final RequestScheduler scheduler = getInstance();
        synchronized (scheduler) {
            attempts = 0;
            if (current != null) {
                c0 = RequestScheduler.current.listener;
                RequestScheduler.current = null;
            }
            if (deferred != null) {
                d0 = deferred.listener;
                deferred = null;
            }
            if (next != null) {
                n0 = next.listener;
                next = null;
            }
        }
        // Listener callbacks run outside the lock so they cannot deadlock against the worker.
        if (c0 != null) {
            c0.dispatchRelease(req);
        }
        if (d0 != null) {
            d0.dispatchMove(req);
        }
        if (n0 != null) {
            n0.dispatchHold(req);
        }
        synchronized (scheduler) {
            scheduler.notify();
        }
    }

    public final void run() {
    	try {
    		long timer = 0L;
    		boolean flag = false;
    		while (!Minuet.exiting) {
    			PointerEvent r0 = null;
    			final RequestScheduler scheduler = getInstance();
    			synchronized (scheduler) {
    				// After an interrupt it waits again even if work is queued.
    				while ((current == null || flag) && !Minuet.exiting) {
    					flag = false;
    					try {
    						scheduler.wait();
    					}
    					catch (InterruptedException ie) {
    						flag = true;
    					}
    				}
    				// Wait longer before the first attempts
    				if (attempts == 0) {
    					timer = 500L;
    				}
    				else if (attempts <= 8) {
    					timer = 200L;
    				}
    				else {
    					timer = 50L;
    				}
    				++attempts;
    			}
    			final long time = System.currentTimeMillis() + timer;
    			long delay = timer;
    			// Sleeps out the rest of the delay after interrupts. It stops once the deadline
    			// passes or the sleep finishes.
    			while (!Minuet.exiting && current != null) {
    				flag = false;
    				try {
    					Thread.sleep(delay);
    				}
    				catch (InterruptedException ie2) {
    					flag = true;
    					delay = time - System.currentTimeMillis();
    				}
    				if (System.currentTimeMillis() >= time) {
    					break;
    				}
    				if (!flag) {
    					break;
    				}
    			}
    			synchronized (scheduler) {
    				if (current != null) {
    					r0 = RequestScheduler.current;
    				}
    			}
    			if (r0 == null) {
    				continue;
    			}
    			// A request that is ready on its first attempt moves to deferred instead of being
    			// processed.
    			if (attempts == 1 && r0.listener.dispatchDrag(r0)) {
    				deferred = r0;
    				current = null;
    				r0 = null;
    				attempts = 0;
    			}
    			if (r0 != null) {
    				r0.listener.dispatchPress(r0);
    			}
    		}
    	}
    	catch (Error e) {
    		AppInfo.collectGarbage();
    	}
    	catch (Exception ex) {}
    	if (!Minuet.exiting) {
    		RequestScheduler.instance = null;
    	}
    }

    public static void clearQueue() {
        RequestScheduler.current = null;
        deferred = null;
        next = null;
    }
}
