package au.com.pribetia.obfuscated;

import com.fasterxml.jackson.core.ObjectCodec;

/**
 * Buffer of copied tokens that is replayed as a parser (ExternalTypeHandler). The copy holds no
 * token storage, so the operations are not provided.
 */
public class TokenBuffer {
    public TokenBuffer(ObjectCodec codec) {
    }

    /** Writes a start-array token. */
    public void writeStartArray() {
        throw new UnsupportedOperationException("writeStartArray");
    }

    /** Writes a string value. */
    public void writeString(String text) {
        throw new UnsupportedOperationException("writeString");
    }

    /** A parser over the buffered tokens, positioned as the given source. */
    public JsonParser asParser(JsonParser src) {
        throw new UnsupportedOperationException("asParser");
    }

    /** Copies the current structure of the parser. */
    public void copyCurrentStructure(JsonParser p) {
        throw new UnsupportedOperationException("copyCurrentStructure");
    }

    /** Writes an end-array token. */
    public void writeEndArray() {
        throw new UnsupportedOperationException("writeEndArray");
    }
}
