/*
 * Holds the mutable state of one round: the host, joined players in turn order, each player's
 * hand, the dealer's up cards and face-down card, and who has finished.
 */
package com.brivinex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlackjackGame {
    public String host;
    public List<String> players = new ArrayList<>();
    public Map<String, List<String>> cards = new HashMap<>();
    public boolean started = false;
    public List<String> dealerCards = new ArrayList<>();
    public String dealerHiddenCard = null;
    public List<String> finishedPlayers = new ArrayList<>();

    public BlackjackGame(String host) {
        this.host = host;
    }
}
