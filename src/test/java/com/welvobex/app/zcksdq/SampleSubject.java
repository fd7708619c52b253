package com.welvobex.app.zcksdq;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.welvobex.app.zcksdq.db.UserDataBaseHelper;
import com.welvobex.app.zcksdq.subject.model.RegisterInfo;
import com.welvobex.app.zcksdq.subject.model.SubjectCategory;
import com.welvobex.app.zcksdq.subject.model.SubjectItem;

import custom.utils.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;

/**
 * The sample subject of stubs/sample/tydata.sql, installed or zipped for tests, and the licence
 * server's rows that tests write in its place.
 */
public final class SampleSubject {
    public static final long ID = 1001;
    public static final String TITLE = "示例科目";
    /**
     * Milliseconds per day.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private SampleSubject() {
    }

    /** Builds the database <ID>.sqlite (user_version 4) where SubjectDataBaseHelper opens it. */
    public static File install(Context context) throws IOException {
        File file = context.getDatabasePath(ID + ".sqlite");
        // The databases directory may not exist yet in a fresh test environment.
        file.getParentFile().mkdirs();
        build(file);
        return file;
    }

    /** Writes dir/<ID>.zip holding tydata.db, as the download server serves it. */
    public static File zip(Context context, File dir) throws IOException {
        File db = new File(new File(context.getCacheDir(), "sample"), "tydata.db");
        db.getParentFile().mkdirs();
        build(db);
        File zip = new File(dir, ID + ".zip");
        ZipUtils.zip(db.getPath(), zip.getPath());
        return zip;
    }

    /** One statement per line; blank lines and "--" comments are skipped. */
    private static void build(File file) throws IOException {
        // Deleted first so each build starts from an empty file, not on top of the tables of a
        // previous run.
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        try {
            // The relative path is resolved from the working directory, so tests must run from the
            // directory that holds stubs.
            for (String line : Files.readAllLines(new File("stubs/sample/tydata.sql").toPath(), StandardCharsets.UTF_8)) {
                line = line.trim();
                // Each statement must fit on one line; a statement split over lines fails.
                if (line.length() > 0 && !line.startsWith("--")) {
                    db.execSQL(line);
                }
            }
        } finally {
            db.close();
        }
    }

    /** A subject at the catalogue root with one registration, valid now or expired yesterday. */
    public static void register(Context context, long subjectId, String title, boolean valid) {
        long now = System.currentTimeMillis();
        RegisterInfo info = new RegisterInfo();
        info.subjectID = subjectId;
        info.imei = "000000000000000";
        info.card = "SAMPLE" + subjectId;
        // Created two days ago. A valid registration runs from yesterday to a year ahead; an
        // expired one ran from 400 days ago to yesterday.
        info.createTime = new Date(now - 2 * DAY);
        info.validTime = new Date(valid ? now - DAY : now - 400 * DAY);
        info.expireTime = new Date(valid ? now + 365 * DAY : now - DAY);

        SubjectItem item = new SubjectItem(subjectId, title);
        // -1 is the catalogue root, as in makeCurrent.
        item.parent = -1L;
        item.infos = new ArrayList<RegisterInfo>();
        item.infos.add(info);
        ArrayList<SubjectCategory> items = new ArrayList<SubjectCategory>();
        items.add(item);

        UserDataBaseHelper helper = new UserDataBaseHelper(context);
        helper.updateSubjects(items, new ArrayList<SubjectCategory>());
        helper.insertRegisterInfo(info);
    }

    /** Makes the sample subject current, as RegisterActivity's "学习" does. */
    public static void makeCurrent(Context context) {
        SharedPreferences.Editor edit = context.getSharedPreferences(Const.CURRENT_SUBJECT, Context.MODE_PRIVATE).edit();
        edit.putLong(Const.SUBJECT_ID_KEY, ID);
        edit.putString(Const.SUBJECT_CONTENT_KEY, TITLE);
        edit.putLong(Const.SUBJECT_PARENT_KEY, -1L);
        // commit writes synchronously, so the activity started next reads the value.
        edit.commit();
    }
}
