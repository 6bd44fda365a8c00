/*
 * Turns a Date into its epoch-millisecond long and builds a new Date back from that long.
 */
package app.serialization.codec.codec;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Converts {@link Date} instances to and from Long millisecond timestamps.
 */
public final class DateAdapter implements ObjectSerializer, ObjectDeserializer {

	@Override
	public final Object serialize(Object object) {
		return ((Date) object).getTime();
	}

	@Override
	public final boolean supports(Class<?> type) {
		// Subclasses of Date also match.
		return Date.class.isAssignableFrom(type);
	}

	@Override
	public final Object deserialize(Object object, Type type) {
		// Input must be a Long; any other number type throws ClassCastException.
		return new Date((Long) object);
	}
}
