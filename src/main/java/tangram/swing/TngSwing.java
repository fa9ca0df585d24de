package tangram.swing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

import tangram.library.TngUtilities;

public final class TngSwing {
 public static JFrame mainWindow = null; //hlavne okno aplikacie - ziadane
 /**
  * Stays true until initialize runs; initialize clears it first, even if setting the look and feel
  * fails.
  */
 public static boolean designMode = true;
 private static final String nimbusClassName = "javax.swing.plaf.nimbus.NimbusLookAndFeel";

 private TngSwing() {}

 /**
  * Nacita a aktivuje spravnu metodu vzhladu Swing.
  */
 public static void initialize() {
	try {
		designMode = false;
		// These properties are set before the look and feel. A failure is shown in a dialog with
		// the default look.
		System.setProperty("swing.aatext", "true");
		System.setProperty("sun.awt.noerasebackground", "true");
		UIManager.setLookAndFeel(nimbusClassName);
	} catch (Exception e) {
		TngSwing.exceptionShow(e);
	}
 }

 /**
  * Umiestni okno na stred obrazovky.
  * @param win okno pre ktore sa to ma spravit
  */
 public static void windowCenter(JDialog win) {
	Dimension dScr = Toolkit.getDefaultToolkit().getScreenSize();
	Dimension dWin = win.getSize();
	// Screen 1920x1080 and window 800x600 give (560, 240). A window larger than the screen gets
	// negative coordinates.
	win.setLocation((dScr.width-dWin.width)/2, (dScr.height-dWin.height)/2);
 } //windowCenter

 /**
  * Umiestni okno na stred obrazovky.
  * @param win okno pre ktore sa to ma spravit
  */
 public static void windowCenter(JFrame win) {
	Dimension dScr = Toolkit.getDefaultToolkit().getScreenSize();
	Dimension dWin = win.getSize();
	win.setLocation((dScr.width-dWin.width)/2, (dScr.height-dWin.height)/2);
 } //windowCenter

 /**
  * Zaznamena vynimku do logu a zobrazi ju pouzivatelovi ako chybove hlasenie.
  * @param err objekt vynimky ktora sa ma zobrazit
  */
 public static void exceptionShow(Throwable err) {
	TngUtilities.exceptionLog(err);
	msgError(TngUtilities.exceptionText(err));
 }


 /**
  * Chybové hlásenie.
  * @param msg Text danej správy
  */
 public static boolean msgError(String msg) {
	// Always returns false, so a validation method can end with return msgError(...).
	JOptionPane.showMessageDialog(mainWindow, msg, "Chyba", JOptionPane.ERROR_MESSAGE); //Nat
	return false;
 } //msgError

 /**
  * Výstražne hlásenie.
  * @param msg Text danej správy.
  */
 public static boolean msgWarning(String msg) {
	JOptionPane.showMessageDialog(mainWindow, msg, "Pozor", JOptionPane.WARNING_MESSAGE); //Nat
	return false;
 } //msgWarning

 /**
  * Informačné hlásenie.
  * @param msg Text danej správy.
  */
 public static void msgOK(String msg) {
	JOptionPane.showMessageDialog(mainWindow, msg, "OK", JOptionPane.INFORMATION_MESSAGE); //Nat
 } //msgOK

 /**
  * Chybové hlásenie o tom že nejaká hodnota prvku je nesprávna.
  * @param msg Text danej správy
  */
 public static boolean msgNovalid(String msg) {
	return msgNovalid(msg, null);
 } //msgNovalid

 /**
  * Chybové hlásenie o tom že nejaká hodnota prvku je nesprávna.
  * @param msg Text danej správy
  * @param comp komponenta so zlou hodnotou
  */
 public static boolean msgNovalid(String msg, Component comp) {
	// Focus is requested before the modal dialog, so the bad field has focus once the dialog
	// closes.
	if (comp != null) comp.requestFocus();
	JOptionPane.showMessageDialog(mainWindow, msg, "Nesprávna hodnota", JOptionPane.WARNING_MESSAGE); //Nat
	return false;
 } //msgNovalid

 /**
  * Informačné hlásenie pre otázku ano/nie.
  * @param msg Text danej správy.
  * @return true = pouzivatel zvolil ano, false = nie.
  */
 public static boolean msgAsk(String msg) {
    return msgAsk(TngUtilities.applicationTitle, msg);
 }

 /**
  * Informačné hlásenie pre otázku ano/nie.
  * @param title titulok okna
  * @param msg Text danej správy.
  * @return true = pouzivatel zvolil ano, false = nie.
  */
 public static boolean msgAsk(String title, String msg) {
    String[] ans = new String[]{"Áno", "Nie"}; //Nat
    // The result is the chosen option's index. "Áno" is index 0, which equals YES_OPTION, and
    // closing the dialog gives -1, which counts as no.
    return (JOptionPane.showOptionDialog(mainWindow, msg, title,
       JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, ans, ans[0]) == JOptionPane.YES_OPTION);
 } //msgAsk

 /**
  * Nastavi optimalnu vysku panela tak aby bol co najmensi, no samozrejme zobrazil vsetky
  * prvky na nom.
  * @param pan panel na ktorom sa to ma spravit
  */
 public static void setOptimalHeight(JPanel pan) {
	// A panel without a layout manager is left unchanged.
	if (pan.getLayout() == null) return;
	Dimension dMem = pan.getSize(); //zapamata si povodnu sirku
	// The width is kept and only the preferred height from the layout is applied.
	pan.setSize(new Dimension(dMem.width, -1));
	Dimension dOpt = pan.getLayout().preferredLayoutSize(pan);
	pan.setSize(new Dimension(dMem.width, dOpt.height));
 } //setOptimalHeight


 /**
  * Nastavi optimalnu vysku a zaroven i sirku panela tak aby bol co najmensi, no samozrejme zobrazil vsetky prvky na nom.
  * @param pan panel na ktorom sa to ma spravit
  */
 public static void setOptimalSize(JPanel pan) {
	if (pan.getLayout() == null) return;
	// Both dimensions are replaced by the layout's preferred size.
	pan.setSize(new Dimension(-1, -1));
	Dimension dOpt = pan.getLayout().preferredLayoutSize(pan);
	pan.setSize(new Dimension(dOpt));
 }


} //TngSwing
