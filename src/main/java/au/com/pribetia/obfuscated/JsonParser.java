package au.com.pribetia.obfuscated;

import com.fasterxml.jackson.core.Base64Variant;
import com.fasterxml.jackson.core.JsonLocation;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.ObjectCodec;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Token reader of the JSON-internals copy. getNumberType gives the number type as an int.
 */
public abstract class JsonParser {
    /**
     * Skips the nested contents of the current start token and returns this parser.
     */
    public abstract JsonParser skipChildren();

    public abstract void clearCurrentToken();

    public abstract BigInteger getBigIntegerValue();

    /**
     * Decodes binary data from the current token using the given Base64 variant.
     */
    public abstract byte[] getBinaryValue(Base64Variant b64variant) throws JsonParseException;

    /**
     * The byte and short getters declare JsonParseException, for a number outside their range.
     */
    public abstract byte getByteValue() throws JsonParseException;

    public abstract ObjectCodec getCodec();

    public abstract JsonLocation getCurrentLocation();

    public abstract String getCurrentName();

    public abstract JsonToken getCurrentToken();

    public abstract BigDecimal getDecimalValue();

    public abstract double getDoubleValue();

    public abstract Object getEmbeddedObject();

    public abstract float getFloatValue();

    public abstract int getIntValue();

    public abstract long getLongValue();

    /**
     * The number type is an int code here, not an enum.
     */
    public abstract int getNumberType();

    public abstract Number getNumberValue();

    public abstract short getShortValue() throws JsonParseException;

    public abstract String getText();

    /**
     * The returned buffer holds the text only from getTextOffset, for getTextLength chars; it is
     * not a string of its own.
     */
    public abstract char[] getTextCharacters();

    public abstract int getTextLength();

    public abstract int getTextOffset();

    public abstract JsonLocation getTokenLocation();

    /**
     * Advances to the next token. DelegatingParser does not forward it; the copy holds no
     * tokenizer, so the base does not provide it.
     */
    public JsonToken nextToken() {
        throw new UnsupportedOperationException("nextToken");
    }
}
