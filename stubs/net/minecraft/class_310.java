// Stand-in for Minecraft's client (MinecraftClient): one instance; its player is null until the host puts one in the world.
package net.minecraft;

public class class_310 {
    private static final class_310 INSTANCE = new class_310();

    public volatile class_746 field_1724;

    public static class_310 method_1551() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        task.run();
    }
}
