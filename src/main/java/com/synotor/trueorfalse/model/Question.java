/*
 * Holds one quiz question read from the database and runs the true-or-false round played with it.
 * fromCursor decodes the question text through XorCipher and keeps the four answers as stored;
 * getShuffledAnswers orders the answers randomly once and caches them, and pickAnswer then
 * chooses, also once, which answer to show: the correct one about half the time, otherwise a
 * random wrong one. checkAnswer compares the player's claim with that cached choice.
 */
package com.synotor.trueorfalse.model;

import android.database.Cursor;

import com.synotor.trueorfalse.codec.XorCipher;
import com.synotor.trueorfalse.database.DbSchema;
import com.synotor.trueorfalse.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class Question  {
    public long questionId;
    public String questionText;
    public int category;
    public String correctAnswer;
    public String wrongAnswer1;
    public String wrongAnswer2;
    public String wrongAnswer3;

    /**
     * Index of the answer shown to the player; -1 until pickAnswer first runs, then fixed for this
     * object.
     */
    private int selectedIndex = -1;
    private int correctIndex = -1;
    private ArrayList<String> shuffledAnswers = null;
    /**
     * Copy of the list as first shuffled; pickAnswer reads the shown answer from this copy.
     */
    private ArrayList<String> originalAnswers = null;

    // Shuffled to decide whether the shown answer is the correct one
    private static final ArrayList<Boolean> booleanSequence = createBooleanSequence();

    private Question() {
    }

    /**
     * Five true and five false entries, so after a shuffle the first element is true with
     * probability one half.
     */
    private static ArrayList<Boolean> createBooleanSequence() {
        ArrayList<Boolean> ret = new ArrayList<>();
        ret.add(true);
        ret.add(false);
        ret.add(true);
        ret.add(false);
        ret.add(true);
        ret.add(false);
        ret.add(true);
        ret.add(false);
        ret.add(true);
        ret.add(false);
        return ret;
    }

    /**
     * Any failed read, such as a column the cursor lacks, is caught and returns null, so callers
     * must skip null questions.
     */
    public static Question fromCursor(Cursor cursor) {
        try {
            Question q = new Question();
            q.questionId = cursor.getInt(cursor.getColumnIndex(DbSchema.Column.ID.toString()));
            q.questionText = XorCipher.decryptSingleLine(cursor.getString(cursor.getColumnIndex(DbSchema.Column.QUESTION.toString())));
            q.correctAnswer = cursor.getString(cursor.getColumnIndex(DbSchema.Column.ANSWER_CORRECT.toString()));
            q.wrongAnswer1 = cursor.getString(cursor.getColumnIndex(DbSchema.Column.ANSWER_WRONG_1.toString()));
            q.wrongAnswer2 = cursor.getString(cursor.getColumnIndex(DbSchema.Column.ANSWER_WRONG_2.toString()));
            q.wrongAnswer3 = cursor.getString(cursor.getColumnIndex(DbSchema.Column.ANSWER_WRONG_3.toString()));
            cursor.getInt(cursor.getColumnIndex(DbSchema.Column.DIFFICULTY.toString()));
            String image = cursor.getString(cursor.getColumnIndex(DbSchema.Column.IMAGE.toString()));
            if (!StringUtils.isEmpty(image)) {
                XorCipher.decryptSingleLine(image);
            }
            q.category = cursor.getInt(cursor.getColumnIndex(DbSchema.Column.CATEGORY.toString()));
            return q;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public ArrayList<String> getShuffledAnswers() {
        if (shuffledAnswers == null) {
            shuffledAnswers = new ArrayList<>();
            ArrayList<String> source = new ArrayList<>();
            source.add(correctAnswer);
            source.add(wrongAnswer1);
            source.add(wrongAnswer2);
            source.add(wrongAnswer3);

            int j = 0;
            Random r = new Random();
            r.setSeed(System.currentTimeMillis());
            int i;
            // Draws the remaining answers one at a time; e.g. [C, W1, W2, W3] with draws 2, 0, 1,
            // 0 gives [W2, C, W3, W1] and correctIndex 1.
            while (source.size() > 0) {
                i = r.nextInt(source.size());
                if (source.get(i).equalsIgnoreCase(correctAnswer)) {
                    correctIndex = j;
                }
                shuffledAnswers.add(source.get(i));
                source.remove(i);
                j++;
            }
            originalAnswers = (ArrayList<String>) shuffledAnswers.clone();
        }
        return shuffledAnswers;
    }

    /**
     * Rescans the shuffled list on each call and keeps the first case-insensitive match of the
     * correct answer.
     */
    public int getCorrectIndex (){
        for (int i = 0; i < getShuffledAnswers().size(); i++) {
            if (getShuffledAnswers().get(i).equalsIgnoreCase(correctAnswer)) {
                correctIndex = i;
                break;
            }
        }
        return correctIndex;
    }

    public ArrayList<String> getOriginalAnswers() {
        if (originalAnswers == null) {
            getShuffledAnswers();
        }
        return originalAnswers;
    }

    public String pickAnswer() {
        if (selectedIndex == -1) {
            // Shuffles the shared static list in place; only its first element is used.
            Collections.shuffle(booleanSequence);
            boolean positive = booleanSequence.get(0);
            int correct = getCorrectIndex();
            if (positive) {
                selectedIndex = correct;
            } else {
                Random r = new Random();
                // Retries until the index differs from the correct one, so each of the three wrong
                // answers is equally likely.
                do {
                    selectedIndex = r.nextInt(4);
                } while (selectedIndex == -1 || selectedIndex == correct);
            }
        }

        return getOriginalAnswers().get(selectedIndex);
    }

    /**
     * positive is the player's claim that the shown answer is correct; e.g. a wrong answer shown
     * and the player answering false gives false == false, so true.
     */
    public boolean checkAnswer(boolean positive){
        String answer = pickAnswer();
        boolean selectedCorrect = answer.equalsIgnoreCase(correctAnswer);
        return positive == selectedCorrect;
    }
}
