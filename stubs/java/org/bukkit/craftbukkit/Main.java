// Stand-in server start-up: boots the stand-in server and feeds it console lines in real time (20 ticks a second).
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class Main {
    private Main() {
    }

    /**
     * Ignores args, unlike CraftBukkit's Main, which parses command-line options; this stub takes
     * its version, folder and plugin list from system properties instead.
     */
    public static void main(String[] args) throws InterruptedException {
        StandInServer server = StandInServer.boot(System.getProperty("server.version", "v1_20_R2"),
                new File(System.getProperty("server.dir", "run")), System.getProperty("server.plugins", ""));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException ignored) {
            }
            lines.add("stop");
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();
        long nextTick = System.nanoTime();
        while (server.isRunning()) {
            String line = lines.poll(Math.max(0, nextTick - System.nanoTime()), TimeUnit.NANOSECONDS);
            if (line != null) {
                if (System.console() == null) server.print("> " + line);
                server.console(line);
            } else {
                server.tick();
                nextTick += TimeUnit.MILLISECONDS.toNanos(50);
            }
        }
    }
}
