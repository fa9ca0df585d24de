package norlalin;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import tangram.exception.TngExceptionAbort;
import tangram.library.Nat;
import tangram.library.TngLogFile;
import tangram.library.TngUtilities;
import tangram.swing.TngSwing;

public class NorlaLin extends JFrame implements Runnable{

    /**
     Názov aplikácie.
     */
    public static final String APPLICATION_TITLE="Import PW";

    /**
     Verzia aplikácie
     */
    public static final String VERSION="1.5";

    /**
     Plný názov aplikácie vrátane verzie.
     */
    public static final String APPLICATION_FULL=APPLICATION_TITLE+" "+VERSION;

    private GridBagLayout gridBagLayout1=new GridBagLayout();
    private JLabel jLabel1=new JLabel();
    private JList jInfo=new JList();
    private DefaultListModel infoModel=new DefaultListModel();
    private JScrollPane jScrollPaneInfo=new JScrollPane();

    private JButton jJob=new JButton();

    private static TngLogFile log;
    private static boolean autoMode=false;
    private static boolean running=false;
    private static boolean stopping=false;
    private static boolean success=false;

    /**Konštruktor*/
    public NorlaLin() throws Exception{
        jbInit();
    }

    /**Inicializácia komponentov*/
    private void jbInit() throws Exception{
        this.setTitle(APPLICATION_FULL);
        this.setIconImage(Icons.getIcon("tangram.png").getImage());
        // Closing goes through doClose, so a running import is confirmed and stopped rather than
        // the window just disappearing.
        this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        this.setSize(new Dimension(430,440));
        this.getContentPane().setLayout(gridBagLayout1);
        this.addWindowListener(new WindowAdapter(){
            @Override
            public void windowClosing(WindowEvent e){
                doClose();
            }
        });

        jJob.setBounds(new Rectangle(95,155,285,25));
        jJob.setIcon(Icons.getIcon("ok.png"));
        jJob.setText(Nat.x("Spustiť import"));
        jJob.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e){
                jJob_actionPerformed();
            }
        });

        jLabel1.setText(Nat.x("Import vydaných objednávok podľa A3SOFT Planning Wizard"));

        jScrollPaneInfo.getViewport().add(jInfo,null);
        jInfo.setModel(infoModel);

        this.getContentPane().add(jLabel1,new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(6,6,3,6),0,0));
        this.getContentPane().add(jScrollPaneInfo,new GridBagConstraints(0,1,1,1,1,1,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(0,6,0,6),0,0));
        this.getContentPane().add(jJob,new GridBagConstraints(0,2,1,1,0,0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(12,6,6,6),0,0));
    }

    /**
     Uzavretie okna
     */

    private void doClose(){
        // Exits only when no import is running. Otherwise importAbort at most sets the stop flag
        // and the window stays open.
        if (importAbort())
            System.exit(0);
    }

    /**
     Kliknutie na tlačidlo, začiatok alebo prerušenie importu podľa aktuálneho stavu importu.
     */
    private void jJob_actionPerformed(){
        // The same button starts and stops the import, depending on the running flag.
        if (running)
            importAbort();
        else
            importStart();
    }

    /**
     Kritická chyba programu. Zápis chyby do logu; v auto móde ukončenie programu, inak zobrazenie chyby.
     @param e chyba.
     */
    private static void showErrorOrExit(Throwable e){
        // In auto mode there is nobody to read a dialog, so the process ends with exit status 1
        // after logging.
        log.writeError(e);
        if (autoMode)
            System.exit(1);
        else
            TngSwing.exceptionShow(e);
    }

    /**
     Uzavretie logu po skončení programu.
     */

    private static void registerShutdownHook(){
        // The hook closes the log on every System.exit, including exit(0) after an auto-mode run
        // and exit(1) from showErrorOrExit.
        Runtime.getRuntime().addShutdownHook(new Thread(){
            @Override
            public void run(){
                if (log != null)
                    log.close();
            }
        });
    }

    /**
     Inicializácia okna po definitívnom zobrazení inštancie okna na obrazovku.
     */

    private void initialize(){
        TngSwing.windowCenter(this);
        this.setVisible(true);

        // In auto mode the import starts without a click once the window is visible.
        if (autoMode)
            importStart();
    }

    /**
     Začiatok importu.
     */
    private void importStart() {
        // Ignores a second start while the import thread is marked running.
        if (running)
            return; // import už beží
        jJob.setIcon(Icons.getIcon("cancel.png"));
        jJob.setText(Nat.x("Zastaviť import"));
        // Both flags are reset per run, so a stop request left over from a previous run does not
        // abort this one. running is set here, before the thread starts, so a second start is
        // ignored at once.
        running=true;
        stopping=false;
        new Thread(this,Nat.nox("Thread Import")).start();
    }

    /**
     Vlákno vykonávajúce import.
     */
    @Override
    public void run() {
        try{
            new NorlaLinCore(){

                @Override
                protected void log(String mMessage) {
                    log.write(mMessage);
                    addInfoThreadSafe(mMessage);
                }

                @Override
                protected void abortNow() throws Exception{
                    // The core polls this between steps. A stop request surfaces as
                    // TngExceptionAbort and reaches the catch below like any other error.
                    if (stopping)
                        throw new TngExceptionAbort();
                }

            }.norlaLin();
            // Never reset. After one successful import the button is disabled for the rest of the
            // session.
            success=true;
        }
        catch (Throwable e){
            showErrorOrExit(e);
            addInfoThreadSafe(Nat.x("Chyba %1",TngUtilities.exceptionText(e)));
        }
        // zanikáme
        if (autoMode) // auto-mode -> zanikáme
            System.exit(0);
        // uvoľnime priestor pre nový import
        running=false;
        // This runs on the worker thread, so button changes are handed to the Swing event thread.
        SwingUtilities.invokeLater(new Runnable(){

            @Override
            public void run(){
                jJob.setIcon(Icons.getIcon("ok.png"));
                jJob.setText(Nat.x("Spustiť import"));
                if (success)
                    jJob.setEnabled(false);
            }
        });
    }

    /**
     Žiadosť o prerušenie importu. Ak import prebieha, po potvrdení používateľom sa nastaví príznak
     zastavenia a vráti sa false. Ak import nebeží, vráti sa true.
     */
    private boolean importAbort(){
        if (!running)
            return true; // import nie je spustený
        if (TngSwing.msgAsk(Nat.x("Práve prebieha synchronizácia objednávok.\nŽeláte si prerušiť synchronizáciu objednávok?"))){
            // Stopping only sets a flag that abortNow checks between steps, so the statement
            // currently executing finishes first. The method returns false either way.
            stopping=true;
        }
        return false;
    }

    /**
     Pridanie informačného riadku. Volané z inej ako gui thread skupiny.
     @param mInfo informačný riadok.
     */
    private void addInfoThreadSafe(final String mInfo){
        SwingUtilities.invokeLater(new Runnable(){

            @Override
            public void run(){
                addInfo(mInfo);
            }
        });
    }

    /**
     Pridanie informačného riadku v gui thread skupine.
     @param mInfo informačný riadok.
     */
    private void addInfo(String mInfo){
        infoModel.addElement(mInfo);
        int lastIndex=infoModel.size()-1;
        // Selects and scrolls to the newest line so the latest progress stays in view.
        jInfo.setSelectedIndex(lastIndex);
        jInfo.ensureIndexIsVisible(lastIndex);
    }

    /**
     Metóda programu.
     @param parApp parametre z príkazového riadku.
     */
    public static void main(String[] parApp){
        try{
            TngUtilities.applicationTitle=APPLICATION_TITLE; // inicializujeme názov aplikácie
            TngUtilities.applicationFull=APPLICATION_FULL; // inicializujeme plný názov aplikácie
            TngUtilities.applicationIcon=Icons.getIcon("tangram.png").getImage();
            TngUtilities.applicationArgs=parApp; // skopíruje parametre
            // Auto mode is on whenever an "auto" argument is present, whatever its value.
            autoMode=TngUtilities.getArgumentString("auto",null) != null; // spustenie v automatickom mode
            log=new TngLogFile(); // logovanie
            // The log is opened before the frame is built because showErrorOrExit writes to it.
            NorlaLin.log.open(new File("log"),"NorlaLin");
            registerShutdownHook(); // register shutdown hook
            TngSwing.initialize(); // inicializácia GUI
            // vytvorenie GUI
            final NorlaLin frame=new NorlaLin();
            TngSwing.mainWindow=frame;
            // The window is shown and, in auto mode, the import is started from the event thread.
            SwingUtilities.invokeLater(new Runnable(){

                @Override
                public void run(){
                    frame.initialize();
                }
            });
        }
        catch (Throwable e){
            showErrorOrExit(e);
        }
    }

}
