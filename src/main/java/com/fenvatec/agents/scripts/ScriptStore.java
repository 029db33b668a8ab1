/*
 * Keeps scripts and their ordered commands in two SQLite tables of one database, created on first
 * open. The two RowCreators map rows to Script and Command. Writes and deletes go through the
 * DbHelper helpers with QueryBuilder queries. Commands refer to scripts only by a plain script_id
 * column with no foreign key, so deleteScript removes them itself.
 */
package com.fenvatec.agents.scripts;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenvatec.db.DbHelper;
import com.fenvatec.db.QueryBuilder;
import com.fenvatec.db.RowCreator;

import java.util.ArrayList;

/**
 * Stores the scripts and their commands in SQLite.
 */
public final class ScriptStore extends DbHelper {

    static final String SCRIPTS = "scripts";
    static final String COMMANDS = "commands";
    static final String NAME = "name";
    static final String DESCRIPTION = "description";
    static final String SCRIPT_ID = "script_id";
    /**
     * Holds Command.order; a column called order would clash with the SQL keyword.
     */
    static final String ORDER = "position";
    static final String TEXT = "text";

    /**
     * Columns are looked up by name, so a missing column throws instead of reading a wrong index.
     */
    private static final RowCreator<Script> SCRIPT_CREATOR = new RowCreator<Script>() {
        @Override
        public Script create(Cursor c) {
            return new Script(c.getLong(c.getColumnIndexOrThrow("_id")),
                    c.getString(c.getColumnIndexOrThrow(NAME)),
                    c.getString(c.getColumnIndexOrThrow(DESCRIPTION)));
        }
    };

    private static final RowCreator<Command> COMMAND_CREATOR = new RowCreator<Command>() {
        @Override
        public Command create(Cursor c) {
            return new Command(c.getLong(c.getColumnIndexOrThrow("_id")),
                    c.getLong(c.getColumnIndexOrThrow(SCRIPT_ID)),
                    c.getInt(c.getColumnIndexOrThrow(ORDER)),
                    c.getString(c.getColumnIndexOrThrow(TEXT)));
        }
    };

    public ScriptStore(Context context) {
        super(context, "scripts.db", null, 5);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + SCRIPTS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + NAME + " TEXT, " + DESCRIPTION + " TEXT)");
        db.execSQL("CREATE TABLE " + COMMANDS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + SCRIPT_ID + " INTEGER, " + ORDER + " INTEGER, " + TEXT + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The schema above is the only one; there is nothing older to move over.
    }

    public Script loadScript(long id) {
        return queryOne(QueryBuilder.of(SCRIPTS).byId(id), SCRIPT_CREATOR);
    }

    public ArrayList<Script> loadScripts() {
        // Sorted by name and returned as a fresh ArrayList the caller may change.
        return new ArrayList<Script>(queryList(QueryBuilder.of(SCRIPTS).orderBy(NAME), SCRIPT_CREATOR));
    }

    /**
     * Returns the script as stored, with the id a new script was given.
     */
    public Script saveScript(Script script) {
        // The result of saveEntity is taken as the row id; Script's fields are final, so a new
        // object carries that id.
        return new Script(saveEntity(SCRIPTS, script), script.name, script.description);
    }

    /**
     * The script's commands are deleted with it.
     */
    public void deleteScript(long id) {
        // Commands are deleted first, so a failure of the second delete leaves no command pointing
        // at a deleted script.
        deleteRows(QueryBuilder.of(COMMANDS).where(SCRIPT_ID, id));
        deleteRows(QueryBuilder.of(SCRIPTS).byId(id));
    }

    public ArrayList<Command> getCommands(long scriptId) {
        // Ordered by position, so the list follows the script's order counted from 0.
        return new ArrayList<Command>(queryList(QueryBuilder.of(COMMANDS).where(SCRIPT_ID, scriptId)
                .orderBy(ORDER), COMMAND_CREATOR));
    }

    public void saveCommand(Command command) {
        // The result of saveEntity is dropped, so a newly saved Command object still reports id 0.
        saveEntity(COMMANDS, command);
    }

    public void deleteCommand(long id) {
        deleteRows(QueryBuilder.of(COMMANDS).byId(id));
    }
}
