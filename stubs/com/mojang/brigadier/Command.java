// Stand-in for Brigadier's command: what a node runs; the mod never reads the context.
package com.mojang.brigadier;

public interface Command {
    /**
     * Brigadier passes a typed CommandContext, while this stub takes Object.
     */
    int run(Object context);
}
