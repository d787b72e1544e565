/*
 * Holds a UTF-8 byte template with three %s placeholders for formatting.
 */
package app.session;

import java.nio.charset.StandardCharsets;

public final class EventFormat {
    public static final byte[] payloadTemplate = "(%s,%s,%s,value)".getBytes(StandardCharsets.UTF_8);
}
