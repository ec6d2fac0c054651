/*
 * Five distinct marker instances compared by identity; the private constructor stops any others
 * from being created.
 */
package cn.garrilix.lib;

public class Sentinel {

    public static final Sentinel FIRST = new Sentinel();
    public static final Sentinel SECOND = new Sentinel();
    public static final Sentinel THIRD = new Sentinel();
    public static final Sentinel FOURTH = new Sentinel();
    public static final Sentinel FIFTH = new Sentinel();

    private Sentinel() { }
}
