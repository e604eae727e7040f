/*
 * Captures an error as a key/value pair and writes both values into a JSONObject under names
 * produced by StringDecoder.decode; a null value leaves its field out.
 */
package app.events;

import app.strings.StringDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorEvent extends Event {
    String key;
    String value;

    public ErrorEvent(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put(
                    StringDecoder.decode(new byte[]{}, ""),
                    key
            );
            object.put(
                    StringDecoder.decode(new byte[]{}, ""),
                    value
            );
        } catch (JSONException e) {
            // A JSONException is printed, not rethrown, so the caller always gets an object back.
            e.printStackTrace();
        }
        return object;
    }
}
