/*
 * Writes an int, then a field name, then an object start, to a Jackson generator.
 */
package json;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

public final class JsonHelper {

    public static void writeObjectField(JsonGenerator gen, int value, String prefix) throws IOException {
        gen.writeNumber(value);
        gen.writeFieldName(prefix);
        // The caller must write this object's fields and then end it.
        gen.writeStartObject();
    }
}
