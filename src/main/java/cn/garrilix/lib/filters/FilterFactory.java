package cn.garrilix.lib.filters;

/**
 * Makes one-key filters by name: the simple class name of a filter in
 * cn.garrilix.lib.filters.onekey, as the effect lists name them (e.g. "HeiBai").
 */
public final class FilterFactory {

    private FilterFactory() {
    }

    /** The named filter, or null when no one-key filter has that name. */
    public static OneKeyFilter createFilter(String name) {
        try {
            Object filter = Class.forName("cn.garrilix.lib.filters.onekey." + name).newInstance();
            return filter instanceof OneKeyFilter ? (OneKeyFilter) filter : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
