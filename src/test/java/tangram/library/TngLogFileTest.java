package tangram.library;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class TngLogFileTest{

    @Test
    void writesOneFileAMonthWithSeparatedRunsAndHexData(@TempDir File dir) throws Exception{
        File logDir=new File(dir,"log");
        TngLogFile log=new TngLogFile();
        log.open(logDir,"Test");
        log.writeDataSend(new StringBuilder("AB~\r\u0001\u007F\u20AC"));
        log.writeDataRecv(new StringBuilder("OK"));
        log.close();
        log.open(logDir,"Test");
        log.writeError("zlý riadok");
        log.close();
        log.write("po zatvorení");

        List<String> lines=Files.readAllLines(new File(logDir,"Test_"+new SimpleDateFormat("yyyyMM").format(new Date())+".log").toPath());
        String start="Štart ("+TngUtilities.applicationFull+")";
        String[] expected={start,"->AB~[0x0D][0x01][0x7F][0x20AC]","<-OK","Koniec","",start,"!Chyba: zlý riadok","Koniec"};
        assertEquals(expected.length,lines.size(),lines.toString());
        for (int i=0;i<expected.length;i++)
            assertTrue(lines.get(i).endsWith(expected[i]),lines.get(i));
        assertEquals("",lines.get(4));
        assertTrue(lines.get(0).matches("\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d:\\d\\d\\.\\d{3} Š.*"),lines.get(0));
    }

}
