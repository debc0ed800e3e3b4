/*
 * An abstract body made of a length and an okio source. The create factories wrap either a source
 * or a byte array. byteStream and close both go through source(), so a subclass supplies only the
 * two abstract methods.
 */
package d;

import okhttp3.MediaType;
import okhttp3.internal.Util;
import okio.Buffer;
import okio.BufferedSource;

import java.io.Closeable;
import java.io.InputStream;

/**
 * Streaming data body.
 *
 */
public abstract class ResponseBody implements Closeable {
    /** Returns the length of this body. */
    public abstract long contentLength();

    /**
     * For bodies from create, every call returns the same source object.
     */
    public abstract BufferedSource source();

    /** Returns a new body that reads {@code contentLength} bytes from {@code content}. */
    public static ResponseBody create(MediaType contentType, final long contentLength, final BufferedSource content) {
        // Fails at creation rather than on first read.
        if (content == null) throw new NullPointerException("source == null");
        // The length is reported as given and is never checked against what the source holds.
        return new ResponseBody() {
            @Override public long contentLength() {
                return contentLength;
            }

            @Override public BufferedSource source() {
                return content;
            }
        };
    }

    /** Returns a new body that transmits {@code content}. */
    public static ResponseBody create(MediaType contentType, byte[] content) {
        Buffer buffer = new Buffer();
        // The array's bytes are written into an okio Buffer up front, so later changes to the
        // array do not reach the body.
        buffer.write(content);
        // The reported length is the array length, e.g. 12 for a 12-byte array.
        return create(contentType, content.length, buffer);
    }

    /**
     * Reads from source(), so for created bodies the stream and the source share one read
     * position.
     */
    public final InputStream byteStream() {
        return source().inputStream();
    }

    /**
     * closeQuietly swallows any exception from closing, so close never throws.
     */
    @Override
    public void close() {
        // Closing the body closes its source, which also ends any stream from byteStream.
        Util.closeQuietly(source());
    }
}
