package cn.garrilix.lib;

/**
 * The collage's name for TouchHelper.
 */
public interface MultiTouchEvent extends TouchHelper {
}
