package unnamed;

import javax.microedition.io.file.FileConnection;

/**
 * An HttpLoader over a local file (JSR-75 FileConnection): the stream and length of the file,
 * the content type from its extension and its "file://" URL as the current address.
 */
public class FileSource extends HttpLoader {

    private FileConnection file;

    private String contentType;

    public FileSource(Object fileConnection) {
        // Anything other than a FileConnection throws ClassCastException here.
        this.file = (FileConnection) fileConnection;
    }

    /** Opens the file; the URL, range and charset are those of the file itself. */
    public boolean open(String url, int rangeStart, String charset) {
        cancelled = false;
        try {
            close();
            // The name is lowered first, so "PAGE.HTM" also maps to text/html.
            contentType = typeOf(file.getName().toLowerCase());
            contentLength = (int) file.fileSize();
            // The whole file is read from its start, so rangeStart is not applied and dataLength
            // equals contentLength.
            dataLength = contentLength;
            inputStream = file.openInputStream();
            return true;
        } catch (Exception ex) {
            // Any failure, including a SecurityException when reading is denied, reports false.
            return false;
        }
    }

    /**
     * Names with no listed extension map to application/octet-stream.
     */
    private static String typeOf(String name) {
        if (name.endsWith(".html") || name.endsWith(".htm")) {
            return "text/html";
        } else if (name.endsWith(".txt")) {
            return "text/plain";
        } else if (name.endsWith(".png")) {
            return "image/png";
        } else if (name.endsWith(".gif")) {
            return "image/gif";
        } else if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        return "application/octet-stream";
    }

    public String getProtocolPrefix() {
        return "file://";
    }

    public String getCurrentUrl() {
        return file.getURL();
    }

    public String getContentType() {
        return contentType;
    }
}
