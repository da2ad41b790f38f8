package au.com.pribetia.obfuscated;

/**
 * Description of a bean class, as MapperConfigBase introspects it.
 */
public abstract class BeanDescription extends ResolvedValue {
}
