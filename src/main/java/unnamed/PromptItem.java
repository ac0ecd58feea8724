package unnamed;

/** Form item shown as a button that triggers its form */
public final class PromptItem extends InputElement implements Listener
{
  public PromptItem(HtmlParser parseMgr, HtmlForm form, String type, String id, String name, String value)
  {
    super(parseMgr, form, type, id, name, value, null, null, false);

    String caption = value;

    // An empty value gets the resource default label.
    if (StringUtil.isEmpty(value))
    {
      caption = Resources.get("L127");
    }

    parseMgr.document.content.addItem(new ActionButton(parseMgr.document, caption, this));
  }

  /**
   * Marks this button as the one pressed before the form is submitted.
   */
  public final void trigger(Object source)
  {
    checked = true;
    form.submit();
  }
}
