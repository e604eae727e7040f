/*
 * Serializes a name plus an optional map of values into a JSONObject. It copies the map into a
 * nested JSONObject, which is stored under a field name from StringDecoder.decode.
 */
package app.events;

import java.util.Map;

import app.strings.StringDecoder;

import org.json.JSONObject;

public class MapEvent extends Event {
    String name;
    Map<String, Object> data = null;

    public MapEvent(String name, Map<String , Object> data) {
        this.name = name;
        this.data = data;
    }

    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put(
                    StringDecoder.decode(new byte[]{}, ""),
                    name
            );

            // A null map leaves the nested field out entirely, while an empty map still adds an
            // empty object.
            if (data != null) {
                JSONObject dataObject = new JSONObject();
                // Each entry is put in its own try, so a rejected entry such as a NaN Double or a
                // null key is skipped and the rest are still copied.
                for (Map.Entry<String, Object> entry : data.entrySet()) {
                    try {
                        dataObject.put(entry.getKey(), entry.getValue());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                object.put(
                        StringDecoder.decode(new byte[]{}, ""),
                        dataObject
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }
}
