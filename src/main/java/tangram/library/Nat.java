package tangram.library;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;

/**
 * 'Nat' staticka trieda znázornuje prekladaci system Tangramu.
 */
public class Nat
{
  /** Konstruktor je skryty, trieda ma iba staticke cleny. */
  private Nat(){}
  
  //=== Ciastkove funkcie ====================================================================
  
  
  /**
   * Vracia 'text' nezmeneny, bez prekladu. */
  public static String nox(String text)
  {
    return text;
  } // ===  end  ===  NOX  ===
  
  
  /**
   * Vracia 'text' bez prekladu, naformatovany parametrami 'args'.  Vo vstupnom retazci sa '%n' (n je jedna cifra) nahradi n-tym parametrom. */
  public static String nox(String text, Object... args)
  {
    return format(text, args);
  } // ===  Funkci nox(String,Object...)  ===
  
  
  /**
   * Vracia preklad retazca 'text' podla nacitaneho slovnika. Ak tento preklad nie je znamy, vracia 'text'. */
  public static String x(String text)
  {
    return translate(text);
  } // ===  end  ===  X  ===
  
  
  /**
   * Vracia preklad retazca 'text' podla nacitaneho slovnika, naformatovany parametrami 'args' ako pri nox(String,Object...). */
  public static String x(String text, Object... args)
  {
    // Translation happens before formatting, so dictionary keys keep their %n placeholders and
    // translations may reorder them.
    return format(translate(text), args);
  } // ===  end  ===  X  ===
  
  
  /**
   * Nahradi '%n' (n = 1..9) n-tym parametrom; pri neplatnom cisle zapise '?'.  '%' s inym nasledujucim znakom ostava v texte. */
  private static String format(String text, Object... args)
  {
    StringBuilder sb = new StringBuilder();
    int i = 0;
    char s;
    int iz0;
    int idx;

    while (i < text.length())
    {
      idx = text.indexOf('%', i);
      if (idx < 0)
      {
        // Ziadny dalsi % znak, pripoj zvysok textu a skonci.
        sb.append(text.substring(i));
        break;
      }
      // Text pred % znakom
      if (idx != 0)
      {
        sb.append(text.substring(i, idx));
      }

      // Znak za percentom
      s = 0;
      // A '%' at the very end leaves s as 0, so it is written out unchanged.
      if (idx + 1 < text.length())
      {
        s = text.charAt(idx + 1);
      }
      if (s >= '0' && s <= '9')
      {
        // The digit is consumed along with '%'. For example, "a %2 b" with ("x", "y") gives "a y
        // b".
        idx++;
        // '%0' yields -1 and is therefore replaced by '?', just like a digit beyond the number of
        // arguments.
        iz0 = s - '0' - 1;
        if (iz0 >= 0 && iz0 < args.length)
        {
          sb.append(args[iz0] == null ? "<NULL>" : args[iz0].toString());
        }
        else
        {
          sb.append('?');
        }
      }
      else
      {
        // Za percentom nie je cifra, ponechat samotny '%'.
        sb.append('%');
      }
      // Pokracuj dalej
      i = idx + 1;
    }

    return sb.toString();
  } /* format() */
  
  /** Chyba, ktora vznikla pri inicializacii prekladaca; inak 'null'. */
  private static Throwable error;

  /** Vracia chybu, ktora vznikla pri inicializacii prekladaca, alebo 'null'. */
  public static Throwable getError()
  {
    return error;
  } // ===  end  ===  getError  ===

  
  /** Kod aktualneho jazyka, alebo 'null', ak nie je nastaveny. */
  private static String lang;

  /** Vracia kod aktualneho jazyka. */
  public static String getLang()
  {
    return lang;
  } // ===  end  ===  getLang  ===

  
  /** Slovnik prekladov, alebo 'null', ak nie je ziadny preklad. */
  private static HashMap<String,String> dictionary;

  
  private static String translate(String text)
  {
    String s;
    if (dictionary == null)
    {
      return text;
    }
    // A phrase with no entry falls back to the original text, so untranslated strings still
    // display.
    s = dictionary.get(text);
    if (s == null)
    {
      return text;
    }
    return s;
  } // ===  end  ===  translate  ===

  
  /**
   * Nacita jazyk z 'config.ini' a preklady do 'lang' a 'dictionary'.  Pripadnu chybu ulozi do 'error'.
   */
  private static void initialize()
  {
    try
    {
      dictionary = null;
      error = null;
      // A missing config.ini or key gives "", which is turned into null so that no language file
      // is required.
      lang = readOneIniKey(new File("config.ini"), "global", "language", "");
      if (lang.length() == 0)
      {
        lang = null;
      }
      HashMap<String,String> map = new HashMap<String,String> ();
      if (lang != null)
      {
        // A missing language file throws here. In that case error is set, dictionary stays null,
        // custom.nat is never read, and x returns text unchanged.
        load(new File("lang", lang + ".nat"), true, map);
      }
      // Loaded after the language file, so custom entries override language entries with the same
      // phrase.
      load(new File("custom", "custom.nat"), false, map);
      // An empty map is not kept, so translate can return early on null.
      if (map.size() > 0)
      {
        dictionary = map;
      }
    }
    catch (Throwable e)
    {
      error = e;
    }
  } // ===  end  ===  initialize  ===

  
  private static String readOneIniKey(File f, String sekcia, String kluc, String defaultValue)
    throws Exception
  {
    if (f.exists() == false)
    {
      return defaultValue;
    }
    // Section and key comparisons ignore case. The key must be followed directly by '=', so
    // "language = sk" does not match.
    sekcia = "[" + sekcia.toLowerCase() + "]";
    kluc = kluc.toLowerCase() + "=";
    String s;
    String s1 = null;
    boolean lastsek = false;
    BufferedReader in = null;
    try
    {
      // Subor je v kodovani windows-1250
      in = new BufferedReader(new InputStreamReader(new FileInputStream(f), "windows-1250"));
      for (;;)
      {
        s = in.readLine();
        if (s == null)
        {
          break;
        }
        s1 = s.trim();
        if (s1.length() == 0 || s1.charAt(0) == ';')
        {
          continue;
        }
        if (s1.charAt(0) == '[')
        {
          // A section name may repeat; each header switches matching on or off, and the first
          // matching key wins.
          if (s1.toLowerCase().equals(sekcia) == false)
          {
            lastsek = false;
            continue;
          }
          lastsek = true;
          continue;
        }
        if (lastsek && s1.toLowerCase().startsWith(kluc))
        {
          // Hodnota za '='
          return s1.substring(kluc.length()).trim();
        }
      }
    }
    finally
    {
      closeReader(in);
    }
    return defaultValue;
  } // ===  end  ===  readOneIniKey  ===

  
  /**
   * Nacita prekladovy subor 'hl' do 'map'.  Kazdy zaznam ma tri riadky: '#', prekladana fraza a preklad.  Ak subor chyba a 'mustExist' je 'true', hodi vynimku.
   */
  private static void load(File hl, boolean mustExist, HashMap<String,String> map)
    throws Exception
  {
    if (hl.exists() == false)
    {
      if (mustExist)
      {
        throw new Exception(
          Nat.nox("Súbor jazykovej podpory nebol nájdený: %1", hl.getAbsolutePath() + ""));
      }
      return;
    }
    String a[] = new String[3];
    int line = 0;
    BufferedReader in = null;
    try
    {
      in = new BufferedReader(new InputStreamReader(new FileInputStream(hl), "windows-1250"));
      // A final record of one or two lines still counts and is checked with the missing lines as
      // null.
      while (readThreeLines(in, a))
      {
        // A blank first line is null, so it fails this check just like a wrong character.
        if (a[0] != null && a[0].charAt(0) == '#')
        {
          ; // zaciatok zaznamu
        }
        else
        {
          // chyba znak '#'
          throw new Exception(
            Nat.nox ("Na začiatku %1. riadku sa očakával znak '#', súbor: %2",
              Integer.valueOf(line + 1), hl.getAbsolutePath()));
        }
        if (a[1] != null)
        {
          // prekladana fraza je neprazdna
          ; // no problem
        }
        else
        {
          // prazdna prekladana fraza
          throw new Exception(
            Nat.nox ("Prekladová fráza v %1. riadku je prázdna, súbor: %2",
              Integer.valueOf(line + 2), hl.getAbsolutePath()));
        }
        // line is the 0-based index of the record's first line, which is why the messages print
        // line+1 and line+2.
        line += 3;
        // A blank translation stores nothing, so that phrase stays untranslated.
        if (a[2] != null)
        {
          // ulozit preklad
          map.put(stringEscapesOff(a[1]), stringEscapesOff(a[2]));
        }
      }
    }
    finally
    {
      closeReader(in);
    }
  } // ===  end  ===  load  ===

  
  /**
   * Nacita do pola 'a' tri riadky; prazdne riadky ulozi ako 'null'.  Vracia 'true', ak sa nacital aspon jeden riadok. */
  private static boolean readThreeLines(BufferedReader in, String a[])
    throws Exception
  {
    int j;
    String s;
    a[0] = null;
    a[1] = null;
    a[2] = null;
    for (j = 0; j < 3; j++)
    {
      s = in.readLine();
      if (s == null)
      {
        // Returns false only at clean end of input, when no line of a new record was read.
        return j > 0;
      }
      s = s.trim();
      a[j] = s.length() > 0 ? s : null;
    }
    return true;
  } // ===  end  ===  readThreeLines  ===

  
  /** Zatvori 'in' a ignoruje pripadne chyby. */
  private static void closeReader(Reader in)
  {
    try
    {
      if (in == null)
      {
        // Throwing null raises a NullPointerException, which the catch swallows, so a null reader
        // is a no-op.
        throw (Throwable)null; // nie je co zatvorit
      }
      in.close();
    }
    catch (Throwable e)
    {
    }
  } // ===  end  ===  closeReader  ===

  
  /** Rozpise string escape sekvencie. Ak sa nevyskytuje ziadna escape sekvencia, vracia ten isty string. */
  private static String stringEscapesOff(String s)
  {
    if (s == null || s.length() == 0)
    {
      return s;
    }
    char c;
    StringBuilder sb = new StringBuilder(s.length());
    for ( int i = 0; i < s.length(); i++)
    {
      c = s.charAt(i);
      // A trailing lone backslash is kept as it is.
      if (c == '\\' && i + 1 < s.length())
      {
        i++;
        c = s.charAt(i);
        if (c == 'b')
        {
          c = '\b';
        }
        else if (c == 't')
        {
          c = '\t';
        }
        else if (c == 'n')
        {
          c = '\n';
        }
        else if (c == 'f')
        {
          c = '\f';
        }
        else if (c == 'r')
        {
          c = '\r';
        }
        else if (c == '\"')
        {
          c = '\"';
        }
        else if (c == '\'')
        {
          c = '\'';
        }
        else if (c == '\\')
        {
          c = '\\';
        }
        // inak sa '\\' vynecha a nasledujuci znak ostane
      }
      sb.append(c);
    }
    // Every escape removes one character, so equal length means no escape was present.
    if (s.length() == sb.length())
    {
      return s; // bez zmien, vratit ten isty objekt
    }
    return sb.toString();
  } // ===  end  ===  stringEscapesOff  ===

  
  static
  {
    // Runs once, on first use of Nat, so changes to the files are not seen later.
    initialize();
  } // ===  end  ===  ini(static)  ===
}
// ============================================================================
