/*
 * Routes entity drawing by id: ids of 5000 and above go to the client method for their range with
 * the range start subtracted, and lower ids are drawn as sprites by GlobalFlags.
 */
import java.awt.Component;

public final class DrawDispatcher extends GlobalFlags {

    /**
     * Must be set before drawEntity gets an id of 5000 or more, or the call throws
     * NullPointerException.
     */
    public mudclient client;

    public DrawDispatcher(int width, int height, int depth,
                          Component component) {
        super(width, height, depth, component);
    }

    /**
     * Ranges are tested from the highest down, so each id reaches one method; 45000 reaches
     * drawEntityFrom40000 as 5000.
     */
    public final void drawEntity(int x, int y, int width, int height,
                                 int entityId, int direction, int color) {
        if (entityId >= 50000) {
            client.drawEntityFrom50000(x, y, width, height, entityId
                    - 50000, direction, color);
            return;
        }
        if (entityId >= 40000) {
            client.drawEntityFrom40000(x, y, width, height, entityId
                    - 40000, direction, color);
            return;
        }
        if (entityId >= 20000) {
            client.drawEntityFrom20000(x, y, width, height, entityId
                    - 20000, direction, color);
            return;
        }
        if (entityId >= 5000) {
            client.drawEntityFrom5000(x, y, width, height, entityId
                    - 5000, direction, color);
            return;
        } else {
            super.drawSprite(x, y, width, height, entityId);

            return;
        }
    }
}
