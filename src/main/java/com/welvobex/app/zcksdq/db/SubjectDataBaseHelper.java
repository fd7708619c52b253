/*
 * Opens a per-subject SQLite file named after the subject id and reads or writes exercises,
 * favourites and notes, wrong-answer counts and exam history. The three user tables are created in
 * onCreate and in the 4→5 upgrade, while the TYKW_* content tables are only read or filled here.
 * Reads go through getQuestionsWithSQL(db, sql), which turns rows into QuestionData, links
 * children under their roots through EXERCISES_PID, and then attaches descriptions from
 * TYKW_QUESTION. Each public write method opens a writable database and closes it in finally,
 * while methods that take a SQLiteDatabase leave closing to the caller.
 */
package com.welvobex.app.zcksdq.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.welvobex.app.zcksdq.exam.model.ExamData;
import com.welvobex.app.zcksdq.exam.model.ExamHistoryData;
import com.welvobex.app.zcksdq.question.AlternativeQuestion;
import com.welvobex.app.zcksdq.question.Answer;
import com.welvobex.app.zcksdq.question.ChoiceQuestion;
import com.welvobex.app.zcksdq.question.ENoteType;
import com.welvobex.app.zcksdq.question.EQuestionType;
import com.welvobex.app.zcksdq.question.FillInBlankQuestion;
import com.welvobex.app.zcksdq.question.Question;
import com.welvobex.app.zcksdq.question.QuestionAnalytical;
import com.welvobex.app.zcksdq.question.RootQuestion;
import com.welvobex.app.zcksdq.question.SubjectiveQuestion;
import com.welvobex.app.zcksdq.subject.model.SubjectItem;

import custom.db.DataBaseStatement;
import custom.db.ResultSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class SubjectDataBaseHelper extends SQLiteOpenHelper{

	/**
	 * Version passed to SQLiteOpenHelper; onUpgrade only acts on the step from 4 to 5.
	 */
	private static final int SQLITE_VERSION = 5;
	private SubjectItem _product;
	private IProgress _listener;
	
	public SubjectItem getSubject()
	{
		return _product;
	}
	public SubjectDataBaseHelper(Context context ,SubjectItem product) {
		this(context, product, null);
	}
	
	public SubjectDataBaseHelper(Context context ,SubjectItem product,IProgress listener) {
		// Each subject gets its own database file, so every helper instance touches only that
		// subject's data.
		super(context, product.id+".sqlite", null, SQLITE_VERSION);
		_product=product;
		_listener=listener;
	}

	/**
	 * Forwards to the optional listener; the only call in this class is onCreate reporting 0.
	 */
	public void setProgress(int progress)
	{
		if(_listener!=null)
			_listener.onProgressChanged(progress);
	}
	
	public interface IProgress
	{
		void onProgressChanged(int progress);
	}
	
	public static final String TYKW_CHILD_SUBJECT = "TYKW_CHILD_SUBJECT";
	public static final String TYKW_EXAM_TYPE = "TYKW_EXAM_TYPE";
	public static final String TYKW_CHAPTER = "TYKW_CHAPTER";
	public static final String TYKW_EXERCISES = "TYKW_EXERCISES";
	public static final String TYKW_GUIDE = "TYKW_GUIDE";
	public static final String TYKW_QUESTION = "TYKW_QUESTION";
	public static final String TYKW_EXAM_CONFIG = "TYKW_EXAM_CONFIG";
	
	public static final String COLLECT_NOTE_TABLE = "COLLECT_NOTE";
	public static final String EXAM_WRONG_TABLE = "EXAM_WRONG";
	public static final String EXAM_HISTORY_TABLE = "EXAM_HISTORY";
	
	/**
	 * HISTORY_ID is AUTOINCREMENT, so SQLite never assigns 0; an id of 0 means the entry was never
	 * stored and nothing is deleted.
	 */
	public void removeExamHistoryData(ExamHistoryData data)
	{
		if(data.HISTORY_ID == 0)
			return;
		
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			db.execSQL("DELETE FROM "+EXAM_HISTORY_TABLE+" WHERE HISTORY_ID = "+data.HISTORY_ID);
		} finally
		{
			if(db != null)
				db.close();
		}
	
	}
	
	/**
	 * Adds a favourite row only when the question has no entry yet (UnKnow or None). Questions
	 * already in Like or Note state are left as they are.
	 */
	public void collectQuestion(Question question)
	{
		if(question == null)
			return;
		switch(question.noteType)
		{
			case UnKnow:
			case None:
			{
				SQLiteDatabase db = null;
				try {
					db = this.getWritableDatabase();
					// The state is set before the SQL is built because its raw value is what gets
					// written to COLLECT_TYPE.
					question.noteType = ENoteType.Like;
					db.execSQL("INSERT OR REPLACE INTO COLLECT_NOTE(EXERCISES_ID,CHAPTER_ID,QUESTION_TYPE,COLLECT_TYPE,CREATE_TIME) values("+question.exerciseID+", "+question.chapterID+"," + question.type.rawValue()+","+question.noteType.rawValue()+","+System.currentTimeMillis()+")");
				}
				finally{
					if(db != null)
				        db.close();
				}
			}
			break;
			default:
				break;
		}
	}
	
	/**
	 * Drops the whole COLLECT_NOTE row, so a note text saved for the question is removed along
	 * with the favourite.
	 */
	public void disCollectQuestion(Question question)
	{
		if(question == null)
			return;
		switch(question.noteType)
		{
			case Like:
			case Note:
			{
				SQLiteDatabase db = null;
				try {
					db = this.getWritableDatabase();
					question.noteType = ENoteType.None;
					db.execSQL("DELETE FROM "+COLLECT_NOTE_TABLE+" WHERE EXERCISES_ID = "+question.exerciseID);
				}
				finally{
					if(db != null)
				        db.close();
				}
			}
			break;
			default:
				break;
		}
	}
	
	/**
	 * In-memory counters are cleared before the delete, so they read 0 even though the row is
	 * removed afterwards.
	 */
	public void removeQuestionFromWrong(Question question)
	{
		question.wrongTimes = 0;
		question.wrongLastTime = 0;
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			db.execSQL("DELETE FROM "+EXAM_WRONG_TABLE+" WHERE EXERCISES_ID = "+question.exerciseID);
		}
		finally{
			if(db != null)
		        db.close();
		}
	}
	
	/**
	 * Saving a note inserts a new row when none exists, or updates the existing favourite/note row
	 * in place, so its CREATE_TIME is kept. In both cases the state ends as Note.
	 */
	public void noteQuestion(Question question)
	{
		if(question == null)
			return;
		SQLiteDatabase db = null;
		switch(question.noteType) {
		case UnKnow:
		case None: {
			try {
				db = this.getWritableDatabase();
				question.noteType = ENoteType.Note;
				// The note text is bound as a parameter, so quotes inside it need no escaping; the
				// numeric values are concatenated into the SQL.
				db.execSQL("INSERT OR REPLACE INTO "+COLLECT_NOTE_TABLE+"(EXERCISES_ID,CHAPTER_ID,QUESTION_TYPE,NOTE_CONTENT,COLLECT_TYPE,CREATE_TIME) values("+question.exerciseID+", "+question.chapterID+","+question.type.rawValue()+",?,"+question.noteType.rawValue()+","+System.currentTimeMillis()+")", new Object[]{question.note});
			} finally {
				if(db != null)
			        db.close();
			}
		} break;
		case Like:
		case Note: {
			try {
				db = this.getWritableDatabase();
				question.noteType = ENoteType.Note;
				db.execSQL("UPDATE "+COLLECT_NOTE_TABLE+" SET NOTE_CONTENT = ?, "+"COLLECT_TYPE = "+question.noteType.rawValue()+" WHERE EXERCISES_ID = "+question.exerciseID, new Object[]{question.note});
			} finally {
				if(db != null)
			        db.close();
			}
		} break;
		default:
			break;
		}
	}
	
	/**
	 * Removing a note keeps the row as a plain favourite (Like) and sets NOTE_CONTENT to NULL;
	 * other states are left unchanged.
	 */
	public void disNoteQuestion(Question question)
	{
		SQLiteDatabase db = null;
		switch(question.noteType) {
		case Note: {
			try {
				db = this.getWritableDatabase();
				question.noteType = ENoteType.Like;
				db.execSQL("UPDATE "+COLLECT_NOTE_TABLE+" SET NOTE_CONTENT = Null, "+"COLLECT_TYPE = "+question.noteType.rawValue()+" WHERE EXERCISES_ID = "+question.exerciseID);
			} finally {
				if(db != null)
			        db.close();
			}
		} break;
		default:
			break;
		}
	}
	
	private void createCollectNoteTable(SQLiteDatabase db)
	{
		//收藏笔记表
		String sql_collect_note_table = "CREATE TABLE IF NOT EXISTS "+COLLECT_NOTE_TABLE+"(EXERCISES_ID INTEGER PRIMARY KEY, CHAPTER_ID INTEGER, NOTE_CONTENT TEXT, QUESTION_TYPE INTEGER, COLLECT_TYPE INTEGER, CREATE_TIME TIMESTAMP)";
		db.execSQL(sql_collect_note_table);
	}
	
	private void createWrongTable(SQLiteDatabase db)
	{
		//错题表
		String sql_wrong_table = "CREATE TABLE IF NOT EXISTS "+EXAM_WRONG_TABLE+"(EXERCISES_ID INTEGER PRIMARY KEY, CHAPTER_ID INTEGER, QUESTION_TYPE INTEGER, WRONG_TIMES INTEGER, WRONG_LAST_TIME TIMESTAMP)";
		db.execSQL(sql_wrong_table);
	}
	
	public void createExamHistory(SQLiteDatabase db)
	{
		String sql_history_table = "CREATE TABLE IF NOT EXISTS "+EXAM_HISTORY_TABLE+"(HISTORY_ID INTEGER PRIMARY KEY AUTOINCREMENT, EXAM_TYPE_ID INTEGER, CHILD_VALUE INTEGER, HISTORY_SCORE INTEGER, HISTORY_TIME TIMESTAMP)";
		db.execSQL(sql_history_table);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the 4→5 step creates the user tables; any other version pair leaves the schema as
		// it is.
		if(oldVersion == 4 && newVersion == 5)
		{
			createCollectNoteTable(db);
			createWrongTable(db);
			createExamHistory(db);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		setProgress(0);
		createCollectNoteTable(db);
		createWrongTable(db);
		createExamHistory(db);
	}
	
	/**
	 * Joins on TOP_ID, so each collected root returns its whole tree of rows, children included,
	 * each carrying the note columns.
	 */
	public List<Question> getQuestionsWithNote()
	{
		String sql = "SELECT * FROM "+COLLECT_NOTE_TABLE+" n, "+TYKW_EXERCISES+" e WHERE n.EXERCISES_ID = e.TOP_ID";
		return getQuestionsWithSQL(sql);
	}
	
	/**
	 * Same join on TOP_ID, limited to one chapter; the WRONG_TIMES and WRONG_LAST_TIME columns
	 * come through the join.
	 */
	public List<Question> getQuestionsWithWrong(long chapterID)
	{
		String sql = "SELECT * FROM "+EXAM_WRONG_TABLE+" w, "+TYKW_EXERCISES+" e WHERE w.EXERCISES_ID = e.TOP_ID AND e.CHAPTER_ID = "+chapterID;
		return getQuestionsWithSQL(sql);
	}
	
	public List<Question> getQuestionsWithChapterID(long chapterID)
	{
		String sql = "SELECT * FROM "+TYKW_EXERCISES+ " WHERE CHAPTER_ID = "+chapterID;
		return getSortQuestionsWithSQL(sql);
	}
	
	/**
	 * Picks EXAM_NUMBER random top-level exercises (EXERCISES_PID = -1) of the given description
	 * and type from chapters whose CHILD_VALUE is 0 or shares a bit with childValue, then loads
	 * every row whose TOP_ID is one of them. For example, childValue 6 (binary 110) matches
	 * chapters with value 2 or 4 but not 1. The caller owns db.
	 */
	public List<Question> getQuestionsWithExam(SQLiteDatabase db,ExamData examData, long childValue)
	{
		List<Question> questions =null;
		String sql = "SELECT * FROM "+TYKW_EXERCISES+" WHERE TOP_ID in" +
				"(SELECT EXERCISES_ID FROM "+TYKW_EXERCISES+" WHERE CHAPTER_ID in" +
		        "(SELECT CHAPTER_ID FROM "+ TYKW_CHAPTER +" WHERE CHILD_VALUE = 0 OR CHILD_VALUE & "+childValue+" > 0)" +
		        " AND QUESTION_ID = "+examData.QUESTION_ID+" AND QUESTION_TYPE = "+examData.QUESTION_TYPE+" AND EXERCISES_PID = -1 ORDER BY RANDOM() LIMIT "+examData.EXAM_NUMBER+")";
		questions = getQuestionsWithSQL(db, sql);
		// When no exercise matches the description id, the query is repeated without the
		// QUESTION_ID filter, so any exercise of the same type can be used.
		if(questions.size() == 0)
		{
			sql = "SELECT * FROM "+TYKW_EXERCISES+" WHERE TOP_ID in" +
					"(SELECT EXERCISES_ID FROM "+TYKW_EXERCISES+" WHERE CHAPTER_ID in" +
					"(SELECT CHAPTER_ID FROM "+ TYKW_CHAPTER +" WHERE CHILD_VALUE = 0 OR CHILD_VALUE & "+childValue+" > 0)" +
					" AND QUESTION_TYPE = "+examData.QUESTION_TYPE+" AND EXERCISES_PID = -1 ORDER BY RANDOM() LIMIT "+examData.EXAM_NUMBER+")";
			questions = getQuestionsWithSQL(db, sql);
		}
		return questions;
	}
	
	/**
	 * Reads every row into QuestionData first, because building the tree needs the full list to
	 * find parents and children.
	 */
	public List<Question> getQuestionsWithSQL(SQLiteDatabase db,String sql)
	{
		List<QuestionData> result = new ArrayList<QuestionData>();
		Cursor cursor = new ResultSet(db.rawQuery(sql, null));
		while (cursor.moveToNext()) {
			QuestionData question = new QuestionData();
			question.QUESTION_TYPE = EQuestionType.fromRawValue(cursor.getInt(cursor.getColumnIndex("QUESTION_TYPE")));
			question.EXERCISES_ID = cursor.getLong(cursor.getColumnIndex("EXERCISES_ID"));
			question.EXERCISES_PID = cursor.getLong(cursor.getColumnIndex("EXERCISES_PID"));
			question.TOP_ID = cursor.getLong(cursor.getColumnIndex("TOP_ID"));
			question.QUESTION_ID = cursor.getLong(cursor.getColumnIndex("QUESTION_ID"));
			question.QUESTION_CODE = cursor.getLong(cursor.getColumnIndex("QUESTION_CODE"));
			question.CORRECT_ANSWER = cursor.getLong(cursor.getColumnIndex("CORRECT_ANSWER"));
			question.CHAPTER_ID = cursor.getLong(cursor.getColumnIndex("CHAPTER_ID"));
			question.VERSION = cursor.getLong(cursor.getColumnIndex("VERSION"));
			question.EFFECTIVE = (cursor.getLong(cursor.getColumnIndex("EFFECTIVE")) > 0);
			question.ANSWER = cursor.getString(cursor.getColumnIndex("ANSWER"));
			question.CONTENT = cursor.getString(cursor.getColumnIndex("CONTENT"));
			question.ANALYTICAL = cursor.getString(cursor.getColumnIndex("ANALYTICAL"));
			
			// Favourite, note and wrong-count columns only exist when the query joins those
			// tables, so each one is read only if the cursor has it. Otherwise the QuestionData
			// defaults remain.
			int index = -1;
			if((index = cursor.getColumnIndex("NOTE_CONTENT")) >= 0)
				question.NOTE_CONTENT = cursor.getString(index);
			if((index = cursor.getColumnIndex("COLLECT_TYPE")) >= 0)
				question.COLLECT_TYPE = ENoteType.fromRawValue(cursor.getInt(index));
			if((index = cursor.getColumnIndex("CREATE_TIME")) >= 0)
				question.CREATE_TIME = cursor.getLong(index);
			
			if((index = cursor.getColumnIndex("WRONG_TIMES")) >= 0)
				question.WRONG_TIMES = cursor.getInt(index);
			if((index = cursor.getColumnIndex("WRONG_LAST_TIME")) >= 0)
				question.WRONG_LAST_TIME = cursor.getLong(index);
			result.add(question);
		}
		cursor.close();
		
		List<Question> questions;
		
		// When the subject is not valid, the list is capped at 50000000 entries through subList.
		if(_product.isValid())
			questions = createQuestions(result);
		else
		{
			List<Question> temp = createQuestions(result);
			questions = temp.subList(0, temp.size() > 50000000 ? 50000000 : temp.size());
		}
		
		// Every description row is matched against the top-level list only. Questions nested
		// inside a RootQuestion keep whatever description they already had.
		cursor = new ResultSet(db.rawQuery("SELECT * FROM "+TYKW_QUESTION, null));
		while (cursor.moveToNext()) {
			long questionID = cursor.getLong(cursor.getColumnIndex("QUESTION_ID"));
			String content = cursor.getString(cursor.getColumnIndex("QUESTION_CONTENT"));
			String title = cursor.getString(cursor.getColumnIndex("QUESTION_TITLE"));
			EQuestionType type = EQuestionType.fromRawValue(cursor.getInt(cursor.getColumnIndex("QUESTION_TYPE")));
			// A missing title or content falls back to the question type's text.
			if(content == null)
				content = type.toString();
			if(title == null)
				title = type.toString();
			for (Question question : questions) {
				if(question.questionID == questionID)
				{
					question.descriptionContent = content;
					question.descriptionTitle = title;
				}
			}
		}
		cursor.close();
		return questions;
	}
	
	/**
	 * Opens and closes its own readable database, then overlays COLLECT_NOTE rows onto top-level
	 * questions with the same exercise id.
	 */
	public List<Question> getSortQuestionsWithSQL(String sql) {
		SQLiteDatabase db = this.getReadableDatabase();

		List<Question> result = getQuestionsWithSQL(db, sql);
		
		Cursor cursor = new ResultSet(db.rawQuery("SELECT * FROM "+COLLECT_NOTE_TABLE, null));
		while (cursor.moveToNext()) {
			long exerciseID = cursor.getLong(cursor.getColumnIndex("EXERCISES_ID"));
			for (Question question : result) {
				if(question.exerciseID == exerciseID)
				{
					question.note = cursor.getString(cursor.getColumnIndex("NOTE_CONTENT"));
					question.noteTime= cursor.getLong(cursor.getColumnIndex("CREATE_TIME"));
					question.noteType = ENoteType.fromRawValue(cursor.getInt(cursor.getColumnIndex("COLLECT_TYPE")));
				}
			}
		}
		cursor.close();
		
        db.close();
        // Orders ascending by questionCode through subtraction cast to int; codes 3 and 10 give
        // -7, so 3 comes first.
        Collections.sort(result, new Comparator<Question>(){
			@Override
			public int compare(Question object1, Question object2) {
				return (int) (object1.questionCode - object2.questionCode);
			}
        });
		return result;
	}
	/**
	 * Wraps the db-taking overload, opening a readable database and closing it once the list is
	 * built.
	 */
	public List<Question> getQuestionsWithSQL(String sql) {
		SQLiteDatabase db = this.getReadableDatabase();
		
		List<Question> result = getQuestionsWithSQL(db, sql);
		
        db.close();
		return result;
	}

	/**
	 * Children are attached only to root entries already added. A child that comes before its root
	 * in the list, or whose parent is itself a child, is dropped, so row order matters. The cast
	 * assumes the matched root has children and so was built as a RootQuestion. A row whose type
	 * builds no question is skipped.
	 */
	private static List<Question> createQuestions(List<QuestionData> questionDatas) {
		List<Question> questions = new ArrayList<Question>();
		for (QuestionData questionData : questionDatas) {
			Question question = getQuestionWithData(questionDatas,questionData);
			if(question == null)
				continue;
			//题干
			if(questionData.EXERCISES_PID == -1)
			{
				questions.add(question);
			}
			else //找到题干，将对象并入题干级中
			{
				for (Question q : questions) {
					if(q.exerciseID == question.parentID)
					{
						((RootQuestion)q).addQuestion(question);
						break;
					}
				}
			}
		}
		return questions;
	}
	
	/**
	 * A row with any child row becomes a RootQuestion whatever its type. Otherwise the type option
	 * picks the class, and an unhandled type yields null, which the caller skips.
	 */
	private static Question getQuestionWithData(List<QuestionData> allQuestions,QuestionData questionData)
	{
		Question question = null;
		
		if(hasQuestionChilds(allQuestions, questionData))
			question = new RootQuestion(questionData.CONTENT, null);
		else
		{
			switch(questionData.QUESTION_TYPE.getOption())
			{
			case Alternative:
				{
					int answerCount = 0;
					if(questionData.ANSWER != null)
					{
						// The parts are separated by "-=~=-=~=-", and the number of parts is the
						// option count. The first character of the whole string is taken as the
						// starting option code.
						String[] answerStrings = questionData.ANSWER.split("-=~=-=~=-");
						answerCount = answerStrings.length;
						question = new AlternativeQuestion(answerCount, questionData.CORRECT_ANSWER, questionData.CONTENT, null);
						char code = questionData.ANSWER.charAt(0);
						((AlternativeQuestion)question).setStartCode(code);
					}
					else{
						Log.e("备选答案题 0 答案异常", "SELECT * FROM "+TYKW_EXERCISES+" WHERE TOP_ID = "+questionData.TOP_ID);
						// A missing answer string is logged together with a query for its tree,
						// and the row is built as a RootQuestion instead.
						question = new RootQuestion(questionData.CONTENT, null);
					}
				}
				break;
			case Radio:
			case Check:
				{
					question = new ChoiceQuestion(questionData.CORRECT_ANSWER, questionData.CONTENT, null);
					// The ChoiceQuestion built just above is replaced when there is no answer
					// text, so the row becomes a RootQuestion.
					if(questionData.ANSWER == null || questionData.ANSWER.length() <= 0)
						question = new RootQuestion(questionData.CONTENT, null);
					else
					{
						boolean canTrim = true;
						String[] answers = questionData.ANSWER.split("-=~=-=~=-");
						for (String string : answers) {
							// Each part starts with the option code point, followed by its HTML.
							// For "A.foo-=~=-=~=-B.bar" this gives codes 'A' and 'B' with HTML
							// ".foo" and ".bar".
							int code = string.codePointAt(0);
							String html = string.substring(1);
							Answer answer = new Answer(code, html, question);
							((ChoiceQuestion)question).addAnswer(answer);
							canTrim &= (html.charAt(0) == '.');
						}
						// The leading '.' is stripped only when every option has one, so "foo" and
						// "bar" remain in the example; mixed lists are left unchanged.
						if(canTrim)
						{
							for (Answer answer : ((ChoiceQuestion)question).answers) {
								answer.html = answer.html.substring(1);
							}
						}
					}
				}
				break;
			case Subjective:
				question = new SubjectiveQuestion(questionData.CONTENT, null);
				break;
			case FillIn:
				question = new FillInBlankQuestion(questionData.CONTENT, null);
				break;
			default:
				break;
			}
		}
		setQuestionProperties(question, questionData);
		return question;
	}
	
	/**
	 * Copies the stored fields onto the built question and wraps the raw analysis text in a
	 * QuestionAnalytical bound to it. Null items are only logged.
	 */
	private static void setQuestionProperties(Question item,QuestionData data)
	{
		if(item == null)
		{
			Log.e("题对象为 null 异常",data.CONTENT);
			return;
		}
		item.exerciseID = data.EXERCISES_ID;
		item.parentID = data.EXERCISES_PID;
		item.topID = data.TOP_ID;
		item.questionID = data.QUESTION_ID;
		item.questionCode = data.QUESTION_CODE;
		item.chapterID = data.CHAPTER_ID;
		item.type = data.QUESTION_TYPE;
		item.version = data.VERSION;
		item.analytical = new QuestionAnalytical(data.ANALYTICAL, item);
		item.note = data.NOTE_CONTENT;
		item.noteType = data.COLLECT_TYPE;
		item.noteTime = data.CREATE_TIME;
		
		item.wrongTimes = data.WRONG_TIMES;
		item.wrongLastTime = data.WRONG_LAST_TIME;
	}
	
	/**
	 * 判断是否有子题
	 */
	private static boolean hasQuestionChilds(List<QuestionData> allQuestions,QuestionData target)
	{
		// A linear scan over all rows, so building n rows costs about n² comparisons.
		for (QuestionData data : allQuestions) {
			if(data.EXERCISES_PID == target.EXERCISES_ID)
				return true;
		}
		return false;
	}
	
	/**
	 * 获取答案数量
	 */
	public static long getAnswerCount(List<QuestionData> allQuestions,QuestionData target)
	{
		// A top-level row gives its own CORRECT_ANSWER. A child climbs parents until one has a
		// positive value; for example, a child under a parent holding 4 gets 4. It returns 0 when
		// a parent id is not in the list.
		if(target.EXERCISES_PID == -1)
			return target.CORRECT_ANSWER;
		for (QuestionData data : allQuestions) {
			if(data.EXERCISES_ID == target.EXERCISES_PID)
			{
				if(data.CORRECT_ANSWER > 0)
					return data.CORRECT_ANSWER;
				else
					return getAnswerCount(allQuestions,data);
			}
		}
		return 0;
	}
	
	/**
	 * Copies rows from a table with LEVEL_/TREE_/CONFIG_ column names into TYKW_EXERCISES under
	 * the given type. Single-character answers are expanded into a full option list before
	 * insertQuestions stores them. The caller owns db.
	 */
	public void moveAlternativeToExercises(SQLiteDatabase db,EQuestionType questionType,String fromTableName)
	{
		List<QuestionData> result = new ArrayList<QuestionData>();
		Cursor cursor = new ResultSet(db.rawQuery("SELECT * FROM "+fromTableName, null));
		while (cursor.moveToNext()) {
			QuestionData question = new QuestionData();
			question.EXERCISES_ID = cursor.getLong(cursor.getColumnIndex("LEVEL_ID"));
			question.EXERCISES_PID= cursor.getLong(cursor.getColumnIndex("UPPER_LEVEL_ID"));
			question.CHAPTER_ID = cursor.getLong(cursor.getColumnIndex("TREE_ID"));
			question.QUESTION_ID = cursor.getLong(cursor.getColumnIndex("CONFIG_ID"));
			question.QUESTION_CODE = cursor.getLong(cursor.getColumnIndex("LEVEL_CODE"));
			question.CONTENT = cursor.getString(cursor.getColumnIndex("LEVEL_VALUE"));
			question.ANALYTICAL = cursor.getString(cursor.getColumnIndex("EXPLAIN_VALUE"));
			question.CORRECT_ANSWER = cursor.getInt(cursor.getColumnIndex("ANSWER_COUNT"));
			// The stored answer is upper-cased so that the comparison with codes built from 'A'
			// below matches.
			question.ANSWER = cursor.getString(cursor.getColumnIndex("ANSWER")).toUpperCase();
			question.QUESTION_TYPE = questionType;
			result.add(question);
		}
		cursor.close();
		for (QuestionData question : result) {
			long count = question.CORRECT_ANSWER;
			String answers = question.ANSWER;
			// Rows with a zero count take the count from their nearest ancestor that has one.
			if(count == 0 && answers.length() == 1)
			{
				count = getAnswerCount(result, question);
			}
			if(count > 0 && answers.length() == 1)
			{
				int correctCode = answers.codePointAt(0);
				question.answers = new ArrayList<AnswerData>();
				for (int i = 0; i < count; i++)
				{
					AnswerData answer = new AnswerData();
					// A digit answer numbers options from '1', anything else from 'A'. Answer "C"
					// with count 4 gives A, B, C and D, with only C right, and each option's text
					// is its own letter.
					answer.code = correctCode < 'A' ? ('1' + i) : ('A' + i);
					answer.isRight = answer.code == correctCode;
					answer.text = answer.getTextFromCode();
					question.answers.add(answer);
				}
			}
		}
		
		insertQuestions(db, result);
	}
	
	/**
	 * Writes all descriptions in one transaction. A failed insert returns before
	 * setTransactionSuccessful, so endTransaction in finally rolls back every row written so far.
	 */
	private void insertDescriptions(SQLiteDatabase db,List<Description> descriptions)
	{
		if(descriptions == null || descriptions.size() == 0)
			return;
		DataBaseStatement statement = null;
		try {
			db.beginTransaction();		
			statement = new DataBaseStatement(db.compileStatement("INSERT OR REPLACE INTO "+TYKW_QUESTION+"(QUESTION_ID, QUESTION_TYPE, QUESTION_TITLE, QUESTION_CONTENT) values(?,?,?,?)"));	
			for (Description desc : descriptions) {
				statement.bindLong(1, desc.QUESTION_ID);
				statement.bindLong(2, desc.QUESTION_TYPE.rawValue());
				statement.bindString(3, desc.getTitle());
				statement.bindString(4, desc.QUESTION_CONTENT);
				if(statement.executeInsert() < 0)
					return;
			}
			db.setTransactionSuccessful();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally{
			if(statement != null)
				statement.close();
			if(db != null)
			{
				try {
					db.endTransaction();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Updates wrong counts and adds the exam history row in one transaction, so either all of them
	 * are stored or none are. In-memory wrongTimes are not changed here.
	 */
	public void insertWrongQuestions(List<Question> questions,ExamHistoryData historyData)
	{
		if(questions == null || questions.size() == 0)
			return;
		long t = new Date().getTime();
		SQLiteDatabase db = null;
		DataBaseStatement statement = null;
		try {
			db = this.getWritableDatabase();
			db.beginTransaction();		
			statement = new DataBaseStatement(db.compileStatement("INSERT OR REPLACE INTO "+EXAM_WRONG_TABLE+"(EXERCISES_ID, CHAPTER_ID, QUESTION_TYPE, WRONG_TIMES, WRONG_LAST_TIME) values(?,?,?,?,?)"));	
			for (Question question : questions) {
				// Unanswered questions are skipped. A wrong answer raises the count and stamps the
				// current time; for example, 2 becomes 3.
				boolean chosen = question.hasSelected();
				if(question.hasChoosingWrong() && chosen)
				{
					statement.bindLong(1, question.exerciseID);
					statement.bindLong(2, question.chapterID);
					statement.bindLong(3, question.type.rawValue());
					statement.bindLong(4, question.wrongTimes+1);
					statement.bindLong(5, t);
					if(statement.executeInsert() < 0)
						return;
				}
				else if(question.wrongTimes > 0 && chosen)
				{
					statement.bindLong(1, question.exerciseID);
					statement.bindLong(2, question.chapterID);
					statement.bindLong(3, question.type.rawValue());
					statement.bindLong(4, question.wrongTimes-1);
					statement.bindLong(5, question.wrongLastTime);
					if(statement.executeInsert() < 0)
						return;
				}
			}
			db.execSQL("INSERT INTO "+EXAM_HISTORY_TABLE+"(EXAM_TYPE_ID,CHILD_VALUE,HISTORY_SCORE,HISTORY_TIME) VALUES("+historyData.EXAM_TYPE_ID+","+historyData.CHILD_VALUE+","+historyData.HISTORY_SCORE+","+historyData.HISTORY_TIME+")");
			db.setTransactionSuccessful();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally{
			if(statement != null)
				statement.close();
			if(db != null)
			{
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
	 * Stores each row with TOP_ID resolved through its parent chain. Any failed insert returns
	 * before the transaction is marked successful, so the whole batch rolls back.
	 */
	private void insertQuestions(SQLiteDatabase db,List<QuestionData> questions)
	{
		if(questions == null || questions.size() == 0)
			return;
		DataBaseStatement statement = null;
		try {
			db.beginTransaction();
			statement = new DataBaseStatement(db.compileStatement("INSERT OR REPLACE INTO "+TYKW_EXERCISES+"(EXERCISES_ID, EXERCISES_PID, TOP_ID, CHAPTER_ID, QUESTION_ID, QUESTION_TYPE, QUESTION_CODE, VERSION, CORRECT_ANSWER, ANSWER, ANALYTICAL, CONTENT, EFFECTIVE) values(?,?,?,?,?,?,?,?,?,?,?,?,?)"));
			for (QuestionData data : questions) {
				// getAnswerString must run before CORRECT_ANSWER is bound, because it rebuilds
				// that field as a bitmask from the option list.
				String answerString = data.getAnswerString();
				statement.bindLong(1, data.EXERCISES_ID);
				statement.bindLong(2, data.EXERCISES_PID);
				statement.bindLong(3, data.getTopID(questions));
				statement.bindLong(4, data.CHAPTER_ID);
				statement.bindLong(5, data.QUESTION_ID);
				statement.bindLong(6, data.QUESTION_TYPE.rawValue());
				statement.bindLong(7, data.QUESTION_CODE);
				statement.bindLong(8, data.VERSION);
				statement.bindLong(9, data.CORRECT_ANSWER);
				statement.bindString(10, answerString);
				statement.bindString(11, data.getAnalytical());
				statement.bindString(12, data.CONTENT);
				statement.bindLong(13, data.EFFECTIVE ? 1:0);
				if(statement.executeInsert() < 0)
					return;
			}
			db.setTransactionSuccessful();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally{
			if(statement != null)
				statement.close();
			if(db != null)
			{
				try {
					db.endTransaction();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * A description row for TYKW_QUESTION; its title is derived from the content.
	 */
	public static class Description
	{
		public EQuestionType QUESTION_TYPE = EQuestionType.UnKnow;
		public long QUESTION_ID = 0;
		public String QUESTION_TITLE = null;
		public String QUESTION_CONTENT = null;
		/**
		 * Returns the text before the first ASCII colon, or before the first full-width colon if
		 * there is no ASCII one, and stores it in QUESTION_TITLE. "Single choice: pick one" gives
		 * "Single choice". A colon at position 0 returns the whole content.
		 */
		public String getTitle()
		{
			if(QUESTION_CONTENT == null)
				return null;
			int index = QUESTION_CONTENT.indexOf(":");
			if(index == -1)
				index = QUESTION_CONTENT.indexOf("：");
			if(index > 0)
				return QUESTION_TITLE = QUESTION_CONTENT.substring(0, index);
			else
				return QUESTION_CONTENT;
		}
	}
	/**
	 * Flat row model shared by the read path and the insert path. EXERCISES_PID -1 marks a
	 * top-level exercise, and CORRECT_ANSWER holds either an option count or a bitmask, depending
	 * on the path.
	 */
	public static class QuestionData
	{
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
		public List<AnswerData> answers = null;
		public String getAnalytical() {
			// ANALYTICAL must not be null. Placeholder texts "null" and "略", with or without a
			// leading "&nbsp;", become null.
			String temp = this.ANALYTICAL.trim();
			if(temp.equalsIgnoreCase("null") || temp.equalsIgnoreCase("&nbsp;null") || temp.equalsIgnoreCase("略") || temp.equalsIgnoreCase("&nbsp;略"))
				return null;
			else 
				return temp;
		}
		public long getTopID(List<QuestionData> questions)
		{
			if(EXERCISES_PID == -1)
				return EXERCISES_ID;
			return getTopID(questions,this);
		}
		
		/**
		 * Follows parent ids up to the row whose parent is -1 and returns its id. A broken chain
		 * gives -1.
		 */
		private static long getTopID(List<QuestionData> questions,QuestionData question)
		{
			if(question.EXERCISES_PID == -1)
				return question.EXERCISES_ID;
			for (QuestionData q : questions) {
				if(q.EXERCISES_ID == question.EXERCISES_PID)
					return getTopID(questions, q);
			}
			return -1;
		}
		
		/**
		 * Sorts options by code, writes them as code+text joined by "-=~=-=~=-", and sets bit i of
		 * CORRECT_ANSWER for each right option. Options A, B and C with B and C right give 2|4 = 6
		 * and "AA-=~=-=~=-BB-=~=-=~=-CC".
		 */
		public String getAnswerString()
		{
			if(answers == null)
				return null;
			Collections.sort(answers, new Comparator<AnswerData>() {

				@Override
				public int compare(AnswerData lhs, AnswerData rhs) {

					return lhs.code - rhs.code;
				}
				
				public boolean equals(Object object) {
					return false;
				}
				
			});
			StringBuilder sb = new StringBuilder();
			CORRECT_ANSWER = 0;
			for (int i = 0; i < answers.size(); i++) {
				AnswerData data = answers.get(i);
				if(data.isRight)
					CORRECT_ANSWER |=(long)Math.pow(2, i);				
				if(sb.length() > 0)
					sb.append("-=~=-=~=-");
				sb.append((char) data.code);
				sb.append(data.text);
			}
			ANSWER = new String(sb);
			return ANSWER;
		}
	}
	
	/**
	 * One generated option: its code, whether it is right, and its display text.
	 */
	public static class AnswerData
	{
		public int code = 'A';
		public boolean isRight = false;
		public String text = null;
		/**
		 * The text is just the code as a one-character string, so 'C' gives "C".
		 */
		public String getTextFromCode()
		{
			StringBuffer buf = new StringBuffer()
			.append((char)code);
			return new String(buf);
		}
	}
}
