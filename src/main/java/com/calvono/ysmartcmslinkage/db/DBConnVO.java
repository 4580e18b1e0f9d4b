/*
 * Holds one typed query value, a string or an int, with a DBDataType tag saying which of the two
 * fields is set.
 */
package com.calvono.ysmartcmslinkage.db;

public class DBConnVO {
	private String strValue;
	private int intValue;
	private DBDataType type;
	
	public DBConnVO(String strValue, DBDataType type) {
		this.strValue = strValue;
		this.type = type;
	}
	
	/**
	 * This constructor leaves strValue null; the other one leaves intValue at 0.
	 */
	public DBConnVO(int intValue, DBDataType type) {
		this.intValue = intValue;
		this.type = type;
	}
	
	public DBDataType getType() {
		return type;
	}
	
	public String getStrValue() {
		return strValue;
	}
	
	public int getIntValue() {
		return intValue;
	}
}
