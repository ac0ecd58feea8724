package unnamed;

import Main.Minuet;

import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * File-browser
 */
public final class FileBrowser extends CanvasScreen implements CommandListener, Screen, Listener, Runnable
{
	/**
	 * Root marker; while currentPath equals this exact string the listing shows storage roots
	 * instead of opening a FileConnection.
	 */
	static String rootPath = "/";
	/**
	 * Compared by equals against item labels, so a real entry with this exact name would be
	 * treated as the parent link.
	 */
	private static String parentDirLabel = "(Parent Dir)";
	
	/**
	 * User command to open selected item
	 */
	private Command openCommand;
	
	/**
	 * User command to delete selected file
	 */
	private Command deleteCommand;
	
	/**
	 * User command to close dialog
	 */
	private Command backCommand;
	
	/**
	 * User command to make a folder in the current path
	 */
	private Command folderCommand;
	
	/**
	 * Directory names (non-file-items)
	 */
	private String[] dirNames;
	
	/**
	 * File names (file-items)
	 */
	private String[] fileNames;
	
	/**
	 * File sizes
	 */
	private long[] fileSizes;
	
	/**
	 * Path to open
	 */
	private String selectedName;
	
	/**
	 * File path to delete
	 */
	private String pendingDeletePath;
	
	/**
	 * Dialog deleting a file
	 */
	private MessageDialog confirmDialog;
	
	/**
	 * Create file-browser
	 */
	public FileBrowser()
	{
		this.removeCommands();
		
		//Do not use full-screen mode
		this.setFullScreenMode(false);
		
		//No listing
		this.dirNames = null;
		this.fileNames = null;
		this.fileSizes = null;
		
		//Clear previous contents
		this.content.clearItems();
		
		//Defaults
		this.selectedName = null;
		this.pendingDeletePath = null;
		
		//Clear status information
		footer.setText(null);
	}
	
	/**
	 * Process action command
	 * @param command Command case
	 * @param screen Target screen
	 */
	public final void commandAction(Command command, Displayable screen)
	{
		Minuet.processCommandAction(command, screen, this);
	}
	
	/**
	 * Handle option selection commands
	 * @param command Command case
	 */
	public final void handleCommand(Command command)
	{
		Item item = null;
		
		try
		{
			//Get current active item
			Item activeItem;
			if (null != (activeItem = content.getSelectedItem()) && activeItem instanceof EntryItem)
			{
				item = activeItem;
			}
			
			if (command == openCommand && null != item)
			{
				//Open selected folder or file as the select key does
				onKeyAction(CharsetUtil.createSelectKey());
			}
			else if (command == deleteCommand && null != item)
			{
				pendingDeletePath = item.text;
				if (pendingDeletePath.lastIndexOf(" (") >= 0)
				{
					//Remove trailing label
					pendingDeletePath = pendingDeletePath.substring(0, pendingDeletePath.lastIndexOf(" ("));
				}
				
				// Deletion is deferred: the path is only taken by run() once this dialog is gone
				// and the listener has kept or cleared pendingDeletePath.
				confirmDialog = new MessageDialog(
					Resources.get("L171"),
					Resources.get("L76") + " \"" + pendingDeletePath + "\"?",
					true, false, true, this);
					
				Minuet.showNewScreen(confirmDialog);
			}
			else if (command == backCommand)
			{
				Minuet.showLastOrHomeScreen();
			}
			else if (command == folderCommand)
			{
				Minuet.showNewScreen(new NewFolderScreen());
			}
		}
		catch(Error ex)
		{
			AppInfo.collectGarbage();
		}
		catch(Exception ex)
		{
			//ignore
		}
	}

	/**
	 * Handle dialog completion
	 */
	public final void trigger(Object result)
	{
		if (result instanceof MessageDialog && result == confirmDialog)
		{
			//Clear selected file
			if (confirmDialog.confirmed == false)
			{
				// A declined dialog clears the pending path so the next run() performs no delete.
				pendingDeletePath = null;
			}
		
			//Finished with dialogs
			confirmDialog = null;
		}
	}
	
	/**
	 * Handle focused item actions
	 * @param e Input event
	 * @return True if key event was handled
	 */
	public final boolean onKeyAction(KeyEvent e)
	{
		if (super.onKeyAction(e))
		{
			return true;
		}
		
		Item activeItem;
		
		//Get currently active item
		if (e.gameAction == Canvas.FIRE && null != (activeItem = content.getSelectedItem()) &&
			activeItem instanceof EntryItem)
		{
			EntryItem item = (EntryItem) activeItem;
			
			//Go to parent folder
			if (parentDirLabel.equals(item.text))
			{
				// Walks one level up. Example: "E:/Music/" trims to "E:/Music", last '/' is at 2,
				// giving "E:/".
				String path = Config.currentPath;
				
				//Ignore file separator at end of path
				if (path.endsWith("/"))
				{
					path = path.substring(0, path.length() - 1);
				}
				
				int lastSeparator = -1;
				int index;
				
				//Find last separator in path
				while ((index = path.indexOf('/', lastSeparator + 1)) >= 0)
				{
					lastSeparator = index;
				}
				
				//Exit if no parent folder
				if (lastSeparator < 0)
				{
					//Stay in root path
					return true;
				}
				
				//Remove remaining subfolder from path
				Config.currentPath = Config.currentPath.
					substring(0, lastSeparator + 1);
			}
			else
			{
				//Check for valid directories
				if (null != dirNames && item.entryIndex < dirNames.length)
				{
					//Append to current path
					if (!Config.currentPath.endsWith("/") &&
						!Config.currentPath.endsWith("\\"))
					{
						// Directory names from FileConnection.getName() normally end in '/', so
						// later appends need no separator of their own.
						Config.currentPath += '/';
					}
				
					Config.currentPath += item.text;
				}
				else
				{
					//Open selected file next time
					selectedName = item.text;
					
					if (selectedName.lastIndexOf(" (") >= 0)
					{
						//Remove trailing label
						selectedName = selectedName.substring(0, selectedName.lastIndexOf(" ("));
					}
					
				}
			}
			
			//Reload file listing in another thread
			build();
			return true;
		}
		
		return false;
	}

	/**
	 * Start rebuilding the listing in a background thread
	 */
	public final Screen build()
	{
		// build() only starts the worker thread; the listing itself is rebuilt asynchronously in
		// run().
		Minuet.textInputMode = this.hasActiveInput();
		this.setCommandListener(this);
		
		Thread lister;
		(lister = new Thread(this)).setPriority(Thread.MIN_PRIORITY);
		lister.start();
		return this;
	}

	public final void onHide()
	{
	}
	
	/**
	 * Check if screen allows exiting
	 */
	public final boolean isModal()
	{
		return true;
	}

	/**
	 * Get screen title
	 */
	public final String getTitle()
	{
		return Resources.get("L166");
	}
	
	/**
	 * Refresh file listing in thread
	 */
	public final void run()
	{
		try
		{
			//Clear items and commands
			this.clearCommands();
			
			// The synchronized block takes at most one request per run, with delete taking
			// priority over open; an open left pending waits for a later build().
			String openPendingName = null, deletePendingName = null;
			
			//Take pending delete or open request
			synchronized(this)
			{
				//Process delete confirmations, if any
				if (null != pendingDeletePath && null == this.confirmDialog)
				{
					deletePendingName = this.pendingDeletePath;
					pendingDeletePath = null;
				}
				else if (null != this.selectedName)
				{
					//Process pending open request
					openPendingName = this.selectedName;
					//Clear pending file operation, now that we have its value
					this.selectedName = null;
				}
			}
			
			// A pending delete or open resets the view before it is carried out.
			if (false == StringUtil.isEmpty(deletePendingName) ||
				false == StringUtil.isEmpty(openPendingName))
			{
				//Clear items
				this.content.clearItems();
			}

			//Respond to delete requests first
			if (false == StringUtil.isEmpty(deletePendingName))
			{
				//Delete selected file
				this.deleteFile(deletePendingName);
			}


			//Respond to load requests
			if (false == StringUtil.isEmpty(openPendingName))
			{
				//Open selected file
				this.openPath(openPendingName);
			}
			
			//Clear items and commands
			this.clearCommands();
			
			//Show option commands
			this.addCommands();

			//Build and display a menu with directory listing in background thread
			this.buildListing();
		}
		catch(Error ex)
		{
			AppInfo.collectGarbage();
		}
		catch(Exception ex)
		{
			//ignore
		}
	}
	
	/**
	 * Rebuild document
	 */
	private void buildListing()
	{
		//Clear previous contents
		this.rebuildScreen();
		
		//Set file browser title
		header.setText(getTitle());
		
		//Show current file path
		content.addItem(new HeaderItem(this, "[" + Config.currentPath + "]"));
		
		// Any failure while listing, such as a missing path or no FileConnection API, falls back
		// to the roots view below in this same call.
		if (false == rootPath.equals(Config.currentPath))
		{
			try
			{
				Class.forName("javax.microedition.io.file.FileConnection");
				FileConnection fc;
				Enumeration list;
				
				//Determine number of folders and files in path
				int folders = 0, files = 0;
				
				//Lookup collection of files, folders and drives located in path
				fc = (FileConnection)Connector.open("file://"+Config.currentPath);
				// First pass only counts folders and files so that both arrays can be sized
				// exactly before the second pass fills them.
				for(list = fc.list(); list.hasMoreElements();)
				{
					//Process next file
					String entryName = (String)list.nextElement();
					FileConnection fc2 = (FileConnection)Connector.open("file://"+
						Config.currentPath+entryName);
					if (fc2.isDirectory())
					{
						folders++;
					}
					else
					{
						files++;
					}
					
					//Close file handle
					fc2.close();
				}
				
				//Close file handle
				fc.close();
				
				//Save file and folder items into string arrays
				this.dirNames = null;
				if (folders > 0)
				{
					this.dirNames = new String[folders];
				}
				if (files > 0)
				{
					// These arrays are kept from an earlier listing when files is 0, so they may
					// be stale; display only reads up to the current count.
					this.fileNames = new String[files];
					this.fileSizes = new long[files];
				}
				
				//Iterate collection of files, folders and drives located in path
				fc = (FileConnection)Connector.open("file://"+Config.currentPath);
				int dirIndex = 0, fileIndex = 0;
				// Second pass assumes the directory did not change since counting; a new entry
				// would overflow an array and drop to the roots fallback.
				for(list = fc.list(); list.hasMoreElements();)
				{
					//Process next file
					String entryName = (String)list.nextElement();
					FileConnection fc2 = (FileConnection)Connector.open("file://"+
						Config.currentPath+entryName);
					if (fc2.isDirectory())
					{
						//Item is directory
						this.dirNames[dirIndex] = fc2.getName();
						dirIndex++;
					}
					else
					{
						//Item is file
						this.fileNames[fileIndex] = fc2.getName();
						this.fileSizes[fileIndex] = fc2.fileSize();
						fileIndex++;
					}
					
					//Close file handle
					fc2.close();
				}
				
				//Add parent folder
				content.addItem(new EntryItem(this, -1, parentDirLabel, Minuet.folder, true));
				
				//Add folder entries to view
				int index = 0;
				if (folders > 0)
				{
					for(int i = 0; i < folders; i++)
					{
						// Directory items take indices 0..folders-1, which onKeyAction relies on
						// through item.entryIndex < dirNames.length to tell folders from files.
						content.addItem(new EntryItem(this, index++, dirNames[i], Minuet.folder, true));
					}
				}
				
				//Add file entries to view
				if (files > 0)
				{
					for(int i = 0; i < files; i++)
					{
						content.addItem(new EntryItem(this, index++,
							fileNames[i] + " (" + formatSize(fileSizes[i]) + ")",
							null, true));
					}
				}
				
				//Show disk usage
				footer.setText("Total/Used: " + formatSize(fc.totalSize()) + "/" +
					formatSize(fc.usedSize()));
				
				fc.close();
			}
			catch(Error ex)
			{
				AppInfo.collectGarbage();
				
				//Fall back to storage roots
				Config.currentPath = rootPath;
			}
			catch(Exception ex)
			{
				//Fall back to storage roots
				Config.currentPath = rootPath;
			}
		}
		
		if (rootPath.equals(Config.currentPath))
		{
			//Show storage roots
			try
			{
				// Class.forName probes for the optional API so a missing one raises here and is
				// caught, instead of failing at the first real use.
				Class.forName("javax.microedition.io.file.FileSystemRegistry");
				int roots = 0;
				
				//Count how many mount points are present
				for(Enumeration list = FileSystemRegistry.listRoots(); list.hasMoreElements();)
				{
					list.nextElement();
					roots++;
				}
				
				//Save each root path
				dirNames = new String[roots];
				
				//Save each mount name
				int i = 0;
				for(Enumeration list = FileSystemRegistry.listRoots(); list.hasMoreElements(); i++)
				{
					dirNames[i] = (String)list.nextElement();
					content.addItem(new EntryItem(this, i, dirNames[i], Minuet.folder, true));
				}
			}
			catch(Error ex)
			{
				AppInfo.collectGarbage();
			}
			catch(Exception ex)
			{
				//ignore
			}
		}
		
		//Force redraw
		Minuet.processRedraw(this);
	}
	
	/**
	 * Clear items and remove commands
	 */
	private void clearCommands()
	{
		//Clear previous document
		this.content.clearItems();
		this.removeCommand(this.openCommand);
		this.removeCommand(this.backCommand);
		this.removeCommand(this.deleteCommand);
		this.removeCommand(this.folderCommand);
	}
	
	/**
	 * Add commands, shown in normal screen
	 */
	private void addCommands()
	{
		//Add rendered buttons
		this.openCommand = new Command(Resources.get("L75"), Command.SCREEN, 1);
		this.backCommand = new Command(Resources.get("L106"), Command.CANCEL, 2);
		this.addCommand(this.openCommand);
		this.addCommand(this.backCommand);
		this.deleteCommand = new Command(Resources.get("L76"), Command.SCREEN, 2);
		this.folderCommand = new Command(Resources.get("L180"), Command.SCREEN, 3);
		this.addCommand(this.deleteCommand);
		this.addCommand(this.folderCommand);
	}
	
	/**
	 * Delete file path
	 * @param filePath Target path
	 */
	private void deleteFile(String filePath)
	{
		boolean deletingFailed = false;
		
		footer.setText(Resources.get("L172") + ": " + filePath);
		
		//Delete file in browser path
		try
		{
			Class.forName("javax.microedition.io.file.FileConnection");
			FileConnection fc = null;
			try
			{
				//Open file in current path
				fc = (FileConnection)Connector.open("file://"+Config.currentPath+filePath);
				// Any failure in open or delete, including an Error, marks the delete as failed,
				// and the handle is still closed in finally.
				fc.delete();
			}
			catch(Error ex)
			{
				deletingFailed = true;
				AppInfo.collectGarbage();
			}
			catch(Exception ex)
			{
				deletingFailed = true;
			}
			finally
			{
				//Close file handle
				try
				{
					if (null != fc)
					{
						fc.close();
					}
				}
				catch(Exception ex)
				{
				}
			}
		}
		catch(Exception ex)
		{
			//ignore
		}
		
		//Show message as modal screen
		if (deletingFailed)
		{
			String message = Resources.get("L173") + " \"" + filePath + "\"";
			Minuet.showNewScreen(new MessageDialog(
				Resources.get("L169"), message, false, false, true, null));
		}
	}
	
	/**
	 * Format a storage size
	 * @param size Size to format
	 * @return Formatted size string
	 */
	private static String formatSize(long size)
	{
		final long kilo = 1024;
		final long mega = kilo * kilo;
		final long giga = mega * kilo;
		// Each unit is rounded to nearest. Example: 1536 bytes gives (1536+512)/1024 = 2, shown as
		// "2K"; below 512 bytes the raw count is shown.
		Long kilobytes = new Long((size + kilo/2) / kilo);
		Long megabytes = new Long((size + mega/2) / mega);
		Long gigabytes = new Long((size + giga/2) / giga);
		
		//Format gigabytes
		if (gigabytes.longValue() > 0)
		{
			return new StringBuffer().append(gigabytes.toString()).append("G").toString();
		}
		
		//Format megabytes
		if (megabytes.longValue() > 0)
		{
			return new StringBuffer().append(megabytes.toString()).append("M").toString();
		}
		
		//Format kilobytes
		if (kilobytes.longValue() > 0)
		{
			return new StringBuffer().append(kilobytes.toString()).append("K").toString();
		}
		
		//Show as bytes
		return new Long(size).toString();		
	}

	/**
	 * Open path
	 * @param filePath Target path
	 */
	private static void openPath(String filePath)
	{
		boolean notFound = false;

		//Open file in browser path
		try
		{
			Class.forName("javax.microedition.io.file.FileConnection");
			FileConnection fc = null;
			try
			{
				//Open file in current path
				fc = (FileConnection)Connector.open("file://"+Config.currentPath+filePath);
				// fc stays open when the file exists, because ownership passes to PageLoader
				// below.
				if (false == fc.exists())
				{
					notFound = true;
					fc.close();
				}
			}
			catch(Error ex)
			{
				notFound = true;
				AppInfo.collectGarbage();
			}
			catch(Exception ex)
			{
				notFound = true;
			}
			
			//Show not found or failed open message as modal screen
			if (notFound)
			{
				String message = Resources.get("L174") + " \"" + filePath + "\"";
				Minuet.showNewScreen(new MessageDialog(
					Resources.get("L169"), message, false, false, true, null));
				return;
			}
			
			//Close last screen, or force home screen to be visible
			Minuet.showLastOrHomeScreen();

			//Open file by path
			PageLoader loader = new PageLoader(fc);
			
			//Show load screen immediately
			LoadScreen form = new LoadScreen(loader);
			Minuet.showNewScreen(form);
		}
		catch(Exception ex)
		{
			//ignore
		}
	}
};
