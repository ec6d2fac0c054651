package cn.garrilix.lib;

/**
 * A TouchEventWrapper reading events as TouchHelperImpl does.
 */
public class MultiTouchEventWrapper extends TouchHelperImpl implements TouchEventWrapper {
}
