/*
 * Runs the program as a child process with the argument auto, in a temporary folder that holds a
 * freshly written config.ini, then checks its exit code and reads the month's log from that
 * folder. runAuto writes the config, runs the program and returns the log text. Each test first
 * prepares the H2 database that StandIn serves.
 */
package norlalin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tangram.library.TngConnection;

/**
 * `norlalin.NorlaLin auto` in a folder with its own config.ini, as a site's scheduler starts it.
 */
public class AutoModeTest{

    @TempDir
    File dir;

    private String runAuto(String pwTable,int expectedExit) throws Exception{
        // Only pw_table varies between the tests. The DATABASE section names the host, service and
        // eko login that the H2 database StandIn serves answers to.
        Files.writeString(dir.toPath().resolve("config.ini"),"[GLOBAL]\npw_table="+pwTable+"\nobv_druh_postfix=PW\n"
                +"[DATABASE]\nhost=localhost\nservice=XE\nschema=eko\nuser=eko\npassword=eko\n");
        // runProgram fails the test if the program has not ended within 60 seconds.
        assertEquals(expectedExit,StandIn.runProgram(dir,"auto"));
        return StandIn.programLog(dir);
    }

    @Test
    void autoImportsAndExitsWithZero() throws Exception{
        TngConnection c=StandIn.planningWizard("'003',CURRENT_DATE,CURRENT_DATE+7,'F1',null,null,null,'K1',3");
        assertTrue(runAuto("PW_OBJ",0).contains("Import prebehol úspešne"));
        // The druhdok is the sklad 003 plus the PW postfix from config.ini; referent is "-"
        // because akcia is null; the row is numbered 1 with mnwiz 3 and no mn.
        assertEquals(List.of("003PW - 1 K1 3 -"),StandIn.orders(c));
    }

    @Test
    void autoWithAnEmptyPwTableLogsTheErrorAndExitsWithOne() throws Exception{
        // No planning rows are seeded, because the program is expected to stop on the empty
        // pw_table and exit with 1.
        StandIn.start();
        assertTrue(runAuto("",1).contains("!Chyba: tangram.exception.TngException: V konfiguračnom súbore config.ini nie je zadaná hodnota pw_table"));
    }

}
