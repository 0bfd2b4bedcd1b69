/*
 * Sizes the window so its inside, within the border insets, is width by height. Drawing and input
 * are shifted by those insets, so the applet works from the inside's corner. Closing the window
 * destroys the applet.
 */
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;

// The window of an applet that runs on its own: its inside is the applet's surface
public class GameFrame extends Frame
{
    public GameFrame(GameApplet gameapplet, int width, int height, String title, boolean resizable, boolean flag)
    {
        applet = gameapplet;
        setTitle(title);
        setResizable(resizable);
        setVisible(true);
        toFront();
        // Insets are reliable only once the frame is shown, so this comes after setVisible.
        Insets insets = getInsets();
        setSize(width + insets.left + insets.right, height + insets.top + insets.bottom);
    }

    public Graphics getGraphics()
    {
        Graphics g = super.getGraphics();
        Insets insets = getInsets();
        g.translate(insets.left, insets.top);
        return g;
    }

    public boolean handleEvent(Event event)
    {
        if(event.id == Event.WINDOW_DESTROY)
        {
            applet.destroy();
            return true;
        }
        Insets insets = getInsets();
        event.translate(-insets.left, -insets.top);
        return applet.handleEvent(event);
    }

    public void paint(Graphics g)
    {
        applet.paint(g);
    }

    private GameApplet applet;
}
