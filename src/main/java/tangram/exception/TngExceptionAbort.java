package tangram.exception;

import tangram.library.Nat;

/**
 * V interpret-i sa hadze, ak pouzivatel vyslovne prerusi vykonavanie
 * programu.
 */
public class TngExceptionAbort extends TngException
{

  /** Konstruktor */
  public TngExceptionAbort()
  {
    // The default message passes through Nat.x, so it appears in the loaded language.
    super(Nat.x("Prerušené používateľom"));
  }

  /** Konstruktor */
  public TngExceptionAbort(String msg)
  {
    super(msg);
  }
}
