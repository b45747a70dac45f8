package com.duapps.resultcard.adbase;

/**
 * Told when the ad shown on a card is clicked.
 */
public interface DXClickListener {

    void onViewClicked();
}
