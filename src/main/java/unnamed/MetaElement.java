/*
 * Reads a meta tag's http-equiv and content attributes to schedule a page refresh and to switch
 * the loader's character encoding; it never yields an element.
 */
package unnamed;

/**
 * A META HTML element. Handles
 * refresh rules and character
 * encodings.
 */
public final class MetaElement
extends HtmlElement {
    // Not instantiated; only the factory method is used.
    private MetaElement() {
        super(null, null);
    }

    public static HtmlElement create(final HtmlParser c) throws ParseException {
        final String attrNames[] = { "http-equiv", "content" };
        final String[] attrs = HtmlUtil.findAttributes(c.xmlParser, attrNames);
        String refreshUrl = null;
        if (attrs[0] != null && attrs[1] != null && attrs[0].toLowerCase().equals("refresh")) {
            final String valueText = attrs[1];
            final int secondsIndex = valueText.indexOf(';');
            String uri;
            String seconds;
            // Without a ';' the whole value is the delay, and the refresh target is the current
            // request url.
            if (secondsIndex == -1) {
                seconds = valueText.trim();
                uri = c.loader.requestUrl;
            }
            else {
                seconds = valueText.substring(0, secondsIndex).trim();
                uri = valueText.substring(secondsIndex + 1);
            }
            uri = uri.trim();
            // Strips a leading "url" and "=". For example, "5; URL = /next" gives seconds "5" and
            // uri "/next".
            if (uri.toLowerCase().startsWith("url")) {
                uri = uri.substring(3);
                uri = uri.trim();
                if (uri.startsWith("=")) {
                    uri = uri.substring(1);
                }
                uri = uri.trim();
            }
            try {
                // A value that isUrl rejects leaves refreshUrl null, but the delay is still set.
                if (HtmlUtil.isUrl(uri)) {
                    refreshUrl = c.loader.resolveUrl(uri);
                }
                // A non-numeric seconds value skips setRefresh completely.
                final int refreshSeconds = Integer.parseInt(seconds);
                c.loader.setRefresh(refreshSeconds, refreshUrl);
            }
            catch (NumberFormatException nfe) {}
            catch (Exception ex) {
            }
        }
        int start;
        if (attrs[1] != null && (start = attrs[1].toLowerCase().indexOf("charset")) >= 0) {
        	// Skips "charset" and then one more character, normally '='. For example, "text/html;
        	// charset=UTF-8" yields "UTF-8", and a ';' after the name ends it.
        	final String charset = attrs[1].substring(start + 7).trim().substring(1).trim();
        	final int end;
        	final String charset2;
        	if ((end = charset.indexOf(';')) >= 0) {
        		charset2 = charset.substring(0, end).trim();
        	}
        	else {
        		charset2 = charset;
        	}
        	final String cs = charset2.toLowerCase();
        	final String dashCs = StringUtil.underscoreToDash(cs);
        	// A name is tried only when it differs from the loader's current charset or the loader
        	// has none. When trySetCharset accepts it, the ParseException stops the current parse.
        	if (StringUtil.isEmpty(c.loader.charset) || !dashCs.equals(c.loader.charset.toLowerCase())) {
        		if (c.loader.trySetCharset(dashCs)) {
        			throw new ParseException(0, "Encoding changed: " + dashCs);
        		}
        	}
        }
        return null;
    }
}
