package unnamed;

import javax.microedition.lcdui.Font;

/**
 * A base class for HTML elements.
 * Parses out HTML tags and emits
 * screen content.
 */
public class HtmlElement {
    public String tagName;
    public HtmlParser context;

    public HtmlElement(final String name, final HtmlParser c) {
        this.tagName = name;
        this.context = c;
    }

    /**
     * The element on top of the resolve stack, if any, resolves the tag; it stays on the stack
     * until its own end tag.
     */
    public HtmlElement resolve() throws ParseException {
        if (this.context.resolvers.peek() != null) {
            final HtmlElement el = (HtmlElement)this.context.resolvers.peek();
            return el.resolve();
        }
        return create(this.context);
    }

    public void handleText() {
        // As in resolve, the element on top of the text stack takes the text.
        if (this.context.textHandlers.peek() != null) {
            final HtmlElement el = (HtmlElement)this.context.textHandlers.peek();
            el.handleText();
            return;
        }
        final String text;
        if (!StringUtil.hasContent(text = this.readValue())) {
            return;
        }
        // Font and colour are only read here; the tags that pushed them pop them at their end tags.
        final DefaultTextItem item = new DefaultTextItem(this.context.document, text, (Font)this.context.font.peek(), (int)(Integer)this.context.colors.peek());
        this.context.document.content.addItem(item);
    }

    public boolean matchesTag() {
        final String id = this.context.xmlParser.currentTag.toLowerCase();
        if (this.tagName.equals(id)) {
            return true;
        }
        return false;
    }

    /**
     * Dispatches on the hash code of the
     * lower-cased current tag name.
     */
    public static HtmlElement create(final HtmlParser context) throws ParseException {
        final String value;
        // Cases compare hashCode only, never the string itself. Any other tag with the same hash
        // takes that branch.
        switch ((value = context.xmlParser.currentTag.toLowerCase()).hashCode()) {
            case -1644953643: // "frameset"
                return FramesetTag.create(context);
            // These tags resolve through the open form. With no form open they fall through to a
            // null result.
            case -1377687758: // "button"
                // handled by the enclosing form, if any
                if (context.form != null) {
                    return context.form.resolve();
                }
                break;
            case -1003243718: // "textarea"
                if (context.form != null) {
                    return context.form.resolve();
                }
                break;
            case -907685685: // "script"
                return ScriptElement.create(context);
            case -906021636: // "select"
                if (context.form != null) {
                    return context.form.resolve();
                }
                break;
            case 97: // "a"
                return AnchorElement.create(context);
            case 98: // "b"
                return BoldTag.create(context);
            case 105: // "i"
                return ItalicTag.create(context);
            case 117: // "u"
                return UnderlineElement.create(context);
            case 3273: // "h1"
            case 3274: // "h2"
            case 3275: // "h3"
            case 3276: // "h4"
            case 3277: // "h5"
            case 3278: // "h6"
                return HeadingElement.create(context);
            case 104387: // "img"
                return ImageTag.create(context, false);
            case 107868: // "map"
                return MapElement.create(context);
            case 3016401: // "base"
                return BaseTag.create(context);
            case 3148996: { // "form"
                // The new form becomes the current form, and later form-only tags attach to it.
                final HtmlForm form = (HtmlForm)HtmlForm.create(context);
                context.form = form;
                return form;
            }
            case 3347973: // "meta"
                return MetaElement.create(context);
            case 100358090: // "input"
                if (context.form != null) {
                    return context.form.resolve();
                }
                break;
            case 102727412: // "label"
                if (context.form != null) {
                    return context.form.resolve();
                }
                break;
            case 109780401: // "style"
                return StyleElement.create(context);
            case 110371416: // "title"
                return TitleTag.create(context);
            default:
                return UnknownElement.create(context, value);
        }
        return null;
    }

    public final String readValue() {
        String s = StringUtil.collapseWhitespace(this.context.xmlParser.readText());
        final int idx;
        // A prefix of the form ERR...! is stripped. For "ERR12!hi" the result is "hi".
        if (s.startsWith("ERR") && (idx = s.indexOf("!")) > 0) {
        	s = s.substring(idx + 1);
        }
        if (!StringUtil.hasContent(s)) {
            s = null;
        }
        return s;
    }
}
