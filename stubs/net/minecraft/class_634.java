// Stand-in for Minecraft's network handler: a chat command that would go to the server is printed as /<command>.
package net.minecraft;

public class class_634 {
    public void method_45730(String command) {
        System.out.println("/" + command);
    }
}
