/*
 * Keeps up to 50 loaded archives by slot and name, and passes socket and task requests to worker
 * threads through shared volatile fields. awaitSocket and setPendingTask each post one request,
 * then sleep in 100 ms steps until NetworkThread or LoaderThread clears it. This blocks the caller
 * until the request is served.
 */
import java.applet.Applet;
import java.net.Socket;

public class Assets {
    private static byte[][] cachedData = new byte[50][];
    static volatile Runnable pendingTask = null;
    static Socket socket;
    static String lastName = null;
    private static String[] cachedNames = new String[50];
    public static Applet applet;
    static volatile int pendingPort;
    static int cacheCount;
    static boolean acceptAnyKey;

    public static void load(String name, int index, GameApplet applet) {
        cachedData[index] = applet.loadArchive(name, name, (index + 1) * 10);
        cachedNames[index] = name;
        // cacheCount stays one past the highest slot loaded, and loading a slot again overwrites
        // it.
        if (cacheCount <= index)
            cacheCount = index + 1;
    }

    public static final byte[] findByName(String name) {
        for (int i = 0; i < cacheCount; i++) {
            // The first match wins, so a name loaded into two slots returns the lower slot.
            if (cachedNames[i].equals(name))
                return cachedData[i];
            if (GlobalFlags.breakLoops)
                break;
        }
        return null;
    }

    public static final Socket awaitSocket(int port) {
        pendingPort = port;
        while (pendingPort != 0) {
            try {
                Thread.sleep(100L);
            } catch (Exception ee) {
                if (GlobalFlags.breakLoops)
                    break;
            }
        }
        // NetworkThread stores socket, or null on failure, before it zeroes the volatile
        // pendingPort, so this read sees that result.
        return socket;
    }

    public static final void setPendingTask(Runnable r) {
        pendingTask = r;
        while (pendingTask != null) {
            try {
                Thread.sleep(100L);
            } catch (Exception ee) {
                if (GlobalFlags.breakLoops)
                    break;
            }
        }
    }
}
