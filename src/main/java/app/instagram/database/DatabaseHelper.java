/*
 * Opens instagram_posts.db and creates the posts table the first time the database is opened: one
 * row per post, keyed by its id, with picture URL, username, caption, media text and an integer
 * time.
 */
package app.instagram.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The saved Instagram posts: one row of table posts per post, keyed by the post id.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "instagram_posts.db";
    public static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE posts (id TEXT PRIMARY KEY, profile_pic_url TEXT, username TEXT, caption TEXT, media TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every saved post is lost on upgrade: raising DATABASE_VERSION drops the table and
        // recreates it empty.
        db.execSQL("DROP TABLE IF EXISTS posts");
        onCreate(db);
    }
}
