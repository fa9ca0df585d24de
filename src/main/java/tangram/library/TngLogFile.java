package tangram.library;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;

/**
 * Subor s logom aktivity.
 */
public class TngLogFile {
 private BufferedWriter writer;
 private static final SimpleDateFormat fmtDateTimeMillis = new SimpleDateFormat(TngUtilities.DATETIMEMILLIS_FORMAT);
 private static final String ERR = "!Chyba: "; //Nat
 private static final String SEND = "->"; //Nat
 private static final String RECV = "<-"; //Nat

 /**
  * One scratch buffer for all data lines; each user clears it first, so its content only lasts
  * until the next data write.
  */
 private StringBuilder dataBuffer = new StringBuilder();

 /**
  * Otvori subor pre dany mesiac.
  * @param dir adresar kam sa subor ulozi
  * @param pat uvodna cast nazvu suboru
  */
 public void open(File dir, String pat) {
	if (!dir.exists()) {
		// If the directory cannot be created, nothing is opened and any log that is already open
		// stays open.
		if (!dir.mkdirs()) return;
	}
	// The yyyyMM stamp gives one file per calendar month, named pat_YYYYMM.log, so runs within a
	// month append to the same file.
	String date = TngUtilities.dateTimeToStr(System.currentTimeMillis(), new SimpleDateFormat("yyyyMM"));
	File file = new File(dir, pat+"_"+date+".log"); //Nat
	openCustom(file);
 }

 /**
  * Otvori subor s logom.
  * @param file subor
  */
 public void openCustom(File file) {
	 try {
		// Closing first writes the end line into the previous file, so reopening never leaves a
		// block without its end line.
		close();

		// Append mode keeps earlier runs. If opening fails, writer stays null and every later
		// write is a no-op.
		writer = new BufferedWriter(new FileWriter(file, true));
		// Checked after opening, so only a file that already has content gets the empty separator
		// line.
		if (file.length()>0) {
			writeSeparator(); //ak subor uz obsahuje data, zapisem prazdny riadok (oddelenie blokov)
		}
		write(Nat.nox("Štart (%1)", TngUtilities.applicationFull));
	 } catch (Throwable e) {} //v pripade chyby tu sa log nezapise v ziadnom pripade
 } //openCustom

 /**
  * Zavrie subor s logom.
  */
 public void close() {
	// Does nothing when nothing is open; otherwise the end line goes in before the file is closed.
	if (writer == null) return;
	write(Nat.nox("Koniec")); //Nat
	TngUtilities.closeSafe(writer);
	writer = null;
 }

 /**
  * Vrati priznak ci je subor s logom otvoreny.
  * @return true = otvoreny, false = zatvoreny
  */
 public boolean isOpened() {
	return (writer != null);
 } //isOpened

 /**
  * Zapise informaciu do logu.
  * @param info text informacie
  */
 public void write(String info) {
	if (writer == null || info == null) return;
	try {
		startLine();
		writer.write(info);
		endLineAndFlush();
	} catch (Throwable e) {} //ak tu nastane chyba, nieje co ine urobit
 } //write

 /**
  * Zapise do logu oddelovac (blokov).
  */
 public void writeSeparator() {
	if (writer == null) return;
	try {
		// Ends the line with no timestamp or text, which leaves an empty line between blocks.
		endLineAndFlush();
	} catch (Throwable e) {}
 } //writeSeparator

 /**
  * Zapise do logu chybu.
  * @param text text chyby
  */
 public void writeError(String text) {
	if (writer == null || text == null) return;
	try {
		startLine();
		writer.write(ERR);
		writer.write(text);
		endLineAndFlush();
	} catch (Throwable e) {}
 } //writeError

 /**
  * Zapise do logu vynimku, ak nastala.
  * @param e vynimka
  */
 public void writeError(Throwable e) {
	if (writer == null || e == null) return;
	try {
		startLine();
		writer.write(ERR);
		writer.write(e.toString());
		endLineAndFlush();
	} catch (Throwable ee) {}
 } //writeError

 /**
  * Zapise do logu odosielany znak.
  * @param charBeg odosielany znak
  */
 public void writeDataSend(char charBeg) {
	if (writer == null) return;
	dataBuffer.setLength(0);
	dataBuffer.append(SEND);
	addCharToDataBuffer(charBeg);
	write(dataBuffer.toString());
 }

 /**
  * Zapise do logu odosielane data.
  * @param buff buffer s odosielanymi datami
  */
 public void writeDataSend(StringBuilder buff) {
	if (writer == null || buff == null) return;
	write(dataToLine(SEND, buff));
 } //writeDataSend

 /**
  * Zapise do logu prijate data.
  * @param buff buffer s prijatymi datami
  */
 public void writeDataRecv(StringBuilder buff) {
	if (writer == null || buff == null) return;
	write(dataToLine(RECV, buff));
 } //writeDataRecv

 /**
  * Zapise na zaciatok noveho riadka aktualny datum a cas.
  */
 private void startLine() throws IOException {
	writer.write(TngUtilities.dateTimeToStr(System.currentTimeMillis(), fmtDateTimeMillis));
	writer.write(' ');
 }

 /**
  * Ukonci riadok a spusti jeho zapis do suboru.
  */
 private void endLineAndFlush() throws IOException {
	// Always CRLF, whatever the platform. Each line is flushed at once, so it reaches the file
	// without waiting for close.
	writer.write('\r');
	writer.write('\n');
	writer.flush();
 }

 /**
  * Prevedie vstupny buffer vratane uvodneho znaku udavajuceho smer (odosielane/prijimane data) na jeden riadok.
  * @param leader prve pismeno ktore vysvetluju ci ide o odosielane alebo prijimane data (strelka)
  * @param buff casti riadka obsahujuce skutocne data
  * @return riadok kompletny
  */
 private String dataToLine(String leader, StringBuilder buff) {
	dataBuffer.setLength(0);
	dataBuffer.append(leader);
	for (int i = 0; i < buff.length(); i++) {
		addCharToDataBuffer(buff.charAt(i));
	}
	return dataBuffer.toString();
 } //dataToLine

 /**
  * Prida znak do buffera; netlacitelne znaky zapise hexadecimalne v tvare [0xNN].
  * @param kod znak
  */
 private void addCharToDataBuffer(char kod) {
	// Space through 0x7E is written as is. Anything else becomes hex: 0x0D gives [0x0D], 0x1 is
	// padded to [0x01], 0x7F gives [0x7F] and 0x20AC gives [0x20AC].
	if (kod>=' '  && kod<'\177') {
		dataBuffer.append(kod);
	} else {
		dataBuffer.append("[0x");
		String hex = Integer.toHexString(kod).toUpperCase();
		if (hex.length()==1) dataBuffer.append('0');
		dataBuffer.append(hex);
		dataBuffer.append(']');
	}
 }

} //TngLogFile
