package cn.garrilix.lib;

/**
 * A MultiTouchEvent reading events as TouchHelperImpl does.
 */
public class MultiTouchEventImpl extends TouchHelperImpl implements MultiTouchEvent {
}
