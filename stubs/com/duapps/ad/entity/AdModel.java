// Stand-in for the DU ad SDK (not served by any registry): only the members this app calls.
package com.duapps.ad.entity;

import java.util.ArrayList;
import java.util.List;

/** One server answer: a list of ads. */
public class AdModel {
    public List<AdData> ads = new ArrayList<AdData>();
}
