/*
 * Holds one FAQ entry as a mutable bean: question and answer strings plus a boolean
 * withTutorialLink flag, each stored and returned unchanged with no checks, the strings null and
 * the flag false until set.
 */
package com.callelia.cycliqplus2.data.model;

/**
 * One question of the FAQ; the answer is HTML.
 */
public class FaqModel {

    private String question;
    private String answer;
    private boolean withTutorialLink;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public boolean isWithTutorialLink() {
        return withTutorialLink;
    }

    public void setWithTutorialLink(boolean withTutorialLink) {
        this.withTutorialLink = withTutorialLink;
    }
}
