/*
 * An IOException whose message gains a location line when one is set, whether the location is
 * passed in directly or alongside a root cause.
 */
package au.com.pribetia.obfuscated;

import java.io.IOException;

/**
 * IOException carrying an optional location that is appended to the message.
 */
public class ParseLocationException extends IOException
{
    public SourceLocation location;

    public ParseLocationException(String message, SourceLocation loc) {
        super(message);
        location = loc;
    }

    @Override
    public String getMessage() {
        String msg = super.getMessage();
        // A null message becomes N/A. With the message bad token and a location, the result is bad
        // token, a newline, then a space, at, and the location's toString.
        if (msg == null) {
            msg = "N/A";
        }
        SourceLocation loc = location;
        if (loc != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(msg);
            sb.append('\n');
            sb.append(" at ").append(loc.toString());
            msg = sb.toString();
        }
        return msg;
    }

    @Override
    public String toString() { return getClass().getName()+": "+getMessage(); }

    public ParseLocationException(String msg, SourceLocation loc, Throwable rootCause) {
        super(msg);
        if (rootCause != null) {
            initCause(rootCause);
        }
        this.location = loc;
    }

    public ParseLocationException(String msg, Throwable rootCause) {
        super(msg);
        if (rootCause != null) {
            initCause(rootCause);
        }
        this.location = null;
    }

    public ParseLocationException(final String message) {
        // Leaves location null, so getMessage adds no location line.
        super(message);
    }
}
