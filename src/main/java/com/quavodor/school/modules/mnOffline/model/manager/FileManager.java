/*
 * Builds every path of the stored offline content and reads small text files from it. All paths
 * start at a fixed folder on external storage and pass through one board/grade folder that must
 * already exist; when it does not, the path builders return null, and callers must check for null
 * before opening a file. getUserId and getDataVersion choose that folder from the current profile,
 * read a file in it with readFile, and fall back to null or 1. One shared instance is created
 * lazily by getInstance.
 */
package com.quavodor.school.modules.mnOffline.model.manager;

import android.os.Environment;

import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Where the offline product keeps its content on the device: one folder per board and grade
 * ("qv_board_{board}_grade_{grade}") under the offline root on external storage, each holding the
 * activation key, a data version and the JSON files of subjects, chapters and tests.
 */
public class FileManager {

    private static final String TAG = "FileManager";
    private static final String ROOT_DIR_NAME = ".quavodor_offline";
    /**
     * volatile ensures that a thread which sees a non-null instance in getInstance also sees it
     * fully built.
     */
    private static volatile FileManager instance;

    /** Folder of the offline test database (OfflineORMDatabaseHelper). */
    public static String testOfflineDbPath = new File(Environment.getExternalStorageDirectory(), ROOT_DIR_NAME).getPath();

    /**
     * Names of the files kept inside each board/grade folder.
     */
    public interface FileType {
        String PRODUCT_ACTIVATION_KEY_FILE = "activation.key";
        String DATA_VERSION_FILE = "data_version.txt";
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from creating two instances.
     */
    public static FileManager getInstance() {
        if (instance == null) {
            synchronized (FileManager.class) {
                if (instance == null) {
                    instance = new FileManager();
                }
            }
        }
        return instance;
    }

    /**
     * A new File is built on each call, so the path follows the current external storage directory
     * rather than one cached earlier.
     */
    public File getRootDir() {
        return new File(Environment.getExternalStorageDirectory(), ROOT_DIR_NAME);
    }

    /** The board/grade folder, or null when no content of that board and grade is stored. */
    public String getBoardGradeDirPath(int boardId, int gradeId) {
        File dir = new File(getRootDir(), "qv_board_" + boardId + "_grade_" + gradeId);
        // isDirectory is false both for a missing path and for a plain file with that name, so
        // either case gives null.
        return dir.isDirectory() ? dir.getPath() : null;
    }

    /** The user md5 of the activation key stored for the profile's board and grade, or null. */
    public String getUserId() {
        NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
        if (profile == null) {
            return null;
        }
        String dir = getBoardGradeDirPath(profile.getBoardId(), profile.getGradeId());
        if (dir == null) {
            return null;
        }
        File keyFile = new File(dir, FileType.PRODUCT_ACTIVATION_KEY_FILE);
        if (!keyFile.exists()) {
            return null;
        }
        // readFile ends each line with a newline, so newlines are removed and the text is trimmed
        // before the first 32 characters are checked. An unreadable file reads as "", which also
        // ends as null.
        String md5 = extractUserMd5(readFile(keyFile.getPath()).replace("\n", "").trim());
        return md5.isEmpty() ? null : md5;
    }

    /**
     * An activation key starts with the md5 of the user it was issued to (32 hex digits); the
     * rest of the key is not read here. Anything else gives "".
     */
    public String extractUserMd5(String key) {
        // The length check comes first so that substring cannot throw on a key shorter than 32
        // characters. For a 40-character key whose first 32 characters are hex digits, the result
        // is those 32 in lower case; a 31-character key, or a 'g' among the first 32, gives "".
        if (key != null && key.length() >= 32 && key.substring(0, 32).matches("[0-9a-fA-F]{32}")) {
            return key.substring(0, 32).toLowerCase();
        }
        return "";
    }

    /** The file's text, or "" when it can't be read. */
    public String readFile(String path) {
        StringBuilder text = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line endings, so each one is added back as '\n'; a file with no
                // final newline still reads back ending in one.
                text.append(line).append('\n');
            }
        } catch (IOException e) {
            // The error is logged, not rethrown, and any lines read before the failure are still
            // returned.
            MLog.e(TAG, "readFile " + path + " : " + e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        return text.toString();
    }

    /**
     * Version of the stored data format of the profile's board and grade: 1 (the first format)
     * unless the folder says otherwise.
     */
    public int getDataVersion() {
        NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
        String dir = profile == null ? null : getBoardGradeDirPath(profile.getBoardId(), profile.getGradeId());
        if (dir != null) {
            File file = new File(dir, FileType.DATA_VERSION_FILE);
            if (file.exists()) {
                try {
                    // The text is trimmed so the newline that readFile appends does not break
                    // parsing: a file holding 2 gives 2.
                    return Integer.parseInt(readFile(file.getPath()).trim());
                } catch (NumberFormatException e) {
                    // An empty or non-numeric file is logged and falls through to the default of
                    // 1.
                    MLog.e(TAG, "data version " + e.getMessage());
                }
            }
        }
        return 1;
    }

    /** Empties the temporary folders that stored content is unpacked into. */
    public void clearFolder() {
        deleteChildren(new File(OfflineManager.getInstance().getTempDir()));
        deleteChildren(new File(OfflineManager.getInstance().getTempPdfDir()));
    }

    private void deleteChildren(File dir) {
        File[] files = dir.listFiles();
        // listFiles returns null for a missing folder or one that cannot be listed, and then there
        // is nothing to delete.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // A folder's contents are deleted first because File.delete fails on a non-empty
            // directory.
            if (file.isDirectory()) {
                deleteChildren(file);
            }
            if (!file.delete()) {
                MLog.e(TAG, "could not delete " + file.getPath());
            }
        }
    }

    /**
     * Joins the parts under the board/grade folder with the platform separator. For example, board
     * 1, grade 10 and the parts "course" and "own.json" give the offline root followed by
     * qv_board_1_grade_10/course/own.json. Returns null when that folder is missing, and every
     * getter below passes that null on.
     */
    private String path(int boardId, int gradeId, String... parts) {
        String dir = getBoardGradeDirPath(boardId, gradeId);
        if (dir == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(dir);
        for (String part : parts) {
            builder.append(File.separator).append(part);
        }
        return builder.toString();
    }

    /**
     * Adds the variant markers in a fixed order: timed and numbered gives "_timed_numbered.json",
     * timed only gives "_timed.json", and neither gives just ".json".
     */
    private static String suffix(boolean hasTiming, boolean addOptionNumber) {
        return (hasTiming ? "_timed" : "") + (addOptionNumber ? "_numbered" : "") + ".json";
    }

    public String getListingJsonFilePath(int boardId, int gradeId) {
        return path(boardId, gradeId, "listing.json");
    }

    /** courseId -1 is the board and grade's own course. */
    public String getCourseJsonFilePath(int boardId, int gradeId, int courseId) {
        // courseId 42 gives course/42.json, and -1 gives course/own.json.
        return path(boardId, gradeId, "course", (courseId == -1 ? "own" : "" + courseId) + ".json");
    }

    public String getNcertSolutionJsonFilePath(int boardId, int gradeId, int subjectId, int textbookId, int chapterId) {
        // Chapter files sit three folders deep, one folder each for the subject, textbook and
        // chapter ids, for example 3/12/45/solutions.json.
        return path(boardId, gradeId, "" + subjectId, "" + textbookId, "" + chapterId, "solutions.json");
    }

    public String getTestListingJsonFilePath(int boardId, int gradeId, int subjectId, int textbookId, int chapterId) {
        return path(boardId, gradeId, "" + subjectId, "" + textbookId, "" + chapterId, "tests.json");
    }

    public String getStudyMaterialJsonFilePath(int boardId, int gradeId, int subjectId, int textbookId, int chapterId, int sloId) {
        return path(boardId, gradeId, "" + subjectId, "" + textbookId, "" + chapterId, "study_material_" + sloId + ".json");
    }

    public String getStudyMaterialTopicTestJsonFilePath(int boardId, int gradeId, int subjectId, int textbookId, int chapterId, int topicId) {
        return path(boardId, gradeId, "" + subjectId, "" + textbookId, "" + chapterId, "topic_test_" + topicId + ".json");
    }

    public String getStudyMaterialVideoJsonFilePath(int boardId, int gradeId, int subjectId, int textbookId, int chapterId, int topicId) {
        return path(boardId, gradeId, "" + subjectId, "" + textbookId, "" + chapterId, "videos_" + topicId + ".json");
    }

    public String getRevisionNotesJsonFilePath(int boardId, int gradeId, int subjectId, int textbookId, int chapterId) {
        return path(boardId, gradeId, "" + subjectId, "" + textbookId, "" + chapterId, "revision_notes.json");
    }

    public String getChapterTestQuestionsJsonFilePath(int boardId, int gradeId, int subjectId, int textbookId, int chapterId,
                                                      int testId, boolean hasTiming, boolean addOptionNumber) {
        // With testId 7, timed and not numbered, the file is test_7_timed.json in the chapter
        // folder.
        return path(boardId, gradeId, "" + subjectId, "" + textbookId, "" + chapterId, "test_" + testId + suffix(hasTiming, addOptionNumber));
    }

    public String getSampleTestListingJsonFilePath(int boardId, int gradeId, int subjectId) {
        // Sample tests and board papers are kept per subject only, directly in the subject folder,
        // with no textbook or chapter level.
        return path(boardId, gradeId, "" + subjectId, "sample_tests.json");
    }

    public String getTestSampleQuestionsJsonFilePath(int boardId, int gradeId, int subjectId, int testId,
                                                     boolean hasTiming, boolean addOptionNumber) {
        return path(boardId, gradeId, "" + subjectId, "sample_test_" + testId + suffix(hasTiming, addOptionNumber));
    }

    public String getBoadPaperListingJsonFilePath(int boardId, int gradeId, int subjectId) {
        return path(boardId, gradeId, "" + subjectId, "board_papers.json");
    }

    public String getBoadPaperDataJsonFilePath(int boardId, int gradeId, int subjectId, int testId) {
        return path(boardId, gradeId, "" + subjectId, "board_paper_" + testId + ".json");
    }

    /** feature is the test-prep feature code, e.g. "3" or "5". */
    public String getTestPrepTestListingJsonFilePath(int boardId, int gradeId, String feature) {
        // Commas in the feature become underscores, so "3,5" names tests_3_5.json; a null feature
        // throws NullPointerException here, before the folder is checked.
        return path(boardId, gradeId, "test_prep", "tests_" + feature.replace(",", "_") + ".json");
    }

    public String getTestPrepTestSampleQuestionsJsonFilePath(int boardId, int gradeId, int testId,
                                                             boolean hasTiming, boolean addOptionNumber) {
        return path(boardId, gradeId, "test_prep", "sample_" + testId + suffix(hasTiming, addOptionNumber));
    }

    public String getTestPrepTestsolvedPapersJsonFilePath(int boardId, int gradeId, int testId,
                                                          boolean hasTiming, boolean addOptionNumber) {
        return path(boardId, gradeId, "test_prep", "solved_" + testId + suffix(hasTiming, addOptionNumber));
    }
}
