/*
 * Runs parameterized SQL against a PostgreSQL database whose connection settings are the public
 * static fields, which are read on each call. select and update each open a new connection, bind
 * the DBConnVO list by position, execute, commit, and close what they opened in finally. On
 * failure they print messages, roll back and rethrow the cause wrapped in RuntimeException. select
 * turns rows into maps through getResultMapRows, and the debug overloads print the query and
 * parameters before delegating.
 */
package com.calvono.ysmartcmslinkage.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBConn {
	
	/**
	 * Loaded by name at the start of every select and update call; a ClassNotFoundException is
	 * only printed, and the connection attempt still goes ahead.
	 */
	public static String DB_CLASS = "org.postgresql.Driver";

	public static String HOST = "localhost";
	public static String PORT = "5432";
	public static String DB_NAME = "ycmsdb";
	public static String ID = "ycmsuser";
	public static String PASS = "YOUR_DB_PASSWORD";
	
	public static String CONTENT_DB_TYPE = "Oracle";
	
	public static String CONTENT_HOST = "";
	public static String CONTENT_PORT = "1521";
	public static String CONTENT_DB_NAME = "orcl11";
	public static String CONTENT_ID = "";
	public static String CONTENT_PASS = "";
	public static String CONTENT_TABLE_NAME = "PT_YCMS_CONTENT";
	
	private DBConn() {
		
	}
	
	/**
	 * Holder class: the JVM creates the single instance the first time getInstance reads it, and
	 * class initialization runs only once.
	 */
	private static class Singleton {
		private final static DBConn instance = new DBConn();
	}
	
	public static DBConn getInstance() {
		return Singleton.instance;
	}
	
	/**
	 * Returns one map per row in result order, or an empty list when no rows match.
	 */
	public List<Map<String, Object>> select (String query, ArrayList<DBConnVO> params) {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		List<Map<String, Object>> result = new ArrayList<Map<String,Object>>();
		
		try {
			Class.forName(DB_CLASS);
		} catch (ClassNotFoundException ce) {
			System.err.println(ce.getMessage());
			System.err.println(":: (y-SmartCMS) JDBC DRIVER ClassNotFoundException");
		}
		
		try {
			conn = DriverManager.getConnection("jdbc:postgresql://" + HOST + ":"+ PORT +"/"+ DB_NAME, ID, PASS);
			// Autocommit is off so that the commit and the rollback below apply; for a query the
			// commit only ends the transaction.
			conn.setAutoCommit(false);
			stmt = conn.prepareStatement(query);
			
			// Entry i binds to placeholder i+1 because JDBC indices start at 1, so params
			// [siteCode, 7] fill the first and second ?. Any type other than STRING is bound with
			// setInt.
			for (int i=0; i<params.size(); i++) {
				DBConnVO vo = params.get(i);
				
				if (DBDataType.STRING.equals(vo.getType())) {
					stmt.setString(i+1, vo.getStrValue());
				} else {
					stmt.setInt(i+1, vo.getIntValue());
				}
			}
			
			rset = stmt.executeQuery();
			
			result = getResultMapRows(rset);
			conn.commit();
		} catch (Exception e) {
			System.err.println(e.getMessage());
			System.err.println(":: (y-SmartCMS) "+ HOST +":" + PORT + " DB에 연결하지 못하였습니다. 데이터베이스 설정을 확인해주세요. ::");
			try {
				if(conn != null) {
					conn.rollback();
				}
			} catch (SQLException ee) { 
				System.err.println(ee.getMessage());
				System.err.println(":: (y-SmartCMS) conn exception");
			}
			throw new RuntimeException(e);
		}finally {
			try {
				if(rset != null) {rset.close();}
				if(stmt != null) {stmt.close();}
				if(conn != null) {conn.close();}
			} catch (SQLException se) {
				System.err.println(se.getMessage());
			}
		}
		
		return result;
	}
	
	/**
	 * Uses the same binding and connection handling as select. Failures are printed, rolled back
	 * and thrown as RuntimeException.
	 */
	public void update (String query, ArrayList<DBConnVO> params) {
		Connection conn = null;
		PreparedStatement stmt = null;
		
		try {
			Class.forName(DB_CLASS);
		} catch (ClassNotFoundException ce) {
			System.err.println(ce.getMessage());
			System.err.println(":: (y-SmartCMS) JDBC DRIVER ClassNotFoundException");
		}
		
		try {
			conn = DriverManager.getConnection("jdbc:postgresql://" + HOST + ":"+ PORT +"/"+ DB_NAME, ID, PASS);
			stmt = conn.prepareStatement(query);
			conn.setAutoCommit(false);
			
			for (int i=0; i<params.size(); i++) {
				DBConnVO vo = params.get(i);
				
				if(DBDataType.STRING.equals(vo.getType())) {
					stmt.setString(i+1, vo.getStrValue());
				} else {
					stmt.setInt(i+1, vo.getIntValue());
				}
			}
			
			stmt.executeUpdate();
			conn.commit();
		} catch (Exception e) {
			System.err.println(e.getMessage());
			System.err.println(":: (y-SmartCMS) "+ HOST +":" + PORT + " DB에 연결하지 못하였습니다. 데이터베이스 설정을 확인해주세요. ::");
			try {
				if(conn != null) {
					conn.rollback();
				}
			} catch (SQLException ee) { 
				System.err.println(ee.getMessage());
				System.err.println(":: (y-SmartCMS) conn exception");
			}
			throw new RuntimeException(e);
		}finally {
			try {
				if(stmt != null) {stmt.close();}
				if(conn != null) {conn.close();}
			} catch (SQLException se) {
				System.err.println(se.getMessage());
			}
		}
	}
	
	/**
	 * debug is unboxed, so passing null throws NullPointerException before the query runs.
	 */
	public void update (String query, ArrayList<DBConnVO> params, Boolean debug) {
		if(debug) {
			System.out.println(":: (y-SmartCMS) update");
			System.out.println(":: (y-SmartCMS) query : " + query);
			printParams(params);
		}
		
		this.update(query, params);
	}
	
	public List<Map<String, Object>> select (String query, ArrayList<DBConnVO> params, Boolean debug) {
		if(debug) {
			System.out.println(":: (y-SmartCMS) select");
			System.out.println(":: (y-SmartCMS) query : " + query);
			printParams(params);
		}

		return this.select(query, params);
	}
	
	/**
	 * Picks the string or int getter by the same type test as the binding loop.
	 */
	public void printParams(ArrayList<DBConnVO> params) {
		for (DBConnVO vo : params) {
			if(DBDataType.STRING.equals(vo.getType())) {
				System.out.println(":: (y-SmartCMS) "+ vo.getStrValue() +" : "+ vo.getType());
			} else {
				System.out.println(":: (y-SmartCMS) "+ vo.getIntValue() +" : "+ vo.getType());
			}
		}
	}
	
	/**
	 * Columns are read by their metadata names, 1 to the column count. Each value comes from
	 * getString, so a number like idx 7 arrives as "7" and SQL NULL as null. Columns that share a
	 * name collapse into one map entry.
	 */
	private List<Map<String, Object>> getResultMapRows(ResultSet rs) throws Exception {

		ResultSetMetaData metaData = rs.getMetaData();
		int sizeOfColumn = metaData.getColumnCount();
		String column;
		
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		
		while(rs.next()){
			Map<String,Object> map = new HashMap<String, Object>();
			for(int indexOfcolumn=0;indexOfcolumn < sizeOfColumn; indexOfcolumn++){
				column = metaData.getColumnName(indexOfcolumn+1);
				map.put(column, rs.getString(column));
			}
			list.add(map);
		}
		
		return list;
	}
	
}
