/*
 * Makes label elements only for tags that carry a "for" attribute, keeping that attribute's value
 * in lower case as inputName. The new label is pushed onto the parser's text handler stack, so
 * non-blank text read there is trimmed and given to the owning form through applyLabel. The label
 * pops itself off that stack when super.matchesTag reports a match.
 */
package unnamed;

/**
 * Implements HTML label elements.
 */
public final class LabelElement extends HtmlElement {

  private HtmlForm owner;

  public String text;

  public String inputName;

  private LabelElement(HtmlParser parser, HtmlForm form, String inputName) {
    super("label", parser);
    this.owner = form;
    this.inputName = inputName;
    parser.textHandlers.push(this);
  }

  public final void handleText() {
    String text = readValue();
    // Text made only of spaces, CR, LF, backspace or tab leaves the label's text and the form
    // untouched.
    if (!StringUtil.hasContent(text)) {
      return;
    }
    this.text = text.trim();
    owner.applyLabel(this);
  }

  public final boolean matchesTag() {
    if (super.matchesTag()) {
      super.context.textHandlers.pop();
      return true;
    }
    return false;
  }

  public static HtmlElement create(HtmlParser parser, HtmlForm form) {
    String[] attributes =
            HtmlUtil.findAttributes(parser.xmlParser, new String[]{"for"});
    if (attributes[0] != null) {
      return new LabelElement(parser, form, attributes[0].toLowerCase());
    }
    // With no "for" attribute no element is built, and nothing is pushed on the parser's stack.
    return null;
  }
}
