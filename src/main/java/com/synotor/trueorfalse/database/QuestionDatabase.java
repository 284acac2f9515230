/*
 * Gives the rest of the app its question queries and answer statistics. An SQLiteOpenHelper
 * manages database "TQG_TrueOrFalse", schema version 5, which holds the statistics, saved values
 * and language list. The questions live in a separate per-language file, copied from the assets
 * and attached as DbQuestions each time the database opens, so the unqualified table name from
 * Column.TABLE resolves there. getDatabase opens the database lazily, and each public method
 * returns null, an empty list or nothing when opening fails. On an upgrade, the old rows are kept
 * in the three pending lists, the tables are rebuilt, and the rows are put back.
 */
package com.synotor.trueorfalse.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.synotor.trueorfalse.data.StatsStore;
import com.synotor.trueorfalse.data.UserPrefs;
import com.synotor.trueorfalse.model.LanguageRecord;
import com.synotor.trueorfalse.model.Question;
import com.synotor.trueorfalse.utils.StringUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class QuestionDatabase {
	private final Context context;
	private DatabaseHelper helper;

	private SQLiteDatabase db;
	
	/**
	 * Filled by onUpgrade before the tables are dropped, written back by onCreate, and then set to
	 * null so that a later onCreate does not insert the rows again.
	 */
	private ArrayList<ContentValues> savedValues;
	private ArrayList<ContentValues> pendingTempStats;
	private ArrayList<ContentValues> pendingStats;
	
	/**
	 * The constructor ignores its string; only the constant's identity matters. Of these, only
	 * CORRECT, USED_HELP_CORRECT and QUIT change what recordAnswer does.
	 */
	public static enum AnswerResult {
		CORRECT("correct"),
		WRONG_1("wrong1"),
		WRONG_2("wrong2"),
		WRONG_3("wrong3"),
		USED_HELP("usedHelp"),
		TIME_ENDED("timeEnded"),
		NO_ANSWER("noAnswer"),
		USED_HELP_CORRECT("usedHelpCorrect"),
		QUIT("quit");
		
		AnswerResult(String value){}
	}
	
    private class DatabaseHelper extends SQLiteOpenHelper {
    	final String languageCode;
    	
        /**
         * Set by onUpgrade and consumed by onOpen. SQLiteOpenHelper calls onOpen after onUpgrade,
         * and the questions database is attached only there, which trimTempStats needs.
         */
        boolean trimTempStatsPending = false;
        
        public DatabaseHelper(Context context, String language) {
        	super(context, "TQG_TrueOrFalse", null, 5);
        	
        	languageCode = language;
        }
        
        // Copies the bundled questions database for the given language out of the assets
        private void copyQuestionsDb(String languageCode) throws IOException {
        	InputStream inputStream = context.getAssets().open("questions-" + languageCode + ".sqlite");
			// Passing false overwrites any earlier copy. The target name ends with the language
			// code, which is the same path that onOpen attaches.
			OutputStream outputStream = new FileOutputStream(context.getDatabasePath("tqg_food_true_or_false" + languageCode), false);
			
			byte[] buffer = new byte[1024];
			int length;
			while((length = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, length);
			}
			
			outputStream.flush();
			outputStream.close();
			inputStream.close();
			
			// The online version key uses the language code saved in UserPrefs, but its value
			// comes from this method's argument.
			UserPrefs.savePref("user_prefs_online_version_" + UserPrefs.getLanguageCode(), DbSchema.getLanguageId(languageCode));
			// Written only after a successful copy. If the asset cannot be read, the version stays
			// below 5 and onOpen tries the copy again on the next open.
			UserPrefs.savePref("user_prefs_database_version_" + this.languageCode, 5);
        }
        
        @Override
        public void onCreate(SQLiteDatabase db) {
        	// The tables must exist before the seed rows and the kept rows below are inserted.
        	for(String create : DbSchema.CREATE_STATEMENTS) {
        		db.execSQL(create);
        	}
        	
        	try {
        		// A failed copy is only logged; creation goes on so the statistics tables are
        		// still usable.
        		copyQuestionsDb(languageCode);
        	}catch(Exception ex) {
        		ex.printStackTrace();
        		FirebaseCrashlytics.getInstance().log("Crash: " + ex.getMessage());
        	}
        	
        	for(String insertStatement : DbSchema.EXTRA_STATEMENTS) {
        		db.execSQL(insertStatement.replace("INSERT INTO", "INSERT OR REPLACE INTO"));
        	}
        	
        	for(int i = 0; i < DbSchema.INSERT_LANGUAGES.length; ++i) {
        		db.execSQL(DbSchema.INSERT_LANGUAGES[i]);
        	}
        	
        	if(savedValues != null) {
	        	for(ContentValues values : savedValues) {
	        		// Rows without a Name are skipped, since Name is the primary key.
	        		if(values != null && values.get("Name") != null) {
	        			db.insertWithOnConflict("SavedValues", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	        		}
	        	}
	        	
	        	savedValues = null;
        	}
        	
        	// Rows are inserted with replace, so a duplicate idPergunta keeps the last row read.
        	if(pendingTempStats != null) {
        		for(ContentValues values : pendingTempStats) {
        			db.insertWithOnConflict("estatisticas_temp", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        		}
        		
        		pendingTempStats = null;
        	}
        	
        	if(pendingStats != null) {
	    		for(ContentValues values : pendingStats) {
	    			db.insertWithOnConflict("estatisticas", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	    		}

	    		pendingStats = null;
        	}
        }
        
        @Override
        public void onOpen(SQLiteDatabase db) {
        	super.onOpen(db);
        	
        	// The default is 0, so a preference that was never set forces a copy. Stored versions
        	// from 1 to 4 also force a fresh copy.
        	if(UserPrefs.getPref("user_prefs_database_version_" + languageCode, 0) < 5) {
        		try {
        			copyQuestionsDb(languageCode);
        			UserPrefs.setOnlineVersion(DbSchema.getLanguageId(UserPrefs.getLanguageCode()));
        		}catch(Exception ex) {
        			ex.printStackTrace();
        			FirebaseCrashlytics.getInstance().log("Crash: " + ex.getMessage());
        		}
        	}
        	
        	try {
        		// ATTACH applies only to the current connection, so it has to be repeated on every
        		// open.
        		db.execSQL("attach database '" + context.getDatabasePath("tqg_food_true_or_false" + languageCode) + "' as DbQuestions");
        	} catch (Exception ex) {
        		FirebaseCrashlytics.getInstance().log("Crash: " + ex.getMessage());
        		
    			// Copy the questions database again and retry attaching it
    			try {
    				// Copies the file again and tries to attach once more; a second failure is
    				// only logged.
    				copyQuestionsDb(languageCode);
    				db.execSQL("attach database '" + context.getDatabasePath("tqg_food_true_or_false" + languageCode) + "' as DbQuestions");
    			}catch(Exception e) {
    				FirebaseCrashlytics.getInstance().log("Crash: " + e.getMessage());
    				ex.printStackTrace();
    			}
        	}
        	
        	// The flag is reset before trimming, so the trim runs once per upgrade.
        	if(trimTempStatsPending) {
        		trimTempStatsPending = false;
        		
        		trimTempStats(db);
        	}
        }
        
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
            	// Each snapshot has its own try block, so a missing table or column stops only
            	// that snapshot.
            	Cursor savedValuesCursor = db.rawQuery("SELECT * FROM SavedValues", null);
            	if(savedValuesCursor.moveToFirst()) {
            		savedValues = new ArrayList<ContentValues>();
            		
            		while(!savedValuesCursor.isAfterLast()) {
            			ContentValues savedValue = new ContentValues();
            			savedValue.put("Name", savedValuesCursor.getString(savedValuesCursor.getColumnIndex("Name")));
            			savedValue.put("Value", savedValuesCursor.getString(savedValuesCursor.getColumnIndex("Value")));
            			
            			savedValues.add(savedValue);
            			
            			savedValuesCursor.moveToNext();
            		}
            	}
            	savedValuesCursor.close();
            }catch(Exception ex) {
            	ex.printStackTrace();
            }
            
            try {
            	Cursor tempStatsCursor = db.rawQuery("SELECT * FROM estatisticas_temp", null);
            	
            	if(tempStatsCursor.moveToFirst()) {
            		pendingTempStats = new ArrayList<ContentValues>();
            		
            		while(!tempStatsCursor.isAfterLast()) {
            			ContentValues contentValues = new ContentValues();
            			
            			contentValues.put("idPergunta", tempStatsCursor.getInt(tempStatsCursor.getColumnIndex("idPergunta")));
            			contentValues.put("numeroApareceu", tempStatsCursor.getInt(tempStatsCursor.getColumnIndex("numeroApareceu")));
            			contentValues.put("numeroAcertou", tempStatsCursor.getInt(tempStatsCursor.getColumnIndex("numeroAcertou")));
            			
            			pendingTempStats.add(contentValues);
            			
            			tempStatsCursor.moveToNext();
            		}
            	}
            	
            	tempStatsCursor.close();
            }catch(Exception ex) {
            	ex.printStackTrace();
            }
            
            try {
            	Cursor statsCursor = db.rawQuery("SELECT * FROM estatisticas", null);
            	
            	if(statsCursor.moveToFirst()) {
            		pendingStats = new ArrayList<ContentValues>();
            		
            		while(!statsCursor.isAfterLast()) {
            			ContentValues contentValues = new ContentValues();
            			
            			contentValues.put("idPergunta", statsCursor.getInt(statsCursor.getColumnIndex("idPergunta")));
            			contentValues.put("numeroApareceu", statsCursor.getInt(statsCursor.getColumnIndex("numeroApareceu")));
            			contentValues.put("numeroAcertou", statsCursor.getInt(statsCursor.getColumnIndex("numeroAcertou")));
            			// Older schemas lack sentToServer (getColumnIndex returns -1), so those
            			// rows get 0, the same as the column default.
            			if(statsCursor.getColumnIndex("sentToServer") != -1) {
            				contentValues.put("sentToServer", statsCursor.getInt(statsCursor.getColumnIndex("sentToServer")));
            			}else {
            				contentValues.put("sentToServer", 0);
            			}
            			
            			pendingStats.add(contentValues);
            			
            			statsCursor.moveToNext();
            		}
            	}
            	
            	statsCursor.close();
            }catch(Exception ex) {
            	ex.printStackTrace();
            }
            
            // Drops every table in TABLE_NAMES, then onCreate rebuilds them and puts back the rows
            // kept above.
            for(String table : DbSchema.TABLE_NAMES) {
            	db.execSQL("DROP TABLE IF EXISTS " + table);
            }
            
            trimTempStatsPending = true;
            
            onCreate(db);
        }
    }    

    public QuestionDatabase(Context context) {
        this.context = context;
        // The language is fixed when the object is built; nothing opens until open or getDatabase
        // is called.
        helper = new DatabaseHelper(context, UserPrefs.getLanguageCode());
    }    
        
    /**
     * For each difficulty from 1 to 5, among questions with an empty image, counts all of them and
     * those with a temp shown count above 0. If played + 100 >= count, that level's temp stats are
     * deleted so its questions count as unseen again. For example, with count 250, played 160
     * gives 260 >= 250 and the stats are cleared, while played 140 gives 240 and they are kept. A
     * level with 100 or fewer questions is cleared on every run. Any exception stops the trim.
     */
    private static void trimTempStats(SQLiteDatabase db) {
    	try {
	    	for(int i = 1; i <= 5; ++i) {
	    		int count = 0;
	    		int played = 0;
	
	    		Cursor countCursor = db.rawQuery("SELECT COUNT(" + DbSchema.Column.ID.toString() + ") FROM " + DbSchema.Column.TABLE.toString() + " WHERE " + DbSchema.Column.DIFFICULTY.toString() + " = '" + i + "' AND " + DbSchema.Column.IMAGE.toString() + " = ''", null);
	    		if(countCursor.moveToNext()) {
	    			count = countCursor.getInt(0);
	    		}
	    		countCursor.close();
	    		
	    		// A level with no matching questions is skipped, so no delete runs for it.
	    		if(count <= 0) {
	    			continue;
	    		}
	    		
	    		Cursor playedCursor = db.rawQuery("SELECT COUNT(p." + DbSchema.Column.ID.toString() + ") FROM " + DbSchema.Column.TABLE.toString() + " as p LEFT JOIN estatisticas_temp as e ON p." + DbSchema.Column.ID.toString() + " = e.idPergunta WHERE (" + DbSchema.Column.DIFFICULTY.toString() + " = '" + i + "' AND " + DbSchema.Column.IMAGE + " = '' AND e.numeroApareceu > 0)", null);
	    		if(playedCursor.moveToNext()) {
	    			played = playedCursor.getInt(0);
	    		}
	    		playedCursor.close();
	    		
	    		played += 100;
	    		if(played >= count) {
	    			db.execSQL("DELETE FROM estatisticas_temp WHERE idPergunta IN (SELECT " + DbSchema.Column.ID.toString() + " FROM " + DbSchema.Column.TABLE.toString() + " WHERE " + DbSchema.Column.DIFFICULTY.toString() + " = '" + i + "' AND " + DbSchema.Column.IMAGE + " = '')");
	    		}
	    	}
    	}catch(Exception ex) {
    		ex.printStackTrace();
    	}
    }
    
    /**
     * Returns the cached connection, or null if opening throws; the next call tries to open again.
     */
    private SQLiteDatabase getDatabase() {
    	if(db == null) {
    		try {
    			open();
    		}catch(Exception ex) {
    			ex.printStackTrace();
    		}
    	}
    	
    	return db;
    }
    
    public void prune() {
    	if(getDatabase() == null) return;
    	
    	trimTempStats(getDatabase());
    }
    
    public void close() {
    	try {
    		// If the database was not open yet, getDatabase opens it before DbQuestions is
    		// detached.
    		if(getDatabase() != null) {
    			getDatabase().execSQL("detach database DbQuestions");
    		}
    	} catch(Exception ex) {
    		ex.printStackTrace();
    	}
    	helper.close();
    }
    
    public ArrayList<LanguageRecord> getLanguages() {
    	// Returns an empty list when the database cannot be opened, and all rows of app_langs
    	// sorted by name otherwise.
    	if(getDatabase() == null) return new ArrayList<LanguageRecord>();
    	
    	ArrayList<LanguageRecord> result = new ArrayList<LanguageRecord>();
    	Cursor cursor = getDatabase().rawQuery("SELECT * From app_langs ORDER BY name ASC;", null);
    	while(cursor.moveToNext()) {
    		result.add(LanguageRecord.fromCursor(cursor));
    	}
    	
    	cursor.close();
    	return result;
    }
    
    public Question getQuestion(long id) {
    	// Returns null when the database cannot be opened or no question has this id.
    	if(getDatabase() == null) return null;
    	
    	String query = "SELECT * FROM " + DbSchema.Column.TABLE.toString() + " WHERE " + DbSchema.Column.ID + " = " + id;
    	Cursor cursor = getDatabase().rawQuery(query, null);
    	
    	Question result = null;
    	if(cursor.moveToFirst()) {
    		result = Question.fromCursor(cursor);
    	}
    	
    	cursor.close();
    	
    	return result;
    }
    
    /**
     * Builds one WHERE clause step by step. For ids [3,7], category 2 and region "EU", it holds
     * NOT IN ('3','7'), then the category = '2' test, the empty-image test, and (region = 'All' OR
     * region = ?), with "EU" bound to ?. The image and region tests are always added. When region
     * is "All", no parameter is bound.
     */
    public Question getRandomQuestion(int category, String region, ArrayList<Long> excludeIds) {
    	if(getDatabase() == null) return null;
    	
    	String exclude = "";
    	for(Long id : excludeIds) {
    		exclude += (exclude.equals("") ? "" : ",") + "'" + id + "'";
    	}
    	
    	exclude = exclude.equals("") ? "" : " WHERE p." + DbSchema.Column.ID.toString() + " NOT IN (" + exclude + ")";
    	
    	// A category of -1 means no category filter.
    	if(category != -1)
    		exclude += (StringUtils.isEmpty(exclude) ? " WHERE " : " AND ") + DbSchema.Column.CATEGORY.toString() + " = '" + category + "'";
    	
		
		exclude += (StringUtils.isEmpty(exclude) ? " WHERE " : " AND ") + DbSchema.Column.IMAGE.toString() + " = ''";

        exclude += (StringUtils.isEmpty(exclude) ? " WHERE " : " AND ") + " (" + DbSchema.Column.REGION.toString() + " = '" + "All" + "' " + (!region.equals("All") ? "OR " + DbSchema.Column.REGION.toString() + " = ?" : "") + ")";

    	// The inner query orders the rows randomly and the outer query sorts by na, the temp shown
    	// count. A question never shown (na is NULL, which SQLite sorts first) or shown least
    	// often is returned.
    	String query = "SELECT * FROM (SELECT p.*, et.numeroApareceu as na FROM " + DbSchema.Column.TABLE.toString() + " as p LEFT JOIN estatisticas_temp as et ON p." + DbSchema.Column.ID.toString() + " = et.idPergunta" + exclude  + " ORDER BY RANDOM()) ORDER BY na ASC LIMIT 0,1";
    	Cursor cursor = getDatabase().rawQuery(query, !region.equals("All") ? new String[] {region} : null);
    	
    	Question result = null;
    	if(cursor.moveToFirst()) {
    		result = Question.fromCursor(cursor);
    	}
    	
    	cursor.close();
    	
    	return result;
    }
    
    public QuestionDatabase open() throws SQLException {
        // May run onCreate or onUpgrade, and then onOpen; a failure throws to the caller.
        db = helper.getWritableDatabase();
        return this;
    }
    
    /**
     * Updates both estatisticas and estatisticas_temp the same way. A row is created on the first
     * answer, and the shown count always goes up by 1. The correct count goes up only for CORRECT.
     * Then StatsStore is updated. For example, a new question answered with USED_HELP_CORRECT gets
     * the row (id, 1, 0) in each table, and StatsStore gets 1 question and 1 correct.
     */
    public void recordAnswer(Question question, AnswerResult result) {
    	if(getDatabase() == null || question == null || result == null) return;
    	
    	try {
	    	long id = question.questionId;
	    	int category = question.category;
	    	
	    	Cursor historyCursor = getDatabase().rawQuery("SELECT COUNT(idPergunta) as count FROM estatisticas WHERE idPergunta = '" + id + "'", null);
	    	
	    	if(historyCursor.moveToFirst() && historyCursor.getInt(historyCursor.getColumnIndex("count")) > 0) {
	    		if(result == AnswerResult.CORRECT) {
	    			getDatabase().execSQL("UPDATE estatisticas SET numeroApareceu = numeroApareceu + 1, numeroAcertou = numeroAcertou + 1 WHERE idPergunta = '" + id + "'");
	    		} else {
		    		getDatabase().execSQL("UPDATE estatisticas SET numeroApareceu = numeroApareceu + 1 WHERE idPergunta = '" + id + "'");
	    		}
	    	} else {
	    		getDatabase().execSQL("INSERT INTO estatisticas(idPergunta, numeroApareceu, numeroAcertou) VALUES('" + id + "', '1', " + (result == AnswerResult.CORRECT ? "'1'" : "'0'") + ")");
	    	}
	    	historyCursor.close();
	    	
	    	Cursor tempHistoryCursor = getDatabase().rawQuery("SELECT COUNT(idPergunta) as count FROM estatisticas_temp WHERE idPergunta = '" + id + "'", null);
	    	
	    	if(tempHistoryCursor.moveToFirst() && tempHistoryCursor.getInt(tempHistoryCursor.getColumnIndex("count")) > 0) {
	    		if(result == AnswerResult.CORRECT) {
	    			getDatabase().execSQL("UPDATE estatisticas_temp SET numeroApareceu = numeroApareceu + 1, numeroAcertou = numeroAcertou + 1 WHERE idPergunta = '" + id + "'");
	    		} else {
		    		getDatabase().execSQL("UPDATE estatisticas_temp SET numeroApareceu = numeroApareceu + 1 WHERE idPergunta = '" + id + "'");
	    		}
	    	} else {
	    		getDatabase().execSQL("INSERT INTO estatisticas_temp(idPergunta, numeroApareceu, numeroAcertou) VALUES('" + id + "', '1', " + (result == AnswerResult.CORRECT ? "'1'" : "'0'") + ")");
	    	}
	    	tempHistoryCursor.close();
	    	
	    	// QUIT still counts as shown in both tables, but StatsStore skips it; StatsStore
	    	// counts USED_HELP_CORRECT as correct.
	    	if(result != AnswerResult.QUIT) {
		    	StatsStore.addQuestions(1L, category);
		    	
		    	if(result == AnswerResult.CORRECT || result == AnswerResult.USED_HELP_CORRECT) {
		    		StatsStore.addQuestionsCorrect(1L, category);
		    	} 
	    	}
    	} catch(Exception ex) {
    		ex.printStackTrace();
    	} 
    }
}
