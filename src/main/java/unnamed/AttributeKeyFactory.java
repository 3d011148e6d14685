package unnamed;

import io.opentelemetry.api.common.AttributeKey;
import io.opentelemetry.api.common.AttributeType;
import io.opentelemetry.api.internal.InternalAttributeKeyImpl;
import java.util.List;

/**
 * Class for creating {@link AttributeKey} instances.
 */

public abstract class AttributeKeyFactory {

  /**
   * Returns a new {@link AttributeKey<List<String>>} for the current {@code key}.
   *
   * @param key the key for this attribute.
   */
  public static AttributeKey<List<String>> stringArrayKey(String key) {
    // The fully qualified AttributeType is the same imported type. create is generic, so the
    // compiler does not tie the type tag to the return type; STRING_ARRAY must be kept in step
    // with List<String> by hand.
    return InternalAttributeKeyImpl.create(key,
                                                         io.opentelemetry.api.common.AttributeType.STRING_ARRAY);
  }

  /**
   * Returns a new {@link AttributeKey<List<Long>>} for the current {@code key}.
   *
   * @param key the key for this attribute.
   */
  public static AttributeKey<List<Long>> longArrayKey(String key) {
    // LONG_ARRAY must stay in step with the List<Long> return type.
    return InternalAttributeKeyImpl.create(key, AttributeType.LONG_ARRAY);
  }

  /**
   * Returns a new {@link AttributeKey<List<Double>>} for the current {@code key}.
   *
   * @param key the key for this attribute.
   */
  public static AttributeKey<List<Double>> doubleArrayKey(String key) {
    // DOUBLE_ARRAY must stay in step with the List<Double> return type.
    return InternalAttributeKeyImpl.create(key, AttributeType.DOUBLE_ARRAY);
  }

  /**
   * Returns a new {@link AttributeKey<List<Boolean>>} for the current {@code key}.
   *
   * @param key the key for this attribute.
   */
  public static AttributeKey<List<Boolean>> booleanArrayKey(String key) {
    // BOOLEAN_ARRAY must stay in step with the List<Boolean> return type.
    return InternalAttributeKeyImpl.create(key, AttributeType.BOOLEAN_ARRAY);
  }

  /**
   * Returns a new {@link AttributeKey<String>} for the current {@code key}.
   *
   * @param key the key for this attribute.
   */
  public static AttributeKey<String> stringKey(String key) {
    // STRING must stay in step with the String return type.
    return InternalAttributeKeyImpl.create(key,
                                                         AttributeType.STRING);
  }

  /**
   * Returns a new {@link AttributeKey<Long>} for the current {@code key}.
   *
   * @param key the key for this attribute.
   */
  public static AttributeKey<Long> longKey(String key) {
    // LONG must stay in step with the Long return type.
    return InternalAttributeKeyImpl.create(key, AttributeType.LONG);
  }

  /**
   * Returns a new {@link AttributeKey<Double>} for the current {@code key}.
   *
   * @param key the key for this attribute.
   */
  public static AttributeKey<Double> doubleKey(String key) {
    // DOUBLE must stay in step with the Double return type.
    return InternalAttributeKeyImpl.create(key, AttributeType.DOUBLE);
  }

  /**
   * Returns a new {@link AttributeKey<Boolean>} for the current {@code key}.
   *
   * @param key the key for this attribute.
   */
  public static AttributeKey<Boolean> booleanKey(String key) {
    // BOOLEAN must stay in step with the Boolean return type.
    return InternalAttributeKeyImpl.create(key, AttributeType.BOOLEAN);
  }
}
