package app.serialization.codec.codec;

import java.lang.reflect.Type;

/**
 * Turns a plain value back into an object of the given type.
 */
public interface ObjectDeserializer {
    Object deserialize(Object object, Type type);

    boolean supports(Class<?> type);
}
