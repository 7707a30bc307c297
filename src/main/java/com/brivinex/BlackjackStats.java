/*
 * Keeps per-player win, loss and tie counts in memory, keyed by the name as seen in chat, and
 * stores them as pretty-printed JSON in a blackjack folder under the Fabric config directory. load
 * replaces the map from disk and falls back to an empty map when the file is missing, empty or
 * unreadable; save rewrites the whole file from the map. CommandHandler changes the PlayerStat
 * objects it gets from getOrCreate and then calls save.
 */
package com.brivinex;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

public class BlackjackStats {

    public static class PlayerStat {
        public int wins = 0;
        public int losses = 0;
        public int ties = 0;
        public int roundsPlayed = 0;
    }

    private Map<String, PlayerStat> stats = new HashMap<>();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private Path getStatsFile() {
        Path configDir = FabricLoader.getInstance().getConfigDir().resolve("blackjack");
        // Runs on every lookup, so save can write even if the folder was deleted after load.
        configDir.toFile().mkdirs();
        return configDir.resolve("blackjack_stats.json");
    }

    public void load() {
        File file = getStatsFile().toFile();
        if (!file.exists()) {
            stats = new HashMap<>();
            return;
        }
        try (Reader reader = new FileReader(file)) {
            Type type = new TypeToken<Map<String, PlayerStat>>() {}.getType();
            Map<String, PlayerStat> loaded = GSON.fromJson(reader, type);
            stats = loaded != null ? loaded : new HashMap<>();
        } catch (Exception e) {
            BlackjackMod.LOGGER.error("Failed to load blackjack stats", e);
            stats = new HashMap<>();
        }
    }

    public void save() {
        try (Writer writer = new FileWriter(getStatsFile().toFile())) {
            GSON.toJson(stats, writer);
        } catch (Exception e) {
            BlackjackMod.LOGGER.error("Failed to save blackjack stats", e);
        }
    }

    public PlayerStat getOrCreate(String player) {
        // Stores a zeroed entry on first use, so has() turns true even before any round is scored.
        return stats.computeIfAbsent(player, k -> new PlayerStat());
    }

    public PlayerStat get(String player) {
        return stats.get(player);
    }

    public boolean has(String player) {
        return stats.containsKey(player);
    }
}
