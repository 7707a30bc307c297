// Stand-in for Brigadier's literal node builder: a word, its child words and the command it runs.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import java.util.LinkedHashMap;
import java.util.Map;

public class LiteralArgumentBuilder {
    public final String literal;
    public final Map<String, LiteralArgumentBuilder> children = new LinkedHashMap<>();
    public Command command;

    public LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public LiteralArgumentBuilder then(LiteralArgumentBuilder child) {
        // Replaces a same-named child, whereas Brigadier merges them.
        children.put(child.literal, child);
        return this;
    }

    public LiteralArgumentBuilder executes(Command command) {
        this.command = command;
        return this;
    }
}
