/*
 * Plain holder for an answer's ID, category, creation time and user.
 */
package com.sysatia.latteforandroid.datalatte;

public class QuizAnswer {
	private int quizAnswerID;
	private Category category;
	private long created;
	private User user;
	
	public QuizAnswer(){
		
	}
}
