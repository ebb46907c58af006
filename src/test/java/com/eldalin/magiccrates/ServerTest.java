package com.eldalin.magiccrates;

import org.bukkit.craftbukkit.StandInServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

/** Boots the stand-in server with the plug-in in a fresh folder and drives it by console lines. */
public abstract class ServerTest {
    @TempDir
    protected Path root;
    protected StandInServer server;

    /** Copies the named crate files from the test resources (crates/<name>.yml), then boots. */
    protected List<String> bootServer(String version, String plugins, String... crates) throws IOException {
        File folder = crateFolder();
        folder.mkdirs();
        for (String crate : crates) {
            try (InputStream in = ServerTest.class.getResourceAsStream("/crates/" + crate + ".yml")) {
                Files.copy(in, new File(folder, crate + ".yml").toPath());
            }
        }
        server = StandInServer.boot(version, root.toFile(), plugins);
        return server.drainOutput();
    }

    protected List<String> boot(String... crates) throws IOException {
        return bootServer("v1_20_R2", "", crates);
    }

    /** Stops the server and boots the same version again on the same root, as a restart. */
    protected List<String> restart() {
        String version = server.getVersionName();
        server.stop();
        server = StandInServer.boot(version, root.toFile(), "");
        return server.drainOutput();
    }

    protected File crateFolder() {
        return root.resolve("plugins/MagicCrates/crates").toFile();
    }

    /** Runs console lines and returns what was printed meanwhile. */
    protected List<String> run(String... lines) {
        server.drainOutput();
        for (String line : lines) server.console(line);
        return server.drainOutput();
    }

    protected static void assertShown(List<String> out, String... texts) {
        for (String text : texts) {
            if (out.stream().noneMatch(line -> line.contains(text))) fail("'" + text + "' not in:\n" + String.join("\n", out));
        }
    }

    protected static void assertNotShown(List<String> out, String... texts) {
        for (String text : texts) {
            assertTrue(out.stream().noneMatch(line -> line.contains(text)), "'" + text + "' in:\n" + String.join("\n", out));
        }
    }

    @AfterEach
    void stopServer() {
        if (server != null) server.stop();
    }
}
