/*
 * Lists the protocol, version and cipher suite of a secure connection, then, when the connection
 * reports one, the server certificate's issuer, validity dates, serial number, signature
 * algorithm, subject, type and version. The SecurityInfo is kept from the constructor and read
 * only by build, which refills the content and asks Minuet to redraw. Commands go through
 * Minuet.processCommandAction and come back to handleCommand.
 */
package unnamed;

import Main.Minuet;

import javax.microedition.io.SecurityInfo;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.pki.Certificate;

public final class SecurityInfoScreen extends CanvasScreen implements CommandListener, Screen {
    
    public SecurityInfoScreen(SecurityInfo securityInfo) {
        super();
        super.header.setText(Resources.getString("L63"));
        this.securityInfo = securityInfo;
    }
    
    public final void commandAction(Command command, Displayable displayable) {
        Minuet.processCommandAction(command, displayable, this);
    }

    /**
     * Runs onCommand and lets no failure escape: an Error triggers garbage collection and an
     * Exception is ignored.
     */
    public final void handleCommand(Command command) {
        try {
            onCommand(command);
            return;
        } catch (Error e) {
            AppInfo.collectGarbage();
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Fills the screen after construction; it registers itself as command listener before
     * rebuilding and returns this screen.
     */
    public final Screen build() {
        this.setCommandListener(this);
        super.rebuildScreen();
        // The constructor set this title too; rebuildScreen replaced that header.
        super.header.setText(Resources.getString("L63"));
        
        super.content.addItem(new DefaultTextItem(this, "Protocol Name: " + securityInfo.getProtocolName()));
        super.content.addItem(new DefaultTextItem(this, "Protocol Version: " + securityInfo.getProtocolVersion()));
        super.content.addItem(new DefaultTextItem(this, "Cipher Suite: " + securityInfo.getCipherSuite()));
        Certificate certificate = null;
        // Without a server certificate only the three connection lines are shown.
        if ((certificate = securityInfo.getServerCertificate()) != null) {
            super.content.addItem(new HeaderItem(this, "Server Certificate"));
            super.content.addItem(new DefaultTextItem(this, "Issuer: " + certificate.getIssuer()));
            // The validity dates are the certificate's millisecond times, formatted by
            // StringUtil.formatDate.
            super.content.addItem(new DefaultTextItem(this, "Not After: " + StringUtil.formatDate(certificate.getNotAfter())));
            super.content.addItem(new DefaultTextItem(this, "Not Before: " + StringUtil.formatDate(certificate.getNotBefore())));
            super.content.addItem(new DefaultTextItem(this, "Serial Number: " + certificate.getSerialNumber()));
            super.content.addItem(new DefaultTextItem(this, "Sign Algorithm: " + certificate.getSigAlgName()));
            super.content.addItem(new DefaultTextItem(this, "Subject: " + certificate.getSubject()));
            super.content.addItem(new DefaultTextItem(this, "Type: " + certificate.getType()));
            super.content.addItem(new DefaultTextItem(this, "Version: " + certificate.getVersion()));
        }
        
        Minuet.processRedraw(this);
        return this;
    }
    
    public final void onShow() {}
    
    /**
     * Same resource string as the header, so title and header agree.
     */
    public final String getTitle() {
        return Resources.getString("L63");
    }
    
    private SecurityInfo securityInfo;

}
