/*
 * Formats a byte count as short text with a binary unit, and gives the least or greatest of three
 * ints.
 */
package cn.garrilix.lib;

import java.util.Locale;

public class SizeFormatter {

    /** Byte count as text: "512B", "1.5KB", "2.0MB", "1.2GB" (1024 per step, one decimal). */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = bytes / 1024.0;
        int unit = 0;
        // Divides by 1024 until below 1024 or at GB: 1572864 bytes gives 1536.0 KB, then 1.5MB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", value, units[unit]);
    }

    public static int min(int a, int b, int c) {
        return Math.min(a, Math.min(b, c));
    }

    public static int max(int a, int b, int c) {
        return Math.max(a, Math.max(b, c));
    }
}
