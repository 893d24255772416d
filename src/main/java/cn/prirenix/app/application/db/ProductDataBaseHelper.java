/*
 * Keeps one product's question bank in its own SQLite file, along with the user's collected and
 * noted questions, wrong-answer counts and exam history. Reads run a SQL query and turn each row
 * into a QuestionData. createQuestions then builds Question objects: rows with EXERCISES_PID -1
 * become top-level questions, and the others are attached to their parent RootQuestion. Collect,
 * note and wrong methods change the in-memory Question and its table row together. The import path
 * moveAlternativeToExercises derives option lists and writes rows through insertQuestions. Methods
 * that take a SQLiteDatabase leave it open; the others open and close their own.
 */
package cn.prirenix.app.application.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import cn.prirenix.app.application.model.ExamData;
import cn.prirenix.app.application.model.ExamHistoryData;
import cn.prirenix.app.application.model.Product;
import cn.prirenix.app.application.question.AlternativeQuestion;
import cn.prirenix.app.application.question.Answer;
import cn.prirenix.app.application.question.ChoiceQuestion;
import cn.prirenix.app.application.question.ENoteType;
import cn.prirenix.app.application.question.EQuestionStyle;
import cn.prirenix.app.application.question.EQuestionType;
import cn.prirenix.app.application.question.Question;
import cn.prirenix.app.application.question.QuestionAnalytical;
import cn.prirenix.app.application.question.RootQuestion;
import cn.prirenix.app.application.question.SubjectiveQuestion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import lib.custom.db.DataBaseStatement;
import lib.custom.db.ResultSet;

/**
 * 产品数据库
 *
 */
public class ProductDataBaseHelper extends SQLiteOpenHelper {
    /**
     * The product this database belongs to: its id names the file, and isValid() decides whether
     * query results are cut to five top-level questions.
     */
    private Product _product;

    public Product getSubject() {
        return _product;
    }

    /**
     * Version handed to SQLiteOpenHelper; onUpgrade acts only on the step from 4 to 5.
     */
    private static final int SQLITE_VERSION = 5;

    /**
     * onCreate creates only the collect/note, wrong and history tables; the other names refer to
     * tables this class reads or fills but does not create.
     */
    public static final String TYKW_EXERCISES = "TYKW_EXERCISES";
    public static final String TYKW_QUESTION = "TYKW_QUESTION";
    public static final String TYKW_CHAPTER = "TYKW_CHAPTER";
    public static final String TYKW_EXAM_TYPE = "TYKW_EXAM_TYPE";
    public static final String COLLECT_NOTE_TABLE = "COLLECT_NOTE";
    public static final String TYKW_GUIDE = "TYKW_GUIDE";
    public static final String EXAM_WRONG_TABLE = "EXAM_WRONG";
    public static final String TYKW_CHILD_SUBJECT = "TYKW_CHILD_SUBJECT";

    public static final String TYKW_EXAM_CONFIG = "TYKW_EXAM_CONFIG";
    public static final String EXAM_HISTORY_TABLE = "EXAM_HISTORY";

    /**
     * Optional receiver of progress values; onCreate reports 0 through it, and without a listener
     * setProgress does nothing.
     */
    private IProgress _listener = null;

    public interface IProgress {
        public void onProgressChanged(int progress);
    }

    public ProductDataBaseHelper(Context context, Product product) {
        this(context, product, null);
    }

    /**
     * The database file is named "<product.id>.sqlite", so product id 12 gives "12.sqlite";
     * product must not be null because its id is read before anything else.
     */
    public ProductDataBaseHelper(Context context, Product product, IProgress listener) {
        super(context, product.id + ".sqlite", null, SQLITE_VERSION);
        this._product = product;
        _listener = listener;
    }

    public void setProgress(int progress) {
        if (_listener != null) {
            _listener.onProgressChanged(progress);
        }
    }

    /**
     * A HISTORY_ID of 0 does nothing, since AUTOINCREMENT ids start at 1 and 0 can never match a
     * stored row.
     */
    public void removeExamHistoryData(ExamHistoryData historyData) {
        if (historyData.HISTORY_ID != 0) {
            SQLiteDatabase db = null;
            try {
                db = this.getWritableDatabase();
                db.execSQL("DELETE FROM " + EXAM_HISTORY_TABLE + " WHERE HISTORY_ID = " + historyData.HISTORY_ID);

            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
    }

    /**
     * Only a question in state None or UnKnow is collected, becoming Like with a row keyed by
     * EXERCISES_ID; a Like or Note question is left as it is, so an existing note is not replaced.
     */
    public void collectQuestion(Question question) {
        if (question == null) {
            return;
        }
        switch (question.noteType) {
            case None:
            case UnKnow:
                SQLiteDatabase db = null;
                try {
                    db = this.getWritableDatabase();
                    // The state is changed before the insert because the row stores its raw value
                    // in COLLECT_TYPE.
                    question.noteType = ENoteType.Like;
                    db.execSQL("INSERT OR REPLACE INTO " + COLLECT_NOTE_TABLE +
                            "(EXERCISES_ID,CHAPTER_ID,QUESTION_TYPE,COLLECT_TYPE,CREATE_TIME) values(" +
                            question.exerciseID + ", " + question.chapterID + "," + question.type.rawValue() +
                            "," + question.noteType.rawValue() +
                            "," + System.currentTimeMillis() + ")");
                } finally {
                    if (db != null) {
                        db.close();
                    }
                }
                break;
        }
    }

    /**
     * A Like or Note question goes back to None and its whole row is deleted, so any note text
     * goes with it.
     */
    public void disCollectQuestion(Question question) {
        if (question == null) {
            return;
        }
        switch (question.noteType) {
            case Like:
            case Note:
                SQLiteDatabase db = null;
                try {
                    db = this.getWritableDatabase();
                    question.noteType = ENoteType.None;
                    db.execSQL("DELETE FROM " + COLLECT_NOTE_TABLE + " WHERE EXERCISES_ID = " + question.exerciseID);

                } finally {
                    if (db != null) {
                        db.close();
                    }

                }
                break;
        }
    }

    /**
     * The in-memory counters are cleared first so the Question matches the table once its row is
     * deleted.
     */
    public void removeQuestionFromWrong(Question question) {
        question.wrongTimes = 0;
        question.wrongLastTime = 0;

        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            db.execSQL("DELETE FROM " + EXAM_WRONG_TABLE + " WHERE EXERCISES_ID = " + question.exerciseID);

        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Both branches leave the question in state Note. A Like or Note question already has a row
     * and is updated; a None or UnKnow one gets a new row. The note text is bound as a parameter
     * rather than concatenated.
     */
    public void noteQuestion(Question question) {
        if (question == null) {
            return;
        }
        SQLiteDatabase db = null;
        switch (question.noteType) {
            case Note:
            case Like:
                try {
                    db = this.getWritableDatabase();
                    question.noteType = ENoteType.Note;
                    // Only the note and the type change, so CHAPTER_ID, QUESTION_TYPE and
                    // CREATE_TIME keep the values written when the question was collected.
                    db.execSQL("UPDATE " + COLLECT_NOTE_TABLE +
                            " SET NOTE_CONTENT = ?" +
                            ", COLLECT_TYPE = " + question.noteType.rawValue() +
                            " WHERE EXERCISES_ID = " + question.exerciseID, new Object[]{question.note});
                } finally {
                    if (db != null) {
                        db.close();
                    }
                }
                break;
            case UnKnow:
            case None:
                try {
                    db = this.getWritableDatabase();
                    question.noteType = ENoteType.Note;
                    db.execSQL("INSERT OR REPLACE INTO " + COLLECT_NOTE_TABLE +
                            "(EXERCISES_ID,CHAPTER_ID,QUESTION_TYPE,NOTE_CONTENT,COLLECT_TYPE,CREATE_TIME) values(" +
                            question.exerciseID + ", " + question.chapterID + "," +
                            question.type.rawValue() + ",?" +
                            "," + question.noteType.rawValue() +
                            "," + System.currentTimeMillis() + ")", new Object[]{question.note});
                } finally {
                    if (db != null) {
                        db.close();
                    }
                }
                break;
        }
    }

    /**
     * Only a Note question changes: it drops back to Like, clearing NOTE_CONTENT but keeping the
     * collect row; any other state is left alone.
     */
    public void disNoteQuestion(Question question) {
        SQLiteDatabase db = null;
        switch (question.noteType) {
            case Note:
                try {
                    db = this.getWritableDatabase();
                    question.noteType = ENoteType.Like;
                    db.execSQL("UPDATE " + COLLECT_NOTE_TABLE +
                            " SET NOTE_CONTENT = Null, COLLECT_TYPE = " + question.noteType.rawValue() +
                            " WHERE EXERCISES_ID = " + question.exerciseID);

                } finally {
                    if (db != null) {
                        db.close();
                    }

                }
                break;
        }
    }

    /**
     * EXERCISES_ID is the primary key, so each question has at most one collect/note row, and
     * INSERT OR REPLACE overwrites it.
     */
    private void createCollectNoteTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " +
                COLLECT_NOTE_TABLE +
                "(EXERCISES_ID INTEGER PRIMARY KEY," +
                " CHAPTER_ID INTEGER," +
                " NOTE_CONTENT TEXT," +
                " QUESTION_TYPE INTEGER," +
                " COLLECT_TYPE INTEGER," +
                " CREATE_TIME TIMESTAMP)");
    }

    /**
     * One row per question, keyed by EXERCISES_ID, which lets insertWrongQuestions update counts
     * with INSERT OR REPLACE.
     */
    private void createWrongTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " +
                EXAM_WRONG_TABLE +
                "(EXERCISES_ID INTEGER PRIMARY KEY," +
                " CHAPTER_ID INTEGER," +
                " QUESTION_TYPE INTEGER," +
                " WRONG_TIMES INTEGER," +
                " WRONG_LAST_TIME TIMESTAMP)");
    }

    /**
     * HISTORY_ID is the AUTOINCREMENT key that removeExamHistoryData deletes by.
     */
    public void createExamHistory(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + EXAM_HISTORY_TABLE + "(HISTORY_ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                " EXAM_TYPE_ID INTEGER," +
                " CHILD_VALUE INTEGER," +
                " HISTORY_SCORE INTEGER," +
                " HISTORY_TIME TIMESTAMP)");
    }

    /**
     * Runs when the file does not yet exist; each table creation uses IF NOT EXISTS.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        setProgress(0);
        createCollectNoteTable(db);
        createWrongTable(db);
        createExamHistory(db);
    }

    /**
     * Only the 4 to 5 step creates tables; any other pair of versions, for example 3 to 5, leaves
     * the file unchanged. IF NOT EXISTS lets the step run on a file that already has some of the
     * tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 4 && newVersion == 5) {
            createCollectNoteTable(db);
            createWrongTable(db);
            createExamHistory(db);
        }
    }

    /**
     * Flat form of one exercise row, filled when reading TYKW_EXERCISES and when importing in
     * moveAlternativeToExercises. EXERCISES_PID -1 marks a top-level question.
     */
    public static class QuestionData {
        public long WRONG_TIMES = 0;
        public long WRONG_LAST_TIME = 0;
        public String NOTE_CONTENT = null;
        public ENoteType COLLECT_TYPE = ENoteType.UnKnow;
        public long CREATE_TIME = 0;
        public long EXERCISES_ID = 0;
        public long EXERCISES_PID = -1;
        public long TOP_ID = -1;
        public long CHAPTER_ID = 0;
        public long QUESTION_ID = 0;
        public long QUESTION_CODE = 0;
        public long VERSION = 0;
        public long CORRECT_ANSWER = 0;
        public EQuestionType QUESTION_TYPE = EQuestionType.UnKnow;
        public String ANALYTICAL = null;
        public String CONTENT = null;
        public String ANSWER = null;
        public boolean EFFECTIVE = true;

        public String getAnalytical() {
            // Placeholder texts such as "null" or "略", with or without a leading "&nbsp;", are
            // stored as no analysis, as is a missing one.
            if (ANALYTICAL == null) return null;
            // Trimming first keeps surrounding whitespace from hiding a placeholder, and the text
            // returned is the trimmed form.
            String analytical = ANALYTICAL.trim();
            if (analytical.equalsIgnoreCase("null")
                    || analytical.equalsIgnoreCase("&nbsp;null")
                    || analytical.equalsIgnoreCase("略")
                    || analytical.equalsIgnoreCase("&nbsp;略")) analytical = null;
            return analytical;
        }

        /**
         * Follows parent links up to the row whose EXERCISES_PID is -1. With rows 10 (PID -1), 11
         * (PID 10) and 12 (PID 11), asking for 12 goes 12→11→10 and returns 10; if a parent is not
         * in the list, the result is -1.
         */
        public long getTopID(List<QuestionData> allQuestions) {
            return EXERCISES_PID == -1 ? EXERCISES_ID : getTopID(allQuestions, this);
        }

        private static long getTopID(List<QuestionData> allQuestions, QuestionData question) {
            long result = -1;
            if (question.EXERCISES_PID == -1) {
                result = question.EXERCISES_ID;
            } else {
                for (QuestionData q : allQuestions) {
                    if (q.EXERCISES_ID == question.EXERCISES_PID) {
                        result = getTopID(allQuestions, q);
                        break;
                    }
                }
            }
            return result;
        }

        /**
         * Filled only by moveAlternativeToExercises; when null, getAnswerString returns null and
         * CORRECT_ANSWER keeps its earlier value.
         */
        public List<AnswerData> answers = null;

        /**
         * Sorts the options by code, sets bit i of CORRECT_ANSWER for each right option at sorted
         * position i, and joins code plus text with the separator. With options A, B and C where B
         * is right, and each text equal to its letter, the result is CORRECT_ANSWER 2 and ANSWER
         * "AA-=~=-=~=-BB-=~=-=~=-CC".
         */
        public String getAnswerString() {
            if (answers == null) return null;
            Collections.sort(answers, new Comparator<AnswerData>() {
                @Override
                public int compare(AnswerData lhs, AnswerData rhs) {
                    return lhs.code - rhs.code;
                }

                @Override
                public boolean equals(Object o) {
                    return false;
                }
            });
            StringBuilder buffer = new StringBuilder();
            // Reset because on import this field held the option count from ANSWER_COUNT; from
            // here on it holds the bitmask of right options.
            CORRECT_ANSWER = 0;
            for (int i = 0; i < answers.size(); i++) {
                AnswerData answer = answers.get(i);
                // 2^i is bit i, so the third option being right adds 4.
                if (answer.isRight) CORRECT_ANSWER |= (long) Math.pow(2d, i);
                if (buffer.length() > 0) buffer.append("-=~=-=~=-");
                // Uses the same separator that getQuestionWithData splits ANSWER on when it
                // rebuilds the options.
                buffer.append((char) answer.code).append(answer.text);
            }
            ANSWER = new String(buffer);
            return ANSWER;
        }
    }

    /**
     * code holds a character code, 'A' by default; moveAlternativeToExercises may set digit codes
     * from '1' instead.
     */
    public static class AnswerData {
        public int code = 'A';
        public boolean isRight = false;
        public String text = null;

        /**
         * Turns the code into a one-character string, for example 66 gives "B".
         */
        public String getTextFromCode() {
            StringBuffer buffer = new StringBuffer();
            buffer.append((char) code);
            return new String(buffer);
        }
    }

    /**
     * Source row for TYKW_QUESTION, written by insertDescriptions and read back as a question's
     * description title and content.
     */
    public static class Description {
        public EQuestionType QUESTION_TYPE = EQuestionType.UnKnow;
        public long QUESTION_ID = 0;
        public String QUESTION_TITLE = null;
        public String QUESTION_CONTENT = null;

        /**
         * The title is the text before the first ":", or before the full-width "：" if there is no
         * ASCII colon, and is also stored in QUESTION_TITLE. "Part one: read" gives "Part one". A
         * colon at index 0, or none at all, returns the whole content.
         */
        public String getTitle() {
            String result = null;
            if (QUESTION_CONTENT == null) return result;
            int startIndex = QUESTION_CONTENT.indexOf(":");
            if (startIndex == -1) startIndex = QUESTION_CONTENT.indexOf("：");
            if (startIndex > 0) {
                QUESTION_TITLE = QUESTION_CONTENT.substring(0, startIndex);
                result = QUESTION_TITLE;
            } else {
                result = QUESTION_CONTENT;
            }
            return result;
        }
    }

    /**
     * Joining on TOP_ID returns every row of a collected top-level question, sub-questions
     * included, and brings in the note columns that getQuestionsWithSQL reads when they are
     * present.
     */
    public List<Question> getQuestionsWithNote() {
        return getQuestionsWithSQL("SELECT * FROM " + COLLECT_NOTE_TABLE + " n, " + TYKW_EXERCISES + " e " +
                "WHERE n.EXERCISES_ID = e.TOP_ID");
    }

    /**
     * Same join on TOP_ID, with the wrong table's WRONG_TIMES and WRONG_LAST_TIME columns, limited
     * to one chapter.
     */
    public List<Question> getQuestionsWithWrong(long chapterID) {
        return getQuestionsWithSQL("SELECT * FROM " + EXAM_WRONG_TABLE + " w, " + TYKW_EXERCISES + " e " +
                "WHERE w.EXERCISES_ID = e.TOP_ID AND e.CHAPTER_ID = " + chapterID);
    }

    /**
     * The query has no note columns; getSortQuestionsWithSQL adds the collect state afterwards and
     * orders by QUESTION_CODE.
     */
    public List<Question> getQuestionsWithChapterID(long chapterID) {
        return getSortQuestionsWithSQL("SELECT * FROM " + TYKW_EXERCISES + " WHERE CHAPTER_ID = " + chapterID);
    }

    /**
     * Picks up to EXAM_NUMBER random top-level exercises of the exam's type and QUESTION_ID, taken
     * from chapters whose CHILD_VALUE is 0 or shares a bit with childValue. It then loads those
     * exercises with all their sub-rows through TOP_ID. With childValue 6 (binary 110), a chapter
     * with value 2 matches, one with value 1 does not, and 0 always matches.
     */
    public List<Question> getQuestionsWithExam(SQLiteDatabase db, ExamData exam, long childValue) {

        String examSQL = "SELECT * FROM " + TYKW_EXERCISES + " WHERE TOP_ID in" +
                "(SELECT EXERCISES_ID FROM " + TYKW_EXERCISES +
                " WHERE CHAPTER_ID in(SELECT CHAPTER_ID FROM " + TYKW_CHAPTER + " WHERE CHILD_VALUE = 0 OR CHILD_VALUE & " + childValue + " > 0)" +
                " AND QUESTION_ID = " + exam.QUESTION_ID + " AND QUESTION_TYPE = " + exam.QUESTION_TYPE +
                " AND EXERCISES_PID = -1 ORDER BY RANDOM() LIMIT " + exam.EXAM_NUMBER + ")";

        List<Question> questions = getQuestionsWithSQL(db, examSQL);
        // If nothing matches the QUESTION_ID filter, the same query is run again without it, so
        // any top-level question of that type can fill the exam.
        if (questions.size() == 0) {
            examSQL = "SELECT * FROM " + TYKW_EXERCISES + " WHERE TOP_ID in" +
                    "(SELECT EXERCISES_ID FROM " + TYKW_EXERCISES +
                    " WHERE CHAPTER_ID in(SELECT CHAPTER_ID FROM " + TYKW_CHAPTER + " WHERE CHILD_VALUE = 0 OR CHILD_VALUE & " + childValue + " > 0)" +
                    " AND QUESTION_TYPE = " + exam.QUESTION_TYPE +
                    " AND EXERCISES_PID = -1 ORDER BY RANDOM() LIMIT " + exam.EXAM_NUMBER + ")";
            questions = getQuestionsWithSQL(db, examSQL);
        }
        return questions;
    }

    /**
     * Reads the required exercise columns from every row. Note and wrong columns are read only
     * when the query's join supplies them; getColumnIndex returns -1 otherwise and the defaults
     * stay. It then builds the question tree and copies descriptions from TYKW_QUESTION. The db is
     * left open for the caller.
     */
    public List<Question> getQuestionsWithSQL(SQLiteDatabase db, String sql) {
        List<QuestionData> datas = new ArrayList<QuestionData>();
        Cursor cursor = new ResultSet(db.rawQuery(sql, null));
        while (cursor.moveToNext()) {
            QuestionData data = new QuestionData();
            data.QUESTION_TYPE = EQuestionType.fromRawValue(cursor.getInt(cursor.getColumnIndex("QUESTION_TYPE")));

            data.EXERCISES_ID = cursor.getLong(cursor.getColumnIndex("EXERCISES_ID"));
            data.EXERCISES_PID = cursor.getLong(cursor.getColumnIndex("EXERCISES_PID"));
            data.TOP_ID = cursor.getLong(cursor.getColumnIndex("TOP_ID"));
            data.QUESTION_ID = cursor.getLong(cursor.getColumnIndex("QUESTION_ID"));
            data.QUESTION_CODE = cursor.getLong(cursor.getColumnIndex("QUESTION_CODE"));
            data.CORRECT_ANSWER = cursor.getLong(cursor.getColumnIndex("CORRECT_ANSWER"));
            data.CHAPTER_ID = cursor.getLong(cursor.getColumnIndex("CHAPTER_ID"));
            data.VERSION = cursor.getLong(cursor.getColumnIndex("VERSION"));
            // EFFECTIVE is stored as an integer, and any positive value counts as true.
            data.EFFECTIVE = cursor.getLong(cursor.getColumnIndex("EFFECTIVE")) > 0;
            data.ANSWER = cursor.getString(cursor.getColumnIndex("ANSWER"));
            data.CONTENT = cursor.getString(cursor.getColumnIndex("CONTENT"));
            data.ANALYTICAL = cursor.getString(cursor.getColumnIndex("ANALYTICAL"));

            int columnIndex = cursor.getColumnIndex("NOTE_CONTENT");
            if (columnIndex >= 0) data.NOTE_CONTENT = cursor.getString(columnIndex);
            columnIndex = cursor.getColumnIndex("COLLECT_TYPE");
            if (columnIndex >= 0) data.COLLECT_TYPE = ENoteType.fromRawValue(cursor.getInt(columnIndex));
            columnIndex = cursor.getColumnIndex("CREATE_TIME");
            if (columnIndex >= 0) data.CREATE_TIME = cursor.getLong(columnIndex);
            columnIndex = cursor.getColumnIndex("WRONG_TIMES");
            if (columnIndex >= 0) data.WRONG_TIMES = cursor.getInt(columnIndex);
            columnIndex = cursor.getColumnIndex("WRONG_LAST_TIME");
            if (columnIndex >= 0) data.WRONG_LAST_TIME = cursor.getLong(columnIndex);

            datas.add(data);
        }
        cursor.close();
        List<Question> questions;
        // Both branches build the same tree; for a product that is not valid, only the first five
        // top-level questions are kept, each still carrying its attached sub-questions.
        if (_product.isValid()) {
            questions = createQuestions(datas);
        } else {
            questions = createQuestions(datas);
            questions = questions.subList(0, (questions.size() > 5 ? 5 : questions.size()));
        }
        // Every TYKW_QUESTION row is scanned and matched by questionID against the top-level list
        // only; sub-questions inside a RootQuestion are not given descriptions here.
        Cursor qcursor = new ResultSet(db.rawQuery("SELECT * FROM " + TYKW_QUESTION, null));
        while (qcursor.moveToNext()) {
            long id = qcursor.getLong(qcursor.getColumnIndex("QUESTION_ID"));
            System.out.printf("id==========" + id);
            String qContent = qcursor.getString(qcursor.getColumnIndex("QUESTION_CONTENT"));
            String qTitle = qcursor.getString(qcursor.getColumnIndex("QUESTION_TITLE"));
            EQuestionType qType = EQuestionType.fromRawValue(qcursor.getInt(qcursor.getColumnIndex("QUESTION_TYPE")));
            // A missing content or title falls back to the question type's toString().
            if (qContent == null) {
                qContent = qType.toString();
            }
            if (qTitle == null) {
                qTitle = qType.toString();
            }

            for (Question question : questions) {
                System.out.printf("question.questionID==========" + question.questionID);
                if (question.questionID == id) {
                    question.descriptionContent = qContent;
                    question.descriptionTitle = qTitle;
                }
            }
        }
        qcursor.close();
        return questions;
    }

    /**
     * After loading, the collect table is read in full and its note, time and state are applied by
     * exerciseID to the matching top-level questions. The db is closed, and the list is sorted by
     * ascending questionCode.
     */
    public List<Question> getSortQuestionsWithSQL(String sql) {
        SQLiteDatabase db = getReadableDatabase();
        List<Question> questions = getQuestionsWithSQL(db, sql);
        Cursor cursor = new ResultSet(db.rawQuery("SELECT * FROM " + COLLECT_NOTE_TABLE, null));
        while (cursor.moveToNext()) {
            long id = cursor.getLong(cursor.getColumnIndex("EXERCISES_ID"));
            for (Question q : questions) {
                if (q.exerciseID == id) {
                    q.note = cursor.getString(cursor.getColumnIndex("NOTE_CONTENT"));
                    q.noteTime = cursor.getLong(cursor.getColumnIndex("CREATE_TIME"));
                    q.noteType = ENoteType.fromRawValue(cursor.getInt(cursor.getColumnIndex("COLLECT_TYPE")));
                }
            }
        }
        cursor.close();
        db.close();

        Collections.sort(questions, new Comparator<Question>() {
            @Override
            public int compare(Question lhs, Question rhs) {
                return (int) (lhs.questionCode - rhs.questionCode);
            }
        });
        return questions;
    }

    /**
     * Opens a readable database for the query and closes it once the Question list is built.
     */
    public List<Question> getQuestionsWithSQL(String sql) {
        SQLiteDatabase db = getReadableDatabase();
        List<Question> questions = getQuestionsWithSQL(db, sql);
        db.close();
        return questions;
    }

    /**
     * Order matters: a child row is attached only if its parent is a top-level question already
     * added, so its parent must come earlier in datas. A row whose parent is itself a sub-question
     * finds no match here and is not attached.
     */
    private static List<Question> createQuestions(List<QuestionData> datas) {
        List<Question> questions = new ArrayList<Question>();
        for (QuestionData data : datas) {
            Question question = getQuestionWithData(datas, data);

            if (data.EXERCISES_PID == -1) {
                questions.add(question);
            } else {
                for (Question q : questions) {
                    if (q.exerciseID == question.parentID) {
                        ((RootQuestion) q).addQuestion(question);
                        break;
                    }
                }
            }
        }
        return questions;
    }

    /**
     * Picks the Question class for a row. A row with children becomes a RootQuestion. Leaf rows go
     * by style: Alternative becomes AlternativeQuestion or RootQuestion, Radio and Check become
     * ChoiceQuestion, and Subjective becomes SubjectiveQuestion. Any other style leaves question
     * null, which setQuestionProperties logs.
     */
    private static Question getQuestionWithData(List<QuestionData> datas, QuestionData data) {
        Question question = null;
        if (hasQuestionChilds(datas, data)) {
            if (data.QUESTION_TYPE.getOption() == EQuestionStyle.Alternative) {
                // Each "-=~=-=~=-" separates one part: content "x-=~=-=~=-y" gives answerCount 2
                // and displayed content "x<br/>y".
                int answerCount = data.CONTENT.split("-=~=-=~=-").length;
                String content = data.CONTENT.replaceAll("-=~=-=~=-", "<br/>");
                question = new RootQuestion(content, null);
                question.setAnswerCount(answerCount);
                System.out.println("答案数量:" + answerCount);
            } else {
                question = new RootQuestion(data.CONTENT, null);
            }
        } else {
            switch (data.QUESTION_TYPE.getOption()) {
                case Alternative:
                    int answerCount = data.CONTENT.split("-=~=-=~=-").length;
                    System.out.println("小问:" + answerCount + "  " + data.CONTENT);
                    // A single part is a real alternative question whose options are lettered from
                    // 'A'; more parts are shown as a root holding that many answers, and the row's
                    // query is logged.
                    if (answerCount <= 1) {
                        question = new AlternativeQuestion(data.CORRECT_ANSWER, data.CONTENT, null);
                        ((AlternativeQuestion) question).setStartCode('A');
                    } else {
                        Log.e("备选答案题 0 答案异常", "SELECT * FROM TYKW_EXERCISES WHERE TOP_ID = " + data.TOP_ID);
                        String content = data.CONTENT.replaceAll("-=~=-=~=-", "<br/>");
                        question = new RootQuestion(content, null);
                        question.setAnswerCount(answerCount);
                    }
                    break;
                case Radio:
                case Check:
                    question = new ChoiceQuestion(data.CORRECT_ANSWER, data.CONTENT, null);
                    // With no ANSWER text, the ChoiceQuestion just built is replaced by a
                    // RootQuestion that has no options.
                    if (data.ANSWER == null || data.ANSWER.length() <= 0) {
                        question = new RootQuestion(data.CONTENT, null);
                    } else {
                        boolean hasPoint = true;
                        // Each part starts with the option letter and is followed by its text:
                        // "A.red" gives letter 65 ('A') and text ".red".
                        String[] answers = data.ANSWER.split("-=~=-=~=-");
                        for (String answer : answers) {
                            int letter = answer.codePointAt(0);
                            String text = answer.substring(1);
                            Answer answerDelegate = new Answer(letter, text, question);
                            ((ChoiceQuestion) question).addAnswer(answerDelegate);
                            hasPoint &= (text.charAt(0) == '.');
                        }
                        // Only when every option text starts with '.' is the first character of
                        // each answer's html dropped; otherwise all are left as they are.
                        if (hasPoint)
                            for (Answer answer : ((ChoiceQuestion) question).answers)
                                answer.html = answer.html.substring(1);
                    }
                    break;
                case Subjective:
                    question = new SubjectiveQuestion(data.CONTENT, null);
                    break;
            }
        }
        setQuestionProperties(question, data);
        return question;
    }

    /**
     * Copies the row's ids, type, version, analysis, note and wrong state onto the question; a
     * null question is only logged, with the row's content.
     */
    private static void setQuestionProperties(Question question, QuestionData data) {
        if (question == null) {
            Log.e("题对象为 null 异常", data.CONTENT);
        } else {
            question.exerciseID = data.EXERCISES_ID;
            question.parentID = data.EXERCISES_PID;
            question.topID = data.TOP_ID;
            question.questionID = data.QUESTION_ID;
            question.questionCode = data.QUESTION_CODE;
            question.chapterID = data.CHAPTER_ID;
            question.type = data.QUESTION_TYPE;
            question.version = data.VERSION;
            // Built from the raw ANALYTICAL column, not from getAnalytical's cleaned value.
            question.analytical = new QuestionAnalytical(data.ANALYTICAL, question);
            question.note = data.NOTE_CONTENT;
            question.noteType = data.COLLECT_TYPE;
            question.noteTime = data.CREATE_TIME;
            question.wrongTimes = data.WRONG_TIMES;
            question.wrongLastTime = data.WRONG_LAST_TIME;
        }
    }

    /**
     * A linear scan for any row naming this one as its parent, so building a tree of n rows takes
     * on the order of n² comparisons.
     */
    private static boolean hasQuestionChilds(List<QuestionData> allQuestions, QuestionData question) {
        boolean result = false;
        for (QuestionData q : allQuestions) {
            if (q.EXERCISES_PID == question.EXERCISES_ID) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * At import time CORRECT_ANSWER still holds the option count. A top-level row returns its own
     * count, and a child walks up to the nearest ancestor with a positive count. With parent 20
     * holding 4 and child 21 holding 0, child 21 gets 4; if the parent is not in the list, the
     * result is 0.
     */
    public static long getAnswerCount(List<QuestionData> allQuestions, QuestionData question) {
        long result = 0;
        if (question.EXERCISES_PID == -1) {
            result = question.CORRECT_ANSWER;
        } else {
            for (QuestionData q : allQuestions) {
                if (q.EXERCISES_ID == question.EXERCISES_PID) {
                    result = q.CORRECT_ANSWER > 0 ? q.CORRECT_ANSWER : getAnswerCount(allQuestions, q);
                    break;
                }
            }
        }
        return result;
    }


    /**
     * Maps the source table's columns (LEVEL_ID, UPPER_LEVEL_ID and the rest) onto QuestionData
     * with the given type. Rows with a one-character answer get generated option lists, and
     * everything is written through insertQuestions. The caller's db stays open; the transaction
     * is opened inside insertQuestions.
     */
    public void moveAlternativeToExercises(SQLiteDatabase db, EQuestionType questionType, String tableName) {
        List<QuestionData> questions = new ArrayList<QuestionData>();
        Cursor cursor = new ResultSet(db.rawQuery("SELECT * FROM " + tableName, null));
        while (cursor.moveToNext()) {
            QuestionData question = new QuestionData();
            question.EXERCISES_ID = cursor.getLong(cursor.getColumnIndex("LEVEL_ID"));
            question.EXERCISES_PID = cursor.getLong(cursor.getColumnIndex("UPPER_LEVEL_ID"));
            question.CHAPTER_ID = cursor.getLong(cursor.getColumnIndex("TREE_ID"));
            question.QUESTION_ID = cursor.getLong(cursor.getColumnIndex("CONFIG_ID"));
            question.QUESTION_CODE = cursor.getLong(cursor.getColumnIndex("LEVEL_CODE"));
            question.CONTENT = cursor.getString(cursor.getColumnIndex("LEVEL_VALUE"));
            question.ANALYTICAL = cursor.getString(cursor.getColumnIndex("EXPLAIN_VALUE"));
            // ANSWER_COUNT is held in CORRECT_ANSWER only until getAnswerString replaces it with
            // the right-answer bitmask.
            question.CORRECT_ANSWER = cursor.getInt(cursor.getColumnIndex("ANSWER_COUNT"));
            // A row without an answer, such as a parent question, gets no options.
            question.ANSWER = cursor.isNull(cursor.getColumnIndex("ANSWER")) ? "" : cursor.getString(cursor.getColumnIndex("ANSWER")).toUpperCase();

            question.QUESTION_TYPE = questionType;
            questions.add(question);
        }
        cursor.close();

        long answer;
        String answerString;
        for (QuestionData question : questions) {
            answer = question.CORRECT_ANSWER;
            answerString = question.ANSWER;
            // A one-letter answer with no count of its own borrows the count from its nearest
            // ancestor.
            if (answer == 0 && answerString.length() == 1) {
                answer = getAnswerCount(questions, question);
            }
            // Only rows with a one-character answer and a positive count get options; the rest
            // keep answers null, so insertQuestions binds no generated option string for them.
            if (answer > 0 && answerString.length() == 1) {
                int letter = answerString.codePointAt(0);
                question.answers = new ArrayList<AnswerData>();
                for (int q = 0; q < answer; q++) {
                    AnswerData answerData = new AnswerData();
                    // An answer below 'A', such as a digit, gets codes '1', '2' and so on;
                    // otherwise 'A', 'B' and so on. Answer "C" with count 4 gives A to D with C
                    // right, so CORRECT_ANSWER later becomes 4. Answer "2" with count 3 gives 1 to
                    // 3 with 2 right, so it becomes 2.
                    answerData.code = (letter < 'A' ? q + '1' : q + 'A');
                    answerData.isRight = (answerData.code == letter);
                    answerData.text = answerData.getTextFromCode();
                    question.answers.add(answerData);
                }
            }
        }
        insertQuestions(db, questions);
    }

    /**
     * Writes every description in one transaction, committed only if each insert succeeds; an
     * exception is printed and rolls back. The caller's db stays open.
     */
    private void insertDescriptions(SQLiteDatabase db, List<Description> descriptions) {
        if (descriptions == null || descriptions.size() == 0) {
            return;
        }
        DataBaseStatement stmt = null;
        try {
            String sql = "INSERT OR REPLACE INTO " + TYKW_QUESTION +
                    "(QUESTION_ID, QUESTION_TYPE, QUESTION_TITLE, QUESTION_CONTENT) " +
                    "values(?,?,?,?)";
            db.beginTransaction();
            stmt = new DataBaseStatement(db.compileStatement(sql));
            for (Description description : descriptions) {
                stmt.bindLong(1, description.QUESTION_ID);
                stmt.bindLong(2, description.QUESTION_TYPE.rawValue());
                // The title column gets the text before the first colon; for example, "Part one:
                // read" stores "Part one".
                stmt.bindString(3, description.getTitle());
                stmt.bindString(4, description.QUESTION_CONTENT);
                // a failed insert ends without committing the transaction
                if (stmt.executeInsert() < 0) return;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * For each answered question: a wrong answer adds 1 to its count and stamps the current time,
     * while a right answer to a question with earlier misses takes 1 off and keeps the old time.
     * With wrongTimes 2 and a right answer, 1 is stored. Unanswered questions are skipped, and the
     * Question objects' own counts are not changed.
     */
    public void insertWrongQuestions(List<Question> questions, ExamHistoryData historyData) {
        if (questions == null || questions.size() == 0) {
            return;
        }
        SQLiteDatabase db = null;
        DataBaseStatement stmt = null;
        long now = new Date().getTime();
        try {
            db = getWritableDatabase();
            String sql = "INSERT OR REPLACE INTO " + EXAM_WRONG_TABLE +
                    "(EXERCISES_ID, CHAPTER_ID, QUESTION_TYPE, WRONG_TIMES, WRONG_LAST_TIME) " +
                    "values(?,?,?,?,?)";
            db.beginTransaction();
            stmt = new DataBaseStatement(db.compileStatement(sql));
            for (Question question : questions) {
                boolean hasAnswer = question.hasSelected();
                if (question.hasChoosingWrong() && hasAnswer) {
                    stmt.bindLong(1, question.exerciseID);
                    stmt.bindLong(2, question.chapterID);
                    stmt.bindLong(3, question.type.rawValue());
                    stmt.bindLong(4, question.wrongTimes + 1);
                    stmt.bindLong(5, now);
                    // a failed insert ends without history entry or commit
                    if (stmt.executeInsert() < 0) return;
                } else if (question.wrongTimes > 0 && hasAnswer) {
                    stmt.bindLong(1, question.exerciseID);
                    stmt.bindLong(2, question.chapterID);
                    stmt.bindLong(3, question.type.rawValue());
                    stmt.bindLong(4, question.wrongTimes - 1);
                    stmt.bindLong(5, question.wrongLastTime);
                    if (stmt.executeInsert() < 0) return;
                }
            }
            // The history row is written in the same transaction, so it is stored only when every
            // wrong-table write succeeds; an empty question list returns before any history is
            // written.
            db.execSQL("INSERT INTO " + EXAM_HISTORY_TABLE + "(EXAM_TYPE_ID,CHILD_VALUE,HISTORY_SCORE,HISTORY_TIME) VALUES(" +
                    historyData.EXAM_TYPE_ID + "," + historyData.CHILD_VALUE + "," + historyData.HISTORY_SCORE + "," + historyData.HISTORY_TIME + ")");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            if (db != null) {
                try {
                    db.endTransaction();
                    db.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes all rows in one transaction, committed only if every insert succeeds; the caller's db
     * stays open.
     */
    private void insertQuestions(SQLiteDatabase db, List<QuestionData> questions) {
        if (questions == null || questions.size() == 0) {
            return;
        }
        DataBaseStatement stmt = null;
        try {
            String sql = "INSERT OR REPLACE INTO " + TYKW_EXERCISES +
                    "(EXERCISES_ID, EXERCISES_PID, TOP_ID, CHAPTER_ID, QUESTION_ID, " +
                    "QUESTION_TYPE, QUESTION_CODE, VERSION, CORRECT_ANSWER, ANSWER, ANALYTICAL, CONTENT, EFFECTIVE) " +
                    "values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
            db.beginTransaction();
            stmt = new DataBaseStatement(db.compileStatement(sql));
            for (QuestionData question : questions) {
                // Must run before CORRECT_ANSWER is bound, because it overwrites the option count
                // with the right-answer bitmask.
                String answerString = question.getAnswerString();
                stmt.bindLong(1, question.EXERCISES_ID);
                stmt.bindLong(2, question.EXERCISES_PID);
                // TOP_ID is computed from this batch alone, so a row whose parent is outside the
                // list gets -1.
                stmt.bindLong(3, question.getTopID(questions));
                stmt.bindLong(4, question.CHAPTER_ID);
                stmt.bindLong(5, question.QUESTION_ID);
                stmt.bindLong(6, question.QUESTION_TYPE.rawValue());
                stmt.bindLong(7, question.QUESTION_CODE);
                stmt.bindLong(8, question.VERSION);
                stmt.bindLong(9, question.CORRECT_ANSWER);
                stmt.bindString(10, answerString);
                stmt.bindString(11, question.getAnalytical());
                stmt.bindString(12, question.CONTENT);
                stmt.bindLong(13, question.EFFECTIVE ? 1 : 0);
                // a failed insert ends without committing the transaction
                if (stmt.executeInsert() < 0) return;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
