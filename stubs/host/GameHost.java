// The start: a plain stand-in for Fabric Loader and the game. It loads the mod from fabric.mod.json, puts the
// local player (first argument) in the world, then reads standard input: "/..." runs a client command, any other
// line arrives as a game message from the server.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_746;

public class GameHost {
    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        try (InputStreamReader manifest = new InputStreamReader(
                GameHost.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            JsonObject entrypoints = JsonParser.parseReader(manifest).getAsJsonObject().getAsJsonObject("entrypoints");
            // Only plain string entries are read. Fabric Loader also accepts object entries with
            // an adapter, which getAsString rejects here.
            for (JsonElement entry : entrypoints.getAsJsonArray("client")) {
                ((ClientModInitializer) Class.forName(entry.getAsString()).getDeclaredConstructor().newInstance())
                        .onInitializeClient();
            }
        }

        class_310.method_1551().field_1724 = new class_746(args.length > 0 ? args[0] : "Host");
        CommandDispatcher dispatcher = new CommandDispatcher();
        ClientCommandRegistrationCallback.EVENT.listeners.forEach(l -> l.register(dispatcher, null));

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.startsWith("/")) {
                try {
                    dispatcher.execute(line.substring(1));
                } catch (IllegalArgumentException e) {
                    System.out.println(e.getMessage());
                }
            } else {
                class_2561 message = class_2561.method_43470(line);
                ClientReceiveMessageEvents.GAME.listeners.forEach(l -> l.onReceiveGameMessage(message, false));
            }
        }
    }
}
