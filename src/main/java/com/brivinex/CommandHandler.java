/*
 * Runs the party-chat blackjack game as static state: handle dispatches an exact command to a
 * handler, which checks the sender and game phase, changes BlackjackMod.game and replies through
 * the message queue. A round goes create, join (up to seven players), start (two cards each plus
 * the dealer's up and hidden card), then turns in join order tracked by currentPlayerIndex, which
 * hit, stand and skip move past finished players. Once the index passes the last player,
 * playDealer draws to 17, scores everyone, saves stats and clears the game. The host is whoever
 * runs this client, matched by name.
 */
package com.brivinex;

import java.util.ArrayList;
import java.util.List;

public class CommandHandler {

    /**
     * Index into game.players of the player on turn; set to 0 by newGame and handleStart.
     */
    private static int currentPlayerIndex = 0;
    /**
     * One shoe for every draw in a game; newGame replaces it.
     */
    private static Deck deck = new Deck();

    /**
     * Called when a party chat message is detected.
     * @param player  the sender's name
     * @param content the message text (already stripped of the "Party > name: " prefix)
     */
    public static void handle(String player, String content) {
        String localName = BlackjackMod.getLocalPlayerName();

        // While disabled every command is ignored; only this client's own !create gets a hint,
        // shown locally rather than in party chat.
        if (!BlackjackMod.enabled) {
            if (content.equals("!create") && player.equals(localName)) {
                BlackjackMod.sendLocalMessage(
                        "§cThe mod is currently disabled. Use §b/blackjack toggle §cto re-enable it before hosting a game.");
            }
            return;
        }

        // Matching is exact, so "!HIT" or "!hit now" does nothing.
        switch (content) {
            case "!create"    -> handleCreate(player);
            case "!end"       -> handleEnd(player);
            case "!rules"     -> handleRules(player);
            case "!blackjack" -> handleBlackjackInfo(player);
            case "!join"      -> handleJoin(player);
            case "!start"     -> handleStart(player);
            case "!hit"       -> handleHit(player);
            case "!stand"     -> handleStand(player);
            case "!stats"     -> handleStats(player);
            default -> {
                // "!skip Bob" gives target "Bob" after dropping the six-character prefix; a bare
                // "!skip" was trimmed, has no trailing space and falls through.
                if (content.startsWith("!skip ")) {
                    String targetPlayer = content.substring(6).trim();
                    handleSkip(player, targetPlayer);
                }
            }
        }
    }

    private static void handleCreate(String player) {
        String host = BlackjackMod.getLocalPlayerName();
        if (!player.equals(host)) { send("Only the host can create a game, " + player + "."); return; }
        if (BlackjackMod.game != null) { send("There is already an active game, " + player + "."); return; }
        newGame(host);
        // The text must contain CREATE_MESSAGE_SUFFIX, since other clients running this mod look
        // for it to disable themselves.
        send(player + BlackjackMod.CREATE_MESSAGE_SUFFIX);
    }

    private static void handleEnd(String player) {
        String host = BlackjackMod.getLocalPlayerName();
        if (!player.equals(host)) { send("Only the host can end the game, " + player + "."); return; }
        if (BlackjackMod.game == null) { send("There is no active game to end, " + player + "."); return; }
        // Discards all hands without recording any result.
        BlackjackMod.game = null;
        send("The game was ended by the host. A new game can now be started.");
    }

    private static void handleSkip(String player, String targetPlayer) {
        String host = BlackjackMod.getLocalPlayerName();
        if (!player.equals(host)) { send("Only the host can skip a player's turn, " + player + "."); return; }
        BlackjackGame game = BlackjackMod.game;
        if (game == null || !game.started) { send("There is no ongoing game to skip a player, " + player + "."); return; }
        // Only the player on turn can be skipped, named exactly as in chat.
        if (!game.players.get(currentPlayerIndex).equals(targetPlayer)) {
            send("It's not " + targetPlayer + "'s turn right now, " + player + "."); return;
        }
        send(targetPlayer + "'s turn was skipped.");
        // The skipped hand stays in game.cards and is scored by playDealer like a stand.
        game.finishedPlayers.add(targetPlayer);
        // Moves past this player and anyone already finished, such as a natural Blackjack;
        // reaching players.size() means every player is done and the dealer plays.
        currentPlayerIndex++;
        skipFinishedPlayers(game);
        if (currentPlayerIndex < game.players.size()) {
            promptPlayer(game.players.get(currentPlayerIndex));
        } else {
            playDealer();
        }
    }

    private static void handleRules(String player) {
        send("Blackjack Rules: Get as close as possible to 21 without exceeding it. " +
                "Number cards count as their value, face cards as 10, and Aces as 1 or 11. " +
                "Dealer must hit on 16 or below and stand on 17 or above.");
        send("We are playing with six card decks. According to Hypixel TOS, it is not allowed " +
                "to play for items or coins. This game only serves to fit in.");
    }

    /** !blackjack command — shows host commands only if the sender is the host. */
    private static void handleBlackjackInfo(String player) {
        String host = BlackjackMod.getLocalPlayerName();
        if (player.equals(host)) {
            send("Host Commands - !create, !start, !end, !skip <playername>");
        }
        send("Blackjack Commands: Player Commands - !blackjack, !stats, !rules, !join, !hit, !stand");
    }

    private static void handleJoin(String player) {
        BlackjackGame game = BlackjackMod.game;
        if (game == null) { send("There is no active game to join, " + player + "."); return; }
        if (game.started) { send("The game has already started, " + player + ". Please wait for the next round."); return; }
        if (game.players.contains(player)) { send("You are already in this game, " + player + "."); return; }
        // Seven seats; the eighth joiner is turned away.
        if (game.players.size() >= 7) { send("The game is full, " + player + ". Please wait for the next round."); return; }
        game.players.add(player);
        BlackjackMod.stats.getOrCreate(player); // ensure profile exists
        send(player + " has joined the game.");
    }

    private static void handleStart(String player) {
        String host = BlackjackMod.getLocalPlayerName();
        BlackjackGame game = BlackjackMod.game;
        if (game == null || !player.equals(host)) {
            send("Only the host can start the game, " + player + "."); return;
        }
        if (game.started) { send("The game is already running, " + player + "."); return; }
        if (game.players.isEmpty()) { send("No players have joined the game, " + player + "."); return; }

        // Set first so handleJoin refuses late joiners from here on.
        game.started = true;
        send(player + " started the game.");

        for (String p : game.players) {
            List<String> hand = new ArrayList<>();
            hand.add(drawCard());
            hand.add(drawCard());
            game.cards.put(p, hand);

            int value = Deck.calculateValue(hand);
            send(p + ", your cards: " + joinCards(hand) + " (Value: " + value + ")");

            // A two-card 21 is marked finished so turns skip it; it is scored like any other 21 in
            // playDealer.
            if (value == 21 && hand.size() == 2) {
                send(p + " has a Blackjack!");
                game.finishedPlayers.add(p);
            }
        }

        game.dealerCards.add(drawCard());
        // Kept out of dealerCards so prompts show only dealerCards.get(0) until playDealer reveals
        // it.
        game.dealerHiddenCard = drawCard();
        send("Dealer's card: " + game.dealerCards.get(0) + " (+ hidden card)");

        List<String> dealerFull = new ArrayList<>(game.dealerCards);
        dealerFull.add(game.dealerHiddenCard);
        int dealerValue = Deck.calculateValue(dealerFull);

        // dealerCards holds only the up card here, so this is a two-card dealer 21; it settles the
        // round at once, tying each player's natural and counting every other hand as a loss.
        if (dealerValue == 21 && game.dealerCards.size() == 1) {
            send("Dealer reveals: " + game.dealerCards.get(0) + ", " + game.dealerHiddenCard
                    + " (Value: " + dealerValue + ")");
            send("Dealer has a Blackjack!");
            for (String p : game.players) {
                int playerValue = Deck.calculateValue(game.cards.get(p));
                if (playerValue == 21 && game.cards.get(p).size() == 2) {
                    send(p + " and the dealer are tied with Blackjack.");
                    BlackjackMod.stats.getOrCreate(p).ties++;
                } else {
                    send(p + " loses to the dealer's Blackjack.");
                    BlackjackMod.stats.getOrCreate(p).losses++;
                }
            }
            BlackjackMod.stats.save();
            BlackjackMod.game = null;
            send("The game is over.");
            return;
        }

        // If every player has a natural, no turns are taken.
        if (game.finishedPlayers.size() == game.players.size()) {
            playDealer();
        } else {
            currentPlayerIndex = 0;
            // Stops at the first player without a natural; at least one exists because the branch
            // above did not run.
            while (game.finishedPlayers.contains(game.players.get(currentPlayerIndex))) {
                currentPlayerIndex++;
            }
            promptPlayer(game.players.get(currentPlayerIndex));
        }
    }

    private static void handleHit(String player) {
        BlackjackGame game = BlackjackMod.game;
        if (game == null || !game.started) {
            send("There is no active game in progress, " + player + "."); return;
        }
        if (!game.players.contains(player)) { send("You are not in this game, " + player + "."); return; }
        // While a started game exists the index is in range, because reaching the end calls
        // playDealer, which clears the game.
        if (!game.players.get(currentPlayerIndex).equals(player)) {
            send("It's not your turn, " + player + "."); return;
        }

        String newCard = drawCard();
        game.cards.get(player).add(newCard);
        int value = Deck.calculateValue(game.cards.get(player));

        // Over 21 ends the turn at once; 21 or less keeps the player on turn to hit again.
        if (value > 21) {
            send(player + " drew " + newCard + ". Cards: " + joinCards(game.cards.get(player))
                    + " (Value: " + value + "), Dealer's card: " + game.dealerCards.get(0));
            send(player + " busts with " + value + "!");
            game.finishedPlayers.add(player);
            // Same advance as in handleSkip.
            currentPlayerIndex++;
            skipFinishedPlayers(game);
            BlackjackMod.stats.save();
            if (currentPlayerIndex < game.players.size()) {
                promptPlayer(game.players.get(currentPlayerIndex));
            } else {
                playDealer();
            }
        } else {
            send(player + " drew " + newCard + ". Cards: " + joinCards(game.cards.get(player))
                    + " (Value: " + value + "), Dealer's card: " + game.dealerCards.get(0) + ". !hit or !stand?");
        }
    }

    private static void handleStand(String player) {
        BlackjackGame game = BlackjackMod.game;
        if (game == null || !game.started) {
            send("There is no active game in progress, " + player + "."); return;
        }
        if (!game.players.contains(player)) { send("You are not in this game, " + player + "."); return; }
        if (!game.players.get(currentPlayerIndex).equals(player)) {
            send("It's not your turn, " + player + "."); return;
        }
        send(player + " stands with " + Deck.calculateValue(game.cards.get(player)) + ".");
        game.finishedPlayers.add(player);
        // Same advance as in handleSkip.
        currentPlayerIndex++;
        skipFinishedPlayers(game);
        if (currentPlayerIndex < game.players.size()) {
            promptPlayer(game.players.get(currentPlayerIndex));
        } else {
            playDealer();
        }
    }

    private static void handleStats(String player) {
        // Joining creates an entry, so a player who has joined sees zeros before any round is
        // scored.
        if (!BlackjackMod.stats.has(player)) {
            send(player + ", you haven't played any games yet.");
            return;
        }
        BlackjackStats.PlayerStat s = BlackjackMod.stats.get(player);
        // Derived from the three counters; 3 wins, 2 losses and 1 tie show 6.
        int roundsPlayed = s.wins + s.losses + s.ties;
        send(player + "'s Stats: Rounds Played: " + roundsPlayed
                + ", Wins: " + s.wins + ", Losses: " + s.losses
                + ", Ties: " + s.ties);
    }

    /**
     * Called once no player is left on turn; appending the hidden card to dealerCards reveals it.
     */
    private static void playDealer() {
        BlackjackGame game = BlackjackMod.game;
        send("Dealer reveals: " + game.dealerCards.get(0) + ", " + game.dealerHiddenCard);
        game.dealerCards.add(game.dealerHiddenCard);

        int dealerValue = Deck.calculateValue(game.dealerCards);
        send("Dealer cards: " + joinCards(game.dealerCards) + " (Value: " + dealerValue + ")");

        // Draws while under 17: 16 draws another card, 17 or more stops.
        while (dealerValue < 17) {
            String newCard = drawCard();
            game.dealerCards.add(newCard);
            dealerValue = Deck.calculateValue(game.dealerCards);
            send("Dealer draws " + newCard + ": " + joinCards(game.dealerCards) + " (Value: " + dealerValue + ")");
        }

        for (String p : game.players) {
            int playerValue = Deck.calculateValue(game.cards.get(p));
            BlackjackStats.PlayerStat stat = BlackjackMod.stats.getOrCreate(p);

            // A busted player loses even if the dealer also busts; otherwise a dealer bust or
            // higher total wins, lower loses, equal ties. Player 18 against dealer 23 wins; player
            // 22 against dealer 23 loses.
            if (playerValue > 21) {
                send(p + " is out (over 21)!");
                stat.losses++;
            } else if (dealerValue > 21 || playerValue > dealerValue) {
                send(p + " wins against the dealer!");
                stat.wins++;
            } else if (playerValue < dealerValue) {
                send(p + " loses to the dealer.");
                stat.losses++;
            } else {
                send(p + " and the dealer are tied.");
                stat.ties++;
            }
        }

        BlackjackMod.stats.save();
        // Clearing the game lets !create start a new one.
        BlackjackMod.game = null;
        send("The game is over.");
    }

    /** Moves the turn past players who are already done, e.g. with a Blackjack. */
    private static void skipFinishedPlayers(BlackjackGame game) {
        // Stops at the first unfinished player or at players.size(), which callers treat as the
        // dealer's turn.
        while (currentPlayerIndex < game.players.size()
                && game.finishedPlayers.contains(game.players.get(currentPlayerIndex))) {
            currentPlayerIndex++;
        }
    }

    private static void promptPlayer(String player) {
        BlackjackGame game = BlackjackMod.game;
        send(player + ", your cards: " + joinCards(game.cards.get(player))
                + " (Value: " + Deck.calculateValue(game.cards.get(player)) + ")"
                + ", Dealer's card: " + game.dealerCards.get(0) + ". !hit or !stand?");
    }

    private static void newGame(String host) {
        // A fresh Deck per game, so no draws carry over from the previous one.
        deck = new Deck();
        BlackjackMod.game = new BlackjackGame(host);
        currentPlayerIndex = 0;
    }

    private static String drawCard() {
        // The callback given to draw posts the reshuffle notice to party chat.
        return deck.draw(() -> send("The deck is running low. Shuffling a new deck..."));
    }

    private static String joinCards(List<String> cards) {
        return String.join(", ", cards);
    }

    /**
     * Every game reply goes to party chat through the queue and arrives with its delays.
     */
    private static void send(String message) {
        BlackjackMod.sendPartyMessage(message);
    }
}
