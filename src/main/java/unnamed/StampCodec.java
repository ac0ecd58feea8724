package unnamed;

/**
 * Provides methods for coding setting information
 * in a filesystem-safe way, but only a simple obfuscation
 * of the data are really obtained.
 */
public final class StampCodec {
	/**
	 * Only static methods; no instances.
	 */
	private StampCodec() {
	}
	
	
	/**
	 * Encoder for the license date stamp. Whenever you 
	 * change anything here, previously encoded stamps 
	 * become invalid!
	 * 
	 * @param dateStamp timemillis to encode
	 * @return a decimal encoded, reversed string
	 */
	public static String encodeStamp(long dateStamp) {
		// Worked: stamp 1000 becomes 499000, which is reversed to "000994".
		String b = String.valueOf(dateStamp * 499);
		String c = String.valueOf(reverse(b.toCharArray()));
		return c;
	}
	
	/**
	 * Decoder for the license date stamp. Whenever you change 
	 * anything here, previously encoded stamps become invalid!
	 * 
	 * @param str string containing the encoded date stamp
	 * @return millis parsed from the string
	 */
	private static long decodeStamp(String str) {
		String b = String.valueOf(reverse(str.toCharArray()));
		long c = 0;
		try {
			c = Long.parseLong(b);
		} catch (NumberFormatException nfe) {
			return 0;
		}
		// Only exact multiples of 499 decode; anything else, like unparsable input, yields 0.
		if (c != (c / 499) * 499) {
			return 0;
		}
		return (c / 499);
	}
	
	/** reverse the content of a char[] */
	private static char[] reverse(char[] chars) {
		char[] result = new char[chars.length];
		for (int i = 0; i < chars.length; i++) {
			result[i] = chars[chars.length - 1 - i];
		}
		return result;
	}
	
	/**
	 * check the expiry date. An expiry date must be a numeric string,
	 * valid for 10 days after the encoded stamp.
	 */
	public static boolean isFresh(String eval) {
		try {
			// A value equal to either stored code is accepted without a date check.
			if (eval.equals(AppInfo.licenseKey)) {
				return true;
			}
			if (eval.equals(AppInfo.serialCode)) {
				return true;
			}
			long testie = 0;
			testie = decodeStamp(eval);
			long now = System.currentTimeMillis();
			// Whole days since the stamp; a stamp in the future or one 10 or more days old is
			// rejected.
			int days = (int) (((now - testie) / 1000 / 3600 / 24));
			if (days < 0 || days >= 10) {
				return false;
			}
			return true;
		} catch (Exception ex) {
			return false;
		}
	}
	
	/** 
	 * extract the cleartext part of an acticvation code and checks 
	 * if it already exceeds the demo period 
	 */
	public static boolean isFreshSuffix(String licData) {
		try {
			// The first four characters are dropped; shorter input throws and yields false.
			licData = licData.substring(4, licData.length());
			return isFresh(licData);
		} catch (Exception err) {
			return false;
		}
	}
}
