/*
 * Checks hand scoring and the six-deck shoe. Scoring counts aces as 1 as needed; the shoe holds
 * 312 cards, and its reshuffle point is found by drawing with a callback.
 */
package com.brivinex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

class DeckTest {

    @Test
    void handValues() {
        assertEquals(19, Deck.calculateValue(List.of("9♠", "10♥")));
        assertEquals(20, Deck.calculateValue(List.of("K♠", "Q♥")));
        assertEquals(21, Deck.calculateValue(List.of("A♣", "J♦")));
        // The ace starts at 11: 11 + 5 + 9 = 25 is over 21, so it drops to 1, giving 15.
        assertEquals(15, Deck.calculateValue(List.of("A♣", "5♦", "9♠")));
        // Three aces give 33; two drop to 1 (33 → 23 → 13), and the loop stops once 13 is no
        // longer over 21.
        assertEquals(13, Deck.calculateValue(List.of("A♣", "A♦", "A♠")));
        assertEquals(22, Deck.calculateValue(List.of("K♠", "5♥", "7♦")));
    }

    @Test
    void newShoeHasSixDecks() throws Exception {
        var field = Deck.class.getDeclaredField("cards");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<String> cards = (List<String>) field.get(new Deck());
        assertEquals(312, cards.size());
        Map<String, Long> ranks = cards.stream().collect(Collectors.groupingBy(
                c -> c.substring(0, c.length() - 1), Collectors.counting()));
        assertEquals(13, ranks.size());
        // 24 copies of each rank: six decks times four suits.
        ranks.values().forEach(n -> assertEquals(24L, n));
        assertEquals(52, cards.stream().distinct().count());
    }

    @Test
    void runningLowShufflesAFreshShoe() {
        Deck deck = new Deck();
        List<Integer> reshuffledAt = new ArrayList<>();
        for (int i = 1; reshuffledAt.size() < 2; i++) {
            int draw = i;
            deck.draw(() -> reshuffledAt.add(draw));
        }
        // a shoe deals until 77 cards are left: 312 - 77 = 235 cards, then the next draw comes from a fresh one
        assertEquals(List.of(236, 236 + 235), reshuffledAt);
    }
}
