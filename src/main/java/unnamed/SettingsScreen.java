package unnamed;

import Main.Minuet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

/**
 * Settings form that edits copies of Config values and writes them back only on Save, so Back or
 * Cancel discards the edits.
 */
public final class SettingsScreen extends CanvasScreen implements
        CommandListener, Screen, Listener
{
	// Save / Back / Cancel commands
	private Command saveCommand;
	private Command backCommand;
	private Command cancelCommand;

	// Two-option radio choice — true when the first option is
	// selected. Synced to Config.autoConnect on save.
	private boolean autoConnect;

	// CheckItems of that radio pair — kept as fields so the
	// trigger() callback can flip the .checked flag of the OTHER item
	// without a per-click rebuild
	private CheckboxItem enableOption;
	private CheckboxItem disableOption;

	// Mode selection (0..3). Cached here and synced to
	// Config.modeSetting on save.
	private int modeSetting;

	// CheckItems tied to the modeSetting radio group — stored so we
	// can toggle the OTHER items when the user picks a different
	// mode (radio-button semantics without a real group widget)
	private CheckboxItem modeOption0;
	private CheckboxItem modeOption1;
	private CheckboxItem modeOption2;
	private CheckboxItem modeOption3;

	// Free-text value edited through pathField; synced to
	// Config.defaultPath on save.
	private String defaultPath;

	// TextInputField for defaultPath — only shown when the saved
	// mode is 2
	private TextInputField pathField;

	// Cached value for Config.positionMode (16, 0 or 8).
	private int positionMode;

	// CheckItems on the position-mode radio — cached so the trigger
	// callback can flip the OTHER items when the user clicks one
	private CheckboxItem positionTopOption;
	private CheckboxItem positionStartOption;
	private CheckboxItem positionEndOption;

	// Sort order (0..5), stored as an int and synced to
	// Config.sortOrder on save.
	private int sortOrder;

	// CheckItems on the sort-column radio — 6 options mapped to
	// sortOrder 0..5 (each one is chosen by the user clicking its
	// item's checkbox)
	private CheckboxItem sortOption0;
	private CheckboxItem sortOption1;
	private CheckboxItem sortOption2;
	private CheckboxItem sortOption3;
	private CheckboxItem sortOption4;
	private CheckboxItem sortOption5;

	// Advanced toggle — when on, the form also shows extraToggle
	// and timeoutField; the form is rebuilt whenever it changes.
	private boolean advancedEnabled;
	private CheckboxItem advancedToggle;

	// Second boolean toggle, only shown while advancedEnabled is on.
	private boolean extraFlag;
	private CheckboxItem extraToggle;

	// TextFieldItems cached so the trigger() callback can ferry the
	// typed text back into the screen's fields before the next save
	private TextInputField timeoutField;
	private TextInputField entriesField;
	private TextInputField retryField;

	// Clamped to [0..99] in trigger(); applied through
	// AutofillStore.trim and Config.retryCount on save.
	private int retryCount;

	private ActionButton resetCacheButton;
	private ActionButton resetAllButton;

	// The content panel, under the name this screen uses for it.
	private final ListPanel list = content;

	// Copies of Config values, persisted on save.
	private int timeoutValue;
	private int maxEntries;

	public SettingsScreen() {
		removeCommands();

		// Pull current preferences
		this.loadSettings();
		// loadSettings must run before any rebuild, because buildForm seeds every item from the
		// cached fields rather than from Config.
		build();
	}

	private void loadSettings() {
		this.autoConnect = Config.cookiesEnabled;
		this.modeSetting = Config.launchCount;
		this.defaultPath = Config.homePage;
		this.positionMode = Config.fontSize;
		this.sortOrder = Config.licenseLevel;
		this.advancedEnabled = Config.advancedEnabled;
		this.extraFlag = Config.fullScreen;
		this.timeoutValue = Config.connectionTimeout;
		this.maxEntries = Config.maxTypedUrls;
		this.retryCount = Config.maxAutofillEntries;
	}

	public final void commandAction(Command command, Displayable screen) {
		// Unified dispatch — all commands are routed through
		// handleCommand().
		Minuet.processCommandAction(command, screen, this);
	}

	public final void handleCommand(Command command) {
		try {
			// Handle the button press
			if(command == this.saveCommand) {
				boolean configChanged = false;
				boolean displayChanged = false;

				// Persist autoConnect
				if(Config.cookiesEnabled != this.autoConnect) {
					Config.cookiesEnabled = this.autoConnect;
					configChanged = true;
				}

				// Persist modeSetting
				if(Config.launchCount != this.modeSetting) {
					Config.launchCount = this.modeSetting;
					configChanged = true;
				}

				// Persist defaultPath — null-safe equality
				String targetPath = this.defaultPath;
				String currentPath = Config.homePage;
				if(!StringUtil.equalsNullable(currentPath, targetPath)) {
					Config.homePage = this.defaultPath;
					configChanged = true;
				}

				// Persist positionMode and refresh every active
				// tab's list (same as sortOrder below)
				if(Config.fontSize != this.positionMode) {
					Config.fontSize = this.positionMode;
					// Only the position and sort settings set displayChanged, since only they
					// change how the tab lists look.
					displayChanged = true;
					configChanged = true;
				}

				// Persist sortOrder
				if(Config.licenseLevel != this.sortOrder) {
					Config.licenseLevel = this.sortOrder;
					displayChanged = true;
					configChanged = true;
				}

				// Recompute sortLabel and notify every tab via
				// onTabChanged(). The global tabsList is exposed via
				// Minuet.getTabsList().
				if(displayChanged) {
					// The label is recomputed from the persisted Config value, which was just
					// updated above.
					Config.theme = Constants.applyTheme(Config.licenseLevel);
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
				if(Config.fullScreen != this.extraFlag) {
					Config.fullScreen = this.extraFlag;
					configChanged = true;
				}

				// Timeout value
				if(Config.connectionTimeout != this.timeoutValue) {
					Config.connectionTimeout = this.timeoutValue;
					configChanged = true;
				}

				// Shrink-and-trim the history queue when the user
				// lowers the cap, so old entries don't dangle past
				// the new bound
				if(Config.maxTypedUrls != this.maxEntries) {
					// Oldest entries sit at index 0 and are dropped first; for example, 30 entries
					// with a new cap of 20 remove the first 10. A negative cap empties the
					// history.
					while(!Config.typedUrls.isEmpty() && Config.typedUrls.size() > this.maxEntries) {
						Config.typedUrls.removeElementAt(0);
					}

					Config.maxTypedUrls = this.maxEntries;
					configChanged = true;
				}

				// Apply the new retry count and persist it
				if(Config.maxAutofillEntries != this.retryCount) {
					// Trim runs while Config.retryCount still holds the old value, before that
					// value is overwritten.
					AutofillStore.trim(this.retryCount);
					Config.maxAutofillEntries = this.retryCount;
					configChanged = true;
				}

				// Only write back when something actually changed
				if(configChanged) {
					// One flush covers all changed fields instead of one write per field.
					PageStore.saveConfig();
				}

				// Dump back to where we came from
				Minuet.showLastScreenOrExit();

			} else if(command == this.backCommand
					|| command == this.cancelCommand) {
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

	public final Screen build() {
		// Link kernel event consumer
		this.setCommandListener(this);

		// Save the currentScroll
		int savedScroll = this.list.topIndex;

		// Reset list
		this.rebuildScreen();

		// Clean & forget old commands (if any)
		this.removeCommand(this.saveCommand);
		this.removeCommand(this.backCommand);
		this.removeCommand(this.cancelCommand);

		// Status bar text
		this.header.setText(Resources.getString("L12"));

		// Save command — highest-priority action
		this.saveCommand = new Command(
				Resources.getString("L55"), Command.SCREEN, 1);

		// Back command
		this.backCommand = new Command(
				Resources.getString("L106"), Command.CANCEL, 4);

		this.cancelCommand = new Command(
				Resources.getString("L93"), Command.BACK, 5);

		// Add commands
		this.addCommand(this.saveCommand);
		this.addCommand(this.backCommand);
		this.addCommand(this.cancelCommand);

		// First section header
		this.list.insertItem(new DefaultTextItem(this, Resources.getString("L36") + ":"));

		// Two-option radio — only one of the two options can be
		// checked at any time.
		this.enableOption = new CheckboxItem(this, this,
				Resources.getString("L35"), false, this.autoConnect);
		this.list.insertItem(this.enableOption);

		// Second option of the pair
		this.disableOption = new CheckboxItem(this, this,
				Resources.getString("L34"), false, !this.autoConnect);
		this.list.insertItem(this.disableOption);

		// Mode selection — header + 4 radio options
		this.list.insertItem(new DefaultTextItem(this, Resources.getString("L33") + ":"));

		// Mode radio selector (0..3)
		this.modeOption0 = new CheckboxItem(this, this, Resources.getString("L150"), false, this.modeSetting == 0);
		this.list.insertItem(this.modeOption0);
		this.modeOption1 = new CheckboxItem(this, this, Resources.getString("L32"), false, this.modeSetting == 1);
		this.list.insertItem(this.modeOption1);
		this.modeOption2 = new CheckboxItem(this, this, Resources.getString("L31"), false, this.modeSetting == 2);
		this.list.insertItem(this.modeOption2);
		this.modeOption3 = new CheckboxItem(this, this, Resources.getString("L30"), false, this.modeSetting == 3);
		this.list.insertItem(this.modeOption3);

		// Path TextField — only shown when the saved mode is 2
		if(Config.launchCount == 2) {
			this.list.insertItem(new DefaultTextItem(this, Resources.getString("L31") + ":"));
			this.pathField = new TextInputField(this, this, null, this.defaultPath, 256, 0, 3);
			this.list.addTextItem(this.pathField);
		}

		// Position — radio (3 options)
		this.list.insertItem(new DefaultTextItem(this, Resources.getString("L29") + ":"));

		this.positionTopOption = new CheckboxItem(this, this, Resources.getString("L28"),
				false, this.positionMode == 16);
		this.list.insertItem(this.positionTopOption);
		this.positionStartOption = new CheckboxItem(this, this, Resources.getString("L27"),
				false, this.positionMode == 0);
		this.list.insertItem(this.positionStartOption);
		this.positionEndOption = new CheckboxItem(this, this, Resources.getString("L26"),
				false, this.positionMode == 8);
		this.list.insertItem(this.positionEndOption);

		// Sort column — radio (6 options)
		this.list.insertItem(new DefaultTextItem(this, Resources.getString("L25") + ":"));

		this.sortOption0 = new CheckboxItem(this, this, Resources.getString("L24"), false, this.sortOrder == 0);
		this.list.insertItem(this.sortOption0);
		this.sortOption1 = new CheckboxItem(this, this, Resources.getString("L23"), false, this.sortOrder == 1);
		this.list.insertItem(this.sortOption1);
		this.sortOption2 = new CheckboxItem(this, this, Resources.getString("L22"), false, this.sortOrder == 2);
		this.list.insertItem(this.sortOption2);
		this.sortOption3 = new CheckboxItem(this, this, Resources.getString("L21"), false, this.sortOrder == 3);
		this.list.insertItem(this.sortOption3);
		this.sortOption4 = new CheckboxItem(this, this, Resources.getString("L20"), false, this.sortOrder == 4);
		this.list.insertItem(this.sortOption4);
		this.sortOption5 = new CheckboxItem(this, this, Resources.getString("L19"), false, this.sortOrder == 5);
		this.list.insertItem(this.sortOption5);

		// Advanced settings
		this.list.insertItem(new DefaultTextItem(this, Resources.getString("L18") + ":"));

		this.advancedToggle = new CheckboxItem(this, this, Resources.getString("L17"),
				true, this.advancedEnabled);
		this.list.insertItem(this.advancedToggle);

		// Items created in this branch stay referenced after the toggle goes off; trigger only
		// compares sources by identity, so the stale references are harmless.
		if(this.advancedEnabled) {
			// Second toggle — flat CheckboxItem
			this.extraToggle = new CheckboxItem(this, this, Resources.getString("L16"),
					true, this.extraFlag);
			this.list.insertItem(this.extraToggle);

			// Timeout — labelled numeric TextField
			this.timeoutField = new TextInputField(
					this, this,
					Resources.getString("L14") + ":",
					Integer.toString(this.timeoutValue), 5, TextField.NUMERIC);
			this.list.addTextItem(this.timeoutField);
		}

		this.list.insertItem(new DefaultTextItem(this, Resources.getString("L13") + ":"));

		// Max history entries
		this.entriesField = new TextInputField(
				this, this,
				null, // no separate header — folded into line above
				Integer.toString(this.maxEntries), 5, TextField.NUMERIC);
		this.list.addTextItem(this.entriesField);

		// Retry count
		this.list.insertItem(new DefaultTextItem(this, Resources.getString("L153") + ":"));

		this.retryField = new TextInputField(
				this, this,
				null, // no separate header — folded into line above
				Integer.toString(this.retryCount), 5, TextField.NUMERIC);
		this.list.addTextItem(this.retryField);

		// Reset buttons
		this.list.insertItem(new DefaultTextItem(this, "Reset Data"));

		this.resetCacheButton = new ActionButton(this,
				Resources.getString("L42"), this);
		this.list.insertItem(this.resetCacheButton);

		this.resetAllButton = new ActionButton(this,
				Resources.getString("L41"), this);
		this.list.insertItem(this.resetAllButton);

		// Restore the scroll
		this.list.setTopIndex(savedScroll);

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

		// Path — free-form text
		if(source == this.pathField) {
			this.defaultPath = this.pathField.value;

		} else if(source == this.timeoutField) {
			try {
				// On a parse failure, such as an empty field, the previous value is kept.
				this.timeoutValue = Integer.parseInt(this.timeoutField.value);
			} catch (Exception ex) {
				// Ignore parse errors
			}

		} else if(source == this.entriesField) {
			try {
				this.maxEntries = Integer.parseInt(this.entriesField.value);
			} catch (Exception ex) {
				// Ignore parse errors
			}

		} else if(source == this.retryField) {
			try {
				this.retryCount = Integer.parseInt(this.retryField.value);
			} catch (Exception ex) {
				// Ignore parse errors
			}

			// Clamp to safe limits before we ever reach Config
			if(this.retryCount < 0) {
				this.retryCount = 0;
			} else if(this.retryCount > 99) {
				this.retryCount = 99;
			}
		}

		// CheckboxItem click handlers — only one radio per group can
		// be checked at a time (simulate radio behavior by flipping
		// .checked on the OTHER item in the same group).

		if(source == this.enableOption || source == this.disableOption) {
			// Two-option radio — clicking one forces the other off
			if(source == this.enableOption) {
				this.autoConnect = true;
			} else {
				this.autoConnect = false;
			}

			// Reflect the new value on both CheckItems so the user
			// sees the swap immediately
			this.enableOption.checked = this.autoConnect;
			this.disableOption.checked = !this.autoConnect;

		} else if(source == this.modeOption0 || source == this.modeOption1
				|| source == this.modeOption2 || source == this.modeOption3) {
			if(source == this.modeOption0) {
				this.modeSetting = 0;
			} else if(source == this.modeOption1) {
				this.modeSetting = 1;
			} else if(source == this.modeOption2) {
				this.modeSetting = 2;
			} else {
				this.modeSetting = 3;
			}

			// Reflect the swap immediately (user must see the new
			// selection even though the form doesn't rebuild)
			this.modeOption0.checked = (this.modeSetting == 0);
			this.modeOption1.checked = (this.modeSetting == 1);
			this.modeOption2.checked = (this.modeSetting == 2);
			this.modeOption3.checked = (this.modeSetting == 3);

		} else if(source == this.positionTopOption
				|| source == this.positionStartOption
				|| source == this.positionEndOption) {
			if(source == this.positionTopOption) {
				this.positionMode = 16;
			} else if(source == this.positionStartOption) {
				this.positionMode = 0;
			} else {
				this.positionMode = 8;
			}

			// Reflect the swap immediately on the CheckItems
			this.positionTopOption.checked = (this.positionMode == 16);
			this.positionStartOption.checked = (this.positionMode == 0);
			this.positionEndOption.checked = (this.positionMode == 8);

		} else if(source == this.sortOption0 || source == this.sortOption1
				|| source == this.sortOption2 || source == this.sortOption3
				|| source == this.sortOption4 || source == this.sortOption5) {
			// Map whichever option was clicked to its sortOrder
			// value, then mirror the change to all six checkboxes
			// so exactly one is ever checked
			if(source == this.sortOption0) {
				this.sortOrder = 0;
			} else if(source == this.sortOption1) {
				this.sortOrder = 1;
			} else if(source == this.sortOption2) {
				this.sortOrder = 2;
			} else if(source == this.sortOption3) {
				this.sortOrder = 3;
			} else if(source == this.sortOption4) {
				this.sortOrder = 4;
			} else {
				this.sortOrder = 5;
			}

			// Write back to the checked flag on every option so
			// the user sees the new selection right away
			this.sortOption0.checked = (this.sortOrder == 0);
			this.sortOption1.checked = (this.sortOrder == 1);
			this.sortOption2.checked = (this.sortOrder == 2);
			this.sortOption3.checked = (this.sortOrder == 3);
			this.sortOption4.checked = (this.sortOrder == 4);
			this.sortOption5.checked = (this.sortOrder == 5);

		} else if(source == this.advancedToggle) {
			// Advanced toggle — flip and write back
			this.advancedEnabled = !this.advancedEnabled;
			this.advancedToggle.checked = this.advancedEnabled;

			// Rebuild so the advanced items appear or disappear
			this.build();

		} else if(source == this.extraToggle) {
			// Second advanced toggle — flip + write back
			this.extraFlag = !this.extraFlag;
			this.extraToggle.checked = this.extraFlag;

		} else if(source == this.resetCacheButton) {
			// First reset button — clear the page store and report it
			PageStore.clear();
			Minuet.showNewScreen(new MessageDialog(getTitle(), Resources.getString("L40"), false, false, true, null));

		} else if(source == this.resetAllButton) {
			// Reset All Data button — reset all config data and reload the form
			Config.resetAllParameters();
			this.loadSettings();
			this.build();
			Minuet.showNewScreen(new MessageDialog(getTitle(), "All parameters have been reset.", false, false, true, null));
		}
	}
}
