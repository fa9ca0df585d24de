/*
 * Starts NorlaLin.main once in the test JVM and keeps its visible frame, found by title, for every
 * test. The first test checks the window as it opens. The second seeds the Planning Wizard table
 * and clicks the import button. It also starts a second import through reflection in the same
 * event task, then waits for the button to be disabled. Last, it checks the info list, the orders
 * written and this run's part of the log file in the working directory.
 */
package norlalin;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tangram.library.TngConnection;

/**
 * The program as a user starts it: NorlaLin.main in this JVM (under Xvfb where there is no display).
 */
public class NorlaLinTest{

    /**
     * Set by start to the visible frame titled APPLICATION_FULL; null until then, which the
     * polling loop tests.
     */
    private static Frame frame;

    @BeforeAll
    static void start() throws Exception{
        // main returns before the window is necessarily shown, so the loop polls for up to 10
        // seconds.
        NorlaLin.main(new String[0]);
        long end=System.currentTimeMillis()+10000;
        while (frame == null && System.currentTimeMillis() < end){
            // An empty invokeAndWait waits until the event thread has run everything queued before
            // it, so a frame it shows is visible to the scan below; it also paces the loop.
            SwingUtilities.invokeAndWait(() -> {});
            for (Frame f : Frame.getFrames())
                if (f.isVisible() && NorlaLin.APPLICATION_FULL.equals(f.getTitle()))
                    frame=f;
        }
        assertNotNull(frame,"the window did not show");
    }

    /**
     * Depth-first search: each child is tested before its own children are searched, and the first
     * match wins; null if nothing in the tree matches.
     */
    static Component find(Container c,Predicate<Component> what){
        for (Component child : c.getComponents()){
            if (what.test(child))
                return child;
            Component found=child instanceof Container ? find((Container)child,what) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    /** The button that starts and stops the import, the only one with an icon. */
    static JButton findButton(){
        return (JButton)find(frame,c -> c instanceof JButton && ((JButton)c).getIcon() != null);
    }

    @Test
    void windowShowsWithItsButtonAndNoErrorDialog() throws Exception{
        assertEquals("Import PW 1.5",frame.getTitle());
        assertNotNull(frame.getIconImage());
        assertEquals("Spustiť import",findButton().getText());
        // A visible dialog at this point would mean start-up reported an error.
        for (Window w : Window.getWindows())
            assertFalse(w instanceof Dialog && w.isVisible(),"an error dialog is open");
    }

    @Test
    void buttonImportsThePlanningWizardOrdersAndLogsTheSteps() throws Exception{
        // K2 is inserted before K1 but is expected as row 2; the LETO row with a later d_termin
        // gets its own header with LETO as referent; sklad 002 gets druhdok 002PW; the K9 row
        // dated yesterday is expected nowhere in the result.
        TngConnection c=StandIn.planningWizard(
                "'001',CURRENT_DATE,CURRENT_DATE+7,'F1',null,null,null,'K2',5",
                "'001',CURRENT_DATE,CURRENT_DATE+7,'F1',null,null,null,'K1',3",
                "'001',CURRENT_DATE,CURRENT_DATE+8,'F1','BA','LETO','A','K1',7",
                "'002',CURRENT_DATE,CURRENT_DATE+7,'F1',null,null,null,'K1',2",
                "'001',CURRENT_DATE-1,CURRENT_DATE+7,'F1',null,null,null,'K9',1");
        // an order of another state whose number the new ones of its kind and year continue
        c.exec("insert into obvh(xx,druhdok,cdok,stav,datum,firma) values('OLD','001PW',41,'1',CURRENT_DATE,'F0')");
        JButton button=findButton();
        // importStart is private, so it is reached through reflection.
        Method importStart=NorlaLin.class.getDeclaredMethod("importStart");
        importStart.setAccessible(true);
        // a second start right after the click, before the import thread has run, is ignored
        SwingUtilities.invokeAndWait(() -> {
            button.doClick();
            try{
                importStart.invoke(frame);
            }
            catch (ReflectiveOperationException e){
                throw new IllegalStateException(e);
            }
        });
        assertEquals("Zastaviť import",button.getText());
        ListModel<?> info=((JList<?>)find(frame,x -> x instanceof JList)).getModel();
        // The button is disabled once the import has ended; waiting gives up after 30 seconds.
        long end=System.currentTimeMillis()+30000;
        while (button.isEnabled() && System.currentTimeMillis() < end)
            Thread.sleep(100);
        // Flushes list updates still queued on the event thread before the model is read.
        SwingUtilities.invokeAndWait(() -> {});
        assertEquals("Import prebehol úspešne",info.getElementAt(info.getSize()-1));
        assertFalse(button.isEnabled());
        int starts=0;
        for (int i=0;i<info.getSize();i++)
            if ("Spustenie importu".equals(info.getElementAt(i)))
                starts++;
        assertEquals(1,starts);

        assertEquals(List.of("001PW - 1 K1 3 -","001PW - 2 K2 5 -","001PW LETO 1 K1 7 -","002PW - 1 K1 2 -"),StandIn.orders(c));
        // The new 001PW headers continue from cdok 41 of the OLD header in stav 1, giving 42 and
        // 43; 002PW has no earlier header and starts at 1.
        assertEquals(List.of("42","43"),c.queryRows("select to_char(cdok) from obvh where druhdok='001PW' and stav='0' order by cdok"));
        assertEquals(1,c.queryInt("select cdok from obvh where druhdok='002PW'"));

        String log=StandIn.programLog(new File("."));
        // The log file holds the whole month and is appended to, so only the text from this run's
        // last start line is checked.
        log=log.substring(log.lastIndexOf("Štart (Import PW 1.5)"));
        for (String step : new String[]{"Inicializácia","Aktualizácia hlavičiek","Aktualizácia riadkov","Mazanie neplatných riadkov",
                "Mazanie neplatných hlavičiek","Prečíslovanie objednávok","Prečíslovanie riadkov","  dokončené, zmeny: 4","Import prebehol úspešne"})
            assertTrue(log.contains(step),step);
    }

}
