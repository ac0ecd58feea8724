package unnamed;

import java.io.IOException;

/**
 * Base class for objects that
 * can be serialized into a
 * RecordStore.
 */
public abstract class ByteEncodable {
    /**
     * The record's ID in the store; -1 means the object has no record yet.
     */
    public int recordId = -1;

    /**
     * Store the object as bytes
     * @return the serialized object
     * @throws java.io.IOException
     */
    public abstract byte[] serialize() throws IOException;
}
