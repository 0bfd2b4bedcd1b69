/*
 * Runs CacheWarmThread and ResponseThread on plain clients, waits up to 5 s for each to end, then
 * checks the sizes and slot counts they leave.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ClientStateTest {
    @Test
    void cacheWarmingEndsWithTheSizesItHandsOut() throws InterruptedException {
        mudclient client = new mudclient();
        client.cacheIds = new int[] {3, 1, 2};
        client.setCacheSize(3, 30000);
        client.setCacheSize(1, 50000);
        client.setCacheSize(2, 120000);
        Thread thread = new CacheWarmThread(client);
        thread.join(5000);
        assertFalse(thread.isAlive());
        assertEquals(30000, client.cacheSize(3));
        assertEquals(50000, client.cacheSize(1));
        // Only the size above 50000 is expected to change, ending at 50000; the other two stay as
        // set.
        assertEquals(50000, client.cacheSize(2));
    }

    static mudclient respond(int state, int flag29) throws InterruptedException {
        mudclient client = new mudclient();
        client.activeSlot = 2;
        ClientState.states[2] = state;
        client.store(2, 70000);
        client.pendingCount = 25;
        client.flags[29] = flag29;
        Thread thread = new ResponseThread(client);
        thread.join(5000);
        assertFalse(thread.isAlive());
        return client;
    }

    @Test
    void responsesStoreByTheSlotsState() throws InterruptedException {
        // Slot 2's state picks the result: state 1 stores 1, and state 0 stores 50000 unless
        // flags[29] is 1, when the earlier 70000 stays.
        assertEquals(1, respond(1, 0).slotCount(2));
        assertEquals(50000, respond(0, 0).slotCount(2));
        assertEquals(70000, respond(0, 1).slotCount(2));
        mudclient client = new mudclient();
        client.activeSlot = -1;
        // activeSlot -1 names no slot, and running the thread again on this one must not throw.
        ResponseThread idle = new ResponseThread(client);
        idle.join(5000);
        assertDoesNotThrow(idle::run);
    }
}
