package com.quavodor.school.modules.feed.controller;

import com.quavodor.school.modules.feed.model.data.FeedCardData;

/**
 * Told when the user taps a card's close icon.
 */
public interface OnCloseCardListener {
    void onCloseCard(FeedCardData cardData);
}
