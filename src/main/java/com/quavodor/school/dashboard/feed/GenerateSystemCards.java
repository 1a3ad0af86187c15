/*
 * Decides when to insert profile-prompt system cards into a feed list and which layout each one
 * uses. checkToAddSystemCards is called with the current feed size and inserts at sizes 2 and 6,
 * then every 8 after that. addSystemCard takes layout ids from cardsList in turn and wraps around
 * to the first one.
 */
package com.quavodor.school.dashboard.feed;

import com.quavodor.school.R;
import com.quavodor.school.common.MLog;
import com.quavodor.school.dashboard.feed.model.Card;

import java.util.List;

public class GenerateSystemCards {

    /**
     * Index into cardsList of the next layout to use; it resets to 0 after the last one.
     */
    public int cardsCounter;
    List<Integer> cardsList;

    public int getCardsCounter() {
        return cardsCounter;
    }

    public void setCardsCounter(int cardsCounter) {
        this.cardsCounter = cardsCounter;
    }

    /**
     * Next feed size at which a card is inserted; it stays -1, matching no non-negative size,
     * until size 6 sets it.
     */
    private int addCounter = -1;

    public int getAddCounter() {
        return addCounter;
    }

    public void setAddCounter(int addCounter) {
        this.addCounter = addCounter;
    }


    public void checkToAddSystemCards(int size, List<Card> cards) {
        // Trace: size 2 inserts once; size 6 inserts and sets addCounter to 14; size 14 inserts
        // and sets it to 22, then 30, and so on.
        if (size == 2 || size == 6) {
            addSystemCard(cardsList, cards);
            if (size == 6)
                incrementAddCounter(size, 8);
        }
        if (size == getAddCounter()) {
            addSystemCard(cardsList, cards);
            incrementAddCounter(size, 8);
        }
    }

    private void incrementAddCounter(int size, int incrementFactor) {
        this.addCounter = size + incrementFactor;
    }

    public void addSystemCard(List<Integer> cardsList, List<Card> cards) {
        // Nothing is added when cardsList has no entry at cardsCounter, for example when it is
        // empty.
        if (cardsList.size() > cardsCounter) {
            MLog.e("dhskjdhs", "card counter" + cardsCounter);
            Card template = new Card();
            template.setCardType("systemcard");
            template.setCardTag("systemcard");
            template.setLayoutInflatingId(cardsList.get(cardsCounter));
            // Known profile layouts get a specific tag in place of the generic systemcard tag; any
            // other layout keeps systemcard.
            if (template.getLayoutInflatingId() == R.layout.profile_page_verify_mobile_number_card_view)
                template.setCardTag("mobile_card_tag");
            else if (template.getLayoutInflatingId() == R.layout.profile_page_verify_email_id_card_view) {
                template.setCardTag("email_card_tag");
            } else if (template.getLayoutInflatingId() == R.layout.profile_page_parent_detail_card_view) {
                template.setCardTag("parent_details");
            } else if (template.getLayoutInflatingId() == R.layout.profile_page_add_address_card_view) {
                template.setCardTag("address");
            }

            cards.add(template);
            cardsCounter++;
            if (cardsCounter >= cardsList.size())
                cardsCounter = 0;

        }
    }


}
