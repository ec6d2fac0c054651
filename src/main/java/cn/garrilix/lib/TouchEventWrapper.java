package cn.garrilix.lib;

/**
 * The blur, beauty and makeup effects' name for TouchHelper.
 */
public interface TouchEventWrapper extends TouchHelper {
}
