package cn.garrilix.motu.advertisement.providers;

/**
 * Lifecycle of one ad request; release() always returns it to Idle.
 */
public enum AdStatus {
    Idle,           // 初始状态
    Requesting,     // 广告请求中
    Filled,         // 请求成功
    Failed,         // 请求失败
    Displayed,      // 显示
    Impressed,      // 展示
    Clicked,        // 点击
}
