/*
 * Edits the title and address of a stored link. build recreates the fields and commands each time
 * the form is shown. Save writes both values into the PageLoader, stores the link's category and
 * goes back to the previous screen.
 */
package unnamed;

import Main.Minuet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Form editing the name and address of a saved link, which is then stored with its category.
 */
public final class EditLinkForm
extends Form
	implements CommandListener, Screen
{
	private Command cmdSave;
	private Command cmdBack;
	private Command cmdExit;
	private TextField nameField;
	private TextField urlField;
	private LinkCategory category;
	private PageLoader link;

	public EditLinkForm(LinkCategory category, PageLoader link)
	{
		super(null);
		this.category = category;
		this.link = link;
	}//EditLinkForm

	public final void commandAction(Command command, Displayable form)
	{
		// Routed through Minuet so that an OutOfMemoryError in handleCommand is also caught there.
		Minuet.processCommandAction(command, form, this);
	}//commandAction

	public final void handleCommand(Command command)
	{
		try
		{
			if (command == cmdSave)
			{
				// The name is the link's title; the address is what a later load requests.
				link.setTitle(nameField.getString());
				// The address is written to originalUrl, the same field the address box was filled
				// from.
				link.originalUrl = urlField.getString();
				// The link is stored as part of its whole category.
				PageStore.saveCategory(category);
				Minuet.showLastScreenOrExit();
			}
			else
			if (command == cmdBack)
			{
				Minuet.showLastScreenOrExit();
			}
			else
			if (command == cmdExit)
			{
				Minuet.exit();
			}
		}
		catch (Error e)
		{
			// After an Error only memory is reclaimed, and other exceptions are ignored, so the
			// form stays open if saving fails.
			AppInfo.collectGarbage();
		}
		catch (Exception e)
		{
		}
	}//handleCommand

	public final Screen build()
	{
		super.deleteAll();
		// build runs on every show, so the previous commands are removed before new ones are
		// added, which keeps the menu free of duplicates.
		if (cmdSave != null) super.removeCommand(cmdSave);
		if (cmdBack != null) super.removeCommand(cmdBack);
		if (cmdExit != null) super.removeCommand(cmdExit);
		super.setTitle(Resources.getMessage("L77"));
		cmdSave = new Command(Resources.getMessage("L91"), Command.SCREEN, 1);
		cmdBack = new Command(Resources.getMessage("L93"), Command.BACK, 1);
		cmdExit = new Command(Resources.getMessage("L105"), Command.EXIT, 1);
		// Each field holds at most 0x400, that is 1024, characters, and starts from the link's
		// current value.
		nameField = new TextField(Resources.getMessage("L90") + ":",
			link.name, 0x400, TextField.ANY);
		urlField = new TextField(Resources.getMessage("L74") + ":",
			link.originalUrl, 0x400, TextField.URL);
		super.append(nameField);
		super.append(urlField);
		super.addCommand(cmdSave);
		super.addCommand(cmdBack);
		super.addCommand(cmdExit);
		super.setCommandListener(this);

		return this;
	}//build

	public final void onShow()
	{
	}//onShow

	public final void onHide()
	{
	}//onHide

	public final boolean isModal()
	{
		return false;
	}//isModal

	public final String getTitle()
	{
		return Resources.getMessage("L77");
	}//getTitle
}//EditLinkForm
