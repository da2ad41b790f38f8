/*
 * Keeps a lookup from Java type to value handler, filled in the constructor with the standard
 * handlers, each keyed by the class it declares it handles.
 */
package au.com.pribetia.obfuscated;

import java.util.HashMap;

public class HandlerRegistry
{
  public final HashMap<JavaType, TypeHandler> handlers = new HashMap<>();

  public HandlerRegistry()
  {
    register(new StdHandler.StringHandler());
    register(new StdHandler.BooleanHandler());
    register(new StdHandler.IntegerHandler());
    register(new StdHandler.LongHandler());
    register(new StdHandler.FloatHandler());
    register(new StdHandler.DoubleHandler());
    register(new StdHandler.ShortHandler());
    register(new StdHandler.ByteHandler());
    register(new StdHandler.CharacterHandler());
    register(new StdHandler.DateHandler());
    register(new StdHandler.ObjectHandler());
  }

  public final void register(StdHandler handler)
  {
    Class type = handler.handledType;
    // Because HashMap.put overwrites, registering a second handler for the same class replaces the
    // earlier one.
    handlers.put(new SimpleJavaType(type), handler);
  }
}
