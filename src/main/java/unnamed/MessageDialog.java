package unnamed;

import Main.Minuet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Message dialog
 */
public final class MessageDialog extends CanvasScreen implements CommandListener, Screen, Listener
{
	/**
	 * User command to close the dialog
	 */
	private Command backCommand;
	
	/**
	 * User command to exit the application
	 */
	private Command exitCommand;
	
	/**
	 * Message text item
	 */
	private HeaderItem messageItem;

	/**
	 * Yes button case
	 */
	private ActionButton yesButton;
	
	/**
	 * No button case
	 */
	private ActionButton noButton;
	
	/**
	 * Close button case
	 */
	private ActionButton closeButton;
	
	/**
	 * Dialog title
	 */
	private String title;
	
	/**
	 * Handler
	 */
	private Listener listener;
	
	/**
	 * Flag set to true if the dialog yes button was pressed
	 */
	public boolean confirmed; 
	
	/**
	 * Create message dialog
	 */
	public MessageDialog(String title, String message,
		boolean showYesButton, boolean showNoButton, boolean showCloseButton,
		Listener handler)
	{
		this.removeCommands();
		this.title = title;
		this.listener = handler;
		
		this.messageItem = null;
		this.yesButton = null;
		this.noButton = null;
		this.closeButton = null;
		
		if (false == StringUtil.isEmpty(message))
		{
			this.messageItem = new HeaderItem(this, message);
		}
		
		if (showYesButton)
		{
			this.yesButton = new ActionButton(this, Resources.get("L96"), this);
		}
		
		if (showNoButton)
		{
			this.noButton = new ActionButton(this, Resources.get("L95"), this);
		}
		
		if (showCloseButton)
		{
			this.closeButton = new ActionButton(this, Resources.get("L106"), this);
		}
		
		//Add commands
		this.backCommand = new Command(Resources.get("L93"), Command.BACK, 1);
		this.exitCommand = new Command(Resources.get("L105"), Command.EXIT, 1);
		this.addCommand(this.backCommand);
		this.addCommand(this.exitCommand);
	}
	
	/**
	 * Show message
	 */
	public final Screen build()
	{
		this.setCommandListener(this);
		this.rebuildScreen();
		
		//Set dialog title
		super.header.setText(this.title);
		
		//Show header
		if (null != messageItem)
		{
			content.addItem(messageItem);
		}
		
		//Show yes button
		if (null != yesButton)
		{
			content.addItem(yesButton);
		}
		
		//Show no button
		if (null != noButton)
		{
			content.addItem(noButton);
		}
		
		//Show close button
		if (null != closeButton)
		{
			content.addItem(closeButton);
		}

		//Force redraw
		Minuet.processRedraw(this);
		
		return this;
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
			if (command == this.backCommand)
			{
				// The Back soft key acts like Close: it closes the dialog and never notifies the
				// listener, with or without a close button.
				if (Minuet.exiting == false)
				{
					//Close the dialog and return to last screen
					Minuet.showLastOrHomeScreen();
				}
			}
			else if (command == this.exitCommand)
			{
				Minuet.exit();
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
	
	public final void onHide()
	{
	}
	
	/**
	 * Get dialog title
	 */
	public final String getTitle()
	{
		return this.title;
	}
	
	/**
	 * Handle button pushes
	 * @param result Button object
	 */
	public final void trigger(Object result)
	{
		// Reset on every call, so confirmed is true only straight after a Yes press.
		this.confirmed = false;
		
		if (result == yesButton)
		{
			this.confirmed = true;
				
			//Notify listener
			if (null != listener)
			{
				// The listener is notified before the dialog closes, so it can read confirmed and
				// still tell which dialog sent the result.
				listener.trigger(this);
			}
			
			if (Minuet.exiting == false)
			{
				//Close the dialog and return to last screen
				Minuet.showLastOrHomeScreen();
			}
		}
		else if (result == noButton)
		{
			//Notify listener
			if (null != listener)
			{
				listener.trigger(this);
			}
			
			if (Minuet.exiting == false)
			{
				//Close the dialog and return to last screen
				Minuet.showLastOrHomeScreen();
			}
		}
		else if (result == closeButton)
		{
			if (Minuet.exiting == false)
			{
				//Close the dialog and return to last screen
				Minuet.showLastOrHomeScreen();
			}
		}
	}
};
