package unnamed;

import Main.Minuet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.TextField;

/**
 * Settings form that edits copies of Config values and writes them back only on Save, so Back or
 * Cancel discards the edits.
 */
public final class GeneralSettingsScreen extends CanvasScreen implements
        CommandListener, Screen, Listener
{
	// Save / Cancel / Back commands
	private Command saveCommand;
	private Command cancelCommand;
	private Command backCommand;

	// Cookies On/Off radio choice — true when On is selected.
	// Synced to Config.cookiesEnabled on save.
	private boolean cookiesEnabled;

	// CheckItems of that radio pair — kept as fields so the
	// trigger() callback can flip the .checked flag of the OTHER item
	// without a per-click rebuild
	private CheckboxItem cookiesOnOption;
	private CheckboxItem cookiesOffOption;

	// Start page (0..3: QuickList, Categories, Home Page, Go To).
	// Cached here and synced to Config.startPage on save.
	private int startPage;

	// CheckItems tied to the startPage radio group — stored so we
	// can toggle the OTHER items when the user picks a different
	// start page (radio-button semantics without a real group widget)
	private CheckboxItem startPageOption0;
	private CheckboxItem startPageOption1;
	private CheckboxItem startPageOption2;
	private CheckboxItem startPageOption3;

	// Free-text value edited through homePageField; synced to
	// Config.homePage on save.
	private String homePage;

	// TextInputField for homePage — only shown when the saved
	// start page is 2 (Home Page)
	private TextInputField homePageField;

	// Cached value for Config.fontSize.
	private int fontSize;

	// CheckItems on the font size radio — cached so the trigger
	// callback can flip the OTHER items when the user clicks one
	private CheckboxItem largeFontOption;
	private CheckboxItem mediumFontOption;
	private CheckboxItem smallFontOption;

	// Colour theme (0..5), stored as an int and synced to
	// Config.themeIndex on save.
	private int theme;

	// CheckItems on the colour theme radio — 6 options mapped to
	// theme 0..5 (each one is chosen by the user clicking its
	// item's checkbox)
	private CheckboxItem themeOption0;
	private CheckboxItem themeOption1;
	private CheckboxItem themeOption2;
	private CheckboxItem themeOption3;
	private CheckboxItem themeOption4;
	private CheckboxItem themeOption5;

	// Advanced toggle — when on, the form also shows fullScreenToggle
	// and timeoutField; the form is rebuilt whenever it changes.
	private boolean advancedEnabled;
	private CheckboxItem advancedToggle;

	// Full Screen toggle, only shown while advancedEnabled is on.
	private boolean fullScreen;
	private CheckboxItem fullScreenToggle;

	// TextFieldItems cached so the trigger() callback can ferry the
	// typed text back into the screen's fields before the next save
	private TextInputField timeoutField;
	private TextInputField historyField;
	private TextInputField autofillField;

	// Autofill entries kept, clamped to [0..99] in trigger(); applied through
	// AutofillStore.trim and Config.maxAutofillEntries on save.
	private int maxAutofillEntries;

	/**
	 * Both buttons act in trigger() as soon as they are pressed, not through Save.
	 */
	private ActionButton resetCacheButton;
	private ActionButton resetAllButton;

	// Copies of Config values, persisted on save.
	private int connectionTimeout;
	private int maxTypedUrls;

	public GeneralSettingsScreen() {
		removeCommands();

		// Pull current preferences
		this.loadSettings();
		// loadSettings must run before any rebuild, because build() seeds every item from the
		// cached fields rather than from Config.
		build();
	}

	/**
	 * Copies only the values this form edits. Reset All calls it again to pick up the reset
	 * values.
	 */
	private void loadSettings() {
		this.cookiesEnabled = Config.cookiesEnabled;
		this.startPage = Config.startPage;
		this.homePage = Config.homePage;
		this.fontSize = Config.fontSize;
		this.theme = Config.themeIndex;
		this.advancedEnabled = Config.advancedEnabled;
		this.fullScreen = Config.fullScreen;
		this.connectionTimeout = Config.connectionTimeout;
		this.maxTypedUrls = Config.maxTypedUrls;
		this.maxAutofillEntries = Config.maxAutofillEntries;
	}

	public final void commandAction(Command command, Displayable screen) {
		// Unified dispatch — all commands are routed through
		// handleCommand().
		Minuet.processCommandAction(command, screen, this);
	}

	/**
	 * Save copies back only values that differ from Config, then leaves the screen. Cancel and
	 * Back leave without touching Config, though the reset buttons have already acted by then.
	 */
	public final void handleCommand(Command command) {
		try {
			// Handle the button press
			if(command == this.saveCommand) {
				boolean configChanged = false;
				boolean displayChanged = false;

				// Persist cookiesEnabled
				if(Config.cookiesEnabled != this.cookiesEnabled) {
					Config.cookiesEnabled = this.cookiesEnabled;
					configChanged = true;
				}

				// Persist startPage
				if(Config.startPage != this.startPage) {
					Config.startPage = this.startPage;
					configChanged = true;
				}

				// Persist homePage — null-safe equality
				if(!StringUtil.equalsNullable(Config.homePage, this.homePage)) {
					Config.homePage = this.homePage;
					configChanged = true;
				}

				// Persist fontSize and refresh every active
				// tab's list (same as theme below)
				if(Config.fontSize != this.fontSize) {
					Config.fontSize = this.fontSize;
					// Only the font size and theme settings set displayChanged, since only they
					// change how the tab lists look.
					displayChanged = true;
					configChanged = true;
				}

				// Persist theme
				if(Config.themeIndex != this.theme) {
					Config.themeIndex = this.theme;
					displayChanged = true;
					configChanged = true;
				}

				// Recompute the theme and notify every tab via
				// onHide(). The tabs are the open screens that
				// Minuet.getTabsList() returns.
				if(displayChanged) {
					// The theme is recomputed from the persisted Config value, which was just
					// updated above.
					Config.theme = Constants.applyTheme(Config.themeIndex);
					Screen[] activeTabs;
					// A null or empty tab list skips the notification loop.
					if((activeTabs = Minuet.getTabsList()) != null && activeTabs.length > 0) {
						for(int index = 0; index < activeTabs.length; index++)  {
							activeTabs[index].onHide();
						}
					}
				}

				// Persist advanced settings
				if(Config.advancedEnabled != this.advancedEnabled) {
					Config.advancedEnabled = this.advancedEnabled;
					configChanged = true;
				}
				if(Config.fullScreen != this.fullScreen) {
					Config.fullScreen = this.fullScreen;
					configChanged = true;
				}

				// Connection timeout
				if(Config.connectionTimeout != this.connectionTimeout) {
					Config.connectionTimeout = this.connectionTimeout;
					configChanged = true;
				}

				// Shrink-and-trim the history queue when the user
				// lowers the cap, so old entries don't dangle past
				// the new bound
				if(Config.maxTypedUrls != this.maxTypedUrls) {
					// Oldest entries sit at index 0 and are dropped first; for example, 30 entries
					// with a new cap of 20 remove the first 10. A negative cap empties the
					// history.
					while(!Config.typedUrls.isEmpty() && Config.typedUrls.size() > this.maxTypedUrls) {
						Config.typedUrls.removeElementAt(0);
					}

					Config.maxTypedUrls = this.maxTypedUrls;
					configChanged = true;
				}

				// Apply the new autofill entry count and persist it
				if(Config.maxAutofillEntries != this.maxAutofillEntries) {
					// Trim runs while Config.maxAutofillEntries still holds the old value, before
					// that value is overwritten.
					AutofillStore.trim(this.maxAutofillEntries);
					Config.maxAutofillEntries = this.maxAutofillEntries;
					configChanged = true;
				}

				// Only write back when something actually changed
				if(configChanged) {
					// One flush covers all changed fields instead of one write per field.
					PageStore.saveConfig();
				}

				// Dump back to where we came from
				Minuet.showLastScreenOrExit();

			} else if(command == this.cancelCommand
					|| command == this.backCommand) {
				// Dump back to where we came from
				Minuet.showLastScreenOrExit();
			}
		} catch(Error error) {
			// Any failure during save is swallowed, and the screen stays open because the
			// navigation call is skipped.
			AppInfo.collectGarbage();

		} catch(Exception ex) {
			// do nothing
		}
	}

	/**
	 * Rebuilds the whole form from the cached fields; runs from the constructor, the advanced
	 * toggle and Reset All. The scroll position is read before rebuildScreen() resets the list and
	 * restored at the end, so a rebuild keeps the user's place.
	 */
	public final Screen build() {
		// Link kernel event consumer
		this.setCommandListener(this);

		// Save the scroll position
		int savedScroll = this.content.topIndex;

		// Reset list
		this.rebuildScreen();

		// Clean & forget old commands (if any)
		this.removeCommand(this.saveCommand);
		this.removeCommand(this.cancelCommand);
		this.removeCommand(this.backCommand);

		// Status bar text
		this.header.setText(Resources.getString("L12"));

		// Save command — highest-priority action
		this.saveCommand = new Command(
				Resources.getString("L55"), Command.SCREEN, 1);

		// Cancel and Back commands
		this.cancelCommand = new Command(
				Resources.getString("L106"), Command.CANCEL, 4);

		this.backCommand = new Command(
				Resources.getString("L93"), Command.BACK, 5);

		// Add commands
		this.addCommand(this.saveCommand);
		// Save, Cancel and Back use priorities 1, 4 and 5, so Save ranks first where the device
		// orders commands by priority.
		this.addCommand(this.cancelCommand);
		this.addCommand(this.backCommand);

		// First section header
		this.content.addItem(new DefaultTextItem(this, Resources.getString("L36") + ":"));

		// Two-option radio — only one of the two options can be
		// checked at any time.
		this.cookiesOnOption = new CheckboxItem(this, this,
				Resources.getString("L35"), false, this.cookiesEnabled);
		this.content.addItem(this.cookiesOnOption);

		// Second option of the pair
		this.cookiesOffOption = new CheckboxItem(this, this,
				Resources.getString("L34"), false, !this.cookiesEnabled);
		this.content.addItem(this.cookiesOffOption);

		// Start page — header + 4 radio options
		this.content.addItem(new DefaultTextItem(this, Resources.getString("L33") + ":"));

		// Start page radio selector (0..3)
		this.startPageOption0 = new CheckboxItem(this, this, Resources.getString("L150"), false, this.startPage == 0);
		this.content.addItem(this.startPageOption0);
		this.startPageOption1 = new CheckboxItem(this, this, Resources.getString("L32"), false, this.startPage == 1);
		this.content.addItem(this.startPageOption1);
		this.startPageOption2 = new CheckboxItem(this, this, Resources.getString("L31"), false, this.startPage == 2);
		this.content.addItem(this.startPageOption2);
		this.startPageOption3 = new CheckboxItem(this, this, Resources.getString("L30"), false, this.startPage == 3);
		this.content.addItem(this.startPageOption3);

		// Home page TextField — only shown when the saved start page is 2
		if(Config.startPage == 2) {
			// This branch tests Config.startPage, not the cached startPage. Choosing option 2
			// therefore shows no field until it is saved and the form is built again, and until
			// then homePage keeps its loaded value.
			this.content.addItem(new DefaultTextItem(this, Resources.getString("L31") + ":"));
			this.homePageField = new TextInputField(this, this, null, this.homePage, 256, TextField.ANY, 3);
			this.content.addTextItem(this.homePageField);
		}

		// Font size — radio (3 options)
		this.content.addItem(new DefaultTextItem(this, Resources.getString("L29") + ":"));

		// If fontSize matches none of the three sizes, no option starts checked, and Save keeps
		// the old value unless one is clicked.
		this.largeFontOption = new CheckboxItem(this, this, Resources.getString("L28"),
				false, this.fontSize == Font.SIZE_LARGE);
		this.content.addItem(this.largeFontOption);
		this.mediumFontOption = new CheckboxItem(this, this, Resources.getString("L27"),
				false, this.fontSize == Font.SIZE_MEDIUM);
		this.content.addItem(this.mediumFontOption);
		this.smallFontOption = new CheckboxItem(this, this, Resources.getString("L26"),
				false, this.fontSize == Font.SIZE_SMALL);
		this.content.addItem(this.smallFontOption);

		// Colour theme — radio (6 options)
		this.content.addItem(new DefaultTextItem(this, Resources.getString("L25") + ":"));

		// A theme outside 0 to 5 leaves all six options unchecked.
		this.themeOption0 = new CheckboxItem(this, this, Resources.getString("L24"), false, this.theme == 0);
		this.content.addItem(this.themeOption0);
		this.themeOption1 = new CheckboxItem(this, this, Resources.getString("L23"), false, this.theme == 1);
		this.content.addItem(this.themeOption1);
		this.themeOption2 = new CheckboxItem(this, this, Resources.getString("L22"), false, this.theme == 2);
		this.content.addItem(this.themeOption2);
		this.themeOption3 = new CheckboxItem(this, this, Resources.getString("L21"), false, this.theme == 3);
		this.content.addItem(this.themeOption3);
		this.themeOption4 = new CheckboxItem(this, this, Resources.getString("L20"), false, this.theme == 4);
		this.content.addItem(this.themeOption4);
		this.themeOption5 = new CheckboxItem(this, this, Resources.getString("L19"), false, this.theme == 5);
		this.content.addItem(this.themeOption5);

		// Advanced settings
		this.content.addItem(new DefaultTextItem(this, Resources.getString("L18") + ":"));

		this.advancedToggle = new CheckboxItem(this, this, Resources.getString("L17"),
				true, this.advancedEnabled);
		this.content.addItem(this.advancedToggle);

		// Items created in this branch stay referenced after the toggle goes off; trigger only
		// compares sources by identity, so the stale references are harmless.
		if(this.advancedEnabled) {
			// Full Screen toggle — flat CheckboxItem
			this.fullScreenToggle = new CheckboxItem(this, this, Resources.getString("L16"),
					true, this.fullScreen);
			this.content.addItem(this.fullScreenToggle);

			// Timeout — labelled numeric TextField
			this.timeoutField = new TextInputField(
					this, this,
					Resources.getString("L14") + ":",
					Integer.toString(this.connectionTimeout), 5, TextField.NUMERIC);
			this.content.addTextItem(this.timeoutField);
		}

		this.content.addItem(new DefaultTextItem(this, Resources.getString("L13") + ":"));

		// History size
		this.historyField = new TextInputField(
				this, this,
				null, // no separate header — folded into line above
				Integer.toString(this.maxTypedUrls), 5, TextField.NUMERIC);
		this.content.addTextItem(this.historyField);

		// Autofill entries
		this.content.addItem(new DefaultTextItem(this, Resources.getString("L153") + ":"));

		this.autofillField = new TextInputField(
				this, this,
				null, // no separate header — folded into line above
				Integer.toString(this.maxAutofillEntries), 5, TextField.NUMERIC);
		this.content.addTextItem(this.autofillField);

		// Reset buttons
		this.content.addItem(new DefaultTextItem(this, "Reset Data"));

		this.resetCacheButton = new ActionButton(this,
				Resources.getString("L42"), this);
		this.content.addItem(this.resetCacheButton);

		this.resetAllButton = new ActionButton(this,
				Resources.getString("L41"), this);
		this.content.addItem(this.resetAllButton);

		// Restore the scroll
		this.content.setTopIndex(savedScroll);

		return this;
	}

	public final void onHide() {
		// nothing to do
	}

	public final boolean isBusy() {
		return false;
	}

	public final String getTitle() {
		return Resources.getString("L12");
	}

	// Listener callback — fires when a child item was
	// clicked or had its content edited.
	public final void trigger(Object source) {
		// TextField fields write back to their corresponding form
		// field.

		// Home page — free-form text
		if(source == this.homePageField) {
			// Each edit is copied here, so Save never reads the text fields.
			this.homePage = this.homePageField.value;

		} else if(source == this.timeoutField) {
			try {
				// On a parse failure, such as an empty field, the previous value is kept.
				this.connectionTimeout = Integer.parseInt(this.timeoutField.value);
			} catch (Exception ex) {
				// Ignore parse errors
			}

		} else if(source == this.historyField) {
			try {
				// Config caps values above 99 only when the record is next loaded.
				this.maxTypedUrls = Integer.parseInt(this.historyField.value);
			} catch (Exception ex) {
				// Ignore parse errors
			}

		} else if(source == this.autofillField) {
			try {
				// A parse failure keeps the previous value, which the clamp below still bounds.
				// Example: 150 becomes 99 and -3 becomes 0.
				this.maxAutofillEntries = Integer.parseInt(this.autofillField.value);
			} catch (Exception ex) {
				// Ignore parse errors
			}

			// Clamp to safe limits before we ever reach Config
			if(this.maxAutofillEntries < 0) {
				this.maxAutofillEntries = 0;
			} else if(this.maxAutofillEntries > 99) {
				this.maxAutofillEntries = 99;
			}
		}

		// CheckboxItem click handlers — only one radio per group can
		// be checked at a time (simulate radio behavior by flipping
		// .checked on the OTHER item in the same group).

		if(source == this.cookiesOnOption || source == this.cookiesOffOption) {
			// Two-option radio — clicking one forces the other off
			if(source == this.cookiesOnOption) {
				this.cookiesEnabled = true;
			} else {
				this.cookiesEnabled = false;
			}

			// Reflect the new value on both CheckItems so the user
			// sees the swap immediately
			this.cookiesOnOption.checked = this.cookiesEnabled;
			this.cookiesOffOption.checked = !this.cookiesEnabled;

		} else if(source == this.startPageOption0 || source == this.startPageOption1
				|| source == this.startPageOption2 || source == this.startPageOption3) {
			if(source == this.startPageOption0) {
				this.startPage = 0;
			} else if(source == this.startPageOption1) {
				this.startPage = 1;
			} else if(source == this.startPageOption2) {
				this.startPage = 2;
			} else {
				this.startPage = 3;
			}

			// Reflect the swap immediately (user must see the new
			// selection even though the form doesn't rebuild)
			this.startPageOption0.checked = (this.startPage == 0);
			this.startPageOption1.checked = (this.startPage == 1);
			this.startPageOption2.checked = (this.startPage == 2);
			this.startPageOption3.checked = (this.startPage == 3);

		} else if(source == this.largeFontOption
				|| source == this.mediumFontOption
				|| source == this.smallFontOption) {
			if(source == this.largeFontOption) {
				this.fontSize = Font.SIZE_LARGE;
			} else if(source == this.mediumFontOption) {
				this.fontSize = Font.SIZE_MEDIUM;
			} else {
				this.fontSize = Font.SIZE_SMALL;
			}

			// Reflect the swap immediately on the CheckItems
			this.largeFontOption.checked = (this.fontSize == Font.SIZE_LARGE);
			this.mediumFontOption.checked = (this.fontSize == Font.SIZE_MEDIUM);
			this.smallFontOption.checked = (this.fontSize == Font.SIZE_SMALL);

		} else if(source == this.themeOption0 || source == this.themeOption1
				|| source == this.themeOption2 || source == this.themeOption3
				|| source == this.themeOption4 || source == this.themeOption5) {
			// Map whichever option was clicked to its theme
			// value, then mirror the change to all six checkboxes
			// so exactly one is ever checked
			if(source == this.themeOption0) {
				this.theme = 0;
			} else if(source == this.themeOption1) {
				this.theme = 1;
			} else if(source == this.themeOption2) {
				this.theme = 2;
			} else if(source == this.themeOption3) {
				this.theme = 3;
			} else if(source == this.themeOption4) {
				this.theme = 4;
			} else {
				this.theme = 5;
			}

			// Write back to the checked flag on every option so
			// the user sees the new selection right away
			this.themeOption0.checked = (this.theme == 0);
			this.themeOption1.checked = (this.theme == 1);
			this.themeOption2.checked = (this.theme == 2);
			this.themeOption3.checked = (this.theme == 3);
			this.themeOption4.checked = (this.theme == 4);
			this.themeOption5.checked = (this.theme == 5);

		} else if(source == this.advancedToggle) {
			// Advanced toggle — flip and write back
			this.advancedEnabled = !this.advancedEnabled;
			// Unsaved choices survive the rebuild below because build() seeds every item from the
			// cached fields. Text fields show the values last copied in trigger().
			this.advancedToggle.checked = this.advancedEnabled;

			// Rebuild so the advanced items appear or disappear
			this.build();

		} else if(source == this.fullScreenToggle) {
			// Full Screen toggle — flip + write back
			this.fullScreen = !this.fullScreen;
			this.fullScreenToggle.checked = this.fullScreen;

		} else if(source == this.resetCacheButton) {
			// First reset button — clear the page store and report it
			PageStore.clear();
			// The store is already cleared at this point; Cancel or Back does not undo it.
			Minuet.showNewScreen(new MessageDialog(getTitle(), Resources.getString("L40"), false, false, true, null));

		} else if(source == this.resetAllButton) {
			// Reset All Data button — reset all config data and reload the form
			Config.resetAllParameters();
			// Config was reset in memory above, and Cancel does not undo that. This call must run
			// before build(), which reads only the cached fields. Afterwards the copies equal the
			// reset values, so Save sees no difference for them.
			this.loadSettings();
			this.build();
			Minuet.showNewScreen(new MessageDialog(getTitle(), "All parameters have been reset.", false, false, true, null));
		}
	}
}
