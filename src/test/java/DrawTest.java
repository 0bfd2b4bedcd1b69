/*
 * Builds an 8 by 8 surface through the client's startGame and draws a 2 by 2 sprite through
 * drawEntity, checking scaling, transparency, clipping and the mapping from entity id to slot.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import org.junit.jupiter.api.Test;

class DrawTest {
    // A client whose surface is 8x8, as its game start makes it
    static DrawDispatcher surface() {
        mudclient client = new mudclient();
        client.width = 8;
        client.height = 8;
        client.startGame();
        return client.surface;
    }

    // A 2x2 sprite: 1 2 / 3 transparent
    static void putSprite(DrawDispatcher surface, int slot) {
        surface.spritePixels[slot] = new int[] {1, 2, 3, 0};
        surface.spriteWidth[slot] = 2;
        surface.spriteHeight[slot] = 2;
    }

    @Test
    void spritesScaleSkipTransparentPixelsAndClip() {
        DrawDispatcher surface = surface();
        putSprite(surface, 7);
        Arrays.fill(surface.pixels, 9);
        surface.drawEntity(0, 0, 4, 4, 7, 0, 0);
        // At 4 by 4 each sprite pixel covers 2 by 2: row 0 reads 1 1 2 2 and pixel 4 keeps its 9.
        // Row 3, from index 24, reads 3 3, then 9 9 where the transparent 0 lands.
        assertArrayEquals(new int[] {1, 1, 2, 2, 9}, Arrays.copyOfRange(surface.pixels, 0, 5));
        assertArrayEquals(new int[] {3, 3, 9, 9}, Arrays.copyOfRange(surface.pixels, 24, 28));
        surface.drawEntity(6, 6, 1, 1, 7, 0, 0);
        assertEquals(1, surface.pixels[6 * 8 + 6]);
        assertEquals(9, surface.pixels[6 * 8 + 7]);
        Arrays.fill(surface.pixels, 9);
        // Box row 0 falls above the top. Box row 1 lands on surface row 0 and writes 3 at x 7;
        // column 1 is past the right edge, so nothing wraps onto pixel 8.
        surface.drawEntity(7, -1, 2, 2, 7, 0, 0);
        assertEquals(3, surface.pixels[7]);
        assertEquals(9, surface.pixels[8]);
    }

    @Test
    void entityIdsAreRebasedByRange() {
        // Each pair is an entity id and the slot it should draw: 4999 keeps its value, and ids
        // from 5000, 20000, 40000 and 50000 lose that base.
        int[][] cases = {{4999, 4999}, {5000, 0}, {20001, 1}, {40002, 2}, {50003, 3}};
        for (int[] c : cases) {
            DrawDispatcher surface = surface();
            putSprite(surface, c[1]);
            surface.drawEntity(0, 0, 2, 2, c[0], 0, 0);
            assertEquals(1, surface.pixels[0], "entity " + c[0]);
        }
    }
}
