package com.duapps.ad.mopub;

import com.duapps.ad.AdErrors;

/**
 * Mopub 错误类型
 */
    public class MopubErrors {
        /**
         * 4000 InvalidAdUnitId
         */
        public static final AdErrors INVALID_AD_UNIT =
                new AdErrors(4000, "invalid ad unitid error");
}
