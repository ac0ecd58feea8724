/*
 * Loads a localized message table in properties format on first use and looks up strings by key.
 * The first lookup, or the first after reset, calls loadBundle, which tries a file for the full
 * locale, then one for its two-letter language, then the base file. parseStream fills the shared
 * messages table through readLine, endsWithEscape and unescape. formatMessage then substitutes {n}
 * placeholders, and a missing table, missing key or bad placeholder yields "???".
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public final class Resources
{
	private static Hashtable messages;

	private static boolean loadDefaultBundle()
	{
		return loadBundle(Config.getLocale());
	}//loadDefaultBundle

	private static boolean loadBundle(String locale)
	{
		InputStream inputStream = null;
		Class runtime = Runtime.getRuntime().getClass();
		try
		{
			// try loading language specific properties
			if (locale != null && locale.length() > 1)
			{
				// For locale "en-US" this tries /Utils/messages_en_US.properties first and then
				// /Utils/messages_en.properties.
				int pos = "/Utils/messages.properties".lastIndexOf('.');
				String name = "/Utils/messages.properties".substring(0, pos);
				String ext = "/Utils/messages.properties".substring(pos);
				String loc = locale.replace('-', '_');
				String path = name + "_" + loc + ext;
				if ((inputStream = runtime.getResourceAsStream(path)) == null)
				{
					// else try loading country independent properties
					loc = loc.substring(0, 2);
					path = name + "_" + loc + ext;
					inputStream = runtime.getResourceAsStream(path);
				}
			}
			if (inputStream == null)
			{
				// else use global properties
				inputStream = runtime.getResourceAsStream("/Utils/messages.properties");
			}
			if (inputStream == null)
			{
				formatArgument("Error when initializing localization support, reason: {0}",
					new Object[] {"No messages found"});

				return false;
			}
			messages = new Hashtable();
			parseStream(inputStream);
		}
		catch (Exception e)
		{
			formatArgument("Error when initializing localization support, reason: {0}",
				new Object[] {e.getMessage()});

			return false;
		}

		return true;
	}//loadBundle

	public static final String getMessage(String mnemonic)
	{
		return formatMessage(mnemonic, null);
	}//getMessage

	public static final String getString(String mnemonic)
	{
		return getMessage(mnemonic);
	}//getString

	public static final String get(String mnemonic)
	{
		return getMessage(mnemonic);
	}//get

	private static String formatMessage(
		String mnemonic, Object[] arguments
	)
	{
		String formatString;
		StringBuffer buffer;
		int length, depth;
		int lastloc;
		int inloc;

		// A failed load leaves messages null, so each later lookup tries loading again and returns
		// "???" until a load succeeds.
		if (messages == null)
		if (!loadDefaultBundle())
		{
			return "???";
		}
		buffer = new StringBuffer();
		if ((formatString = (String)messages.get(mnemonic)) == null)
		{
			return "???";
		}
		length = formatString.length();
		depth = 0;
		inloc = -1;
		lastloc = 0;
		// replace top level {n} placeholders by the matching arguments
		for (int i = 0; i < length; i++)
		{
			// Only braces at nesting depth 1 mark a placeholder, and the text between them goes to
			// formatArgument whole. For "Hi {0}!" the result is "Hi ", then formatArgument("0",
			// arguments), then "!". Because getMessage passes null arguments, that middle part
			// comes out as "???".
			if (formatString.charAt(i) == '{')
			if (++depth == 1)
			{
				inloc = i;
				buffer.append(formatString.substring(lastloc, i));
				lastloc = i;
			}
			if (formatString.charAt(i) == '}')
			{
				if (depth == 1)
				{
					buffer.append(formatArgument(formatString.substring(inloc + 1, i), arguments));
					inloc = -1;
					lastloc = i + 1;
				}
				depth--;
			}
		}
		// An unclosed "{" turns all the text after it into one placeholder.
		if (depth > 0)
		{
			buffer.append(formatArgument(formatString.substring(inloc + 1), arguments));
		}
		else
		{
			buffer.append(formatString.substring(lastloc));
		}

		return buffer.toString();
	}//formatMessage

	private static synchronized void parseStream(InputStream inputStream) throws IOException
	{
		String line;
		InputStreamReader reader = new InputStreamReader(inputStream);
		
		while ((line = readLine(reader)) != null)
		{
			if (line.length() > 0)
			{
				int suffix = line.length();
				int prefix = 0;
				// Lines that are blank after leading whitespace, or that start with # or !, are
				// comments and are skipped.
				for (; prefix < suffix
					&& " \t\r\n\f".indexOf(line.charAt(prefix)) != -1; prefix++);
				char ch;
				if (prefix == suffix || ((ch = line.charAt(prefix)) == '#' || ch == '!'))
				{
					continue;
				}
				// join continuation lines
				while (endsWithEscape(line))
				{
					String next;
					if ((next = readLine(reader)) == null)
					{
						next = "";
					}
					int nextPrefix = 0;
					for (; nextPrefix < next.length()
						&& " \t\r\n\f".indexOf(next.charAt(nextPrefix)) != -1; nextPrefix++);
					// The final backslash is dropped and the next line is appended without its
					// leading whitespace. At end of input an empty line is appended, which ends
					// the join.
					next = line.substring(0, suffix - 1) + next.substring(nextPrefix, next.length());
					line = next;
					suffix = line.length();
				}
				int middle = prefix;
				// The key ends at the first unescaped =, :, or whitespace. A backslash skips the
				// character after it, so "a\ b=c" gives key "a b" after unescaping.
				for (; middle < suffix; middle++)
				{
					if ((ch = line.charAt(middle)) == '\\')
					{
						middle++;
					}
					else
					if ("=: \t\r\n\f".indexOf(ch) != -1)
					{
						break;
					}
				}
				// Whitespace, one optional = or :, and more whitespace are skipped before the
				// value, so "k = v", "k:v" and "k v" all map k to v.
				int valueIndex = middle;
				for (; valueIndex < suffix
					&& " \t\r\n\f".indexOf(line.charAt(valueIndex)) != -1; valueIndex++);
				if (valueIndex < suffix
					&& "=:".indexOf(line.charAt(valueIndex)) != -1)
				{
					valueIndex++;
				}
				for (; valueIndex < suffix
					&& " \t\r\n\f".indexOf(line.charAt(valueIndex)) != -1; valueIndex++);
				String key = line.substring(prefix, middle);
				// A line holding only a key stores an empty value, and a repeated key keeps its
				// last value.
				String value = (middle < suffix) ? line.substring(valueIndex, suffix) : "";
				key = unescape(key);
				value = unescape(value);
				messages.put(key, value);
			}
		}
	}//parseStream

	private static String readLine(InputStreamReader reader) throws IOException
	{
		int ch;
		StringBuffer buffer;
		
		buffer = new StringBuffer("");
		// \r and \n each end a line, so \r\n yields an extra empty line, which parseStream skips.
		// At end of input any partial line is still returned; null comes back only when nothing is
		// left.
		while ((ch = reader.read()) != -1)
		{
			if ((char)ch == '\r')
			{
				return buffer.toString();
			}
			else
			if ((char)ch == '\n')
			{
				return buffer.toString();
			}
			else
			{
				buffer.append((char)ch);
			}
		}
		if (buffer.length() > 0)
		{
			return buffer.toString();
		}

		return null;
	}//readLine

	private static boolean endsWithEscape(String line)
	{
		// an odd number of trailing backslashes continues the line
		int counter = 0;
		// Two trailing backslashes are an escaped backslash and do not continue the line; one or
		// three do.
		for (int i = line.length() - 1; i >= 0 && line.charAt(i--) == '\\';)
		{
			counter++;
		}
		if (counter % 2 == 1)
		{
			return true;
		}

		return false;
	}//endsWithEscape

	private static String unescape(String value)
	{
		char escch;
		char ch;
		int length;
		int pos;
		StringBuffer buffer;
		
		length = value.length();
		buffer = new StringBuffer(length);
		pos = 0;
		while (pos < length)
		{
			if ((ch = value.charAt(pos++)) == '\\')
			{
				if ((escch = value.charAt(pos++)) == 'u')
				{
					int replace = 0;
					for (int k = 0; k < 4; k++)
					{
						switch ((escch = value.charAt(pos++)))
						{
							case '0':case '1':case '2':case '3':case '4':
							case '5':case '6':case '7':case '8':case '9':
							{
								replace = (replace << 4) + escch - '0';
							}
							break;
							case 'A':case 'B':case 'C':case 'D':case 'E':case 'F':
							{
								replace = (replace << 4) + 10 + escch - 'A';
							}
							break;
							case 'a':case 'b':case 'c':case 'd':case 'e':case 'f':
							{
								replace = (replace << 4) + 10 + escch - 'a';
							}
							break;
							default:
							{
								return "???";
							}
						}
					}
					buffer.append((char)replace);
				}
				else
				{
					// \t, \r, \n and \f become control characters, and any other escaped character
					// is kept as it is, so "\=" gives "=".
					if (escch == 't')
					{
						escch = '\t';
					}
					else
					if (escch == 'r')
					{
						escch = '\r';
					}
					else
					if (escch == 'n')
					{
						escch = '\n';
					}
					else
					if (escch == 'f')
					{
						escch = '\f';
					}
					buffer.append(escch);
				}
			}
			else
			{
				buffer.append(ch);
			}
		}
		
		return buffer.toString();
	}//unescape

	private static String formatArgument(
		String placeholder, Object[] arguments
	)
	{
		try
		{
			int i;
			// Only a numeric placeholder that names a non-null entry in range returns that
			// argument's text. Anything else, including a non-number, gives "???".
			if ((i = Integer.parseInt(placeholder)) < 0
				|| arguments == null || i >= arguments.length || arguments[i] == null)
			{
				return "???";
			}
			else
			{
				return arguments[i].toString();
			}
		}
		catch (NumberFormatException e)
		{
		}
		
		return "???";
	}//formatArgument

	/**
	 * The next lookup reloads using the current Config locale.
	 */
	public static void reset()
	{
		messages = null;
	}//reset
}//Resources
