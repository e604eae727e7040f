/*
 * Serializes a name and an optional JSONObject of extras, nesting the extras inside the result
 * under a field name from StringDecoder.decode.
 */
package app.events;

import app.strings.StringDecoder;

import org.json.JSONObject;

public class ExtrasEvent extends Event {
    String name;
    JSONObject extras = null;

    public ExtrasEvent(String name, JSONObject extras) {
        this.name = name;
        this.extras = extras;
    }

    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put(
                    StringDecoder.decode(new byte[]{}, ""),
                    name
            );

            // Without extras the nested field is left out and only the name is written.
            if (extras != null)
                object.put(
                        StringDecoder.decode(new byte[]{}, ""),
                        extras
                );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }
}
