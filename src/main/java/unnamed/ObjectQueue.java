/*
 * A thread-safe FIFO queue on a growable ring buffer: push adds at the tail, pop removes from the
 * head or returns null when empty, and take blocks until an item is there.
 */
package unnamed;

public final class ObjectQueue {
    private Object[] items;
    private int capacity;
    private int head;
    private int tail;
    private int count;

    public ObjectQueue() {
        this.capacity = 16;
        this.items = new Object[this.capacity];
        this.head = 0;
        this.tail = 0;
        this.count = 0;
    }

    public final void push(final Object item) {
        synchronized (this) {
            this.items[this.tail] = item;
            ++this.count;
            ++this.tail;
            if (this.tail >= this.capacity) {
                this.tail = 0;
            }
            // Full: double the ring buffer, moving the head part to the end
            if (this.count >= this.capacity) {
                final Object[] newItems = new Object[this.capacity * 2];
                System.arraycopy(this.items, 0, newItems, 0, this.tail);
                System.arraycopy(this.items, this.tail, newItems, this.tail + this.capacity, this.capacity - this.tail);
                this.items = newItems;
                this.head += this.capacity;
                this.capacity *= 2;
            }
            // Wakes one thread waiting in take.
            this.notify();
        }
    }

    public final Object pop() {
        Object result = null;
        synchronized (this) {
            if (this.count > 0) {
                result = this.items[this.head];
                this.items[this.head] = null;
                ++this.head;
                if (this.head >= this.capacity) {
                    this.head = 0;
                }
                --this.count;
            }
        }
        return result;
    }

    public final int getSize() {
        synchronized (this) {
            return this.count;
        }
    }

    public final Object take() {
        Object result = null;
        synchronized (this) {
            try {
                // An interrupt ends the wait through the catch, and pop then returns null if the
                // queue is still empty.
                while (this.count <= 0) {
                    this.wait();
                }
            }
            catch (Exception iex) {}
            result = this.pop();
        }
        return result;
    }
}
