/*
 * Lists the named settings that TIR5Database keeps as text in the settings table. Each entry ties
 * a numeric model constant, a database name and a value type together. Lookups go either by number
 * or by name, and adjustValueType turns a stored string back into a value of the setting's type.
 */
package com.cyveria.tir5.db;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public enum PersistentProperty{

	//Properties are associated with old tir5model constants by number and with the database by name
	TIMES_SUNG(0, "times_sung", Integer.class),
	/**
	 * TIMES_SUNG, SCORE_PERCENTAGE, WARMUP and GRADE_UPDATE_TIME all use number 0, so
	 * getByModelConstant(0) returns TIMES_SUNG, the first of them in declaration order.
	 */
	SCORE_PERCENTAGE(0, "min_score_percentage", Integer.class),
	MODE(25, "protocol_mode", Integer.class), //integer
	MAX_GRADE(26, "max_grade", Integer.class),
	MAX_COMPLEXITY(27, "max_complexity", Integer.class),
	VOCAL_RANGE(32, "vocal_range", Integer.class),
	STUDENT_FIRSTNAME(30, "student_firstname", String.class),
	STUDENT_LASTNAME(31, "student_lastname", String.class),
	WARMUP(0,  "warm_up", String.class),
	GRADE_UPDATE_TIME(0,  "grade_update_time", String.class),
	LAST_SELECTED_SSB_GRADE(33, "LAST_SELECTED_SSB_GRADE", Integer.class),
	HIDE_SPLASH_DIALOG(34, "hide_splash_dialog", Boolean.class),
	HIDE_WARMUP_DIALOG(35, "hide_warmup_dialog", Boolean.class),
	HIDE_SETUP_WIZARD(37, "hide_setup_wizard", Boolean.class),
	
	HIDE_VR_WIZARD(38, "hide_vr_wizard", Boolean.class);
	private int number;
	private String dbName;
	private Class<?> type;
	
	private static final Log log = LogFactory.getLog( PersistentProperty.class );
	public static PersistentProperty getByModelConstant(int constant){
		
		for(PersistentProperty p: PersistentProperty.values()){
			if(p.number == constant)
				return p;
		}
		return null;
		
	}
	
	public static PersistentProperty getByDBName(String name){
		
		for(PersistentProperty p: PersistentProperty.values()){
			// The match is case-sensitive, and a null name throws NullPointerException because
			// equals is called on it.
			if(name.equals( p.dbName ))
				return p;
		}
		return null;
		
	}
	public int getNumber() {
		return number;
	}
	
	public String getDbName() {
		return dbName;
	}
	/**
	 * Null or empty input yields the type's zero value (0, 0.0 or false). A string that does not
	 * parse, such as "abc" for an Integer setting, is logged and returned unchanged as a String.
	 * String-typed settings always pass through as they are.
	 */
	public Object adjustValueType(String value){
		
		Object result = value; 
		try{
			if( type.equals( Integer.class )){
				result = (value!=null && value.length()!=0) ? Integer.parseInt( value ) : Integer.valueOf( 0 );
			} else if( type.equals( Double.class )) {
				result = (value!=null && value.length()!=0) ? Double.parseDouble( value ) : Double.valueOf( 0d );
			} else if( type.equals( Boolean.class )) {
				result = (value!=null && value.length()!=0) ? Boolean.parseBoolean( value ) : Boolean.valueOf( false );
			}
		}catch(Exception e){
			log.error( "Error converting property to type "+ type, e);
		}
		return result;
	}
	private PersistentProperty( int tir5modelConstant, String databasePropertyName, Class<?> type) {
		number = tir5modelConstant;
		dbName = databasePropertyName;
		this.type = type;
	}

}
