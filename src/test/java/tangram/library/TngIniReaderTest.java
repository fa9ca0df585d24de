/*
 * Writes ini text in windows-1250 to a temporary file, loads it and checks the lookups. Sections
 * and keys match without regard to case, and sections come back upper-cased in file order. A value
 * is split at its first =, and a missing key gives the default. Duplicate keys, non-numbers,
 * negative numbers, booleans other than 0 or 1 and a missing file are expected to throw
 * IOException.
 */
package tangram.library;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class TngIniReaderTest{

    @TempDir
    File dir;

    /**
     * load reads the file; every lookup in these tests comes after it.
     */
    private TngIniReader load(String text) throws Exception{
        File f=new File(dir,"test.ini");
        Files.writeString(f.toPath(),text,Charset.forName("windows-1250"));
        TngIniReader ini=new TngIniReader(f.getPath());
        ini.load();
        return ini;
    }

    @Test
    void readsSectionsAndKeysWithoutRegardToCase() throws Exception{
        // The ; line is a comment, spaces around = are trimmed, and vzorec=a=b splits at the first
        // = only.
        TngIniReader ini=load("; komentár\n[Global]\nPW_Table = PW_OBJ\npočet=12\nzapnuté=1\nvzorec=a=b\n[database]\nhost=server\n");
        assertArrayEquals(new String[]{"GLOBAL","DATABASE"},ini.getSections());
        assertEquals("PW_OBJ",ini.getString("global","pw_table",""));
        assertEquals("a=b",ini.getString("GLOBAL","VZOREC",""));
        // POČET matches počet, so case folding covers accented letters too.
        assertEquals(12,ini.getInteger("Global","POČET",0));
        assertTrue(ini.getBoolean("global","zapnuté",false));
        assertEquals("server",ini.getString("Database","Host",null));
        assertEquals("XE",ini.getString("database","service","XE"));
        assertEquals(7,ini.getInteger("database","port",7));
    }

    @Test
    void rejectsDuplicatesBadValuesAndAMissingFile() throws Exception{
        // key and KEY count as one key with two values: getValues returns both in file order,
        // while getString refuses the duplicate.
        TngIniReader ini=load("[global]\nkey=1\nKEY=2\ncislo=12a\nboolean=2\nzaporne=-1\n");
        assertArrayEquals(new String[]{"1","2"},ini.getValues("GLOBAL","key"));
        assertThrows(IOException.class,() -> ini.getString("global","key",""));
        assertThrows(IOException.class,() -> ini.getInteger("global","cislo",0));
        // -1 is rejected rather than returned.
        assertThrows(IOException.class,() -> ini.getInteger("global","zaporne",0));
        assertThrows(IOException.class,() -> ini.getBoolean("global","boolean",false));
        IOException e=assertThrows(IOException.class,() -> new TngIniReader(new File(dir,"nie.ini").getPath()).load());
        // The missing-file error is an IOException whose message starts with the config file
        // wording.
        assertTrue(e.getMessage().startsWith("Konfiguračný súbor "),e.getMessage());
    }

}
