/*
 * Stand-in for the PL/SQL packages and functions of the Oracle server that this project calls,
 * as H2 aliases that stubs/eko.sql creates: DBMS_RANDOM.STRING, DBMS_APPLICATION_INFO.SET_MODULE and
 * SET_CLIENT_INFO, SYS_CONTEXT.
 */
package oracle.server;

import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

public class OraclePackages{

    private static final SecureRandom RANDOM=new SecureRandom();

    /** The USERENV values that DBMS_APPLICATION_INFO keeps in the session. */
    private static final Map<String,String> USERENV=Map.of("MODULE","SELECT @MODULE","ACTION","SELECT @ACTION","CLIENT_INFO","SELECT @CLIENT_INFO");

    /**
     DBMS_RANDOM.STRING: len random upper-case letters, as the option 'u' that the code passes.
     */
    public static String randomString(String opt,int len){
        StringBuilder sb=new StringBuilder(len);
        for (int i=0;i<len;i++)
            sb.append((char)('A'+RANDOM.nextInt(26)));
        return sb.toString();
    }

    /**
     DBMS_APPLICATION_INFO.SET_MODULE: keeps module and action in the session, as Oracle does.
     */
    public static void setModule(Connection c,String module,String action) throws SQLException{
        setSessionValue(c,"SET @MODULE=?",module);
        setSessionValue(c,"SET @ACTION=?",action);
    }

    /**
     DBMS_APPLICATION_INFO.SET_CLIENT_INFO.
     */
    public static void setClientInfo(Connection c,String info) throws SQLException{
        setSessionValue(c,"SET @CLIENT_INFO=?",info);
    }

    /**
     SYS_CONTEXT('USERENV',parameter): the session's CURRENT_SCHEMA, or the MODULE, ACTION and
     CLIENT_INFO that DBMS_APPLICATION_INFO set.
     */
    public static String sysContext(Connection c,String namespace,String parameter) throws SQLException{
        if (parameter.equalsIgnoreCase("CURRENT_SCHEMA"))
            return c.getSchema();
        String sql=USERENV.get(parameter.toUpperCase());
        if (sql == null)
            throw new SQLException("ORA-02003: invalid USERENV parameter");
        try (ResultSet rs=c.createStatement().executeQuery(sql)){
            rs.next();
            return rs.getString(1);
        }
    }

    private static void setSessionValue(Connection c,String sql,String value) throws SQLException{
        try (PreparedStatement st=c.prepareStatement(sql)){
            st.setString(1,value);
            st.execute();
        }
    }

}
