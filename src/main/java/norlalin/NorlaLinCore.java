/*
 * Reads config.ini, opens one database connection and runs a fixed series of SQL statements that
 * build or refresh obvh headers and obvr rows from the table named by pw_table, for dates from
 * today on. Each statement goes through execute, which first logs and calls abortNow, so a stop
 * request takes effect only between statements. Once the first statement has succeeded, a failure
 * triggers a rollback. The connection is closed on every path, and the work is committed only
 * once, after the last renumbering.
 */
package norlalin;

import java.sql.Statement;
import java.util.Date;

import tangram.exception.TngException;
import tangram.library.Nat;
import tangram.library.TngConnection;
import tangram.library.TngIniReader;
import tangram.library.TngUtilities;

/**
 * The subclass supplies log output and the abort check. norlaLin runs a fixed sequence of SQL
 * statements on one connection with autocommit off.
 */
public abstract class NorlaLinCore{

    /**
     * Both values are pasted straight into the SQL text, and loadIni throws if either is empty.
     */
    private String pwTable;
    private String obvDruhPostfix;

    private String host;
    private String service;
    private String schema;
    private String user;
    private String password;

    /**
     * Set by connect and closed in the finally block of norlaLin.
     */
    private TngConnection connection;

    protected abstract void log(String mMessage);

    /**
     * Implementations throw to stop the import; it is called before each statement via logOrAbort.
     */
    protected abstract void abortNow()throws Exception;

    /**
     Zaloguj správu mMessage a vykonaj test či má byť import prerušený.
     @param mMessage správa, ktorá sa má zalogovať.
     @throws Exception import mal by byt prerušený.
     */
    private void logOrAbort(String mMessage) throws Exception{
        log(mMessage);
        abortNow();
    }

    /**
     Vykonanie importu. Pripojenia sa k databáze, vykonanie sql príkazov ...
     */
    public void norlaLin() throws Exception{
        logOrAbort(Nat.x("Spustenie importu"));
        loadIni(); // načítanie konfiguračného súboru
        logOrAbort(Nat.x("Pripájanie k schéme %1 užívateľom %2",schema,user)); // pripojíme sa k schéme
        connect(); // pripojenie k databáze
        // Quoted date literal for today; the pw_table rows and the headers handled are those with
        // datum on or after it.
        final String dat="'"+TngUtilities.dateToStr(new Date())+"'";
        // The pattern '___' plus the postfix matches any three characters followed by the postfix,
        // e.g. with postfix "X" it matches "ABCX" but not "ABX".
        final String filter="H.datum>="+dat+" and H.stav='0' and H.druhdok like '___"+obvDruhPostfix+"'";
        boolean rollback=false;
        try{
            // Clears mnwiz on every row of matching headers, so rows the later MERGE does not
            // refresh stay null and are deleted by the "Mazanie neplatných riadkov" step.
            String sql="UPDATE obvr R SET R.mnwiz=null,R.xc=R.xc+1"
                    +"\nWHERE EXISTS(select null from OBVH H where H.xx=R.xh and "+filter+")";
            execute(Nat.x("Inicializácia"),sql);
            // From here on a failure rolls back the open transaction explicitly before closing.
            rollback=true; // od teraz robime rollback pri chybe
            // Inserts one header per distinct group of pw_table rows with no existing header. The
            // value chr(1) stands in for null, so a null pobocka or referent matches a null on the
            // other side.
            sql="INSERT INTO obvh(xx,xc,xio,xid,druhdok,datum,d_termin,firma,pobocka,referent,miesto,xp)"
                    +"\nSELECT dbms_random.string('u',16) xx,1 xc,USER xio,SYSDATE xid,A.sklad||'"+obvDruhPostfix+"' druhdok,A.datum,A.d_termin,A.firma,A.pobocka,NVL2(A.akcia_a,A.akcia,null) referent,A.miesto,A.miesto";
            sql+="\nFROM "+pwTable+" A";
            sql+="\nWHERE A.datum>="+dat+" and not exists(select null from obvh H where H.datum=A.datum and H.d_termin=A.d_termin and H.firma=A.firma and nvl(H.pobocka,chr(1))=nvl(A.pobocka,chr(1)) and H.druhdok=A.sklad||'"+obvDruhPostfix+"' and nvl(H.referent,chr(1))=NVL2(A.akcia_a,A.akcia,chr(1)))";
            sql+="\nGROUP BY A.sklad,A.datum,A.d_termin,A.firma,A.pobocka,NVL2(A.akcia_a,A.akcia,null),A.skladlc,A.miesto";
            execute(Nat.x("Aktualizácia hlavičiek"),sql);
            // Joins each pw_table row to its header and any existing obvr row with the same kod. A
            // match updates mnwiz; otherwise a new row is inserted with xn 999, which the last
            // step renumbers.
            sql="MERGE INTO obvr U USING("
                    +"\nSELECT * FROM";
            sql+="\n(SELECT R.xx xx,H.xx xh,A.sklad,A.kod,A.objmn mnwiz,A.abc wpriorita,A.akcia_a wakcia,A.nakcena,A.mena,A.str,A.poznamka,a.popis_skr popis";
            sql+="\nFROM "+pwTable+" A";
            sql+="\nJOIN obvh H ON "+filter+" and H.datum=A.datum and H.d_termin=A.d_termin and H.firma=A.firma and nvl(H.pobocka,chr(1))=nvl(A.pobocka,chr(1)) and H.druhdok=A.sklad||'"+obvDruhPostfix+"' and nvl(H.referent,chr(1))=NVL2(A.akcia_a,A.akcia,chr(1))";
            sql+="\nLEFT OUTER JOIN obvr R ON R.xh=H.xx and R.kod=A.kod";
            sql+="\nWHERE A.datum>="+dat+")";
            sql+="\n) X";
            sql+="\nON(U.xx = X.xx)";
            sql+="\nWHEN MATCHED THEN UPDATE SET U.mnwiz=X.mnwiz,U.xc=U.xc+1";
            sql+="\nWHEN NOT MATCHED THEN";
            sql+="\nINSERT(xx,xio,xid,xc,xn,xh,sklad,kod,wid,mnwiz,wpriorita,wakcia,nakcena,mena,str,poznamka,popis)";
            sql+="\nVALUES(dbms_random.string('u',16),USER,SYSDATE,1,999,X.xh,X.sklad,X.kod,X.kod,X.mnwiz,X.wpriorita,X.wakcia,X.nakcena,X.mena,X.str,X.poznamka,X.popis)";
            execute(Nat.x("Aktualizácia riadkov"),sql);
            sql="DELETE obvr R";
            sql+="\nWHERE R.mnwiz IS NULL and R.mn IS NULL and exists(select null FROM obvh H where R.xh=H.xx and "+filter+")";
            execute(Nat.x("Mazanie neplatných riadkov"),sql);
            // Runs after the row delete, so it removes headers that the row delete left empty.
            sql="DELETE obvh H";
            sql+="\nWHERE "+filter+" and not exists(select null from obvr R where R.xh=H.xx)";
            execute(Nat.x("Mazanie neplatných hlavičiek"),sql);

            sql="MERGE INTO obvh U USING(";
            // Numbers headers lacking cdok after the highest cdok of the same druhdok and year.
            // With a max of 41 and two new headers in that year, they get 42 and 43 in datum
            // order.
            sql+="\nSelect ROWID rid,druhdok,datum,NVL((select max(cdok) from obvh where druhdok=H.druhdok and EXTRACT(YEAR FROM datum)=EXTRACT(YEAR FROM H.datum)),0)+row_number() OVER (PARTITION BY druhdok,EXTRACT(YEAR FROM datum) ORDER BY datum) cdok FROM obvh H";
            sql+="\nWHERE H.cdok IS NULL and "+filter;
            sql+="\n) X";
            sql+="\nON(U.rowid=X.rid)";
            sql+="\nWHEN MATCHED THEN UPDATE SET U.cdok=X.cdok";
            execute(Nat.x("Prečíslovanie objednávok"),sql);

            sql="MERGE INTO obvr U USING(";
            // Renumbers xn from 1 per header in kod order, replacing the 999 placeholders.
            sql+="\nSELECT ROWID id,ROW_NUMBER() OVER (PARTITION BY xh ORDER BY kod) xn FROM obvr R";
            sql+="\nWHERE exists(select null FROM obvh H where R.xh=H.xx and "+filter+")";
            sql+="\n) X";
            sql+="\nON(U.ROWID=X.id)";
            sql+="\nWHEN MATCHED THEN UPDATE SET U.xn=X.xn";
            execute(Nat.x("Prečíslovanie riadkov"),sql);
            // Cleared before the commit so the finally block does not roll back committed work.
            rollback=false;
            connection.commit();
            log(Nat.x("Import prebehol úspešne"));
        }
        finally{
            if (rollback)
                connection.rollback();
            connection.close();
        }
    }

    /**
     * Logs the step, checks for abort, runs the statement, logs its update count and closes it.
     */
    private void execute(String mMessage,String mSql) throws Exception{
        logOrAbort(mMessage);
        Statement st=connection.execStatement(mSql);
        log(Nat.x("  dokončené, zmeny: %1",st.getUpdateCount()));
        connection.close(st);

    }

    private void connect() throws Exception{
        connection=new TngConnection();
        connection.setHost(host);
        connection.setService(service);
        connection.setSchema(schema);
        connection.setUser(user);
        connection.setPassword(password);
        // Autocommit is off, so nothing is saved until the explicit commit.
        connection.setAutoCommit(false);
        connection.connect();
        connection.setSessionName(NorlaLin.APPLICATION_FULL,"Local session");
    }

    private void loadIni() throws Exception{
        TngIniReader ini=new TngIniReader("config.ini");
        ini.load();
        pwTable=ini.getString("GLOBAL","pw_table","");
        obvDruhPostfix=ini.getString("GLOBAL","obv_druh_postfix","");
        host=ini.getString("DATABASE","host",TngConnection.DEF_HOST);
        service=ini.getString("DATABASE","service",TngConnection.DEF_SERVICE);
        schema=ini.getString("DATABASE","schema","eko");
        user=ini.getString("DATABASE","user","eko");
        password=ini.getString("DATABASE","password","");
        // pw_table and obv_druh_postfix have no usable default and must be set in the file.
        if (pwTable == null || pwTable.length() == 0)
            throw new TngException(Nat.x("V konfiguračnom súbore %1 nie je zadaná hodnota pw_table",ini.getFile()));
        if (obvDruhPostfix == null || obvDruhPostfix.length() == 0)
            throw new TngException(Nat.x("V konfiguračnom súbore %1 nie je zadaná hodnota obv_druh_postfix",ini.getFile()));
    }

}
