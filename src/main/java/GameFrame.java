import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;

// The window of an applet that runs on its own: its inside is the applet's surface
public class GameFrame extends Frame
{
    public GameFrame(GameApplet gameapplet, int i, int j, String s, boolean resizable, boolean flag)
    {
        applet = gameapplet;
        setTitle(s);
        setResizable(resizable);
        setVisible(true);
        toFront();
        Insets insets = getInsets();
        setSize(i + insets.left + insets.right, j + insets.top + insets.bottom);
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
