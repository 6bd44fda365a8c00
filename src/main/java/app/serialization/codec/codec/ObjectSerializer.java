package app.serialization.codec.codec;

/**
 * Turns an object of a supported type into a plain value.
 */
public interface ObjectSerializer {
    Object serialize(Object object);

    boolean supports(Class<?> type);
}
