// Stand-in for the Amazon APS SDK class com.amazon.device.ads.DTBAdResponse, written for this project (not the real SDK).
package com.amazon.device.ads;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A winning bid for the first slot of a request. Its key-values are made from that slot: display
 * slots fill the display map, video slots the video map; the other map is empty.
 */
public class DTBAdResponse {
    static final String HOST = "aps.stand-in";

    private final DTBAdSize size;
    private final String pricePoint;
    private final String bidId;
    private final Map<String, List<String>> displayParams;
    private final Map<String, List<String>> videoParams;

    DTBAdResponse(DTBAdSize size) {
        this.size = size;
        this.pricePoint = "pp_" + size.slotUUID();
        this.bidId = "bid_" + size.slotUUID();
        Map<String, List<String>> params = new LinkedHashMap<>();
        params.put("amzn_b", List.of(bidId));
        params.put("amzn_h", List.of(HOST));
        params.put("amznslots", List.of(sizeCode() + "p" + pricePoint));
        params.put("amznp", List.of(pricePoint));
        Map<String, List<String>> filled = Collections.unmodifiableMap(params);
        Map<String, List<String>> empty = Collections.emptyMap();
        this.displayParams = size.isVideo() ? empty : filled;
        this.videoParams = size.isVideo() ? filled : empty;
    }

    /** Key-values for a display (banner or interstitial) ad request. */
    public Map<String, List<String>> getDefaultDisplayAdsRequestCustomParams() {
        return displayParams;
    }

    /** Key-values for a video ad request. */
    public Map<String, List<String>> getDefaultVideoAdsRequestCustomParams() {
        return videoParams;
    }

    String pricePoint() {
        return pricePoint;
    }

    String bidId() {
        return bidId;
    }

    DTBAdSize size() {
        return size;
    }

    /** e.g. "o320x50" for a banner, "ointerstitial" for an interstitial, "v640x480" for video. */
    String sizeCode() {
        String prefix = size.isVideo() ? "v" : "o";
        if (size.width() > 0 && size.height() > 0) {
            return prefix + size.width() + "x" + size.height();
        }
        return prefix + "interstitial";
    }
}
