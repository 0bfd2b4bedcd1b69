public class ClientState {
    static int mode;

    /**
     * One state for each of the client's slots.
     */
    static int[] states;
}
