package unnamed;

/** Form item shown as a button that triggers its form */
public final class PromptItem extends FormItem implements Listener
{
  public PromptItem(FontHolder parseMgr, HtmlForm form, String name, String id, String value, String promptText)
  {
    super(parseMgr, form, name, id, value, promptText, null, null, false);

    String descText = promptText;

    // An empty prompt text gets the resource default label.
    if (StringUtil.isEmpty(promptText))
    {
      descText = ResourceStrings.get("L127");
    }

    parseMgr.screen.form.add(new ButtonItem(parseMgr.screen, descText, this));
  }

  /**
   * Marks the form as submitted before opening its preview.
   */
  public final void trigger(Object source)
  {
    submitted = true;
    form.openPreview();
  }
}
