/*
 * Abstract resolver that builds a ResolvedValue subtype from mapper config, Java type and context.
 */
package au.com.pribetia.obfuscated;

public abstract class ValueResolver<T extends ResolvedValue> {
    public interface ResolveContext {
    }

    public abstract T resolve(MapperConfigBase<?> mapperConfigBase, JavaType javaType, ResolveContext resolveContext);
}
