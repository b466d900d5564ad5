package com.sysatia.latteforandroid.datalatte;

/**
 * One possible answer of a question; correct is 1 for the right answer and 0 otherwise.
 */
public class Answer {

    private int answerID;
    private String text;
    private int correct;

    public Answer(int answerID, String text, int correct) {
        this.answerID = answerID;
        this.text = text;
        this.correct = correct;
    }

    public int getAnswerID() {
        return answerID;
    }

    public String getText() {
        return text;
    }

    public int getCorrect() {
        return correct;
    }
}
