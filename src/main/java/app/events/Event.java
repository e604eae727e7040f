package app.events;

import org.json.JSONObject;

/**
 * Abstract class for all types of events.
 */
public abstract class Event {
    public abstract JSONObject toJson();
}
