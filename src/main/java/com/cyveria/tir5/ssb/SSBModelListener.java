/*
 * Callback that receives a new grade as an int.
 */
package com.cyveria.tir5.ssb;

public interface SSBModelListener {
	
	void gradeChaned(int grade);
	
}
