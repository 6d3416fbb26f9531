package com.cyveria.tir5.vocalrange;

/*
 * Определи получение результата работы в DVRModule
 */
public interface DVRModuleListener {
	/**
	 * The two outcomes of DVRModule work: a found range, or cancellation.
	 */
	public void dvrProcessFinished(VocalRange sr);
	public void dvrProcessCanceled();
}
