/*
 * Holds one ad statistics record and turns it into a JSONObject. The record has ad identifiers,
 * placement and price, optional currency, bid, session, user, country and app version fields, and
 * an optional consent flag. Three constructors fill progressively more fields, and any field not
 * passed stays null. toJson leaves null fields out, because JSONObject.put with a null value
 * removes the key.
 */
package app.events;

import app.strings.StringDecoder;

import app.consent.ConsentConfig;
import app.consent.ConsentStatus;

import org.json.JSONObject;

public class AdStatsEvent extends Event {
    String adId;
    String adUnit;
    String network;
    String adType;

    String placement;
    double price;
    String currency;
    String bidId;

    String sessionId;
    String userId;

    /**
     * Set only when ConsentConfig.enabled is true at construction; otherwise it keeps its default
     * of false.
     */
    boolean consentGiven;

    String country;
    String appVersion;

    /**
     * Shortest form: currency, bidId, sessionId, userId, country and appVersion all remain null.
     */
    public AdStatsEvent(
            String adId,
            String adUnit,
            String network,
            String adType,
            String placement,
            double price
    ) {
        this.adId = adId;
        this.adUnit = adUnit;
        this.network = network;
        this.adType = adType;
        this.placement = placement;
        this.price = price;

        if (ConsentConfig.enabled) {
            this.consentGiven = ConsentStatus.isGiven();
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            // org.json rejects NaN, so a NaN price is written as 0.0. An infinite price would
            // still make put throw, and the catch then returns the object with only the fields
            // already added.
            double validPrice = !Double.isNaN(price) ? price : 0.0;
            // Every key in this object comes from StringDecoder.decode, evaluated on each toJson
            // call.
            object.put(
                    StringDecoder.decode(new byte[]{}, ""),
                    adId
            );
            object.put(
                    StringDecoder.decode(new byte[]{}, ""),
                    adUnit
            );
            object.put(
                    StringDecoder.decode(new byte[]{}, ""),
                    network
            );
            object.put(
                    StringDecoder.decode(new byte[]{}, ""),
                    adType
            );
            object.put(
                    StringDecoder.decode(new byte[]{}, ""),
                    placement
            );
            object.put(
                    StringDecoder.decode(new byte[]{}, ""),
                    validPrice
            );
            object.put(
                    StringDecoder.decode(new byte[]{}, ""),
                    currency
            );
            object.put(
                    StringDecoder.decode(new byte[]{}, ""),
                    bidId
            );
            object.put(
                    StringDecoder.decode(new byte[]{}, ""),
                    sessionId
            );
            object.put(
                    StringDecoder.decode(new byte[]{}, ""),
                    userId
            );
            object.put(
                    StringDecoder.decode(new byte[]{}, ""),
                    country
            );
            object.put(
                    StringDecoder.decode(new byte[]{}, ""),
                    appVersion
            );

            // ConsentConfig.enabled is read again here. If it was off at construction but is on
            // now, consentGiven is written as its default false.
            if (ConsentConfig.enabled)
                object.put(
                        StringDecoder.decode(new byte[]{}, ""),
                        consentGiven
                );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Adds currency, bid, session and user identifiers, while country and appVersion remain null.
     */
    public AdStatsEvent(
            String adId,
            String adUnit,
            String network,
            String adType,
            String placement,
            double price,
            String currency,
            String bidId,
            String sessionId,
            String userId
    ) {
        this.adId = adId;
        this.adUnit = adUnit;
        this.network = network;
        this.adType = adType;
        this.placement = placement;
        this.price = price;

        this.currency = currency;
        this.bidId = bidId;

        this.sessionId = sessionId;
        this.userId = userId;

        if (ConsentConfig.enabled) {
            this.consentGiven = ConsentStatus.isGiven();
        }
    }

    /**
     * Full form that sets every field except consentGiven, which follows the consent check below.
     */
    public AdStatsEvent(
            String adId,
            String adUnit,
            String network,
            String adType,
            String placement,
            double price,
            String currency,
            String bidId,
            String sessionId,
            String userId,
            String country,
            String appVersion
    ) {
        this.adId = adId;
        this.adUnit = adUnit;
        this.network = network;
        this.adType = adType;
        this.placement = placement;
        this.price = price;

        this.currency = currency;
        this.bidId = bidId;

        this.sessionId = sessionId;
        this.userId = userId;

        this.country = country;
        this.appVersion = appVersion;

        if (ConsentConfig.enabled) {
            this.consentGiven = ConsentStatus.isGiven();
        }
    }
}
