/*
 * Plain data model for drag-fill word exercises: a bank holds groups, a group holds a title and
 * its exercises, and each exercise carries both its raw data and its answer state. The
 * word-exercise fragment reads question, answerInfo, imageNames, imageUrls and audioFileName,
 * writes the derived sentence and hint back in initData, then records userAnswer, answered and
 * revealed on the first tap. Because that state lives on the shared Exercise object, it survives
 * when the fragment's view is rebuilt.
 */
package app.core.main.dragfill;

import java.util.ArrayList;

/**
 * Root of the exercise data: a list of groups, each holding a title and its exercises.
 */
public class ExerciseBank {

    /**
     * Stays null until assigned; getGroups hands back this same list, not a copy.
     */
    public ArrayList<ExerciseGroup> groups;

    public static class ExerciseGroup {


        /**
         * Stays null until assigned; getExercises returns this same list, so changes made through
         * it reach the bank.
         */
        public ArrayList<Exercise> exercises;

        public String title;

        /**
         * One exercise. question holds "sentence^hint", and the fragment derives sentence and hint
         * from it. answerInfo holds "index^word" naming the correct choice.
         */
        public static class Exercise {


            /**
             * Must be non-null when the fragment's initData runs, since it is split on '^' without
             * a null check.
             */
            public String question;

            public String translation;
            public String prompt;
            public void setPrompt(String prompt) {
                this.prompt = prompt;
            }
            public String getPrompt() {
                return prompt;
            }
            /**
             * Derived by the fragment from the part of question before '^', with each "___" turned
             * into "_?_"; after a tap the displayed copy has "_?_" replaced by the answer word.
             */
            public String sentence;

            public String label;

            /**
             * Null or empty hides the play button and skips auto-play; otherwise the name is
             * appended to the media URL or to the cached path "<bookid>_<name>".
             */
            public String audioFileName;

            /**
             * Stays null when question has no '^', and the hint view is then left untouched.
             */
            public String hint;

            public String getTranslation() {
                return translation;
            }

            public void setTranslation(String translation) {
                this.translation = translation;
            }

            /**
             * Null or empty leaves the correct index at -1, so every pick counts as wrong.
             */
            public String answerInfo;


            public void setQuestion(String question) {
                this.question = question;
            }


            public String getQuestion() {
                return question;
            }


            public String getSentence() {
                return sentence;
            }

            public void setHint(String hint) {
                this.hint = hint;
            }
            public String getHint() {
                return hint;
            }
            public String getAudioFileName() {
                return audioFileName;
            }

            public void setAnwserInfo(String anwserInfo) {
            }

            public void setSentence(String sentence) {
                this.sentence = sentence;
            }


            public String getLabel() {
                return label;
            }


            /**
             * Once true, further choice taps are ignored.
             */
            public boolean answered;


            public void setUserAnswer(String userAnswer) {
                this.userAnswer = userAnswer;
            }

            /**
             * The chosen grid position as a decimal string; "-1" means no choice.
             */
            public String userAnswer;

            public String getAnswerInfo() {
                return answerInfo;
            }

            public void setAnswerInfo(String answerInfo) {
                this.answerInfo = answerInfo;
            }

            /**
             * Set to true only when the first tap hits the answer index, and to false on a wrong
             * tap.
             */
            public boolean revealed;
            public String options;
            public void setImageNames(String imageNames) {
                this.imageNames = imageNames;
            }

            public String getImageNames() {
                return imageNames;
            }

            /**
             * Image names separated by line breaks, one per choice, in the same order as
             * imageUrls.
             */
            public String imageNames;
            /**
             * Proxy base URLs separated by "\r\n"; entry i is paired with entry i of imageNames
             * when an image is fetched through the proxy.
             */
            public String imageUrls;
            public boolean isRevealed() {
                return revealed;
            }

            public void setAnswered(boolean answered) {
                this.answered = answered;
            }


            public boolean isAnswered() {
                return answered;
            }

            public void setOptions(String options) {
                this.options = options;
            }


            public void setRevealed(boolean revealed) {
                this.revealed = revealed;
            }


            public String getUserAnswer() {
                return userAnswer;
            }

            public String getOptions() {
                return options;
            }


            public void setAudioFileName(String audioFileName) {
                this.audioFileName = audioFileName;
            }

            /**
             * Proxy base URL; "&filename=<audio name>" is appended to it when no cached audio file
             * exists.
             */
            public String proxyBaseUrl;

            public void setImageUrl(String imageUrl) {
            }

            public void setProxyBaseUrl(String proxyBaseUrl) {
            }
            public void setExtra(String e) {
            }
            public void setRemark(String remark) {
            }
            public void setType(String type) {
            }
            public void setLabel(String label) {
                this.label = label;
            }
        }

        /**
         * Returns the live list; null if it was never set.
         */
        public ArrayList<Exercise> getExercises() {
            return exercises;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * Returns the live list; null if it was never set.
     */
    public ArrayList<ExerciseGroup> getGroups() {
        return groups;
    }
}
