package au.com.pribetia.obfuscated;

import com.fasterxml.jackson.core.io.IOContext;

/**
 * Parser source over a byte range. The copy holds no tokenizer, so createParser is not provided.
 */
public class ByteArrayParser {
    public ByteArrayParser(IOContext ctxt, byte[] input, int start, int end) {
    }

    public JsonParser createParser(int features, DecodeContext context, IntArrayHashMap names,
                                   ParserConfig config) {
        // Throws for any arguments, so no parser is ever created here.
        throw new UnsupportedOperationException("createParser");
    }
}
