/*
 * Tags which value a DBConnVO carries: its string or its int.
 */
package com.calvono.ysmartcmslinkage.db;

public enum DBDataType {
	STRING,
	INTEGER
}
