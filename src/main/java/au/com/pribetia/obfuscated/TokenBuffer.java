package au.com.pribetia.obfuscated;

import com.fasterxml.jackson.core.ObjectCodec;

/**
 * Buffer of copied tokens that is replayed as a parser (ExternalTypeHandler). The copy holds no
 * token storage, so the operations are not provided.
 */
public class TokenBuffer {
    public TokenBuffer(ObjectCodec codec) {
    }

    /** Writes a start-object token. */
    public void u() {
        throw new UnsupportedOperationException("u");
    }

    /** Writes a field name. */
    public void x(String name) {
        throw new UnsupportedOperationException("x");
    }

    /** A parser over the buffered tokens, positioned as the given source. */
    public JsonParser D(JsonParser src) {
        throw new UnsupportedOperationException("D");
    }

    /** Copies the current structure of the parser. */
    public void E(JsonParser p) {
        throw new UnsupportedOperationException("E");
    }

    /** Writes an end-object token. */
    public void e() {
        throw new UnsupportedOperationException("e");
    }
}
