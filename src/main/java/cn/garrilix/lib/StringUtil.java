package cn.garrilix.lib;

public class StringUtil {

    /**
     * text made safe as a file name: characters not allowed in file names on Android or FAT
     * storage (\ / : * ? " < > | and control characters) become "_".
     */
    public static String toFileName(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 0x20 || "\\/:*?\"<>|".indexOf(c) >= 0) {
                sb.append('_');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
