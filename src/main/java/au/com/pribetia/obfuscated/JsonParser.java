package au.com.pribetia.obfuscated;

import com.fasterxml.jackson.core.Base64Variant;
import com.fasterxml.jackson.core.JsonLocation;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.ObjectCodec;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Token reader of the JSON-internals copy, under the short member names its callers use
 * (E skips the children of the current token, f gives the codec, s the text, C the next token).
 */
public abstract class JsonParser {
    public abstract JsonParser E();

    public abstract void b();

    public abstract BigInteger c();

    public abstract byte[] d(Base64Variant b64variant) throws JsonParseException;

    public abstract byte e() throws JsonParseException;

    public abstract ObjectCodec f();

    public abstract JsonLocation g();

    public abstract String h();

    public abstract JsonToken i();

    public abstract BigDecimal j();

    public abstract double k();

    public abstract Object l();

    public abstract float m();

    public abstract int n();

    public abstract long o();

    public abstract int p();

    public abstract Number q();

    public abstract short r() throws JsonParseException;

    public abstract String s();

    public abstract char[] t();

    public abstract int u();

    public abstract int v();

    public abstract JsonLocation w();

    /**
     * Advances to the next token. DelegatingParser does not forward it; the copy holds no
     * tokenizer, so the base does not provide it.
     */
    public JsonToken C() {
        throw new UnsupportedOperationException("C");
    }
}
