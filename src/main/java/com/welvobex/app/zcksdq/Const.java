/*
 * Shared constants: server and file-host addresses, preference names, ad unit ids, and keys for
 * values passed between screens.
 */
package com.welvobex.app.zcksdq;

public interface Const {

  String PUBLIC_KEY = "YOUR_PUBLIC_KEY";

  String SERVER_HOST = "www.quizserver.example";
  int SERVER_PORT = 80;
  String ZIP_HOST = "http://files.quizserver.example";

  String NOT_FIRST = "not.first";
  String APP_VERSION = "app.version";
  String LAST_CHECK_UPDATE_TIME = "last.check.update.time";

  String CURRENT_SUBJECT = "tykw_current_subject";
  String NAVIGATION_TITLE = "navigation.title";

  /**
   * The underscore digit separator needs a Java 7 or later source level.
   */
  int FREE_LIMIT = 5000_0000;

  String GOOGLE_ADMOB_APP_ID = "YOUR_ADMOB_APP_ID";
  String CHANGE_SUBJECT_AD_ID = "YOUR_CHANGE_SUBJECT_AD_UNIT_ID";
  String SUBJECT_DOWNLOAD_AD_ID = "YOUR_SUBJECT_DOWNLOAD_AD_UNIT_ID";

  /**
   * NavigationSubjectActivity reads the subject id, parent, content and register values from
   * intent extras under these keys.
   */
  String SUBJECT_ID_KEY     = "subject.id" ;
  String SUBJECT_PARENT_KEY = "subject.parent" ;
  String SUBJECT_STATE_KEY  = "subject.state" ;
  String SUBJECT_CONTENT_KEY= "subject.content" ;
  String SUBJECT_REGISTER_KEY="subject.register" ;
  String CHAPTER_ID_KEY     = "chapter.id" ;
  String CHAPTER_PID_KEY    = "chapter.pid" ;
  String CHAPTER_NAME_KEY   = "chapter.name" ;
  String CHAPTER_COUNT_KEY   = "chapter.count" ;
  String QUESTION_ID_KEY    = "question.id" ;
  String QUESTION_CODE_KEY  = "question.code" ;
  String QUESTION_START_KEY = "question.start" ;
  String QUESTION_HTML_KEY  = "question.name" ;
  String QUESTION_SQL_KEY   = "question.sql" ;
  String CHAPTER_MODE_KEY = "chapter.mode" ;
  String READER_MODE_KEY = "reader.mode" ;

  int RANDOM_KEY_LENGTH = 16;

  String HISTORY_SCORE = "history.score" ;
  String HISTORY_TIME  = "history.time" ;
  String EXAM_TYPE_ID  = "history.exam.type.id" ;
  String CHILD_VALUE = "history.child.value" ;

  String FTP_HOST = "203.0.113.10";
  int FTP_PORT = 22;
  String FTP_USER = "ftpuser";
  String FTP_PASS = "YOUR_FTP_PASSWORD";

  String SEPARATOR = "-=~=-=~=-";
}
