/*
 * Runs an applet-based game on its own thread: one-time loading behind a progress screen, then a
 * paced loop of game ticks and frames, while AWT input handlers record keyboard and mouse state in
 * public fields for subclasses to read. The run loop goes from phase 1 to 2 (loading) to 0
 * (running), then per frame calls handleTick a variable number of times and handleFrame once,
 * pacing itself from the start times of the last ten frames. The input handlers and the loop share
 * the held-key flags, typed buffers, mouse position and idleTicks, and most of these handlers are
 * synchronized on the applet. The runState field carries the lifecycle: start clears a pending
 * countdown, stop sets one, and destroy or an expired countdown leads to shutdown. Subclasses plug
 * in through the empty hooks such as startGame, handleTick, handleFrame, paintGame and onShutdown.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Container;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;

public class GameApplet extends Applet implements Runnable
{
    /**
     * Constructs and starts one LoaderThread and one NetworkThread, each given a null argument;
     * nothing here waits for either to finish.
     */
    public static void startWorkers()
    {
        (new LoaderThread(null)).start();
        (new NetworkThread(null)).start();
    }

    public static void initWorkers()
    {
        startWorkers();
    }

    /**
     * Returns null once disposed, so callers must handle null; when createFrame has built a
     * GameFrame, images come from that window instead of the applet.
     */
    public Image createImage(int width, int height)
    {
        if(disposed)
            return null;
        if(gameFrame != null)
            return gameFrame.createImage(width, height);
        else
            return super.createImage(width, height);
    }

    /**
     * Setting runState to -1 ends the run loop, which then calls shutdown itself and moves
     * runState to -2. After a five second grace period, destroy does the shutdown and stops the
     * game thread only if the loop has not already done so.
     */
    public final void destroy()
    {
        runState = -1;
        try
        {
            Thread.sleep(5000L);
        }
        catch(Exception ex) { }
        if(runState == -1)
        {
            System.out.println(encodedStrings[26]);
            shutdown();
            if(gameThread != null)
            {
                gameThread.stop();
                gameThread = null;
            }
        }
    }

    public URL getCodeBase()
    {
        return super.getCodeBase();
    }

    public URL getDocumentBase()
    {
        return super.getDocumentBase();
    }

    /**
     * Mirrors createImage: drawing goes to the standalone frame when one exists.
     */
    public Graphics getGraphics()
    {
        if(gameFrame != null)
            return gameFrame.getGraphics();
        else
            return super.getGraphics();
    }

    public String getParameter(String name)
    {
        return super.getParameter(name);
    }

    /**
     * The two images are requested from a path built from a system property plus a fixed suffix.
     * Toolkit.getImage loads lazily, so they may not be ready at first draw.
     */
    public GameApplet()
    {
        toolkit = Toolkit.getDefaultToolkit();
        progressVisible = true;
        invertedControls = false;
        invertedLeftHeld = false;
        invertedRightHeld = false;
        disposed = false;
        bgImage = toolkit.getImage(System.getProperties().getProperty(encodedStrings[23]) + encodedStrings[20]);
        frameImage = toolkit.getImage(System.getProperties().getProperty(encodedStrings[23]) + encodedStrings[21]);
        // init replaces these with 512 by 344, and createFrame replaces them with its own
        // arguments.
        width = 512;
        height = 384;
        // 20 ms per frame targets 50 frames per second; setFps recomputes it, and stop derives its
        // countdown from it.
        frameDelayMs = 20;
        maxSteps = 1000;
        frameTimes = new long[10];
        phase = 1;
        darkTheme = false;
        message = encodedStrings[22];
        titleFont = new Font(encodedStrings[25], Font.PLAIN, 15);
        boldFont = new Font(encodedStrings[24], Font.BOLD, 13);
        smallFont = new Font(encodedStrings[24], Font.PLAIN, 12);
        openBraceHeld = false;
        closeBraceHeld = false;
        leftHeld = false;
        rightHeld = false;
        upHeld = false;
        downHeld = false;
        spaceHeld = false;
        nmKeyHeld = false;
        minSleep = 1;
        toggleFlag = false;
        inputBuffer = "";
        submittedInput = "";
        chatBuffer = "";
        submittedChat = "";
    }

    /**
     * Applet entry point. Marking initialized stops shutdown from exiting the VM, phase 1 makes
     * run do the loading, and the code base must reach ResourceLoader before loading opens any
     * archive. Unlike createFrame, this path does not store the thread in gameThread.
     */
    public final void init()
    {
        initialized = true;
        width = 512;
        height = 344;
        phase = 1;
        ResourceLoader.codeBase = getCodeBase();
        startDaemon(this);
    }

    public synchronized boolean keyDown(Event event, int key)
    {
        // Read once, so the whole key scan below uses one consistent value.
        boolean acceptAnyKey = Assets.acceptAnyKey;
        // The hook runs inside this lock before any state changes, so it still sees the previous
        // lastKey and buffers.
        onInput(key);
        lastKey = key;
        lastKeyCode = key;
        idleTicks = 0;
        // With invertedControls set, the left and right arrows drive the inverted flags instead of
        // leftHeld and rightHeld; keyUp makes the same choice from invertedControls at release
        // time.
        if(key == Event.LEFT && invertedControls)
            invertedLeftHeld = true;
        if(key == Event.RIGHT && invertedControls)
            invertedRightHeld = true;
        if(key == Event.LEFT && !invertedControls)
            leftHeld = true;
        if(key == Event.RIGHT && !invertedControls)
            rightHeld = true;
        if(key == Event.UP)
            upHeld = true;
        if(key == Event.DOWN)
            downHeld = true;
        if((char)key == ' ')
            spaceHeld = true;
        if((char)key == 'n' || (char)key == 'm')
            nmKeyHeld = true;
        if((char)key == 'N' || (char)key == 'M')
            nmKeyHeld = true;
        if((char)key == '{')
            openBraceHeld = true;
        if((char)key == '}')
            closeBraceHeld = true;
        // Toggled on press only; keyUp leaves toggleFlag alone.
        if((char)key == Event.F1)
            toggleFlag = !toggleFlag;
        // A key is accepted if it equals any character of allowedKeys, or always in accept-any
        // mode, where the scan stops at the first position.
        boolean allowed = false;
        for(int j = 0; j < allowedKeys.length(); j++)
            if(key == allowedKeys.charAt(j) || acceptAnyKey)
            {
                allowed = true;
                if(acceptAnyKey)
                    break;
            }

        // Both buffers get the same character but have separate caps of 20 and 80; for example,
        // once inputBuffer holds 20 characters a further accepted key lands only in chatBuffer.
        if(allowed && inputBuffer.length() < 20)
            inputBuffer += (char)key;
        if(allowed && chatBuffer.length() < 80)
            chatBuffer += (char)key;
        if(key == Event.BACK_SPACE && inputBuffer.length() > 0)
            inputBuffer = inputBuffer.substring(0, inputBuffer.length() - 1);
        if(key == Event.BACK_SPACE && chatBuffer.length() > 0)
            chatBuffer = chatBuffer.substring(0, chatBuffer.length() - 1);
        // Enter copies both buffers to the submitted fields without clearing them, so the reader
        // must reset the buffers. Event.ENTER is a line feed, and 13 also accepts a carriage
        // return.
        if(key == Event.ENTER || key == 13)
        {
            submittedInput = inputBuffer;
            submittedChat = chatBuffer;
        }
        return true;
    }

    public synchronized boolean keyUp(Event event, int key)
    {
        // Any release clears lastKey, while lastKeyCode keeps the last pressed key.
        lastKey = 0;
        if(key == Event.LEFT && invertedControls)
            invertedLeftHeld = false;
        if(key == Event.RIGHT && invertedControls)
            invertedRightHeld = false;
        if(key == Event.LEFT && !invertedControls)
            leftHeld = false;
        if(key == Event.RIGHT && !invertedControls)
            rightHeld = false;
        if(key == Event.UP)
            upHeld = false;
        if(key == Event.DOWN)
            downHeld = false;
        if((char)key == ' ')
            spaceHeld = false;
        if((char)key == 'n' || (char)key == 'm')
            nmKeyHeld = false;
        if((char)key == 'N' || (char)key == 'M')
            nmKeyHeld = false;
        if((char)key == '{')
            openBraceHeld = false;
        if((char)key == '}')
            closeBraceHeld = false;
        return true;
    }

    /**
     * Called once on the game thread after loading and before phase becomes 0.
     */
    protected void startGame()
    {
    }

    protected void onInput(int key)
    {
    }

    /**
     * Called only from mouseDown, with the raw y rather than the scroll-adjusted mouseY.
     */
    protected void onMouseEvent(int button, int x, int y)
    {
    }

    /**
     * Setting runState to -2 makes destroy's check fail and keeps the loop from running again. The
     * VM exits only if neither init nor createFrame ran.
     */
    private final void shutdown()
    {
        runState = -2;
        onShutdown();
        try
        {
            Thread.sleep(1000L);
        }
        catch(Exception ex) { }
        if(gameFrame != null)
            gameFrame.dispose();
        if(!initialized)
            System.exit(0);
    }

    /**
     * Clears the screen, then loads one archive. Its first entry becomes the splash image that
     * paint needs, and Assets.load is then called eight times with slots 0 to 7.
     */
    private final void loadResources()
    {
        graphics.setColor(Color.black);
        graphics.fillRect(0, 0, width, height);
        byte archive[] = loadArchive(encodedStrings[7], encodedStrings[10], 0);
        // A null archive means loadArchive hit an IOException. splashImage stays null, and run
        // still goes on to startGame.
        if(archive == null)
            return;
        splashImage = decodeImage(ResourceLoader.extract(encodedStrings[0], 0, archive));
        Assets.load(encodedStrings[4], 0, this);
        Assets.load(encodedStrings[8], 1, this);
        Assets.load(encodedStrings[3], 2, this);
        Assets.load(encodedStrings[2], 3, this);
        Assets.load(encodedStrings[5], 4, this);
        Assets.load(encodedStrings[9], 5, this);
        Assets.load(encodedStrings[6], 6, this);
        Assets.load(encodedStrings[1], 7, this);
    }

    /**
     * Redraws the whole loading screen and stores percent and text so paint can repeat it. Any
     * exception, such as graphics still being null before run sets it, is swallowed.
     */
    private final void drawLoadingScreen(int percent, String text)
    {
        try
        {
            // The screen box is 281 by 148, centred; at 512 by 344 that gives x 115 and y 98, then
            // 117 and 188 for the bar after the offsets below.
            int x = (width - 281) / 2;
            int y = (height - 148) / 2;
            graphics.drawImage(bgImage, 0, 0, this);
            graphics.setColor(Color.black);
            graphics.drawImage(bgImage, 0, 0, this);
            graphics.fillRect(0, 0, width, height);
            graphics.drawImage(bgImage, 0, 0, this);
            x += 2;
            y += 90;
            progress = percent;
            message = text;
            graphics.setColor(new Color(15, 41, 11));
            if(darkTheme)
                graphics.setColor(new Color(26, 56, 20));
            graphics.drawRect(x - 2, y - 2, 280, 23);
            // The bar interior is 277 pixels wide, so 50 percent fills 277*50/100 = 138 pixels
            // with integer division.
            graphics.fillRect(x, y, (277 * percent) / 100, 20);
            graphics.setColor(new Color(15, 105, 11));
            if(darkTheme)
                graphics.setColor(Color.white);
            drawCenteredText(graphics, text, titleFont, x + 138, y + 10);
            if(!darkTheme)
            {
                drawCenteredText(graphics, encodedStrings[13], boldFont, x + 138, y + 30);
            } else
            {
                graphics.setColor(new Color(132, 132, 152));
                drawCenteredText(graphics, encodedStrings[12], smallFont, x + 138, height - 20);
            }
            // The optional status line is drawn 120 pixels above the bar.
            if(statusText == null)
                return;
            graphics.setColor(Color.white);
            drawCenteredText(graphics, statusText, boldFont, x + 138, y - 120);
        }
        catch(Exception ex)
        {
            return;
        }
    }

    /**
     * Repaints only the bar interior, with the filled part in colour and the rest in black, so the
     * bar can grow or shrink without redrawing the background or outline.
     */
    protected final void drawProgress(int percent, String text)
    {
        try
        {
            int x = (width - 281) / 2;
            int y = (height - 148) / 2;
            x += 2;
            y += 90;
            progress = percent;
            message = text;
            int filled = (277 * percent) / 100;
            graphics.setColor(new Color(15, 95, 11));
            if(darkTheme)
                graphics.setColor(new Color(15, 41, 11));
            graphics.fillRect(x, y, filled, 20);
            graphics.setColor(Color.black);
            // For example, percent 40 gives 110 filled pixels and 167 black ones.
            graphics.fillRect(x + filled, y, 277 - filled, 20);
            graphics.setColor(new Color(15, 41, 11));
            if(darkTheme)
                graphics.setColor(Color.white);
            drawCenteredText(graphics, text, titleFont, x + 138, y + 10);
        }
        catch(Exception ex)
        {
            return;
        }
    }

    /**
     * Centres horizontally on x using the string width, and shifts the baseline down a quarter of
     * the font height so y sits near the text's middle. Metrics come from the frame when one
     * exists.
     */
    protected final void drawCenteredText(Graphics g, String text, Font font, int x, int y)
    {
        Container container;
        if(gameFrame == null)
            container = this;
        else
            container = gameFrame;

        FontMetrics fontmetrics = container.getFontMetrics(font);
        g.setFont(font);
        g.drawString(text, x - fontmetrics.stringWidth(text) / 2, y + fontmetrics.getHeight() / 4);
    }

    // Builds an image from an 8-bit palettized, bottom-up bitmap
    private final Image decodeImage(byte data[])
    {
        // Width and height are little-endian 16-bit values at bytes 12-13 and 14-15; for example,
        // byte 12 = 0 and byte 13 = 2 give 512.
        int imageWidth = (data[13] & 0xff) * 256 + (data[12] & 0xff);
        int imageHeight = (data[15] & 0xff) * 256 + (data[14] & 0xff);
        byte red[] = new byte[256];
        byte green[] = new byte[256];
        byte blue[] = new byte[256];
        for(int k = 0; k < 256; k++)
        {
            // Palette entry k is stored as blue, green, red at 18+3k, 19+3k and 20+3k, so the 768
            // palette bytes end at 786, where the pixels begin.
            red[k] = data[20 + k * 3];
            green[k] = data[19 + k * 3];
            blue[k] = data[18 + k * 3];
        }

        IndexColorModel indexcolormodel = new IndexColorModel(8, 256, red, green, blue);
        byte pixels[] = new byte[imageWidth * imageHeight];
        int k = 0;
        // Stored rows run bottom-up, so the last stored row is copied first and becomes the top
        // row of the image.
        for(int y = imageHeight - 1; y >= 0; y--)
        {
            for(int x = 0; x < imageWidth; x++)
                pixels[k++] = data[786 + x + y * imageWidth];

        }

        return createImage(new MemoryImageSource(imageWidth, imageHeight, indexcolormodel, pixels, 0, imageWidth));
    }

    // Header holds the unpacked and packed sizes as 3-byte values; data is decompressed when they differ
    protected byte[] loadArchive(String file, String description, int percent)
    {
        int size = 0;
        int storedSize = 0;
        byte data[] = null;
        InputStream inputstream = null;
        try
        {
            drawProgress(percent, encodedStrings[17] + description + encodedStrings[19]);
            inputstream = ResourceLoader.openStream(file);
            DataInputStream datainputstream = new DataInputStream(inputstream);
            byte header[] = new byte[6];
            datainputstream.readFully(header, 0, 6);
            // Both sizes are big-endian 24-bit values; for example, the bytes 00 10 00 give 4096.
            size = ((header[0] & 0xff) << 16) + ((header[1] & 0xff) << 8) + (header[2] & 0xff);
            storedSize = ((header[3] & 0xff) << 16) + ((header[4] & 0xff) << 8) + (header[5] & 0xff);
            drawProgress(percent, encodedStrings[14] + description + encodedStrings[15]);
            int read = 0;
            data = new byte[storedSize];
            // Reads in chunks of up to 1000 bytes so progress can update between them. A
            // storedSize of zero skips the loop and its division.
            while(read < storedSize) 
            {
                int chunk = storedSize - read;
                if(chunk > 1000)
                    chunk = 1000;
                datainputstream.readFully(data, read, chunk);
                read += chunk;
                // Progress runs from 5 to 100; for example, 2000 of 4000 bytes read shows 5 +
                // 95*2000/4000 = 52.
                drawProgress(percent, encodedStrings[14] + description + encodedStrings[16] + (5 + (read * 95) / storedSize) + "");
                graphics.drawImage(bgImage, size - 60, storedSize, this);
            }
            datainputstream.close();
        }
        catch(IOException ex)
        {
            try
            {
                if(inputstream != null)
                    inputstream.close();
            }
            catch(IOException ex2) { }
            return null;
        }
        drawProgress(percent, encodedStrings[18] + description + "");
        if(progressVisible)
            graphics.drawImage(bgImage, size - 60, storedSize, this);
        // Equal sizes mean the data was stored unpacked. Otherwise Bzip2Decoder expands storedSize
        // bytes into a buffer of exactly size bytes.
        if(storedSize != size)
        {
            byte unpacked[] = new byte[size];
            Bzip2Decoder.decompress(unpacked, size, data, storedSize, 0);
            return unpacked;
        } else
        {
            return data;
        }
    }

    /**
     * Resolves the host and connects. TCP_NODELAY turns off Nagle batching, so small writes go out
     * at once. Any failure prints a message and returns null instead of throwing, so callers must
     * check for null.
     */
    protected Socket openSocket(String host, int port)
        throws IOException
    {
        try
        {
            Socket socket = new Socket(InetAddress.getByName(host), port);
            socket.setTcpNoDelay(true);
            return socket;
        }
        catch(Exception ex)
        {
            System.out.println(encodedStrings[11]);
        }
        return null;
    }

    /**
     * Called at least once per loop pass, and more often when frames run slow, so game logic keeps
     * a fixed rate.
     */
    protected synchronized void handleTick()
    {
    }

    /**
     * A daemon thread does not keep the VM alive on its own.
     */
    protected void startDaemon(Runnable runnable)
    {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Hook run from shutdown before the one second wait and the frame disposal.
     */
    protected void onShutdown()
    {
    }

    /**
     * Called exactly once per loop pass, after that pass's ticks.
     */
    protected synchronized void handleFrame()
    {
    }

    /**
     * Called from paint only in phase 0.
     */
    protected void paintGame()
    {
    }

    /**
     * Standalone start: builds the window, keeps the thread in gameThread so destroy can stop it,
     * and lowers its priority after start.
     */
    protected final void createFrame(int width, int height, String title, boolean resizable)
    {
        initialized = true;
        this.width = width;
        this.height = height;
        gameFrame = new GameFrame(this, width, height, title, resizable, false);
        phase = 1;
        gameThread = new Thread(this);
        gameThread.start();
        gameThread.setPriority(Thread.MIN_PRIORITY);
    }

    protected final boolean isInitialized()
    {
        return initialized;
    }

    /**
     * Integer division: 30 fps gives 33 ms, and an fps of 0 throws ArithmeticException.
     */
    protected final void setFps(int fps)
    {
        frameDelayMs = 1000 / fps;
    }

    /**
     * Zeroed slots count as empty, so the loop reuses the previous step rate for them and does not
     * shift them by its sleep.
     */
    protected final void resetTimer()
    {
        for(int i = 0; i < 10; i++)
            frameTimes[i] = 0L;

    }

    /**
     * mouseY includes scrollOffset. In the AWT 1.0 event model, metaDown marks a right-button
     * press, recorded as 2. lastMouseButton keeps the press after mouseUp resets mouseButton.
     */
    public final synchronized boolean mouseDown(Event event, int x, int y)
    {
        mouseX = x;
        mouseY = y + scrollOffset;
        if(event.metaDown())
            mouseButton = 2;
        else
            mouseButton = 1;
        lastMouseButton = mouseButton;
        idleTicks = 0;
        onMouseEvent(mouseButton, x, y);
        return true;
    }

    /**
     * Unlike mouseDown, a drag neither resets idleTicks nor calls onMouseEvent.
     */
    public final synchronized boolean mouseDrag(Event event, int x, int y)
    {
        mouseX = x;
        mouseY = y + scrollOffset;
        if(event.metaDown())
            mouseButton = 2;
        else
            mouseButton = 1;
        return true;
    }

    public final synchronized boolean mouseMove(Event event, int x, int y)
    {
        mouseX = x;
        mouseY = y + scrollOffset;
        mouseButton = 0;
        idleTicks = 0;
        return true;
    }

    /**
     * Only mouseButton is reset; lastMouseButton still holds the last press.
     */
    public final synchronized boolean mouseUp(Event event, int x, int y)
    {
        mouseX = x;
        mouseY = y + scrollOffset;
        mouseButton = 0;
        return true;
    }

    /**
     * Phase 2 redraws the loading screen from the stored progress and message, but only once the
     * splash image exists. Phase 1 draws nothing.
     */
    public final void paint(Graphics g)
    {
        if(disposed)
            return;
        if(phase == 2 && splashImage != null)
            drawLoadingScreen(progress, message);
        else
        if(phase == 0)
            paintGame();
    }

    public final void run()
    {
        // Loading happens only on the first entry, and the game phase starts only after startGame
        // returns.
        if(phase == 1)
        {
            phase = 2;
            graphics = getGraphics();
            loadResources();
            drawLoadingScreen(0, encodedStrings[27]);
            startGame();
            phase = 0;
        }
        int step = 0;
        // Ticks are counted in 1/256 units: each tick adds afterSteps, and ticks repeat until the
        // sum reaches 256, so 256 means one tick per frame.
        int afterSteps = 256;
        int afterSleep = 1;
        int elapsedSteps = 0;
        // Every slot starts at now, so the first estimate measures from loop start.
        for(int i = 0; i < 10; i++)
            frameTimes[i] = System.currentTimeMillis();

        while(runState >= 0)
        {
            // A positive run state counts down to a delayed shutdown after stop()
            if(runState > 0)
            {
                runState--;
                if(runState == 0)
                {
                    shutdown();
                    gameThread = null;
                    return;
                }
            }
            int prevAfterSteps = afterSteps;
            int prevAfterSleep = afterSleep;
            afterSteps = 300;
            afterSleep = 1;
            long currentTimeMs = System.currentTimeMillis();
            // Steps per frame and sleep time are derived from the average over the last 10 frames
            if(frameTimes[step] == 0L)
            {
                afterSteps = prevAfterSteps;
                afterSleep = prevAfterSleep;
            } else
            if(currentTimeMs > frameTimes[step])
                afterSteps = (int)((256 * 10 * frameDelayMs) / (currentTimeMs - frameTimes[step]));
            // The floor of 25 limits catch-up to at most eleven ticks per frame, starting from a
            // remainder of 0.
            if(afterSteps < 25)
                afterSteps = 25;
            if(afterSteps > 256)
            {
                afterSteps = 256;
                // Running fast: at 20 ms target and 100 ms for ten frames, the rate caps at 256
                // and the sleep is 20 - 100/10 = 10 ms, no lower than minSleep.
                afterSleep = (int)(frameDelayMs - (currentTimeMs - frameTimes[step]) / 10L);
                if(afterSleep < minSleep)
                    afterSleep = minSleep;
            }
            try
            {
                Thread.sleep(afterSleep);
            }
            catch(InterruptedException ex) { }
            frameTimes[step] = currentTimeMs;
            step = (step + 1) % 10;
            // Pushing the stored times forward by the deliberate sleep keeps that sleep from
            // counting as slowness in later estimates.
            if(afterSleep > 1)
            {
                for(int j = 0; j < 10; j++)
                    if(frameTimes[j] != 0L)
                        frameTimes[j] += afterSleep;

            }
            int loopCount = 0;
            while(elapsedSteps < 256)
            {
                handleTick();
                elapsedSteps += afterSteps;
                loopCount++;
                if(loopCount > maxSteps)
                {
                    elapsedSteps = 0;
                    skipCounter += 6;
                    if(skipCounter > 25)
                    {
                        skipCounter = 0;
                        toggleFlag = true;
                    }
                    break;
                }
            }
            skipCounter--;
            // The remainder carries into the next frame; with afterSteps 100, three ticks reach
            // 300 and 300 & 255 = 44 remains.
            elapsedSteps &= 255;
            handleFrame();
        }
        // Reaching here with -1 means destroy was called, while -2 means shutdown already ran.
        if(runState == -1)
            shutdown();
        gameThread = null;
    }

    public final void start()
    {
        // Cancels a pending stop countdown; it has no effect after destroy or shutdown, which
        // leave runState negative.
        if(runState >= 0)
            runState = 0;
    }

    public final void stop()
    {
        // The countdown is about four seconds of frames, such as 200 at 20 ms.
        if(runState >= 0)
            runState = 4000 / frameDelayMs;
    }

    public final void update(Graphics g)
    {
        if(disposed)
            return;
        else
        {
            paint(g);
            return;
        }
    }

    private static char[] toXorChars(String s)
    {
        // Strings of two or more characters are returned unchanged, and a single character is
        // XORed with 5.
        char ac[] = s.toCharArray();
        if(ac.length >= 2)
            return ac;
        if(ac.length != 0)
            ac[0] ^= 5;
        return ac;
    }

    // XOR-decodes the characters with a repeating 5-byte key
    private static String fromXorChars(char ac[])
    {
        // Each character is XORed with one of five key values chosen by its index mod 5. The given
        // array is changed in place, and the result is interned.
        int i = ac.length;
        char ac1[] = ac;
        for(int j = 0; i > j; j++)
        {
            int k = ac1[j];
            switch (j % 5)
            {
            case 0:
                k ^= 0x49;
                break;
            case 1:
                k ^= 0x1d;
                break;
            case 2:
                k ^= 0x60;
                break;
            case 3:
                k ^= 0x46;
                break;
            default:
                k ^= 5;
                break;
            }
            ac1[j] = (char)k;
        }

        return (new String(ac1)).intern();
    }

    static ClientState clientState;
    static ClientData clientData;
    Toolkit toolkit;
    public Image bgImage;
    public Image frameImage;
    public boolean progressVisible;
    public boolean invertedControls;
    public boolean invertedLeftHeld;
    public boolean invertedRightHeld;
    public boolean disposed;
    private boolean darkTheme;
    public boolean openBraceHeld;
    public boolean closeBraceHeld;
    public boolean leftHeld;
    public boolean rightHeld;
    public boolean upHeld;
    public boolean downHeld;
    public boolean spaceHeld;
    public boolean nmKeyHeld;
    public boolean toggleFlag;
    private boolean initialized;
    private Font titleFont;
    private Font boldFont;
    private Font smallFont;
    /**
     * Static, so it is shared by every instance; it stays null unless createFrame ran.
     */
    public static GameFrame gameFrame;
    /**
     * Set at the start of run; the drawing helpers swallow the exception if they are used earlier.
     */
    public Graphics graphics;
    /**
     * Ring of the last ten frame start times, written at index step; zero marks an empty slot.
     */
    private long frameTimes[];
    public String statusText;
    private String message;
    /**
     * Characters that keyDown may append to the typed buffers.
     */
    private static String allowedKeys;
    public String inputBuffer;
    public String submittedInput;
    public String chatBuffer;
    public String submittedChat;
    private Thread gameThread;
    private Image splashImage;
    public int width;
    private int skipCounter;
    public int scrollOffset;
    /**
     * Reset by key presses, mouse presses and mouse moves.
     */
    public int idleTicks;
    /**
     * 1 means loading is pending, 2 means loading, and 0 means the game is running.
     */
    public int phase;
    private int progress;
    public int height;
    public int minSleep;
    public int mouseX;
    public int mouseY;
    public int mouseButton;
    public int lastMouseButton;
    public int lastKey;
    public int lastKeyCode;
    private int frameDelayMs;
    private int maxSteps;
    /**
     * 0 runs, a positive value counts frames down to shutdown, -1 means destroy was requested, and
     * -2 means shutdown has run.
     */
    private int runState;
    public static int counter;
    /**
     * Looked up by index across the class for archive names, messages, font names and a system
     * property key.
     */
    private static String encodedStrings[] = {
        fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
        fromXorChars(toXorChars(""))
    };

    static 
    {
        gameFrame = null;
        allowedKeys = fromXorChars(toXorChars(""));
    }
}
