/*
 * Writes a line of text to standard output.
 */
package unnamed;

public final class Log {
    
    private Log() { }
    
    public static void print(String text) {
	System.out.println(text);
    }

}
