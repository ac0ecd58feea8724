/*
 * Lets the user edit browser settings (when images load, whether they are fitted, whether frames
 * are on, pen support and a custom user agent) on a canvas screen of radio-style choices. The
 * constructor copies the current Config values into draft fields. build lays out headers, choice
 * pairs and a text field from those drafts, and trigger updates a draft and its matching choices
 * as items fire. handleCommand writes changed drafts back to Config on Save and persists them
 * through PageStore. Cancel and Back return without touching Config, so the drafts are thrown
 * away.
 */
package unnamed;

import Main.Minuet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

public final class BrowserSettingsScreen extends CanvasScreen implements CommandListener, Screen,
        Listener {
    /**
     * Drafts start as the stored values, so saving an untouched screen finds no difference and
     * writes nothing.
     */
    public BrowserSettingsScreen() {
        removeCommands();

        userAgentText = Config.userAgent;
        imageLoadMode = Config.imageLoadMode;
        fitImages = Config.fitImages;
        framesEnabled = Config.framesEnabled;

        // Initialize pen mode setting.
        penEnabled = Config.penEnabled;
    }

    /**
     * Commands are routed through Minuet.processCommandAction, which is given this screen;
     * handleCommand holds the actual reactions.
     */
    public final void commandAction(Command command, Displayable displayable) {
        Minuet.processCommandAction(command, displayable, this);
    }

    public final void handleCommand(Command command) {
        try {
            // Save.
            if (command == saveCommand) {
                // Each draft is compared with Config and copied only when different, so changed
                // ends true only if some setting really changed; for example, toggling frames off
                // and back on before Save leaves changed false and skips the store write.
                boolean changed = false;
                if (Config.imageLoadMode != imageLoadMode) {
                    Config.imageLoadMode = imageLoadMode;
                    changed = true;
                }
                if (fitImages) {
                    if (!Config.fitImages) {
                        Config.fitImages = true;
                        changed = true;
                    }
                } else {
                    if (Config.fitImages) {
                        Config.fitImages = false;
                        changed = true;
                    }
                }
                if (framesEnabled) {
                    if (!Config.framesEnabled) {
                        Config.framesEnabled = true;
                        changed = true;
                    }
                } else {
                    if (Config.framesEnabled) {
                        Config.framesEnabled = false;
                        changed = true;
                    }
                }
                // Pen settings are neither shown nor saved on PalmOS, matching build, which
                // creates no pen choices there.
                if (!Minuet.isPalmOS) {
                    if (penEnabled) {
                        if (!Config.penEnabled) {
                            Config.penEnabled = true;
                            changed = true;
                        }
                    } else {
                        if (Config.penEnabled) {
                            Config.penEnabled = false;
                            changed = true;
                        }
                    }
                }
                // equalsNullable is used because either string may be null.
                if (!StringUtil.equalsNullable(userAgentText, Config.userAgent)) {
                    Config.userAgent = userAgentText;
                    changed = true;
                }
                if (changed) {
                    // One saveConfig call writes the whole config record, however many settings
                    // changed.
                    PageStore.saveConfig();
                }
                // Save returns to the previous screen whether or not anything was written.
                Minuet.showLastScreenOrExit();
            } else if (command == cancelCommand || command == backCommand) {
                Minuet.showLastScreenOrExit();
            } else if (command == exitCommand) {
                Minuet.exit();
            }
        } catch (Error e) {
            AppInfo.collectGarbage();
        } catch (Exception e) {
        }
    }

    public final Screen build() {
        // Create commands and listener.
        setCommandListener(this);
        // rebuildScreen runs first; the four removeCommand calls then detach the commands from an
        // earlier build before fresh ones are created and added, so repeated builds do not stack
        // duplicate commands.
        rebuildScreen();
        this.removeCommand(saveCommand);
        this.removeCommand(cancelCommand);
        this.removeCommand(backCommand);
        this.removeCommand(exitCommand);

        // Create status bar.
        header.setText(Resources.getString("L43"));

        // Create commands.
        saveCommand = new Command(Resources.getString("L55"), Command.OK, 1);
        // Cancel and Back both discard the drafts; Exit ends the application through Minuet.exit.
        cancelCommand = new Command(Resources.getString("L106"), Command.CANCEL, 2);
        backCommand = new Command(Resources.getString("L93"), Command.BACK, 3);
        exitCommand = new Command(Resources.getString("L105"), Command.EXIT, 1);
        addCommand(saveCommand);
        addCommand(cancelCommand);
        addCommand(backCommand);
        addCommand(exitCommand);

        content.addItem(new HeaderItem(this,
                Resources.getString("L54") + ":"));
        // The false argument makes each item a radio button; the three image choices act as one
        // group because trigger rechecks all three from imageLoadMode, and the one matching the
        // draft starts checked.
        imageLoadOption0 = new CheckboxItem(this, this,
                Resources.getString("L53"), false,
                imageLoadMode == 0);
        content.addItem(imageLoadOption0);
        imageLoadOption1 = new CheckboxItem(this, this,
                Resources.getString("L52"), false,
                imageLoadMode == 1);
        content.addItem(imageLoadOption1);
        imageLoadOption2 = new CheckboxItem(this, this,
                Resources.getString("L51"), false,
                imageLoadMode == 2);
        content.addItem(imageLoadOption2);
        content.addItem(new HeaderItem(this,
                Resources.getString("L50") + ":"));
        // Yes and No reuse the L49 and L48 labels of the frames pair below; each pair starts with
        // exactly one item checked.
        fitImagesYes = new CheckboxItem(this, this,
                Resources.getString("L49"), false,
                fitImages);
        content.addItem(fitImagesYes);
        fitImagesNo = new CheckboxItem(this, this,
                Resources.getString("L48"), false,
                !fitImages);
        content.addItem(fitImagesNo);
        content.addItem(new HeaderItem(this,
                Resources.getString("L47") + ":"));
        framesYes = new CheckboxItem(this, this,
                Resources.getString("L49"), false,
                framesEnabled);
        content.addItem(framesYes);
        framesNo = new CheckboxItem(this, this,
                Resources.getString("L48"), false,
                !framesEnabled);
        content.addItem(framesNo);
        // On PalmOS penYes and penNo stay null; trigger compares items by reference, so the pen
        // branch is never reached there.
        if (!Minuet.isPalmOS) {
            content.addItem(new HeaderItem(this,
                    Resources.getString("L175") + ":"));
            penYes = new CheckboxItem(this, this,
                    Resources.getString("L176"), false, penEnabled);
            content.addItem(penYes);
            penNo = new CheckboxItem(this, this,
                    Resources.getString("L177"), false, !penEnabled);
            content.addItem(penNo);
        }
        content.addItem(new HeaderItem(this,
                "Custom User Agent String:"));
        // The field starts with the draft user agent and accepts at most 256 characters of any
        // kind.
        userAgentField = new TextInputField(this, this,
                "(Clear to Reset)", userAgentText, 256,
                TextField.ANY, 3);
        content.addTextItem(userAgentField);

        // Return new screen instance.
        return this;
    }

    public final void onHide() {
    }

    public final boolean isModal() {
        return false;
    }

    /**
     * Returns the same L43 string that build puts in the header.
     */
    public final String getTitle() {
        return Resources.getString("L43");
    }

    /**
     * Called by items when they fire; a CheckboxItem calls it only on the FIRE game action and
     * leaves its own checked flag for this method to set.
     */
    public final void trigger(Object item) {
        if (item instanceof TextInputField) {
            if (item == userAgentField) {
                // Clearing the field puts Config.defaultUserAgent back into it, so an empty entry
                // becomes the default user agent rather than an empty string.
                if (StringUtil.isEmpty(userAgentField.value)) {
                    userAgentField.value = Config.defaultUserAgent;
                }
                userAgentText = userAgentField.value;
            }
        } else if (item instanceof CheckboxItem) {
            if (item == framesYes || item == framesNo) {
                if (item == framesYes) {
                    framesEnabled = true;
                } else {
                    framesEnabled = false;
                }
                // Both items of a pair are set from the draft, so exactly one stays checked even
                // when the already checked item fires again.
                framesYes.checked = framesEnabled;
                framesNo.checked = !framesEnabled;
            } else if (item == imageLoadOption0 || item == imageLoadOption1
                    || item == imageLoadOption2) {
                if (item == imageLoadOption0) {
                    imageLoadMode = 0;
                } else if (item == imageLoadOption1) {
                    imageLoadMode = 1;
                } else {
                    imageLoadMode = 2;
                }
                // For example, firing imageLoadOption2 sets the mode to 2, which checks option 2
                // and unchecks options 0 and 1.
                imageLoadOption0.checked = (imageLoadMode == 0);
                imageLoadOption1.checked = (imageLoadMode == 1);
                imageLoadOption2.checked = (imageLoadMode == 2);
            } else if (item == fitImagesYes || item == fitImagesNo) {
                if (item == fitImagesYes) {
                    fitImages = true;
                } else {
                    fitImages = false;
                }
                fitImagesYes.checked = fitImages;
                fitImagesNo.checked = !fitImages;
            } else if (item == penYes || item == penNo) {
                if (item == penYes) {
                    penEnabled = true;
                } else {
                    penEnabled = false;
                }
                penYes.checked = penEnabled;
                penNo.checked = !penEnabled;
            }
        }
    }

    /** Command. */
    private Command saveCommand;

    /** Command. */
    private Command cancelCommand;

    /** Command. */
    private Command backCommand;

    /** Command. */
    private Command exitCommand;

    /** When images load: 0 at once, 1 after the page, 2 on demand. */
    private int imageLoadMode;

    /** Image loading choice: At Once. */
    private CheckboxItem imageLoadOption0;

    /** Image loading choice: After the Page. */
    private CheckboxItem imageLoadOption1;

    /** Image loading choice: On Demand. */
    private CheckboxItem imageLoadOption2;

    /** Whether images are fitted to the screen. */
    private boolean fitImages;

    /** Fit images on choice. */
    private CheckboxItem fitImagesYes;

    /** Fit images off choice. */
    private CheckboxItem fitImagesNo;

    /** Whether frames are enabled. */
    private boolean framesEnabled;

    /** Frames yes choice. */
    private CheckboxItem framesYes;

    /** Frames no choice. */
    private CheckboxItem framesNo;

    /** Whether Pen support is enabled. */
    private boolean penEnabled;

    /** Pen support yes choice. */
    private CheckboxItem penYes;

    /** Pen support no choice. */
    private CheckboxItem penNo;

    /** User Agent string item. */
    private TextInputField userAgentField;

    /** Current user agent string. */
    private String userAgentText;
}
