package com.brivinex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Deck {

    private static final String[] RANKS = {"2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K", "A"};
    private static final String[] SUITS = {"♠", "♥", "♦", "♣"};
    private static final int DECKS = 6;
    /** A fresh shoe is shuffled in when fewer than a quarter of its 312 cards are left. */
    private static final int RESHUFFLE_BELOW = 78;

    private final List<String> cards = new ArrayList<>();

    public Deck() {
        shuffle();
    }

    private void shuffle() {
        cards.clear();
        for (int i = 0; i < DECKS; i++) {
            for (String suit : SUITS) {
                for (String rank : RANKS) {
                    cards.add(rank + suit);
                }
            }
        }
        Collections.shuffle(cards);
    }

    public String draw(Runnable onReshuffle) {
        // Checked before taking a card: a shoe gives 235 of its 312 cards, then the draw that
        // finds 77 left comes from a fresh shoe. onReshuffle runs only then.
        if (cards.size() < RESHUFFLE_BELOW) {
            shuffle();
            onReshuffle.run();
        }
        return cards.remove(cards.size() - 1);
    }

    /** Number cards count their number, J, Q and K 10, an ace 11, or 1 while the hand would be over 21. */
    public static int calculateValue(List<String> cards) {
        int value = 0;
        int aces = 0;
        for (String card : cards) {
            // Every suit is one char, so "10♥" gives "10". A rank other than A, J, Q, K or a
            // number reaches parseInt and throws NumberFormatException.
            String rank = card.substring(0, card.length() - 1);
            switch (rank) {
                case "A" -> { value += 11; aces++; }
                case "J", "Q", "K" -> value += 10;
                default -> value += Integer.parseInt(rank);
            }
        }
        // Each ace still at 11 may drop to 1: A, A, A is 33, then 23, then 13.
        while (value > 21 && aces > 0) {
            value -= 10;
            aces--;
        }
        return value;
    }
}
