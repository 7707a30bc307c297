// Stand-in for Brigadier's dispatcher: keeps the registered literal nodes and runs a typed command through them.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher {
    private final Map<String, LiteralArgumentBuilder> roots = new LinkedHashMap<>();

    public void register(LiteralArgumentBuilder node) {
        roots.put(node.literal, node);
    }

    /** Runs a command typed without its slash, such as "blackjack toggle"; an unknown one throws. */
    public int execute(String input) {
        Map<String, LiteralArgumentBuilder> next = roots;
        LiteralArgumentBuilder node = null;
        for (String word : input.trim().split(" +")) {
            node = next.get(word);
            // Brigadier throws CommandSyntaxException here, not IllegalArgumentException.
            if (node == null) throw new IllegalArgumentException("Unknown command: /" + input);
            next = node.children;
        }
        if (node.command == null) throw new IllegalArgumentException("Incomplete command: /" + input);
        return node.command.run(null);
    }
}
