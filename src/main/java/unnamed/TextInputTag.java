package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.TextField;

/**
 * Maps to the INPUT HTML tag.
 */
public final class TextInputTag extends InputElement implements Listener {

  /**
   * Default limit when no width is given or it fails to parse.
   */
  private int maxChars = 32;

  /**
   * The maxlength attribute, read as a width: a number of characters or of pixels ("120px").
   */
  private String width = maxLength;

  public TextInputTag(HtmlParser pb, HtmlForm form, String fType, String fId, String fName, String fValue, String fMaxLength, String fTitle) {
    super(pb, form, fType, fId, fName, fValue, fMaxLength, fTitle, true);
    // Check if autofill is turned on, and if we have a value.
    if (Config.maxAutofillEntries > 0) {
      AutofillEntry entry =
              AutofillStore.find(pb.loader.requestUrl, this);
      if (entry != null) {
        super.value = entry.inputValue;
      }
    }
    // Determine the number of characters which can be entered.
    if (!StringUtil.isEmpty(width)) {
      // A pixel width becomes a character count by dividing by the width of '*' in the default
      // font. Example: "120px" with an 8-pixel '*' gives 15 characters.
      if (width.endsWith("px")) {
        width = width.substring(0, width.length() - 2);
        width = width.trim();
        try {
          maxChars =
                  Integer.parseInt(width) /
                  Font.getDefaultFont().charWidth('*');
        } catch (NumberFormatException nfe) {
        }
      } else {
        // Assume number of chars
        try {
          maxChars = Integer.parseInt(width);
        } catch (NumberFormatException nfe) {
        }
      }
    }
    TextInputField inputField =
            new TextInputField(pb.document,
                              this,
                              name,
                              value,
                              maxChars,
                              inputFlags());
    this.item = inputField;
    pb.document.content.addTextItem(inputField);
  }

  private int inputFlags() {
    if (type.equals("password")) {
      return TextField.PASSWORD;
    }
    return TextField.ANY;
  }

  /**
   * Each edit updates the value and saves it for autofill, even when the trigger did not come from
   * a text field.
   */
  public final void trigger(Object triggerObject) {
    if (triggerObject instanceof TextInputField) {
      super.value = ((TextInputField) triggerObject).value;
    }
    AutofillStore.save(super.context.loader.requestUrl, this);
  }
}
