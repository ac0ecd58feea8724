package unnamed;

/**
 * Exception for form handling that carries a numeric code alongside the message.
 */
public final class FormException extends Exception {
    public int code;

    public FormException(int code, String msg) {
        super(msg);
        this.code = code;
    }
}
