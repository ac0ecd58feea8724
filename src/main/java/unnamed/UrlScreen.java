package unnamed;

import Main.Minuet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

/**
 * Screen for typing a URL or picking one of the typed addresses stored, which are listed newest first
 * below the input field.
 */
public final class UrlScreen
extends CanvasScreen
	implements CommandListener, Screen, Listener
{
	private Command cmdOpen;
	private Command cmdEdit;
	private Command cmdSave;
	private Command cmdDelete;
	private Command cmdFiles;
	private TextInputField urlField;
	private static String typedUrl;

	static
	{
		typedUrl = "http://www.";
	}

	/**
	 * typedUrl is static and shared by all instances, so passing false keeps the last typed or
	 * selected URL, and passing true resets it to the default.
	 */
	public UrlScreen(boolean reset)
	{
		if (reset)
		{
			typedUrl = "http://www.";
		}
	}//UrlScreen

	public final void commandAction(Command command, Displayable form)
	{
		Minuet.processCommandAction(command, form, this);
	}//commandAction

	public final void handleCommand(Command command)
	{
		try
		{
			// The base screen gets the first chance at every command; true means it was handled
			// there.
			if (super.onCommand(command))
			{
				return;
			}
			if (command == cmdOpen)
			{
				openUrl();
			}
			else
			if (command == cmdEdit)
			{
				String url;
				// Copies the chosen stored address into typedUrl and rebuilds so the input field
				// shows it. With no stored address chosen, the command acts as a select key.
				if ((url = getSelectedUrl()) != null)
				{
					typedUrl = url;
					build();
				}
				else
				{
					onKeyAction(CharsetUtil.createSelectKey());
				}
			}
			else
			if (command == cmdSave)
			{
				String url;
				// A chosen stored address wins over the typed text. If both are empty, nothing
				// happens.
				if (!StringUtil.isEmpty(url = getSelectedUrl())
					|| !StringUtil.isEmpty(url = typedUrl))
				{
					PageLoader loader = new PageLoader(url, url);
					Minuet.showNewScreen(new SaveToCategoryScreen(loader));
				}
			}
			else
			if (command == cmdDelete)
			{
				onKeyAction(CharsetUtil.createBackspaceKey());
			}
			else
			if (Minuet.supportFile)
			if (command == cmdFiles)
			{
				Minuet.showLastOrHomeScreen();
				Minuet.showNewScreen(new FileBrowser());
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

	public final void trigger(Object object)
	{
		if (object instanceof TextInputField)
		{
			// Keeps edits from the input field so a later build() shows them again.
			typedUrl = ((TextInputField)object).value;
		}
	}//trigger

	public final boolean onKeyAction(KeyEvent event)
	{
		if (super.onKeyAction(event))
		{
			return true;
		}
		if (event.gameAction == Canvas.FIRE)
		{
			openUrl();

			return true;
		}
		else
		if (CharsetUtil.isClearKey(event))
		{
			// remove the selected entry from the stored list
			String selected;
			// Removes the first stored address equal to the chosen entry. The key is consumed even
			// when nothing matches.
			if (!StringUtil.isEmpty(selected = getSelectedUrl()))
			if (!Config.typedUrls.isEmpty())
			{
				int index = 0;
				for (
					; index < Config.typedUrls.size()
						&& !selected.equals(Config.typedUrls.elementAt(index));
						index++);
				if (index < Config.typedUrls.size())
				{
					Config.typedUrls.removeElementAt(index);
					PageStore.saveConfig();
					build();
				}
			}

			return true;
		}
		return false;
	}//onKeyAction

	public final Screen build()
	{
		// The old command objects are removed before new ones are assigned, so repeated builds
		// don't stack duplicate commands.
		super.setCommandListener(this);
		Minuet.textInputMode = super.hasActiveInput();
		super.rebuildScreen();
		super.removeCommands();
		super.createCommands();
		super.removeCommand(cmdOpen);
		super.removeCommand(cmdEdit);
		super.removeCommand(cmdSave);
		if (Minuet.supportFile)
		{
			super.removeCommand(cmdFiles);
		}
		super.removeCommand(cmdDelete);
		super.header.setText(Resources.getMessage("L75"));
		cmdOpen = new Command(Resources.getMessage("L78"), Command.SCREEN, 1);
		cmdEdit = new Command(Resources.getMessage("L77"), Command.SCREEN, 2);
		cmdSave = new Command(Resources.getMessage("L91"), Command.SCREEN, 3);
		cmdDelete = new Command(Resources.getMessage("L76"), Command.SCREEN, 4);
		if (Minuet.supportFile)
		{
			cmdFiles = new Command(Resources.getMessage("L166"), Command.SCREEN, 5);
		}

		super.addCommand(cmdOpen);
		super.addCommand(cmdEdit);
		super.addCommand(cmdSave);
		super.addCommand(cmdDelete);
		if (Minuet.supportFile)
		{
			super.addCommand(cmdFiles);
		}
		
		urlField = new TextInputField(this,
			this, Resources.getMessage("L74") + ":", typedUrl, 0x100, TextField.URL);
		super.content.addTextItem(urlField);
		int count;
		if ((count = Config.typedUrls.size()) > 0)
		{
			super.content.addItem(new HeaderItem(this,
				Resources.getMessage("L73") + ":"));
			// Walks backwards so the newest address comes first; each item keeps its index into
			// typedUrls.
			for (int index = count - 1; index >= 0; index--)
			{
				String value = (String)Config.typedUrls.elementAt(index);
				EntryItem item = new EntryItem(this,
					index, value, null, true);
				super.content.addItem(item);
			}
		}
		Minuet.processRedraw(this);

		return this;
	}//build

	public final void onShow()
	{
	}//onShow

	public final String getTitle()
	{
		return Resources.getMessage("L160");
	}//getTitle

	/**
	 * Opens the chosen stored address, or else the typed URL. Only a typed URL is stored, and only if it
	 * differs from the newest entry. The list is capped at maxTypedUrls by dropping the oldest
	 * entry (index 0), and a cap of 0 disables storing.
	 */
	private void openUrl()
	{
		String url;
		if (StringUtil.isEmpty(url = getSelectedUrl()))
		{
			if (StringUtil.isEmpty(url = typedUrl))
			{
				return;
			}
			else
			if (Config.maxTypedUrls > 0)
			if (Config.typedUrls.isEmpty()
				|| !typedUrl.equals(Config.typedUrls.lastElement()))
			{
				if (Config.typedUrls.size() >= Config.maxTypedUrls)
				{
					Config.typedUrls.removeElementAt(0);
				}
				Config.typedUrls.addElement(typedUrl);
				PageStore.saveConfig();
			}
		}
		PageLoader loader = new PageLoader(url, url);
		LoadScreen screen = new LoadScreen(loader);
		Minuet.showLastOrHomeScreen();
		Minuet.showNewScreen(screen);
	}//openUrl

	/**
	 * Returns the text of the item from content.getSelectedItem() plus the text of all its parts, or
	 * null when that item is not an EntryItem.
	 */
	private String getSelectedUrl()
	{
		String text = null;
		Item item;
		if ((item = super.content.getSelectedItem()) != null
			&& item instanceof EntryItem)
		{
			text = item.text;
			// append the text of all continuation parts
			ItemPart[] parts;
			if ((parts = item.getChildren()) != null)
			for (int i = 0; i < parts.length; i++)
			{
				text = text + parts[i].text;
			}
		}

		return text;
	}//getSelectedUrl
}//UrlScreen
