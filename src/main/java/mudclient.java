// The program's start: the applet shell on its own window, holding only what the other parts call on it
public class mudclient extends GameApplet
{
    /**
     * Sets up GameApplet's workers before building the client and its window, whose inside is 512
     * by 344, the size StartTest checks.
     */
    public static void main(String args[])
    {
        GameApplet.initWorkers();
        mudclient client = new mudclient();
        client.createFrame(512, 344, "mudclient", false);
    }

    public mudclient()
    {
        // Every new client replaces the shared array, with one entry per slot, so
        // ClientState.states belongs to the last client built.
        ClientState.states = new int[slotCounts.length];
    }

    protected void startGame()
    {
        surface = new DrawDispatcher(width, height, 5000, this);
        surface.client = this;
        // ClientStateTest gets results by constructing these threads and joining them, so each one
        // starts itself and no reference is kept here.
        new CacheWarmThread(this);
        new ResponseThread(this);
    }

    /**
     * DrawTest expects entity 20001 to draw slot 1, so ids here are already off their range base.
     * direction and color are not used by any of these four.
     */
    public void drawEntityFrom5000(int x, int y, int w, int h, int id, int direction, int color)
    {
        surface.drawSprite(x, y, w, h, id);
    }

    public void drawEntityFrom20000(int x, int y, int w, int h, int id, int direction, int color)
    {
        surface.drawSprite(x, y, w, h, id);
    }

    public void drawEntityFrom40000(int x, int y, int w, int h, int id, int direction, int color)
    {
        surface.drawSprite(x, y, w, h, id);
    }

    public void drawEntityFrom50000(int x, int y, int w, int h, int id, int direction, int color)
    {
        surface.drawSprite(x, y, w, h, id);
    }

    public int cacheSize(int id)
    {
        return cacheSizes[id];
    }

    public void setCacheSize(int id, int size)
    {
        cacheSizes[id] = size;
    }

    public int slotCount(int slot)
    {
        return slotCounts[slot];
    }

    public void store(int slot, int count)
    {
        slotCounts[slot] = count;
    }

    public int readFlag(int n)
    {
        return flags[n];
    }

    public DrawDispatcher surface;
    public int cacheIds[] = new int[0];
    public int cacheSizes[] = new int[50];
    public int activeSlot;
    public int pendingCount;
    public int slotCounts[] = new int[10];
    public int flags[] = new int[30];
}
