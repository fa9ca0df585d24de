/*
 * Checks the static helpers of TngUtilities: strict dd.MM.yyyy dates, date conversion from several
 * threads, wrapping and tokenizing, decimal scales, hex, minutes, WHERE clauses, program arguments
 * and the exception log. Tests that change the static fields applicationArgs and exceptionLog
 * restore them in finally blocks, since other tests in the same JVM read them.
 */
package tangram.library;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class TngUtilitiesTest{

    @Test
    void parsesDatesStrictly(){
        // A leap day round-trips; 29.02.2023 and day 32 are rejected rather than rolled over, and
        // another date layout gives null.
        assertEquals("29.02.2024",TngUtilities.dateToStr(TngUtilities.strToDate("29.02.2024")));
        assertNull(TngUtilities.strToDate("29.02.2023"));
        assertNull(TngUtilities.strToDate("32.01.2020"));
        assertNull(TngUtilities.strToDate("2020-01-01"));
        // The later date comes first: 1 March minus 29 February 2024 is 1 day.
        assertEquals(1,TngUtilities.dateDifferenceDays(TngUtilities.dateCreate(2024,3,1),TngUtilities.dateCreate(2024,2,29)));
        // a time of day left in the shared calendar by an earlier call
        TngUtilities.dateMonthBegin(new GregorianCalendar(2024,0,10,13,30).getTimeInMillis());
        // dateCreate takes a 1-based month (2 is February, month 1 for GregorianCalendar) and must
        // clear the earlier time of day to equal midnight.
        assertEquals(new GregorianCalendar(2024,1,1).getTime(),TngUtilities.dateCreate(2024,2,1));
    }

    @Test
    void formatsAndParsesDatesFromSeveralThreads() throws Exception{
        // Four threads, each with its own year, run 2000 round trips; a thread returns the first
        // string that fails, and f.get rethrows any exception.
        ExecutorService pool=Executors.newFixedThreadPool(4);
        List<Future<String>> wrong=new ArrayList<>();
        for (int t=0;t<4;t++){
            int year=2001+t;
            wrong.add(pool.submit(() -> {
                for (int i=0;i<2000;i++){
                    // i%12 and i%28 keep month 1 to 12 and day 1 to 28, valid in every month of
                    // every year.
                    Date d=TngUtilities.dateCreate(year,1+i%12,1+i%28);
                    String s=TngUtilities.dateToStr(d);
                    // Also checks the overload of dateToStr that takes milliseconds.
                    if (!d.equals(TngUtilities.strToDate(s)) || !s.equals(TngUtilities.dateToStr(d.getTime())))
                        return s;
                }
                return null;
            }));
        }
        pool.shutdown();
        for (Future<String> f : wrong)
            assertNull(f.get());
    }

    @Test
    void wrapsAndTokenizesStrings(){
        List<String> lines=new ArrayList<>();
        // Width 9: "jeden dva" fills exactly 9, the double space does not survive, the newline
        // forces a break, and the 10-letter word is cut into 9 letters and "j".
        TngUtilities.strWrap(lines,"jeden dva  tri\nštyri abcdefghij",9);
        assertEquals(List.of("jeden dva","tri","štyri","abcdefghi","j"),lines);
        // The list holds only this call's lines; the non-breaking space comes out as a plain
        // space.
        TngUtilities.strWrap(lines,"a\u00A0b c",3);
        assertEquals(List.of("a b","c"),lines);
        // Empty fields are kept, "," gives two empty fields, and an empty string gives null.
        assertArrayEquals(new String[]{"a","","b"},TngUtilities.strTokenizeOrNull("a,,b",','));
        assertArrayEquals(new String[]{"",""},TngUtilities.strTokenizeOrNull(",",','));
        assertNull(TngUtilities.strTokenizeOrNull("",','));
    }

    @Test
    void fixesAndTrimsDecimals(){
        // fixDecimals drops trailing zeros down to the given scale but keeps significant digits:
        // 1.2000 becomes 1.20, 1.234 stays, 1.2 is padded to 1.200.
        assertEquals("1.20",TngUtilities.fixDecimals(new BigDecimal("1.2000"),2).toString());
        assertEquals("1.234",TngUtilities.fixDecimals(new BigDecimal("1.234"),2).toString());
        assertEquals("1.200",TngUtilities.fixDecimals(new BigDecimal("1.2"),3).toString());
        assertEquals("0.00",TngUtilities.fixDecimals(new BigDecimal("0.0000"),2).toString());
        assertEquals("1.2346",TngUtilities.trimDecimals(new BigDecimal("1.23456"),2,4).toString());
        // 1.26 is rounded to at most 1 place, 1.3, then padded to at least 3 places, 1.300;
        // 1.23456 is cut to 4 places as 1.2346.
        assertEquals("1.300",TngUtilities.trimDecimals(new BigDecimal("1.26"),3,1).toString());
        // Two decimals and no exponent, for an int and for a Float of 1.0E7.
        assertEquals("10000000.00",TngUtilities.round(10000000));
        assertEquals("10000000.00",TngUtilities.round(Float.valueOf(1.0E7f)));
    }

    @Test
    void convertsHex(){
        assertEquals(63,TngUtilities.hexCharsToByte(new char[]{'3','F'}));
        // Reading starts at offset 1, past the x; FFFFFFFF as an int is -1.
        assertEquals(-1,TngUtilities.hexStringToDword("xFFFFFFFF",1));
        assertEquals(0x12AB,TngUtilities.hexCharsToWord("12AB".toCharArray()));
        // hexCharTo rejects the lower-case a, while hex2decimal accepts "ff".
        assertThrows(NumberFormatException.class,() -> TngUtilities.hexCharTo('a'));
        assertEquals(255,TngUtilities.hex2decimal("ff"));
        char[] word=new char[4];
        TngUtilities.hexCharsFromWord(0x1F,word);
        assertEquals("001F",new String(word));
        char[] dword=new char[10];
        // Writes eight upper-case digits starting at offset 1 of the array.
        TngUtilities.hexCharsFromDword(0xDEADBEEF,dword,1);
        assertEquals("DEADBEEF",new String(dword,1,8));
        StringBuilder sb=new StringBuilder();
        // Only the lowest 4 digits are appended: 0x12345 gives 2345.
        TngUtilities.hexCharsFromInt(sb,0x12345,4);
        assertEquals("2345",sb.toString());
    }

    @Test
    void convertsMinutes(){
        // 1505 minutes is 25:05, so hours are not wrapped at 24; 90 with a 3-digit hour gives
        // 001:30; a negative value gives null.
        assertEquals("25:05",TngUtilities.minutyToStr(1505));
        assertEquals("001:30",TngUtilities.minutyToStr(90,3));
        assertNull(TngUtilities.minutyToStr(-1));
        // 1:75 is 60+75=135 with no range check on minutes; a bare 90 is minutes; :5 with no hours
        // gives -1.
        assertEquals(135,TngUtilities.strToMinuty("1:75"));
        assertEquals(90,TngUtilities.strToMinuty("90"));
        assertEquals(-1,TngUtilities.strToMinuty(":5"));
    }

    @Test
    void buildsWhereClausesAndReadsArguments(){
        // Non-empty parts are joined with and after a newline and WHERE; with none the result is
        // an empty string.
        assertEquals("\nWHERE a",TngUtilities.where2("a",null));
        assertEquals("\nWHERE a and b",TngUtilities.where3("a","","b"));
        assertEquals("",TngUtilities.where3(null,"",null));
        String[] args=TngUtilities.applicationArgs;
        try{
            // Names match without regard to case: a bare auto gives an empty string, -port=8080
            // comes before -Port=9 and wins, and a name not given returns the default.
            TngUtilities.applicationArgs=new String[]{"auto","-port=8080","-Port=9"};
            assertEquals("",TngUtilities.getArgumentString("AUTO",null));
            assertEquals("8080",TngUtilities.getArgumentString("-PORT","1"));
            assertEquals("x",TngUtilities.getArgumentString("-host","x"));
            // auto carries no number, so getArgumentInteger returns the default 7.
            assertEquals(7,TngUtilities.getArgumentInteger("auto",7));
        }
        finally{
            TngUtilities.applicationArgs=args;
        }
    }

    @Test
    void logsErrorsWithTheirPositions(@TempDir File dir) throws Exception{
        String errorLog=TngUtilities.exceptionLog;
        try{
            // The log folder does not exist yet; the read below expects exceptionLog to have
            // created it.
            TngUtilities.exceptionLog=new File(dir,"log/error.log").getPath();
            Exception e=new Exception("chyba pri importe");
            TngUtilities.exceptionLog(e);
            TngUtilities.exceptionLog(e);
            String log=Files.readString(new File(TngUtilities.exceptionLog).toPath());
            // Each entry holds the exception, a Pozície heading and the stack positions, starting
            // with this test class.
            assertTrue(log.contains("\njava.lang.Exception: chyba pri importe\n\nPozície:\n tangram.library.TngUtilitiesTest."),log);
            // After the second call the file ends with a line closing in -||-.
            assertTrue(log.endsWith(" -||-\n"),log);
        }
        finally{
            TngUtilities.exceptionLog=errorLog;
        }
    }

}
