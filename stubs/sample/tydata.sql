-- Stand-in for the subject data a download server would serve: the tydata.db of sample subject 1001, as SQL text.
-- Split rule: one statement per line; lines that are blank or start with "--" are skipped. Run each line with SQLiteDatabase.execSQL, or feed the file to sqlite3.
-- Build by hand: sqlite3 tydata.db < stubs/sample/tydata.sql && zip 1001.zip tydata.db (serve it as http://downloads.example/1001.zip).
-- COLLECT_NOTE, EXAM_WRONG and EXAM_HISTORY are left out: SubjectDataBaseHelper adds them on its upgrade from user_version 4.
CREATE TABLE TYKW_CHAPTER(CHAPTER_ID INTEGER PRIMARY KEY, CHAPTER_PID INTEGER, CHAPTER_NO INTEGER, CHILD_VALUE INTEGER, CHAPTER_TAKE INTEGER, CHAPTER_NAME TEXT);
CREATE TABLE TYKW_EXERCISES(EXERCISES_ID INTEGER PRIMARY KEY, EXERCISES_PID INTEGER, TOP_ID INTEGER, CHAPTER_ID INTEGER, QUESTION_ID INTEGER, QUESTION_TYPE INTEGER, QUESTION_CODE INTEGER, VERSION INTEGER, CORRECT_ANSWER INTEGER, ANSWER TEXT, ANALYTICAL TEXT, CONTENT TEXT, EFFECTIVE INTEGER);
CREATE TABLE TYKW_QUESTION(QUESTION_ID INTEGER PRIMARY KEY, QUESTION_TYPE INTEGER, QUESTION_TITLE TEXT, QUESTION_CONTENT TEXT);
CREATE TABLE TYKW_CHILD_SUBJECT(CHILD_VALUE INTEGER PRIMARY KEY, CHILD_NAME TEXT);
CREATE TABLE TYKW_EXAM_TYPE(EXAM_TYPE_ID INTEGER PRIMARY KEY, EXAM_TYPE_NAME TEXT);
CREATE TABLE TYKW_EXAM_CONFIG(EXAM_ID INTEGER PRIMARY KEY, EXAM_TYPE_ID INTEGER, CHILD_VALUE INTEGER, QUESTION_ID INTEGER, EXAM_NUMBER INTEGER, EXAM_SCORE INTEGER, EXAM_NO INTEGER, QUESTION_TYPE INTEGER);
-- Chapters: two trees of three levels; CHILD_VALUE is the child subject bit.
INSERT INTO TYKW_CHAPTER VALUES(1, -1, 1, 1, 1, '第一篇 基础知识');
INSERT INTO TYKW_CHAPTER VALUES(11, 1, 1, 1, 1, '第一章 人体解剖');
INSERT INTO TYKW_CHAPTER VALUES(111, 11, 1, 1, 1, '第一节 运动系统');
INSERT INTO TYKW_CHAPTER VALUES(112, 11, 2, 1, 1, '第二节 消化系统');
INSERT INTO TYKW_CHAPTER VALUES(2, -1, 2, 2, 1, '第二篇 专业实践');
INSERT INTO TYKW_CHAPTER VALUES(21, 2, 1, 2, 1, '第一章 临床护理');
INSERT INTO TYKW_CHAPTER VALUES(211, 21, 1, 2, 1, '第一节 基础护理');
INSERT INTO TYKW_CHAPTER VALUES(212, 21, 2, 2, 1, '第二节 填空练习');
-- Exercises: ANSWER is "<code><html>" joined by -=~=-=~=-; bit i of CORRECT_ANSWER marks option i; children follow their root.
INSERT INTO TYKW_EXERCISES VALUES(1, -1, 1, 111, 1, 1, 1, 1, 2, 'A.106块-=~=-=~=-B.206块-=~=-=~=-C.306块-=~=-=~=-D.406块', '成人共有206块骨。', '成人骨的数量是', 1);
INSERT INTO TYKW_EXERCISES VALUES(2, -1, 2, 111, 2, 2, 2, 1, 5, 'A.肱骨-=~=-=~=-B.股骨-=~=-=~=-C.桡骨-=~=-=~=-D.胫骨', '股骨和胫骨属于下肢骨。', '属于上肢骨的有', 1);
INSERT INTO TYKW_EXERCISES VALUES(3, -1, 3, 111, 3, 5, 3, 1, 1, 'A.正确-=~=-=~=-B.错误', '膝关节由股骨下端、胫骨上端和髌骨构成。', '膝关节是人体最大最复杂的关节。', 1);
INSERT INTO TYKW_EXERCISES VALUES(4, -1, 4, 112, 4, 3, 1, 1, 0, NULL, '略', '患者，男，45岁，进食后上腹部疼痛反复发作3年。', 1);
INSERT INTO TYKW_EXERCISES VALUES(5, 4, 4, 112, 4, 3, 1, 1, 1, 'A.胃溃疡-=~=-=~=-B.十二指肠溃疡-=~=-=~=-C.胃癌-=~=-=~=-D.胆囊炎', '餐后痛是胃溃疡的特点。', '最可能的诊断是', 1);
INSERT INTO TYKW_EXERCISES VALUES(6, 4, 4, 112, 4, 3, 2, 1, 2, 'A.腹部B超-=~=-=~=-B.胃镜-=~=-=~=-C.腹部CT-=~=-=~=-D.血常规', '胃镜是确诊消化性溃疡的首选方法。', '首选的检查是', 1);
INSERT INTO TYKW_EXERCISES VALUES(7, -1, 7, 112, 5, 8, 2, 1, 4, 'AA-=~=-=~=-BB-=~=-=~=-CC-=~=-=~=-DD', '胃溃疡的疼痛规律为进食—疼痛—缓解。', '胃溃疡疼痛的典型规律是<br/>A.疼痛—进食—缓解<br/>B.夜间疼痛<br/>C.进食—疼痛—缓解<br/>D.无规律', 1);
INSERT INTO TYKW_EXERCISES VALUES(8, -1, 8, 211, 1, 1, 1, 1, 2, 'A.1～2cm-=~=-=~=-B.2～3cm-=~=-=~=-C.3～4cm-=~=-=~=-D.4～5cm', '袖带下缘距肘窝2～3cm。', '测量血压时，袖带下缘应距肘窝', 1);
INSERT INTO TYKW_EXERCISES VALUES(9, -1, 9, 211, 6, 6, 2, 1, 0, NULL, '定时翻身，保持皮肤清洁干燥，加强营养。', '简述压疮的预防措施。', 1);
INSERT INTO TYKW_EXERCISES VALUES(10, -1, 10, 212, 7, 10, 1, 1, 0, NULL, '60～100次/分。', '正常成人安静时的脉搏为____次/分。', 1);
-- Question descriptions, by QUESTION_ID.
INSERT INTO TYKW_QUESTION VALUES(1, 1, 'A1型题', '每道题有A、B、C、D四个备选答案，请选择一个最佳答案。');
INSERT INTO TYKW_QUESTION VALUES(2, 2, 'X型题', '每道题有两个或两个以上正确答案。');
INSERT INTO TYKW_QUESTION VALUES(3, 5, '判断题', '判断下列说法是否正确。');
INSERT INTO TYKW_QUESTION VALUES(4, 3, 'A3型题', '以下提供一个病例，下设若干道题，请选择一个最佳答案。');
INSERT INTO TYKW_QUESTION VALUES(5, 8, 'B型题', '备选答案列在题干中，请选择一个最佳答案。');
INSERT INTO TYKW_QUESTION VALUES(6, 6, '简答题', '请简要回答下列问题。');
INSERT INTO TYKW_QUESTION VALUES(7, 10, '填空题', '请在空白处填写正确答案。');
-- Child subjects, exam type and one paper of three sections.
INSERT INTO TYKW_CHILD_SUBJECT VALUES(1, '基础知识');
INSERT INTO TYKW_CHILD_SUBJECT VALUES(2, '专业实践');
INSERT INTO TYKW_EXAM_TYPE VALUES(1, '模拟考试');
INSERT INTO TYKW_EXAM_CONFIG VALUES(1, 1, 3, 1, 2, 20, 1, 1);
INSERT INTO TYKW_EXAM_CONFIG VALUES(2, 1, 3, 2, 1, 10, 2, 2);
INSERT INTO TYKW_EXAM_CONFIG VALUES(3, 1, 3, 4, 1, 20, 3, 3);
PRAGMA user_version = 4;
