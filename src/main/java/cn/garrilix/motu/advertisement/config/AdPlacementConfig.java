/*
 * Holds a placement's ordered list of ad types, parsed once from a string of one-character codes,
 * plus a cursor that callers move through with getCurrentAdType and advanceAdType.
 */
package cn.garrilix.motu.advertisement.config;

public class AdPlacementConfig {
    protected final AdPlacement placement;

    /**
     * Null when the config string is null, blank or "null", or when any of its codes maps to
     * AdType.NULL.
     */
    private AdType[] adTypes = null;
    private int typeIndex = 0;

    public AdPlacementConfig(AdPlacement placement, String adConfig) {
        this.placement = placement;
        adTypes = parseAdTypes(adConfig);
    }

    public boolean hasNoAdTypes() { return adTypes == null; }

    public AdType getCurrentAdType() {
        return (adTypes == null || adTypes.length <= typeIndex) ? AdType.NULL : adTypes[typeIndex];
    }

    /**
     * Moves the cursor one step, and it may reach adTypes.length. After that, getCurrentAdType
     * gives AdType.NULL and further calls return false. For "d8" the cursor goes 0 to 1 to 2 with
     * two true returns.
     */
    public boolean advanceAdType() {
        boolean ok = true;
        if (adTypes == null || typeIndex >= adTypes.length) {
            ok = false;
        } else {
            typeIndex += 1;
        }

        return ok;
    }

    /**
     * Maps each character through AdType.fromCode, so "d8" yields two types. A code that maps to
     * NULL discards the whole array. A thrown exception only sets that slot to NULL, and parsing
     * continues.
     */
    protected static AdType[] parseAdTypes(String adConfig) {
        AdType[] result = null;
        if (!(adConfig == null || adConfig.trim().equals(null)
                || adConfig.trim().equals("") || adConfig.trim().equals("null"))) {
            int len = adConfig.length();
            result = new AdType[len];
            for (int i = 0; i < len; ++i) {
                try {
                    result[i] = AdType.fromCode(adConfig.charAt(i));
                    if (result[i] == AdType.NULL) {
                        result = null;
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result[i] = AdType.NULL;
                }
            }
        }

        return result;
    }
}
