package norlalin;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import tangram.exception.TngExceptionAbort;
import tangram.library.TngConnection;

/**
 * The import as NorlaLin joins it: NorlaLinCore with a log and an abort check, on the stand-in.
 */
public class NorlaLinCoreTest{

    /** Runs the import; abortNow stops it before the step logged as abortBefore, as a stop request does. */
    private static void runImport(String abortBefore) throws Exception{
        new NorlaLinCore(){
            private String last;

            @Override
            protected void log(String mMessage){
                last=mMessage;
            }

            @Override
            protected void abortNow() throws Exception{
                if (last.equals(abortBefore))
                    throw new TngExceptionAbort();
            }
        }.norlaLin();
    }

    @Test
    void laterImportUpdatesDeletesAndRenumbers() throws Exception{
        TngConnection c=StandIn.planningWizard(
                "'001',CURRENT_DATE,CURRENT_DATE+7,'F1',null,null,null,'K1',3",
                "'001',CURRENT_DATE,CURRENT_DATE+7,'F1',null,null,null,'K2',5",
                "'001',CURRENT_DATE,CURRENT_DATE+7,'F1',null,null,null,'K3',4",
                "'001',CURRENT_DATE,CURRENT_DATE+8,'F2',null,null,null,'K1',1");
        String sessions="select count(*) from information_schema.sessions";
        int open=c.queryInt(sessions);
        runImport(null);
        c.exec("update obvr set mn=9 where kod='K3'");
        c.exec("update pw_obj set objmn=6 where kod='K2'");
        c.exec("delete from pw_obj where kod in('K1','K3')");
        runImport(null);
        // K1 no longer planned is deleted, K3 stays for its mn, the header of F2 left without rows goes
        assertEquals(List.of("001PW - 1 K2 6 -","001PW - 2 K3 - 9"),StandIn.orders(c));
        assertEquals(1,c.queryInt("select count(*) from obvh"));
        // each run closes its connection
        assertEquals(open,c.queryInt(sessions));
    }

    @Test
    void stopRollsBackWhatRan() throws Exception{
        TngConnection c=StandIn.planningWizard("'001',CURRENT_DATE,CURRENT_DATE+7,'F1',null,null,null,'K1',3");
        runImport(null);
        c.exec("update pw_obj set objmn=8");
        c.exec("insert into pw_obj(sklad,datum,d_termin,firma,kod,objmn) values('002',CURRENT_DATE,CURRENT_DATE+7,'F1','K1',2)");
        String all="select xx||xc||druhdok||cdok from obvh union all select xx||xc||xn||mnwiz from obvr order by 1";
        List<Object> before=c.queryRows(all);
        assertThrows(TngExceptionAbort.class,() -> runImport("Aktualizácia riadkov"));
        assertEquals(before,c.queryRows(all));
        assertEquals(List.of("001PW - 1 K1 3 -"),StandIn.orders(c));
    }

}
