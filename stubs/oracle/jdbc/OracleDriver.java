/*
 * Stand-in for Oracle's JDBC driver (ojdbc11) and the Oracle server together, here where no Oracle
 * server runs. It hands each jdbc:oracle: connection on to the H2 TCP server at the descriptor's
 * HOST:PORT, database SERVICE_NAME, in H2's Oracle mode, and translates the little Oracle-only SQL
 * text that this project sends and H2 lacks. The stand-in database is stubs/eko.sql.
 */
package oracle.jdbc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.SQLInvalidAuthorizationSpecException;
import java.sql.Statement;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.api.ErrorCode;

public class OracleDriver implements Driver{

    /** Methods whose first argument is SQL text. */
    private static final Set<String> SQL_METHODS=Set.of("execute","executeQuery","executeUpdate","executeLargeUpdate",
            "addBatch","prepareStatement","prepareCall","nativeSQL");

    private static final Pattern BLOCK=Pattern.compile("(?is)\\s*begin\\s+(.*?)\\s*;\\s*end\\s*;\\s*");
    private static final Pattern CURRENT_SCHEMA=Pattern.compile("(?is)\\s*alter\\s+session\\s+set\\s+current_schema\\s*=\\s*(\\S+)\\s*");
    private static final Pattern NLS=Pattern.compile("(?is)\\s*alter\\s+session\\s+set\\s+nls_(\\w+)\\s*=\\s*(.*?)\\s*");
    /** A date in the session's NLS_DATE_FORMAT as TngUtilities.dateToStr writes it, dd.mm.yyyy. */
    private static final Pattern DATE=Pattern.compile("'(\\d{2})\\.(\\d{2})\\.(\\d{4})'");
    private static final Pattern ROWID=Pattern.compile("(?i)\\bROWID\\b");

    static{
        try{
            DriverManager.registerDriver(new OracleDriver());
        }
        catch (SQLException e){
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public boolean acceptsURL(String url){
        return url != null && url.startsWith("jdbc:oracle:");
    }

    @Override
    public Connection connect(String url,Properties info) throws SQLException{
        if (!acceptsURL(url))
            return null;
        Properties h2Info=new Properties();
        h2Info.setProperty("user",info.getProperty("user",""));
        h2Info.setProperty("password",info.getProperty("password",""));
        // PUBLIC holds what Oracle offers every schema: the dictionary views and sys_context.
        String h2Url="jdbc:h2:tcp://"+part(url,"HOST")+":"+part(url,"PORT")+"/./"+part(url,"SERVICE_NAME")
                +";MODE=Oracle;SCHEMA_SEARCH_PATH=PUBLIC";
        try{
            return (Connection)wrap(Connection.class,org.h2.Driver.load().connect(h2Url,h2Info),null);
        }
        catch (SQLException e){
            throw (SQLException)oracleError(e);
        }
    }

    /** The value of (NAME=value) in the descriptor that TngConnection.getURL builds. */
    private static String part(String url,String name) throws SQLException{
        Matcher m=Pattern.compile("(?i)\\("+name+"=([^)]*)\\)").matcher(url);
        if (!m.find())
            throw new SQLException("ORA-12154: TNS:could not resolve the connect identifier, no "+name+" in "+url);
        return m.group(1).trim();
    }

    /**
     The SQL text as H2's Oracle mode runs it.
     */
    static String translate(String sql){
        Matcher m=BLOCK.matcher(sql);
        if (m.matches())
            return "CALL "+m.group(1);
        m=CURRENT_SCHEMA.matcher(sql);
        if (m.matches())
            return "SET SCHEMA "+m.group(1);
        m=NLS.matcher(sql);
        if (m.matches())
            return "SET @NLS_"+m.group(1)+"="+m.group(2); // kept as a session variable
        sql=DATE.matcher(sql).replaceAll("DATE '$3-$2-$1'");
        return ROWID.matcher(sql).replaceAll("_ROWID_");
    }

    /**
     A proxy of the H2 connection or statement that translates the SQL text it is given. The
     statements of a connection answer getConnection() with that connection's proxy.
     */
    private static Object wrap(Class<?> type,Object target,Object connection){
        return Proxy.newProxyInstance(OracleDriver.class.getClassLoader(),new Class<?>[]{type},(proxy,method,args) -> {
            if (connection != null && method.getName().equals("getConnection"))
                return connection;
            if (args != null && args.length > 0 && args[0] instanceof String && SQL_METHODS.contains(method.getName()))
                args[0]=translate((String)args[0]);
            Object result;
            try{
                result=method.invoke(target,args);
            }
            catch (InvocationTargetException e){
                throw oracleError(e.getCause());
            }
            if (connection == null && result instanceof Statement)
                return wrap(method.getReturnType(),result,proxy);
            return result;
        });
    }

    /**
     The error as Oracle's driver reports it where the code reads it: ORA-00001, code 1, for a unique
     key; ORA-01017, code 1017, for a refused login.
     */
    private static Throwable oracleError(Throwable e){
        int code=e instanceof SQLException ? ((SQLException)e).getErrorCode() : 0;
        if (code == ErrorCode.DUPLICATE_KEY_1)
            return new SQLIntegrityConstraintViolationException("ORA-00001: unique constraint violated\n"+e.getMessage(),"23000",1,e);
        if (code == ErrorCode.WRONG_USER_OR_PASSWORD)
            return new SQLInvalidAuthorizationSpecException("ORA-01017: invalid username/password; logon denied","28000",1017,e);
        return e;
    }

    /** A version that TngConnection accepts, 11.2 or later. */
    @Override
    public int getMajorVersion(){
        return 23;
    }

    @Override
    public int getMinorVersion(){
        return 26;
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url,Properties info){
        return new DriverPropertyInfo[0];
    }

    @Override
    public boolean jdbcCompliant(){
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException{
        throw new SQLFeatureNotSupportedException();
    }

}
