package unnamed;

import Main.Minuet;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

/**
 * Screen that asks for a folder name and creates that folder under
 * {@code Config.currentPath} on a background thread.
 *
 * <p><b>Capability gating:</b> the folder-create logic depends on
 * JSR-75 {@code javax.microedition.io.file.FileConnection}. The
 * background thread probes for it with {@link Class#forName} and
 * silently does nothing when it is missing.
 */
public final class NewFolderScreen extends CanvasScreen implements
		CommandListener, Screen, Listener, Runnable
{
	/**
	 * Both commands are created anew by each build(), and handleCommand compares by identity, so
	 * only the pair from the latest build matches.
	 */
	private Command createCommand;
	private Command cancelCommand;

	private TextInputField nameField;

	// Last typed folder name; pre-fills the field when the form is
	// rebuilt.
	private String folderName = null;

	/**
	 * Starts with no commands; build() adds this screen's own pair.
	 */
	public NewFolderScreen() {
		this.removeCommands();
	}

	public final void commandAction(Command command, Displayable screen) {
		Minuet.processCommandAction(command, screen, this);
	}

	public final void handleCommand(Command command) {
		try {
			 if(command == this.createCommand) {
				// Spawn the folder-create thread
				this.startCreate();

			} else if(command == this.cancelCommand) {
				// Back to last screen
				Minuet.showLastScreenOrExit();
			}
		} catch(Error error) {
			// Unexpected fatal errors
			AppInfo.collectGarbage();

		} catch(Exception ex) {
			// Unexpected non-fatal errors
		}
	}

	public final void trigger(Object source) {
		if(source instanceof TextInputField) {
			TextInputField box = (TextInputField) source;

			if(box == this.nameField) {
				// Persist the typed name into folderName so the next
				// rebuild re-shows it as starting text.
				this.folderName = box.value;
			}
		}
	}

	public final boolean onKeyAction(KeyEvent event) {
		// Base class handling
		if(super.onKeyAction(event) == true) {
			return true;
		}

		// FIRE on the name field → Create
		if(event.gameAction == Canvas.FIRE) {
			// Trigger the same path as the Create command
			Object selected = this.content.getSelectedItem();

			if(selected instanceof TextInputField && selected == this.nameField) {
				// Fire the folder-create thread + return to last screen
				this.startCreate();

				// Consumed the event
				return true;
			}
		}

		// Not consumed
		return false;
	}

	public final Screen build() {
		// Take this screen's commands
		this.setCommandListener(this);

		// Restore the text input mode
		Minuet.textInputMode = this.hasActiveInput();

		// Clear the screen
		this.rebuildScreen();

		// Remove old commands
		this.removeCommand(this.createCommand);
		// Drops the commands of an earlier build so a rebuild does not show them twice.
		this.removeCommand(this.cancelCommand);

		// Set hint — prompt for the new folder name
		this.footer.setText(Resources.getString("L160"));

		// Buttons
		this.createCommand = new Command(Resources.getString("L1"), Command.SCREEN, 1);
		this.cancelCommand = new Command(Resources.getString("L106"), Command.CANCEL, 2);

		// Add commands
		this.addCommand(this.createCommand);
		this.addCommand(this.cancelCommand);

		// Folder name field — pre-fill with last-typed name from
		// folderName if there is one.
		this.nameField = new TextInputField(this, this, Resources.getString("L161") + ":", this.folderName, 256, TextField.ANY);
		// The field takes at most 256 characters of any kind.
		this.content.addTextItem(this.nameField);

		// Redraw
		Minuet.processRedraw(this);

		return this;
	}

	public final void onTabChanged() {
		// Nothing to do
	}

	public final void onShow() {
		// Nothing to do
	}

	public final String getTitle() {
		return Resources.getString("L75");
	}

	/**
	 * Starting the thread does not leave this screen; run() goes back or shows an alert when it
	 * ends.
	 */
	private void startCreate() {
		// Create worker thread
		Thread thread = new Thread(this);

		// Lowest priority
		thread.setPriority(Thread.MIN_PRIORITY);

		thread.start();
	}

	public final void run() {
		// When this probe throws, neither the alert nor the return happens and the screen stays as
		// it is.
		try {
			// JSR-75 availability required for any I/O. If the
			// package is missing this probe throws and we bail out
			// silently.
			Class.forName("javax.microedition.io.file.FileConnection");

			boolean creatingFailed = false;

			FileConnection file = null;

			// Config.currentPath ends with '/', as the update below keeps it, so the name is
			// simply appended to it.
			try {
				// Empty name, or the storage roots view, counts as a failure
				if(StringUtil.isEmpty(this.folderName) || FileBrowser.rootPath.equals(Config.currentPath)){
					creatingFailed = true;

				} else {
					// Open handle to target folder (may already exist)
					file = (FileConnection) Connector.open("file://" + Config.currentPath + this.folderName);

					// Conditionally create on-disk
					if(file.exists() == false) {
						// Create folder
						file.mkdir();
					}

					// Set the active browse path to the new folder
					Config.currentPath = Config.currentPath + this.folderName + "/";
				}
			} catch(Error error) {
				// Fatal error while opening / creating the folder
				AppInfo.collectGarbage();

				// Any failure to open or create the folder ends in the same alert as an empty
				// name.
				creatingFailed = true;

			} catch(Exception ex) {
				// Flag file-handle attempt failed
				creatingFailed = true;

			} finally {
				// The file handle is null when the name was empty or the open call threw; the
				// resulting exception from close is swallowed here.
				try {
					file.close();
				} catch(Exception ex) {
					// Do nothing
				}
			}

			// The failure alert is shown from the worker thread and quotes the name as typed.
			if(creatingFailed == true) {
				// Report that the folder could not be created in a
				// new alert screen
				Minuet.showNewScreen(new MessageDialog(
					Resources.getString("L169"),
					Resources.getString("L170") + " \"" + this.folderName + "\"",
					false, false, true, null
				));
			} else {
				// Back to last screen once the folder is made, so the browser lists it
				Minuet.showLastScreenOrExit();
			}

		} catch(Error error) {
			// Ignore — capability or OOM error
			AppInfo.collectGarbage();

		} catch(Exception ex) {
			// Ignore — capability gate (JSR-75 missing or threw)
		}
	}
}
