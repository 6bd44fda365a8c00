/*
 * Holds the video lesson data: a Unit owns a list of Lesson, and each Lesson owns a list of Video
 * sentences. Accessors store and return values as given, without checks or copies, so a list stays
 * the caller's own object and reads null until it is set. Video also carries per-sentence screen
 * state (selected, playing, recording, scored, recording path, score) next to its timing and text.
 * hasVideos and coverUrl are public fields with no accessors.
 */
package common.app.core.model;

import java.util.List;

/**
 * A unit of the video lessons: its lessons, each one video (subtitle is its file name, coverUrl
 * its address) with its timed sentences.
 */
public class Unit {
    /**
     * A public field with no accessor; it stays false until written directly.
     */
    public boolean hasVideos;
    /**
     * Defaults to 0 until setId is called.
     */
    private int id;
    private String title;
    private List<Lesson> lessons;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Lesson> getLessons() {
        return lessons;
    }

    public void setLessons(List<Lesson> lessons) {
        this.lessons = lessons;
    }

    public static class Lesson {
        public String coverUrl;
        /**
         * Has a setter but no getter in this class.
         */
        private int unitId;
        private String name;
        private String subtitle;
        private List<Video> videos;
        /**
         * No setter exists, so getAlternate returns null unless the field is assigned inside this
         * class, and callers need a null check.
         */
        private Alternate alternate;

        /** Another source of the lesson's video; no reply gives one. */
        public interface Alternate {
            void execute();
        }

        public void setUnitId(int unitId) {
            this.unitId = unitId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public List<Video> getVideos() {
            return videos;
        }

        public void setVideos(List<Video> videos) {
            this.videos = videos;
        }

        public Alternate getAlternate() {
            return alternate;
        }

        /**
         * A timed sentence of the video, from startTime to endTime (seconds): url holds its text
         * and caption its translation. The other members are the screen's state: the sentence
         * being played, the learner's recording of it and its score.
         */
        public static class Video {
            /**
             * Both times are seconds as double. A sentence from 3.5 to 6.0 lasts 2.5 seconds.
             */
            private double startTime;
            private double endTime;
            private String url;
            private String caption;
            /**
             * All four flags start false on a new Video.
             */
            private boolean selected;
            private boolean playing;
            private boolean recording;
            private boolean scored;
            private String audioPath;
            /**
             * Boxed, so null means not scored yet, which differs from 0. Unboxing a null getScore
             * result throws NullPointerException.
             */
            private Integer score;

            public double getStartTime() {
                return startTime;
            }

            public void setStartTime(double startTime) {
                this.startTime = startTime;
            }

            public double getEndTime() {
                return endTime;
            }

            public void setEndTime(double endTime) {
                this.endTime = endTime;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getCaption() {
                return caption;
            }

            public void setCaption(String caption) {
                this.caption = caption;
            }

            public boolean isSelected() {
                return selected;
            }

            public void setSelected(boolean selected) {
                this.selected = selected;
            }

            public boolean isPlaying() {
                return playing;
            }

            public void setPlaying(boolean playing) {
                this.playing = playing;
            }

            public boolean isRecording() {
                return recording;
            }

            public void setRecording(boolean recording) {
                this.recording = recording;
            }

            public boolean isScored() {
                return scored;
            }

            public void setScored(boolean scored) {
                this.scored = scored;
            }

            public String getAudioPath() {
                return audioPath;
            }

            public void setAudioPath(String audioPath) {
                this.audioPath = audioPath;
            }

            public Integer getScore() {
                return score;
            }

            /**
             * Takes an int that is autoboxed, so this setter can never put score back to null.
             */
            public void setScore(int score) {
                this.score = score;
            }
        }
    }
}
