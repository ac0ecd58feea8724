/*
 * Static drawing helpers for LCDUI graphics: bevelled borders and boxes drawn with a dark 0x404040
 * and a light 0xD0D0D0 edge, and text kept inside a rectangle. The text methods save the current
 * clip, draw under their own clip and then restore it. The box and border methods leave the colour
 * set to black (0). Raised shapes have light top and left edges and dark bottom and right edges,
 * and sunken shapes swap them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Painter
{
	private Painter()
	{
	}

	public static void drawRaisedBorder(
		Graphics graphics,
		int x, int y,
		int width, int height
	)
	{
		graphics.setColor(0x404040);
		// The right and bottom edges sit at x + width - 1 and y + height - 1, so the border stays
		// inside the width by height area.
		graphics.drawLine(x,
			y + height - 1, x + width - 1, y + height - 1);
		graphics.drawLine(x + width - 1,
			y, x + width - 1, y + height - 1);
		graphics.setColor(0xD0D0D0);
		graphics.drawLine(x, y, x + width - 1, y);
		graphics.drawLine(x, y, x, y + height - 1);
		graphics.setColor(0);
	}//drawRaisedBorder

	public static void drawSunkenBorder(
		Graphics graphics,
		int x, int y,
		int width, int height
	)
	{
		graphics.setColor(0x404040);
		graphics.drawLine(x, y, x + width - 1, y);
		graphics.drawLine(x, y, x, y + height - 1);
		graphics.setColor(0xD0D0D0);
		graphics.drawLine(x,
			y + height - 1, x + width - 1, y + height - 1);
		graphics.drawLine(x + width - 1,
			y, x + width - 1, y + height - 1);
		graphics.setColor(0);
	}//drawSunkenBorder

	public static void drawFilledRaisedBox(
		Graphics graphics, int color,
		int x, int y,
		int width, int height
	)
	{
		graphics.setColor(color);
		// The fill is drawn first so the bevel lines land on top of it.
		graphics.fillRect(x, y, width, height);
		graphics.setColor(0x404040);
		graphics.drawLine(x,
			y + height - 1, x + width - 1, y + height - 1);
		graphics.drawLine(x + width - 1,
			y, x + width - 1, y + height - 1);
		graphics.setColor(0xD0D0D0);
		graphics.drawLine(x, y, x + width - 1, y);
		graphics.drawLine(x, y, x, y + height - 1);
		graphics.setColor(0);
	}//drawFilledRaisedBox

	public static void drawFilledSunkenBox(
		Graphics graphics, int color,
		int x, int y,
		int width, int height
	)
	{
		graphics.setColor(color);
		graphics.fillRect(x, y, width, height);
		graphics.setColor(0x404040);
		graphics.drawLine(x, y, x + width - 1, y);
		graphics.drawLine(x, y, x, y + height - 1);
		graphics.setColor(0xD0D0D0);
		graphics.drawLine(x,
			y + height - 1, x + width - 1, y + height - 1);
		graphics.drawLine(x + width - 1,
			y, x + width - 1, y + height - 1);
		graphics.setColor(0);
	}//drawFilledSunkenBox

	public static void drawClippedText(
		Graphics graphics,
		String text,
		int x, int y,
		int width, int height
	)
	{
		boolean clipped;
		if (StringUtil.isEmpty(text))
		{
			return;
		}
		int clipX, clipY, clipWidth, clipHeight;
		String clipString = null;
		// When the text is wider than the area, it is cut short and "..." is drawn flush with the
		// right edge. For width 100 and a "..." width of 12, the text is clipped at 88 pixels and
		// the dots start at x + 88.
		if (graphics.getFont().stringWidth(text) > width)
		{
			clipped = true;
			clipString = "...";
		}
		else
		{
			clipped = false;
		}
		clipX = graphics.getClipX();
		clipY = graphics.getClipY();
		clipWidth = graphics.getClipWidth();
		clipHeight = graphics.getClipHeight();
		if (clipped)
		{
			graphics.setClip(x, y,
				width - graphics.getFont().stringWidth(clipString), height);
		}
		else
		{
			graphics.setClip(x, y, width, height);
		}
		graphics.drawString(text, x, y, 0);
		if (clipped)
		{
			// Widening the clip back to the full area lets the dots draw in the strip that the
			// text clip left free.
			graphics.setClip(x, y, width, height);
			graphics.drawString(clipString,
				x + width - graphics.getFont().stringWidth(clipString), y, 0);
		}
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
	}//drawClippedText

	/**
	 * Single-line view: firstShown is the previous first shown character. Returns the new first
	 * shown character and draws the cursor as a vertical line.
	 */
	private static int drawScrollingTextLine(Graphics graphics, String text, int x, int y, int width, int height, int firstShown, int cursor)
	{
		boolean clipped;
		if (StringUtil.isEmpty(text))
		{
			return 0;
		}
		int clipX, clipY, clipWidth, clipHeight;
		int textWidth;
		if ((textWidth = graphics.getFont().stringWidth(text)) > width)
		{
			clipped = true;
		}
		else
		{
			clipped = false;
		}
		clipX = graphics.getClipX();
		clipY = graphics.getClipY();
		clipWidth = graphics.getClipWidth();
		clipHeight = graphics.getClipHeight();
		graphics.setClip(x, y, width, height);
		int offset;
		if (clipped)
		{
			// scroll so that the cursor position stays visible
			if (cursor < firstShown)
			{
				// A cursor to the left of the old window becomes the new first shown character.
				offset = cursor;
			}
			else
			{
				offset = firstShown;
				// Otherwise the window start moves right one character at a time until the text
				// from offset up to the cursor fits. With firstShown 0, cursor 10, characters 0 to
				// 9 measuring 130 pixels and width 120, offset grows until that span is at most
				// 120.
				for (; graphics.getFont().substringWidth(text, offset, cursor - offset) > width; offset++);
			}
		}
		else
		{
			offset = 0;
		}
		graphics.drawSubstring(text, offset, text.length() - offset, x, y, 0);
		// The cursor is drawn at the pixel width of the shown text before it, even when the whole
		// line fits.
		textWidth = graphics.getFont().substringWidth(text, offset, cursor - offset);
		graphics.drawLine(x + textWidth, y, x + textWidth, y + height);
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
		
		return offset;
	}//drawScrollingTextLine

	public static int drawWrappedText(
		Graphics graphics,
		String text,
		int x, int y,
		int width, int height,
		int startLine,
		int cursorLocation
	)
  {
		String[] lines;
		if (StringUtil.isEmpty(text))
		{
			return 0;
		}
		// An area no more than one row high switches to single-line scrolling. There startLine is
		// read as the first shown character, and the returned offset takes its place.
		if (height <= Constants.rowHeight)
		{
			return drawScrollingTextLine(graphics, text,
				x, y, width, height, startLine, cursorLocation);
		}
		else
		{
			lines = StringUtil.wrapText(text, graphics.getFont(), width);
		}
		for (int l = 0; l < lines.length; l++)
		{
			if (cursorLocation <= lines[l].length())
			{
				break;
			}
			else
			if (cursorLocation > lines[l].length())
			{
				cursorLocation -= lines[l].length();
			}
		}
		int clipX, clipY, clipWidth, clipHeight;
		clipX = graphics.getClipX();
		clipY = graphics.getClipY();
		clipWidth = graphics.getClipWidth();
		clipHeight = graphics.getClipHeight();
		graphics.setClip(x, y, width, height);
		int py = y;
		int dy = Constants.rowHeight;
		int maxlineno = lines.length;
		// Lines are drawn from startLine onward, one row height apart. Rows below the area are cut
		// off by the clip, and startLine is returned unchanged.
		for (int lineno = startLine; lineno < maxlineno; lineno++)
		{
			graphics.drawString(lines[lineno], x, py, 0);
			py += dy;
		}
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
		
		return startLine;
  }//drawWrappedText
}//Painter
