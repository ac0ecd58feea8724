package unnamed;

import Main.Minuet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Inline image item that shows an icon and label until image data is decoded, then the picture
 * itself, with horizontal scrolling when it is wider than the view and optional shrink-to-fit.
 * Scale is kept in thousandths: 1000 means original size, 2000 means shown at half width.
 */
public final class ImageItem extends Item {

    public MapElement imageMap;
    private ScrollBar scrollBar;
    public boolean loaded, scaled, scaleToFit, loading, dragged;
    public String source, label, mapName;
    public int listLoadCount;
    /**
     * Zero or negative: the image's horizontal offset against the view.
     */
    public int scrollX;
    public Image decodedImage;
    /** An image page's picture at full size (an image page has no source). */
    private Image original;
    /** The screen the image is on (Item.screen). */
    final CanvasScreen owner = screen;
    /** Whether the select key went down on this image while it was loaded and plain. */
    private boolean opening;

    private int posX, posY;
    private int dragStartX;

    private Listener onActivate;
    /**
     * Scale in thousandths; 1000 is original size and is the value every reload resets to.
     */
    private int scale;
    private HttpLoader pendingData;

    /**
     * Display modes 0 and 1 queue the image with the loader; any other mode only shows the label
     * as text and never loads.
     */
    public ImageItem(final CanvasScreen owner, final String address, final String label) {
        super(owner, null, Font.getFont(Constants.fontFace, Constants.fontStyle, Config.fontSize), 0);

        this.source = HtmlUtil.escapeSpaces(address);
        this.label = label;
        // initialize members
        this.pendingData = null;
        this.onActivate = null;
        // Until loaded, icon is the placeholder and text the loading string; updateImage replaces
        // icon with the picture and clears text.
        this.icon = Minuet.imgIcon;
        this.text = Resources.getString("L141");
        this.loaded = false;
        this.scaled = false;
        this.scrollX = 0;
        this.scaleToFit = false;
        this.decodedImage = null;
        this.loading = false;
        // Neutral scale; image-map coordinates are divided by scale/1000, so zero here would make
        // every map computation divide by zero.
        this.scale = 1000;
        this.dragged = false;
        mapName = null;

        switch (Config.imageLoadMode) {
            case 0:
            case 1: {

                // Added before enqueuing, so the item is already in the list when updateImage lays
                // it out again.
                owner.content.addItem(this);

                // add this image to image loader's queue
                final ImageLoader imageLoader;
                if ((imageLoader = ImageLoader.getInstance()) != null) {
                    // Config.fitImages is passed as the fit flag for this load.
                    ImageLoader.enqueue(this, Config.fitImages);
                }
                break;
            }

            default: {
                // In this mode the label stays as text; the image is not queued here, but a later
                // FIRE on the unloaded item queues it.
                text = Resources.getString("L140") + ":\"" + label + "\")"; // alt text
                owner.content.addItem(this);
            }
        }

        // The scroll bar below reads view and content sizes from the canvas, so the item must
        // already be added and the list's page count taken first.
        listLoadCount = owner.content.loadCount;

        // Built while icon is still the placeholder, so these sizes are provisional;
        // paintScrollBar sets origin, size and lengths again before each paint.
        scrollBar = new ScrollBar(this, 0, getContentHeight(),
                getViewWidth(), Constants.itemSpacing, icon.getWidth(), getViewWidth(), 0);

        // -1 until a pointer press records where a drag starts.
        dragStartX = -1;
    }

    /**
     * Builds the item from an already open response: the data is decoded at once, so the item is
     * loaded when construction returns.
     */
    public ImageItem(final CanvasScreen owner, final HttpLoader pendingData) {
        super(owner, null, Font.getFont(Constants.fontFace, Constants.fontStyle, Config.fontSize), 0);
        this.source = null;
        this.label = null;

        this.pendingData = pendingData;
        this.onActivate = null;

        this.icon = Minuet.imgIcon;
        this.text = Resources.getString("L141");

        this.loaded = false;
        this.scaled = false;

        this.scrollX = 0;
        // Fit mode comes from Config.fitImages here, before updateImage reads it during the decode
        // below.
        this.scaleToFit = Config.fitImages;
        this.decodedImage = null;
        this.scale = 1000;
        this.dragged = false;
        this.mapName = null;

        // Added before decoding, since updateImage ends by laying the item out again in
        // owner.content.
        owner.content.addItem(this);

        // The loading flag is raised only for the duration of the synchronous decode, so input
        // handlers running meanwhile treat the item as live.
        loading = true;
        listLoadCount = owner.content.loadCount;
        // If the owning screen is not in the tabs list, updateImage returns without decoding, and
        // the flags below still mark the item loaded.
        updateImage();
        loading = false;
        loaded = true;

        scrollBar = new ScrollBar(this, 0, getContentHeight(),
                getViewWidth(), Constants.itemSpacing, icon.getWidth(), getViewWidth(), 0);
        dragStartX = -1;
    }

    /**
     * Copy constructor for showing the same image on another screen. The scroll bar object is
     * shared, not duplicated, so both items move the same bar and it keeps pointing at the source
     * item.
     */
    public ImageItem(final CanvasScreen screen, final ImageItem src) {
        // Fields are copied one by one and the objects they refer to are shared; listLoadCount,
        // dragStartX and opening are not copied and start at 0 or false.
        super(screen, null, Font.getFont(Constants.fontFace,
                Constants.fontStyle, Config.fontSize), 0);

        this.text = src.text;
        this.icon = src.icon;
        this.textColor = src.textColor;
        this.backColor = src.backColor;
        this.rowCount = src.rowCount;
        this.focused = src.focused;

        this.font = src.font;
        this.selectable = src.selectable;
        this.backgroundPainted = src.backgroundPainted;
        this.textPainted = src.textPainted;

        this.loaded = src.loaded;
        this.scaled = src.scaled;
        this.scrollX = src.scrollX;
        this.scaleToFit = src.scaleToFit;
        this.decodedImage = src.decodedImage;
        this.loading = src.loading;
        this.imageMap = src.imageMap;
        this.dragged = src.dragged;
        this.mapName = src.mapName;

        this.source = src.source;
        this.label = src.label;
        this.scale = src.scale;
        this.original = src.original;

        this.posX = src.posX;
        this.posY = src.posY;
        this.onActivate = src.onActivate;
        this.pendingData = src.pendingData;
        this.scrollBar = src.scrollBar;
    }

    /**
     * Decodes or reloads the picture and swaps it in. Returns true at once when the owning screen
     * is no longer open, so a queued load for a closed tab does nothing.
     */
    public final boolean updateImage() {
        // Referenced object may become unmounted
        if (!Minuet.inTabsList(owner)) return true;

        // if no source is given and there's no HTTPLoader, don't try to re-load the image data
        if (source == null && pendingData == null && original == null) ;
        else {
            // prepare image decode from input HTTPLoader
            if (pendingData != null) {
                // decode image data
                decodedImage = HtmlUtil.decodeImage(pendingData);
                // an image page has no source to load it again from: keep it at full size
                original = decodedImage;
                // no more decode data
                pendingData.close();
                // A loader is consumed once; clearing it makes later calls fall through to the
                // source string, or for an image page to its kept picture.
                pendingData = null;
                // reset scale factor
                scale = 1000;
            }
            // an image page switches between fit and full size from its own picture
            else if (source == null) {
                decodedImage = original;
                // reset scale factor
                scale = 1000;
            }
            // prepare image load from source string
            else if (!loaded || (scaled && !scaleToFit)) {
                // Loads from source when not yet loaded, or when a scaled image is now wanted at
                // full size.
                decodedImage = HtmlUtil.loadImage(source);
                // reset scale factor
                scale = 1000;
            }

            // Cleared before the check below so an image that now fits is never reported as
            // scaled.
            scaled = false;
            // shrink the image to the content width when it is too wide
            if (decodedImage != null && scaleToFit && decodedImage.getWidth() > owner.content.getInnerWidth()) {
                // Example: 480 px wide into 240 px of content gives scale 2000, so the result is
                // 240 px wide and map coordinates are halved.
                scale = decodedImage.getWidth() * 1000 / owner.content.getInnerWidth();
                // scaleImage returns null for a zero-sized picture, which then falls to the
                // broken-image icon below.
                decodedImage = scaleImage(decodedImage, scale);
                scaled = true;
            }

            if (decodedImage == null) {
                // A failed decode still ends as loaded, showing the broken-image icon, so fire
                // never retries it.
                decodedImage = Minuet.brokenImgIcon;
            }

            // swap resource buffers
            synchronized (this) {
                // The offset is reset because the new picture may have a different width.
                scrollX = 0;
                icon = decodedImage;
                text = null;

                // release redundant resources
                decodedImage = null;
                loaded = true;
            }
        }

        // Referenced object may become unmounted
        if (owner != null && Minuet.inTabsList(owner)) {
            // Re-adding makes the canvas lay the item out again with the new image size.
            owner.content.relayoutImage(this);
        }

        // A queued load for a closed tab also returns true.
        return loaded;
    }

    private int getImageWidth() {
        int width = 0;
        if (icon != null) {
            width = icon.getWidth();
        }

        return width;
    }

    private int getImageHeight() {
        int height = 0;
        if (icon != null) {
            height = icon.getHeight();
        }

        return height;
    }

    private boolean isOverflowing() {
        // Scaled images are sized to the content width, so only unscaled ones can scroll.
        return ((!scaled) && icon != null) && (getImageWidth() > owner.content.getTextWidth());
    }

    /**
     * Height includes room for the scroll bar under an image wider than the view.
     */
    public final int getPreferredHeight() {
        int height = getImageHeight();
        // Same test as isOverflowing: with no icon the width is 0, so no strip is added.
        if (!scaled && getImageWidth() > owner.content.getTextWidth()) {
            height += Constants.itemSpacing;
        }

        return height;
    }

    private int getBoxHeight() {
        int height = getImageHeight();
        if (isOverflowing()) {
            height += Constants.itemSpacing;
        }

        return height;
    }

    public final boolean hasContent() {
        return (selectable || imageMap != null);
    }

    public final boolean handleKeyPress(final KeyEvent e) {
        boolean handled = false;
        // handled compares against this, so a key pressed at the scroll limit is reported
        // unhandled and left to the caller.
        int lastShift = scrollX;

        synchronized (this) {
            switch (e.gameAction) {
                case Canvas.LEFT: {
                    if (imageMap != null) {
                        imageMap.selectPrevious();

                        // Scrolls the canvas so the newly selected area is reached. top and bottom
                        // are the rows of its edges: image pixels are converted by
                        // 1000/scale, then into rows, and the image's first row (index) is added.
                        int top = imageMap.getSelected().top * 1000 / scale / Constants.rowHeight + index;
                        // Example: bottom 80 at scale 2000, rowHeight 20 and index 5 gives
                        // 80*1000/2000 = 40, then 40/20 = 2, so row 7.
                        int bottom = imageMap.getSelected().bottom * 1000 / scale / Constants.rowHeight + index;
                        owner.content.scrollIntoView(top, bottom);
                        Minuet.processRedraw(owner);
                        handled = true;
                    } else if (isOverflowing()) {
                        // scrollX is zero or negative: it is the image's offset to the left, so
                        // moving left raises it toward 0.
                        scrollX += Constants.rowHeight;
                        if (scrollX > 0) scrollX = 0;
                        dragged = false;
                        handled = (lastShift != scrollX);
                    }
                    break;
                }

                case Canvas.RIGHT: {
                    if (imageMap != null) {
                        imageMap.selectNext();

                        int top = imageMap.getSelected().top * 1000 / scale / Constants.rowHeight + index;
                        int bottom = imageMap.getSelected().bottom * 1000 / scale / Constants.rowHeight + index;
                        owner.content.scrollIntoView(top, bottom);
                        Minuet.processRedraw(owner);
                        handled = true;
                    } else if (isOverflowing()) {
                        scrollX -= Constants.rowHeight;
                        // Lower limit is view width minus image width, so the image's right edge
                        // stops at the view's right edge.
                        if (scrollX < -(getImageWidth() - getViewWidth())) {
                            // Example: a 400 px image in a 240 px view stops at scrollX -160.
                            scrollX = -(getImageWidth() - getViewWidth());
                        }
                        dragged = false;
                        handled = (lastShift != scrollX);
                    }
                    break;
                }
            }
        }

        return handled;
    }

    public final boolean handleFire(final KeyEvent e) {
        boolean handled = false;

        switch (e.gameAction) {
            case Canvas.FIRE: {
                // Loaded or loading images fire their map area or listener; otherwise the tap
                // queues the load again.
                if (loaded || loading) {
                    // fire event associated with this image
                    if (imageMap != null) {
                        imageMap.openSelected();
                    } else if (onActivate != null) {
                        onActivate.trigger(null);
                    }
                }
                // queue load (again) and try again
                else {
                    // add this image to image loader's queue
                    final ImageLoader imageLoader;
                    if ((imageLoader = ImageLoader.getInstance()) != null) {
                        ImageLoader.enqueue(this, Config.fitImages);
                    }
                }
                // FIRE is always reported handled, whether it activated the image or queued a
                // load.
                handled = true;
                break;
            }
        }
        return handled;
    }

    public final boolean handleEnter(final KeyEvent e) {
        // With file support the select key opens a screen for the image; a resizing screen when it
        // is scaled or too wide. The inner else branch repeats a test already known false, so it
        // is never reached.
        if (Minuet.supportFile) {
            // OK to open
            if (CharsetUtil.isSelectKey(e)) {
                if (Minuet.supportFile) {
                    if (scaled || isOverflowing()) {
                        Minuet.showNewScreen(new ImageOptionsScreen(this));
                    } else {
                        Minuet.showNewScreen(new SaveFileScreen(this));
                    }
                    return true;
                } else if (CharsetUtil.isSelectKey(e)) {
                    final ImageLoader imageLoader = ImageLoader.getInstance();
                    if (scaled) {
                        // user is dragging image now
                        dragged = true;

                        // reload the image at full size
                        if (imageLoader != null) {
                            ImageLoader.enqueue(this, false);
                        }
                        return true;
                    }

                    // reload the image fitted to the view
                    else if (isOverflowing()) {
                        if (imageLoader != null) {
                            ImageLoader.enqueue(this, true);
                        }
                        return true;
                    }
                }
                return false;
            }
            return false;
        }
        // Reached only without file support.
        final ImageLoader imageLoader = ImageLoader.getInstance();

        // Without file support select toggles size: a scaled image is reloaded full size with
        // dragging on, an overflowing one is reloaded fitted.
        if (scaled) {
            // user is dragging image now
            dragged = true;

            // reload the image at full size
            if (imageLoader != null) {
                ImageLoader.enqueue(this, false);
            }
            return true;
        }

        // reload the image fitted to the view
        if (isOverflowing()) {
            if (imageLoader != null) {
                ImageLoader.enqueue(this, true);
            }
            return true;
        }

        return false;
    }

    private int getViewWidth() {
        return owner.content.getTextWidth();
    }

    /**
     * Height of the image alone, without the scroll bar strip; used as the clip height.
     */
    private int getContentHeight() {
        int height = getBoxHeight();
        if (isOverflowing()) {
            height -= Constants.itemSpacing; // width of scroll bar
        }
        return height;
    }

    public final void paintItem(final Graphics g, int x, int y, final boolean selected) {
        // draw cached result
        if (textPainted) return;

        // draw icon/label
        if (!loaded) {
            super.paintText(g, x, y, selected);
            return;
        }
        // draw image
        else {
            // make operations atomic on Image
            synchronized (this) {
                posX = x;
                posY = y;
                // center image on the row
                posY += (getTotalHeight() - getBoxHeight()) / 2;

                // The clip is saved and restored so the scroll bar, drawn below the image clip,
                // stays visible.
                int old_clipX = g.getClipX();
                int old_clipY = g.getClipY();
                int old_clipHeight = g.getClipHeight();
                int old_clipWidth = g.getClipWidth();
                // clip graphics
                g.setClip(posX, posY, getViewWidth(), getContentHeight());
                // draw image only
                paintImageAndButtons(g, posX, posY, selected);
                // draw map area only
                paintMapArea(g, posX, posY, selected);
                // restore old clip params
                g.setClip(old_clipX, old_clipY, old_clipWidth, old_clipHeight);

                // draw scrollbar
                paintScrollBar(g, posX, posY);
            }
        }

        // do not draw next time
        textPainted = true;
    }

    private void paintImageAndButtons(final Graphics g, final int startX, final int startY, final boolean selected) {

        // draw image
        g.drawImage(icon, startX + scrollX, startY, 0);

        // draw maximize/restore button
        if (selected) {
            // The buttons match handleEnter: an overflowing image shows the fit button, a scaled
            // one the full-size button.
            if (isOverflowing()) {
                g.drawImage(Minuet.toFittedButton,
                        startX + getViewWidth() - Minuet.toFittedButton.getWidth(),
                        startY, 0);
            } else if (scaled) {
                g.drawImage(Minuet.toMaxSizeButton,
                        startX + getViewWidth() - Minuet.toMaxSizeButton.getWidth(),
                        startY, 0);
            }
        }
    }

    private void paintScrollBar(final Graphics g, final int startX, final int startY) {
        if (isOverflowing()) {
            scrollBar.setOrigin(startX, startY + getContentHeight());
            scrollBar.setBarSize(getViewWidth(), Constants.itemSpacing);
            // Lengths are in screen pixels: the visible width against the full picture width.
            scrollBar.viewLength = getViewWidth();
            scrollBar.contentLength = icon.getWidth();
            // Bar offset is positive, the opposite sign of scrollX.
            scrollBar.scrollPosition = -scrollX;
            scrollBar.paint(g);
        }
    }

    /**
     * Outlines the selected map area twice, white then dotted black, so it shows on light and dark
     * pixels. Coordinates are in original image pixels and are divided by scale/1000.
     */
    private void paintMapArea(final Graphics g, final int x, final int y, final boolean hasfocus) {

        if (imageMap != null && imageMap.getSelected() != null) {
            String shape = imageMap.getSelected().shape;
            int[] coords = imageMap.getSelected().coords;
            // rectangular region
            if (shape.startsWith("rect") && coords.length == 4) {
                // Example: coordinate 100 at scale 2000 is drawn at 50.
                int area_x = coords[0] * 1000 / scale;
                int area_y = coords[1] * 1000 / scale;
                // coords[2] and coords[3] are the right and bottom corners; width and height are
                // derived from them. Example: coords 10,10,29,19 at scale 1000 give 20 by 10.
                int area_width = coords[2] * 1000 / scale - area_x + 1;
                int area_height = coords[3] * 1000 / scale - area_y + 1;
                // Clamp to at least 1 pixel and keep the box inside the image before the
                // image-relative corner is moved into screen space.
                if (area_width <= 0) area_width = 1;
                // Keeps the right edge inside the image; with image width 100 and area_x 90, a
                // width of 20 is cut to 9.
                if (area_width + area_x > getImageWidth() - 1) area_width = getImageWidth() - area_x - 1;
                if (area_height <= 0) area_height = 1;
                if (area_height + area_y > getImageHeight() - 1) area_height = getImageHeight() - area_y - 1;
                if (area_x < 0) area_x = 0;
                if (area_x >= getImageWidth()) area_x = getImageWidth() - 1;
                // Clamped in image space first, then moved to screen space by the item position
                // and scroll offset.
                area_x += x + scrollX; // locates this inside box
                if (area_y < 0) area_y = 0;
                if (area_y >= getImageHeight()) area_y = getImageHeight() - 1;
                area_y += y;

                // get the extra offset of this area when scrolling
                int distance;
                if ((distance = computeScrollOffset(x, area_x, area_x + area_width)) != 0) {
                    // A non-zero offset means scrollX changed, so the image is redrawn at the new
                    // position before the outline.
                    g.fillRect(x, y, getImageWidth(), getImageHeight());
                    paintImageAndButtons(g, x, y, hasfocus);
                }
                g.setColor(0xFFFFFF);
                g.drawRect(area_x + distance, area_y, area_width, area_height);
                g.setColor(0);
                g.setStrokeStyle(Graphics.DOTTED);
                g.drawRect(area_x + distance, area_y, area_width, area_height);
                g.setStrokeStyle(Graphics.SOLID);
            }
            // polygon region
            else if (shape.startsWith("poly") && coords.length % 2 == 0) {
                int[] polygon = new int[coords.length];
                // minx starts very large and maxx at 0 so the points set them; only x matters
                // because scrolling is horizontal only.
                int minx = 999999999, maxx = 0, distance = 0;
                for (int i = 0; i < coords.length; i += 2) {
                    polygon[i] = coords[i] * 1000 / scale + x + scrollX;
                    polygon[i + 1] = coords[i + 1] * 1000 / scale + y;
                }

                // calculate the size of the area
                for (int i = 0; i < polygon.length; i += 2) {
                    if (polygon[i] < minx) minx = polygon[i];
                    if (polygon[i] > maxx) maxx = polygon[i];
                }
                // get the extra offset of this area when scrolling
                if ((distance = computeScrollOffset(x, minx, maxx)) != 0) {
                    g.fillRect(x, y, getImageWidth(), getImageHeight());
                    paintImageAndButtons(g, x, y, hasfocus);
                }

                // draw the lines
                int i;
                // Stops at the last point; i is then the index of the last x, used to close the
                // shape.
                for (i = 0; i < polygon.length - 2; i += 2) {
                    g.setColor(0xFFFFFF);
                    g.drawLine(polygon[i] + distance, polygon[i + 1],
                            polygon[i + 2] + distance, polygon[i + 3]);
                    g.setColor(0);
                    g.setStrokeStyle(Graphics.DOTTED);
                    g.drawLine(polygon[i] + distance, polygon[i + 1],
                            polygon[i + 2] + distance, polygon[i + 3]);
                    g.setStrokeStyle(Graphics.SOLID);
                }

                // close the region by connecting the last point to the first
                g.setColor(0xFFFFFF);
                g.drawLine(polygon[i] + distance, polygon[i + 1],
                        polygon[0] + distance, polygon[1]);
                g.setColor(0);
                g.setStrokeStyle(Graphics.DOTTED);
                g.drawLine(polygon[i] + distance, polygon[i + 1],
                        polygon[0] + distance, polygon[1]);
                g.setStrokeStyle(Graphics.SOLID);
            }
            // circle region
            else if (shape.startsWith("circ") && coords.length == 3) {
                int center_x = coords[0] * 1000 / scale + x + scrollX;
                int center_y = coords[1] * 1000 / scale + y;
                // The radius is scaled like the centre, so the circle keeps its shape.
                int radius = coords[2] * 1000 / scale;
                // get the extra offset of this area when scrolling
                int distance;
                if ((distance = computeScrollOffset(x, center_x - radius, center_x + radius)) != 0) {
                    g.fillRect(x, y, getImageWidth(), getImageHeight());
                    paintImageAndButtons(g, x, y, hasfocus);
                }
                g.setColor(0xFFFFFF);
                g.drawArc(center_x - radius + distance, center_y - radius, radius * 2, radius * 2, 0, 360);
                g.setColor(0);
                g.setStrokeStyle(Graphics.DOTTED);
                g.drawArc(center_x - radius + distance, center_y - radius, radius * 2, radius * 2, 0, 360);
                g.setStrokeStyle(Graphics.SOLID);
            }
        }
    }

    /**
     * When the user is dragging an overflowing image, shifts scrollX so the span left..right comes
     * into view and returns how far it moved, to be added to the outline's x. Without dragging it
     * returns 0 and nothing moves.
     */
    private int computeScrollOffset(final int x, final int left, final int right) {
        int moved = 0;

        if (dragged && isOverflowing()) {
            // moved starts at minus the old scrollX and the new scrollX is added, giving the
            // change; scrollX -20 to -50 gives -30.
            moved = -scrollX;
            // ensures scrolling by the the items area is in view
            if (right >= x + getViewWidth()) {
                // This limit keeps one more pixel of image past the view than the key and drag
                // limits do.
                if ((scrollX -= right - (x + getViewWidth())) < -(getImageWidth() - getViewWidth() - 1)) {
                    scrollX = -(getImageWidth() - getViewWidth() - 1);
                }
            } else if (left < x) {
                // Example: left 5 px past the view's left edge raises scrollX by 5, up to 0.
                if ((scrollX += x - left) > 0) {
                    scrollX = 0;
                }
            }
            moved += scrollX;
        }
        return moved;
    }

    /**
     * Nearest-neighbour scaling done with clipped one-pixel strips, since a plain image has no
     * pixel access here: first columns, then rows. Factor is in thousandths; 2000 halves both
     * sides.
     */
    private static Image scaleImage(final Image src, final int originalScaleFactor) {
        if (src == null) return null;
        final int srcw = src.getWidth();
        final int srch = src.getHeight();

        if (srcw <= 0 || srch <= 0) return null;

        // get the new image size
        int destw = srcw * 1000 / originalScaleFactor;
        int desth = srch * 1000 / originalScaleFactor;
        // At least one pixel each way, since a very large factor can round a side to 0.
        if (desth <= 0) desth = 1;
        if (destw <= 0) destw = 1;

        // intermediate image buffer, scaled in x-direction only
        Image imdest = Image.createImage(destw, srch);
        Graphics g = imdest.getGraphics();
        // 16.16 fixed-point step through source pixels; starting at half a step samples each pixel
        // centre. Example: 100 to 50 gives step 2.0 and starts at 1.0.
        int d = (srcw << 16) / destw;
        // desx >> 16 is the whole source column for this destination column.
        int desx = d / 2;

        // scan from left to right
        for (int x = 0; x < destw; ++x) {
            g.setClip(x, 0, 1, srch);
            // Draws the source shifted so only the chosen source column falls in the one-pixel
            // clip at x.
            g.drawImage(src, x - (desx >> 16), 0, Graphics.TOP | Graphics.LEFT);
            desx += d;
        }

        // result image buffer
        Image im = Image.createImage(destw, desth);

        // scale the intermediate buffer in y-direction
        g = im.getGraphics();
        // Same step for rows; 360 rows into 180 give a step of 2.0 starting at 1.0.
        d = (srch << 16) / desth;
        int desy = d / 2;

        // scan from top to bottom
        for (int y = 0; y < desth; ++y) {
            // A one-pixel row clip lets only the chosen source row through at y.
            g.setClip(0, y, destw, 1);
            g.drawImage(imdest, 0, y - (desy >> 16), Graphics.TOP | Graphics.LEFT);
            desy += d;
        }

        // return the result image
        return im;
    }

    public void setOnActivate(Listener event) {
        this.onActivate = event;
        // Setting a listener makes the image activatable, which makes hasContent true.
        selectable = true;
    }

    public boolean handlePointerPressed(PointerEvent point) {
        // report point event to scroll  bar
        if (scrollBar.contains(point)) {
            if (scrollBar.dispatchPress(point)) {
                return true;
            }
        }

        // Remembers where the drag began, relative to the image offset, so handleDrag can set
        // scrollX from the current pointer.
        dragStartX = point.x - scrollX;
        // get the position of the pointer (relative to the point where the image begins)
        if (imageMap != null) {
            // Pointer relative to the image's top left in screen pixels, with the scroll offset
            // removed.
            PointerEvent localPointer = new PointerEvent(point.x - posX - scrollX, point.y - posY);
            // Screen pixels are turned back into original image pixels for map lookup, the inverse
            // of the drawing conversion.
            localPointer.x = localPointer.x * scale / 1000;
            // Example: 50 screen pixels at scale 2000 is image pixel 100.
            localPointer.y = localPointer.y * scale / 1000;
            // try to find the area to be opened
            ImageArea area = imageMap.findArea(localPointer.x, localPointer.y);
            if (area != null) imageMap.setSelectedArea(area);
        }
        // A press is always reported handled, even off any map area.
        return true;
    }

    public boolean handlePointerReleased(final PointerEvent point) {
        // report point event to scroll  bar
        if (scrollBar.contains(point)) {
            if (scrollBar.dispatchRelease(point)) {
                return true;
            }
        }
        return false;
    }

    public boolean handlePointerDragged(final PointerEvent point) {
        // report point event to scroll  bar
        if (scrollBar.contains(point)) {
            if (scrollBar.dispatchDrag(point)) {
                return true;
            }
        }
        return false;
    }

    public boolean handlePointerHeld(final PointerEvent p) {
        // report point event to scroll  bar
        if (scrollBar.contains(p)) {
            if (scrollBar.dispatchHold(p)) {
                return true;
            }
        }
        return false;
    }

    public boolean handlePointerMoved(final PointerEvent p) {
        // report point event to scroll  bar
        if (scrollBar.contains(p)) {
            if (scrollBar.dispatchMove(p)) {
                return true;
            }
        }
        return false;
    }

    public boolean handleDrag(final PointerEvent previous, final PointerEvent current) {
        // report point event to scroll  bar
        if (scrollBar.contains(current)) {
            if (scrollBar.dispatchGesture(previous, current)) {
                return true;
            }
        }

        // drag screen  scrolling
        scrollX = current.x - dragStartX;
        // check scrolling range; an image that is not wider than the view stays put
        if (scrollX > 0 || !isOverflowing()) {
            scrollX = 0;
        } else if (scrollX <= getViewWidth() - icon.getWidth()) {
            scrollX = getViewWidth() - icon.getWidth();
        }
        return true;
    }

    /* Item's paint, key and pointer hooks */

    public final void paintText(final Graphics g, final int x, final int y, final boolean selected) {
        // The placeholder path in paintItem calls the superclass paintText, not this one, so there
        // is no loop.
        paintItem(g, x, y, selected);
    }

    /** Left and right are taken before the list moves its selection with them. */
    public final boolean onKeyPress(final KeyEvent e) {
        return handleKeyPress(e);
    }

    /** Fire, when nothing before it took the key. */
    public final boolean onKeyAction(final KeyEvent e) {
        // Taken before handleFire, while loaded still says whether the image was shown when the
        // key went down.
        opening = isPlain();
        return handleFire(e);
    }

    /**
     * Release of the select key: it opens only a loaded plain image that the press went down on;
     * on a map, an image input or an image still to load, the press (handleFire) did the work.
     */
    public final boolean onKeyRelease(final KeyEvent e) {
        // Cleared on every release, so a release with no matching press opens nothing.
        final boolean open = opening;
        opening = false;
        return open && handleEnter(e);
    }

    private boolean isPlain() {
        // Plain means loaded with no map and no listener to take the select key.
        return loaded && imageMap == null && onActivate == null;
    }

    public final boolean dispatchPress(final PointerEvent p) {
        return handlePointerPressed(p);
    }

    public final boolean dispatchRelease(final PointerEvent p) {
        return handlePointerReleased(p);
    }

    /** A held pointer, which the list follows with the select key's release. */
    public final boolean dispatchDrag(final PointerEvent p) {
        opening = isPlain();
        return handlePointerDragged(p);
    }

    public final boolean dispatchHold(final PointerEvent p) {
        return handlePointerHeld(p);
    }

    public final boolean dispatchMove(final PointerEvent p) {
        return handlePointerMoved(p);
    }

    public final boolean dispatchGesture(final PointerEvent from, final PointerEvent to) {
        return handleDrag(from, to);
    }

}
