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
	 * First choice
	 */
	private CheckboxItem firstOption;

	/**
	 * Second choice
	 */
	private CheckboxItem secondOption;

	/**
	 * Third choice
	 */
	private CheckboxItem thirdOption;

	/**
	 * Tracked image
	 */
	private ImageItem session;
	
	/**
	 * 0: first or second option, 1: third option
	 */
	private int mode;
	
	/**
	 * Create options menu for image element
	 * @param tracked Tracked image instance
	 */
	public ImageOptionsScreen(ImageItem tracked)
	{
		//Clear previous contents
		super.removeCommands();
		
		//Save tracked image
		this.session = tracked;
		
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
				
				if (0 == mode)
				{
					//Remove tracked image from display
					session.owner.content.removeItem(session);
					
					//Get active loader, if any
					ImageLoader loader = ImageLoader.getInstance();
					// firstOption exists only for a scaled image, so its presence here decides
					// between the modified and the original update.
					if (null != this.firstOption)
					{
						//Flag image as modified
						session.dragged = true;
						
						//Update modified image
						if (null != loader)
						{
							ImageLoader.enqueue(session, false);
						}
					}
					else
					{	
						//Update original version
						if (null != loader)
						{
							ImageLoader.enqueue(session, true);
						}
					}
				}
				else
				{
					Minuet.showNewScreen(new SaveFileScreen(session));
				}
			}
			else if (command == backCommand)
			{
				Minuet.showLastScreenOrExit();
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
	 * Handle option selection
	 * @param itemObj Active list item
	 */
	public final void trigger(Object itemObj)
	{
		//Get selected item
		boolean sync = false;

		if (itemObj instanceof CheckboxItem)
		{
			//Check one option only
			if (itemObj == this.firstOption)
			{
				//Show check-box
				firstOption.checked = true;
				
				//Uncheck other options
				thirdOption.checked = false;
				
				//Save choice
				mode = 0;
				sync = true;
			}
			else if (itemObj == this.secondOption)
			{
				//Show check-box
				secondOption.checked = true;
				
				//Uncheck other options
				thirdOption.checked = false;
				
				//Save choice
				mode = 0;
				sync = true;
			}
			else if (itemObj == this.thirdOption)
			{
				//Show check-box
				thirdOption.checked = true;
				
				//Uncheck other options
				if (null != firstOption)
				{
					// Only one of firstOption and secondOption is ever created, hence the null
					// checks.
					firstOption.checked = false;
				}
				
				//Uncheck other options
				if (null != secondOption)
				{
					secondOption.checked = false;
				}
				
				//Save choice
				mode = 1;
				sync = true;
			}
		}
		
		if (sync)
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
		this.setCommandListener(this);
		
		//Clear previous contents
		super.rebuildScreen();

		//Reset commands
		this.removeCommand(this.okCommand);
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
		this.content.insertItem(new HeaderItem(this, Resources.get("L165")));
		
		//Show first or second option
		if (this.session.scaled)
		{
			// Exactly one of first or second option is created, depending on session.scaled, while
			// thirdOption is always present.
			firstOption = new CheckboxItem(this, this, Resources.get("L167"), false, true);
			this.content.insertItem(this.firstOption);
		}
		else
		{
			secondOption = new CheckboxItem(this, this, Resources.get("L168"), false, true);
			this.content.insertItem(this.secondOption);
		}

		//Show third option
		thirdOption = new CheckboxItem(this, this, Resources.get("L162"), false, false);
		this.content.insertItem(this.thirdOption);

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
