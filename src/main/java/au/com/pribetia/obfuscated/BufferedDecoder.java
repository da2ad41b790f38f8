/*
 * Builds JSON parsers over byte arrays. Each parser gets an IOContext whose buffers come from a
 * per-thread BufferRecycler held through a SoftReference, so repeated decodes on one thread reuse
 * the same buffers until memory pressure clears them.
 */
package au.com.pribetia.obfuscated;

import com.fasterxml.jackson.core.io.IOContext;
import com.fasterxml.jackson.core.util.BufferRecycler;

import java.lang.ref.SoftReference;

public class BufferedDecoder {
  public static final int DEFAULT_FEATURES = JsonFeatureDefaults.getFeatureMask();

  // Mask of all generator features that are enabled by default
  public static final int FEATURE_MASK;
  static {
    // ORs together the mask of each generator feature that is enabled by default; for example,
    // features with masks 1 and 4 give 5.
    int mask = 0;
    for (JsonGenerator.Feature f : JsonGenerator.Feature.values()) {
      if (f.enabledByDefault) {
        mask |= f.mask;
      }
    }
    FEATURE_MASK = mask;
  }

  public DecodeContext context;
  public int features;
  public int enabledFeatures;

  public ParserConfig parserConfig;
  public IntArrayHashMap stringCache;

  public static final ThreadLocal<SoftReference<BufferRecycler>> bufferCache = new ThreadLocal<>();

  /*
   * Creates an IOContext, reusing the calling thread's BufferRecycler when it is still reachable.
   */
  public IOContext newContext(Object sourceRef, boolean resourceManaged) {
    SoftReference<BufferRecycler> ref = bufferCache.get();
    BufferRecycler buffers = (ref != null) ? ref.get() : null;

    // No recycler is cached, or the soft reference has been cleared: a new one is made and cached
    // for the current thread only.
    if (buffers == null) {
      buffers = new BufferRecycler();
      BufferedDecoder.bufferCache.set(new SoftReference(buffers));
    }
    return new IOContext(buffers, sourceRef, resourceManaged);
  }

  public BufferedDecoder(DecodeContext context) {
    ParserConfig parserConfig = ParserConfig.ROOT;
    this.parserConfig = new ParserConfig(null, true, true, parserConfig.defaultCharset, parserConfig.configErrorParser, parserConfig.augmentedErrors);
    // The same cache is passed to every parser this instance creates.
    stringCache = new IntArrayHashMap(64, true);
    features = DEFAULT_FEATURES;
    enabledFeatures = FEATURE_MASK;
    this.context = context;
  }

  public JsonParser decode(byte[] bytes) {
    // bytes must be non-null, and the whole array, from index 0 to its length, is parsed.
    IOContext ctxt = newContext(bytes, true);
    ByteArrayParser p = new ByteArrayParser(ctxt, bytes, 0, bytes.length);
    return p.createParser(features, context, stringCache, parserConfig);
  }
}
