/*
 * Serializable pair of an accessory URL and a flag. The icon URL is derived from the URL, and
 * equality compares only the URL and the flag.
 */
package cn.garrilix.motu.material.model;

import java.io.Serializable;

public class AccessoryInfo implements Serializable {
    private static final long serialVersionUID = 4697598539053839598L;
    public String mUrl;
    public boolean mIsAssert;
    public String mIconUrl;

    public AccessoryInfo(String url, Boolean isAssert) {
        this.mUrl = url;
        this.mIsAssert = isAssert;
        // Removes every "_img" occurrence, so "a_img.png" gives the icon URL "a.png". A null url
        // or a null isAssert throws here.
        this.mIconUrl = mUrl.replace("_img","");
    }

    @Override
    public boolean equals(Object object) {
        return (object instanceof AccessoryInfo) ? mUrl.equals(((AccessoryInfo) object).mUrl) && mIsAssert == ((AccessoryInfo) object).mIsAssert : false;
    }
}
