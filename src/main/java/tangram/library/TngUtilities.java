/*
 * Static helpers for a desktop program: text, hex and number formatting, date arithmetic, simple
 * SQL WHERE building, command-line argument lookup and error logging to a file. The date and time
 * helpers share one static Date and one static GregorianCalendar. Every use of the shared Date or
 * of the three shared SimpleDateFormat fields is wrapped in synchronized on fastDate, and every
 * use of the shared calendar is wrapped in synchronized on fastCal, so the methods can be called
 * from several threads. The application fields are plain public statics that a caller assigns.
 * errorLog reads applicationFull and getArgumentString reads applicationArgs, so those should be
 * set before logging or looking up arguments.
 */
package tangram.library;

import java.awt.Image;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public final class TngUtilities
{
    /**
     * Public mutable slots for the caller to fill. Nothing in this class assigns them.
     */
    public static  String        applicationTitle = null;
    /**
     * When non-null, errorLog adds this text, after a space, to the heading of every logged
     * message.
     */
    public static  String        applicationFull = null;
    public static  Image         applicationIcon  = null;
    /**
     * Command-line arguments searched by getArgumentString. While this is null, every lookup
     * returns the caller's default.
     */
    public static  String[]      applicationArgs = null;

    /**
     * Relative path of the file that errorLog appends to, resolved against the working directory.
     * Missing parent folders are created on first write.
     */
    public static  String        exceptionLog = "log/error.log";

    public static final char NO_BREAK_SPACE = '\u00A0';
    /**
     * 24 h × 60 min × 60 s × 1000 ms = 86,400,000.
     */
    public static final long MS_PER_DAY         = 86400000;
    public static final String DATE_FORMAT = "dd.MM.yyyy";
    public static final String DATETIME_FORMAT = DATE_FORMAT + " HH:mm:ss";
    public static final String DATETIMEMILLIS_FORMAT = DATE_FORMAT + " HH:mm:ss.SSS";

    private static final SimpleDateFormat fmtDate = new SimpleDateFormat(DATE_FORMAT);
    private static final SimpleDateFormat fmtDateTime = new SimpleDateFormat(DATETIME_FORMAT);
    private static final SimpleDateFormat fmtDateTimeMillis = new SimpleDateFormat(DATETIMEMILLIS_FORMAT);
    /**
     * Scratch Date reused by the long overloads; each use holds its monitor for the whole
     * set-then-format step so that concurrent callers cannot overwrite each other's time. Its
     * monitor also guards every use of the shared formats above, which are not thread-safe.
     */
    private static final Date fastDate = new Date();
    /**
     * Shared calendar for the date helpers below. Each use sets its time first and holds its
     * monitor until the result is read, so no state carries over between calls.
     */
    private static final GregorianCalendar fastCal = new GregorianCalendar();

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so entry 0 matches Calendar.SUNDAY. It is public
     * and not final, so a caller can replace the whole array.
     */
    public static String[] daysOfWeek = new String[]{Nat.x("Nedeľa"), Nat.x("Pondelok"), Nat.x("Utorok"), Nat.x("Streda"), Nat.x("Štvrtok"), Nat.x("Piatok"), Nat.x("Sobota") };
    /**
     * Twelve entries, one per month, in the order Calendar.MONTH numbers them from 0.
     */
    public static final String[] months = new String[]{Nat.x("Január"), Nat.x("Február"), Nat.x("Marec"), Nat.x("Apríl"), Nat.x("Máj"), Nat.x("Jún"), Nat.x("Júl"), Nat.x("August"), Nat.x("September"), Nat.x("Október"), Nat.x("November"), Nat.x("December") };

    public static final String DECIMAL_POINT = ".";
    public static final String DECIMAL_COMMA = ",";

    /**
     * Private constructor: the class only holds static members.
     */
    private                              TngUtilities()
    {
    }

    /**
     * Formats with the shared date-only pattern, dd.MM.yyyy. It locks fastDate because
     * SimpleDateFormat keeps internal state while formatting.
     */
    public static String dateToStr(Date dt)
    {
        if(dt == null)
            return null;
        synchronized(fastDate) {
            return fmtDate.format(dt);
        }
    }

    /**
     * Parses with the shared fmtDate. The lock is taken here, because the two-argument overload
     * changes the format's lenient flag and calls parse, and neither is thread-safe.
     */
    public static Date strToDate(String sDate)
    {
        synchronized(fastDate) {
            return strToDate(sDate, fmtDate);
        }
    }

    /**
     * Returns null for a null or empty string, for a null format, or for any parse failure, so
     * callers test for null instead of catching. Lenient parsing is switched off on the given
     * format, which is a lasting change to that object, so rolled-over dates such as 32.01.2024
     * are rejected instead of moving into February.
     */
    public static Date strToDate(String s, SimpleDateFormat fmt)
    {
        if(s == null || s.length() == 0 || fmt == null)
            return null;
        Date dt;
        try {
            fmt.setLenient(false);
            dt = fmt.parse(s);
        }
        catch(Exception ex) {
            return null;
        }
        return dt;
    }

    /**
     * Formats a millisecond time with a format supplied by the caller. The time is placed in the
     * shared Date under its lock. Unlike the single-argument long overloads, zero is formatted as
     * the epoch instead of returning null.
     */
    public static String dateTimeToStr(long time, SimpleDateFormat fmt)
    {
        synchronized(fastDate) {
            fastDate.setTime(time);
            return fmt.format(fastDate);
        }
    }

    /**
     * No lock is taken, so the caller is responsible for any sharing of fmt across threads.
     */
    public static String dateTimeToStr(Date dt, SimpleDateFormat fmt)
    {
        if(dt == null)
            return null;
        return fmt.format(dt);
    }

    public static String dateTimeToStr(Date dt)
    {
        if(dt == null)
            return null;
        synchronized(fastDate) {
            return fmtDateTime.format(dt);
        }
    }

    /**
     * Zero is treated as "no date" and gives null, so an actual epoch timestamp cannot be
     * formatted here.
     */
    public static String dateToStr(long time)
    {
        if(time == 0)
            return null;
        else {
            synchronized(fastDate) {
                fastDate.setTime(time);
                return fmtDate.format(fastDate);
            }
        }
    }

    public static String dateTimeToStr(long time)
    {
        if(time == 0)
            return null;
        else {
            synchronized(fastDate) {
                fastDate.setTime(time);
                return fmtDateTime.format(fastDate);
            }
        }
    }

    public static String dateTimeMillisToStr(long time)
    {
        if(time == 0)
            return null;
        else {
            synchronized(fastDate) {
                fastDate.setTime(time);
                return fmtDateTimeMillis.format(fastDate);
            }
        }
    }

    /**
     * True when any of hour, minute, second or millisecond is non-zero in the default time zone. A
     * value made by dateOnly or dateCreate therefore gives false.
     */
    public static boolean dateHasTime(Date dt)
    {
        synchronized(fastCal) {
            fastCal.setTime(dt);
            if(fastCal.get(Calendar.MILLISECOND) != 0)
                return true;
            if(fastCal.get(Calendar.SECOND) != 0)
                return true;
            if(fastCal.get(Calendar.MINUTE) != 0)
                return true;
            if(fastCal.get(Calendar.HOUR_OF_DAY) != 0)
                return true;
            return false;
        }
    }

    /**
     * Joins two strings with a delimiter only when both are non-empty, and treats null as empty.
     * strExt("a", ",", "") gives "a"; strExt("a", ",", "b") gives "a,b". The where builders rely
     * on this to skip blank conditions.
     */
    public static String strExt(String s1, String sDel, String s2)
    {
        if(s1 == null)
            s1 = "";
        if(sDel == null)
            sDel = "";
        if(s2 == null)
            s2 = "";
        if(s1.length() == 0)
            return s2;
        if(s2.length() == 0)
            return s1;
        return s1 + sDel + s2;
    }

    /**
     * Returns the last num characters, or the whole string when it is shorter than num.
     */
    public static String strRight(String s, int num)
    {
        if(s == null)
            return null;
        if(s.length() < num)
            return s;
        else
            return s.substring(s.length() - num);
    }

    /**
     * Returns the first num characters, or the whole string when it is shorter than num.
     */
    public static String strLeft(String s, int num)
    {
        if(s == null)
            return null;
        if(s.length() < num)
            return s;
        else
            return s.substring(0, num);
    }

    /**
     * Drops the first nFirstChar characters by keeping the remaining right-hand part: "abcdef"
     * with 2 gives "cdef". s must not be null, because its length is read before strRight's null
     * check.
     */
    public static String strCut(String s, int nFirstChar)
    {
        return strRight(s, s.length() - nFirstChar);
    }

    /**
     * Drops the last nLastChar characters by keeping the left-hand part: "abcdef" with 2 gives
     * "abcd".
     */
    public static String strCutEnd(String s, int nLastChar)
    {
        return strLeft(s, s.length() - nLastChar);
    }

    public static char strFirstChar(String s, char chMissing)
    {
        if(s == null || s.length() == 0)
            return chMissing;
        else
            return s.charAt(0);
    }

    /**
     * Reads the whole file into memory. The size is checked against maxlen before allocating, so
     * an oversized file fails without reading its content. An empty file gives null rather than an
     * empty array, and the file is closed on every path through closeSafe.
     */
    public static byte[] readFileBytes(File file, int maxlen) throws Exception
    {
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "r");
            long len = raf.length();
            if(len > maxlen)
                throw new Exception(Nat.x("Súbor presiahol povolenú veľkosť %1 bytov, obsahuje %2 bytov",
                    maxlen, len));
            if(len == 0)
                return null;
            byte data[] = new byte[(int)len];
            raf.readFully(data);
            return data;
        }
        finally {
            closeSafe(raf);
        }
    }

    /**
     * Closes while ignoring null and swallowing any Throwable from close, so it can be used inside
     * finally blocks without masking the original exception.
     */
    public static void closeSafe(Closeable c)
    {
        if(c == null)
            return;
        try {
            c.close();
        } catch(Throwable tex) {
        }
    }

    /**
     * Whitespace-only strings count as empty, because the test is made after trim.
     */
    public static boolean isEmpty(String s)
    {
        if(s == null || s.trim().length() == 0)
            return true;
        else
            return false;
    }

    /**
     * Each character is an uppercase letter A to Z, chosen by taking a random number in the range
     * 0 to 999 modulo 26. A length below 1 gives an empty string.
     */
    public static String randomString(int len)
    {
        if(len < 1)
            return "";
        StringBuilder sb = new StringBuilder(len);
        final int ALPHA_LEN = 'Z' - 'A' + 1;
        for(int i = 0; i < len; i++)
            sb.append((char)('A' + (int)(Math.random() * 1000 % ALPHA_LEN)));
        return sb.toString();
    }

    /**
     * Only digits and uppercase A to F are accepted. Any other character, lowercase included,
     * throws NumberFormatException.
     */
    public static int hexCharTo(char ch) throws NumberFormatException
    {
        if(ch >= '0' && ch <= '9')
            return ch - '0';
        if(ch >= 'A' && ch <= 'F')
            return ch - 'A' + 10;
        throw new NumberFormatException();
    }

    /**
     * Combines two hex digits, high digit first: {'3','F'} gives 3 << 4 plus 15, which is 63.
     */
    public static int hexCharsToByte(char ch[]) throws NumberFormatException
    {
        return (hexCharTo(ch[0]) << 4) + (hexCharTo(ch[1]) << 0);
    }

    public static int hexStringToByte(String ch) throws NumberFormatException
    {
        return (hexCharTo(ch.charAt(0)) << 4) + (hexCharTo(ch.charAt(1)) << 0);
    }

    /**
     * Reads eight hex digits starting at ofs, most significant first. A top digit of 8 or more
     * sets the sign bit, so "FFFFFFFF" gives -1.
     */
    public static int hexStringToDword(String ch, int ofs) throws NumberFormatException
    {
        return (hexCharTo(ch.charAt(ofs++)) << 28) +
                (hexCharTo(ch.charAt(ofs++)) << 24) +
                (hexCharTo(ch.charAt(ofs++)) << 20) +
                (hexCharTo(ch.charAt(ofs++)) << 16) +
                (hexCharTo(ch.charAt(ofs++)) << 12) +
                (hexCharTo(ch.charAt(ofs++)) << 8) +
                (hexCharTo(ch.charAt(ofs++)) << 4) +
                (hexCharTo(ch.charAt(ofs++)) << 0);
    }

    public static int hexCharsToWord(char ch[]) throws NumberFormatException
    {
        return (hexCharTo(ch[0]) << 12) + (hexCharTo(ch[1]) << 8) +
               (hexCharTo(ch[2]) << 4) + (hexCharTo(ch[3]) << 0);
    }

    /**
     * Same as hexStringToDword but reads from a char array. The array needs at least ofs + 8
     * elements.
     */
    public static int hexCharsToDword(char ch[], int ofs) throws NumberFormatException
    {
        return (hexCharTo(ch[ofs++]) << 28) +
                (hexCharTo(ch[ofs++]) << 24) +
                (hexCharTo(ch[ofs++]) << 20) +
                (hexCharTo(ch[ofs++]) << 16) +
                (hexCharTo(ch[ofs++]) << 12) +
                (hexCharTo(ch[ofs++]) << 8) +
                (hexCharTo(ch[ofs++]) << 4) +
                (hexCharTo(ch[ofs++]) << 0);
    }

    /**
     * Uses only the low four bits of n. Values 10 to 15 map to '7' + n, which gives 'A' to 'F' in
     * character codes, so the output is uppercase.
     */
    public static char hexCharFrom(int n)
    {
        n = n & 0xF;
        if(n <= 9)
            return (char)('0' + n);
        else
            return (char)('7' + n);
    }

    /**
     * Writes two hex digits for the low byte of n. Each digit comes from the low four bits of the
     * shifted value, so higher bits are ignored.
     */
    public static void hexCharsFromByte(int n, char dest[])
    {
        dest[0] = hexCharFrom(n >>> 4);
        dest[1] = hexCharFrom(n >>> 0);
    }

    /**
     * Writes four hex digits for the low 16 bits of n into dest[0] to dest[3].
     */
    public static void hexCharsFromWord(int n, char dest[])
    {
        dest[0] = hexCharFrom(n >>> 12);
        dest[1] = hexCharFrom(n >>>  8);
        dest[2] = hexCharFrom(n >>>  4);
        dest[3] = hexCharFrom(n >>>  0);
    }

    /**
     * Writes eight hex digits for all 32 bits of n, starting at ofs, most significant first.
     */
    public static void hexCharsFromDword(int n, char dest[], int ofs)
    {
        dest[ofs++] = hexCharFrom(n >>> 28);
        dest[ofs++] = hexCharFrom(n >>> 24);
        dest[ofs++] = hexCharFrom(n >>> 20);
        dest[ofs++] = hexCharFrom(n >>> 16);
        dest[ofs++] = hexCharFrom(n >>> 12);
        dest[ofs++] = hexCharFrom(n >>>  8);
        dest[ofs++] = hexCharFrom(n >>>  4);
        dest[ofs++] = hexCharFrom(n >>>  0);
    }

    /**
     * Appends the lowest len hex digits of n, most significant first. Each step lowers shift by 4
     * before use: for len 3 and n 0xABC, the shifts are 8, 4 and 0, giving "ABC".
     */
    public static void hexCharsFromInt(StringBuilder dest, int n, int len)
    {
        int shift = len << 2;
        for(int i = 0; i < len; i++) {
            shift -= 4;
            dest.append(hexCharFrom(n >>> shift));
        }
    }

	/**
	 * Accumulates base-16 digits left to right, val = 16 × val + digit, after converting to
	 * uppercase, so "1a" gives 26. No range or character check is made.
	 */
	public static int hex2decimal(String s)
	{
		String digits = "0123456789ABCDEF";
		s = s.toUpperCase();
		int val = 0;
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			int d = digits.indexOf(c);
			val = 16*val + d;
		}
		return val;
	}

    /**
     * Returns an SQL WHERE clause on a new line, or an empty string when there is no condition, so
     * the result can always be appended to a query.
     */
    public static  String        where1(String cond1)
    {
        if(cond1 == null || cond1.length() == 0)
            return "";
        else
            return "\nWHERE " + cond1;
    }

    /**
     * Combines both conditions with " and ", skipping empty or null ones through strExt:
     * where2(null, "a=1") gives "\nWHERE a=1".
     */
    public static  String        where2(String cond1, String cond2)
    {
        String      where = strExt(cond1, " and ", cond2);
        if(where.length() == 0)
            return "";
        else
            return "\nWHERE " + where;
    }

    /**
     * Chains strExt twice, so any subset of the three conditions may be blank: where3("", "a=1",
     * "b=2") gives "\nWHERE a=1 and b=2".
     */
    public static  String        where3(String cond1, String cond2, String cond3)
    {
        String      where = strExt(cond1, " and ", cond2);
        where = strExt(where, " and ", cond3);
        if(where.length() == 0)
            return "";
        else
            return "\nWHERE " + where;
    }

    public static String strPadLeft(String s, int nLen)
    {
        return strPadLeft(s, nLen, ' ');
    }

    /**
     * Puts s first and appends chBase up to nLen, so the text ends up on the left: ("ab", 5, '*')
     * gives "ab***". A string already nLen long or longer is returned unchanged, not cut.
     */
    public static String strPadLeft(String s, int nLen, char chBase)
    {
        if(s == null)
            s = "";
        int len = s.length();
        if(len >= nLen)
            return s;
        StringBuffer    buf = new StringBuffer(nLen);
        buf.append(s);
        nLen -= len;
        for(int i = 0; i < nLen; i++)
            buf.append(chBase);
        return buf.toString();
    }

    public static String strPadRight(String s, int nLen)
    {
        return strPadRight(s, nLen, ' ');
    }

    /**
     * Writes the fill characters first and then s, so the text ends up on the right: ("ab", 5,
     * '*') gives "***ab". Longer strings are returned uncut.
     */
    public static String strPadRight(String s, int nLen, char chBase)
    {
        if(s == null)
            s = "";
        int len = s.length();
        if(len >= nLen)
            return s;
        StringBuffer    buf = new StringBuffer(nLen);
        nLen -= len;
        for(int i = 0; i < nLen; i++)
            buf.append(chBase);
        buf.append(s);
        return buf.toString();
    }

    public static String strPadCenter(String s, int nLen)
    {
        return strPadCenter(s, nLen, ' ');
    }

    /**
     * Puts half of the padding, rounded down, before the text and fills the rest after it: "ab"
     * centred in 7 gets 5 >> 1 = 2 characters before and 3 after.
     */
    public static String strPadCenter(String s, int nLen, char chBase)
    {
        if(s == null)
            s = "";
        int len = s.length();
        if(len >= nLen)
            return s;

        int nSpaces = nLen - len;
        nSpaces >>= 1;

        StringBuffer    buf = new StringBuffer(nLen);
        for(int i = 0; i < nSpaces; i++)
            buf.append(chBase);
        buf.append(s);
        for(int nPos = buf.length(); nPos < nLen; nPos++)
            buf.append(chBase);

        return buf.toString();
    }

    /**
     * Every branch builds a File from the given string as it stands. sApp must hold at least one
     * character, because charAt(0) is read first.
     */
    static File getFileAppFull(String sApp)
    {
        if(sApp.charAt(0) == '\\')
            return new File(sApp);
        if(sApp.charAt(0) == '/')
            return new File(sApp);
        if(sApp.length() > 1 && sApp.charAt(1) == ':')
            return new File(sApp);
        return new File(sApp);
    }

    public static String minutyToStr(int minuty)
    {
        return minutyToStr(minuty, 2);
    }

    /**
     * Formats minutes as hours and minutes, with the hour left-padded with zeros to at least the
     * given number of digits and the minutes always two digits. 135 with digits 2 gives "02:15",
     * 1500 gives "25:00", and negative input gives null.
     */
    public static String minutyToStr(int minuty, int digits)
    {
        if(minuty < 0)
            return null;

        int hour = minuty / 60;
        minuty = minuty - hour * 60;

        StringBuilder sb = new StringBuilder(8);
        String sHour = Integer.toString(hour);
        int filler = digits - sHour.length();
        for(int i = 0; i < filler; i++)
            sb.append('0');
        sb.append(sHour);
        sb.append(':');
        if(minuty < 10)
            sb.append('0');
        sb.append(minuty);
        return sb.toString();
    }

    /**
     * Parses "H:MM" or plain minutes into total minutes, and returns -1 for empty or unparsable
     * input. "1:30" gives 90, "45" gives 45 and "2:" gives 120. ":30" gives -1, because a colon at
     * position 0 is not taken as a separator and the whole string then fails to parse.
     */
    public static int strToMinuty(String sTime)
    {
        if(sTime == null || sTime.length() == 0)
            return -1;
        try {
            String sHour = "";
            String sMin = sTime;
            int pos = sTime.indexOf(':');
            if(pos > 0) {
                sHour = sTime.substring(0, pos);
                sMin = sTime.substring(pos + 1);
            }
            int hour = 0, min = 0;
            if(sHour.length() != 0)
                hour = Integer.parseInt(sHour);
            if(sMin.length() != 0)
                min = Integer.parseInt(sMin);
            return hour * 60 + min;
        } catch(Exception ex) {
        }
        return -1;
    }

    /**
     * Rounds to two places and always returns two decimals with a point. 2.5f is scaled to 250,
     * comes back as 2.5 and formats as "2.5"; the loop then adds one zero to give "2.50". The
     * multiplication is done in float before widening, so float precision limits large values.
     */
    public static String round(Float x)
    {
        int precision = 2;
        long factor = (long)Math.pow(10, precision);
        String mo = BigDecimal.valueOf((double)Math.round((double)(x * factor)) / factor).toPlainString();

        int vid = mo.indexOf(".");
        if(vid == -1) {
            mo += ".";
            for(int i = 0; i < precision; i++)
                mo += "0";
        } else {
            vid = (mo.length() - vid - 1);
            for(int i = vid; i < precision; i++)
                mo += "0";
        }
        return mo;
    }

    public static String round(int x)
    {
        int precision = 2;
        long factor = (long)Math.pow(10, precision);
        // An int formats as "x.0", and one zero is then added, so 7 gives "7.00"; from ten million
        // on it formats as "x", and ".00" is added.
        String mo = BigDecimal.valueOf((double)Math.round((double)x * factor) / factor).toPlainString();

        int vid = mo.indexOf(".");
        if(vid == -1) {
            mo += ".";
            for(int i = 0; i < precision; i++)
                mo += "0";
        } else {
            vid = (mo.length() - vid - 1);
            for(int i = 0; i < vid; i++)
                mo += "0";
        }
        return mo;
    }

    /**
     * Messages of 16 characters or fewer are treated as not informative, and toString is returned
     * instead, which also carries the exception class name.
     */
    public static String exceptionText(Throwable tex)
    {
        if(tex == null)
            return null;
        String s = tex.getMessage() == null ? null : tex.getMessage().trim();
        if(s == null || s.length() <= 0x10)
            return tex.toString();
        else
            return s;
    }

    /**
     * Logs the exception text followed by up to 32 stack frames. ex must not be null, because
     * ex.toString is called directly.
     */
    public static void exceptionLog(Throwable ex)
    {
        String sStack = exceptionStack(ex, 32, true);
        errorLog(ex.toString() + "\n\n" + Nat.nox("Pozície:") + "\n" + sStack);
    }

    /**
     * Lists at most maxrec frames, one per line, each optionally indented by one space, and adds a
     * " ..." line when frames were left out. A trace with no frames gives an empty string.
     */
    public static String exceptionStack(Throwable ex, int maxrec, boolean space)
    {
        if(ex == null)
            return null;
        StringBuilder sb = new StringBuilder(512);
        StackTraceElement[] elems = ex.getStackTrace();
        int i = 0;
        while(i < elems.length && i < maxrec) {
            if(i > 0)
                sb.append("\n");
            if(space)
                sb.append(" ");
            sb.append(elems[i].toString());
            i++;
        }
        if(i < elems.length) {
            sb.append("\n");
            sb.append(" ...");
        }
        return sb.toString();
    }

    /**
     * Last message written by errorLog, used to collapse identical messages that follow each
     * other.
     */
    static private  String       lastErrorLogged = null;
    /**
     * Each entry is a timestamp, an optional heading with applicationFull, and the message,
     * printed to stderr and appended to the exceptionLog file. When the same text repeats straight
     * after itself, only the timestamp and " -||-" are written. The comparison is made before the
     * timestamp is added, so only the text decides what counts as a repeat.
     */
    public static void errorLog(String s)
    {
        if(s == null)
            return;
        String heading = "";
        if(applicationFull != null)
            heading += " " + applicationFull;
        s = heading + "\n" + s + "\n";
        if(s.equals(lastErrorLogged))
            s = " -||-";
        else
            lastErrorLogged = s;
        s = dateTimeToStr(new Date()) + s;
        System.err.println(s);
        strAppendToFileSilent(exceptionLog, s);
    }

    /**
     * Appends one line to the file and creates missing parent folders first. If they cannot be
     * created, nothing is written. Any failure is printed to stderr instead of thrown, so logging
     * can never raise an error into the caller.
     */
    public static void strAppendToFileSilent(String sFile, String s)
    {
        PrintStream ps = null;
        try {
            File f = new File(sFile);
            File dir = f.getParentFile();
            if(dir != null && !dir.exists()) {
                if(!dir.mkdirs())
                    return;
            }
            ps = new PrintStream(new FileOutputStream(f, true));
            ps.println(s);
        } catch(Throwable tex) {
            tex.printStackTrace();
        } finally {
            if(ps != null)
                ps.close();
        }
    }

    /**
     * Unlike strAppendToFileSilent, failures are rethrown as a new Exception whose message names
     * the file and includes the original exception text.
     */
    public static void printToFile(String fileName, boolean append, String msg) throws Exception
    {
        try {
            FileOutputStream    fos = new FileOutputStream(fileName, append);
            PrintStream         ps = new PrintStream(fos);
            ps.println(msg);
            fos.close();
        }
        catch(Exception ex) {
            throw new Exception(Nat.x("Chyba pri zápise do súboru %1", fileName) + "\n" + ex.toString());
        }
    }

    // vrati parameter -THIS alebo -THIS=default
    public static String getArgumentString(String sArgToFind, String defaultValue)
    {
        // Matching ignores case in the argument name, but the value after "=" keeps its case. With
        // args {"-port=80"}, getArgumentString("-PORT", x) gives "80"; a bare "-PORT" gives "", so
        // presence can be told apart from absence. The first matching argument wins.
        if(applicationArgs == null || sArgToFind == null || sArgToFind.length() == 0)
            return defaultValue;
        sArgToFind = sArgToFind.toUpperCase();
        String sArgToFindEq = sArgToFind + "=";
        for(int i = 0; i < applicationArgs.length; i++) {
            String s = applicationArgs[i];
            if(s.length() == sArgToFind.length() && s.toUpperCase().equals(sArgToFind))
                return "";
            if(s.length() >= sArgToFindEq.length() && s.substring(0, sArgToFindEq.length()).toUpperCase().equals(sArgToFindEq))
                return s.substring(sArgToFindEq.length());
        }
        return defaultValue;
    }

    /**
     * A bare flag or a value that does not parse falls back to nDefaultValue, as does a missing
     * argument, because "" and null both go to strToInt's default.
     */
    public static int getArgumentInteger(String sArgToFind, int nDefaultValue)
    {
        return strToInt(getArgumentString(sArgToFind, null), nDefaultValue);
    }

    /**
     * Converts any object through toString before parsing, so an Integer or a numeric string both
     * work.
     */
    public static int strToInt(Object value, int nDefaultValue)
    {
        if(value == null)
            return nDefaultValue;
        return strToInt(value.toString(), nDefaultValue);
    }

    /**
     * Returns the default for null, empty or unparsable text, including surrounding spaces and
     * values outside the int range.
     */
    public static int strToInt(String s, int nDefaultValue)
    {
        if(s == null || s.length() == 0)
            return nDefaultValue;
        try {
            return Integer.parseInt(s);
        } catch(Exception ex) {
            return nDefaultValue;
        }
    }

    /**
     * Truncates to local midnight. setTimeInMillis(0) runs first because the six-argument set
     * leaves the millisecond field alone; the reset makes it zero.
     */
    public static  Date dateOnly(Date value)
    {
        synchronized(fastCal) {
            fastCal.setTime(value);
            int y = fastCal.get(Calendar.YEAR);
            int m = fastCal.get(Calendar.MONTH);
            int d = fastCal.get(Calendar.DAY_OF_MONTH);
            fastCal.setTimeInMillis(0l);
            fastCal.set(y, m, d, 0, 0, 0);
            return fastCal.getTime();
        }
    }

    /**
     * Uses the day of the week in the default time zone.
     */
    public static  String dateDayName(Date value)
    {
        synchronized(fastCal) {
            fastCal.setTime(value);
            return daysOfWeek[fastCal.get(Calendar.DAY_OF_WEEK) - 1];
        }
    }

    /**
     * Compares calendar days only, ignoring time of day. The result's sign is what matters: it is
     * the year difference when the years differ, otherwise the day-of-year difference, so 31 Dec
     * 2023 against 1 Jan 2024 gives -1. Null sorts before any date.
     */
    public static int dateCompare(Date dt1, Date dt2)
    {
        if(dt1 == null)
            return dt2 == null ? 0 : -1;
        if(dt2 == null)
            return dt1 == null ? 0 : 1;
        synchronized(fastCal) {
            fastCal.setTime(dt1);
            int year1 = fastCal.get(Calendar.YEAR);
            int day1 = fastCal.get(Calendar.DAY_OF_YEAR);
            fastCal.setTime(dt2);
            int year2 = fastCal.get(Calendar.YEAR);
            int day2 = fastCal.get(Calendar.DAY_OF_YEAR);
            int r = year1 - year2;
            if(r != 0)
                return r;
            else
                return day1 - day2;
        }
    }

    /**
     * Compares only hour, minute and second, ignoring the date and milliseconds, with null sorting
     * first. Like dateCompare, the sign is the result and the size is a field difference.
     */
    public static int timeCompare(Date dt1, Date dt2)
    {
        if(dt1 == null)
            return dt2 == null ? 0 : -1;
        if(dt2 == null)
            return dt1 == null ? 0 : 1;
        synchronized(fastCal) {
            fastCal.setTime(dt1);
            int hour1 = fastCal.get(Calendar.HOUR_OF_DAY);
            int minute1 = fastCal.get(Calendar.MINUTE);
            int second1 = fastCal.get(Calendar.SECOND);
            fastCal.setTime(dt2);
            int hour2 = fastCal.get(Calendar.HOUR_OF_DAY);
            int minute2 = fastCal.get(Calendar.MINUTE);
            int second2 = fastCal.get(Calendar.SECOND);
            int r = hour1 - hour2;
            if(r != 0)
                return r;
            else {
                r = minute1 - minute2;
                if(r != 0)
                    return r;
                else
                    return second1 - second2;
            }
        }
    }

    /**
     * Minutes since local midnight: 14:35 gives 14 × 60 + 35 = 875.
     */
    public static  int timeDayMinutes(long value)
    {
        synchronized(fastCal) {
            fastCal.setTimeInMillis(value);
            return fastCal.get(Calendar.HOUR_OF_DAY) * 60 + fastCal.get(Calendar.MINUTE);
        }
    }

    /**
     * Seconds since local midnight: 01:02:03 gives 3600 + 120 + 3 = 3723.
     */
    public static  int timeDaySeconds(long value)
    {
        synchronized(fastCal) {
            fastCal.setTimeInMillis(value);
            return fastCal.get(Calendar.HOUR_OF_DAY) * 3600 + fastCal.get(Calendar.MINUTE) * 60 +
                fastCal.get(Calendar.SECOND);
        }
    }

    /**
     * Replaces hour, minute and second but keeps the date. The millisecond field is not part of
     * this set call, so any milliseconds in value carry over.
     */
    public static  Date dateSetTime(Date value, int hour, int min, int sec)
    {
        synchronized(fastCal) {
            fastCal.setTime(value);
            fastCal.set(fastCal.get(Calendar.YEAR), fastCal.get(Calendar.MONTH), fastCal.get(Calendar.DAY_OF_MONTH), hour, min, sec);
            return fastCal.getTime();
        }
    }

    /**
     * Uses its own calendar, so no lock is needed. Calendar.add clamps the day to the target
     * month's length: 31 January 2024 plus one month gives 29 February 2024.
     */
    public static  Date dateAddMonths(Date dt1, int num)
    {
        GregorianCalendar   gcal = new GregorianCalendar();
        gcal.setTime(dt1);
        gcal.add(Calendar.MONTH, num);
        return gcal.getTime();
    }

    /**
     * Calendar.add rolls over month and year ends, so 31 Dec plus 1 day gives 1 Jan of the next
     * year. Negative days go back in time.
     */
    public static  Date dateAddDays(Date value, int days)
    {
        synchronized(fastCal) {
            fastCal.setTime(value);
            fastCal.add(Calendar.DAY_OF_MONTH, days);
            return fastCal.getTime();
        }
    }

    /**
     * Moves to day 1 of the same month and keeps the time of day.
     */
    public static  Date dateMonthBegin(Date dt)
    {
        synchronized(fastCal) {
            fastCal.setTime(dt);
            fastCal.set(Calendar.DAY_OF_MONTH, 1);
            return fastCal.getTime();
        }
    }

    /**
     * getActualMaximum gives the real length of that month, for example 29 in February 2024, and
     * the time of day is kept.
     */
    public static  Date dateMonthEnd(Date dt)
    {
        synchronized(fastCal) {
            fastCal.setTime(dt);
            int nMaxDay = fastCal.getActualMaximum(Calendar.DATE);
            fastCal.set(Calendar.DAY_OF_MONTH, nMaxDay);
            return fastCal.getTime();
        }
    }

    /**
     * Millisecond version of dateMonthBegin, with the same behaviour.
     */
    public static  long dateMonthBegin(long t)
    {
        synchronized(fastCal) {
            fastCal.setTimeInMillis(t);
            fastCal.set(Calendar.DAY_OF_MONTH, 1);
            return fastCal.getTimeInMillis();
        }
    }

    /**
     * Millisecond version of dateMonthEnd, with the same behaviour.
     */
    public static  long dateMonthEnd(long t)
    {
        synchronized(fastCal) {
            fastCal.setTimeInMillis(t);
            int nMaxDay = fastCal.getActualMaximum(Calendar.DATE);
            fastCal.set(Calendar.DAY_OF_MONTH, nMaxDay);
            return fastCal.getTimeInMillis();
        }
    }

    /**
     * clear() resets every field first, so the time of day and the milliseconds are zero in the
     * result.
     */
    public static  Date dateCreate(int year, int month, int day)
    {
        synchronized(fastCal) {
            // month is 1-based here: dateCreate(2024, 2, 1) is 1 February, at midnight.
            fastCal.clear();
            fastCal.set(year, month - 1, day);
            return fastCal.getTime();
        }
    }

    /**
     * Both dates are first cut to midnight, so the time of day does not matter. The result is
     * positive when termDate is later: 10 March against 7 March gives 3.
     */
    public static  int dateDifferenceDays(Date termDate, Date curDate)
    {
        termDate = dateOnly(termDate);
        curDate  = dateOnly(curDate);
        // rounded, a day across a daylight saving change is not 24 hours long
        return (int)Math.round((double)(termDate.getTime() - curDate.getTime()) / MS_PER_DAY);
    }

    /**
     * Counts occurrences of ch and gives 0 for null. strTokenizeOrNull uses this to size its
     * result array.
     */
    public static int strCharCount(String s, char ch)
    {
        if(s == null)
            return 0;
        int nCount = 0;
        int nLen = s.length();
        for(int i = 0; i < nLen; i++)
            if(s.charAt(i) == ch)
                nCount++;
        return nCount;
    }

    /**
     * Same as strTokenizeOrNull but gives an empty array for null or empty input, so callers can
     * loop without a null check.
     */
    public static String[] strTokenizeNotNull(String s, char ch)
    {
        String[] tokens = strTokenizeOrNull(s, ch);
        return tokens != null ? tokens : new String[0];
    }

    /**
     * Splits on every occurrence of ch and keeps empty tokens, so there is always one more token
     * than separators. "a,,b" gives {"a", "", "b"} and "a," gives {"a", ""}. Null or empty input
     * gives null.
     */
    public static String[] strTokenizeOrNull(String s, char ch)
    {
        if(s == null || s.length() == 0)
            return null;
        int nCount = strCharCount(s, ch);
        String[] result = new String[nCount + 1];
        if(nCount == 0) {
            result[0] = s;
            return result;
        }
        int n = s.length();
        int nCurrentStart = 0;
        int nCurrentToken = 0;
        // The loop stops once all counted separators are consumed; the text after the last one is
        // taken as the final token below.
        for(int i = 0; i < n && nCount > 0; i++) {
            if(s.charAt(i) == ch) {
                result[nCurrentToken++] = s.substring(nCurrentStart, i);
                nCurrentStart = i + 1;
                nCount--;
            }
        }
        result[nCurrentToken] = s.substring(nCurrentStart);
        return result;
    }

    /**
     * A negative count makes the StringBuilder constructor throw; zero gives an empty string.
     */
    public static String strRepeat(char ch, int nCount)
    {
        StringBuilder sb = new StringBuilder(nCount);
        for(int i = 0; i < nCount; i++)
            sb.append(ch);
        return sb.toString();
    }

    // left part is cut to fit, right part is aligned to the end
    public static String strStretchCutLeft(String strLeft, String strMid, String strRight, int nLen)
    {
        if(strLeft == null)
            strLeft = "";
        if(strMid == null)
            strMid = "";
        if(strRight == null)
            strRight = "";
        // Layout is strLeft cut to fit, then strMid, then spaces, with strRight ending exactly at
        // nLen. With "Ab", ": ", "42" and 10, the result is "Ab: " plus four spaces plus "42".
        int nRightLen = strRight.length();
        int nMidLen = strMid.length();
        if(nRightLen >= nLen)
            return strRight;     // ak fixna cast presahuje dlzku nemoze vlozit standard
        // Room left for strLeft after the fixed parts. For "Hello world", ": ", "42" and 10 it is
        // 6, so the left part becomes "Hello " and the result is "Hello : 42".
        int nAvailable = nLen - (nRightLen + nMidLen);
        // When strLeft has no room at all, strLeft and strMid are dropped and strRight is padded
        // to nLen through strPadRight.
        if(nAvailable <= 0)
            return strPadRight(strRight, nLen, ' ');
        StringBuilder sb = new StringBuilder(nLen);
        sb.append(strLeft);
        if(nAvailable < sb.length())
            sb.setLength(nAvailable);
        sb.append(strMid);
        int nEndPos = nLen - nRightLen;
        while(sb.length() < nEndPos)
            sb.append(' ');
        sb.append(strRight);
        return sb.toString();
    }

    /**
     * Fills list with lines of at most nMaxLen characters, breaking at the last space seen, or
     * mid-word when there is none. Trailing spaces are cut from each line, and leading spaces are
     * skipped on the next line. "ab cd ef" with 5 gives "ab cd" and "ef". Non-breaking spaces are
     * not break points, and they become ordinary spaces in the output.
     */
    public static void strWrap(List<String> list, String s, int nMaxLen)
    {
        list.clear();
        if(s == null || s.length() == 0)
            return;
        int nTokenStart = 0;
        int nLineLen = 0;
        int nLastSpace = -1;
        char ch;
        for(int i = 0; i < s.length(); ++i) {
            nLineLen++;
            ch = s.charAt(i);
            if(ch == ' ')
                nLastSpace = i;
            else if(ch == '\n') {
                nLastSpace = i;
                // After a newline the spaces that follow are kept, so indentation on the next line
                // survives.
                nLineLen = nMaxLen + 1;     // force next line cut
            }
            if(nLineLen > nMaxLen) {
                // find left margin
                int nNextLine = i;
                if(nLastSpace > -1) {
                    // Goes back to just before the break point, so the right-margin loop below
                    // trims spaces from the line being emitted.
                    i = nLastSpace - 1;
                    nNextLine = nLastSpace + 1;
                } else {
                    --i;
                }
                // find right margin
                while(i >= 0 && s.charAt(i) == ' ')
                    --i;
                list.add(s.substring(nTokenStart, i + 1).replace(NO_BREAK_SPACE, ' '));
                i = nNextLine;
                if(ch != '\n') {
                    // skip following spaces
                    while(i < s.length() && s.charAt(i) == ' ')
                        ++i;
                }
                nTokenStart = i;
                nLineLen = 0;
                nLastSpace = -1;
                // Undoes the loop's ++i so that scanning resumes exactly at nTokenStart.
                --i;
            }
        }
        // The text after the last break is added as the final line if any characters remain.
        if(nLineLen != 0)
            list.add(s.substring(nTokenStart).replace(NO_BREAK_SPACE, ' '));
    }

    /**
     * Changes the scale only in ways that lose no value. Fewer places are padded with zeros, so
     * 1.5 with 2 gives 1.50. Extra trailing zeros are stripped, so 1.500 with 1 gives 1.5. Extra
     * non-zero digits are kept, so 1.25 with 1 stays 1.25. Zero always gets exactly nPlaces.
     */
    public static BigDecimal fixDecimals(BigDecimal n, int nPlaces)
    {
        if(n == null)
            return null;
        if(nPlaces < 0)
            nPlaces = 0;
        if(n.scale() == nPlaces)
            return n;
        if(n.signum() == 0)
            return nPlaces == 0 ? BigDecimal.ZERO : BigDecimal.ZERO.setScale(nPlaces, BigDecimal.ROUND_HALF_UP);

        // stripTrailingZeros can go below nPlaces, for example 10.0 becomes 1E+1 with scale -1.
        // The setScale branch below then restores 10 at scale 0.
        if(n.scale() > nPlaces)
            n = n.stripTrailingZeros();
        if(n.scale() == nPlaces)
            return n;
        else if(n.scale() < nPlaces)
            return n.setScale(nPlaces, BigDecimal.ROUND_HALF_UP);
        else
            return n;
    }

    /**
     * When min is not above max, or max is negative (meaning no upper limit), fixDecimals sets at
     * least nMinPlaces and rounding half-up caps the result at nMaxPlaces. Otherwise the value is
     * rounded to nMaxPlaces and then padded to nMinPlaces, so 1.2345 with min 4 and max 2 gives
     * 1.2300.
     */
    public static BigDecimal trimDecimals(BigDecimal n, int nMinPlaces, int nMaxPlaces)
    {
        if(n == null)
            return null;
        if(nMinPlaces < 0)
            nMinPlaces = 0;
        if(nMaxPlaces < 0 || nMinPlaces <= nMaxPlaces) {
            n = fixDecimals(n, nMinPlaces);
            if(nMaxPlaces >= 0 && n.scale() > nMaxPlaces)
                return n.setScale(nMaxPlaces, BigDecimal.ROUND_HALF_UP);
            else
                return n;
        } else {
            return n.setScale(nMaxPlaces, BigDecimal.ROUND_HALF_UP).setScale(nMinPlaces, BigDecimal.ROUND_HALF_UP);
        }
    }

    /**
     * Uses BigDecimal.toString and a decimal comma.
     */
    public static String numberToString(BigDecimal n)
    {
        if(n == null)
            return null;
        return n.toString().replace(".", ",");
    }

    /**
     * A negative nPlaces keeps the value's own scale; otherwise it is rounded half-up. With 0
     * places there is no fraction, so the comma replace is skipped.
     */
    public static String numberToString(BigDecimal n, int nPlaces)
    {
        if(n == null)
            return null;
        if(nPlaces >= 0)
            n = n.setScale(nPlaces, BigDecimal.ROUND_HALF_UP);
        String s = n.toString();
        if(nPlaces != 0)
            s = s.replace(".", ",");
        return s;
    }

    /**
     * Accepts a decimal comma or a point, so "1,5" and "1.5" both give 1.5. Any text that
     * BigDecimal cannot parse gives null.
     */
    public static BigDecimal stringToNumber(String s)
    {
        if(s == null || s.length() == 0)
            return null;
        try {
            return new BigDecimal(s.replace(",", "."));
        } catch(Exception ex) {
            return null; // chybne zadanie od uzivatela
        }
    }

    public static String nullToEmpty(String s)
    {
        return s == null ? "" : s;
    }

    public static String emptyToNull(String s)
    {
        return s != null && s.length() == 0 ? null : s;
    }

    /**
     * Deleting shifts the next character into position i, so i only moves forward when nothing was
     * removed. The scan starts at the first match found by indexOf.
     */
    public static String deleteCharAll(String s, char ch)
    {
        if(s == null || s.length() == 0)
            return s;
        int posIndex = s.indexOf(ch);
        if(posIndex < 0)
            return s;
        StringBuilder sb = new StringBuilder(s);
        int i = posIndex;
        while(i < sb.length()) {
            if(sb.charAt(i) == ch)
                sb.deleteCharAt(i);
            else
                i++;
        }
        return sb.toString();
    }

    /**
     * Replaces every control character, meaning any code below a space, such as tab, CR or LF,
     * with ch.
     */
    public static String replaceBinaryCharAll(String s, char ch)
    {
        if(s == null || s.length() < 0)
            return s;
        StringBuilder sb = new StringBuilder(s);
        for(int i = 0; i < sb.length(); i++)
            if(sb.charAt(i) < ' ')
                sb.setCharAt(i, ch);
        return sb.toString();
    }

    /**
     * Keeps only ASCII digits 0 to 9, so "+421 (2) 55" gives "421255".
     */
    public static String strDigits(String s)
    {
        if(s == null || s.length() < 0)
            return s;
        StringBuilder sb = new StringBuilder(s.length());
        for(int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if(c >= '0' && c <= '9')
                sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Looks up an enum constant by exact, case-sensitive name, and gives null when there is no
     * match, where Enum.valueOf would throw.
     */
    public static <E extends Enum<E>> E valueOfOrNull(Class<E> enumType, String name)
    {
        if(name == null)
            return null;
        E[] list = enumType.getEnumConstants();
        for(int i = 0; i < list.length; i++)
            if(list[i].name().equals(name))
                return list[i];
        return null;
    }

    /**
     * The enum type is taken from defValue, so defValue must not be null whenever name is
     * non-null. A null or unknown name gives defValue.
     */
    public static <E extends Enum<E>> E valueOf(String name, E defValue)
    {
        if(name == null)
            return defValue;
        @SuppressWarnings({"unchecked"})
        Class<E> enumType = (Class<E>)defValue.getClass();
        E[] list = enumType.getEnumConstants();
        for(int i = 0; i < list.length; i++)
            if(list[i].name().equals(name))
                return list[i];
        return defValue;
    }
}
