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

	@Override
	public JsonParser E() {
		delegate.E();
		return this;
	}

	@Override
	public void b() {
		delegate.b();
	}

	@Override
	public BigInteger c() { return delegate.c(); }

	@Override
	public byte[] d(Base64Variant b64variant) throws JsonParseException {
		return delegate.d(b64variant);
	}

	@Override
	public byte e() throws JsonParseException { return delegate.e(); }

	@Override
	public ObjectCodec f() { return delegate.f(); }

	@Override
	public JsonLocation g() { return delegate.g(); }

	@Override
	public String h() { return delegate.h(); }

	@Override
	public JsonToken i() {
		return delegate.i();
	}

	@Override
	public BigDecimal j() { return delegate.j(); }

	@Override
	public double k() { return delegate.k(); }

	@Override
	public Object l() { return delegate.l(); }

	@Override
	public float m() { return delegate.m(); }

	@Override
	public int n() { return delegate.n(); }

	@Override
	public long o() { return delegate.o(); }

	@Override
	public int p() { return delegate.p(); }

	@Override
	public Number q() { return delegate.q(); }

	@Override
	public short r() throws JsonParseException { return delegate.r(); }

	@Override
	public String s() { return delegate.s(); }

	@Override
	public char[] t() { return delegate.t(); }

	@Override
	public int u() { return delegate.u(); }

	@Override
	public int v() { return delegate.v(); }

	@Override
	public JsonLocation w() {
		return delegate.w();
	}
}
