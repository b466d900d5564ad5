/*
 * Builds a question and its answers from server JSON, marking which answer is correct and, in a
 * summary, which one the user picked.
 */
package com.sysatia.latteforandroid.datalatte;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A question with its possible answers, read from
 * {"idquestion":1,"text":"...","answers":[{"idanswer":11,"text":"...","correct":1},...],"useranswer":11};
 * "useranswer" (0 when time ran out) comes only in a game summary.
 */
public class Question {

    private int questionID;
    private String text;
    private ArrayList<Answer> possibleAnswers = new ArrayList<>();
    private Answer correctAnswer;
    private Answer userAnswer;

    static Question readJSON(JSONObject o) throws JSONException {
        Question q = new Question();
        q.questionID = o.getInt("idquestion");
        q.text = o.getString("text");
        JSONArray answers = o.getJSONArray("answers");
        // -1 marks a reply without "useranswer", so userAnswer stays null for a question that is
        // still to be answered.
        int user = o.optInt("useranswer", -1);
        for (int i = 0; i < answers.length(); i++) {
            JSONObject a = answers.getJSONObject(i);
            Answer answer = new Answer(a.getInt("idanswer"), a.getString("text"), a.getInt("correct"));
            q.possibleAnswers.add(answer);
            // If several answers carry correct 1, the last one wins; if none does, correctAnswer
            // stays null.
            if (answer.getCorrect() == 1) q.correctAnswer = answer;
            if (answer.getAnswerID() == user) q.userAnswer = answer;
        }
        // A user answer that matches no listed answer, such as 0 for a timeout, becomes a
        // placeholder: useranswer 0 gives Answer(0, "", 0), with correct 0.
        if (user != -1 && q.userAnswer == null) q.userAnswer = new Answer(user, "", 0);
        return q;
    }

    public int getQuestionID() {
        return questionID;
    }

    public String getText() {
        return text;
    }

    public ArrayList<Answer> getPossibleAnswers() {
        return possibleAnswers;
    }

    public Answer getCorrectAnswer() {
        return correctAnswer;
    }

    public void setCorrectAnswer(Answer correctAnswer) {
        this.correctAnswer = correctAnswer;
    }

    public Answer getUserAnswer() {
        return userAnswer;
    }
}
