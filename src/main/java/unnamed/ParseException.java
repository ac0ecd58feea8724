package unnamed;

/**
 * Stops the parse of a page, with a code that says how the load is retried: 0 when the page
 * named another encoding, 1 when its data ended early.
 */
public final class ParseException extends Exception {
    /**
     * Public so the code that catches this can choose the retry.
     */
    public int code;

    public ParseException(int code, String msg) {
        super(msg);
        this.code = code;
    }
}
