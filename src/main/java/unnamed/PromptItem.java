package unnamed;

/** Form item shown as a button that triggers its form */
public final class PromptItem extends InputElement implements Listener
{
  public PromptItem(FontHolder parseMgr, HtmlForm form, String name, String id, String value, String promptText)
  {
    super(parseMgr, form, name, id, value, promptText, null, null, false);

    String descText = promptText;

    // An empty prompt text gets the resource default label.
    if (StringUtil.isEmpty(promptText))
    {
      descText = Resources.get("L127");
    }

    parseMgr.document.content.insertItem(new ActionButton(parseMgr.document, descText, this));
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
