/*
 * Shows a list of counters and device facts, with commands to zero the received-bytes count, clear
 * cookies, go back or exit. Commands reach handleCommand through Minuet.processCommandAction.
 * build refills the content and runs again after a reset or cookie clear so the shown values
 * change.
 */
package unnamed;

import Main.Minuet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Screen showing browser and device information.
 */
public final class InfoScreen extends CanvasScreen implements CommandListener, Screen {
    
    private Command resetCountCommand;
    private Command clearCookiesCommand;
    private Command backCommand;
    private Command exitCommand;

    public InfoScreen() {
	// Drops the commands set up by CanvasScreen so only the four below are shown.
	super.removeCommands();
	
	this.resetCountCommand = new Command("Reset Rx Bytes Count", Command.SCREEN, 1);
	this.clearCookiesCommand = new Command(Resources.getMessage("L6"), Command.SCREEN, 2);
	this.backCommand = new Command(Resources.getMessage("L93"), Command.BACK, 3);
	this.exitCommand = new Command(Resources.getMessage("L105"), Command.EXIT, 1);

        this.addCommand(this.resetCountCommand);
	this.addCommand(this.clearCookiesCommand);
	this.addCommand(this.backCommand);
	this.addCommand(this.exitCommand);
    }

    public void commandAction(Command c, Displayable d) {
	Minuet.processCommandAction(c, d, this);
    }
    
    public void handleCommand(Command cmd) {
	try {
	    if (cmd == this.resetCountCommand) {
                // Both the stored total and the pending part are zeroed, since the displayed count
                // is their sum. The config is then saved so the zero persists.
                Config.receivedBytes = 0L;
                Config.clearPendingBytes();
                PageStore.saveConfig();
		this.build();
	    }
	    else if (cmd == this.clearCookiesCommand) {
                CookieStore.clear();
                this.build();
	    }
	    else if (cmd == this.backCommand) {
		Minuet.showLastScreenOrExit();
	    }
	    else if (cmd == this.exitCommand) {
		Minuet.exit();
	    }
	}
	catch (Error err) {
	    AppInfo.collectGarbage();
	}
	catch (Exception ex) { }
    }

    public Screen build() {
        // The listener is set again on every rebuild, before the content is recreated.
        this.setCommandListener(this);

	super.rebuildScreen();

	super.header.setText(Resources.getMessage("L71"));
        super.content.addItem(new DefaultTextItem(this, "Rx Bytes Count: " + (Config.getPendingBytes() + Config.receivedBytes)));
        // Requesting a collection before reading memory brings free and used RAM closer to the
        // live data size.
        System.gc();

        super.content.addItem(new DefaultTextItem(this, "Total RAM: " + Runtime.getRuntime().totalMemory()));
	super.content.addItem(new DefaultTextItem(this, "Free RAM: " + Runtime.getRuntime().freeMemory()));
        super.content.addItem(new DefaultTextItem(this, "Used RAM: " + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory())));
        
        super.content.addItem(new DefaultTextItem(this, "Cookies: " + CookieStore.size()));
	// System.getProperty returns null for unset keys, which string concatenation shows as the text
	// null.
	super.content.addItem(new DefaultTextItem(this, "Platform: " + System.getProperty("microedition.platform")));
        super.content.addItem(new DefaultTextItem(this, "Encoding: " + CharsetUtil.getEncoding()));
	super.content.addItem(new DefaultTextItem(this, "Configuration: " + System.getProperty("microedition.configuration")));
        super.content.addItem(new DefaultTextItem(this, "Profiles: " + System.getProperty("microedition.profiles")));
	super.content.addItem(new DefaultTextItem(this, "Locale: " + System.getProperty("microedition.locale")));
	super.content.addItem(new DefaultTextItem(this, "Hostname: " + System.getProperty("microedition.hostname")));
        super.content.addItem(new DefaultTextItem(this, "Pen Input: " + ((Minuet.supportsPen) ? ("Yes") : "No")));
        super.content.addItem(new DefaultTextItem(this, "File System: " + ((Minuet.supportFile) ? ("Yes") : "No")));
	
	Minuet.processRedraw(this);
	
	return this;
    }

    public void onHide() { }

    public String getTitle() { return Resources.getMessage("L71"); }
}
