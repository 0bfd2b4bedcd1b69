/*
 * Holds a row-major pixel array of width by height and depth sprite slots, each with its own size.
 * breakLoops is a static flag that other classes' wait and search loops check to stop early.
 */
import java.awt.Component;

// A pixel surface with sprite slots; a pixel of 0 in a sprite is transparent
public class GlobalFlags {

    public static boolean breakLoops;

    public int width;
    public int height;
    public int[] pixels;
    public int[][] spritePixels;
    public int[] spriteWidth;
    public int[] spriteHeight;

    public GlobalFlags(int width, int height, int depth, Component component) {
        this.width = width;
        this.height = height;
        pixels = new int[width * height];
        spritePixels = new int[depth][];
        spriteWidth = new int[depth];
        spriteHeight = new int[depth];
    }

    // Scales the sprite in that slot into the box, clipped to the surface
    public void drawSprite(int x, int y, int width, int height, int spriteId) {
        int[] sprite = spritePixels[spriteId];
        // An empty slot draws nothing.
        if (sprite == null) {
            return;
        }
        for (int j = 0; j < height; j++) {
            if (y + j < 0 || y + j >= this.height) {
                continue;
            }
            // Sampling is nearest-pixel, as j*spriteHeight/height times the row width: a 2-row
            // sprite drawn 4 high reads rows 0,0,1,1. A zero height never enters the loop, so
            // nothing divides by zero.
            int row = (j * spriteHeight[spriteId]) / height * spriteWidth[spriteId];
            for (int i = 0; i < width; i++) {
                int colour = sprite[row + (i * spriteWidth[spriteId]) / width];
                if (colour != 0 && x + i >= 0 && x + i < this.width) {
                    pixels[x + i + (y + j) * this.width] = colour;
                }
            }
        }
    }
}
