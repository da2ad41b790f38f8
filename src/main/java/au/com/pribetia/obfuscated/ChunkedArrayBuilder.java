package au.com.pribetia.obfuscated;

import java.lang.reflect.Array;

/**
 * Builds arrays of a length not known in advance, by collecting
 * values in a chain of chunks.
 */
public final class ChunkedArrayBuilder {
    public Object[] buffer;
    public int size;

    public Chunk head, tail;

    public ChunkedArrayBuilder() {
    }

    /**
     * Method called to store a full chunk, in response to "current chunk"
     * being too small to hold all contents. Returns a newly allocated
     * buffer for the following values.
     *
     * @param values Intermediate buffer of values stored to this point
     * @return "Skeletal" buffer of values size as needed for more values.
     */
    public Object[] addChunk(final Object[] values) {
        Chunk n = new Chunk(values);
        if (head == null) {
            head = tail = n;
        } else {
            // A non-null tail.next means the chain is inconsistent, so it fails instead of
            // dropping chunks.
            if (tail.next != null) {
                throw new IllegalStateException();
            }
            tail.next = n;
            tail = n;
        }
        int nsize = values.length;
        // size counts only full chunks; the pending buffer is added in toTypedArray.
        size += nsize;
        // let's grow exponentially, to a point
        int newSize = nsize < CHUNK_SIZE ? (nsize + nsize) : nsize + (nsize >> 2);
        return new Object[newSize];
    }

    /**
     * Method called when all content has been added, and we need
     * "normal" Java array.
     *
     * @param values     Remaining collected values.
     * @param valuesLen    Length of values buffer to copy
     * @param elementType Type of elements to use for contents
     */
    @SuppressWarnings("unchecked")
    public <T> T[] toTypedArray(Object[] values, int valuesLen, Class<T> elementType) {
        int totalSize = size + valuesLen;
        T[] result = (T[]) Array.newInstance(elementType, totalSize);
        copyInto(result, totalSize, values, valuesLen);
        // now, clear contents (do NOT clean up buffer though); to prevent
        // GC from having to trace back to old buffers

        // but first, keep the last chunk as the buffer to reuse
        if (tail != null) {
            // The last chunk is kept as the next buffer while the chain is released.
            buffer = tail.data;
        }
        tail = null;
        head = null;
        size = 0;
        return result;
    }

    /**
     * Resets the builder and returns a buffer to start collecting values into.
     */
    public Object[] resetAndStart() {
        // the last chunk becomes the buffer to reuse
        if (tail != null) {
            buffer = tail.data;
        }
        // and then we can release chunks
        tail = null;
        head = null;
        size = 0;

        // When no chunk was kept, collecting starts in a fresh 12-slot buffer.
        return (buffer == null) ? new Object[12] : buffer;
    }

    public final void copyInto(Object result, int size, Object[] values, int valuesLen) {
        int outOffset = 0;
        Chunk currChunk = head;

        while (currChunk != null) {
            Object[] curr = currChunk.data;
            int len = curr.length;
            // Each chunk is copied whole, so chunks must be completely filled.
            System.arraycopy(curr, 0, result, outOffset, len);
            outOffset += len;
            currChunk = currChunk.next;
        }
        System.arraycopy(values, 0, result, outOffset, valuesLen);
        outOffset += valuesLen;
        // A mismatch between expected and copied counts throws rather than returning a partly
        // filled array.
        if (outOffset != size) {
            throw new IllegalStateException("Should have gotten " + size + " entries, got " + outOffset);
        }
    }

    public static final class Chunk {
        public final Object[] data;
        public Chunk next;
        public Chunk(Object[] dataToSet) {
            data = dataToSet;
        }
    }

    private static final int CHUNK_SIZE = 1<<14;
}
