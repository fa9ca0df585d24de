/*
 * Stand-in for the PL/SQL packages and functions of the Oracle server that this project calls,
 * as H2 aliases that stubs/eko.sql creates: DBMS_RANDOM.STRING, DBMS_APPLICATION_INFO.SET_MODULE.
 */
package oracle.server;

import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class OraclePackages{

    private static final SecureRandom RANDOM=new SecureRandom();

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

    private static void setSessionValue(Connection c,String sql,String value) throws SQLException{
        try (PreparedStatement st=c.prepareStatement(sql)){
            st.setString(1,value);
            st.execute();
        }
    }

}
