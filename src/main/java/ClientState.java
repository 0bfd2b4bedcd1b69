/**
 * Holds one shared per-slot array, replaced by every new mudclient.
 */
public class ClientState {
    /**
     * One state for each of the client's slots.
     */
    static int[] states;
}
