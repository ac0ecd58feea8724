package unnamed;

import Main.Minuet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Options dialog for an image element
 */
public final class ImageOptionsScreen extends CanvasScreen implements CommandListener, Screen, Listener
{
	/**
	 * User command to confirm selection
	 */
	private Command okCommand;

	/**
	 * User command to close dialog
	 */
	private Command backCommand;
	
	/**
	 * Full Size choice, offered for a scaled image
	 */
	private CheckboxItem fullSizeOption;

	/**
	 * Fit to Screen choice, offered for an image shown at full size
	 */
	private CheckboxItem fitToScreenOption;

	/**
	 * Save to File choice
	 */
	private CheckboxItem saveToFileOption;

	/**
	 * The image the options are for
	 */
	private ImageItem image;
	
	/**
	 * 0: show the image again (full size or fit to screen), 1: save it to a file
	 */
	private int mode;
	
	/**
	 * Create options menu for image element
	 * @param image The image the options are for
	 */
	public ImageOptionsScreen(ImageItem image)
	{
		//Clear previous contents
		super.removeCommands();
		
		//Save the image
		this.image = image;
		
		//Default to first mode
		this.mode = 0;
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
		try
		{
			if (command == okCommand)
			{
				// The previous screen is restored before the image update, so the new screen is
				// only pushed on top of it.
				Minuet.showLastScreenOrExit();
				
				// Mode starts at 0, so OK with nothing checked still applies the one display
				// option shown. Which display change happens depends only on which option exists,
				// not on its checked state.
				if (0 == mode)
				{
					//Lay the image out again
					image.owner.content.relayoutImage(image);
					
					//Get active loader, if any
					ImageLoader loader = ImageLoader.getInstance();
					// fullSizeOption exists only for a scaled image, so its presence here decides
					// between the modified and the original update.
					if (null != this.fullSizeOption)
					{
						//Flag image as modified
						image.dragged = true;
						
						//Update modified image
						if (null != loader)
						{
							// Nothing is queued when no loader is active. The image is still laid
							// out again and, here, flagged as modified.
							ImageLoader.enqueue(image, false);
						}
					}
					else
					{	
						//Update original version
						if (null != loader)
						{
							ImageLoader.enqueue(image, true);
						}
					}
				}
				else
				{
					Minuet.showNewScreen(new SaveFileScreen(image));
				}
			}
			else if (command == backCommand)
			{
				Minuet.showLastScreenOrExit();
			}
		}
		catch(Error ex)
		{
			// Errors such as running out of memory while laying out or queuing are absorbed after
			// a collection. The previous screen may already have been restored by then.
			AppInfo.collectGarbage();
		}
		catch(Exception ex)
		{
			//ignore
		}
	}
	
	/**
	 * Handle option selection
	 * @param itemObj Active list item
	 */
	public final void trigger(Object itemObj)
	{
		//Get selected item
		boolean redraw = false;

		// Selecting any other item, such as the header, changes nothing and causes no redraw.
		if (itemObj instanceof CheckboxItem)
		{
			//Check one option only
			if (itemObj == this.fullSizeOption)
			{
				//Show check-box
				fullSizeOption.checked = true;
				
				//Uncheck other options
				saveToFileOption.checked = false;
				
				//Save choice
				mode = 0;
				// The other display option is never created alongside this one, so only the save
				// choice needs clearing.
				redraw = true;
			}
			else if (itemObj == this.fitToScreenOption)
			{
				//Show check-box
				fitToScreenOption.checked = true;
				
				//Uncheck other options
				saveToFileOption.checked = false;
				
				//Save choice
				mode = 0;
				redraw = true;
			}
			else if (itemObj == this.saveToFileOption)
			{
				//Show check-box
				saveToFileOption.checked = true;
				
				//Uncheck other options
				if (null != fullSizeOption)
				{
					// Only one of fullSizeOption and fitToScreenOption is ever created, hence the null
					// checks.
					fullSizeOption.checked = false;
				}
				
				//Uncheck other options
				if (null != fitToScreenOption)
				{
					fitToScreenOption.checked = false;
				}
				
				//Save choice
				mode = 1;
				redraw = true;
			}
		}
		
		// Redraws only when a checkbox changed state.
		if (redraw)
		{
			//Re-draw view
			Minuet.processRedraw(this);
		}
	}

	/**
	 * Build dialog
	 */
	public final Screen build()
	{
		// The listener is set on every build because rebuilding the screen may reset it.
		this.setCommandListener(this);
		
		//Clear previous contents
		super.rebuildScreen();

		//Reset commands
		this.removeCommand(this.okCommand);
		// On a rebuild this drops the previous build's commands before new ones are created, so
		// they are not listed twice.
		this.removeCommand(this.backCommand);
		
		//Set screen title
		header.setText(this.getTitle());
		
		//Add options
		this.okCommand = new Command(
			Resources.get("L107"), Command.SCREEN, 1);
		this.addCommand(this.okCommand);
		
		this.backCommand = new Command(
			Resources.get("L106"), Command.CANCEL, 2);
		this.addCommand(this.backCommand);

		//Show header
		this.content.addItem(new HeaderItem(this, Resources.get("L165")));
		
		//Show the full size or the fit to screen option
		if (this.image.scaled)
		{
			// Exactly one of fullSizeOption or fitToScreenOption is created, depending on image.scaled,
			// while saveToFileOption is always present.
			fullSizeOption = new CheckboxItem(this, this, Resources.get("L167"), false, true);
			this.content.addItem(this.fullSizeOption);
		}
		else
		{
			fitToScreenOption = new CheckboxItem(this, this, Resources.get("L168"), false, true);
			this.content.addItem(this.fitToScreenOption);
		}

		//Show the save to file option
		saveToFileOption = new CheckboxItem(this, this, Resources.get("L162"), false, false);
		this.content.addItem(this.saveToFileOption);

		//Force redraw
		Minuet.processRedraw(this);
		return this;
	}

	public final void onHide()
	{
	}

	/**
	 * Get dialog title
	 */
	public final String getTitle()
	{
		return Resources.get("L164");
	}
}
