package unnamed;

import java.io.IOException;

/**
 * Base class for objects that
 * can be serialized into a
 * RecordStore.
 */
public abstract class ByteEncodable {
    /**
     * -1 means no version has been set.
     */
    public int version = -1;

    /**
     * Store the object as bytes
     * @return the serialized object
     * @throws java.io.IOException
     */
    public abstract byte[] serialize() throws IOException;
}
