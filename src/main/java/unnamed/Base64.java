package unnamed;

/**
 * Encodes bytes as Base64 text, optionally broken into lines of at most lineLength characters.
 */
public final class Base64 {

    public char plusChar;
    public char slashChar;
    public char padChar;
    public char[] alphabet;
	
    private String lineSeparator;
    private int lineLength;

    // Static decode/encode tables.
    private static int [] decodeTable;
    /**
     * Both tables are static and filled only while encodeTable is null, so the plus, slash and pad
     * characters of the first instance fix them for every later instance.
     */
    private static char[] encodeTable;

    private void initTables() {
        if (encodeTable == null) {
            encodeTable = new char[64];
            // decodeTable is indexed by char value, so plusChar, slashChar and padChar must all be
            // below 256.
            decodeTable = new int [256];

            // Fill the encode table.
            int idx = 0;
            int i = 0;
            for(i=0; i<=25; i++) encodeTable[idx++] = (char) ('A' + i);
            for(i=0; i<=25; i++) encodeTable[idx++] = (char) ('a' + i);
            for(i=0; i<=9; i++) encodeTable[idx++] = (char) ('0' + i);
            encodeTable[idx++] = plusChar;
            encodeTable[idx++] = slashChar;

            // Fill the decode table:
            // First prefill with the 'not in the alphabet' marker ...
            for (idx=0; idx<256; idx++) decodeTable[idx] = -1;

            // ... then fill in the valid characters and mark the padChar
            // with a special marker ...
            for (idx=0; idx< 64; idx++) decodeTable[encodeTable[idx]] = idx;
            // Markers: -1 means not in the alphabet, -2 means padding.
            decodeTable[padChar] = -2;
        }

        // alphabet refers to the shared static table itself, so writing into it changes encoding
        // for every instance.
        alphabet = encodeTable;
    }


    /**
     * Create a new Base64 object using the default alphabet. Set the maximum
     * line length to 72 characters. 
     */
    public Base64() {
        lineSeparator = System.getProperty("line.separator");
        // 72 is a multiple of 4, so each full line holds exactly 18 four-character groups.
        lineLength = 72;
        plusChar = '+';
        slashChar = '/';
        padChar = '=';
        initTables();
    }

    /**
     * Output is 4 characters per started 3-byte group, plus separators between lines; 5 bytes give
     * 8 characters, the last one padding.
     */
    private String encodeBytes(byte[] i) {

        // Count of number of bytes in full (3 byte chunks)
        int fullChunks = i.length / 3;
        // Count of bytes in last partial chunk (0 byte, 1 byte, or 2 bytes)
        int partialChunksize = i.length - (fullChunks * 3);

        //Calc the number of lines required (if any)
        int num_lines;
        if(lineLength == 0) { // A zero lineLength means no line breaks
            num_lines = 0;
        } else {
            //Calc number of lines in whole output. int truncation works
            //for us as we have to round down (omitting the last, partial
            //line - which we dont support as we just feed the enc algo
            //with intact blocks of 3 bytes - so we always create whole
            //chunks of 4 byte output)
            num_lines = (4 * ((i.length + 2) / 3) + lineLength - 1 ) / lineLength - 1;
        }

        int encodedLength = 4 * ((i.length + 2) / 3);
        if (num_lines > 0) {
            encodedLength += num_lines * lineSeparator.length();
        }
        StringBuffer sb = new StringBuffer(encodedLength);
        int lineLengthCount = 0;

        // Convert full chunks to 4 byte output
        int start;
        int end = fullChunks * 3;

        for (start = 0; start < end; start += 3) {
            // Encode the 3 input bytes
            // Convert the 3 bytes to an 24 bit int
            int i3 = (((i [ start + 0 ] & 0xff) << 8 |
                       (i [ start + 1 ] & 0xff)) << 8 |
                      (i [ start + 2 ] & 0xff));
            // Split it into 4 bytes
            int b4 = i3 & 0x3f;
            // b1 holds the top 6 bits and b4 the lowest; "Man" (0x4D616E) splits into 19, 22, 5,
            // 46, which is "TWFu".
            int b3 = (i3 >>>= 6) & 0x3f;
            int b2 = (i3 >>>= 6) & 0x3f;
            int b1 = (i3 >>>= 6) & 0x3f;

            // Update line length count and check for the need for a
            // line break
            lineLengthCount += 4;
            // A break goes before a group that would overflow the line, so output never ends with
            // a separator; with lineLength 0 this only resets the count.
            if(lineLengthCount > lineLength) {
                // Add a line break if we are creating them
                if(lineLength != 0) sb.append(lineSeparator);

                // Reset the line length count to length of the current bit
                lineLengthCount = 4;
            }

            // Encode the 4 resulting bytes into the output StringBuffer
			for (byte b : new byte[]{ (byte) b1, (byte) b2, (byte) b3, (byte) b4 }) {
                // Each value is 0 to 63, so the byte cast stays non-negative as an index.
                sb.append(alphabet[b]);
			}
        }

        // Convert any partial chunk
        switch (partialChunksize) {

		// One leftover byte fills only 8 of 12 bits, so it gives two characters and two pads.
		case 1 : 
			{
				// Create a one-full-chunk byte array containing the
				// data form the single partial chunk byte.
				byte d1 = i[ end ];
				byte d2 = 0;
				byte d3 = 0;
				byte[] dd = new byte[]{ d1, d2, d3 };

				// Update line length count and check for the need for a
				// line break
				lineLengthCount += 4;
				// No count reset is needed here because this is always the last group.
				if(lineLengthCount > lineLength && lineLength != 0) {
					// Add a line break
					sb.append(lineSeparator);
				}

				final int endChars = 2;
				// The recursive call gets exactly 3 bytes, so it takes no partial branch and
				// recurses no further; the two zero bytes only affect characters after the first
				// two.
				sb.append(encodeBytes(dd).substring(0, endChars));
				// Rekursiv alles so aufrufen mit dem 1 Byte Array + \0\0 zur
				// Verfuegungstellen)
				// Aber: nur die ersten zwei Zeichen verarbeiten ...
				sb.append(padChar);
				sb.append(padChar);
				break;	
			}
		// Two leftover bytes fill 16 of 18 bits, so they give three characters and one pad.
		case 2 : 
			{
				// Create a one-full-chunk byte array containing the
				// data form the two partial chunk bytes.
				byte d1 = i[ end ];
				byte d2 = i[ end + 1 ];
				byte d3 = 0;
				byte[] dd = new byte[]{ d1, d2, d3 };

				// Update line length count and check for the need for a
				// line break
				lineLengthCount += 4;
				if(lineLengthCount > lineLength && lineLength != 0) {
					// Add a line break
					sb.append(lineSeparator);
				}

				//Rekursiv alles so aufrufen mit dem 2 Byte Array + \0 zur
				// Verfuegungstellen)
				// Aber: nur die ersten drei Zeichen verarbeiten ...
				sb.append(encodeBytes(dd).substring(0,3));
				sb.append(padChar);
				break;

			}
        }
        // Only reports the mismatch; the encoded text is still returned.
        if (encodedLength != sb.length()) {
            System.out.println("oops: minor program flaw: output length mis-estimated");
            System.out.println("estimate:" + encodedLength);
            System.out.println("actual:" + sb.length());
        } // end oops

        return(sb.toString());
    }

    // ----------------------------------------------------------
    /**
     * Translates the supplied string to Base64.
     *
     * @param str string to be encode.
     * @return a string containing ASCII Base64 character data.
     */
    public static String encodeString(String str) {
        Base64 base64 = new Base64();
        // one line: the result goes into an HTTP header
        base64.lineLength = 0;
        // getBytes uses the platform default charset, so non-ASCII input encodes differently on
        // different devices.
        return base64.encodeBytes(str.getBytes());
    }

}
