package unnamed;

//  represents an HTML <title> element, which specifies the browser title
public final class TitleTag extends HtmlElement
{
private TitleTag(final HtmlParser context)
{
    super("title", context);
    // Registering in the constructor means every title created through create is tracked by the
    // registry.
    context.textHandlers.push(this);
}

public final void handleText()
{
    String value = readValue();
    
    // A title that is empty or has no content changes nothing.
    if (!StringUtil.hasContent(value))
        return;

    // Every title with content replaces the header text, so the last one wins.
    context.document.header.setText(value);

    // The loader's name, its shown text, is set only when it is still empty, but its title always
    // follows the latest title.
    if (StringUtil.isEmpty(context.loader.name))
        context.loader.setTitle(value);

    context.loader.title = value;
}

public final boolean matchesTag()
{
    if (super.matchesTag())
    {
        // pop() removes the top handler, which must be this title for the push in the constructor
        // and this pop to stay paired.
        context.textHandlers.pop();
        return true;
    }
    else
        return false;
}

public static HtmlElement create(final HtmlParser context)
{
    return new TitleTag(context);
}
}
