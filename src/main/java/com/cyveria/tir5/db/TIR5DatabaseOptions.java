package com.cyveria.tir5.db;

/**
 * Constants which can be used with database.
 *
 */
public interface TIR5DatabaseOptions {
	 /**
	  * COMPLEXITY_* values are stored in song.complexity. MODE_* values are stored in scores.mode.
	  */
	 int COMPLEXITY_WARMUP = -1;
	 int COMPLEXITY_EASY = 0;
	 int COMPLEXITY_MEDIUM = 1;
	 int COMPLEXITY_HARD = 2;
	 int COMPLEXITY_IMPORTS = 3;
	 
	 int MODE_RECREATION = 0;
	 int MODE_INTERVENTION = 1;
	 int MODE_WARMUP=2;
	
	 int WARMUP_LEVEL = -1; //Default warmup level
}
