package com.duapps.resultcard;

/**
 * The result pages a card is shown on; the key names the page in reports and click records.
 */
public enum EntranceType {
    CHARGE_CLEAN("chargeclean");

    private final String mKey;

    EntranceType(String key) {
        mKey = key;
    }

    public String getKey() {
        return mKey;
    }
}
