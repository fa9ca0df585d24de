/*
 * Exercises TngConnection on the H2 database that StandIn serves, through the OracleDriver proxy.
 * It covers connecting from schema, user and password, statement handles and one transaction,
 * tngvar storage, session and schema information, and errors as TngSqlException. The proxy turns
 * begin-end blocks into H2 calls. It reports duplicate keys and refused logins with the codes 1
 * and 1017 that the error checks here expect.
 */
package tangram.library;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import norlalin.StandIn;

/**
 * TngConnection as a calling program uses it, on the stand-in of stubs/.
 */
public class TngConnectionTest{

    @Test
    void connectsFromSettingsAndRunsStatementsInOneTransaction() throws Exception{
        // Connects without StandIn.connect, so autoCommit is not switched on and commit and
        // rollback below take effect.
        StandIn.start();
        TngConnection c=new TngConnection();
        c.setSchema("eko");
        c.setUser("eko");
        c.setPassword("eko");
        c.connect();
        c.exec("create table conn_test(id number(5),txt varchar2(20))");
        PreparedStatement st=c.prepareStatement("insert into conn_test values(?,?)");
        st.setInt(1,1);
        st.setString(2,"a");
        // executeUpdate returns the number of rows changed, here 1.
        assertEquals(1,c.executeUpdate(st));
        st.setInt(1,2);
        st.setString(2,"b");
        c.executeUpdate(st);
        assertTrue(c.hasHandles());
        // The open prepared statement is listed as the second handle, with its kind and SQL text,
        // until close(st).
        assertTrue(c.getHandlesInfo().contains("2. SQL handle: prepared (no resultset)\ninsert into conn_test values(?,?)"));
        c.close(st);
        c.commit();
        c.exec("insert into conn_test values(3,'c')");
        // Row 3 came after the commit, so the rollback removes it and the count stays 2.
        c.rollback();
        assertEquals(2,c.queryInt("select count(*) from conn_test"));
        assertEquals("b",c.queryObject("select txt from conn_test where id=2"));
        // queryObject gives null when no row matches.
        assertNull(c.queryObject("select txt from conn_test where id=3"));
        // queryObjects returns the columns of one row; queryRows returns the first column of each
        // row.
        assertArrayEquals(new Object[]{"a","b"},c.queryObjects("select min(txt),max(txt) from conn_test"));
        assertEquals(List.of("a","b"),c.queryRows("select txt from conn_test order by id"));

        // The driver turns this begin-end block into an H2 CALL; the client info it sets is then
        // read back through sys_context.
        CallableStatement cs=c.callableStatement("begin dbms_application_info.set_client_info(?); end;");
        cs.setString(1,"Sklad 1");
        cs.execute();
        c.close(cs);
        assertEquals("Sklad 1",c.queryObject("select sys_context('userenv','client_info') from dual"));
        // Both explicit closes and the query calls leave no handle open.
        assertFalse(c.hasHandles());
        c.close();
    }

    @Test
    void tngvarKeepsTheLastValueSaved() throws Exception{
        TngConnection c=StandIn.connect();
        // A second save under the same key replaces the value, keeping one row; an unsaved key
        // loads as null.
        c.saveToTngvar("posledny.import","17.12.2026");
        c.saveToTngvar("posledny.import","18.12.2026");
        assertEquals("18.12.2026",c.loadFromTngvar("posledny.import"));
        assertEquals(1,c.queryInt("select count(*) from tngvar where kluc='posledny.import'"));
        assertNull(c.loadFromTngvar("nikdy.neulozene"));
    }

    @Test
    void sessionAndSchemaInformation() throws Exception{
        TngConnection c=StandIn.connect();
        // The user connected with eko is reported in upper case.
        assertEquals("EKO",c.getUserConnected());
        c.setSessionName("Import PW 1.5","Local session");
        assertEquals("Import PW 1.5",c.queryObject("select sys_context('userenv','module') from dual"));
        c.exec("create schema sklad2");
        c.exec("create table sklad2.verzie(verzia number)");
        // changeSchema switches the current schema; readSchemas then lists only SKLAD2.
        c.changeSchema("sklad2");
        assertEquals("SKLAD2",c.getSchemaConnected());
        List<String> schemas=new ArrayList<>();
        c.readSchemas(c,schemas);
        assertEquals(List.of("SKLAD2"),schemas);
        // the login user's tables, whatever the current schema
        assertFalse(c.isSchemaEmpty());
        // null goes back to the login user's schema.
        c.changeSchema(null);
        assertEquals("EKO",c.getSchemaConnected());
        assertEquals("OBVH",c.schemaTable("OBVH"));

        // A user that owns no tables makes isSchemaEmpty true.
        c.exec("create user prazdny password 'p' admin");
        TngConnection empty=new TngConnection();
        empty.setUser("prazdny");
        empty.setPassword("p");
        empty.connect();
        assertTrue(empty.isSchemaEmpty());
    }

    @Test
    void errorsCarryTheirSql() throws Exception{
        // Any call before connect throws with this message.
        TngSqlException e=assertThrows(TngSqlException.class,() -> new TngConnection().exec("select 1 from dual"));
        assertEquals("Pripojenie na SQL server ešte nebolo urobené",e.getMessage());

        TngConnection c=StandIn.connect();
        TngConnection refused=new TngConnection();
        refused.setUser("eko");
        refused.setPassword("zle");
        // The wrong password surfaces as error 1017, which isErrorLogin is expected to recognise.
        e=assertThrows(TngSqlException.class,refused::connect);
        assertTrue(TngConnection.isErrorLogin(e),e.toString());
        e=assertThrows(TngSqlException.class,() -> c.exec("select nic from nikde"));
        // toString appends the failing SQL after a blank line.
        assertTrue(e.toString().endsWith("\n\nSQL príkaz:\nselect nic from nikde"),e.toString());
        assertFalse(e.isUniqueViolation());
        c.exec("create table uniq_test(id number primary key)");
        c.exec("insert into uniq_test values(1)");
        // The duplicate primary key surfaces as error 1, which isUniqueViolation recognises.
        e=assertThrows(TngSqlException.class,() -> c.exec("insert into uniq_test values(1)"));
        assertTrue(e.isUniqueViolation());

        // a statement is reused on its own connection only
        Statement own=c.execStatement("select 1 from dual");
        // A statement from this connection is reused as is; one from another connection is refused
        // with the message below.
        assertSame(own,c.execStatement(own,"select 2 from dual"));
        Statement other=StandIn.connect().execStatement(null);
        e=assertThrows(TngSqlException.class,() -> c.execStatement(other,"select 3 from dual"));
        assertEquals("SQL statement z iného pripojenia",e.getMessage());
    }

}
