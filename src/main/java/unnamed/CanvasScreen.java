/*
 * Base for the app's full-screen views: it splits the canvas into a header bar, a scrolling list
 * panel and a status bar, and sizes the panel to whatever the visible bars leave. Host callbacks
 * (keyPressed, pointerPressed and the rest) pass events to Minuet, which calls back into onKey*
 * and dispatch*; these forward the event to the overlay widget or the content panel and ask Minuet
 * for a redraw only when something handled it. The screen size lives in static fields shared by
 * every instance and is refreshed in update() just before layoutComponents() resizes the panel.
 * Subclasses shape behaviour through isModal() and onKeyAction(), and createCommands() checks the
 * subclass type so a screen never offers a command that opens its own kind.
 */
package unnamed;

import Main.Minuet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Ticker;

public abstract class CanvasScreen extends Canvas implements KeyHandler, PointerHandler {

    public HeaderBar header;
    public StatusBar footer;
    public ListPanel content;
    /**
     * Stays null on a UrlScreen, because createCommands skips it there; removeCommand ignores
     * null, so removeCommands still works.
     */
    private Command goToCommand;
    private Command backCommand;
    private Command tabsCommand;
    private Command quickListCommand;
    private Command categoriesCommand;
    private Command settingsCommand;
    private Command exitCommand;
    /**
     * Static, so every screen shares the last size measured by any of them.
     */
    private static int screenWidth = 0;
    private static int screenHeight = 0;
    /**
     * While set, it receives every pointer event ahead of the content panel; release, move and
     * hold events detach it after one delivery.
     */
    public Widget overlayHandler;
    /**
     * When true, a modal screen keeps both bars even with Config.hideBars set; see
     * layoutComponents.
     */
    public boolean barsForced;

    public CanvasScreen() {
        // Full-screen mode needs all four conditions: a modal screen, Config.fullScreen on,
        // paletteMode other than 1, and not Palm OS.
        if (isModal() && Config.fullScreen && Config.paletteMode != 1 && !Minuet.isPalmOS) {
            setFullScreenMode(true);
        }
        // Measured after the full-screen switch, so the stored size is the area left once that
        // mode is on.
        screenWidth = getWidth();
        screenHeight = getHeight();
        this.header = new HeaderBar(this);
        this.footer = new StatusBar(this);
        // Only modal screens start with a footer. Each visible bar takes rowHeight from the
        // content. For example, height 320 with rowHeight 20 and both bars visible leaves 280 for
        // the content.
        if (!isModal()) {
            this.footer.hide();
        }
        int w = screenWidth;
        int h = screenHeight;
        if (!this.header.isHidden()) {
            h -= Constants.rowHeight;
        }
        if (!this.footer.isHidden()) {
            h -= Constants.rowHeight;
        }
        this.content = new ListPanel(this, w, h);
        // Runs inside the base constructor, but the instanceof checks in createCommands still see
        // the real subclass, so each screen gets its own command set.
        createCommands();
        // A static shared by all items, so each new screen resets the default item colour for
        // everything drawn afterwards.
        Item.defaultColor = Constants.colorWhite;
        this.barsForced = false;
    }

    public final void paint(Graphics g) {
        if (!isShown()) {
            return;
        }
        // Painted in the order header, content, footer so the bars overdraw any content that
        // spills past its area; an Error only triggers garbage collection, and that frame is
        // skipped.
        try {
            if (!this.header.isHidden()) {
                this.header.paint(g);
            }
            this.content.paintContent(g);
            if (!this.footer.isHidden()) {
                this.footer.paint(g);
            }
        } catch (Error e) {
            AppInfo.collectGarbage();
        } catch (Exception e2) {
        }
    }

    /**
     * Returns true without work when another screen is current; otherwise the result comes from
     * the content panel's paintItems.
     */
    public final boolean update() {
        if (!isShown()) {
            return true;
        }
        if (getWidth() != screenWidth || getHeight() != screenHeight) {
            screenWidth = getWidth();
            screenHeight = getHeight();
        }
        // Layout runs first so the panel is sized for the current bar visibility and screen size
        // before items are painted.
        layoutComponents();
        return this.content.paintItems();
    }

    /**
     * Makes fresh bars and clears the content items, but carries over whether the footer was
     * hidden, so a non-modal screen keeps its footer choice.
     */
    public final void rebuildScreen() {
        this.header = new HeaderBar(this);
        this.content.clearItems();
        boolean wasHidden = this.footer.isHidden();
        this.footer = new StatusBar(this);
        if (wasHidden) {
            this.footer.hide();
        } else {
            this.footer.show();
        }
        if (!isModal()) {
            // The ticker appears only on non-modal screens, only while installed and not expired;
            // it joins two messages around Config.getRemainingDays(), separated by spaces.
            if (Config.isInstalled() && !Config.isTrialExpired()) {
                setTicker(new Ticker(new StringBuffer().append(Resources.getMessage("L148")).append(" ").append(Config.getRemainingDays()).append(" ").append(Resources.getMessage("L147")).toString()));
            } else {
                setTicker(null);
            }
        }
    }

    /**
     * A redraw is requested only when the content panel consumed the key; false tells Minuet the
     * key was not handled here.
     */
    public final boolean onKeyPress(KeyEvent e) {
        if (!isShown()) {
            return false;
        }
        if (this.content.handleKeyPress(e)) {
            Minuet.processRedraw(this);
            return true;
        }
        return false;
    }

    /**
     * Unlike the press and release handlers this one is not final, so subclasses can handle key
     * actions themselves before or instead of the content panel.
     */
    public boolean onKeyAction(KeyEvent e) {
        if (!isShown()) {
            return false;
        }
        if (this.content.handleKeyAction(e)) {
            Minuet.processRedraw(this);
            return true;
        }
        return false;
    }

    public final boolean onKeyRelease(KeyEvent e) {
        if (!isShown()) {
            return false;
        }
        if (this.content.handleKeyRelease(e)) {
            Minuet.processRedraw(this);
            return true;
        }
        return false;
    }

    public final void keyPressed(int keyCode) {
        Minuet.processKeyPressed(toKeyEvent(keyCode), this);
    }

    public final void keyReleased(int keyCode) {
        Minuet.processKeyReleased(toKeyEvent(keyCode), this);
    }

    /**
     * Left empty, so holding a key down gives no repeats; each physical press yields one press and
     * one release event.
     */
    public final void keyRepeated(int keyCode) {
    }

    /**
     * Builds the KeyEvent in stages: the host key name (null if getKeyName throws), then Palm OS
     * overrides, then fixed names for the keypad keys, then space and tab handling, and finally a
     * "?" fallback.
     */
    private KeyEvent toKeyEvent(int keyCode) {
        String name = null;
        try {
            name = getKeyName(keyCode);
        } catch (Exception e) {
        }
        // On Palm OS the key code is taken as the character itself, so 37 becomes "%" and 8364
        // becomes the euro sign, replacing whatever name the host gave.
        if (Minuet.isPalmOS) {
            switch (keyCode) {
                case -13:
                    name = "\u00a7";
                    break;
                case 37:
                    name = "%";
                    break;
                case 38:
                    name = "&";
                    break;
                case 59:
                    name = ";";
                    break;
                case 60:
                    name = "<";
                    break;
                case 61:
                    name = "=";
                    break;
                case 62:
                    name = ">";
                    break;
                case 91:
                    name = "[";
                    break;
                case 92:
                    name = "\\";
                    break;
                case 93:
                    name = "]";
                    break;
                case 94:
                    name = "^";
                    break;
                case 96:
                    name = "`";
                    break;
                case 123:
                    name = "{";
                    break;
                case 124:
                    name = "|";
                    break;
                case 125:
                    name = "}";
                    break;
                case 126:
                    name = "~";
                    break;
                case 161:
                    name = "\u00a1";
                    break;
                case 162:
                    name = "\u00a2";
                    break;
                case 163:
                    name = "\u00a3";
                    break;
                case 165:
                    name = "\u00a5";
                    break;
                case 169:
                    name = "\u00a9";
                    break;
                case 174:
                    name = "\u00ae";
                    break;
                case 176:
                    name = "\u00ba";
                    break;
                case 181:
                    name = "\u03bc";
                    break;
                case 191:
                    name = "\u00bf";
                    break;
                case 216:
                    name = "\u03a6";
                    break;
                case 223:
                    name = "\u00df";
                    break;
                case 231:
                    name = "\u00e7";
                    break;
                case 402:
                    name = "\u0192";
                    break;
                case 8226:
                    name = "\u00b7";
                    break;
                case 8364:
                    name = "\u20ac";
                    break;
                case 8482:
                    name = "\u2122";
                    break;
            }
        }
        // The game action is read before the keypad overrides below, which set it back to 0 for
        // digits, star and pound; so KEY_NUM2 gives name "2" and no game action even where the
        // device maps that key to UP.
        int gameAction = getGameAction(keyCode);
        switch (keyCode) {
            case Canvas.KEY_POUND:
                name = "#";
                gameAction = 0;
                break;
            case Canvas.KEY_STAR:
                name = "*";
                gameAction = 0;
                break;
            case Canvas.KEY_NUM0:
                name = "0";
                gameAction = 0;
                break;
            case Canvas.KEY_NUM1:
                name = "1";
                gameAction = 0;
                break;
            case Canvas.KEY_NUM2:
                name = "2";
                gameAction = 0;
                break;
            case Canvas.KEY_NUM3:
                name = "3";
                gameAction = 0;
                break;
            case Canvas.KEY_NUM4:
                name = "4";
                gameAction = 0;
                break;
            case Canvas.KEY_NUM5:
                name = "5";
                gameAction = 0;
                break;
            case Canvas.KEY_NUM6:
                name = "6";
                gameAction = 0;
                break;
            case Canvas.KEY_NUM7:
                name = "7";
                gameAction = 0;
                break;
            case Canvas.KEY_NUM8:
                name = "8";
                gameAction = 0;
                break;
            case Canvas.KEY_NUM9:
                name = "9";
                gameAction = 0;
                break;
        }
        // Matched without case, so "Space", "SPACE" or "Tab" each become a single space character.
        if (!StringUtil.isEmpty(name)) {
            String lowerName = name.toLowerCase();
            if (lowerName.equals("space")) {
                name = " ";
            } else if (lowerName.equals("tab")) {
                name = " ";
            }
        }
        // Guarantees KeyEvent never gets a null or empty name.
        if (StringUtil.isEmpty(name)) {
            name = "?";
        }
        return new KeyEvent(keyCode, gameAction, name);
    }

    /**
     * Locks the same monitor as onShow, so rebuilding the bars never overlaps with scrolling them.
     */
    public void onHide() {
        synchronized (this) {
            rebuildScreen();
        }
    }

    /**
     * The static open methods always return true, so callers can return their result as "handled".
     */
    public static boolean openGoTo() {
        Minuet.showNewScreen(new UrlScreen(true));
        return true;
    }

    public boolean goBack() {
        Minuet.showLastScreenOrExit();
        return true;
    }

    public static boolean openTabs() {
        Minuet.showNewScreen(new TabsScreen());
        return true;
    }

    public static boolean openQuickList() {
        Minuet.showNewScreen(new CategoryScreen(0));
        return true;
    }

    public static boolean openCategories() {
        Minuet.showNewScreen(new CategoriesScreen());
        return true;
    }

    public static boolean openSettings() {
        Minuet.showNewScreen(new SettingsListScreen());
        return true;
    }

    public static boolean exitApp() {
        Minuet.exit();
        return true;
    }

    /**
     * Defaults to false; a modal screen gets full-screen mode, starts with a footer, and is the
     * only kind whose bars Config.hideBars can hide.
     */
    public boolean isModal() {
        return false;
    }

    /**
     * Despite its name, each call moves the scrolling text of the visible bars one step under the
     * screen lock, then asks for a redraw outside the lock only if either bar changed.
     */
    public void onShow() {
        if (!isShown()) {
            return;
        }
        boolean headerChanged = false;
        boolean footerChanged = false;
        synchronized (this) {
            if (!this.header.isHidden()) {
                headerChanged = this.header.tickScroll();
            }
            if (!this.footer.isHidden()) {
                footerChanged = this.footer.tickScroll();
            }
        }
        if (headerChanged || footerChanged) {
            Minuet.processRedraw(this);
        }
    }

    /**
     * A screen never gets the command that opens its own type. Back is a BACK command and exit an
     * EXIT command, while the rest are SCREEN commands. On a UrlScreen, for example: back 10,
     * tabs 11, quick list 12, categories 13, settings 14, exit 15.
     */
    public final void createCommands() {
        // priorities start at 10 for back and count up for each added command
        int priority = 10 + 1;
        this.backCommand = new Command(Resources.getMessage("L93"), Command.BACK, 10);
        addCommand(this.backCommand);
        if (!(this instanceof UrlScreen)) {
            this.goToCommand = new Command(Resources.getMessage("L75"), Command.SCREEN, priority);
            priority++;
            addCommand(this.goToCommand);
        }
        if (!(this instanceof TabsScreen)) {
            this.tabsCommand = new Command(Resources.getMessage("L11"), Command.SCREEN, priority);
            priority++;
            addCommand(this.tabsCommand);
        }
        if (!(this instanceof CategoryScreen)) {
            this.quickListCommand = new Command(Resources.getMessage("L150"), Command.SCREEN, priority);
            priority++;
            addCommand(this.quickListCommand);
        }
        if (!(this instanceof CategoriesScreen)) {
            this.categoriesCommand = new Command(Resources.getMessage("L32"), Command.SCREEN, priority);
            priority++;
            addCommand(this.categoriesCommand);
        }
        if (!(this instanceof SettingsListScreen)) {
            this.settingsCommand = new Command(Resources.getMessage("L119"), Command.SCREEN, priority);
            priority++;
            addCommand(this.settingsCommand);
        }
        // Exit takes the priority after the last command added; on a screen of none of the five
        // skipped types it gets 16, after go-to 11 through settings 15.
        this.exitCommand = new Command(Resources.getMessage("L105"), Command.EXIT, priority);
        addCommand(this.exitCommand);
    }

    /**
     * Covers all seven fields; those never created are null and skipped by removeCommand, and
     * since removals are queued on the event thread they run after any add queued before them.
     */
    public final void removeCommands() {
        removeCommand(this.goToCommand);
        removeCommand(this.backCommand);
        removeCommand(this.tabsCommand);
        removeCommand(this.quickListCommand);
        removeCommand(this.categoriesCommand);
        removeCommand(this.settingsCommand);
        removeCommand(this.exitCommand);
    }

    /**
     * Matches by identity, so only Command objects made by this screen's createCommands count; any
     * other command returns false for the caller to handle.
     */
    public final boolean onCommand(Command c) {
        if (c == this.goToCommand) {
            openGoTo();
        } else if (c == this.backCommand) {
            goBack();
        } else if (c == this.tabsCommand) {
            openTabs();
        } else if (c == this.quickListCommand) {
            openQuickList();
        } else if (c == this.categoriesCommand) {
            openCategories();
        } else if (c == this.settingsCommand) {
            openSettings();
        } else if (c == this.exitCommand) {
            exitApp();
        } else {
            return false;
        }
        return true;
    }

    /**
     * True only when an item is selected and it is expandable; an empty panel or no selection
     * gives false.
     */
    public final boolean hasActiveInput() {
        Item item = this.content.getSelectedItem();
        if (item != null) {
            return item.isExpandable();
        }
        return false;
    }

    /**
     * The host's command menu is not safe for threads (a page's loader thread changes commands
     * while the host shows the screen), so commands change on the host's event thread, in the
     * order asked. Removing a command that was never made does nothing, as MIDP says.
     */
    public void addCommand(final Command c) {
        // The command appears only once the event thread runs this, not when addCommand returns;
        // CanvasScreen.super calls Canvas's own addCommand, because calling the override here
        // would just queue the same work again.
        Display.getDisplay(Minuet.getInstance()).callSerially(new Runnable() {
            public void run() {
                CanvasScreen.super.addCommand(c);
            }
        });
    }

    public void removeCommand(final Command c) {
        if (c != null) {
            Display.getDisplay(Minuet.getInstance()).callSerially(new Runnable() {
                public void run() {
                    CanvasScreen.super.removeCommand(c);
                }
            });
        }
    }

    /**
     * Visibility comes from Minuet's current screen, not the host's, and the cast requires every
     * concrete subclass to be a Screen.
     */
    public final boolean isShown() {
        return Minuet.isCurrentScreen((Screen) this);
    }

    /**
     * Pointer coordinates travel as a PointerEvent holding (x, y).
     */
    public final void pointerDragged(int x, int y) {
        Minuet.processPointerDragged(new PointerEvent(x, y), this);
    }

    public final void pointerPressed(int x, int y) {
        Minuet.processPointerPressed(new PointerEvent(x, y), this);
    }

    public final void pointerReleased(int x, int y) {
        Minuet.processPointerReleased(new PointerEvent(x, y), this);
    }

    /**
     * An attached overlay takes the press even when it does not handle it, so the content never
     * sees it; without an overlay the content gets it only if the point lies inside the panel.
     */
    public final boolean dispatchPress(PointerEvent tr) {
        if (this.overlayHandler != null) {
            if (this.overlayHandler.dispatchPress(tr)) {
                Minuet.processRedraw(this);
                return true;
            }
            return false;
        } else if (this.content.contains(tr) && this.content.dispatchPress(tr)) {
            Minuet.processRedraw(this);
            return true;
        } else {
            return false;
        }
    }

    public final boolean dispatchRelease(PointerEvent tr) {
        if (this.overlayHandler != null) {
            // the overlay receives this event once and is then detached
            PointerHandler handler = this.overlayHandler;
            this.overlayHandler = null;
            if (handler.dispatchRelease(tr)) {
                Minuet.processRedraw(this);
                return true;
            }
            return false;
        } else if (this.content.contains(tr) && this.content.dispatchRelease(tr)) {
            Minuet.processRedraw(this);
            return true;
        } else {
            return false;
        }
    }

    public final boolean dispatchDrag(PointerEvent tr) {
        if (this.overlayHandler != null) {
            if (this.overlayHandler.dispatchDrag(tr)) {
                Minuet.processRedraw(this);
                return true;
            }
            return false;
        } else if (this.content.dispatchDrag(tr)) {
            Minuet.processRedraw(this);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Like release, a move is delivered to the overlay once and the overlay is then detached,
     * whether or not it handled the move.
     */
    public final boolean dispatchMove(PointerEvent tr) {
        if (this.overlayHandler != null) {
            PointerHandler handler = this.overlayHandler;
            this.overlayHandler = null;
            if (handler.dispatchMove(tr)) {
                Minuet.processRedraw(this);
                return true;
            }
            return false;
        } else if (this.content.dispatchMove(tr)) {
            Minuet.processRedraw(this);
            return true;
        } else {
            return false;
        }
    }

    /**
     * A gesture leaves the overlay attached, as press and drag do.
     */
    public final boolean dispatchGesture(PointerEvent tr, PointerEvent tr2) {
        if (this.overlayHandler != null) {
            if (this.overlayHandler.dispatchGesture(tr, tr2)) {
                Minuet.processRedraw(this);
                return true;
            }
            return false;
        } else if (this.content.dispatchGesture(tr, tr2)) {
            Minuet.processRedraw(this);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Hold also detaches the overlay after one delivery.
     */
    public final boolean dispatchHold(PointerEvent tr) {
        if (this.overlayHandler != null) {
            PointerHandler handler = this.overlayHandler;
            this.overlayHandler = null;
            if (handler.dispatchHold(tr)) {
                Minuet.processRedraw(this);
                return true;
            }
            return false;
        } else if (this.content.dispatchHold(tr)) {
            Minuet.processRedraw(this);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only asks for a redraw; the new size is picked up when update() compares getWidth and
     * getHeight with the stored values.
     */
    public final void sizeChanged(int w, int h) {
        if (!isShown()) {
            return;
        }
        Minuet.processRedraw(this);
    }

    /**
     * The host makes a screen current after build() has run (on a key press, only once the key
     * handler returns), so the first frame is drawn here.
     */
    protected void showNotify() {
        Minuet.processRedraw(this);
    }

    public final boolean isContentEmpty() {
        return this.content.isEmpty();
    }

    /**
     * With Config.hideBars set, modal screens hide both bars unless barsForced is set. Otherwise
     * the header is shown, and the footer is forced visible only on modal screens. Non-modal screens
     * keep their footer state.
     */
    private void layoutComponents() {
        if (isModal() && Config.hideBars && !this.barsForced) {
            this.header.hide();
            this.footer.hide();
        } else {
            this.header.show();
            if (isModal()) {
                this.footer.show();
            }
        }
        // Content starts below the header, and the footer sits right after the content. With
        // height 320 and rowHeight 20: content at y=20, height 280, footer at y=300.
        int y = 0;
        int lh = screenHeight;
        if (!this.header.isHidden()) {
            y = 0 + Constants.rowHeight;
            lh -= Constants.rowHeight;
        }
        if (!this.footer.isHidden()) {
            lh -= Constants.rowHeight;
            this.footer.setPosition(0, y + lh);
        }
        // Only the vertical position changes; the panel keeps its left edge and takes the full
        // screen width.
        this.content.setPosition(this.content.left, y);
        this.content.setSize(screenWidth, lh);
    }
}
