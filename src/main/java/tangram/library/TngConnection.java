package tangram.library;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import tangram.swing.TngSwing;

public class TngConnection
{
/**
 * These defaults are static and not final; each new instance copies them into its fields, so
 * changing a default later affects only instances created afterwards.
 */
public static String DEF_DRIVER="oracle.jdbc.OracleDriver";
public static String DEF_TYPE="thin";
public static String DEF_HOST="localhost";
public static String DEF_SERVER="dedicated";
public static String DEF_SERVICE="XE";
public static String DEF_PROTOCOL="tcp";
public static int DEF_PORT=1521;
public static int DEF_LOGIN_TIMEOUT=0;
public static boolean DEF_AUTOCOMMIT=false;

private String driver=DEF_DRIVER;
private String type  =DEF_TYPE;
private String host  =DEF_HOST;
private String server=DEF_SERVER;
private String service=DEF_SERVICE;
private String protocol=DEF_PROTOCOL;
private int port=DEF_PORT;
private int loginTimeout=DEF_LOGIN_TIMEOUT;
private boolean autocommit=DEF_AUTOCOMMIT;
private String schema="";

private String user="";
private String password="";

private Connection connection;
private Handle ihandle; // internal JDBC handle
private Vector<Handle> handles=new Vector<Handle>();

// ██ UTILITY ███████████████████████████████████████████████████████████████████

/** Nastavi USER SQL pripojenia. */
 public void setUser(String user)
{
 this.user=user;
}//setUser▄████████████████████████▀

/** Vrati USER SQL pripojenia. */
 public String getUser()
{
 return user;
}//getUser▄████████████████████████▀

/** Vrati USER pripojeny ku connection. */
 public String getUserConnected() throws TngSqlException
{
 return (String)queryObject("select USER from dual");
}//getUserConnected▄████████████████████████▀

 public String getSchemaConnected() throws TngSqlException
{
 return (String)queryObject("select sys_context('userenv','current_schema') from dual");
}//getSchemaConnected▄████████████████████████▀

/** Nastavi PASSWORD SQL pripojenia. */
 public void setPassword(String password)
{
 this.password=password;
}//setPassword▄████████████████████████▀

/** Vrati PASSWORD SQL pripojenia.
  * </p>Pript. prazdny retazec (ak heslo netreba zadavat). */
 public String getPassword()
{
 return password;
}//getPassword▄████████████████████████▀

/** Nastavi SCHEMA SQL pripojenia.
  * </p>Pri ORACLE znamena CURRENT_SCHEMA. */
 public void setSchema(String schema)
{
 this.schema=schema;
}//setSchema▄████████████████████████▀

/** Zmeni schemu SQL pripojenia.
  * </p>Pre null alebo prazdny retazec nastavi session schemu rovnaku ako USER. */
 public void changeSchema(String schema) throws TngSqlException
{
 String s=schema;
 if (s==null || s.length()==0)
    s=getUserConnected();
 exec("alter session set CURRENT_SCHEMA="+s);
 this.schema=(schema==null ? "" : schema);
}//changeSchema▄████████████████████████▀

/** Vrati SCHEMA SQL pripojenia,
  * prazdny retazec pre default user schemu. */
 public String getSchema()
{
 return schema;
}//getSchema▄████████████████████████▀ 

/** Nastavi HOST SQL servera. */
 public void setHost(String host)
{
 this.host=host;
}//setHost▄████████████████████████▀

/** Vrati HOST SQL servera. */
 public String getHost()
{
 return host;
}//getHost▄████████████████████████▀

/** Nastavi PORT SQL servera. */
 public void setPort(int port)
{
 this.port=port;
}//setPort▄████████████████████████▀

/** Vrati PORT SQL servera. */
 public int getPort()
{
 return port;
}//getPort▄████████████████████████▀

/**  Nastavi maximalny cas ktory ceka server na connect odpoved. */
 public void setLoginTimeout(int loginTimeout)
{
 this.loginTimeout=loginTimeout;
}//setLoginTimeout▄████████████████████████▀

/** Vrati maximalny cas ktory ceka server na connect odpoved. */
 public int getLoginTimeout()
{
 return loginTimeout;
}//getLoginTimeout▄████████████████████████▀

/** Nastavi PROTOCOL SQL servera. */
 public void setProtocol(String protocol)
{
 this.protocol=protocol;
}//setProtocol▄████████████████████████▀

/** Vrati PROTOCOL SQL servera. */
 public String getProtocol()
{
 return protocol;
}//getProtocol▄████████████████████████▀

/** Nastavi SERVER SQL servera. */
 public void setServer(String server)
{
 this.server=server;
}//setServer▄████████████████████████▀

/** Vrati SERVER SQL servera. */
 public String getServer()
{
 return server;
}//getServer▄████████████████████████▀

/** Nastavi SERVICE SQL servera. */
 public void setService(String service)
{
 this.service=service;
}//setService▄████████████████████████▀

/** Vrati SERVICE SQL servera. */
 public String getService()
{
 return service;
}//getService▄████████████████████████▀

/** Nastavi JDBC DRIVER. */
 public void setDriver(String driver)
{
 this.driver=driver;
}//setDriver▄████████████████████████▀

/** Vrati JDBC DRIVER. */
 public String getDriver()
{
 return driver;
}//getDriver▄████████████████████████▀

/** Nastavi JDBC TYPE. */
 public void setType(String type)
{
 this.type=type;
}//setType▄████████████████████████▀

/** Vrati JDBC TYPE. */
 public String getType()
{
 return type;
}//getType▄████████████████████████▀

/** Ak sa nastavi na true, tak sa commitne po kazdom vykonanom
  * SQL prikaze.
  * </p>Default je false */
 public void setAutoCommit(boolean autocommit)
{
 this.autocommit=autocommit;
}//setAutoCommit▄████████████████████████▀

public boolean getAutoCommit()
{
 return autocommit;
}//getAutoCommit▄████████████████████████▀

// ── CONNECTION ────────────────────────────────────────────────────────────────

private String getURL()
{
 // With the defaults the descriptor reads
 // jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=tcp)(HOST=localhost)(PORT=1521))(CONNECT_DATA=(SERVICE_NAME=XE)(SERVER=dedicated))),
 // with line breaks between the parts.
 return "jdbc:oracle:"+type+":@"+
        "\n(DESCRIPTION="+
        "\n(ADDRESS=(PROTOCOL="+protocol+")(HOST="+host+")(PORT="+port+"))"+
        "\n(CONNECT_DATA=(SERVICE_NAME="+service+")(SERVER="+server+"))"+
        "\n)";
}//getURL▄████████████████████████▀

/** Vrati pripojenie. */
 public Connection getConnection()
{
 return connection;
}//getConnection▄████████████████████████▀

/** Vrati ci sa local pripojenie na rovnaky server databazu a schemu. */
 public boolean equalsDestination(TngConnection c)
{
 // Host, service and schema are compared ignoring case; port, user and driver are not compared, so
 // two users on the same schema count as the same destination.
 if (c==null)                        return false;
 if (!host.equalsIgnoreCase(c.host)) return false;
 if (!service.equalsIgnoreCase(c.service))    return false;
 if (!schema.equalsIgnoreCase(c.schema))  return false;
 return true;
}//equalsDestination▄████████████████████████▀

/** Vytvori SQL pripojenie na zaklade this premennych. */
 public synchronized void connect() throws TngSqlException
{
 // Reconnecting closes the old connection first, and with it every registered handle.
 if (connection!=null) close();
 try
 {
  Class.forName(driver);
  String url=getURL();
  Driver odriver=DriverManager.getDriver(url);
  // Drivers older than 11.2 are rejected before any login, so 11.1 fails and 12.1 passes.
  if ((odriver.getMajorVersion()<11) ||
      ((odriver.getMajorVersion()==11) && (odriver.getMinorVersion()<2)))
     throw new TngSqlException(Nat.x("Verzia ORACLE JDBC drivera je %1.%2, po\u017eaduje sa verzia minim\u00e1lne %3",Integer.valueOf(odriver.getMajorVersion()),Integer.valueOf(odriver.getMinorVersion()),"11.2"),"JDBC driver");
  // DriverManager keeps one login timeout for the whole JVM, so this also affects other
  // connections opened through DriverManager.
  DriverManager.setLoginTimeout(loginTimeout);
  Properties ap=new Properties();
  ap.setProperty("oracle.jdbc.mapDateToTimestamp","true");
  ap.setProperty("oracle.jdbc.J2EE13Compliant","true");
  ap.setProperty("user",    user);
  ap.setProperty("password",password);
  connection=DriverManager.getConnection(url,ap);
  // Result sets stay open across commit, so a commit in the middle of reading a cursor does not
  // invalidate it.
  connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
  connection.setHoldability(ResultSet.HOLD_CURSORS_OVER_COMMIT);
  connection.setAutoCommit(autocommit);
  // vytvor interny handle
  Statement st=connection.createStatement(ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY);
  // The internal statement fetches one row per round trip; addQueryRows also reads whole result
  // sets through it.
  st.setFetchSize(1);
  // The internal handle is always registered first, which is why hasHandles and close treat a size
  // above one as other handles left open.
  ihandle=new Handle(st,"internal"); handles.add(ihandle);
  // This must run after ihandle is set, because exec throws NO_CONNECTION while ihandle is null.
  alterSession();
 }
 catch (Exception ex)
 {
  throw new TngSqlException(ex,"connect");
 }
}//connect▄████████████████████████▀

public boolean isConnected()
{
 // Any failure while asking the driver counts as not connected.
 if (connection==null) return false;
 try {return !connection.isClosed();}
 catch (Throwable ex) {return false;}
}//isConnected▄████████████████████████▀

/** Vrati TRUE ak exception je ORACLE chyba prihlasenia ORA-01017 */
public static boolean isErrorLogin(Exception ex) 
{
 String s=ex.getMessage();
 if (s==null) return false;
 // Matches on message text only, so a wrapper exception whose message repeats the ORA code also
 // counts.
 if (s.indexOf("ORA-01017:")>=0) return true;
 return false;
}

/** Vola sa po pripojeni k SQL */
protected void alterSession() throws TngSqlException
{
 exec("alter session set NLS_DATE_FORMAT='dd.mm.yyyy hh24:mi:ss'");
 exec("alter session set NLS_TIMESTAMP_FORMAT='dd.mm.yyyy hh24:mi:ss'");
 exec("alter session set NLS_SORT='BINARY_AI'");
 exec("alter session set NLS_COMP='BINARY'");
 // tu sa vzdy pouziva decimalna bodka
 exec("alter session set NLS_NUMERIC_CHARACTERS='.,'");
 // An empty schema leaves the session in the login user's default schema.
 if (schema.length()>0)
    exec("alter session set CURRENT_SCHEMA="+schema);
}//alterSession▄████████████████████████▀

/** nastavi identifikaciu sessiona - prevedie na DBMS_APPLICATION_INFO.SET_MODULE */
public void setSessionName(String module,String action)
{
 try
 {
  module=TngUtilities.strLeft(module,48); 
  action=TngUtilities.strLeft(action,32);
  exec("begin dbms_application_info.set_module('"+sqlQuote(module)+"','"+sqlQuote(action)+"'); end;"); 
 }
 catch (Throwable ex)
 {
  // Failures are only logged, so setting the session name never interrupts the caller.
  TngUtilities.exceptionLog(ex);
 }
}//setSessionName▄██████████████████████████████████████▀
 
/** nastavi identifikaciu sessiona - prevedie na DBMS_APPLICATION_INFO.SET_CLIENT_INFO */
public void setSessionInfo(String info)
{
 try
 {
  info=TngUtilities.strLeft(info,48); 
  exec("begin dbms_application_info.set_client_info('"+sqlQuote(info)+"'); end;"); 
 }
 catch (Throwable ex)
 {
  TngUtilities.exceptionLog(ex);
 }
}//setSessionInfo▄██████████████████████████████████████▀

/** Nacita zoznam schem s tabulkou VERZIE do zoznamu */
public void readSchemas(TngConnection c,List<String> table) throws TngSqlException
{
 table.clear();
 // Runs on the passed connection c, not on this one; the list is cleared first.
 c.addQueryRows(table,"SELECT owner FROM all_tables WHERE table_name='VERZIE' ORDER BY owner");
}//readSchemas▄████████████████████████▀

public boolean isSchemaEmpty() throws Exception
{
 // USER_TABLES counts tables owned by the login user, regardless of CURRENT_SCHEMA.
 int n=queryInt("SELECT count(*) FROM user_tables");
 return (n==0);
}//isSchemaEmpty▄████████████████████████▀

/** Ak su okrem interneho otvorene este dalsie handly */
public boolean hasHandles() 
{
 return handles.size()>1;
}//hasHandles▄████████████████████████▀


/** Zatvori SQL pripojenie. Ak connection nebol otvoreny, ignoruje. */
synchronized public void close()
{
 // The warning is shown but the close still goes ahead and releases the remaining handles.
 if (handles.size()>1) TngSwing.exceptionShow(new Exception(Nat.x("Neodpojen\u00e9 SQL handly:")+"\n"+getHandlesInfo()));
 closeSilent();
}//close▄████████████████████████▀

synchronized public void closeSilent()
{
 // Handles are closed before the connection; afterwards connection is null, so commit and rollback
 // do nothing.
 closeHandles(); 
 if (connection==null) return;
 try { connection.close(); }
 catch (Exception ex)
 {
  TngUtilities.exceptionLog(ex);
 }
 connection=null;
}//closeSilent▄████████████████████████▀

/** SQL commit, ak connection nebol otvoreny, ignoruje. */
synchronized public void commit() throws TngSqlException
{
 if (connection==null) return;
 try { connection.commit(); }
 catch (Exception ex)
 {
  throw new TngSqlException(ex,"commit");
 }
}//commit▄████████████████████████▀

/** SQL rollback, ak connection nebol otvoreny, ignoruje. */
synchronized public void rollback()
{
 // Unlike commit, a rollback failure is shown to the user and not thrown.
 if (connection==null) return;
 try { connection.rollback(); }
 catch (Exception ex)
 {
  TngSwing.exceptionShow(ex);
 }
}//rollback▄████████████████████████▀

// ██ WET ███████████████████████████████████████████████████████████████████████

/** Vykona SQL prikaz, pri chybe zobrazi chybovu hlasku
  * a vrati FALSE. */
public boolean execWet(String q)
{
 try
 {
  exec(q);
  return true;
 }
 catch (Exception ex)
 {
  showErrorWet(ex);
  return false;
 }
}//execWet▄████████████████████████▀

// ██ QUERY ─────────────────────────────────────────────────────────────────────

/** Vykona nejaky SQL prikaz; pripadny vrateny resultset zatvori.
  */
synchronized public void exec(String q) throws TngSqlException
{
 // All internal queries share one statement; the methods are synchronized so one query's result
 // set is not closed by another.
 if (ihandle==null) throw new TngSqlException(NO_CONNECTION,q);
 ihandle.sql=q;
 try
 {
  ihandle.st.execute(q);
  ResultSet rs=ihandle.st.getResultSet();
  if (rs!=null)
  {
   rs.close();
  }
 }
 catch (Exception ex)
 {
  throw new TngSqlException(ex,q);
 }
}//exec▄████████████████████████▀

/** Vrati prvy stlpec prveho riadku SQL queri. Vrati NULL ak
  * nie su ziadne rows alebo nastala chyba (chyba sa zobrazi).
  */
public Object queryObjectWet(String q)
{
 try
 {
  return queryObject(q);
 }
 catch (Exception ex)
 {
  showErrorWet(ex);
  return null;
 }
}//queryObjectWet▄████████████████████████▀

// ──│ queryInt ▄█████████████████████████▀

/** Vrati prvy stlpec prveho riadku SQL queri ako int. Vrati 0 ak
  * nie su ziadne rows alebo hodnota nie je cislo.
  */
public int queryInt(String q) throws TngSqlException
{
 return TngUtilities.strToInt(queryObject(q),0);
}//queryInt▄████████████████████████▀

/** Vrati prvy stlpec prveho riadku SQL queri. Vrati NULL ak
  * nie su ziadne rows.
  */
 synchronized public Object queryObject(String q) throws TngSqlException
{
 if (ihandle==null) throw new TngSqlException(NO_CONNECTION,q);
 ResultSet rs=null;
 try
 {
  ihandle.sql=q;
  rs=ihandle.st.executeQuery(q);
  // No rows and a SQL NULL in the first column both return null, so callers cannot tell them
  // apart.
  if (!rs.next()) return null;
  return rs.getObject(1);
 }
 catch (Exception ex)
 {
  throw new TngSqlException(ex,q);
 }
 finally
 {
  close(rs);
 }
}//queryObject▄████████████████████████▀

/** Vrati prvy riadok SQL queri. Vrati NULL ak
  * nie su ziadne rows alebo nastala chyba (chyba sa zobrazi).
  */
public Object[] queryObjectsWet(String q)
{
 try
 {
  return queryObjects(q);
 }
 catch (Exception ex)
 {
  showErrorWet(ex);
  return null;
 }
}//queryObjectsWet▄████████████████████████▀

/** Vrati prvy riadok SQL queri. Vrati NULL ak
  * nie su ziadne rows.
  */
 synchronized public Object[] queryObjects(String q) throws TngSqlException
{
 if (ihandle==null) throw new TngSqlException(NO_CONNECTION,q);
 ResultSet rs=null;
 try
 {
  ihandle.sql=q;
  rs=ihandle.st.executeQuery(q);
  // The array length equals the query's column count.
  if (!rs.next()) return null;
  int n=rs.getMetaData().getColumnCount();
  Object[] a=new Object[n];
  for (int i=0;i<n;i++) a[i]=rs.getObject(i+1);
  return a;
 }
 catch (Exception ex)
 {
  throw new TngSqlException(ex,q);
 }
 finally
 {
  close(rs);
 }
}//queryObjects▄████████████████████████▀

/** Vrati Vector do ktoreho sa ulozia rows prveho stlpca
  * SQL selektu.
  */
public Vector queryRows(String q) throws TngSqlException
{
 Vector table=new Vector(256);
 addQueryRows(table,q);
 return table;
}//queryRows▄████████████████████████▀

/** Prida do zoznamu rows prveho stlpca
  * SQL selektu.
  */
synchronized public void addQueryRows(List table,String q) throws TngSqlException
{
 if (ihandle==null) throw new TngSqlException(NO_CONNECTION,q);
 ResultSet rs=null;
 try
 {
  // Rows are appended; the list is not cleared, so repeated calls accumulate.
  ihandle.sql=q; rs=ihandle.st.executeQuery(q);
  while (rs.next())
  {
   Object o=rs.getObject(1);
   table.add(o);
  }
 }
 catch (Exception ex)
 {
  throw new TngSqlException(ex,q);
 }
 finally
 {
  close(rs);
 }
}//addQueryRows▄████████████████████████▀

// ── QUERY PREPARED ────────────────────────────────────────────────────────────

public PreparedStatement prepareStatement(String sql) throws TngSqlException
{
 if (connection==null)
    throw new TngSqlException(NO_CONNECTION,sql);
 try
 { 
  PreparedStatement st=this.connection.prepareStatement(sql);
  // The caller owns the statement and must release it with close(Statement), which also removes
  // the handle; otherwise close() reports it as left open.
  this.handles.add(new Handle(st,"prepared",sql));
  return st;
 }
 catch (Exception ex)
 {
  throw new TngSqlException(ex,sql);
 }
}//prepareStatement▄████████████████████████▀

public CallableStatement callableStatement(String sql) throws TngSqlException
{
 if (this.connection==null)
    throw new TngSqlException(NO_CONNECTION,sql);
 try
 { 
  CallableStatement st=this.connection.prepareCall(sql);
  this.handles.add(new Handle(st,"callable",sql));
  return st;
 }
 catch (Exception ex)
 {
  throw new TngSqlException(ex,sql);
 }
}//callableStatement▄████████████████████████▀

public ResultSet executeQuery(PreparedStatement st) throws TngSqlException
{
 try
 {          
  return st.executeQuery();
 }
 catch (Exception ex)
 {
  // The error text uses the SQL recorded at registration, or a placeholder if the statement is not
  // registered.
  throw new TngSqlException(ex,getSql(st));
 }
}//executeQuery▄████████████████████████▀

public int executeUpdate(PreparedStatement st) throws TngSqlException
{
 try
 {          
  return st.executeUpdate();
 }
 catch (Exception ex)
 {
  throw new TngSqlException(ex,getSql(st));
 }
}//executeUpdate▄████████████████████████▀

public ResultSet executeQuery(CallableStatement st) throws TngSqlException
{
 try
 {          
  return st.executeQuery();
 }
 catch (Exception ex)
 {
  throw new TngSqlException(ex,getSql(st));
 }
}//executeQuery▄████████████████████████▀

public int executeUpdate(CallableStatement st) throws TngSqlException
{
 try
 {          
  return st.executeUpdate();
 }
 catch (Exception ex)
 {
  throw new TngSqlException(ex,getSql(st));
 }
}//executeUpdate▄████████████████████████▀

// ── QUERY STATEMENT ───────────────────────────────────────────────────────────

/** vykona SQL v novom statemente */
public Statement execStatement(String sql) throws TngSqlException
{
 return execStatement(null,sql,false);
}//execStatement▄████████████████████████▀

/** vykona SQL - ak stm je existujuci reusuje ho */
public Statement execStatement(Statement st,String sql) throws TngSqlException
{
 return execStatement(st,sql,false);
}//execStatement▄████████████████████████▀
 
/** vykona SQL a vrati statement; realtime otvori scrollovatelny resultset */
public Statement execStatement(Statement st,String sql,boolean realtime) throws TngSqlException
{
 if (connection==null)
    throw new TngSqlException(NO_CONNECTION,sql);
 // Only a statement created here is closed on failure; a statement passed in by the caller stays
 // open.
 boolean nst=(st==null);
 try
 { 
  Handle h=null;
  int type=realtime?ResultSet.TYPE_SCROLL_INSENSITIVE:ResultSet.TYPE_FORWARD_ONLY;
  if (st==null) 
     st=connection.createStatement(type,ResultSet.CONCUR_READ_ONLY);  
  else
  {
   // A statement from another connection is rejected before it could be registered here.
   if (st.getConnection()!=connection)
      throw new Exception(Nat.x("SQL statement z in\u00e9ho pripojenia"));
   h=findHandle(st);
  }
  // A caller statement that is not yet registered gets a new handle; a known one just has its SQL
  // replaced, so it is never listed twice.
  if (h==null) 
  {
   handles.add(new Handle(st,"executed",sql));
  }
  else h.sql=sql;
  // A null sql only creates and registers the statement without running anything.
  if (sql!=null) st.execute(sql);
  return st;
 }
 catch (Exception ex)
 {
  if (nst) close(st);
  throw new TngSqlException(ex,sql);
 }
}//execStatement▄████████████████████████▀

public void close(ResultSet rs)
{
 if (rs==null) return;
 try
 { 
  rs.close();
 }
 catch (Exception ex)
 {
  TngUtilities.exceptionLog(ex);     
 }
}//close▄████████████████████████▀

public void close(Statement st)
{
 if (st==null) return;
 Handle h=findHandle(st); 
 // An unregistered statement is still closed; only the message marks it.
 if (h==null) System.out.println(Nat.nox("Odp\u00e1janie nezaregistrovan\u00e9ho SQL handlu"));
 try
 {
  st.close();
 }
 catch (Exception ex)
 {
  TngUtilities.exceptionLog(ex);     
 }
 if (h!=null) handles.remove(h);
}//close▄████████████████████████▀

private void closeHandles()
{
 while (handles.size()>0) close(handles.get(handles.size()-1).st);
}//closeHandles▄████████████████████████▀

// ── QUERY HANDLES (statements) ────────────────────────────────────────────────

private Handle findHandle(Statement st)
{
 // Works on a copy of the list and compares statements by identity, not equals.
 Handle[] harr=handles.toArray(new Handle[0]);
 for (int i=0;i<harr.length;i++)
 {
  Handle h=harr[i];
  if (h.st==st) return h;
 }
 return null;
}//findHandle▄████████████████████████▀

/** Vrati sql kod statementu. Ak statement nie je zaregistrovany, vrati chybovy text. */
public String getSql(Statement st)
{
 final Handle h=findHandle(st);
 if (h==null) return Nat.x("Nezaregistrovan\u00fd SQL pr\u00edkaz");
 return h.sql;
}//getSql▄████████████████████████▀

@Override
public String toString()
{
 String rv="Server: "+host+"/"+service; if (autocommit) rv+=" (autocommit)";
 rv+=" User: "+user;
 rv+=" Schema: "+schema;
 return rv;
}//toString▄████████████████████████▀

public String getHandlesInfo()
{
 StringBuilder sb=new StringBuilder(512);
 sb.append(toString());
 sb.append("\n\n");
 for (int i=0;i<handles.size();i++)
 {
  Handle h=handles.get(i);
  if (i>0) sb.append("\n\n");
  // Handles are numbered from 1; number 1 is the internal handle when connected.
  sb.append(i+1);
  sb.append(". SQL handle: ");
  sb.append(h.name);
  int rn=h.getResulsetRow();
  if (rn>0)
  {
   sb.append(" (current resultset row: ");
   sb.append(rn);
   sb.append(")");
  }
  else 
  {
   sb.append(" (no resultset)");
  }
  sb.append("\n");
  sb.append(h.sql);
 }
 return sb.toString();
}//getHandlesInfo▄████████████████████████▀

// ── INTERNAL ─────────────────────────────────────────────────────────────────
 
protected void showErrorWet(Throwable ex)
{
 TngSwing.exceptionShow(ex);
}//showErrorWet▄████████████████████████▀

// ── INTERNAL HANDLES ─────────────────────────────────────────────────────────

private class Handle
{
public Statement st;
public String sql;
public String name;

public Handle(Statement st,String name)
{
 this.st=st; this.name=name; sql=null;
}///////////////////////////////////////////////////////////////////////////////
public Handle(Statement st,String name,String sql)
{
 this.st=st; this.name=name; this.sql=sql;
}///////////////////////////////////////////////////////////////////////////////

public int getResulsetRow()
{
 if (st==null) return 0;
 try
 {
  ResultSet rs=st.getResultSet();
  if (rs==null) return 0;
  // getRow returns 0 when there is no current row, which the caller reports as no resultset.
  return rs.getRow();  
 }
 catch (Exception ex)
 {
  TngUtilities.exceptionLog(ex);
 }
 return 0;
}///////////////////////////////////////////////////////////////////////////////
}//Handle▄██████████████████████████████████████████████████████████████████████

// ██ UTILITY ███████████████████████████████████████████████████████████████████

/** Vrati SQL vyraz pre novy unikatny XX. Vysledny StRng ma 16 znakov. 
  */
public static String getNewXxSqlExpression()
{
 // Days since the start of 2000 times 100000 counts units of 0.864 seconds, padded to 9 digits,
 // plus 7 random uppercase letters, giving 16 characters.
 return "to_char((sysdate-to_date('01-JAN-2000'))*100000,'fm000000000')||dbms_random.string('u',7)";
}//getNewXxSqlExpression▄████████████████████████▀


/** Vrati novy unikatny XX. Vysledny StRng ma 16 znakov. */
public static String getNewXx()
{
 // Seconds since the constant below; for a 9-digit count, 7 random characters are appended so the
 // total is 16.
 String rv=Long.toString((System.currentTimeMillis()-JANUARY2000MILIS)/1000); 
 rv+=TngUtilities.randomString(16-rv.length());
 return rv;
}//getNewXx▄████████████████████████▀

// ██ UTILITY ███████████████████████████████████████████████████████████████████

public void saveToTngvar(String key,String value) throws Exception
{
 PreparedStatement st=null;
 try
 {
  // The key and the value each appear twice in the MERGE, so four parameters are bound. Only rows
  // with a null uzivatel are shared rows.
  String q2="MERGE INTO TNGVAR USING DUAL ON (TNGVAR.kluc=? and TNGVAR.uzivatel is null)";
  q2+="\nWHEN MATCHED THEN UPDATE SET hodnota=?";
  q2+="\nWHEN NOT MATCHED THEN INSERT (kluc,uzivatel,hodnota) VALUES (?,null,?)";
  st=prepareStatement(q2);
  st.setString(1,key);
  st.setString(2,value);
  st.setString(3,key);
  st.setString(4,value);
  st.execute();
 }
 finally
 {
  // If prepareStatement failed, st is null and close returns at once.
  close(st);
 }
}//saveToTngvar▄████████████████████████▀

public String loadFromTngvar(String key) throws Exception
{
 String q="SELECT hodnota FROM TNGVAR WHERE kluc='"+sqlQuote(key)+"' and uzivatel IS NULL";
 // Returns null both when the key is missing and when its stored value is null.
 return (String)queryObject(q);
}//loadFromTngvar▄████████████████████████▀

public String dateToSql(Date date)
{
 // A null date becomes the unquoted SQL keyword NULL, so the result can be used directly in a
 // statement.
 if (date==null) return "NULL";
 return "'"+TngUtilities.dateToStr(date)+"'";
}//dateToSql▄████████████████████████▀

public String schemaTable(String table)
{
 // With an empty schema the table name is left unqualified and resolves in the session's current
 // schema.
 if (schema.length()==0) return table;
 return schema+"."+table;
}//schemaTable▄████████████████████████▀

/** Zdvoji apostrofy, aby sa text dal vlozit do SQL retazcoveho literalu. */
private static String sqlQuote(String s)
{
 // Doubling apostrophes lets the text sit inside a single-quoted literal, so O'Neil becomes
 // O''Neil.
 if (s==null) return null;
 return s.replace("'","''");
}//sqlQuote▄████████████████████████▀

// ╣UTILITY CONST╠════════════════════════════════════════════════════════════

private static final String NO_CONNECTION=Nat.x("Pripojenie na SQL server e\u0161te nebolo uroben\u00e9");

private static long JANUARY2000MILIS=946681200000L; // = 1.1.2000 00:00

}//TngConnection▄▄█▀
