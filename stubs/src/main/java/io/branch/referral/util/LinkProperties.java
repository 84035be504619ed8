// Stand-in for the Branch SDK's link properties (referral service, not rebuilt): the values a shared link carries.
package io.branch.referral.util;

public class LinkProperties {

    String channel;
    String feature;
    String campaign;

    public LinkProperties setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public LinkProperties setFeature(String feature) {
        this.feature = feature;
        return this;
    }

    public LinkProperties setCampaign(String campaign) {
        this.campaign = campaign;
        return this;
    }

    /**
     * The query part of a link made from these values.
     */
    public String toQuery() {
        // Not in the real class, and a null value gives an empty parameter, e.g.
        // channel=&feature=share&campaign=.
        return "channel=" + encode(channel) + "&feature=" + encode(feature) + "&campaign=" + encode(campaign);
    }

    private static String encode(String value) {
        return value == null ? "" : android.net.Uri.encode(value);
    }
}
