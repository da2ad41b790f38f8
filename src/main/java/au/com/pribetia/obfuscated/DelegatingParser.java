/*
 * Wraps another JsonParser and forwards each overridden call to it, so a subclass can change a few
 * methods and keep the delegate's behaviour for the rest. Only the methods overridden here are
 * forwarded; any other JsonParser method is not passed to the delegate.
 */
package au.com.pribetia.obfuscated;

import com.fasterxml.jackson.core.Base64Variant;
import com.fasterxml.jackson.core.JsonLocation;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.ObjectCodec;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Simple {@link JsonParser} wrapper that forwards all methods to contained
 * delegate.
 */
public class DelegatingParser extends JsonParser
{
	/**
	 * Delegate object that method calls are delegated to.
	 */
	public JsonParser delegate;

	/**
	 * @param delegate Underlying parser to delegate calls to
	 */
	public DelegatingParser(JsonParser delegate) { this.delegate = delegate; }

	/**
	 * Returns this wrapper instead of the delegate's return value, so chained calls stay on the
	 * wrapper.
	 */
	@Override
	public JsonParser skipChildren() {
		delegate.skipChildren();
		return this;
	}

	/**
	 * Acts on the delegate's state; the wrapper keeps no token of its own.
	 */
	@Override
	public void clearCurrentToken() {
		delegate.clearCurrentToken();
	}

	@Override
	public BigInteger getBigIntegerValue() { return delegate.getBigIntegerValue(); }

	/**
	 * The base64 variant is passed through unchanged, and decoding errors surface as the
	 * delegate's JsonParseException.
	 */
	@Override
	public byte[] getBinaryValue(Base64Variant b64variant) throws JsonParseException {
		return delegate.getBinaryValue(b64variant);
	}

	@Override
	public byte getByteValue() throws JsonParseException { return delegate.getByteValue(); }

	@Override
	public ObjectCodec getCodec() { return delegate.getCodec(); }

	@Override
	public JsonLocation getCurrentLocation() { return delegate.getCurrentLocation(); }

	@Override
	public String getCurrentName() { return delegate.getCurrentName(); }

	/**
	 * Token, name and location queries all read the delegate, so the wrapper always reports the
	 * delegate's current position in the stream.
	 */
	@Override
	public JsonToken getCurrentToken() {
		return delegate.getCurrentToken();
	}

	@Override
	public BigDecimal getDecimalValue() { return delegate.getDecimalValue(); }

	@Override
	public double getDoubleValue() { return delegate.getDoubleValue(); }

	@Override
	public Object getEmbeddedObject() { return delegate.getEmbeddedObject(); }

	@Override
	public float getFloatValue() { return delegate.getFloatValue(); }

	@Override
	public int getIntValue() { return delegate.getIntValue(); }

	@Override
	public long getLongValue() { return delegate.getLongValue(); }

	@Override
	public int getNumberType() { return delegate.getNumberType(); }

	@Override
	public Number getNumberValue() { return delegate.getNumberValue(); }

	@Override
	public short getShortValue() throws JsonParseException { return delegate.getShortValue(); }

	@Override
	public String getText() { return delegate.getText(); }

	/**
	 * Returns the delegate's buffer; the offset and length that go with it must be read from the
	 * same delegate before it advances, or the range no longer matches the text.
	 */
	@Override
	public char[] getTextCharacters() { return delegate.getTextCharacters(); }

	@Override
	public int getTextLength() { return delegate.getTextLength(); }

	@Override
	public int getTextOffset() { return delegate.getTextOffset(); }

	@Override
	public JsonLocation getTokenLocation() {
		return delegate.getTokenLocation();
	}
}
