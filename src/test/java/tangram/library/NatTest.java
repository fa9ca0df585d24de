/*
 * Checks Nat's placeholder formatting directly, then its translation by running the program in a
 * folder of its own. That folder holds a config.ini with language=xx, a lang/xx.nat and a
 * custom/custom.nat, all written in windows-1250. The log shows which text was used for each
 * message.
 */
package tangram.library;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import norlalin.StandIn;

public class NatTest{

    @Test
    void formatsTheNumberedArguments(){
        // %n takes the nth argument, counting from 1, in any order.
        assertEquals("y a x",Nat.nox("%2 a %1","x","y"));
        // %0 and a number with no argument behind it both become ?.
        assertEquals("? ? x",Nat.nox("%0 %3 %1","x"));
        assertEquals("<NULL>!",Nat.nox("%1!",(Object)null));
        // A % not followed by a digit stays as it is.
        assertEquals("100% a %",Nat.nox("100% a %"));
        assertEquals("Chyba 5",Nat.x("Chyba %1",5));
    }

    /** Nat reads config.ini once per JVM, so the program runs in a folder of its own. */
    @Test
    void translatesFromTheLanguageFileAndCustomOverridesIt(@TempDir File dir) throws Exception{
        Charset cp1250=Charset.forName("windows-1250");
        Files.writeString(dir.toPath().resolve("config.ini"),"[Global]\nlanguage=xx\npw_table=PW_OBJ\nobv_druh_postfix=PW\n"
                +"[DATABASE]\nschema=eko\nuser=EKO\npassword=eko\n",cp1250);
        Files.createDirectories(dir.toPath().resolve("lang"));
        Files.writeString(dir.toPath().resolve("lang/xx.nat"),"#\nSpustenie importu\nImport started\n#\nInicializácia\nInit\n"
                +"#\nPripájanie k schéme %1 užívateľom %2\nConnecting as %2 to %1\n#\nAktualizácia riadkov\n\n",cp1250);
        Files.createDirectories(dir.toPath().resolve("custom"));
        // The custom entry for Inicializácia wins over the lang file; the written backslash-t
        // comes out in the log as a tab.
        Files.writeString(dir.toPath().resolve("custom/custom.nat"),"#\nInicializácia\nInitialisation\n#\nImport prebehol úspešne\nImport\\tOK\n",cp1250);

        assertEquals(0,StandIn.runProgram(dir,"auto"));
        String log=StandIn.programLog(dir);
        // Each log line ends in \r\n, and the message follows a space after the timestamp.
        assertTrue(log.contains(" Import started\r\n"),log);
        assertTrue(log.contains(" Connecting as EKO to eko\r\n"),log);
        assertTrue(log.contains(" Initialisation\r\n"),log);
        assertTrue(log.contains(" Aktualizácia riadkov\r\n"),log);
        assertTrue(log.contains(" Import\tOK\r\n"),log);
    }

}
