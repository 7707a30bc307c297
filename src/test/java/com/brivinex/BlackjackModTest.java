/*
 * Runs the mod end to end through the stub host, then asserts on what it says. Party replies land
 * in sent through a recording queue. Notices shown to the local player land in local. The shared
 * state is static: the mod's game, its enabled flag and its stats. reset clears the game and flag
 * before each test, but stats stay for the whole run. Helpers feed party lines to the GAME
 * listeners. They also swap the dealer's shoe for a fixed card order, so hands and outcomes are
 * exact.
 */
package com.brivinex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivinex.player.Play;
import com.mojang.brigadier.CommandDispatcher;
import host.GameHost;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_746;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Drives the mod as the host loads it: party lines through its GAME listener, commands through its dispatcher. */
class BlackjackModTest {

    /**
     * Every text the mod hands to its message queue, in order, as recorded by the queue installed
     * in load.
     */
    static final List<String> sent = new CopyOnWriteArrayList<>();
    /**
     * Text the mod shows only to the local player, recorded by the player that reset installs.
     */
    static final List<String> local = new CopyOnWriteArrayList<>();
    /**
     * Holds the mod's client commands for the tests, since the dispatcher built inside
     * GameHost.main is local to it and lost when main returns.
     */
    static final CommandDispatcher dispatcher = new CommandDispatcher();

    @BeforeAll
    static void load() throws Exception {
        // Deletes stats saved by earlier runs under the working directory's config folder, so the
        // !stats checks start from no rounds played.
        Files.deleteIfExists(Path.of("config/blackjack/blackjack_stats.json"));
        // Records each message instead of sending it, so assertions can read replies
        // synchronously; the timing test swaps in a real queue for a while.
        BlackjackMod.messageQueue = new MessageQueue() {
            @Override public void enqueue(String message) { sent.add(message); }
        };
        InputStream stdin = System.in;
        // With an empty stream the host's readLine returns null at once, so main returns right
        // after loading the mod and registering its commands.
        System.setIn(new ByteArrayInputStream(new byte[0]));
        GameHost.main(new String[] {"Host"});
        System.setIn(stdin);
        // Registers the mod's commands a second time, now on this class's dispatcher; no registry
        // access is passed.
        ClientCommandRegistrationCallback.EVENT.listeners.forEach(l -> l.register(dispatcher, null));
    }

    @BeforeEach
    void reset() {
        // A new player per test named Host, which also brings a new network handler and undoes the
        // timing test's replacement.
        class_310.method_1551().field_1724 = new class_746("Host") {
            @Override public void method_7353(class_2561 message, boolean overlay) { local.add(message.getString()); }
        };
        // Tests can leave a game open (the join test) or the mod disabled (the announcement test),
        // so both are reset here.
        BlackjackMod.game = null;
        BlackjackMod.enabled = true;
        sent.clear();
        local.clear();
    }

    /**
     * Delivers each line as a non-overlay game message to every GAME listener, as the host does
     * for a line that doesn't start with a slash.
     */
    static void chat(String... lines) {
        for (String line : lines) {
            class_2561 message = class_2561.method_43470(line);
            ClientReceiveMessageEvents.GAME.listeners.forEach(l -> l.onReceiveGameMessage(message, false));
        }
    }

    /**
     * Throws if nothing has been sent yet.
     */
    static String last() {
        return sent.get(sent.size() - 1);
    }

    /** Opens a game with these players and lets the next !start deal the given cards in order. */
    static void table(String cards, String... players) throws Exception {
        chat("Party > Host: !create");
        for (String p : players) chat("Party > [VIP] " + p + ": !join");
        stack(cards);
        sent.clear();
    }

    static void stack(String cards) throws Exception {
        // String.split drops the trailing empty token, so "10♠ 6♥ ".repeat(8) gives 16 cards;
        // dealing gives each player two in a row, then the dealer two.
        ArrayDeque<String> shoe = new ArrayDeque<>(Arrays.asList(cards.split(" ")));
        var deck = CommandHandler.class.getDeclaredField("deck");
        deck.setAccessible(true);
        // The replacement draws from the front of the given list and never calls onReshuffle; once
        // the list is used up, each draw returns null.
        deck.set(null, new Deck() {
            @Override public String draw(Runnable onReshuffle) { return shoe.poll(); }
        });
    }

    @Test
    void loadRegistersListenersAndCommand() {
        assertEquals(1, ClientReceiveMessageEvents.CHAT.listeners.size());
        assertEquals(1, ClientReceiveMessageEvents.GAME.listeners.size());
        assertEquals(1, ClientCommandRegistrationCallback.EVENT.listeners.size());
        // The CHAT listener answers party lines too, and !rules takes two messages, so one call
        // brings sent to 2.
        ClientReceiveMessageEvents.CHAT.listeners.get(0)
                .onReceiveChatMessage(class_2561.method_43470("Party > [MVP+] Alice: !rules"), null, null, null, null);
        assertEquals(2, sent.size());
        chat("Party > [MVP+] Alice: !rules");
        ClientReceiveMessageEvents.GAME.listeners.get(0)
                .onReceiveGameMessage(class_2561.method_43470("Party > [MVP+] Alice: !rules"), true);
        // Sent stays at 4 after the overlay call, so a message flagged as overlay gets no reply.
        assertEquals(4, sent.size());
    }

    @Test
    void toggle() {
        // Each call flips enabled and reports only to the local player; nothing goes to the party.
        dispatcher.execute("blackjack toggle");
        assertFalse(BlackjackMod.enabled);
        assertTrue(local.get(0).contains("Mod disabled"));
        dispatcher.execute("blackjack toggle");
        assertTrue(BlackjackMod.enabled);
        assertTrue(local.get(1).contains("Mod enabled"));
    }

    @Test
    void discord() {
        dispatcher.execute("blackjack discord");
        assertTrue(local.get(0).contains("Join the Blackjack Discord: §bhttps://discord.gg/"));
    }

    @Test
    void anotherHostsAnnouncementDisablesTheMod() {
        String suffix = BlackjackMod.CREATE_MESSAGE_SUFFIX;
        // The local player's own announcement, with or without a rank, leaves the mod on.
        chat("Party > [MVP+] Host: Host" + suffix, "Party > Host: Host" + suffix);
        assertTrue(BlackjackMod.enabled);
        // The same announcement from another player turns the mod off and adds two local notices.
        chat("Party > [VIP] Bob: Bob" + suffix);
        assertFalse(BlackjackMod.enabled);
        assertEquals(2, local.size());
        // While disabled, commands get no party reply and open no game; only one local notice is
        // added across the three lines.
        chat("Party > Host: !create", "Party > Bob: !join", "Party > Bob: !create");
        assertEquals(3, local.size());
        assertTrue(local.get(2).contains("The mod is currently disabled"));
        assertTrue(sent.isEmpty());
        assertNull(BlackjackMod.game);

        BlackjackMod.enabled = true;
        // With the host's own game open, another player's announcement no longer disables the mod.
        chat("Party > Host: !create", "Party > [VIP] Bob: Bob" + suffix);
        assertTrue(BlackjackMod.enabled);
    }

    @Test
    void createAndEndAreTheHosts() {
        chat("Party > [MVP+] Alice: !create", "Party > Host: !end");
        assertEquals(List.of("Only the host can create a game, Alice.", "There is no active game to end, Host."), sent);
        // A rank prefix on the host's name still counts as the host; sent indices 0 and 1 hold the
        // two earlier refusals.
        chat("Party > [MVP+] Host: !create", "Party > Host: !create", "Party > Alice: !end");
        assertNotNull(BlackjackMod.game);
        assertEquals("Host has started a new Blackjack game! Join by typing !join in the party chat.", sent.get(2));
        assertEquals("There is already an active game, Host.", sent.get(3));
        assertEquals("Only the host can end the game, Alice.", sent.get(4));
        chat("Party > Host: !end");
        assertNull(BlackjackMod.game);
    }

    @Test
    void joinUpToSevenOnceBeforeTheStart() throws Exception {
        chat("Party > Alice: !join", "Party > Host: !create");
        assertEquals("There is no active game to join, Alice.", sent.get(0));
        for (String p : "A B C D E F G".split(" ")) chat("Party > [VIP] " + p + ": !join");
        // 16 cards give all seven players 10 + 6 = 16 and the dealer the same, so no one has a
        // Blackjack and the game stays running.
        stack("10♠ 6♥ ".repeat(8));
        chat("Party > A: !join", "Party > H: !join", "Party > Host: !start", "Party > Host: !start", "Party > Z: !join");
        // Players keep their join order, and the refused joins of A, H and Z add no one.
        assertEquals(List.of("A", "B", "C", "D", "E", "F", "G"), BlackjackMod.game.players);
        assertTrue(sent.contains("You are already in this game, A."));
        assertTrue(sent.contains("The game is full, H. Please wait for the next round."));
        assertTrue(sent.contains("The game is already running, Host."));
        assertEquals("The game has already started, Z. Please wait for the next round.", last());
    }

    @Test
    void startDealsAndPromptsTheFirstPlayerWithoutBlackjack() throws Exception {
        // With no game open, even the host's !start gets the not-the-host reply.
        chat("Party > Alice: !start", "Party > Host: !start");
        assertEquals(List.of("Only the host can start the game, Alice.", "Only the host can start the game, Host."), sent);
        table("A♠ K♥ 9♣ 7♦ 5♠ 9♥", "Alice", "Bob");
        chat("Party > Alice: !start", "Party > Host: !start");
        // Alice's A♠ K♥ is 21, so the first prompt skips her and goes to Bob with 9 + 7 = 16; the
        // hole card 9♥ stays hidden.
        assertEquals(List.of("Only the host can start the game, Alice.", "Host started the game.",
                "Alice, your cards: A♠, K♥ (Value: 21)", "Alice has a Blackjack!",
                "Bob, your cards: 9♣, 7♦ (Value: 16)", "Dealer's card: 5♠ (+ hidden card)",
                "Bob, your cards: 9♣, 7♦ (Value: 16), Dealer's card: 5♠. !hit or !stand?"), sent);
    }

    @Test
    void dealersBlackjackSettlesTheRound() throws Exception {
        table("A♠ K♥ 9♣ 7♦ A♦ Q♣", "Alice", "Bob");
        chat("Party > Host: !start");
        // Indices 0 to 4 are the start and deal lines; the dealer's A♦ Q♣ ends the round at once,
        // Alice's Blackjack ties and Bob's 16 loses.
        assertEquals(List.of("Dealer reveals: A♦, Q♣ (Value: 21)", "Dealer has a Blackjack!",
                "Alice and the dealer are tied with Blackjack.", "Bob loses to the dealer's Blackjack.",
                "The game is over."), sent.subList(5, 10));
        assertNull(BlackjackMod.game);
    }

    @Test
    void hitAndStandInTurnThenTheDealerPlays() throws Exception {
        // Ann 16, Bea 17, Cid 20, Dan 16, dealer 5♠ 9♥ = 14; Ann's hit takes the second 10♠ and
        // the dealer's draw takes 3♦.
        table("10♠ 6♥ 10♣ 7♦ 10♥ 10♦ 10♣ 6♠ 5♠ 9♥ 10♠ 3♦", "Ann", "Bea", "Cid", "Dan");
        BlackjackStats.PlayerStat ann = BlackjackMod.stats.getOrCreate("Ann");
        // Stats persist across tests, so the loss is checked against a baseline, not an absolute
        // count.
        int annLosses = ann.losses;
        chat("Party > Host: !start", "Party > Bea: !stand", "Party > Zed: !hit", "Party > Ann: !hit");
        assertTrue(sent.contains("It's not your turn, Bea."));
        assertTrue(sent.contains("You are not in this game, Zed."));
        assertTrue(sent.contains("Ann busts with 26!"));
        assertTrue(last().startsWith("Bea, your cards: 10♣, 7♦ (Value: 17)"));
        chat("Party > Bea: !stand", "Party > Cid: !stand", "Party > Dan: !stand");
        // The dealer draws at 14 and stops at 17: Bea's 17 ties, Cid's 20 wins, Dan's 16 loses,
        // and Ann's bust counts as out.
        assertEquals(List.of("Dealer reveals: 5♠, 9♥", "Dealer cards: 5♠, 9♥ (Value: 14)",
                "Dealer draws 3♦: 5♠, 9♥, 3♦ (Value: 17)", "Ann is out (over 21)!", "Bea and the dealer are tied.",
                "Cid wins against the dealer!", "Dan loses to the dealer.", "The game is over."),
                sent.subList(sent.size() - 8, sent.size()));
        assertEquals(annLosses + 1, ann.losses);
        assertNull(BlackjackMod.game);
        chat("Party > Ann: !hit");
        assertEquals("There is no active game in progress, Ann.", last());
    }

    @Test
    void hostSkipsOnlyThePlayerWhoseTurnItIs() throws Exception {
        // After both skips the dealer holds 14 and draws 10♦.
        table("10♠ 6♥ 10♣ 7♦ 5♠ 9♥ 10♦", "Alice", "Bob");
        chat("Party > Host: !start", "Party > Alice: !skip Alice", "Party > Host: !skip Bob", "Party > Host: !skip Alice");
        // A non-host skip and a skip naming someone other than the current player are both
        // refused.
        assertEquals(List.of("Only the host can skip a player's turn, Alice.", "It's not Bob's turn right now, Host.",
                "Alice's turn was skipped.", "Bob, your cards: 10♣, 7♦ (Value: 17), Dealer's card: 5♠. !hit or !stand?"),
                sent.subList(sent.size() - 4, sent.size()));
        chat("Party > Host: !skip Bob");
        assertEquals("The game is over.", last());
    }

    @Test
    void rulesAndCommandList() {
        chat("Party > Alice: !rules");
        // !rules answers with two messages, and the second holds the deck count.
        assertTrue(sent.get(1).contains("six card decks"));
        chat("Party > Alice: !blackjack", "Party > Host: !blackjack");
        // A player's !blackjack gives one line, the host's gives that line plus the host commands,
        // so three lines in all.
        assertEquals(List.of("Blackjack Commands: Player Commands - !blackjack, !stats, !rules, !join, !hit, !stand",
                "Host Commands - !create, !start, !end, !skip <playername>",
                "Blackjack Commands: Player Commands - !blackjack, !stats, !rules, !join, !hit, !stand"),
                sent.subList(2, 5));
    }

    @Test
    void statsAreKeptAcrossRestarts() throws Exception {
        chat("Party > Kim: !stats");
        assertEquals("Kim, you haven't played any games yet.", last());
        // Kim stands on 20; the dealer's 14 draws 10♦ to reach 24, so Kim wins.
        table("10♠ 10♥ 5♠ 9♥ 10♦", "Kim");
        chat("Party > Host: !start", "Party > Kim: !stand");
        // Fresh stats read back from the saved file; this object stays in use for the tests that
        // follow.
        BlackjackMod.stats = new BlackjackStats();
        BlackjackMod.stats.load();
        chat("Party > [MVP+] Kim: !stats");
        assertEquals("Kim's Stats: Rounds Played: 1, Wins: 1, Losses: 0, Ties: 0", last());
    }

    @Test
    void partyMessagesLeaveOneAtATimeAsPc() throws Exception {
        List<String> commands = new CopyOnWriteArrayList<>();
        List<Long> times = new CopyOnWriteArrayList<>();
        // Records each command the real queue sends, with its arrival time.
        class_310.method_1551().field_1724.field_3944 = new class_634() {
            @Override public void method_45730(String command) { commands.add(command); times.add(System.nanoTime()); }
        };
        MessageQueue recording = BlackjackMod.messageQueue;
        BlackjackMod.messageQueue = new MessageQueue();
        BlackjackMod.messageQueue.start();
        try {
            chat("Party > Alice: !blackjack", "Party > Alice: !join");
            // Waits up to 50 × 100 ms = 5 s for both commands to go out.
            for (int i = 0; i < 50 && commands.size() < 2; i++) Thread.sleep(100);
        } finally {
            BlackjackMod.messageQueue = recording;
        }
        assertEquals(List.of("pc Blackjack Commands: Player Commands - !blackjack, !stats, !rules, !join, !hit, !stand",
                "pc There is no active game to join, Alice."), commands);
        // The second command leaves at least 1.2 s after the first.
        assertTrue(times.get(1) - times.get(0) >= 1_200_000_000L);
    }

    @Test
    void playActions() {
        // Play.action maps 1 to STAND and 9 to NONE; DOUBLE prints as "Double".
        assertEquals(Play.STAND, Play.action(1));
        assertEquals(Play.NONE, Play.action(9));
        assertEquals("Double", Play.DOUBLE.toString());
    }
}
