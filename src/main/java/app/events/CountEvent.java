/*
 * Pairs a name with an integer count and writes both into a JSONObject under names from
 * StringDecoder.decode. The count is always present, and a null name is dropped.
 */
package app.events;

import app.strings.StringDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CountEvent extends Event {
    String name;
    int count;

    public CountEvent(String name, int count) {
        this.name = name;
        this.count = count;
    }

    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put(
                    StringDecoder.decode(new byte[]{}, ""),
                    name
            );
            object.put(
                    StringDecoder.decode(new byte[]{}, ""),
                    count
            );
        } catch (JSONException e) {
            // Failures are only printed, so callers receive whatever fields were put before the
            // error.
            e.printStackTrace();
        }
        return object;
    }
}
