package unnamed;

import javax.microedition.lcdui.Font;

/**
 * <b> tag
 */
public final class BoldTag extends HtmlElement
{
	/**
	 * Constructing the element pushes a bold variant of the current font, and matchesTag() later
	 * restores the previous one.
	 */
	private BoldTag(HtmlParser context)
	{
		//Initialize base element with tag name
		super("b", context);
		
		//Change font style
		Font oldFont = (Font)context.font.peek();
		// OR-ing STYLE_BOLD keeps italic and underline from enclosing tags, along with face and
		// size.
		Font newFont = Font.getFont(
			oldFont.getFace(),
			oldFont.getStyle() | Font.STYLE_BOLD,
			oldFont.getSize());
		
		// Text parsed until the end tag matches is drawn with this font.
		context.font.push(newFont);
	}

	/**
	 * Restores the previous font when the base check succeeds
	 * @return Result of the base check
	 */
	public final boolean matchesTag()
	{
		if (super.matchesTag())
		{
			// The restore happens only after a successful match, so every push in the constructor
			// must be balanced by exactly one matching close.
			context.font.pop();
			return true;
		}
		
		return false;
	}

	/**
	 * Returns new instance
	 */
	public static HtmlElement create(HtmlParser context)
	{
		// Every call pushes a font, so each <b> needs a matching close to pop it.
		return new BoldTag(context);
	}
}
