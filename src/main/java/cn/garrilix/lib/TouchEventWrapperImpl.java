package cn.garrilix.lib;

/**
 * A TouchEventWrapper reading events as TouchHelperImpl does.
 */
public class TouchEventWrapperImpl extends TouchHelperImpl implements TouchEventWrapper {
}
