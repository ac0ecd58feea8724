package unnamed;

import java.util.Vector;

/**
 * Last in, first out; pop and peek give null when the stack is empty.
 */
public final class ObjectStack {

    private final Vector items = new Vector();

    public void push(Object o) {
        items.addElement(o);
    }

    public Object pop() {
        if (items.isEmpty()) {
            return null;
        }
        // The top is the last element, so push and pop only ever touch the end of the vector.
        Object o = items.lastElement();
        items.removeElementAt(items.size() - 1);
        return o;
    }

    public Object peek() {
        return items.isEmpty() ? null : items.lastElement();
    }
}
