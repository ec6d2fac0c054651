package cn.garrilix.lib;

/**
 * A TouchHelper reading events as TouchHelperImpl does.
 */
public class DefaultTouchHelper extends TouchHelperImpl {
}
