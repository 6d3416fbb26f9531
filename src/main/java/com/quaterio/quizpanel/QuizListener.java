/*
 * Callback through which QuizPanel passes each QuizEvent; it runs on a pool thread.
 */
package com.quaterio.quizpanel;

public interface QuizListener {
	void actionPerformed(QuizEvent e);
}
