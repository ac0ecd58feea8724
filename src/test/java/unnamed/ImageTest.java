/*
 * Tests how pages show pictures served by an HttpServer from Phone.serve. files maps each path to
 * its bytes, a missing path gets 404, and each requested path is appended to asked. open wraps an
 * HTML fragment into /p.html, and load shows a LoadScreen for an address and waits until no page
 * is loading and a request has arrived. images then waits until enough ImageItems have finished
 * loading. Test pictures are drawn with AWT in one colour and encoded with ImageIO, so their sizes
 * and colours are known.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import Main.Minuet;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Pictures in pages, served from 127.0.0.1: img, the loading modes, fit or full size, maps. */
@RunWith(PhoneRunner.class)
public class ImageTest {

    /**
     * Request path, including any query, to the body served for it; filled before load and read on
     * the server's threads.
     */
    private final Map files = new HashMap();
    /** The paths the server was asked for, in order. */
    private final List asked = new ArrayList();
    private HttpServer server;

    @After
    public void stop() throws Exception {
        // Restores the static image loading mode to 1 so a test that changes it through the
        // settings cannot affect the next.
        server.stop(0);
        Config.imageLoadMode = 1;
    }

    @Test
    public void aPageShowsItsGifPngAndJpegAndABrokenIconForAMissingOne() throws Exception {
        files.put("/a.gif", picture("gif", 20, 10, Color.RED));
        files.put("/b.png", picture("png", 21, 10, Color.GREEN));
        files.put("/c.jpg", picture("jpg", 22, 10, Color.YELLOW));
        LoadScreen page = open("<img src=a.gif><img src=b.png><img src=c.jpg><img src=gone.png>");
        List images = images(page, 4);
        assertEquals(20, ((Item) images.get(0)).icon.getWidth());
        assertEquals(21, ((Item) images.get(1)).icon.getWidth());
        assertEquals(22, ((Item) images.get(2)).icon.getWidth());
        // JPEG is lossy, so only the high nibble of red and green is checked: yellow 0xFFFF00
        // masked with 0xF0F000 gives 0xF0F000 even if the low bits shifted.
        assertEquals(0xF0F000, pixel(((Item) images.get(2)).icon, 5, 5) & 0xF0F000);
        // gone.png is not in files, so the server answers 404 and the item must hold the shared
        // broken-image icon.
        assertSame(Minuet.brokenImgIcon, ((Item) images.get(3)).icon);
    }

    @Test
    public void theBytesOfAPageAndItsImageAreCounted() throws Exception {
        files.put("/b.png", picture("png", 21, 10, Color.GREEN));
        // Both counters are summed before and after, so only the total growth is checked: the
        // lengths of the page body plus the PNG body.
        long before = Config.receivedBytes + Config.getPendingBytes();
        images(open("<img src=b.png>"), 1);
        long sizes = ((byte[]) files.get("/p.html")).length + ((byte[]) files.get("/b.png")).length;
        assertEquals(before + sizes, Config.receivedBytes + Config.getPendingBytes());
    }

    @Test
    public void aGifFrameWithAnOffsetIsDrawnAtItsOffsetByGifDecoder() throws Exception {
        Minuet.supportsGif = false;
        files.put("/a.gif", offsetGif());
        Item gif = (Item) images(open("<img src=a.gif>"), 1).get(0);
        // The logical screen is 16 wide and the red frame covers x and y from 8 to 15, so (10,10)
        // is red while (2,10) to its left and (10,2) above it stay white.
        assertEquals(16, gif.icon.getWidth());
        assertEquals(0xFFFFFF, pixel(gif.icon, 2, 10));
        assertEquals(0xFF0000, pixel(gif.icon, 10, 10));
        assertEquals(0xFFFFFF, pixel(gif.icon, 10, 2));
    }

    @Test
    public void theWideImageTogglesBetweenFitAndFullSizeAndScrolls() throws Exception {
        files.put("/wide.png", picture("png", 600, 30, Color.BLUE));
        LoadScreen page = open("<img src=wide.png>");
        ImageItem wide = (ImageItem) images(page, 1).get(0);
        // At 600 pixels wide the picture first shows scaled to fit.
        assertTrue(wide.scaled);
        page.content.setFocus(wide.index);
        // A FIRE release with no press on this page, as if left over from choosing Back, must not
        // act on the image.
        page.keyReleased(page.getKeyCode(Canvas.FIRE)); // the release of a FIRE that chose Back
        assertSame(page, Phone.current());
        // Drags from x=20 to x=10; a fitted image does not scroll, so scrollX stays 0.
        drag(page, wide, 20, 10); // fitted, it has nothing to scroll
        assertEquals(0, wide.scrollX);
        toggle(page, wide);
        assertEquals(600, wide.icon.getWidth());
        // RIGHT on the full-size image scrolls it, moving scrollX below 0.
        Phone.press(page, Canvas.RIGHT);
        int scrolled = wide.scrollX;
        assertTrue(scrolled < 0);
        drag(page, wide, 20, 10);
        // A drag 10 pixels to the left lowers scrollX by exactly 10 more.
        assertEquals(scrolled - 10, wide.scrollX);
        toggle(page, wide);
        assertTrue(wide.scaled);
        assertTrue(wide.icon.getWidth() < 600);
    }

    @Test
    public void anImageAddressOpensAsAnImagePageThatTogglesSize() throws Exception {
        files.put("/wide.png", picture("png", 600, 30, Color.BLUE));
        // The picture's own address, loaded as a page.
        LoadScreen page = load("/wide.png");
        ImageItem image = (ImageItem) images(page, 1).get(0);
        assertTrue(image.scaled);
        toggle(page, image);
        assertEquals(600, image.icon.getWidth());
    }

    @Test
    public void eachMapAreaOpensItsLinkAndTheImageShowsOnce() throws Exception {
        files.put("/m.png", picture("png", 40, 10, Color.GREEN));
        files.put("/one.html", "one".getBytes());
        files.put("/two.html", "two".getBytes());
        // Two rectangles split the 40x10 picture at x=20; the map adds no picture of its own, so
        // exactly one ImageItem is found.
        LoadScreen page = open("<img src=m.png usemap=#m><map name=m>"
                + "<area coords=0,0,19,9 href=one.html><area coords=20,0,39,9 href=two.html></map>");
        List images = images(page, 1);
        assertEquals(1, images.size());
        page.content.setFocus(((Item) images.get(0)).index);
        // FIRE opens the first area; after going back, RIGHT moves to the second area and FIRE
        // opens it.
        Phone.press(page, Canvas.FIRE);
        waitAsked("/one.html");
        Minuet.showLastScreenOrExit();
        Phone.press(page, Canvas.RIGHT);
        Phone.press(page, Canvas.FIRE);
        waitAsked("/two.html");
    }

    @Test
    public void aTapOpensTheMapAreaUnderItPastAnAreaWithTooFewCoords() throws Exception {
        files.put("/m.png", picture("png", 100, 20, Color.GREEN));
        files.put("/two.html", "two".getBytes());
        // The circle area has only two coords, so the tap at x=75 must skip it and land in the
        // second area, which spans x 50 to 99.
        LoadScreen page = open("<img src=m.png usemap=#m><map name=m><area shape=circle"
                + " coords=10,10 href=one.html><area coords=50,0,99,19 href=two.html></map>");
        ImageItem map = (ImageItem) images(page, 1).get(0);
        page.content.setFocus(map.index);
        Phone.settle();
        PointerEvent at = at(page, map, 75);
        page.pointerPressed(at.x, at.y);
        page.pointerReleased(at.x, at.y);
        waitAsked("/two.html");
    }

    @Test
    public void onDemandAnImageLoadsWhenFireIsPressedOnIt() throws Exception {
        Minuet.showNewScreen(new BrowserSettingsScreen());
        CanvasScreen settings = (CanvasScreen) Phone.current();
        // Chooses On Demand in the browser settings and saves; stop restores the loading mode
        // afterwards.
        Phone.focus(settings, "On Demand");
        Phone.press(settings, Canvas.FIRE);
        Phone.choose(settings, "Save");
        files.put("/b.png", picture("png", 21, 10, Color.GREEN));
        LoadScreen page = open("<img src=b.png alt=bee>");
        ImageItem image = (ImageItem) images(page, 1).get(0);
        // In this mode the page finishes without requesting b.png.
        assertFalse(image.loaded);
        assertFalse(asked.contains("/b.png"));
        page.content.setFocus(image.index);
        // The press starts the load; the release is sent only once the picture is in.
        page.keyPressed(page.getKeyCode(Canvas.FIRE));
        waitLoaded(image);
        page.keyReleased(page.getKeyCode(Canvas.FIRE)); // a local picture is in before the key is up
        assertEquals(21, image.icon.getWidth());
        // The late release must not trigger anything else: the page stays shown.
        assertSame(page, Phone.current());
    }

    @Test
    public void anImageInputSubmitsItsForm() throws Exception {
        files.put("/b.png", picture("png", 21, 10, Color.GREEN));
        files.put("/s", "sent".getBytes());
        LoadScreen page = open("<form action=s><input type=image src=b.png name=go></form>");
        ImageItem button = (ImageItem) images(page, 1).get(0);
        page.content.setFocus(button.index);
        Phone.press(page, Canvas.FIRE);
        // The submit carries go.x and go.y, both 0 here, and the bare name, appended to action s.
        waitAsked("/s?go.x=0&go.y=0&go=");
    }

    /* helpers */

    private LoadScreen open(String body) throws Exception {
        // Each open replaces /p.html, so a test's last call decides the page.
        files.put("/p.html", ("<html><body>Pictures<br>" + body + "</body></html>").getBytes());
        return load("/p.html");
    }

    /** Opens the address as a link does, and waits for the load to end. */
    private LoadScreen load(String path) throws Exception {
        serve();
        final LoadScreen page = new LoadScreen(new PageLoader("t", Phone.url(server, path)));
        Minuet.showNewScreen(page);
        Phone.waitFor(new Callable() {
            public Object call() {
                // asked.size() > 0 stops the wait from passing before the load has even started.
                return Boolean.valueOf(Minuet.numPagesLoading == 0 && asked.size() > 0);
            }
        });
        return page;
    }

    /** The page's pictures, once the expected number of them is loaded. */
    private static List images(final CanvasScreen page, final int count) throws Exception {
        // Rebuilt on each poll by walking items until getItem returns null; items still loading
        // are listed but not counted, so the list can exceed count.
        final List list = new ArrayList();
        Phone.waitFor(new Callable() {
            public Object call() {
                list.clear();
                int done = 0;
                for (int i = 0; page.content.getItem(i) != null; i++) {
                    Item item = page.content.getItem(i);
                    if (item instanceof ImageItem) {
                        list.add(item);
                        done += ((ImageItem) item).loading ? 0 : 1;
                    }
                }
                return Boolean.valueOf(done >= count);
            }
        });
        return list;
    }

    private static void waitLoaded(final ImageItem image) throws Exception {
        Phone.waitFor(new Callable() {
            public Object call() {
                return Boolean.valueOf(image.loaded && !image.loading);
            }
        });
    }

    private void waitAsked(final String path) throws Exception {
        Phone.waitFor(new Callable() {
            public Object call() {
                return Boolean.valueOf(asked.contains(path));
            }
        });
    }

    /** Select on the image opens its options; OK switches between fit and full size. */
    private static void toggle(LoadScreen page, ImageItem image) throws Exception {
        page.content.setFocus(image.index);
        Phone.press(page, Canvas.FIRE);
        Phone.choose((ImageOptionsScreen) Phone.waitForScreen(ImageOptionsScreen.class), "OK");
        assertSame(page, Phone.current());
        waitLoaded(image);
    }

    /**
     * The screen point x pixels right of the image's left edge, on its first row (a press on a
     * later row focuses that row, which passes no pointer to the image).
     */
    private static PointerEvent at(CanvasScreen page, ImageItem image, int x) {
        // For example, with index 3 and topIndex 1 the point is two rows plus half a row below
        // content.top.
        return new PointerEvent(page.content.left + Constants.padding + x, page.content.top
                + (image.index - page.content.topIndex) * Constants.rowHeight + Constants.rowHeight / 2);
    }

    /** Drags the pointer across the image from one x to another, as a finger does. */
    private static void drag(CanvasScreen page, ImageItem image, int from, int to) throws Exception {
        Phone.settle();
        PointerEvent start = at(page, image, from);
        PointerEvent end = at(page, image, to);
        page.pointerPressed(start.x, start.y);
        page.pointerDragged(end.x, end.y);
        page.pointerReleased(end.x, end.y);
    }

    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte so results compare as 0xRRGGBB.
        return rgb[0] & 0xFFFFFF;
    }

    private static byte[] picture(String format, int w, int h, Color color) throws Exception {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    /** A 16x16 GIF whose one red 8x8 frame starts at x=8, y=8 (ImageIO's 8x8 GIF, moved). */
    private static byte[] offsetGif() throws Exception {
        byte[] gif = picture("gif", 8, 8, Color.RED);
        // Bytes 6 and 8 are the low bytes of the little-endian logical screen width and height;
        // the high bytes are already 0 for the 8x8 source.
        gif[6] = 16;
        gif[8] = 16;
        // Skips the 13 bytes of header and screen descriptor and, when flag 0x80 is set, a global
        // colour table of 3 << (n + 1) bytes; n=1 gives 12.
        int i = 13 + ((gif[10] & 0x80) == 0 ? 0 : 3 << ((gif[10] & 7) + 1));
        // Skips each extension (0x21): i += 2 passes the introducer and label, then sub-blocks are
        // skipped by their length byte up to the zero-length one.
        while (gif[i] == 0x21) {
            for (i += 2; gif[i] != 0; i += (gif[i] & 0xFF) + 1) {
                // extension sub-blocks
            }
            i++;
        }
        // i is now at the image descriptor; bytes i+1 and i+3 are the low bytes of the frame's
        // left and top, set to 8.
        gif[i + 1] = 8;
        gif[i + 3] = 8;
        return gif;
    }

    /** Serves the files from 127.0.0.1, a missing one as 404. */
    private void serve() throws Exception {
        server = Phone.serve("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String path = ex.getRequestURI().toString();
                asked.add(path);
                byte[] body = (byte[]) files.get(path);
                // The type follows the path's ending; any other ending is served as text/html.
                String type = path.endsWith(".gif") ? "image/gif" : path.endsWith(".png")
                        ? "image/png" : path.endsWith(".jpg") ? "image/jpeg" : "text/html";
                // A 404 still carries a one-byte body.
                Phone.reply(ex, body == null ? 404 : 200, type, body == null ? new byte[1] : body);
            }
        });
    }
}
