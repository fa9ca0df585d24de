package tangram.library;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;

/** Jednoduchy INI reader. */
public class TngIniReader
{
private String file=null;
private Hashtable<String,ArrayList<String>> data=new Hashtable<String,ArrayList<String>>();
private ArrayList<String> sections=new ArrayList<String>();

public TngIniReader() {this("config.ini");}
public TngIniReader(String file)
{
 this.file=file;
}//konstruktor▄████████████████████████▀

/** vrati nazov INI suboru */
public String getFile() {return file;}

/** vrati nazvy nacitanych sekcii */
public String[] getSections()
{
 return sections.toArray(new String[0]);
}//getSections▄████████████████████████▀

/** nacita subor; ak neexistuje, vyhodi exception, chyby pri citani sa zaloguju */
public void load() throws IOException
{
 ArrayList<String> values;
 // Earlier content is dropped before reading, so loading again never merges two files.
 data.clear();
 sections.clear();
 File the_file=TngUtilities.getFileAppFull(file);
 if (!the_file.exists()) throw new IOException(Nat.x("Konfigura\u010dn\u00fd s\u00fabor %1 neexistuje",file));         
 // The file is read as windows-1250, not the platform default encoding.
 BufferedReader r=new BufferedReader(new InputStreamReader(new FileInputStream(file),"windows-1250"));
 String sectionName="";
 try
 {
  while (true)
  {
   String s=r.readLine();
   if (s==null) break;
   String skey="";
   s=s.trim();
   if (s.length()==0)  continue;
   // Lines starting with ';' are comments; blank lines are skipped.
   if (s.charAt(0)==';') continue;
   if (s.charAt(0)=='[')
   {
    if (s.charAt(s.length()-1)!=']') throw new IOException(Nat.x("Chybn\u00e1 syntax sekcie '%1' v INI s\u00fabore",s)); 
    // Section names are stored uppercased, so lookups ignore case. Keys before the first section
    // get an empty section name and are stored as ".KEY".
    sectionName=s.substring(1,s.length()-1).toUpperCase(); sections.add(sectionName);
   }
   else
   {
    String value="";
    int idx=s.indexOf('=');
    if (idx<0) skey=s;
    if (idx==0) throw new IOException(Nat.x("Chybn\u00e1 syntax k\u013e\u00fa\u010da '%1' v INI s\u00fabore",s)); 
    if (idx>0) skey=TngUtilities.strLeft(s,idx).trim();
    // The line is split at the first '=' only, so "a=b=c" gives key A and value "b=c"; a line
    // without '=' is a key with an empty value.
    if (idx>0) value=TngUtilities.strCut(s,idx+1).trim();
    skey=sectionName+"."+skey.toUpperCase();
    values=data.get(skey);
    if (values==null) 
    {
     values=new ArrayList<String>();
     values.add(value);
     data.put(skey,values);
    }
    else values.add(value);
   }
  }//while
 }
 catch (Exception ex)
 {
  // Syntax errors thrown above also land here: they are logged, and reading stops with the lines
  // read so far kept.
  TngUtilities.exceptionLog(ex);
 }
 finally
 {
  TngUtilities.closeSafe(r);
 }
}//load▄████████████████████████▀

public String[] getValues(String section,String key)
{
 if (key==null || key.length()==0) return new String[0];
 ArrayList<String> values=data.get(section.toUpperCase()+"."+key.toUpperCase()); 
 if (values==null) return new String[0];
 return values.toArray(new String[0]);
}//getValues▄████████████████████████▀

private String getValue(String section,String key) throws IOException
{
 if (key==null || key.length()==0) return null;
 ArrayList<String> values=data.get(section.toUpperCase()+"."+key.toUpperCase()); 
 if (values==null) return null;
 // Duplicates are an error only for single-value reads; getValues returns all of them.
 if (values.size()>1) throw new IOException(Nat.x("Duplicitn\u00e9 hodnoty pre k\u013e\u00fa\u010d '%1' v INI s\u00fabore",section+"."+key));
 return values.get(0);
}//getValue▄████████████████████████▀

/** vrati hodnotu key v sekcii - ak neexistuje vrati defaultValue */
public String getString(String section,String key,String defaultValue) throws IOException
{
 String value=getValue(section,key);
 if (value==null) return defaultValue;
 return value;
}//getString▄████████████████████████▀

/** vrati integer hodnotu - ak je zly format vyhodi exception */
public int getInteger(String section,String key,int defaultValue) throws IOException
{
 String value=getValue(section,key);
 if (value==null) return defaultValue;
 int n=TngUtilities.strToInt(value,-1);
 // Only non-negative integers pass; any other text raises an exception.
 if (n<0) throw new IOException(Nat.x("Hodnota k\u013e\u00fa\u010da '%1' v INI s\u00fabore nie je \u010d\u00edslo",section+"."+key));
 return n;
}//getInteger▄████████████████████████▀

/** vrati boolean hodnotu - ak je zly format vyhodi exception */
public boolean getBoolean(String section,String key,boolean defaultValue) throws IOException
{
 String value=getValue(section,key);
 if (value==null) return defaultValue;
 int n=TngUtilities.strToInt(value,-1);
 // Only 0 and 1 are accepted; text such as "true" raises an exception.
 if (n<0 || n>1) throw new IOException(Nat.x("Hodnota k\u013e\u00fa\u010da '%1' v INI s\u00fabore nie je boolean",section+"."+key));
 return n==1;
}//getBoolean▄████████████████████████▀

}//TngIniReader
