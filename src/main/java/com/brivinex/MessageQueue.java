/*
 * Sends queued party messages one at a time on a daemon thread, prefixing each with "pc " and
 * running it as a command through class_310.execute. Each send waits 300 ms before and 1200 ms
 * after, so back-to-back messages leave at least 1.5 s apart.
 */
package com.brivinex;

import java.util.concurrent.ConcurrentLinkedQueue;

public class MessageQueue {

    private final ConcurrentLinkedQueue<String> queue = new ConcurrentLinkedQueue<>();
    private Thread workerThread;

    public void start() {
        workerThread = new Thread(() -> {
            try {
                while (true) {
                    if (!queue.isEmpty()) {
                        Thread.sleep(300);
                        String msg = queue.poll();
                        // A message polled while field_1724 is null is dropped, not requeued.
                        if (msg != null) {
                            sendCommand("pc " + msg);
                        }
                        Thread.sleep(1200);
                    } else {
                        // Checks an empty queue again every 100 ms.
                        Thread.sleep(100);
                    }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        workerThread.setDaemon(true);
        workerThread.setName("Blackjack-MessageQueue");
        workerThread.start();
    }

    public void enqueue(String message) {
        queue.add(message);
    }

    private void sendCommand(String command) {
        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        if (client.field_1724 != null) {
            client.execute(() -> client.field_1724.field_3944.method_45730(command));
        }
    }
}
