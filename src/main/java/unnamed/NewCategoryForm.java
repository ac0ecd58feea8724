/*
 * Form where the user types a name for a new link category. build() clears the form and recreates
 * its title, name field and three commands, so it has to run before any command arrives.
 * commandAction passes each command to Minuet.processCommandAction with this screen, and
 * handleCommand saves the category, goes back or exits.
 */
package unnamed;

import Main.Minuet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class NewCategoryForm
extends Form
	implements CommandListener, Screen
{
	private Command cmdSave;
	private Command cmdBack;
	private Command cmdExit;
	private TextField nameField;

	public NewCategoryForm()
	{
		// No title is set here; build sets it.
		super(null);
	}//NewCategoryForm

	public final void commandAction(Command command, Displayable form)
	{
		Minuet.processCommandAction(command, form, this);
	}//commandAction

	public final void handleCommand(Command command)
	{
		// An Error triggers AppInfo.collectGarbage and any Exception is dropped, so a failed save
		// leaves the form on screen with no message.
		try
		{
			if (command == cmdSave)
			{
				LinkCategory category;
				PageStore.insertCategory(category =
					new LinkCategory(nameField.getString()), 1);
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
			AppInfo.collectGarbage();
		}
		catch (Exception e)
		{
		}
	}//handleCommand

	public final Screen build()
	{
		// Removing the old commands before creating new ones keeps repeated builds from stacking
		// duplicates on the form.
		super.deleteAll();
		if (cmdSave != null) super.removeCommand(cmdSave);
		if (cmdBack != null) super.removeCommand(cmdBack);
		if (cmdExit != null) super.removeCommand(cmdExit);
		super.setTitle(Resources.getMessage("L80"));
		cmdSave = new Command(Resources.getMessage("L91"), Command.SCREEN, 1);
		cmdBack = new Command(Resources.getMessage("L93"), Command.BACK, 1);
		cmdExit = new Command(Resources.getMessage("L105"), Command.EXIT, 1);
		// Input is limited to 0x40 (64) characters and starts with a default text from the message
		// bundle.
		nameField = new TextField(Resources.getMessage("L90") + ":",
			Resources.getMessage("L79"), 0x40, TextField.ANY);
		super.append(nameField);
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
		return Resources.getMessage("L80");
	}//getTitle
}//NewCategoryForm
