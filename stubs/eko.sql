-- The stand-in database: schema EKO of the Oracle server, in H2's Oracle mode (see README).
-- stubs/run creates it under target/stubdb as user EKO, the tests under target/test-db.

CREATE SCHEMA IF NOT EXISTS EKO;

-- the PL/SQL packages that the code calls (stubs/oracle/server/OraclePackages.java)
CREATE SCHEMA DBMS_RANDOM;
CREATE ALIAS DBMS_RANDOM.STRING FOR 'oracle.server.OraclePackages.randomString';
CREATE SCHEMA DBMS_APPLICATION_INFO;
CREATE ALIAS DBMS_APPLICATION_INFO.SET_MODULE FOR 'oracle.server.OraclePackages.setModule';
CREATE ALIAS DBMS_APPLICATION_INFO.SET_CLIENT_INFO FOR 'oracle.server.OraclePackages.setClientInfo';

-- what Oracle offers every schema; the stand-in driver searches PUBLIC after the current schema
CREATE ALIAS PUBLIC.SYS_CONTEXT FOR 'oracle.server.OraclePackages.sysContext';
CREATE VIEW PUBLIC.ALL_TABLES AS
  SELECT TABLE_SCHEMA OWNER, TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_TYPE='BASE TABLE';
CREATE VIEW PUBLIC.USER_TABLES AS
  SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_TYPE='BASE TABLE' AND TABLE_SCHEMA=USER;

SET SCHEMA EKO;

-- order headers; stav '0' is a new order, the only state the import touches
CREATE TABLE OBVH(
  xx       VARCHAR2(16) PRIMARY KEY,
  xc       NUMBER,
  xio      VARCHAR2(30),
  xid      DATE,
  xp       VARCHAR2(30),
  druhdok  VARCHAR2(10) NOT NULL,
  cdok     NUMBER,
  stav     VARCHAR2(1) DEFAULT '0' NOT NULL,
  datum    DATE NOT NULL,
  d_termin DATE,
  firma    VARCHAR2(20),
  pobocka  VARCHAR2(20),
  referent VARCHAR2(30),
  miesto   VARCHAR2(30)
);

-- order rows; mn is the quantity set in the order, mnwiz the one the Planning Wizard gives
CREATE TABLE OBVR(
  xx        VARCHAR2(16) PRIMARY KEY,
  xc        NUMBER,
  xio       VARCHAR2(30),
  xid       DATE,
  xn        NUMBER,
  xh        VARCHAR2(16) NOT NULL,
  sklad     VARCHAR2(3),
  kod       VARCHAR2(20),
  wid       VARCHAR2(20),
  mn        NUMBER,
  mnwiz     NUMBER,
  wpriorita VARCHAR2(1),
  wakcia    VARCHAR2(1),
  nakcena   NUMBER,
  mena      VARCHAR2(3),
  str       VARCHAR2(10),
  poznamka  VARCHAR2(200),
  popis     VARCHAR2(60)
);

-- the orders released by the Planning Wizard (config.ini [GLOBAL] pw_table)
CREATE TABLE PW_OBJ(
  sklad     VARCHAR2(3) NOT NULL,
  skladlc   VARCHAR2(3),
  datum     DATE NOT NULL,
  d_termin  DATE,
  firma     VARCHAR2(20),
  pobocka   VARCHAR2(20),
  akcia     VARCHAR2(30),
  akcia_a   VARCHAR2(1),
  miesto    VARCHAR2(30),
  kod       VARCHAR2(20) NOT NULL,
  objmn     NUMBER,
  abc       VARCHAR2(1),
  nakcena   NUMBER,
  mena      VARCHAR2(3),
  str       VARCHAR2(10),
  poznamka  VARCHAR2(200),
  popis_skr VARCHAR2(60)
);

-- the values that tangram's TngConnection keeps: saveToTngvar, loadFromTngvar
CREATE TABLE TNGVAR(
  kluc     VARCHAR2(100) NOT NULL,
  uzivatel VARCHAR2(30),
  hodnota  VARCHAR2(4000)
);

INSERT INTO PW_OBJ(sklad,skladlc,datum,d_termin,firma,pobocka,akcia,akcia_a,miesto,kod,objmn,abc,nakcena,mena,str,poznamka,popis_skr) VALUES
  ('001','001',CURRENT_DATE,CURRENT_DATE+7,'DODAV1',NULL,NULL,NULL,'SKLAD A','1002',12,'A',4.5,'EUR','S1',NULL,'Skrutka M6'),
  ('001','001',CURRENT_DATE,CURRENT_DATE+7,'DODAV1',NULL,NULL,NULL,'SKLAD A','1001',40,'B',0.8,'EUR','S1',NULL,'Matica M6'),
  ('001','001',CURRENT_DATE+1,CURRENT_DATE+8,'DODAV2','BA','LETO','A','SKLAD A','2001',5,'C',120,'EUR','S2','akcia','Vrtačka'),
  ('002','002',CURRENT_DATE+1,CURRENT_DATE+8,'DODAV1',NULL,NULL,NULL,'SKLAD B','1001',8,'A',0.8,'EUR','S1',NULL,'Matica M6');
