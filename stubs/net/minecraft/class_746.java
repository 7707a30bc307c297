// Stand-in for Minecraft's local player (ClientPlayerEntity): chat lines it is shown go to standard output.
package net.minecraft;

public class class_746 {
    private final class_2561 name;
    public class_634 field_3944 = new class_634();

    public class_746(String name) {
        this.name = class_2561.method_43470(name);
    }

    public class_2561 method_5477() {
        return name;
    }

    public void method_7353(class_2561 message, boolean overlay) {
        System.out.println(message.getString());
    }
}
