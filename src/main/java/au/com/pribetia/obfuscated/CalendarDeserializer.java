/*
 * Turns a JSON date value into a Calendar: _parseDate gives a Date, then either
 * Calendar.getInstance() or a new instance of the configured calendarType is set to that instant.
 */
package au.com.pribetia.obfuscated;

import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.annotation.JacksonStdImpl;

import java.util.Calendar;
import java.util.Date;

@JacksonStdImpl
public class CalendarDeserializer extends StdDeserializer
{
	/**
	 * Null selects Calendar.getInstance(); any other class needs an accessible no-argument
	 * constructor, because newInstance creates it.
	 */
	public final Class<? extends Calendar> calendarType;

	public CalendarDeserializer() {
		super(Calendar.class);
		calendarType = null;
	}

	public CalendarDeserializer(Class<? extends Calendar> calendarType) {
		super(Calendar.class);
		this.calendarType = calendarType;
	}

	@Override
	public Object deserialize(JsonParser p, DeserializationContext ctxt)
	{
		Date d = _parseDate(p, ctxt);
		// When _parseDate yields no date, null is returned rather than a Calendar.
		if (d == null) {
			return null;
		}

		Class<? extends Calendar> type = calendarType;
		if (type == null) { // default
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(d);
			return calendar;
		}

		try {
			Calendar c = type.newInstance();
			c.setTimeInMillis(d.getTime());
			return c;
		}
		catch (Exception e) {
			// Instantiation failures are wrapped by the context and rethrown unchecked through
			// sneakyThrow.
			throw sneakyThrow(ctxt.instantiationException(calendarType, e));
		}
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
