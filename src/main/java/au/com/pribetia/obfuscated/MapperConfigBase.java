package au.com.pribetia.obfuscated;

import com.fasterxml.jackson.databind.introspect.VisibilityChecker;

import java.text.DateFormat;
import java.util.HashMap;

/**
 * T is the concrete config subclass itself, bound recursively so shared code can refer to the
 * subclass type.
 */
public abstract class MapperConfigBase<T extends MapperConfigBase<T>>
  implements ValueResolver.ResolveContext
{
  public final static DateFormat DEFAULT_DATE_FORMAT = DateFormats.DEFAULT;

  public BaseSettings settings;

  /**
   * Set of mix-in annotations
   */
  public HashMap<ClassKey, Class<?>> mixIns;

  public BaseCollector annotationIntrospector;

  /*
  /**********************************************************
  /* Life-cycle
  /**********************************************************
   */

  public MapperConfigBase(ValueResolver mapperRef, Introspector typeResolver,
                             VisibilityChecker<?> vc, BaseCollector annotationIntrospector,
                             TypeFactory typeFactory)
  {
    // Configs made here always get DEFAULT_DATE_FORMAT and no type resolver builder. Mix-ins start
    // out null.
    this.settings = new BaseSettings(mapperRef, typeResolver,
      vc, typeFactory, null, DEFAULT_DATE_FORMAT);

    this.annotationIntrospector = annotationIntrospector;
  }

  /**
   * Copy constructor. mixIns is shared by reference, not copied, so a change to the map shows in
   * both configs.
   */
  public MapperConfigBase(MapperConfigBase<T> src,
                             BaseSettings settings, BaseCollector mi)
  {
    this.settings = settings;
    this.annotationIntrospector = mi;
    this.mixIns = src.mixIns;
  }

  public abstract Introspector getTypeResolver();

  /*
  /**********************************************************
  /* Generic option accessors
  /**********************************************************
   */

  public final JavaType describeType(Class<?> type) {
    // Same Class-to-JavaType lookup that introspectClass uses.
    return settings.typeFactory.forType(type, null);
  }

  /**
   * Method used for locating the mix-in class registered for the given class.
   */
  public final Class<?> findMixIn(Class<?> type) {
    // A null map means no mix-ins are registered. The result is also null when the map has no
    // entry for the type.
    return (mixIns == null)
      ? null
      : mixIns.get(new ClassKey(type));
  }

  public final BaseCollector getAnnotationIntrospector()
  {
    // The default collector is created lazily on first use and then stored. Later calls return
    // that same instance.
    if (annotationIntrospector == null) {
      annotationIntrospector = new ObjectGraphCollector();
    }
    return annotationIntrospector;
  }

  public abstract boolean isSerializationEnabled();

  public abstract boolean isCaseInsensitive();

  public abstract boolean isDefaultEnabled();

  public <DESC extends BeanDescription> DESC introspectClass(Class<?> type)
  {
    // Turns the Class into a JavaType, then lets the subclass build the description.
    return introspectDescription(settings.typeFactory.forType(type, null));
  }

  public abstract <DESC extends BeanDescription> DESC introspectDescription(JavaType type);

  public abstract VisibilityChecker<?> getVisibilityChecker();

  /*
  /**********************************************************
  /* Inner classes, enum types
  /**********************************************************
   */

  public static class BaseSettings
  {
    public final ValueResolver<? extends BeanDescription> mapperRef;

    public final Introspector typeResolver;

    public final VisibilityChecker<?> visibilityChecker;

    public final TypeFactory typeFactory;

    public final DateFormat dateFormat;

    public BaseSettings(ValueResolver mapperRef,
                           Introspector typeResolver,
                           VisibilityChecker vc,
                           TypeFactory typeFactory,
                           TypeResolverBuilder typeResolverBuilder,
                           DateFormat df)
    {
      this.mapperRef = mapperRef;
      this.typeResolver = typeResolver;
      this.visibilityChecker = vc;
      this.typeFactory = typeFactory;
      this.dateFormat = df;
    }
  }

  /**
   * Interface for enumerated types that contain configuration
   * settings, each with a default state and a bit mask.
   */
  public static interface Feature
  {
    public boolean enabledByDefault();

    public int getMask();
  }

  /**
   * Base class for configurations that keep a set of on/off features.
   */
  public static abstract class FeatureConfig<CFG extends Feature, T extends FeatureConfig<CFG, T>>
    extends MapperConfigBase<T>
  {
    /*
    /**********************************************************
    /* Configuration settings: on/off flags
    /**********************************************************
     */

    /**
     * Set of enabled features, as a combination of the bit masks
     * of the enabled enum values.
     */
    public int features;

    /*
    /**********************************************************
    /* Life-cycle
    /**********************************************************
     */

    public FeatureConfig(ValueResolver mapperRef, Introspector typeResolver,
                            VisibilityChecker<?> vc, BaseCollector annotationIntrospector,
                            TypeFactory typeFactory, int features)
    {
      super(mapperRef, typeResolver, vc, annotationIntrospector, typeFactory);
      // Bit set of enabled features, usually built with collectDefaultFeatures.
      this.features = features;
    }

    public FeatureConfig(FeatureConfig<CFG, T> src,
                            BaseSettings settings, BaseCollector mi)
    {
      super(src, settings, mi);
      // The feature bits are copied as a plain int, so later changes to either config do not
      // affect the other.
      this.features = src.features;
    }

    /**
     * @param enumClass Enumeration that contains all feature entries
     * @return combined bit masks of the features enabled by default
     */
    public static <F extends Enum<F> & Feature> int collectDefaultFeatures
    (Class<F> enumClass)
    {
      // Example: masks 1, 2 and 4, with the first and third enabled by default, give 1 | 4 = 5. An
      // enum with no constants gives 0.
      int flags = 0;
      for (F value : enumClass.getEnumConstants()) {
        if (value.enabledByDefault()) {
          flags |= value.getMask();
        }
      }
      return flags;
    }
  }
}
