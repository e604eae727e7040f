/*
 * Immutable record of one ad load request: a request id and network name, plus an optional ad
 * unit, creative and error code. The two-argument constructor leaves those three null, and no
 * setters exist.
 */
package app.ads;

/**
 * Representation of the ad load request.
 */
public class AdRequest {
    private String requestId;
    private String networkName;
    private String adUnitId;
    private String creativeId;
    /**
     * Boxed so that null can mean no error code; callers must null-check it before unboxing.
     */
    private Integer errorCode;

    public AdRequest(final String requestId, final String networkName) {
        this(requestId, networkName, null, null, null);
    }

    public AdRequest(
            final String requestId,
            final String networkName,
            final String adUnitId,
            final String creativeId,
            final Integer errorCode
    ) {
        this.requestId = requestId;
        this.networkName = networkName;
        this.adUnitId = adUnitId;
        this.creativeId = creativeId;
        this.errorCode = errorCode;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getNetworkName() {
        return networkName;
    }

    public Integer getErrorCode() {
        return errorCode;
    }
}
