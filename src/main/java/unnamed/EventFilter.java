package unnamed;

/**
 * Interface for comparing and classifying KeyEvent objects.
 */
public interface EventFilter {

    boolean accept(KeyEvent event);

    boolean reject(KeyEvent event);

    boolean matches(KeyEvent event);
}
