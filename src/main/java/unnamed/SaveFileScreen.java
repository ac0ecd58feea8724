package unnamed;

import Main.Minuet;

import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

/**
 * Screen that asks for a file name and saves a page or an image to that file under
 * {@code Config.currentPath}, the folder last browsed, on a background thread.
 */
public final class SaveFileScreen extends CanvasScreen implements
		CommandListener, Screen, Listener, Runnable
{
	private Command saveCommand;
	private Command cancelCommand;

	private TextInputField nameField;

	// Address of the data; not used when an open loader is given.
	private String url;

	// Open response whose data is saved, or null to load url.
	private HttpLoader loader;

	// Typed file name; starts as the last part of the address.
	private String fileName;

	public SaveFileScreen(PageLoader page) {
		this(page.requestUrl, null);
	}

	public SaveFileScreen(HttpLoader data) {
		this(data.getCurrentUrl(), data);
	}

	public SaveFileScreen(ImageItem image) {
		this(image.source, null);
	}

	public SaveFileScreen(LinkItem link) {
		this(link.href, null);
	}

	private SaveFileScreen(String address, HttpLoader data) {
		this.removeCommands();
		this.url = address;
		this.loader = data;
		// The name keeps what follows the last '/' once the query is dropped. "a/b/page.html?x=1"
		// gives "page.html", an address with no '/' is kept whole, and one ending in '/' gives an
		// empty name, which run() treats as a failure.
		this.fileName = address;
		if (address != null) {
			// Drop the query, then keep what follows the last '/'
			if (address.indexOf('?') >= 0) {
				address = address.substring(0, address.indexOf('?'));
			}
			this.fileName = address.substring(address.lastIndexOf('/') + 1);
		}
	}

	public final void commandAction(Command command, Displayable screen) {
		Minuet.processCommandAction(command, screen, this);
	}

	public final void handleCommand(Command command) {
		try {
			if(command == this.saveCommand) {
				// Write the file in another thread, which goes back to last screen
				Thread thread = new Thread(this);
				thread.setPriority(Thread.MIN_PRIORITY);
				thread.start();

			} else if(command == this.cancelCommand) {
				// A response that was handed in is closed on Cancel so it is not left open.
				if(this.loader != null) {
					this.loader.close();
				}
				Minuet.showLastScreenOrExit();
			}
		} catch(Error error) {
			AppInfo.collectGarbage();

		} catch(Exception ex) {
			// Unexpected non-fatal errors
		}
	}

	public final void trigger(Object source) {
		if(source == this.nameField) {
			this.fileName = this.nameField.value;
		}
	}

	public final Screen build() {
		this.setCommandListener(this);
		Minuet.textInputMode = this.hasActiveInput();
		this.rebuildScreen();

		this.removeCommand(this.saveCommand);
		this.removeCommand(this.cancelCommand);
		this.header.setText(Resources.getString("L162"));
		this.saveCommand = new Command(Resources.getString("L91"), Command.SCREEN, 1);
		this.cancelCommand = new Command(Resources.getString("L106"), Command.CANCEL, 2);
		this.addCommand(this.saveCommand);
		this.addCommand(this.cancelCommand);

		this.nameField = new TextInputField(this, this, Resources.getString("L90") + ":", this.fileName, 256, TextField.ANY);
		this.content.addTextItem(this.nameField);

		Minuet.processRedraw(this);
		return this;
	}

	public final String getTitle() {
		return Resources.getString("L162");
	}

	public final void run() {
		boolean failed = false;
		FileConnection file = null;
		OutputStream output = null;
		try {
			// An empty name, or the storage roots view, which holds no files, counts as a failure
			if(StringUtil.isEmpty(this.fileName) || FileBrowser.rootPath.equals(Config.currentPath)) {
				failed = true;
			} else {
				if(this.loader == null) {
					this.loader = this.url.startsWith("file://")
						? new FileSource(Connector.open(this.url)) : new HttpLoader();
					// Only a loader created here opens the address; a loader that was passed in is
					// already open.
					failed = !this.loader.openUrl(this.url);
				}
				if(!failed) {
					// All data is read into memory before the target file is opened, so a failed
					// read never touches the file.
					byte[] data = HtmlUtil.readBytes(this.loader.inputStream, this.loader.dataLength);
					file = (FileConnection) Connector.open("file://" + Config.currentPath + this.fileName);
					if(file.exists()) {
						// Truncating means a longer old file leaves no tail after the new data.
						file.truncate(0);
					} else {
						file.create();
					}
					output = file.openOutputStream();
					output.write(data);
				}
			}
		} catch(Error error) {
			AppInfo.collectGarbage();
			failed = true;

		} catch(Exception ex) {
			failed = true;

		} finally {
			try {
				if(output != null) {
					output.close();
				}
				if(file != null) {
					file.close();
				}
				// The loader is closed in every case, including one that was passed in.
				if(this.loader != null) {
					this.loader.close();
				}
			} catch(Exception ex) {
				// Do nothing
			}
		}

		// On failure the alert shows the name as typed; on success the screen goes back to the
		// last one.
		if(failed) {
			Minuet.showNewScreen(new MessageDialog(
				Resources.getString("L169"),
				Resources.getString("L162") + " \"" + this.fileName + "\"",
				false, false, true, null
			));
		} else {
			Minuet.showLastScreenOrExit();
		}
	}
}
