package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.TextField;

/**
 * Maps to the INPUT HTML tag.
 */
public final class TextInputTag extends FormItem implements Listener {

  /**
   * Default limit when no width is given or it fails to parse.
   */
  private int maxChars = 32;

  public TextInputTag(PageBuilder pb, HtmlForm form, String fName, String fType, String fDefaultValue, String fWidth, String fLabel, String fCaption) {
    super(pb, form, fName, fType, fDefaultValue, fWidth, fLabel, fCaption, true);
    // Check if autofill is turned on, and if we have a value.
    if (Config.autofillEnabled > 0) {
      AutofillEntry entry =
              AutofillStore.find(pb.page.tags, this);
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
    TextFieldItem inputField =
            new TextFieldItem(pb.screen,
                              this,
                              name,
                              value,
                              maxChars,
                              inputFlags());
    this.inputField = inputField;
    pb.screen.itemList.add(inputField);
  }

  private int inputFlags() {
    if (type.equals("password")) {
      return TextField.PASSWORD;
    }
    return 0;
  }

  /**
   * Each edit updates the value and saves it for autofill, even when the trigger did not come from
   * a text field.
   */
  public final void trigger(Object triggerObject) {
    if (triggerObject instanceof TextFieldItem) {
      super.value = ((TextFieldItem) triggerObject).text;
    }
    AutofillStore.save(super.context.page.tags, this);
  }
}
