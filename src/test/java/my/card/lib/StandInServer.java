package my.card.lib;

import java.io.File;
import java.net.Socket;

/** Starts the stand-in server of stubs/server (the README's command) once, unless it is up. */
public class StandInServer {
    static Process process;

    public static synchronized void ensureRunning() throws Exception {
        // A server already listening, whether from an earlier call or from elsewhere, is reused.
        // Being synchronized keeps two callers from starting two servers.
        if (isUp()) return;
        process = new ProcessBuilder("python3", "-m", "http.server", "8765", "--bind", "127.0.0.1",
                "--directory", new File("stubs/server").getAbsolutePath()).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        // Polls at most 100 times, 100 ms apart, so about 10 s, and returns either way.
        for (int i = 0; i < 100 && !isUp(); i++) Thread.sleep(100);
    }

    static boolean isUp() {
        try (Socket s = new Socket("127.0.0.1", 8765)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
