package norlalin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.h2.tools.RunScript;
import org.h2.tools.Server;

import tangram.library.TngConnection;

/**
 * The stand-in Oracle server of stubs/ for the tests: H2's TCP server on port 1521, where config.ini
 * points, with a fresh database from stubs/eko.sql; and the program as a child process.
 */
public final class StandIn{

    private static Server server;

    private StandIn(){}

    /** Starts the server once per JVM. */
    public static synchronized void start() throws Exception{
        if (server != null)
            return;
        File dir=new File("target/test-db");
        new File(dir,"XE.mv.db").delete();
        RunScript.execute("jdbc:h2:"+dir.getAbsolutePath()+"/XE;MODE=Oracle","eko","eko","stubs/eko.sql",StandardCharsets.UTF_8,false);
        server=Server.createTcpServer("-tcpPort","1521","-baseDir",dir.getPath(),"-ifExists").start();
    }

    /** A connection as config.ini gives it, committing each statement. */
    public static TngConnection connect() throws Exception{
        start();
        TngConnection c=new TngConnection();
        c.setSchema("eko");
        c.setUser("eko");
        c.setPassword("eko");
        c.setAutoCommit(true);
        c.connect();
        return c;
    }

    /**
     Empties the orders and fills the Planning Wizard table with rows of (sklad, datum, d_termin,
     firma, pobocka, akcia, akcia_a, kod, objmn) as SQL values.
     */
    public static TngConnection planningWizard(String... rows) throws Exception{
        TngConnection c=connect();
        c.exec("delete from obvr");
        c.exec("delete from obvh");
        c.exec("delete from pw_obj");
        for (String row : rows)
            c.exec("insert into pw_obj(sklad,datum,d_termin,firma,pobocka,akcia,akcia_a,kod,objmn,miesto,skladlc) values("+row+",'M','L')");
        return c;
    }

    /** Each order row as "druhdok referent xn kod mnwiz mn", in the order of the headers' d_termin. */
    public static List<Object> orders(TngConnection c) throws Exception{
        return c.queryRows("select h.druhdok||' '||nvl(h.referent,'-')||' '||r.xn||' '||r.kod||' '||nvl(to_char(r.mnwiz),'-')||' '||nvl(to_char(r.mn),'-')"
                +" from obvr r join obvh h on h.xx=r.xh order by h.druhdok,h.d_termin,r.xn");
    }

    /** Runs norlalin.NorlaLin in dir as stubs/run does and returns its exit code. */
    public static int runProgram(File dir,String... args) throws Exception{
        start();
        String cp=new File("target/classes").getAbsolutePath()+File.pathSeparator+new File("target/test-classes").getAbsolutePath()
                +File.pathSeparator+Path.of(org.h2.Driver.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        List<String> cmd=new ArrayList<>(List.of(Path.of(System.getProperty("java.home"),"bin","java").toString(),"-cp",cp,"norlalin.NorlaLin"));
        cmd.addAll(Arrays.asList(args));
        Process p=new ProcessBuilder(cmd).directory(dir).inheritIO().start();
        assertTrue(p.waitFor(60,TimeUnit.SECONDS),"the program did not end");
        return p.exitValue();
    }

    /** The program's log of this month in dir. */
    public static String programLog(File dir) throws Exception{
        return Files.readString(Path.of(dir.getPath(),"log","NorlaLin_"+new SimpleDateFormat("yyyyMM").format(new Date())+".log"),StandardCharsets.UTF_8);
    }

}
