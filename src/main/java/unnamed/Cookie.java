/*
 * Holds one HTTP cookie, built either by parse from a header value and the host it came from, or
 * by deserialize from bytes that serialize wrote. parse takes the first ';'-separated pair as
 * name=value and reads the attributes from last to first, so when an attribute repeats, the first
 * one in the text is the one kept. isExpired and matches decide whether the cookie still applies
 * to a request. matches and touch refresh lastUsed.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class Cookie
{
private String comment;

private String commentUrl;

public String name;

public String domain;

public String nameValue;

public boolean expiresInvalid;

private long expires;

private long maxAge;

private String path;

private int port;

private long lastUsed;

private boolean secure;

private String version;

private Cookie(final String domain)
{
    nameValue = "";
    comment = "";
    commentUrl = "";
    this.domain = domain;
    // Long.MAX_VALUE in expires and maxAge means no limit, so isExpired stays false for either
    // until an attribute sets it.
    expires = Long.MAX_VALUE;
    maxAge = Long.MAX_VALUE;
    path = "/";
    port = -1;
    secure = false;
    version = "1";
    name = "";
    expiresInvalid = false;
    lastUsed = System.currentTimeMillis();
}

public static Cookie parse(final String text, final String host)
{
    String[] pairs;
    // A null split or an empty first pair means there is no name=value, so no cookie is made.
    if ((pairs = StringUtil.splitAll(text, ";")) == null)
        return null;
    if (StringUtil.isEmpty(pairs[0]))
        return null;
    final Cookie cookie;
    (cookie = new Cookie(host)).nameValue = pairs[0];
    // name keeps only the part before '='; nameValue keeps the full "name=value" pair.
    cookie.name = StringUtil.splitFirst(pairs[0], "=")[0];
    cookie.domain = host;
    for (int index = pairs.length - 1; index > 0;index--)
    {
        if (StringUtil.isEmpty(pairs[index]))
            continue;
        // A pair without '=', such as "secure", gives a null value, which is turned into "" below.
        // Attribute names are matched case-insensitively.
        final String[] fields=StringUtil.splitFirst(pairs[index],"=");
        fields[0]=fields[0].toLowerCase();
        if(fields[1]==null)
            fields[1]="";
        if (fields[0].equals("comment"))
            cookie.comment = fields[1];
        else if (fields[0].equals("commenturl"))
            cookie.commentUrl = fields[1];
        else if (fields[0].equals("domain"))
            {
                if(domainMatches(host, fields[1]) && (host.equals(fields[1]) || fields[1].indexOf('.', 1) > 0))
                cookie.domain = fields[1];
            }else if (fields[0].equals("expires"))
            {
                Date date = parseDate(fields[1]);
                
                if (date != null)
                    cookie.expires = date.getTime();
                else
                    cookie.expiresInvalid = true;
            }else if (fields[0].equals("max-age"))
            {
                long max;
                try
                {
                    max = Long.parseLong(fields[1]);
                }
                catch (final NumberFormatException x)
                {
                    continue;
                }
                // max-age is stored as an absolute time: "3600" read at time T gives T + 3,600,000
                // ms. An unparsable value skips the attribute.
                cookie.maxAge = System.currentTimeMillis() + max * 1000L;
            }
            else if (fields[0].equals("path"))
                cookie.path = fields[1];
            else if (fields[0].equals("port"))
            {
                try
                {
                    cookie.port = Integer.parseInt(fields[1]);
                }
                catch (final NumberFormatException x)
                {
                }
            }
            else if (fields[0].equals("secure"))
                cookie.secure = true;
            else if (fields[0].equals("version"))
                cookie.version = fields[1];
        
        
    }
    
    return cookie;
}

public static Cookie deserialize(final byte[] buffer)
{
    final Cookie cookie = new Cookie(null);
    final ByteArrayInputStream input = new ByteArrayInputStream(buffer);
    final DataInputStream data = new DataInputStream(input);
    try
    {
        cookie.lastUsed = data.readLong();
        cookie.nameValue = data.readUTF();
        // name is not stored; it is taken again from nameValue.
        cookie.name = StringUtil.splitFirst(cookie.nameValue, "=")[0];
        cookie.comment = data.readUTF();
        cookie.commentUrl = data.readUTF();
        cookie.domain = data.readUTF();
        cookie.expires = data.readLong();
        cookie.maxAge = data.readLong();
        cookie.path = data.readUTF();
        cookie.port = data.readInt();
        cookie.secure = data.readBoolean();
        cookie.version = data.readUTF();
    }
    catch (final IOException e)
    {
    }
    return cookie;
}

/**
 * Field order here is the storage format; change it together with deserialize. Only nameValue is
 * written, because name is derived from it again on read.
 */
public final byte[] serialize()
{
    final ByteArrayOutputStream output = new ByteArrayOutputStream();
    final DataOutputStream data = new DataOutputStream(output);
    try
    {
        data.writeLong(lastUsed);
        data.writeUTF(nameValue);
        data.writeUTF(comment);
        data.writeUTF(commentUrl);
        data.writeUTF(domain);
        data.writeLong(expires);
        data.writeLong(maxAge);
        data.writeUTF(path);
        data.writeInt(port);
        data.writeBoolean(secure);
        data.writeUTF(version);
        data.flush();
    }
    catch (final IOException x)
    {
    }
    return output.toByteArray();
}

public final String toString()
{  
    final String s="Cookie: "+nameValue+"\n"
+ " comment="+comment+"\n"
 + " commentUrl="+commentUrl+"\n"
 + " domain="+domain+"\n"
 + " expires="+StringUtil.formatDate(expires)+"\n"
 + " maxAge="+StringUtil.formatDate(maxAge)+"\n"
 + " path="+path+"\n"
 + " port="+port+"\n"
 + " secure="+secure+"\n"
 + " version="+version+"\n"
 + " last used="+StringUtil.formatDate(lastUsed)+"\n";
    return s;
}

/**
 * Skips a leading weekday, then reads day, month and year joined by the separator, then
 * hour:minute:second, all as GMT. Any parse failure returns null.
 */
private static Date parseDate(String text)
{
    String separator = " ";
    // Any '-' in the text means the day, month and year are joined by dashes instead of spaces.
    if (text.indexOf('-') != -1)
        separator = "-";
    int day = 0;
    int month = -1;
    int year = 0;
    int hour = 0;
    int minute = 0;
    int second = 0;
    
    try
    {
        int comma = text.indexOf(',');
        int space = text.indexOf(' ');
        String weekdayEnd = null;
        // The weekday ends at the comma if a comma comes before the first space, and otherwise at
        // the first space.
        if (comma < 0) 
            weekdayEnd = " ";
        else if (comma < space) 
            weekdayEnd = ",";
        else
            weekdayEnd = " ";
            String[] fields=StringUtil.splitFirst(text,weekdayEnd);           
            fields=StringUtil.splitFirst(fields[1],separator);
            day = Integer.parseInt(fields[0]);
            fields=StringUtil.splitFirst(fields[1],separator);
            // A numeric month is tried first. If it fails, month stays -1 and the name is looked
            // up.
            try
            {
                month = Integer.parseInt(fields[0]);
            }
            catch (Exception x)
            {
            }
            if (month == -1)
                month = parseMonth(fields[0]);
            if (month == -1)
                return null;
            fields=StringUtil.splitFirst(fields[1]," ");
            year = Integer.parseInt(fields[0]);
            // Two-digit years 70-99 are taken as 1970-1999 and the rest as 2000 or later, so "94"
            // becomes 1994 and "30" 2030.
            if (year < 100)
                year += year < 70 ? 2000 : 1900;
            fields=StringUtil.splitFirst(fields[1],":");
            hour = Integer.parseInt(fields[0]);
            fields=StringUtil.splitFirst(fields[1],":");
            minute = Integer.parseInt(fields[0]);
            fields=StringUtil.splitFirst(fields[1]," ");
            second = Integer.parseInt(fields[0]);
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Calendar months count from 0, so March (3) is stored as 2.
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, 0);
       
        return calendar.getTime();
    }
    catch (final Exception e)
    {
    }
    return null;
}

/**
 * Only the first three letters count, case-insensitively, so "September" and "SEP" both give 9. An
 * unknown month gives -1.
 */
private static int parseMonth(String text)
{
    text = text.toLowerCase();
    if (text.startsWith("jan"))
        return 1;
    if (text.startsWith("feb"))
        return 2;
    if (text.startsWith("mar"))
        return 3;
    if (text.startsWith("apr"))
        return 4;
    if (text.startsWith("may"))
        return 5;
    if (text.startsWith("jun"))
        return 6;
    if (text.startsWith("jul"))
        return 7;
    if (text.startsWith("aug"))
        return 8;
    if (text.startsWith("sep"))
        return 9;
    if (text.startsWith("oct"))
        return 10;
    if (text.startsWith("nov"))
        return 11;
    if (text.startsWith("dec"))
        return 12;
    return -1;
}

public final boolean isExpired()
{
    long time = System.currentTimeMillis();
    // The cookie has expired once the time is past expires, or has reached the absolute max-age
    // time.
    if (time > expires || time >= maxAge)
        return true;
    return false;
}

public final boolean matches(final String host, final String filepath, final boolean isHttps)
{
    if (!domainMatches(host, domain))
        return false;
  
    // A plain prefix test, so the default path "/" matches every path that starts with "/".
    if(!filepath.startsWith(path))return false;
    if (secure && !isHttps)return false;
 
    // lastUsed changes only when every check passes.
    lastUsed = System.currentTimeMillis();
    return true;
}

public final void touch()
{
    lastUsed = System.currentTimeMillis();
}

private static boolean domainMatches(final String host, String domain)
{
    if (domain.startsWith("."))
        domain = domain.substring(1);
    // A leading dot is ignored. The host must equal the domain or end with "." plus the domain, so
    // a.example.com matches example.com but notexample.com does not.
    return host.equals(domain) || host.endsWith("." + domain);
}
}
