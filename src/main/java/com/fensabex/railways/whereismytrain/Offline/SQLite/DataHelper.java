/*
 * Keeps a read-only copy of a bundled SQLite asset in the app's database directory. Callers run
 * createDataBase first; it compares the existing file's user_version with the version given to the
 * constructor, and rewrites the file from the asset only when the file is absent or the versions
 * differ. openDataBase then opens that file read-only into mDataBase, and close releases it. The
 * SQLiteOpenHelper callbacks are empty, so the helper never builds or migrates tables itself.
 */
package com.fensabex.railways.whereismytrain.Offline.SQLite;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens a prebuilt database shipped as an asset of the same name. createDataBase copies the asset
 * into the app's databases directory when the file is missing or its user_version differs from
 * the version asked for. The copied tables are never created or changed here.
 */
public class DataHelper extends SQLiteOpenHelper {

    private final Context mContext;
    private final String mName;
    private final int mVersion;
    /**
     * Set by openDataBase and cleared by close; null before the first open.
     */
    private SQLiteDatabase mDataBase;

    public DataHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.mContext = context;
        this.mName = name;
        this.mVersion = version;
    }

    public void createDataBase() throws IOException {
        File dbFile = mContext.getDatabasePath(mName);
        // A file that cannot be opened reads as version -1, so it is replaced unless the requested
        // version is itself -1.
        if (dbFile.exists() && storedVersion(dbFile) == mVersion)
            return;
        // Creates the databases directory on first run, because FileOutputStream cannot create
        // missing parent directories.
        dbFile.getParentFile().mkdirs();
        // An IOException from opening the asset, reading or writing propagates to the caller.
        InputStream in = mContext.getAssets().open(mName);
        OutputStream out = new FileOutputStream(dbFile);
        byte[] buffer = new byte[8192];
        int length;
        while ((length = in.read(buffer)) > 0)
            out.write(buffer, 0, length);
        out.close();
        in.close();
    }

    private int storedVersion(File dbFile) {
        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getPath(), null,
                    SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            int version = db.getVersion();
            db.close();
            return version;
        } catch (SQLException e) {
            // Any open failure, such as a damaged or non-SQLite file, counts as version -1,
            // forcing a fresh copy.
            return -1;
        }
    }

    public boolean openDataBase() throws SQLException {
        mDataBase = SQLiteDatabase.openDatabase(mContext.getDatabasePath(mName).getPath(), null,
                SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        // openDatabase throws on failure instead of returning null, so this returns true whenever
        // it returns at all.
        return mDataBase != null;
    }

    @Override
    public synchronized void close() {
        // The null check lets close be called before open, or more than once.
        if (mDataBase != null) {
            mDataBase.close();
            mDataBase = null;
        }
        super.close();
    }

    /**
     * Left empty because tables come only from the copied asset.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
