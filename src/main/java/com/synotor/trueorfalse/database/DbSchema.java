/*
 * Fixed SQL and naming data for the local database. It holds the table names, the CREATE
 * statements for the statistics, saved-value and language tables, and the seed rows for the
 * language table. It also maps Column constants to the column names of the questions table and
 * maps a language code to an integer. QuestionDatabase runs these statements when it creates or
 * rebuilds its tables, and builds its question queries from Column.
 */
package com.synotor.trueorfalse.database;

import com.synotor.trueorfalse.R;
import com.synotor.trueorfalse.supers.App;

public class DbSchema {
	/**
	 * Every name here is dropped when the database is upgraded. "pergunta" is dropped but has no
	 * statement in CREATE_STATEMENTS, so it is not created again.
	 */
	public static final String[] TABLE_NAMES = {"pergunta", "estatisticas", "estatisticas_temp", "SavedValues", "app_langs"};
	
	public static final String[] CREATE_STATEMENTS = {
		"CREATE TABLE IF NOT EXISTS 'estatisticas' ( " +
				"'idPergunta' integer primary key, " +
				"'numeroApareceu' integer, " +
				"'numeroAcertou' integer, " +
				
				"'sentToServer' integer NOT NULL DEFAULT 0);",

		
		"CREATE TABLE IF NOT EXISTS 'estatisticas_temp' ( " +
				"'idPergunta' integer primary key, " +
				"'numeroApareceu' integer, " +
				"'numeroAcertou' integer);",
		
		
		"CREATE TABLE IF NOT EXISTS 'SavedValues' ( " +
				"'Name' text primary key, " +
				"'Value' text);",
		
		"CREATE TABLE IF NOT EXISTS 'app_langs' ( " +
				"'name' text primary key, " +
				"'url' text, " +
				
				"'title' text);",
	};
	
	/**
	 * Built when the class loads, so App must be able to resolve strings before DbSchema is first
	 * touched. Each title is placed between single quotes, and url is always empty. "en" and
	 * "en_UK" get the same title.
	 */
	public static final String[] INSERT_LANGUAGES = {
		"INSERT INTO app_langs(name, url, title) VALUES ('de', '', '" + App.getStringById(R.string.deutsch) + "');",
		"INSERT INTO app_langs(name, url, title) VALUES ('en', '', '" + App.getStringById(R.string.english) + "');",
		"INSERT INTO app_langs(name, url, title) VALUES ('en_UK', '', '" + App.getStringById(R.string.english) + "');",
		"INSERT INTO app_langs(name, url, title) VALUES ('es', '', '" + App.getStringById(R.string.spanish) + "');",
		"INSERT INTO app_langs(name, url, title) VALUES ('fr', '', '" + App.getStringById(R.string.french) + "');",
		"INSERT INTO app_langs(name, url, title) VALUES ('it', '', '" + App.getStringById(R.string.italian) + "');",
		"INSERT INTO app_langs(name, url, title) VALUES ('pt', '', '" + App.getStringById(R.string.portuguese) + "');"
	};

    /**
     * Empty, and not final. onCreate turns each "INSERT INTO" here into "INSERT OR REPLACE INTO"
     * before running it.
     */
    public static String[] EXTRA_STATEMENTS = {};
	
	/**
	 * toString returns the stored name, so adding a constant to a SQL string inserts that name;
	 * TABLE gives the table name and the other constants give column names.
	 */
	public static enum Column {
		TABLE("food"),
		ID("banana"),
		QUESTION("orange"),
		ANSWER_CORRECT("apple"),
		ANSWER_WRONG_1("kiwi"),
		ANSWER_WRONG_2("lemon"),
		ANSWER_WRONG_3("grapes"),
		IMAGE("pear"),
		DIFFICULTY("peach"),
		VERSION("watermelon"),
		CATEGORY("berry"),
        REGION("melon");

		String value;
		Column(String name) {
			this.value = name;
		}
		
		@Override
		public String toString() {
			return value;
		}
	}
	
	/**
	 * Returns a fixed integer per code and 0 for any code not listed; "de" and "br" both give 100,
	 * and "pt" gives 197. A null code throws NullPointerException from the switch.
	 * QuestionDatabase saves the result as the online version preference.
	 */
	public static int getLanguageId(String languageCode) {
		int languageId = 0;
		switch(languageCode) {
		case "de":
			languageId = 100;
			break;
		case "en":
			languageId = 124;
			break;
		case "es":
			languageId = 150;
			break;
		case "fr":
			languageId = 104;
			break;
		case "it":
			languageId = 115;
			break;
		case "ru":
			languageId = 10;
			break;
		case "pt":
			languageId = 197;
			break;
		case "pl":
			languageId = 45;
			break;
		case "br":
			languageId = 100;
			break;
		case "nl":
			languageId = 34;
			break;
		case "ro":
			languageId = 24;
			break;
		case "gr":
			languageId = 23;
			break;
			default:
				languageId = 0;
		}
		return languageId;
	}
}
