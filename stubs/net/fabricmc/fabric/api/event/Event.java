// Stand-in for Fabric API's event: keeps the registered listeners so that the host can call them.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Event<T> {
    /**
     * Fabric's Event exposes only its invoker, not a listener list.
     */
    public final List<T> listeners = new CopyOnWriteArrayList<>();

    public void register(T listener) {
        listeners.add(listener);
    }
}
