package au.com.pribetia.obfuscated;

/**
 * Parser source over a byte range. The copy holds no tokenizer, so createParser is not provided.
 */
public class ByteArrayParser {
    public ByteArrayParser(IoContext ctxt, byte[] input, int start, int end) {
    }

    public JsonParser createParser(int features, DecodeContext context, IntArrayHashMap names,
                                   ParserConfig config) {
        throw new UnsupportedOperationException("createParser");
    }
}
