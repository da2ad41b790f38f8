package au.com.pribetia.obfuscated;

import com.fasterxml.jackson.core.util.BufferRecycler;

/**
 * Per-parse context: the recycled buffers, the input source and whether the parser owns it.
 */
public class IoContext {
    public IoContext(BufferRecycler bufferRecycler, Object sourceRef, boolean resourceManaged) {
    }
}
