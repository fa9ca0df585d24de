package tangram.library;

import java.sql.SQLException;

/**
 * Java vynimka pre upozornenie na chybu pocas pracy so SQL databazou.
 */
public class TngSqlException extends Exception {
 private String sql;
 private Throwable origException = null;

 public TngSqlException(String text, String sql) {
	super(text);
	this.sql = sql;
 } //TngSqlException

 public TngSqlException(Throwable e, String sql) {
	// e must not be null. Its message is stored trimmed, and a null message stays null.
	super(messagePure(e.getMessage()));
	this.origException = e;
	this.sql = sql;
 } //TngSqlException

 public String getSql() {
	return sql;
 }

 public boolean isUniqueViolation() {
	if (origException instanceof SQLException) {
		SQLException sqle = (SQLException) origException;
		// Only a wrapped SQLException with error code exactly 1 counts. The text constructor
		// always gives false.
		return (sqle.getErrorCode() == 1);
	}
	return false;
 }

 /**
  * Vrati nazov vynimky a jej parametre pre zobrazenie na obrazovku.
  * @return retazec s popisom vynimky a jej parametrov.
  */
 @Override
 public String toString() {
	String text = getClass().getName();
	if (origException != null) {
		// The wrapped exception's class name is shown instead of this class's.
		text = origException.getClass().getName();
	}

	if (getMessage() != null) text += ": " + getMessage();
	// The SQL text follows after an empty line.
	if (sql != null) text += "\n\n" + Nat.x("SQL príkaz:") + "\n" + sql; //Nat
	return text;
 } //toString

 /**
  * Odstrani z textu hlasenia chyby uvodne a koncove medzery.
  * @param msg vstupny text chyby
  * @return vystupny text chyby
  */
 private static String messagePure(String msg) {
	if (msg != null) msg = msg.trim();
	return msg;
 } //messagePure

} //TngSqlException
