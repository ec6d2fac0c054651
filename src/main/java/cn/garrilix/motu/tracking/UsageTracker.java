package cn.garrilix.motu.tracking;

/**
 * Remembers which kinds of tools were opened while editing one picture, so the result page can
 * recommend the kinds not tried yet. Effects are told apart by their class names.
 */
public class UsageTracker {

    private boolean decorationUsed;
    private boolean bubbleUsed;
    private boolean mosaicUsed;
    private boolean filterUsed;

    /** Records the effect class just opened (a full or simple class name). */
    public void trackEffect(String className) {
        if (className == null) {
            return;
        }
        String name = className.substring(className.lastIndexOf('.') + 1);
        if (name.contains("Decoration")) {
            decorationUsed = true;
        }
        if (name.contains("Bubble") || name.contains("Text")) {
            bubbleUsed = true;
        }
        if (name.contains("Mosaic")) {
            mosaicUsed = true;
        }
        if (name.contains("Filter")) {
            filterUsed = true;
        }
    }

    /** Opening the effect (filter) menu counts as having used filters. */
    public void setEffectMenuUsed(boolean used) {
        if (used) {
            filterUsed = true;
        }
    }

    public boolean hasUsedDecoration() {
        return decorationUsed;
    }

    public boolean hasUsedBubble() {
        return bubbleUsed;
    }

    public boolean hasUsedMosaic() {
        return mosaicUsed;
    }

    public boolean hasUsedFilter() {
        return filterUsed;
    }
}
