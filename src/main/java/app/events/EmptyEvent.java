/*
 * Payload-less event whose toJson returns null instead of an object.
 */
package app.events;

import org.json.JSONObject;

public class EmptyEvent extends Event {
    @Override
    public JSONObject toJson() {
        return null;
    }
}
