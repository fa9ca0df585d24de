package tangram.exception;

/**
 * Vseobecna vynimka Tangramu.
 */
public class TngException extends Exception
{

  /** Konstruktor */
  public TngException(String msg)
  {
    super(msg);
  }
}
