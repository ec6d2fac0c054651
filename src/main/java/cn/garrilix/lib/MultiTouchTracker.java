package cn.garrilix.lib;

/**
 * A TouchTracker reading events as TouchHelperImpl does.
 */
public class MultiTouchTracker extends TouchHelperImpl implements TouchTracker {
}
