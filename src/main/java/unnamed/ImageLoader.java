/*
 * Loads page images on one background thread: enqueue marks an item as loading, shows placeholder
 * text and icon, relays it out and queues it, and the worker pops items and calls updateImage. The
 * static queue is both the lock and the wait/notify monitor, and getInstance keeps one loader.
 * requestStop pushes a null entry to wake the worker; the counters let the worker skip those
 * entries. On an Error the worker frees a screen through Minuet and retries the same image, and it
 * clears the instance when it ends so the next getInstance starts a new worker.
 */
package unnamed;

import Main.Minuet;

public final class ImageLoader implements Runnable {

    /**
     * Every requestStop raises stopRequests; the worker raises stopsHandled each time it pops the
     * null entry such a request pushed.
     */
    public static int stopRequests = 0;
    public static int stopsHandled = 0;
    private static ImageLoader instance = null;
    private static ObjectQueue queue = null;
    private Thread workerThread;

    public ImageLoader() {
        // a worker started after one has ended takes over its queue and the images waiting in it
        if (queue == null) {
            queue = new ObjectQueue();
        }
        this.workerThread = new Thread(this);
        // Priority 2, below the normal 5, so image work gives way to the UI threads.
        this.workerThread.setPriority(2);
        this.workerThread.start();
    }

    /**
     * Returns null if creating the loader failed.
     */
    public static synchronized ImageLoader getInstance() {
        try {
            if (instance == null) {
                instance = new ImageLoader();
            }
        } catch (Error e) {
            AppInfo.collectGarbage();
        } catch (Exception ex) {
        }
        return instance;
    }

    public static void enqueue(ImageItem img, boolean scaleToFit) {
        img.loading = true;
        img.scaleToFit = scaleToFit;
        // The item's previous icon is kept in decodedImage before the placeholder icon replaces
        // it.
        img.decodedImage = img.icon;
        img.text = Resources.getMessage("L141");
        img.icon = Minuet.imgIcon;
        img.loaded = false;
        img.owner.content.relayoutImage(img);
        synchronized (queue) {
            queue.push(img);
            queue.notify();
        }
    }

    public final void run() {
        try {
            // The loop runs only in the thread started by this instance and ends once Minuet is
            // exiting.
            while (!Minuet.exiting && Thread.currentThread() == this.workerThread) {
                ImageItem img = null;
                synchronized (queue) {
                    while (queue.getSize() <= 0 && !Minuet.exiting) {
                        try {
                            queue.wait();
                        } catch (InterruptedException e) {
                        }
                    }
                    img = (ImageItem) queue.pop();
                    // null entries pushed by requestStop only wake the worker
                    if (stopsHandled != stopRequests && img == null) {
                        stopsHandled++;
                        continue;
                    }
                }
                // In image load mode 1 (After the Page), waits while pages are still loading,
                // checking once a second.
                while (Config.imageLoadMode == 1 && Minuet.numPagesLoading > 0 && !Minuet.exiting) {
                    Thread.sleep(1000);
                }
                // An Error retries the same image only if Minuet could free a screen; otherwise it
                // collects garbage and drops the image, and any Exception drops it too.
                while (true) {
                    boolean retry = false;
                    try {
                        img.updateImage();
                        img.loading = false;
                        img = null;
                    } catch (Error e2) {
                        if (Minuet.freeBottomScreen()) {
                            retry = true;
                        } else {
                            AppInfo.collectGarbage();
                        }
                    } catch (Exception e3) {
                    }
                    if (!retry || Minuet.exiting) {
                        break;
                    }
                }
            }
        } catch (Error e4) {
            AppInfo.collectGarbage();
        } catch (Exception e5) {
        }
        // Clearing the instance lets the next getInstance start a new worker that reuses the same
        // queue.
        if (!Minuet.exiting) {
            instance = null;
        }
    }

    public static void requestStop() {
        try {
            synchronized (queue) {
                stopRequests++;
                queue.push(null);
                queue.notify();
            }
        } catch (Error e) {
            AppInfo.collectGarbage();
        } catch (Exception e3) {
        }
    }
}
