package cn.garrilix.lib;

/**
 * The partial effects' name for TouchHelper.
 */
public interface TouchTracker extends TouchHelper {
}
