package norlalin;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The program as a user starts it: NorlaLin.main in this JVM (under Xvfb where there is no display).
 */
public class NorlaLinTest{

    private static Frame frame;

    @BeforeAll
    static void start() throws Exception{
        NorlaLin.main(new String[0]);
        long end=System.currentTimeMillis()+10000;
        while (frame == null && System.currentTimeMillis() < end){
            SwingUtilities.invokeAndWait(() -> {});
            for (Frame f : Frame.getFrames())
                if (f.isVisible() && NorlaLin.APPLICATION_FULL.equals(f.getTitle()))
                    frame=f;
        }
        assertNotNull(frame,"the window did not show");
    }

    /** The button that starts and stops the import, the only one with an icon. */
    static JButton findButton(Container c){
        for (Component child : c.getComponents()){
            if (child instanceof JButton && ((JButton)child).getIcon() != null)
                return (JButton)child;
            JButton b=child instanceof Container ? findButton((Container)child) : null;
            if (b != null)
                return b;
        }
        return null;
    }

    @Test
    void windowShowsWithItsButtonAndNoErrorDialog() throws Exception{
        assertEquals("Import PW 1.5",frame.getTitle());
        assertNotNull(frame.getIconImage());
        assertEquals("Spustiť import",findButton(frame).getText());
        for (Window w : Window.getWindows())
            assertFalse(w instanceof Dialog && w.isVisible(),"an error dialog is open");
    }

}
