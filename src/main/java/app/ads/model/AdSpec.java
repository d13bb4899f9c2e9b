/*
 * Value holder for one ad unit: app id and unit id, plus an optional source, placement and rank.
 * The two-argument constructor sets those three to null, and no field is checked. rank is a boxed
 * Integer, so unboxing a null rank throws NullPointerException.
 */
package app.ads.model;

public class AdSpec {
    public String placement;
    public String adSource;
    public String appId;
    public String unitId;
    public Integer rank;

    public String getPlacement() {
        return placement;
    }

    public String getAdSource() {
        return adSource;
    }

    public String getAppId() {
        return appId;
    }

    public String getUnitId() {
        return unitId;
    }

    public Integer getRank() {
        return rank;
    }

    public AdSpec(String appId, String unitId) {
        this(appId, unitId, null, null, null);
    }

    public AdSpec(String appId, String unitId, String adSource, String placement, Integer rank) {
        this.appId = appId;
        this.unitId = unitId;
        this.adSource = adSource;
        this.placement = placement;
        this.rank = rank;
    }
}
