/*
 * Opens a real window the way main does, so these tests need a display. They check that the game
 * loop keeps calling handleFrame and that the window's inside is 512 by 344. They also check that
 * closing the window or calling stop ends the loop and disposes the window, and that mouse and key
 * input reach the client with the border removed.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import org.junit.jupiter.api.Test;

class StartTest {
    // The client as main starts it, counting the frames its game loop runs
    static class CountingClient extends mudclient {
        volatile int frames;
        volatile Thread loop;

        /**
         * Records the loop's thread so tests can join it. Both fields are volatile because the
         * test thread polls them.
         */
        protected synchronized void handleFrame() {
            loop = Thread.currentThread();
            frames++;
        }
    }

    static CountingClient start() throws InterruptedException {
        CountingClient client = new CountingClient();
        client.createFrame(512, 344, "mudclient", false);
        long end = System.currentTimeMillis() + 10000;
        while (client.frames < 25 && System.currentTimeMillis() < end)
            Thread.sleep(20);
        // The client's phase must still be 0 once 25 frames have run.
        assertEquals(0, client.phase);
        assertTrue(client.frames >= 25);
        GameFrame frame = GameApplet.gameFrame;
        // The frame's size less its insets must equal the size asked for, as GameFrame's
        // constructor sets it.
        assertEquals(512, frame.getWidth() - frame.getInsets().left - frame.getInsets().right);
        assertEquals(344, frame.getHeight() - frame.getInsets().top - frame.getInsets().bottom);
        return client;
    }

    @Test
    void closingTheWindowEndsTheGame() throws InterruptedException {
        CountingClient client = start();
        GameFrame frame = GameApplet.gameFrame;
        // WINDOW_CLOSING arrives in GameFrame.handleEvent as Event.WINDOW_DESTROY, which destroys
        // the applet. The loop thread must then end and the frame be disposed.
        frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
        client.loop.join(10000);
        assertFalse(client.loop.isAlive());
        assertFalse(frame.isDisplayable());
    }

    @Test
    void stopEndsTheGameAfterItsCountdown() throws InterruptedException {
        CountingClient client = start();
        long stopped = System.currentTimeMillis();
        client.stop();
        client.loop.join(10000);
        assertFalse(client.loop.isAlive());
        // stop does not end the game at once: at least 3 s pass before the loop thread ends.
        assertTrue(System.currentTimeMillis() - stopped >= 3000);
        assertFalse(GameApplet.gameFrame.isDisplayable());
    }

    @Test
    void inputReachesTheClientThroughTheWindow() throws InterruptedException {
        CountingClient client = start();
        GameFrame frame = GameApplet.gameFrame;
        int left = frame.getInsets().left;
        int top = frame.getInsets().top;
        long now = System.currentTimeMillis();
        // The press is given in frame coordinates inside the border, so GameFrame's translation
        // brings it back to 30, 40. A button 3 press is expected to set mouseButton to 2.
        frame.dispatchEvent(new MouseEvent(frame, MouseEvent.MOUSE_PRESSED, now, InputEvent.BUTTON3_DOWN_MASK, left + 30, top + 40, 1, false, MouseEvent.BUTTON3));
        assertEquals(30, client.mouseX);
        assertEquals(40, client.mouseY);
        assertEquals(2, client.mouseButton);
        // A plain move resets mouseButton to 0.
        frame.dispatchEvent(new MouseEvent(frame, MouseEvent.MOUSE_MOVED, now, 0, left + 5, top + 6, 0, false));
        assertEquals(5, client.mouseX);
        assertEquals(0, client.mouseButton);

        frame.requestFocus();
        long end = System.currentTimeMillis() + 5000;
        // Key events are sent to the focus owner, so the frame must hold focus first; this waits
        // up to 5 s for that.
        while (!frame.isFocused() && System.currentTimeMillis() < end)
            Thread.sleep(20);
        frame.dispatchEvent(new KeyEvent(frame, KeyEvent.KEY_PRESSED, now, 0, KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED));
        assertTrue(client.leftHeld);
        frame.dispatchEvent(new KeyEvent(frame, KeyEvent.KEY_RELEASED, now, 0, KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED));
        assertFalse(client.leftHeld);
        client.chatBuffer = "hello";
        // Enter with chatBuffer set must copy it into submittedChat.
        frame.dispatchEvent(new KeyEvent(frame, KeyEvent.KEY_PRESSED, now, 0, KeyEvent.VK_ENTER, '\n'));
        assertEquals("hello", client.submittedChat);
        // Ends the game so the window does not outlive this test.
        client.stop();
    }
}
