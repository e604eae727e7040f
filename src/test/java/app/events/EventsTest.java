/*
 * Checks that each event type's toJson stores its payload under KEY: plain values for key-value
 * and count events, a nested object for MapEvent, the name for an ExtrasEvent without extras, and
 * null for EmptyEvent. The consent test requires AdStatsEvent to include the consent answer only
 * when ConsentConfig.enabled is set at construction, and resetConsent keeps that static state from
 * leaking between tests.
 */
package app.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Map;

import app.consent.ConsentConfig;
import app.consent.ConsentStatus;
import app.strings.StringDecoder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

public class EventsTest {

    /**
     * The field name the assertions read from each event's JSON.
     */
    private static final String KEY = StringDecoder.decode(new byte[]{}, "");

    /**
     * ConsentConfig and ConsentStatus hold static state, so each test must leave both at their
     * defaults.
     */
    @After
    public void resetConsent() {
        ConsentConfig.enabled = false;
        ConsentStatus.setGiven(false);
    }

    @Test
    public void keyValueAndCountEventsHoldTheirValue() throws Exception {
        Event[] events = {
                new ClickEvent("k", "click"), new ErrorEvent("k", "error"),
                new ImpressionEvent("k", "impression"), new StateEvent("k", "state")
        };
        // Each expected value matches, by index, the event built with it above.
        String[] values = {"click", "error", "impression", "state"};
        for (int i = 0; i < events.length; i++) {
            assertEquals(values[i], events[i].toJson().get(KEY));
        }
        assertEquals(7, new CountEvent("opens", 7).toJson().getInt(KEY));
    }

    @Test
    public void mapEventNestsItsEntries() throws Exception {
        // The map's entries must appear as a nested JSON object, with their value types kept.
        JSONObject data = new MapEvent("m", Map.of("level", 3, "mode", "hard")).toJson().getJSONObject(KEY);
        assertEquals(3, data.getInt("level"));
        assertEquals("hard", data.getString("mode"));
    }

    @Test
    public void extrasEventWithoutExtrasKeepsItsNameAndEmptyEventGivesNull() throws Exception {
        assertEquals("launch", new ExtrasEvent("launch", null).toJson().get(KEY));
        assertNull(new EmptyEvent().toJson());
    }

    private static AdStatsEvent adStats() {
        return new AdStatsEvent("ad", "unit", "net", "banner", "home", 1.5,
                "USD", "bid", "session", "user", "DE", "1.0");
    }

    @Test
    public void adStatsCarryConsentOnlyWhileEnabled() throws Exception {
        ConsentStatus.setGiven(true);
        // Consent is given but not yet enabled when this event is built.
        AdStatsEvent builtWhileDisabled = adStats();
        assertEquals("1.0", builtWhileDisabled.toJson().get(KEY));

        ConsentConfig.enabled = true;
        // Enabling consent after construction does not give this event the answer; it reports
        // false, while events built after enabling report the given answer, including ones made
        // with the shorter constructor.
        assertEquals(false, builtWhileDisabled.toJson().get(KEY));
        assertEquals(true, adStats().toJson().get(KEY));
        assertEquals(true, new AdStatsEvent("ad", "unit", "net", "banner", "home", 1.5).toJson().get(KEY));
    }
}
