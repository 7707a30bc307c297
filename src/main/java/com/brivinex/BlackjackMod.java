/*
 * Client entry point that reads incoming chat, picks out party-chat lines and passes the sender
 * and text to CommandHandler, which runs the game. It holds the static state the other classes
 * share: the single active game (null when none), the stats store, the outgoing message queue and
 * the enabled flag. Initialization loads stats, starts the queue's worker thread, hooks both
 * message events and registers the /blackjack toggle and discord client commands. Party replies go
 * through the queue, while local notices go straight to class_310's field_1724.
 */
package com.brivinex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.class_2561;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BlackjackMod implements ClientModInitializer {

    public static final Logger LOGGER = LoggerFactory.getLogger("blackjack");

    public static BlackjackGame game = null;
    public static BlackjackStats stats = new BlackjackStats();
    public static MessageQueue messageQueue = new MessageQueue();

    public static boolean enabled = true;

    public static final String CREATE_MESSAGE_SUFFIX =
            " has started a new Blackjack game! Join by typing !join in the party chat.";

    /**
     * Group 1 is the sender and group 2 the message; an optional bracketed prefix plus a space
     * before the name is skipped, and the lazy name ends at the first ": ". Example: "Party > [X]
     * Ann: !join" gives Ann and !join.
     */
    private static final Pattern PARTY_PATTERN = Pattern.compile(
            "^Party > (?:\\[.+?\\] )?(.+?): (.+)$"
    );

    @Override
    public void onInitializeClient() {
        stats.load();
        messageQueue.start();

        // Player chat and non-overlay game messages both go through handleMessage, so a party line
        // is parsed whichever event delivers it.
        ClientReceiveMessageEvents.CHAT.register((message, signedMessage, sender, params, receptionTimestamp) -> {
            handleMessage(message.getString());
        });
        ClientReceiveMessageEvents.GAME.register((message, overlay) -> {
            if (!overlay) {
                handleMessage(message.getString());
            }
        });
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            dispatcher.register(
                    ClientCommandManager.literal("blackjack")
                            .then(ClientCommandManager.literal("toggle")
                                    .executes(ctx -> {
                                        // Both the auto-disable check below and
                                        // CommandHandler.handle read this flag; returning 1
                                        // reports success to Brigadier.
                                        enabled = !enabled;
                                        if (enabled) {
                                            sendLocalMessage("§aMod enabled. You can now host games again.");
                                        } else {
                                            sendLocalMessage("§cMod disabled. Use /blackjack toggle to re-enable it.");
                                        }
                                        return 1;
                                    })
                            )
                            .then(ClientCommandManager.literal("discord")
                                    .executes(ctx -> {
                                        sendLocalMessage("Join the Blackjack Discord: §bhttps://discord.gg/EXAMPLE");
                                        return 1;
                                    })
                            )
            );
        });
        LOGGER.info("Blackjack mod initialized!");
    }

    private void handleMessage(String raw) {
        // Formatting codes (section sign plus one code character) are stripped first so the prefix
        // checks and PARTY_PATTERN see plain text.
        String text = raw.replaceAll("§[0-9a-fk-or]", "").trim();

        if (enabled) {
            // While no local game exists, another party member's create announcement turns the mod
            // off so two hosts don't run games in one party. The two name checks cover the plain
            // and bracket-prefixed forms of this client's own announcement, which must not trigger
            // it.
            String localName = getLocalPlayerName();
            if (text.contains(CREATE_MESSAGE_SUFFIX)
                    && !text.contains("Party > " + localName + ":")
                    && !text.contains("] " + localName + ":")
                    && text.startsWith("Party >")
                    && game == null) {
                enabled = false;
                sendLocalMessage("§eAnother player has started a Blackjack game. Mod has been automatically disabled to avoid conflicts.");
                sendLocalMessage("§eUse §b/blackjack toggle §eonce the other game is over to re-enable it.");
                return;
            }
        }

        Matcher m = PARTY_PATTERN.matcher(text);
        // Lines that are not party chat stop here.
        if (!m.matches()) return;

        String player  = m.group(1).trim();
        String content = m.group(2).trim();

        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        // No command is processed while field_1724 is null, the same condition under which
        // sendLocalMessage and the queue's sender do nothing.
        if (client.field_1724 == null) return;

        CommandHandler.handle(player, content);
    }

    /**
     * Not sent at once; MessageQueue's worker thread paces the output.
     */
    public static void sendPartyMessage(String message) {
        messageQueue.enqueue(message);
    }

    public static void sendLocalMessage(String message) {
        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        if (client.field_1724 != null) {
            client.field_1724.method_7353(
                    class_2561.method_43470("§6[Blackjack] §r" + message), false);
        }
    }

    public static String getLocalPlayerName() {
        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        if (client.field_1724 != null) return client.field_1724.method_5477().getString();
        return "";
    }
}
