/*
 * Stores and reads three kinds of rows in the my_new_word table through the ContentResolver at
 * DictProvider.MY_NEW_WORD_URI: dictionary favorites (ty 1), looked-up words (ty 2) and
 * page-reading positions (ty 3). The first half supplies schema strings, column probes and
 * INSERT/UPDATE builders that move older table layouts to the current one, including copying
 * unsuffixed columns into their 1-suffixed twins. The runtime half builds FavoriteInfo or
 * WordEntry objects from cursor rows. When a row has an empty name, it fills the name from
 * MaterialDatabase and writes it back to every row sharing that b_id. Inserts go through
 * insertFavoriteRow, which deletes exact duplicates before adding the new row, and most provider
 * errors are reported to Analytics and come back as false, 0, null or an empty collection.
 */
package com.kk.dict.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.kk.dict.R;
import com.kk.dict.data.material.MaterialDatabase;
import com.kk.dict.stats.Analytics;
import com.kk.dict.user.favorite.FavoriteInfo;
import com.kk.dict.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Apart from the nested WordEntry holder, every member is static and the only fields are
 * constants, so all state lives in the provider's table and each call makes its own round trip to
 * it.
 */
public class NewWordDao {

	public static final String TABLE_NAME      = "my_new_word";

	/**
	 * _id is the AUTOINCREMENT key; insertFavorite recovers it from the last path segment of the
	 * Uri returned by the provider, and deleteById, updateSortOrder and buildUpdateStatements
	 * match rows by it.
	 */
	private static final String COLUMN_ID         = "_id";
	private static final String COLUMN_WORD       = "word";
	private static final String COLUMN_PINYIN     = "pinyin";
	private static final String COLUMN_ZIPIN      = "zipin";
	private static final String COLUMN_TIME       = "time";
	private static final String COLUMN_TYPE       = "type";

	/**
	 * The b_* columns describe the book or dictionary a row belongs to and w_desc describes the
	 * word. Among the runtime methods, only getAllEntries reads the unsuffixed b_name, b_dbname,
	 * b_tname, b_desc and w_desc, and the non-Name1 default-row builders write them.
	 */
	private static final String COLUMN_B_ID       = "b_id";
	private static final String COLUMN_B_NAME     = "b_name";
	private static final String COLUMN_B_TIME     = "b_time";
	private static final String COLUMN_B_TYPE     = "b_type";
	private static final String COLUMN_B_SORT     = "b_sort";
	private static final String COLUMN_B_DISPLAY  = "b_display";
	private static final String COLUMN_B_ICON_NO  = "b_icon_no";
	private static final String COLUMN_B_DBNAME   = "b_dbname";
	private static final String COLUMN_B_TNAME    = "b_tname";
	private static final String COLUMN_B_DESC     = "b_desc";
	private static final String COLUMN_W_DESC     = "w_desc";

	/**
	 * Suffixed copies of the five text columns above. toContentValues, every duplicate check,
	 * every favorite query and the position methods use these, and buildUpdateStatements fills
	 * them from the unsuffixed originals row by row.
	 */
	private static final String COLUMN_B_NAME1    = "b_name1";
	private static final String COLUMN_B_DBNAME1  = "b_dbname1";
	private static final String COLUMN_B_TNAME1   = "b_tname1";
	private static final String COLUMN_B_DESC1    = "b_desc1";
	private static final String COLUMN_W_DESC1    = "w_desc1";

	/**
	 * Set only on ty 3 rows, by insertPosition and updatePosition, and read back only by
	 * getPosition; favorite and word rows leave it unset.
	 */
	private static final String COLUMN_B_POSITION    = "b_position";

	
	/**
	 * Record kind that every runtime selection filters on with TYPE_1, TYPE_2 or TYPE_3; when
	 * ADD_TY_COLUMN_SQL adds it to an existing table, old rows get 2.
	 */
	private static final String COLUMN_TY = "ty";
	//我的收藏
	public static final int TYPE_1                = 1;
	//我的生词本
	public static final int TYPE_2                = 2;
	//翻页阅读位置
	public static final int TYPE_3                = 3;
	/**
	 * Used in this class only as the DEFAULT for the type column when ADD_TYPE_COLUMN_SQL adds it,
	 * so rows that predate that column read back with type 4.
	 */
	public static final int TYPE_4                = 4;
	
	public static final int LEVEL_1               = 1;
	public static final int LEVEL_2               = 2;
	public static final int LEVEL_3               = 3;
	
	/**
	 * STATE_1 and STATE_2 end up in b_icon_no of the two default book rows written by the
	 * build*Sql methods; nextIconNo treats any value below 10 as no icon assigned yet.
	 */
	public static final int STATE_1               = 1;
	public static final int STATE_2               = 2;
	public static final int STATE_3               = 3;

	/**
	 * 判断表中是否已有"type"列
	 * @param context 用于查询的上下文
	 * @return true 表示已有此列；false 表示没有此列。
	 */
	public static boolean hasTypeColumn(Context context) {
		return hasColumn(context, "type");
	}
	
	/**
	 * The complete current layout, including the 1-suffixed copies, b_position and ty. Because of
	 * IF NOT EXISTS it does nothing on a table that already exists, so an older table only gains
	 * the newer columns through the ADD_*_COLUMN_SQL strings.
	 */
	public static final String CREATE_TABLE_FULL_SQL = "CREATE TABLE IF NOT EXISTS "
			+ "\"" + TABLE_NAME + "\""
			+ "( "
			+       COLUMN_ID         + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+       COLUMN_WORD       + " TEXT, "
			+       COLUMN_PINYIN     + " TEXT, "
			+       COLUMN_ZIPIN      + " INTEGER, "
			+       COLUMN_TIME       + " INTEGER, "
			+       COLUMN_TYPE       + " INTEGER, "

			+       COLUMN_W_DESC     + " TEXT, "		
			+       COLUMN_W_DESC1    + " TEXT, "		
			
			+       COLUMN_B_ID       + " INTEGER, "
			+       COLUMN_B_NAME     + " TEXT, "
			+       COLUMN_B_NAME1    + " TEXT, "
			+       COLUMN_B_TIME     + " INTEGER, "
			+       COLUMN_B_DISPLAY  + " INTEGER, "
			+       COLUMN_B_TYPE     + " INTEGER, "
			+       COLUMN_B_DBNAME   + " TEXT, "
			+       COLUMN_B_DBNAME1  + " TEXT, "
			+       COLUMN_B_TNAME    + " TEXT, "
			+       COLUMN_B_TNAME1   + " TEXT, "
			+       COLUMN_B_SORT     + " INTEGER, "
			+       COLUMN_B_DESC     + " TEXT, "		
			+       COLUMN_B_DESC1    + " TEXT, "		
			+       COLUMN_B_ICON_NO  + " INTEGER, "
			
			+       COLUMN_B_POSITION  + " INTEGER, "
			
			+       COLUMN_TY     + " INTEGER"
			+ ")";

	/**
	 * The earliest five-column layout. Together with buildAddBNameColumnSql, the ADD_*_COLUMN_SQL
	 * strings that follow add every column the full layout has beyond these five.
	 */
	public static final String CREATE_TABLE_BASIC_SQL = "CREATE TABLE IF NOT EXISTS "
			+ "\"" + TABLE_NAME + "\""
			+ "( "
			+       COLUMN_ID         + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+       COLUMN_WORD       + " TEXT, "
			+       COLUMN_PINYIN     + " TEXT, "
			+       COLUMN_ZIPIN      + " INTEGER, "
			+       COLUMN_TIME       + " INTEGER"
			+ ")";

	//当表已存在时，增加type列的sql语句
	public static final String ADD_TYPE_COLUMN_SQL = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
			+                     COLUMN_TYPE + " INTEGER DEFAULT " + TYPE_4;
	
	//当表已存在时，增加b_id列的sql语句
	public static final String ADD_B_ID_COLUMN_SQL = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
			+                     COLUMN_B_ID + " INTEGER DEFAULT 0";

	//当表已存在时，增加b_time列的sql语句
	public static final String ADD_B_TIME_COLUMN_SQL = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
			+                     COLUMN_B_TIME + " INTEGER DEFAULT 0";

	//当表已存在时，增加b_type列的sql语句
	public static final String ADD_B_TYPE_COLUMN_SQL = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
			+                     COLUMN_B_TYPE + " INTEGER DEFAULT 7";

	//当表已存在时，增加b_sort列的sql语句
	public static final String ADD_B_SORT_COLUMN_SQL = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
			+                     COLUMN_B_SORT + " INTEGER DEFAULT 0";

	//当表已存在时，增加b_display列的sql语句
	public static final String ADD_B_DISPLAY_COLUMN_SQL = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
			+                     COLUMN_B_DISPLAY + " INTEGER DEFAULT 3";

	//当表已存在时，增加b_icon_no列的sql语句
	public static final String ADD_B_ICON_NO_COLUMN_SQL = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
			+                     COLUMN_B_ICON_NO + " INTEGER DEFAULT 0";

	//当表已存在时，增加ty列的sql语句
	public static final String ADD_TY_COLUMN_SQL = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
			+                     COLUMN_TY + " INTEGER DEFAULT 2";

	//当表已存在时，增加b_dbname列的sql语句
	public static final String ADD_B_DBNAME_COLUMN_SQL = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
			+                     COLUMN_B_DBNAME + " INTEGER DEFAULT \"\"";

	//当表已存在时，增加b_tname列的sql语句
	public static final String ADD_B_TNAME_COLUMN_SQL = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
			+                     COLUMN_B_TNAME + " INTEGER DEFAULT \"\"";
	
	//当表已存在时，增加b_desc列的sql语句
	public static final String ADD_B_DESC_COLUMN_SQL = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
			+                     COLUMN_B_DESC + " INTEGER DEFAULT \"\"";
	
	//当表已存在时，增加w_desc列的sql语句
	public static final String ADD_W_DESC_COLUMN_SQL = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
			+                     COLUMN_W_DESC + " INTEGER DEFAULT \"\"";
	
	//当表已存在时，增加b_name1列的sql语句
	public static final String ADD_B_NAME1_COLUMN_SQL = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
			+                     COLUMN_B_NAME1 + " TEXT DEFAULT \"\"";
	
	//当表已存在时，增加b_dbname1列的sql语句
	public static final String ADD_B_DBNAME1_COLUMN_SQL = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
			+                     COLUMN_B_DBNAME1 + " TEXT DEFAULT \"\"";

	//当表已存在时，增加b_tname1列的sql语句
	public static final String ADD_B_TNAME1_COLUMN_SQL = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
			+                     COLUMN_B_TNAME1 + " TEXT DEFAULT \"\"";
	
	//当表已存在时，增加b_desc1列的sql语句
	public static final String ADD_B_DESC1_COLUMN_SQL = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
			+                     COLUMN_B_DESC1 + " TEXT DEFAULT \"\"";
	
	//当表已存在时，增加w_desc1列的sql语句
	public static final String ADD_W_DESC1_COLUMN_SQL = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
			+                     COLUMN_W_DESC1 + " TEXT DEFAULT \"\"";
	
	//当表已存在时，增加b_position列的sql语句
	public static final String ADD_B_POSITION_COLUMN_SQL = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
			+                     COLUMN_B_POSITION + " INTEGER DEFAULT 0";
	
	/**
	 * 构造插入我的生词本的默认项的sql
	 * @param context 用于存取资源的上下文
	 * @return 插入“我的生词本”sql语句
	 */
	public static String buildInsertMyNewWordSql(Context context) {
		// Builds one ty 1 row with b_id 0, the localized my-new-word label as b_name, b_display 0,
		// b_type 7, b_dbname 'Dict.db', b_sort 0, b_icon_no STATE_2 and empty word fields. b_time
		// is System.currentTimeMillis() at call time, so every call yields a different string. The
		// label is placed between single quotes as it is, so it has to be free of apostrophes for
		// the statement to parse.
		return "INSERT INTO \"" + TABLE_NAME + "\""
				+ " (" + 
				          COLUMN_B_ID       + ", " + 
				          COLUMN_B_NAME     + ", " + 
				          COLUMN_B_TIME     + ", " + 
				          COLUMN_B_DISPLAY  + ", " + 
				          COLUMN_B_TYPE     + ", " + 
				          COLUMN_B_DBNAME   + ", " + 
				          COLUMN_B_TNAME    + ", " + 
				          COLUMN_B_SORT     + ", " + 
				          COLUMN_B_DESC     + ", " + 
				          COLUMN_B_ICON_NO  + ", " +
				          COLUMN_WORD       + ", " + 
				          COLUMN_PINYIN     + ", " + 
				          COLUMN_W_DESC     + ", " + 
				          COLUMN_TIME       + ", " + 
				          COLUMN_TYPE       + ", " + 
				          COLUMN_TY            +
				") VALUES (" + 
				"0, '" + NewWordDao.getMyNewWordLabel(context) + "', " + 
				System.currentTimeMillis() + ", " + 
				"0, 7, 'Dict.db', '', " + 
				"0, '', " + 
				NewWordDao.STATE_2 + ", " + 
				"'', '', " + 
				"'', " + 
				"0, " + 
				"0, " + 
				NewWordDao.TYPE_1 + 
				")";
	}

	/**
	 * 构造插入我的生词本的默认项的sql，写入带1后缀的列
	 * @param context 用于存取资源的上下文
	 * @return 插入“我的生词本”sql语句
	 */
	public static String buildInsertMyNewWordSqlName1(Context context) {
		// Same values as buildInsertMyNewWordSql, but the name, dbname, tname, desc and w_desc go
		// into the 1-suffixed columns that the runtime queries read; the unsuffixed text columns
		// are left unset.
		return "INSERT INTO \"" + TABLE_NAME + "\""
				+ " (" + 
				          COLUMN_B_ID       + ", " + 
				          COLUMN_B_NAME1     + ", " + 
				          COLUMN_B_TIME     + ", " + 
				          COLUMN_B_DISPLAY  + ", " + 
				          COLUMN_B_TYPE     + ", " + 
				          COLUMN_B_DBNAME1   + ", " + 
				          COLUMN_B_TNAME1    + ", " + 
				          COLUMN_B_SORT     + ", " + 
				          COLUMN_B_DESC1     + ", " + 
				          COLUMN_B_ICON_NO  + ", " +
				          COLUMN_WORD       + ", " + 
				          COLUMN_PINYIN     + ", " + 
				          COLUMN_W_DESC1     + ", " + 
				          COLUMN_TIME       + ", " + 
				          COLUMN_TYPE       + ", " + 
				          COLUMN_TY            +
				") VALUES (" + 
				"0, '" + NewWordDao.getMyNewWordLabel(context) + "', " + 
				System.currentTimeMillis() + ", " + 
				"0, 7, 'Dict.db', '', " + 
				"0, '', " + 
				NewWordDao.STATE_2 + ", " + 
				"'', '', " + 
				"'', " + 
				"0, " + 
				"0, " + 
				NewWordDao.TYPE_1 + 
				")";
	}
	
	/**
	 * 构造插入生词本的默认项的sql
	 * @param context 用于存取资源的上下文
	 * @return 插入“生词本”sql语句
	 */
	public static String buildInsertNewWordSql(Context context) {
		// Differs from the my-new-word row only in b_name (the lookup_with_new_word resource),
		// b_type 5 and b_icon_no STATE_1. getAllFavorites hides ty 1 rows with b_type 5,
		// getFavoritesByType never selects b_type 5, and saveFavorite and validateFavorites refuse
		// ty 2 items with b_type 5.
		return "INSERT INTO \"" + TABLE_NAME + "\""
				+ " (" + 
				          COLUMN_B_ID       + ", " + 
				          COLUMN_B_NAME     + ", " + 
				          COLUMN_B_TIME     + ", " + 
				          COLUMN_B_DISPLAY  + ", " + 
				          COLUMN_B_TYPE     + ", " + 
				          COLUMN_B_DBNAME   + ", " + 
				          COLUMN_B_TNAME    + ", " + 
				          COLUMN_B_SORT     + ", " + 
				          COLUMN_B_DESC     + ", " + 
				          COLUMN_B_ICON_NO  + ", " +
				          COLUMN_WORD       + ", " + 
				          COLUMN_PINYIN     + ", " + 
				          COLUMN_W_DESC     + ", " + 
				          COLUMN_TIME       + ", " + 
				          COLUMN_TYPE       + ", " + 
				          COLUMN_TY            +
				") VALUES (" + 
				"0, '" + context.getResources().getString(R.string.lookup_with_new_word) + "', " + 
				System.currentTimeMillis() + ", " + 
				"0, 5, 'Dict.db', '', " + 
				"0, '', " + 
				NewWordDao.STATE_1 + ", " + 
				"'', '', " + 
				"'', " + 
				"0, " + 
				"0, " + 
				NewWordDao.TYPE_1 + 
				")";
	}

	/**
	 * 构造插入生词本的默认项的sql，写入带1后缀的列
	 * @param context 用于存取资源的上下文
	 * @return 插入“生词本”sql语句
	 */
	public static String buildInsertNewWordSqlName1(Context context) {
		// The 1-suffixed counterpart of buildInsertNewWordSql; the values match it column for
		// column.
		return "INSERT INTO \"" + TABLE_NAME + "\""
				+ " (" + 
				          COLUMN_B_ID       + ", " + 
				          COLUMN_B_NAME1     + ", " + 
				          COLUMN_B_TIME     + ", " + 
				          COLUMN_B_DISPLAY  + ", " + 
				          COLUMN_B_TYPE     + ", " + 
				          COLUMN_B_DBNAME1   + ", " + 
				          COLUMN_B_TNAME1    + ", " + 
				          COLUMN_B_SORT     + ", " + 
				          COLUMN_B_DESC1     + ", " + 
				          COLUMN_B_ICON_NO  + ", " +
				          COLUMN_WORD       + ", " + 
				          COLUMN_PINYIN     + ", " + 
				          COLUMN_W_DESC1     + ", " + 
				          COLUMN_TIME       + ", " + 
				          COLUMN_TYPE       + ", " + 
				          COLUMN_TY            +
				") VALUES (" + 
				"0, '" + context.getResources().getString(R.string.lookup_with_new_word) + "', " + 
				System.currentTimeMillis() + ", " + 
				"0, 5, 'Dict.db', '', " + 
				"0, '', " + 
				NewWordDao.STATE_1 + ", " + 
				"'', '', " + 
				"'', " + 
				"0, " + 
				"0, " + 
				NewWordDao.TYPE_1 + 
				")";
	}
	
	
	/**
	 * 构造插入生词本的词典sql
	 * @param context 用于存取资源的上下文
	 * @return List<String> 一组插入生词本的词典sql语句
	 */
	public static List<String> buildInsertStatements(Context context) {
		// One INSERT per book returned by MyBookDao.queryAllBooks, in that list's order; no books
		// gives an empty list, and nothing is executed here.
		List<String> buildStrings = new ArrayList<String>();
		List<MyBookDao.MyBook> myBookList = MyBookDao.queryAllBooks(context);
		for(MyBookDao.MyBook myBook : myBookList) {
			// b_type is resolveCategoryType applied to the book's tableName and bookId; for
			// example, a book with tableName "exam" gets 1, and one with "vocabulary" and id 84
			// gets 4. Book name, dbName and tableName are quoted as they are. b_sort, b_icon_no,
			// time and type are 0, word fields are empty, and ty is TYPE_1.
			String sql = "INSERT INTO \"" + TABLE_NAME + "\""
					+ " (" + 
					          COLUMN_B_ID       + ", " + 
					          COLUMN_B_NAME     + ", " + 
					          COLUMN_B_TIME     + ", " + 
					          COLUMN_B_DISPLAY  + ", " + 
					          COLUMN_B_TYPE     + ", " + 
					          COLUMN_B_DBNAME   + ", " + 
					          COLUMN_B_TNAME    + ", " + 
					          COLUMN_B_SORT     + ", " + 
					          COLUMN_B_DESC     + ", " + 
					          COLUMN_B_ICON_NO  + ", " +
					          COLUMN_WORD       + ", " + 
					          COLUMN_PINYIN     + ", " + 
					          COLUMN_W_DESC     + ", " + 
					          COLUMN_TIME       + ", " + 
					          COLUMN_TYPE       + ", " + 
					          COLUMN_TY            +
					") VALUES (" + 
					myBook.bookId + ", '" + myBook.bookName + "', " + 
					myBook.time + ", " + 
					myBook.display + ", " + 
					resolveCategoryType(myBook.tableName, myBook.bookId) + ", '" + myBook.dbName + "', '" + myBook.tableName + "', " + 
					"0, '', " + 
					"0, " + 
					"'', '', " + 
					"'', " + 
					"0, " + 
					"0, " + 
					NewWordDao.TYPE_1 + 
					")";
			buildStrings.add(sql);
		}
		return buildStrings;
	}

	/**
	 * 构造更新b_name1等列的sql
	 * @param context 用于存取资源的上下文
	 * @return List<String> 一组更新sql语句
	 */
	public static List<String> buildUpdateStatements(Context context) {
		// getAllEntries reads every row, of every ty, from the unsuffixed columns. Its empty-name
		// backfill can already write b_name1 during this read, before the returned UPDATEs run.
		List<String> buildStrings = new ArrayList<String>();
		List<FavoriteInfo> allEntries = NewWordDao.getAllEntries(context);
		
		for(FavoriteInfo info : allEntries) {
			// One UPDATE per row keyed by _id, copying the five text fields into the 1-suffixed
			// columns. String concatenation turns a null field into the four-letter text null,
			// which is also the value getFavoritesDeduped treats as an empty name.
			String sql = "UPDATE \"" + TABLE_NAME + "\" SET " + 
                          COLUMN_B_NAME1 + "='" + info.bookName + "'" + ", " +  
                          COLUMN_B_DBNAME1 + "='" + info.dbName + "'" + ", " + 
                          COLUMN_B_TNAME1 + "='" + info.tableName + "'" + ", " + 
                          COLUMN_B_DESC1 + "='" + info.bookDesc + "'" + ", " + 
                          COLUMN_W_DESC1 + "='" + info.wordDesc + "' WHERE _id=" + info.id;
			buildStrings.add(sql);
		}
		return buildStrings;
	}
	
	
	/**
	 * 根据Dict数据库的名称以及bid分类大体的分类型
	 * @param dbName 要分类的单词的数据库的名称
	 * @param bid 要分类的单词的bid
	 * @return int型的分类号
	 */
	public static int resolveCategoryType(String dbName, int bid) {
		// Maps a name to category 1 to 4 through fixed lists compared with case-sensitive equals;
		// only "vocabulary" also looks at bid. Examples: ("guifan", any) gives 1, ("xiaoxuecyjl",
		// any) gives 2, ("zuowen", any) gives 3. A null name throws NullPointerException at the
		// first equals.
		if(dbName.equals("exam") ||
				dbName.equals("guifan") ||
				dbName.equals("tingxie") ||
				dbName.equals("baijiaxing")) {
			return 1;
		} else if(dbName.equals("xiaoxuecyjl") ||
				dbName.equals("xiaoshengdyzjl")) {
			return 2;
		} else if(dbName.equals("wenyanwen") ||
				dbName.equals("zuowen") ||
				dbName.equals("chengyubianxi") ||
				dbName.equals("ziyinzhongkao") ||
				dbName.equals("ciyubianxi") ||
				dbName.equals("ziyingaokao")) {
			return 3;
		} else if(dbName.equals("vocabulary")) {
			// For "vocabulary": 1 to 82 give 2; 84 and 102 give 4; 83, 85 to 101 and 103 give 3;
			// anything else, including 0, negatives and 104 or more, gives 1. For example, 50
			// gives 2, 90 gives 3, and 200 gives 1.
			if(bid >= 1 && bid <= 82) {
				return 2;
			} else if( bid == 84 || bid == 102) {
				return 4;
			} else if( bid == 83 || (bid >= 85 && bid <= 101) || bid == 103) {
				return 3;
			} else {
				return 1;
			}
		} else {
			// An unlisted name is logged and lands in category 1, the same result as the first
			// list.
			LogUtils.logWarning(dbName);
			return 1;
		}
	}
	
	
	
	
	
	/**
	 * 获取"我的生词本"的名字
	 * @param context 用于存取资源的上下文
	 * @return "我的生词本"的名称字符串
	 */
	public static String getMyNewWordLabel(Context context) {
		// The string is looked up each time from the resources of the given context, so SQL built
		// with it carries whichever locale is active at that moment.
		return context.getResources().getString(R.string.lookup_with_my_new_word);
	}
	
	/**
	 * 判断表中是否已有"b_id"列
	 * @param context 用于查询的上下文
	 * @return true 表示已有此列；false 表示没有此列。
	 */
	public static boolean hasBIdColumn(Context context) {
		// Like the other has*Column probes, this costs one provider query through hasColumn and
		// reports false both for a missing column and for a failed query.
		return hasColumn(context, "b_id");
	}

	
	/**
	 * 判断表中是否已有"b_time"列
	 * @param context 用于查询的上下文
	 * @return true 表示已有此列；false 表示没有此列。
	 */
	public static boolean hasBTimeColumn(Context context) {
		return hasColumn(context, "b_time");
	}

	/**
	 * 判断表中是否已有"b_type"列
	 * @param context 用于查询的上下文
	 * @return true 表示已有此列；false 表示没有此列。
	 */
	public static boolean hasBTypeColumn(Context context) {
		return hasColumn(context, "b_type");
	}
	
	/**
	 * 判断表中是否已有"b_sort"列
	 * @param context 用于查询的上下文
	 * @return true 表示已有此列；false 表示没有此列。
	 */
	public static boolean hasBSortColumn(Context context) {
		return hasColumn(context, "b_sort");
	}

	/**
	 * 判断表中是否已有"b_display"列
	 * @param context 用于查询的上下文
	 * @return true 表示已有此列；false 表示没有此列。
	 */
	public static boolean hasBDisplayColumn(Context context) {
		return hasColumn(context, "b_display");
	}

	/**
	 * 判断表中是否已有"b_icon_no"列
	 * @param context 用于查询的上下文
	 * @return true 表示已有此列；false 表示没有此列。
	 */
	public static boolean hasBIconNoColumn(Context context) {
		return hasColumn(context, "b_icon_no");
	}

	/**
	 * 判断表中是否已有"ty"列
	 * @param context 用于查询的上下文
	 * @return true 表示已有此列；false 表示没有此列。
	 */
	public static boolean hasTyColumn(Context context) {
		return hasColumn(context, "ty");
	}

	/**
	 * 判断表中是否已有"b_name"列
	 * @param context 用于查询的上下文
	 * @return true 表示已有此列；false 表示没有此列。
	 */
	public static boolean hasBNameColumn(Context context) {
		return hasColumn(context, "b_name");
	}

	/**
	 * 获得"b_name"列的sql
	 * @param context 用于获取标签等的上下文
	 * @return 字符串sql
	 */
	public static String buildAddBNameColumnSql(Context context) {
		// Built per call because the default value is the localized label; the label is appended
		// directly after DEFAULT with no quotes around it.
		return "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
				                    COLUMN_B_NAME + " INTEGER DEFAULT " + NewWordDao.getMyNewWordLabel(context);
	}


	/**
	 * 判断表中是否已有"b_dbname"列
	 * @param context 用于查询的上下文
	 * @return true 表示已有此列；false 表示没有此列。
	 */
	public static boolean hasBDbnameColumn(Context context) {
		return hasColumn(context, "b_dbname");
	}

	/**
	 * 判断表中是否已有"b_tname"列
	 * @param context 用于查询的上下文
	 * @return true 表示已有此列；false 表示没有此列。
	 */
	public static boolean hasBTnameColumn(Context context) {
		return hasColumn(context, "b_tname");
	}

	/**
	 * 判断表中是否已有"b_desc"列
	 * @param context 用于查询的上下文
	 * @return true 表示已有此列；false 表示没有此列。
	 */
	public static boolean hasBDescColumn(Context context) {
		return hasColumn(context, "b_desc");
	}
	
	/**
	 * 判断表中是否已有"w_desc"列
	 * @param context 用于查询的上下文
	 * @return true 表示已有此列；false 表示没有此列。
	 */
	public static boolean hasWDescColumn(Context context) {
		return hasColumn(context, "w_desc");
	}
	
	/**
	 * 判断表中是否已有"b_name1"列
	 * @param context 用于查询的上下文
	 * @return true 表示已有此列；false 表示没有此列。
	 */
	public static boolean hasBName1Column(Context context) {
		return hasColumn(context, "b_name1");
	}
	
	/**
	 * 判断表中是否已有"b_dbname1"列
	 * @param context 用于查询的上下文
	 * @return true 表示已有此列；false 表示没有此列。
	 */
	public static boolean hasBDbname1Column(Context context) {
		return hasColumn(context, "b_dbname1");
	}
	
	/**
	 * 判断表中是否已有"b_tname1"列
	 * @param context 用于查询的上下文
	 * @return true 表示已有此列；false 表示没有此列。
	 */
	public static boolean hasBTname1Column(Context context) {
		return hasColumn(context, "b_tname1");
	}
	
	/**
	 * 判断表中是否已有"b_desc1"列
	 * @param context 用于查询的上下文
	 * @return true 表示已有此列；false 表示没有此列。
	 */
	public static boolean hasBDesc1Column(Context context) {
		return hasColumn(context, "b_desc1");
	}
	
	/**
	 * 判断表中是否已有"w_desc1"列
	 * @param context 用于查询的上下文
	 * @return true 表示已有此列；false 表示没有此列。
	 */
	public static boolean hasWDesc1Column(Context context) {
		return hasColumn(context, "w_desc1");
	}
	
	/**
	 * 判断表中是否已有"b_position"列
	 * @param context 用于查询的上下文
	 * @return true 表示已有此列；false 表示没有此列。
	 */
	public static boolean hasBPositionColumn(Context context) {
		return hasColumn(context, "b_position");
	}
	
	
	/**
	 * Queries at most one row, using a null projection so every column comes back, and passes
	 * LIMIT 1 OFFSET 0 inside the sortOrder argument. It then checks whether the cursor's column
	 * names include the requested one. The column list comes from the query rather than from a
	 * row, so an empty table still gives the right answer.
	 */
	private static boolean hasColumn(Context context, String columnName) {
		boolean hasColumn = false;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(DictProvider.MY_NEW_WORD_URI, null, null, null,
                    COLUMN_ID + " ASC limit 1 offset 0");
			if (null != cursor) {
				if (cursor.getColumnIndex(columnName) != -1) {
					hasColumn = true;
				}
			}
		} catch (Exception e) {
			// new Throwable().getStackTrace()[0] is the frame of the current method, so the report
			// names this file and the line of this expression, not the line that threw; every
			// catch block in the class reports the same way.
			StackTraceElement ste = new Throwable().getStackTrace()[0];
			Analytics.reportError(ste.getFileName() + ":" + ste.getLineNumber(), e.toString(), "error_report_provider", "error_report_provider_key");
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return hasColumn;
	}
	
	/**
	 * 更新收藏的排序
	 * @param context 用于更新的上下文
	 * @param bid 记录的_id
	 * @param order 新的顺序
	 * @return true表示成功，false表示失败
	 */
	public static boolean updateSortOrder(Context context, int bid, long order) {
		// The bid argument is matched against _id, not b_id. The result is true only when the
		// provider reports at least one changed row, so an unknown id and a caught exception both
		// give false.
		boolean ret = false;
		String whereClause = NewWordDao.COLUMN_ID + "=" + bid;
		ContentValues values = new ContentValues();
		// b_sort is the first key of the descending sort in findFavoriteByDict,
		// getFavoritesDeduped and getFavoritesByType, so a larger order value moves the row
		// earlier in those lists.
		values.put(NewWordDao.COLUMN_B_SORT, order);
		int count = 0;
		try {
			count = context.getContentResolver().update(DictProvider.MY_NEW_WORD_URI, values, whereClause, null);
		} catch (Exception e) {
			StackTraceElement ste = new Throwable().getStackTrace()[0];
			Analytics.reportError(ste.getFileName() + ":" + ste.getLineNumber(), e.toString(), "error_report_provider", "error_report_provider_key");
		}
		if(count > 0) {
			ret = true;
		}
		return ret;
	}
	
	/**
	 * 将FavoriteInfo对象的数据转化成ContentValues
	 * @param context 用于查询iconNo的上下文
	 * @param info 要转化成ContentValues的参数
	 * @return FavoriteInfo设置到了ContentValues中
	 */
	private static ContentValues toContentValues(Context context, FavoriteInfo info) {
		// Changes the caller's object: an iconNo of 0 is replaced by nextIconNo before copying, so
		// inserting the same FavoriteInfo again reuses the number it got the first time.
		if(info.iconNo == 0) {
			info.iconNo = nextIconNo(context);
		}
		ContentValues	values = new ContentValues();
		// Only the 1-suffixed text columns are written; unsuffixed text columns, zipin and
		// b_position stay unset. info.id is not copied, so the provider assigns a new _id on each
		// insert.
		values.put(COLUMN_B_DBNAME1, info.dbName);
		values.put(COLUMN_B_DESC1, info.bookDesc);
		values.put(COLUMN_B_DISPLAY, info.bookDisplay);
		values.put(COLUMN_B_ICON_NO, info.iconNo);
		values.put(COLUMN_B_ID, info.bookId);
	    values.put(COLUMN_B_NAME1, info.bookName);
		values.put(COLUMN_B_SORT, info.bookSort);
		values.put(COLUMN_B_TNAME1, info.tableName);
		values.put(COLUMN_B_TIME, info.bookTime);
		values.put(COLUMN_B_TYPE, info.bookType);
		values.put(COLUMN_W_DESC1, info.wordDesc);
		values.put(COLUMN_WORD, info.word);
		values.put(COLUMN_PINYIN, info.pinyin);
		values.put(COLUMN_TIME, info.wordTime);
		values.put(COLUMN_TYPE, info.wordType);
		values.put(COLUMN_TY, info.recordType);
		return values;
	}
	
	/**
	 * 查找下一个可用的iconNo
	 * @param context 用于查找数据库的上下文
	 * @return 下一个可用的iconNo，若在10~14范围则取+1否则取10
	 */
	private static int nextIconNo(Context context) {
		// Cycles icon numbers through 10 to 14. A value below 10, including 0 when nothing matched
		// or the query failed, gives 10; otherwise it is the value plus 1, wrapping back to 10
		// past 14. Examples: 0 gives 10, 12 gives 13, 14 becomes 15 and so 10, 20 becomes 21 and
		// so 10.
		int maxIconNo = maxIconNo(context);
		if(maxIconNo < 10) {
			maxIconNo = 10;
		} else {
			maxIconNo ++;
		}
		if(maxIconNo > 14) {
			maxIconNo = 10;
		}
		return maxIconNo;
	}

	private static int maxIconNo(Context context) {
		// SQLite takes a bare column queried next to max() from the row holding that maximum. The
		// value read is therefore the b_icon_no of the ty 1, b_type 6 row with the largest _id,
		// not the largest b_icon_no.
		String[] projection = {"max(_id)", COLUMN_B_ICON_NO};
		String selection = NewWordDao.COLUMN_B_TYPE + "=6 AND " + NewWordDao.COLUMN_TY + "=" + NewWordDao.TYPE_1;
		int maxIconNo = 0;
		Cursor maxIconNoCursor = null;
		try{
			maxIconNoCursor = context.getContentResolver().query(DictProvider.MY_NEW_WORD_URI, projection, selection, null, null);
			if(maxIconNoCursor != null) {
		    	// An aggregate query returns one row even when no row matches the selection, so a
		    	// positive count here does not mean a matching favorite exists.
		    	if(maxIconNoCursor.getCount() > 0) {
		    		maxIconNoCursor.moveToFirst();
		    		int iconNoIndex = maxIconNoCursor.getColumnIndex(NewWordDao.COLUMN_B_ICON_NO);
		    		maxIconNo = maxIconNoCursor.getInt(iconNoIndex);
		    	}
		    }
		} catch(Exception e) {
			StackTraceElement ste = new Throwable().getStackTrace()[0];
			Analytics.reportError(ste.getFileName() + ":" + ste.getLineNumber(), e.toString(), "error_report_provider", "error_report_provider_key");
		} finally {
			if(maxIconNoCursor != null) {
				maxIconNoCursor.close();
			}
		}
		return maxIconNo;
	}
	
	/**
	 * 删除正准备插入的收藏的所有重复记录
	 * @param contentRes 要操作的contentResolver
	 * @param info 要参照的收藏信息
	 */
	private static void deleteDuplicateFavorites(ContentResolver contentRes, FavoriteInfo info) {
		// Two rows count as the same when all eleven of these are equal: b_dbname1, b_display,
		// b_id, b_name1, b_tname1, b_type, w_desc1, word, pinyin, ty and type. b_desc1, both
		// times, b_sort and b_icon_no are not compared, so saving a favorite again with a new book
		// description replaces the old row.
		Cursor cursor = null;
		try {
			// Single quotes are doubled so the values can sit inside '...' literals. If any of
			// these six text fields is null, escapeQuotes throws; the catch reports it, nothing is
			// deleted, and insertFavoriteRow still goes on to insert.
			String	dbName1 = escapeQuotes(info.dbName);
			String  name1 = escapeQuotes(info.bookName);
			String	tableName1 = escapeQuotes(info.tableName);
			String	desc1 = escapeQuotes(info.wordDesc);
			String	word = escapeQuotes(info.word);
			String	pinyin = escapeQuotes(info.pinyin);
			
			String selection = new StringBuilder()
				.append(COLUMN_B_DBNAME1).append("='").append(dbName1)
				.append("' AND ").append(COLUMN_B_DISPLAY).append("=").append(info.bookDisplay)
				.append(" AND ").append(COLUMN_B_ID).append("=").append(info.bookId)
				.append(" AND ").append(COLUMN_B_NAME1).append("='").append(name1)
				.append("' AND ").append(COLUMN_B_TNAME1).append("='").append(tableName1)
				.append("' AND ").append(COLUMN_B_TYPE).append("=").append(info.bookType)
				.append(" AND ").append(COLUMN_W_DESC1).append("='").append(desc1)
				.append("' AND ").append(COLUMN_WORD).append("='").append(word)
				.append("' AND ").append(COLUMN_PINYIN).append("='").append(pinyin)
				.append("' AND ").append(COLUMN_TY).append("=").append(info.recordType)
				.append(" AND ").append(COLUMN_TYPE).append("=").append(info.wordType)
				.toString();
			// The delete runs only when the query finds a row, and it reuses the same selection,
			// so it removes every matching row, not just one.
			cursor = contentRes.query(DictProvider.MY_NEW_WORD_URI, null, selection, null, null);
			if(null != cursor) {
				if(cursor.getCount() > 0) {
					contentRes.delete(DictProvider.MY_NEW_WORD_URI, selection, null);
				}
			}
		} catch(Exception e) {
			StackTraceElement ste = new Throwable().getStackTrace()[0];
			Analytics.reportError(ste.getFileName() + ":" + ste.getLineNumber(), e.toString(), "error_report_provider", "error_report_provider_key");
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
	}	
	
	/**
	 * Example: it's becomes it''s, the SQL literal form of a single quote. A null argument throws
	 * NullPointerException from contains.
	 */
	private static String escapeQuotes(String str) {
		if(str.contains("'")) {
			return str.replace("'", "''");
		}
		return str;
	}
	
	/**
	 * 查找是否有相同的收藏项
	 * @param context 要操作的上下文
	 * @param info 要参照的收藏信息
	 * @return true 表示已有相同项；反之， 没有相同项。
	 */
	private static boolean isDuplicateFavorite(Context context, FavoriteInfo info) {
		// Builds the same eleven-field match as deleteDuplicateFavorites, but puts the values in
		// without escapeQuotes. Any query failure is reported and answered as not duplicate, so
		// validateFavorites then goes on to insertFavoriteRow for that item.
		Cursor cursor = null;
		try {
			String selection = new StringBuilder()
				.append(COLUMN_B_DBNAME1).append("='").append(info.dbName)
				.append("' AND ").append(COLUMN_B_DISPLAY).append("=").append(info.bookDisplay)
				.append(" AND ").append(COLUMN_B_ID).append("=").append(info.bookId)
				.append(" AND ").append(COLUMN_B_NAME1).append("='").append(info.bookName)
				.append("' AND ").append(COLUMN_B_TNAME1).append("='").append(info.tableName)
				.append("' AND ").append(COLUMN_B_TYPE).append("=").append(info.bookType)
				.append(" AND ").append(COLUMN_W_DESC1).append("='").append(info.wordDesc)
				.append("' AND ").append(COLUMN_WORD).append("='").append(info.word)
				.append("' AND ").append(COLUMN_PINYIN).append("='").append(info.pinyin)
				.append("' AND ").append(COLUMN_TY).append("=").append(info.recordType)
				.append(" AND ").append(COLUMN_TYPE).append("=").append(info.wordType)
				.toString();
			cursor = context.getContentResolver().query(DictProvider.MY_NEW_WORD_URI, null, selection, null, null);
			if(null != cursor) {
				if(cursor.getCount() > 0) {
					return true;
				}
			}
		} catch(Exception e) {
			StackTraceElement ste = new Throwable().getStackTrace()[0];
			Analytics.reportError(ste.getFileName() + ":" + ste.getLineNumber(), e.toString(), "error_report_provider", "error_report_provider_key");
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return false;
	}
	
	/**
	 * 查看dict收藏，若未找到返回null
	 * @param context 要操作的上下文
	 * @param bid dict对应的bid
	 * @param dbName dict对应的数据库名称
	 * @param tableName dict对应的表名
	 * @return FavoriteInfo 相应的收藏项
	 */
	public static FavoriteInfo findFavoriteByDict(Context context, int bid, String dbName, String tableName) {
		// Selects ty 1 rows matching b_id, b_dbname1 and b_tname1, with dbName and tableName
		// placed in quotes as given, and keeps only the first row. Order is b_sort descending,
		// then b_time descending, so among several matches the highest sort value wins and ties go
		// to the newest b_time. Word-side columns are not projected, so word, pinyin, wordDesc and
		// wordTime are not filled.
		Cursor cursor = null;
		try {
			String[] projection = new String[] { COLUMN_ID, COLUMN_TY,
					COLUMN_B_DBNAME1, COLUMN_B_DESC1, COLUMN_B_DISPLAY,
					COLUMN_B_ICON_NO, COLUMN_B_ID,
					COLUMN_B_NAME1, COLUMN_B_SORT,
					COLUMN_B_TNAME1, COLUMN_B_TIME,
					COLUMN_B_TYPE };
			String selection = new StringBuilder()
			.append(COLUMN_TY).append("=").append(TYPE_1)
			.append(" AND ").append(COLUMN_B_ID).append("=").append(bid)
			.append(" AND ").append(COLUMN_B_DBNAME1).append("=").append("'").append(dbName).append("'")
			.append(" AND ").append(COLUMN_B_TNAME1).append("=").append("'").append(tableName).append("'")
			.toString();

			String sortOrder = new StringBuilder()
				.append(COLUMN_B_SORT)
				.append(" DESC, ")
				.append(COLUMN_B_TIME)
				.append(" DESC")
				.toString();
			cursor = context.getContentResolver().query(
					DictProvider.MY_NEW_WORD_URI,
					projection,
					selection,
					null,
					sortOrder);
			if (null != cursor) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					int index = 0;
					FavoriteInfo favoriteInfo = null;
					index = cursor.getColumnIndex(COLUMN_ID);
					int id = cursor.getInt(index);

					index = cursor.getColumnIndex(COLUMN_TY);
					int ty = cursor.getInt(index);

					index = cursor.getColumnIndex(COLUMN_B_TIME);
					long time = cursor.getLong(index);

					index = cursor.getColumnIndex(COLUMN_B_DBNAME1);
					String dbName1 = cursor.getString(index);

					index = cursor.getColumnIndex(COLUMN_B_DISPLAY);
					int display = cursor.getInt(index);

					index = cursor.getColumnIndex(COLUMN_B_ICON_NO);
					int icon_no = cursor.getInt(index);

					index = cursor.getColumnIndex(COLUMN_B_ID);
					int bid_new = cursor.getInt(index);

					index = cursor.getColumnIndex(COLUMN_B_NAME1);
					String name1 = cursor.getString(index);

					index = cursor.getColumnIndex(COLUMN_B_SORT);
					long sort = cursor.getLong(index);

					index = cursor.getColumnIndex(COLUMN_B_TNAME1);
					String tname1 = cursor.getString(index);

					index = cursor.getColumnIndex(COLUMN_B_TYPE);
					int type = cursor.getInt(index);

					index = cursor.getColumnIndex(COLUMN_B_DESC1);
					String desc1 = cursor.getString(index);

					favoriteInfo = new FavoriteInfo();
					favoriteInfo.id = id;
					favoriteInfo.recordType = ty;
					favoriteInfo.bookTime = time;
					favoriteInfo.dbName = dbName1;
					favoriteInfo.bookDisplay = display;
					favoriteInfo.iconNo = icon_no;
					favoriteInfo.bookId = bid_new;
					favoriteInfo.bookName = name1;
					favoriteInfo.bookSort = sort;
					favoriteInfo.tableName = tname1;
					favoriteInfo.bookType = type;
					favoriteInfo.bookDesc = desc1;
					
					// The fallback name comes from getDefinitionText and is written through
					// updateName1ByBid to every row with this b_id, of any ty. If that lookup
					// throws, the catch below turns the whole call into null.
					if(TextUtils.isEmpty(favoriteInfo.bookName)) {
						String newName1 = getDefinitionText(favoriteInfo.bookId, favoriteInfo.tableName);
						favoriteInfo.bookName = newName1;
						updateName1ByBid(context, favoriteInfo.bookId, favoriteInfo.bookName);
					}
					
					return favoriteInfo;					
				}
			}
		} catch (Exception e) {
			StackTraceElement ste = new Throwable().getStackTrace()[0];
			Analytics.reportError(ste.getFileName() + ":" + ste.getLineNumber(), e.toString(), "error_report_provider", "error_report_provider_key");
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return null;
	}
	
	/**
	 * 获取除阅读位置记录外的所有收藏项
	 * @param context 要操作的上下文
	 * @return ArrayList<FavoriteInfo> 收藏项列表，不含生词本默认项
	 */
	public static ArrayList<FavoriteInfo> getAllFavorites(Context context) {
		// Reads every row except ty 3 positions, in the provider's default order because sortOrder
		// is null. Looked-up words (ty 2) come back in the same list as dictionary favorites.
		Cursor cursor = null;
		ArrayList<FavoriteInfo> favorList = new ArrayList<FavoriteInfo>();
		try {
			String[] projection = new String[] { COLUMN_ID, COLUMN_TY,
					COLUMN_B_DBNAME1, COLUMN_B_DESC1, COLUMN_B_DISPLAY,
					COLUMN_B_ICON_NO, COLUMN_B_ID,
					COLUMN_B_NAME1, COLUMN_B_SORT,
					COLUMN_B_TNAME1, COLUMN_B_TIME,
					COLUMN_B_TYPE, 
					COLUMN_W_DESC1, COLUMN_WORD,
					COLUMN_PINYIN, COLUMN_TIME,
					COLUMN_TYPE };
			
			StringBuilder selectionBuilder = new StringBuilder();
			// In SQL, NULL <> 3 is not true, so a row whose ty is NULL is left out as well as the
			// position rows.
			selectionBuilder.append(COLUMN_TY).append("<>").append(TYPE_3);

			String sortOrder = null;
			cursor = context.getContentResolver().query(
					DictProvider.MY_NEW_WORD_URI,
					projection,
					selectionBuilder.toString(),
					null,
					sortOrder);
			if (null != cursor) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						int index = 0;
						FavoriteInfo favoriteInfo = null;
						index = cursor.getColumnIndex(COLUMN_ID);
						int id = cursor.getInt(index);

						index = cursor.getColumnIndex(COLUMN_TY);
						int ty = cursor.getInt(index);

						index = cursor.getColumnIndex(COLUMN_B_TIME);
						long time = cursor.getLong(index);

						index = cursor.getColumnIndex(COLUMN_B_DBNAME1);
						String dbName1 = cursor.getString(index);

						index = cursor.getColumnIndex(COLUMN_B_DISPLAY);
						int display = cursor.getInt(index);

						index = cursor.getColumnIndex(COLUMN_B_ICON_NO);
						int icon_no = cursor.getInt(index);

						index = cursor.getColumnIndex(COLUMN_B_ID);
						int bid_new = cursor.getInt(index);

						index = cursor.getColumnIndex(COLUMN_B_NAME1);
						String name1 = cursor.getString(index);

						index = cursor.getColumnIndex(COLUMN_B_SORT);
						long sort = cursor.getLong(index);

						index = cursor.getColumnIndex(COLUMN_B_TNAME1);
						String tname1 = cursor.getString(index);

						index = cursor.getColumnIndex(COLUMN_B_TYPE);
						int type = cursor.getInt(index);
						
						index = cursor.getColumnIndex(COLUMN_TIME);
						long tw_time =  cursor.getLong(index);
						
						index = cursor.getColumnIndex(COLUMN_B_DESC1);
						String desc1 = cursor.getString(index);
						
						index = cursor.getColumnIndex(COLUMN_W_DESC1);
						String w_desc1 = cursor.getString(index);
						
						index = cursor.getColumnIndex(COLUMN_WORD);
						String word =cursor.getString(index);
						
						index = cursor.getColumnIndex(COLUMN_PINYIN);
						String tw_pinyin = cursor.getString(index);
						
						index = cursor.getColumnIndex(COLUMN_TYPE);
						int tw_type = cursor.getInt(index);
						

						favoriteInfo = new FavoriteInfo();
						favoriteInfo.id = id;
						favoriteInfo.recordType = ty;
						favoriteInfo.bookTime = time;
						favoriteInfo.dbName = dbName1;
						favoriteInfo.bookDisplay = display;
						favoriteInfo.iconNo = icon_no;
						favoriteInfo.bookId = bid_new;
						favoriteInfo.bookName = name1;
						favoriteInfo.bookSort = sort;
						favoriteInfo.tableName = tname1;
						favoriteInfo.bookType = type;
						favoriteInfo.bookDesc = desc1;
						
						favoriteInfo.wordTime = tw_time;
						favoriteInfo.wordDesc = w_desc1;
						favoriteInfo.word = word;
						favoriteInfo.pinyin = tw_pinyin;
						favoriteInfo.wordType = tw_type;
						
						if(TextUtils.isEmpty(favoriteInfo.bookName)) {
							String newName1 = getDefinitionText(favoriteInfo.bookId, favoriteInfo.tableName);
							favoriteInfo.bookName = newName1;
							updateName1ByBid(context, favoriteInfo.bookId, favoriteInfo.bookName);
						}

						// A ty 2 row with b_type 5 or 7 is kept; only the ty 1 pair matching the
						// build*Sql default rows is dropped.
						if( ! (favoriteInfo.recordType == 1 && 
								(favoriteInfo.bookType == 5 || favoriteInfo.bookType == 7)) ) {// 去除掉生词本默认项
							favorList.add(favoriteInfo);
						}

					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			StackTraceElement ste = new Throwable().getStackTrace()[0];
			Analytics.reportError(ste.getFileName() + ":" + ste.getLineNumber(), e.toString(), "error_report_provider", "error_report_provider_key");
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return favorList;
	}
	
	/**
	 * 获取表中所有记录，读取不带1后缀的列
	 * @param context 要操作的上下文
	 * @return ArrayList<FavoriteInfo> 所有记录的列表
	 */
	public static ArrayList<FavoriteInfo> getAllEntries(Context context) {
		// The only reader of the unsuffixed columns. It has no selection and no order, so it
		// returns every row of every ty, position rows included; buildUpdateStatements relies on
		// this to reach every row.
		Cursor cursor = null;
		ArrayList<FavoriteInfo> favorList = new ArrayList<FavoriteInfo>();
		try {
			String[] projection = new String[] { COLUMN_ID, COLUMN_TY,
					COLUMN_B_DBNAME, COLUMN_B_DESC, COLUMN_B_DISPLAY,
					COLUMN_B_ICON_NO, COLUMN_B_ID,
					COLUMN_B_NAME, COLUMN_B_SORT,
					COLUMN_B_TNAME, COLUMN_B_TIME,
					COLUMN_B_TYPE, 
					COLUMN_W_DESC, COLUMN_WORD,
					COLUMN_PINYIN, COLUMN_TIME,
					COLUMN_TYPE };

			String sortOrder = null;
			cursor = context.getContentResolver().query(
					DictProvider.MY_NEW_WORD_URI,
					projection,
					null,
					null,
					sortOrder);
			if (null != cursor) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						int index = 0;
						FavoriteInfo favoriteInfo = null;
						index = cursor.getColumnIndex(COLUMN_ID);
						int id = cursor.getInt(index);

						index = cursor.getColumnIndex(COLUMN_TY);
						int ty = cursor.getInt(index);

						index = cursor.getColumnIndex(COLUMN_B_TIME);
						long time = cursor.getLong(index);

						index = cursor.getColumnIndex(COLUMN_B_DBNAME);
						String dbName1 = cursor.getString(index);

						index = cursor.getColumnIndex(COLUMN_B_DISPLAY);
						int display = cursor.getInt(index);

						index = cursor.getColumnIndex(COLUMN_B_ICON_NO);
						int icon_no = cursor.getInt(index);

						index = cursor.getColumnIndex(COLUMN_B_ID);
						int bid_new = cursor.getInt(index);

						index = cursor.getColumnIndex(COLUMN_B_NAME);
						String name1 = cursor.getString(index);

						index = cursor.getColumnIndex(COLUMN_B_SORT);
						long sort = cursor.getLong(index);

						index = cursor.getColumnIndex(COLUMN_B_TNAME);
						String tname1 = cursor.getString(index);

						index = cursor.getColumnIndex(COLUMN_B_TYPE);
						int type = cursor.getInt(index);
						
						index = cursor.getColumnIndex(COLUMN_TIME);
						long tw_time =  cursor.getLong(index);
						
						index = cursor.getColumnIndex(COLUMN_B_DESC);
						String desc1 = cursor.getString(index);
						
						index = cursor.getColumnIndex(COLUMN_W_DESC);
						String w_desc1 = cursor.getString(index);
						
						index = cursor.getColumnIndex(COLUMN_WORD);
						String word =cursor.getString(index);
						
						index = cursor.getColumnIndex(COLUMN_PINYIN);
						String tw_pinyin = cursor.getString(index);
						
						index = cursor.getColumnIndex(COLUMN_TYPE);
						int tw_type = cursor.getInt(index);
						

						favoriteInfo = new FavoriteInfo();
						favoriteInfo.id = id;
						favoriteInfo.recordType = ty;
						favoriteInfo.bookTime = time;
						favoriteInfo.dbName = dbName1;
						favoriteInfo.bookDisplay = display;
						favoriteInfo.iconNo = icon_no;
						favoriteInfo.bookId = bid_new;
						favoriteInfo.bookName = name1;
						favoriteInfo.bookSort = sort;
						favoriteInfo.tableName = tname1;
						favoriteInfo.bookType = type;
						favoriteInfo.bookDesc = desc1;
						
						favoriteInfo.wordTime = tw_time;
						favoriteInfo.wordDesc = w_desc1;
						favoriteInfo.word = word;
						favoriteInfo.pinyin = tw_pinyin;
						favoriteInfo.wordType = tw_type;
						
						// The check looks at b_name, but updateName1ByBid writes b_name1, so
						// b_name stays empty in the table and the lookup runs again on every call;
						// only the returned object carries the found name.
						if(TextUtils.isEmpty(favoriteInfo.bookName)) {
							String newName1 = getDefinitionText(favoriteInfo.bookId, favoriteInfo.tableName);
							favoriteInfo.bookName = newName1;
							updateName1ByBid(context, favoriteInfo.bookId, favoriteInfo.bookName);
						}

						favorList.add(favoriteInfo);

					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			StackTraceElement ste = new Throwable().getStackTrace()[0];
			Analytics.reportError(ste.getFileName() + ":" + ste.getLineNumber(), e.toString(), "error_report_provider", "error_report_provider_key");
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return favorList;
	}
	
	/**
	 * 获取收藏项，重复的收藏项会从数据库中删除
	 * @param context 要操作的上下文
	 * @return 去除重复项后的收藏项列表
	 */
	public static ArrayList<FavoriteInfo> getFavoritesDeduped(Context context) {
		// Walks ty 1 rows by b_sort, then b_time, both descending, and keeps the first row of each
		// group that FavoriteInfo.isSameAs treats as equal. Later rows of a group are deleted by
		// _id during the read, so the row that survives is the one with the highest sort value
		// and, on ties, the newest time.
		ArrayList<FavoriteInfo> favorList = new ArrayList<FavoriteInfo>();
		Cursor cursor = null;
		
		try {
			String[] projection = new String[] { COLUMN_ID, COLUMN_TY,
					COLUMN_B_DBNAME1, COLUMN_B_DESC1, COLUMN_B_DISPLAY,
					COLUMN_B_ICON_NO, COLUMN_B_ID,
					COLUMN_B_NAME1, COLUMN_B_SORT,
					COLUMN_B_TNAME1, COLUMN_B_TIME,
					COLUMN_B_TYPE };

			String selection = new StringBuilder()
				.append(COLUMN_TY).append("=").append(TYPE_1)
				.toString();
				
			String sortOrder = new StringBuilder()
				.append(COLUMN_B_SORT)
				.append(" DESC, ")
				.append(COLUMN_B_TIME)
				.append(" DESC")
				.toString();
			cursor = context.getContentResolver().query(
					DictProvider.MY_NEW_WORD_URI,
					projection,
					selection,
					null,
					sortOrder);

			if (null != cursor) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						int index = 0;
						FavoriteInfo favoriteInfo = null;
						index = cursor.getColumnIndex(COLUMN_ID);
						int id = cursor.getInt(index);
						
						index = cursor.getColumnIndex(COLUMN_TY);
						int ty = cursor.getInt(index);

						index = cursor.getColumnIndex(COLUMN_B_TIME);
						long time = cursor.getLong(index);

						index = cursor.getColumnIndex(COLUMN_B_DBNAME1);
						String dbName1 = cursor.getString(index);

						index = cursor.getColumnIndex(COLUMN_B_DISPLAY);
						int display = cursor.getInt(index);

						index = cursor.getColumnIndex(COLUMN_B_ICON_NO);
						int icon_no = cursor.getInt(index);

						index = cursor.getColumnIndex(COLUMN_B_ID);
						int bid_new = cursor.getInt(index);

						index = cursor.getColumnIndex(COLUMN_B_NAME1);
						String name1 = cursor.getString(index);

						index = cursor.getColumnIndex(COLUMN_B_SORT);
						long sort = cursor.getLong(index);

						index = cursor.getColumnIndex(COLUMN_B_TNAME1);
						String tname1 = cursor.getString(index);

						index = cursor.getColumnIndex(COLUMN_B_TYPE);
						int type = cursor.getInt(index);

						index = cursor.getColumnIndex(COLUMN_B_DESC1);
						String desc1 = cursor.getString(index);

						favoriteInfo = new FavoriteInfo();
						favoriteInfo.id = id;
						favoriteInfo.recordType = ty;
						favoriteInfo.bookTime = time;
						favoriteInfo.dbName = dbName1;
						favoriteInfo.bookDisplay = display;
						favoriteInfo.iconNo = icon_no;
						favoriteInfo.bookId = bid_new;
						favoriteInfo.bookName = name1;
						favoriteInfo.bookSort = sort;
						favoriteInfo.tableName = tname1;
						favoriteInfo.bookType = type;
						favoriteInfo.bookDesc = desc1;
						
						// Also treats the stored text "null" as empty, which is what
						// buildUpdateStatements writes when a source name is null.
						if(TextUtils.isEmpty(favoriteInfo.bookName) || "null".equals(favoriteInfo.bookName)) {
							String newName1 = getDefinitionText(favoriteInfo.bookId, favoriteInfo.tableName);
							favoriteInfo.bookName = newName1;
							updateName1ByBid(context, favoriteInfo.bookId, favoriteInfo.bookName);
						}
						
						// containsFavorite scans the kept list linearly, so with n favorites this
						// pass makes up to n(n-1)/2 isSameAs calls; for example, 100 rows can take
						// 4,950 comparisons.
						if(!containsFavorite(favorList, favoriteInfo)) {
							favorList.add(favoriteInfo);
						} else {
							deleteById(context, favoriteInfo.id);
						}
						
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			StackTraceElement ste = new Throwable().getStackTrace()[0];
			Analytics.reportError(ste.getFileName() + ":" + ste.getLineNumber(), e.toString(), "error_report_provider", "error_report_provider_key");
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return favorList;
	}
	
	/**
	 * The result depends only on FavoriteInfo.isSameAs; an empty list gives false.
	 */
	private static boolean containsFavorite(List<FavoriteInfo> favorList, FavoriteInfo info) {
		for(FavoriteInfo infoIn : favorList) {
			if(infoIn.isSameAs(info)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 获取b_type为6或7的收藏项
	 * @param context 要操作的上下文
	 * @return 按排序与时间倒序的收藏项列表
	 */
	public static ArrayList<FavoriteInfo> getFavoritesByType(Context context) {
		// Unlike getAllFavorites, this includes the b_type 7 default row from
		// buildInsertMyNewWordSql, while the b_type 5 default row never matches. Rows are ordered
		// by b_sort, then b_time, both descending, and duplicates are not removed.
		Cursor cursor = null;
		ArrayList<FavoriteInfo> favorList = new ArrayList<FavoriteInfo>();
		try {
			String[] projection = new String[] { COLUMN_ID, COLUMN_TY,
					COLUMN_B_DBNAME1, COLUMN_B_DESC1, COLUMN_B_DISPLAY,
					COLUMN_B_ICON_NO, COLUMN_B_ID,
					COLUMN_B_NAME1, COLUMN_B_SORT,
					COLUMN_B_TNAME1, COLUMN_B_TIME,
					COLUMN_B_TYPE };

			String selection = new StringBuilder()
				.append(NewWordDao.COLUMN_TY)
				.append("=").append(NewWordDao.TYPE_1)
				.append(" AND ")
				.append("(")
				.append(NewWordDao.COLUMN_B_TYPE)
				.append("=")
				.append(6)
				.append(" OR ")
				.append(NewWordDao.COLUMN_B_TYPE)
				.append("=")
				.append(7)
				.append(")")
				.toString();
				
			String sortOrder = new StringBuilder()
				.append(COLUMN_B_SORT)
				.append(" DESC, ")
				.append(COLUMN_B_TIME)
				.append(" DESC")
				.toString();
			cursor = context.getContentResolver().query(
					DictProvider.MY_NEW_WORD_URI,
					projection,
					selection,
					null,
					sortOrder);
			if (null != cursor) {
				if (cursor.getCount() > 0) {
					
					cursor.moveToFirst();
					do {
						int index = 0;
						FavoriteInfo favoriteInfo = null;
						index = cursor.getColumnIndex(COLUMN_ID);
						int id = cursor.getInt(index);

						index = cursor.getColumnIndex(COLUMN_TY);
						int ty = cursor.getInt(index);

						index = cursor.getColumnIndex(COLUMN_B_TIME);
						long time = cursor.getLong(index);

						index = cursor.getColumnIndex(COLUMN_B_DBNAME1);
						String dbName1 = cursor.getString(index);

						index = cursor.getColumnIndex(COLUMN_B_DISPLAY);
						int display = cursor.getInt(index);

						index = cursor.getColumnIndex(COLUMN_B_ICON_NO);
						int icon_no = cursor.getInt(index);

						index = cursor.getColumnIndex(COLUMN_B_ID);
						int bid_new = cursor.getInt(index);

						index = cursor.getColumnIndex(COLUMN_B_NAME1);
						String name1 = cursor.getString(index);

						index = cursor.getColumnIndex(COLUMN_B_SORT);
						long sort = cursor.getLong(index);

						index = cursor.getColumnIndex(COLUMN_B_TNAME1);
						String tname1 = cursor.getString(index);

						index = cursor.getColumnIndex(COLUMN_B_TYPE);
						int type = cursor.getInt(index);

						index = cursor.getColumnIndex(COLUMN_B_DESC1);
						String desc1 = cursor.getString(index);

						favoriteInfo = new FavoriteInfo();
						favoriteInfo.id = id;
						favoriteInfo.recordType = ty;
						favoriteInfo.bookTime = time;
						favoriteInfo.dbName = dbName1;
						favoriteInfo.bookDisplay = display;
						favoriteInfo.iconNo = icon_no;
						favoriteInfo.bookId = bid_new;
						favoriteInfo.bookName = name1;
						favoriteInfo.bookSort = sort;
						favoriteInfo.tableName = tname1;
						favoriteInfo.bookType = type;
						favoriteInfo.bookDesc = desc1;
						
						if(TextUtils.isEmpty(favoriteInfo.bookName)) {
							String newName1 = getDefinitionText(favoriteInfo.bookId, favoriteInfo.tableName);
							favoriteInfo.bookName = newName1;
							updateName1ByBid(context, favoriteInfo.bookId, favoriteInfo.bookName);
						}
						
						favorList.add(favoriteInfo);

					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			StackTraceElement ste = new Throwable().getStackTrace()[0];
			Analytics.reportError(ste.getFileName() + ":" + ste.getLineNumber(), e.toString(), "error_report_provider", "error_report_provider_key");
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return favorList;
	}
	
	
	/**
	 * 按b_name1统计生词记录数
	 * @param context 要操作的上下文
	 * @return Map<String, Integer>，key为b_name1，value为记录数
	 */
	public static Map<String, Integer> getNameCounts(Context context) {
		// Returns an empty map when there are no ty 2 rows or when the query fails. count(b_name1)
		// skips NULLs, so rows with a NULL b_name1 form one group that maps the null key to 0;
		// HashMap accepts a null key.
		Map<String, Integer> ret = new HashMap<String, Integer>();
		Cursor cursor = null;
		try {
			String[] projection = new String[] { COLUMN_B_NAME1,
					"count(" + COLUMN_B_NAME1 + ")"
			};
			
			// 借助selection拼出group by子句
			StringBuilder selectionBuilder = new StringBuilder();
			// The ')' closes the selection early and opens a GROUP BY. This relies on the provider
			// wrapping the selection in parentheses, as SQLiteQueryBuilder does, so the final text
			// reads WHERE (ty=2) group by (b_name1).
			selectionBuilder.append(COLUMN_TY).append("=").append(TYPE_2)
					.append(") group by (").append(COLUMN_B_NAME1);

			String sortOrder = null;
			cursor = context.getContentResolver().query(
					DictProvider.MY_NEW_WORD_URI,
					projection,
					selectionBuilder.toString(),
					null,
					sortOrder);
			if (null != cursor) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						int index = 0;
						index = cursor.getColumnIndex(COLUMN_B_NAME1);
						String favoriteInfo = cursor.getString(index);
						// The count column is found by its exact expression text, count(b_name1),
						// because SQLite names an unaliased result column after the expression in
						// the projection.
						index = cursor.getColumnIndex("count(" + COLUMN_B_NAME1 + ")");
						int count = cursor.getInt(index);
						
						ret.put(favoriteInfo, count);
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			StackTraceElement ste = new Throwable().getStackTrace()[0];
			Analytics.reportError(ste.getFileName() + ":" + ste.getLineNumber(), e.toString(), "error_report_provider", "error_report_provider_key");
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return ret;
	}
	
	/**
	 * 按照word查找单词
	 * @param context 要操作的上下文
	 * @param word 要操作的单词的name
	 * @return WordEntry对象，未找到返回null
	 */
	public static WordEntry findWordEntry(Context context, String word) {
		// Matches on word alone, with no ty filter and no order, and reads only the first row, so
		// which of several matching rows wins is up to the provider. The word is placed in quotes
		// as it is. Errors are printed rather than reported and leave the result null.
		WordEntry info = null;
		String[] projection = new String[] { COLUMN_ID, COLUMN_WORD,
				COLUMN_PINYIN, COLUMN_ZIPIN, COLUMN_TIME, COLUMN_TYPE };
		String selection = COLUMN_WORD + "= '" + word + "'";
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(DictProvider.MY_NEW_WORD_URI, projection, selection, null, null);
			// A null or empty cursor leaves info null, and callers get null both for a missing
			// word and for a failed query.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				info = new WordEntry();
				int id_column = cursor.getColumnIndex(COLUMN_ID);
				int word_column = cursor.getColumnIndex(COLUMN_WORD);
				int pinyin_column = cursor.getColumnIndex(COLUMN_PINYIN);
				int zipin_column = cursor.getColumnIndex(COLUMN_ZIPIN);
				int time_column = cursor.getColumnIndex(COLUMN_TIME);
				int type_column = cursor.getColumnIndex(COLUMN_TYPE);
				info.id = cursor.getInt(id_column);
				info.word = cursor.getString(word_column);
				info.pinyin = cursor.getString(pinyin_column);
				info.zipin = cursor.getInt(zipin_column);
				info.time = cursor.getLong(time_column);
				info.type = cursor.getInt(type_column);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return info;
	}
	
	/**
	 * 按照name1查找查词收藏项
	 * @param context 要操作的上下文
	 * @param name1 要查找的名称
	 * @return 按照time DESC排序的收藏查词列表
	 */
	public static ArrayList<FavoriteInfo> findFavoritesByName(Context context, String name1) {
		// Returns ty 2 rows whose b_name1 equals name1, newest word time first, reading only
		// word-side columns plus b_name1. The selection requires b_name1 to equal name1, so the
		// empty-name branch below can run only when name1 is empty. In that case it passes
		// getDefinitionText the object's unset bookId and tableName.
		ArrayList<FavoriteInfo> ftInfo = new ArrayList<FavoriteInfo>();
		Cursor cursor = null;
		try {
			String[] projection = new String[] { COLUMN_ID, COLUMN_TY,
					COLUMN_B_NAME1,
					COLUMN_W_DESC1, COLUMN_WORD,
					COLUMN_PINYIN, COLUMN_TIME,
					COLUMN_TYPE };
			String selection = new StringBuilder()
				.append(COLUMN_B_NAME1).append("=").append("'").append(name1).append("'")
				.append(" AND ")
				.append(COLUMN_TY).append("=").append(TYPE_2)
				.toString();

			String sortOrder = new StringBuilder()
				.append(COLUMN_TIME)
				.append(" DESC")
				.toString();
			cursor = context.getContentResolver().query(
					DictProvider.MY_NEW_WORD_URI, 
					projection, 
					selection, 
					null, 
					sortOrder);
			if (null != cursor) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						int index = 0;
						FavoriteInfo favoriteInfo = null;
						index = cursor.getColumnIndex(COLUMN_ID);
						int id = cursor.getInt(index);

						index = cursor.getColumnIndex(COLUMN_TY);
						int ty = cursor.getInt(index);

						index = cursor.getColumnIndex(COLUMN_B_NAME1);
						String name1_new = cursor.getString(index);

						index = cursor.getColumnIndex(COLUMN_TIME);
						long time = cursor.getLong(index);
						
						index = cursor.getColumnIndex(COLUMN_W_DESC1);
						String desc1 = cursor.getString(index);
						
						index = cursor.getColumnIndex(COLUMN_WORD);
						String word =cursor.getString(index);
						
						index = cursor.getColumnIndex(COLUMN_PINYIN);
						String tw_pinyin = cursor.getString(index);
						
						index = cursor.getColumnIndex(COLUMN_TYPE);
						int tw_type = cursor.getInt(index);
						

						favoriteInfo = new FavoriteInfo();
						favoriteInfo.id = id;
						favoriteInfo.recordType = ty;
						favoriteInfo.bookName = name1_new;
						favoriteInfo.wordTime = time;
						favoriteInfo.wordDesc = desc1;
						favoriteInfo.word = word;
						favoriteInfo.pinyin = tw_pinyin;
						favoriteInfo.wordType = tw_type;
						
						if(TextUtils.isEmpty(favoriteInfo.bookName)) {
							String newName1 = getDefinitionText(favoriteInfo.bookId, favoriteInfo.tableName);
							favoriteInfo.bookName = newName1;
							updateName1ByBid(context, favoriteInfo.bookId, favoriteInfo.bookName);
						}
						
						ftInfo.add(favoriteInfo);

					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			StackTraceElement ste = new Throwable().getStackTrace()[0];
			Analytics.reportError(ste.getFileName() + ":" + ste.getLineNumber(), e.toString(), "error_report_provider", "error_report_provider_key");
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return ftInfo;
	}
	
	/**
	 * 更新描述
	 * @param context 要操作的上下文
	 * @param bid 要更新的收藏的Bid
	 * @param desc1 收藏的描述
	 * @return true表示成功，false表示失败
	 */
	public static boolean updateDescription(Context context, int bid, String desc1) {
		// Updates b_desc1 on every ty 1 row with this b_id, without looking at b_dbname1 or
		// b_tname1, so favorites from different tables that share a b_id all change together. The
		// result is true if at least one row changed.
		boolean ret = false;
		String whereClause = NewWordDao.COLUMN_B_ID + "=" + bid + " AND " + 
				COLUMN_TY + "=" + TYPE_1;
		ContentValues values = new ContentValues();
		values.put(NewWordDao.COLUMN_B_DESC1, desc1);
		int count = 0;
		try {
			count = context.getContentResolver().update(DictProvider.MY_NEW_WORD_URI, values, whereClause, null);
		} catch (Exception e) {
			StackTraceElement ste = new Throwable().getStackTrace()[0];
			Analytics.reportError(ste.getFileName() + ":" + ste.getLineNumber(), e.toString(), "error_report_provider", "error_report_provider_key");
		}
		if(count > 0) {
			ret = true;
		}
		return ret;
	}
	
	
	/**
	 * 生词本中插入一条记录
	 * @param context 操作的上下文
	 * @param favorInfo 要插入的字典项
	 * @return int     插入的记录ROW_ID, 插入失败，返回uri==null,返回0
	 */
	public static int insertFavorite(Context context, FavoriteInfo favorInfo) {
		// Null, an empty bookName or a bookType of 0 are rejected before any provider call, and
		// the result is 0. The insert itself goes through insertFavoriteRow, so exact duplicates
		// are replaced.
		int id_inserted = 0;
		if (favorInfo == null) {
			LogUtils.logInvalidCall();
			return id_inserted;
		} else {
			if (TextUtils.isEmpty(favorInfo.bookName) || favorInfo.bookType == 0) {
				LogUtils.logInvalidCall();
				return id_inserted;
			}
		}
		Uri uri = NewWordDao.insertFavoriteRow(context, favorInfo);
		if(uri != null) {
			String uriStr = uri.toString();
			// The id is whatever follows the last '/', so a Uri ending in /57 gives 57. With no
			// '/', lastIndexOf returns -1 and the whole string is parsed. A non-numeric segment
			// makes parseInt throw NumberFormatException out to the caller.
			String idStr = uriStr.substring(uriStr.lastIndexOf("/") + 1, uriStr.length());
			id_inserted = Integer.parseInt(idStr);
		}
		return id_inserted;
	}
	
	/**
	 * 在数据库中新增收藏项，如果遇到重复项则不会处理
	 * @param context 操作的上下文
	 * @param infoList 要插入的收藏项
	 * @return 若操作成功返回true，出现错误  false
	 */
	public static boolean validateFavorites(Context context, List<FavoriteInfo> infoList) {
		// Items are handled in list order. Invalid items and duplicates are logged or skipped and
		// processing continues, but the first insert that returns null ends the call with false,
		// and rows inserted before it stay. An empty list gives true; null gives false.
		boolean ret = false;
		
		if(infoList == null) {
			return ret;
		}

		for(FavoriteInfo info : infoList) {
			if(info.recordType == TYPE_1) {
				if (TextUtils.isEmpty(info.bookName) || info.bookType == 0) {
					LogUtils.logWarning(info.toString());
					continue;
				}
			} else if(info.recordType == TYPE_2) {
				// The inner recordType test repeats the branch condition, so this branch rejects
				// exactly ty 2 items with b_type 5.
				if(info.bookType == 5 && info.recordType == TYPE_2) {
					LogUtils.logWarning(info.toString());
					continue;
				}
			}
			// A duplicate leaves the existing row as it is, with its _id, whereas saveFavorite
			// would delete it and insert a new row.
			if(isDuplicateFavorite(context, info)) {
				continue;
			}
			Uri uri = NewWordDao.insertFavoriteRow(context, info);
			if(uri == null) {
				return false;
			}
		}

		ret = true;
		return ret;
	}
	
	/**
	 * 向数据库中新增收藏项
	 * @param context 操作的上下文
	 * @param info 要插入的收藏项
	 * @return 若操作成功返回true，出现错误  false
	 */
	public static boolean saveFavorite(Context context, FavoriteInfo info) {
		// Rejects null, ty 2 items with b_type 5, and items whose word and bookName are both
		// empty. Because insertFavoriteRow deletes exact matches first, saving the same favorite
		// twice leaves one row, with a new _id.
		boolean ret = false;

		if (info == null) {
			LogUtils.logInvalidCall();
			return ret;
		} else {
			if(info.bookType == 5 && info.recordType == TYPE_2) {
				LogUtils.logInvalidCall();
				return ret;
			}
		}

		if (TextUtils.isEmpty(info.word) && TextUtils.isEmpty(info.bookName)) {
			LogUtils.logInvalidCall();
			return ret;
		}
		Uri uri = NewWordDao.insertFavoriteRow(context, info);
		if(uri != null) {
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Deletes every row whose word matches, across all ty values and books, and gives true if at
	 * least one row went. The word is placed in quotes as it is, and errors are printed and give
	 * false.
	 */
	public static boolean deleteWordByText(Context context, String word) {
		try {
			ContentResolver contentResolver = context.getContentResolver();
			String whereCase = COLUMN_WORD + "= '" + word + "'";
			int result = contentResolver.delete(DictProvider.MY_NEW_WORD_URI, whereCase, null);
			if(result > 0) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * 向数据库中新增一条{@link FavoriteInfo}项
	 * @param context 操作的上下文
	 * @param favorInfo 要插入的收藏项
	 * @return uri==null 表示失败
	 */
	private static Uri insertFavoriteRow(Context context, FavoriteInfo favorInfo) {
		// The request is refused only when wordType and recordType are both 0; a non-zero value in
		// either one lets the insert proceed.
		if (favorInfo == null || (favorInfo.wordType == 0 && favorInfo.recordType == 0)) {
			LogUtils.logInvalidCall();
			return null;
		}
		try {
			ContentResolver contentRes = context.getContentResolver();
			// Duplicates are removed before the insert, so the new row is never among the rows
			// deleted. nextIconNo inside toContentValues also queries the table before the new row
			// exists.
			deleteDuplicateFavorites(contentRes, favorInfo);
			ContentValues values = toContentValues(context, favorInfo);
			return contentRes.insert(DictProvider.MY_NEW_WORD_URI, values);
		} catch (Exception e) {
			StackTraceElement ste = new Throwable().getStackTrace()[0];
			Analytics.reportError(ste.getFileName() + ":" + ste.getLineNumber(), e.toString(), "error_report_provider", "error_report_provider_key");
		}
		return null;
	}
	
	/**
	 * 根据id从生词本中删除一条记录
	 * @param context 操作的上下文
	 * @param id 要删除的记录ROW_ID
	 * @return true--删除成功    false--删除失败
	 */
	public static boolean deleteById(Context context, int id) {
		// Matches _id regardless of ty. getFavoritesDeduped calls this while it is still iterating
		// its cursor, to remove later copies.
		boolean ret = false;
		try {
			ContentResolver contentRes = context.getContentResolver();
			String whereClause = COLUMN_ID + " = " + id;
			int count = contentRes.delete(DictProvider.MY_NEW_WORD_URI, whereClause, null);
			if (count > 0) {
				ret = true;
			}
		} catch (Exception e) {
			StackTraceElement ste = new Throwable().getStackTrace()[0];
			Analytics.reportError(ste.getFileName() + ":" + ste.getLineNumber(), e.toString(), "error_report_provider", "error_report_provider_key");
		}
		return ret;
	}
	
	/**
	 * 根据id删除生词记录,只能删除查词生词记录
	 * @param context 操作的上下文
	 * @param id 要删除的记录ROW_ID
	 * @return true--删除成功    false--删除失败
	 */
	public static boolean deleteWordEntryById(Context context, int id) {
		// The ty 2 condition makes this return false, with nothing deleted, when the _id belongs
		// to a favorite or position row.
		boolean ret = false;
		try {
			ContentResolver contentRes = context.getContentResolver();
			String whereClause = COLUMN_ID + "=" + id + " AND " + COLUMN_TY + "=" + TYPE_2;
			int count = contentRes.delete(DictProvider.MY_NEW_WORD_URI, whereClause, null);
			if (count > 0) {
				ret = true;
			}
		} catch (Exception e) {
			StackTraceElement ste = new Throwable().getStackTrace()[0];
			Analytics.reportError(ste.getFileName() + ":" + ste.getLineNumber(), e.toString(), "error_report_provider", "error_report_provider_key");
		}
		return ret;
	}
	
	/**
	 * 根据bid和表名查询dict的名称
	 * @param bid 查询项的bid
	 * @param tableName 查询项的表名
	 * @return dict的名称
	 */
	private static String getDefinitionText(int bid, String tableName) {
		// Asks the MaterialDatabase singleton for the item by bid and table name and returns its
		// title. If findItem returns null, reading title throws; each caller's catch then ends
		// that read, so getAllFavorites, for example, returns only the rows built before that one.
		String definition = "";
		MaterialDatabase md = MaterialDatabase.getInstance();
		MaterialDatabase.Item info = md.findItem(bid, tableName);
		definition = info.title;
		return definition;
	}	
	
	/**
	 * 将Bid相同的收藏项的名称更新
	 * @param context 操作上下文
	 * @param bid 带有此Bid的收藏项的名称将被更新
	 * @param name1 新的名称
	 * @return true表示成功，反之，则失败
	 */
	private static boolean updateName1ByBid(Context context, int bid, String name1) {
		// Writes b_name1 on every row with this b_id, whatever its ty, b_dbname1 or b_tname1. A
		// backfill for one favorite therefore also renames ty 2 word rows with that b_id, which
		// changes how findFavoritesByName and getNameCounts group them.
		boolean ret = false;
		String whereClause = NewWordDao.COLUMN_B_ID + "=" + bid;
		ContentValues values = new ContentValues();
		values.put(NewWordDao.COLUMN_B_NAME1, name1);
		int count = 0;
		try {
			count = context.getContentResolver().update(DictProvider.MY_NEW_WORD_URI, values, whereClause, null);
		} catch (Exception e) {
			StackTraceElement ste = new Throwable().getStackTrace()[0];
			Analytics.reportError(ste.getFileName() + ":" + ste.getLineNumber(), e.toString(), "error_report_provider", "error_report_provider_key");
		}
		if(count > 0) {
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Holds the word-side columns that findWordEntry reads. Neither constructor sets id or time,
	 * and the two-argument one sets pinyin to an empty string and zipin to 0.
	 */
	public static class WordEntry {
		public int id;
		public String word;
		public String pinyin;
		public int zipin;
		public long time;
		public int type;
		
		public WordEntry() {
		}
		
		public WordEntry(String word, String pinyin, int zipin, int type) {
			this.word = word;
			this.pinyin = pinyin;
			this.zipin = zipin;
			this.type = type;
		}
		
		public WordEntry(String word, int type) {
			this.word = word;
			this.pinyin = "";
			this.zipin = 0;
			this.type = type;
		}
	}
	
	/**
	 * 保存或更新翻页阅读列表项 的位置
	 * @param context
	 * @param dataName 数据名称
	 * @param tableName 所读的数据表名
	 * @param index  索引值
	 * @param position 需要存储的位置
	 * @return 是否成功
	 */
	public static boolean saveOrUpdatePosition(Context context, String dataName, String tableName, int index, int position) {
		// An upsert keyed by four values: ty 3, b_id equal to index, b_dbname1 equal to dataName
		// and b_tname1 equal to tableName. index must be at least 1 and position at least 0,
		// otherwise the arguments are logged and the result is false.
		if(context == null
				|| TextUtils.isEmpty(dataName)
				|| TextUtils.isEmpty(tableName)
				|| index <= 0
				|| position < 0) {
			LogUtils.logWarning("dataName:" + dataName + " tableName:" + tableName + " index:" + index + " position:" + position);
			return false;
		}
		boolean result = false;
		// positionExists answers false after a caught error as well as when nothing matches, and
		// in both cases this path inserts a new row.
		if(positionExists(context, dataName, tableName, index)) {//更新
			result = updatePosition(context, dataName, tableName, index, position);
		} else {//插入
			result = insertPosition(context, dataName, tableName, index, position);
		}
		return result;
	}
	
	/**
	 * 获取翻页阅读上次阅读的位置
	 * @param context
	 * @param dataName 数据名称
	 * @param tableName 所读的数据表名
	 * @param index  索引值
	 * @return 读取的位置
	 */
	public static int getPosition(Context context, String dataName, String tableName, int index) {
		// Gives 0 for invalid arguments, for a position never saved and for a failed query, so a
		// stored position of 0 cannot be told apart from these. With several matching rows, the
		// first one the provider returns is used.
		if(context == null
				|| TextUtils.isEmpty(dataName)
				|| TextUtils.isEmpty(tableName)
				|| index <= 0) {
			LogUtils.logWarning("dataName:" + dataName + " tableName:" + tableName + " index:" + index);
			return 0;
		}
		
		Cursor cursor = null;
		int position = 0;
		try {
			String[] projection = new String[] { COLUMN_B_POSITION };
			StringBuilder selectionBuilder = new StringBuilder();
			selectionBuilder.append(COLUMN_TY).append("=").append(TYPE_3).append(" AND ");
			selectionBuilder.append(COLUMN_B_ID).append("=").append(index).append(" AND ");
			selectionBuilder.append(COLUMN_B_DBNAME1).append("=").append("'").append(dataName).append("'").append(" AND ");
			selectionBuilder.append(COLUMN_B_TNAME1).append("=").append("'").append(tableName).append("'");
			
			cursor = context.getContentResolver().query(
					DictProvider.MY_NEW_WORD_URI,
					projection,
					selectionBuilder.toString(),
					null,
					null);
			if (null != cursor) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					int index_idx = 0;
					index_idx = cursor.getColumnIndex(COLUMN_B_POSITION);
					position = cursor.getInt(index_idx);
				}
			}
		} catch (Exception e) {
			StackTraceElement ste = new Throwable().getStackTrace()[0];
			Analytics.reportError(ste.getFileName() + ":" + ste.getLineNumber(), e.toString(), "error_report_provider", "error_report_provider_key");
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return position;
	}
	
	
	/**
	 * Uses the same four-part selection as getPosition and updatePosition. The three need to stay
	 * identical, or saveOrUpdatePosition can insert rows that getPosition never finds.
	 */
	private static boolean positionExists(Context context, String dataName, String tableName, int index) {
		Cursor cursor = null;
		try {
			ContentResolver contentRes = context.getContentResolver();
			StringBuilder selectionBuilder = new StringBuilder();
			selectionBuilder.append(COLUMN_TY).append("=").append(TYPE_3).append(" AND ");
			selectionBuilder.append(COLUMN_B_ID).append("=").append(index).append(" AND ");
			selectionBuilder.append(COLUMN_B_DBNAME1).append("=").append("'").append(dataName).append("'").append(" AND ");
			selectionBuilder.append(COLUMN_B_TNAME1).append("=").append("'").append(tableName).append("'");
					
			// The null projection fetches every column, but only the row count is used.
			cursor = contentRes.query(DictProvider.MY_NEW_WORD_URI, null, selectionBuilder.toString(), null, null);
			if(null != cursor) {
				if(cursor.getCount() > 0) {
					return true;
				}
			}
		} catch(Exception e) {
			StackTraceElement ste = new Throwable().getStackTrace()[0];
			Analytics.reportError(ste.getFileName() + ":" + ste.getLineNumber(), e.toString(), "error_report_provider", "error_report_provider_key");
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return false;
	}
	
	/**
	 * Writes only b_id, b_dbname1, b_tname1, b_position and ty, so position rows have no word,
	 * times or b_name1. getAllFavorites and getNameCounts leave them out by ty, while
	 * getAllEntries returns them.
	 */
	private static boolean insertPosition(Context context, String dataName, String tableName, int index, int position) {
		if(context == null
				|| TextUtils.isEmpty(dataName)
				|| TextUtils.isEmpty(tableName)
				|| index <= 0
				|| position < 0) {
			return false;
		}
		
		try {
			ContentResolver contentRes = context.getContentResolver();
			ContentValues	values = new ContentValues();
			values.put(COLUMN_B_ID, index);
			values.put(COLUMN_B_DBNAME1, dataName);
			values.put(COLUMN_B_TNAME1, tableName);
			values.put(COLUMN_B_POSITION, position);
			values.put(COLUMN_TY, TYPE_3);
			
			Uri	uri = contentRes.insert(DictProvider.MY_NEW_WORD_URI, values);
			
			if(uri != null) {
				return true;
			}
		} catch (Exception e) {
			StackTraceElement ste = new Throwable().getStackTrace()[0];
			Analytics.reportError(ste.getFileName() + ":" + ste.getLineNumber(), e.toString(), "error_report_provider", "error_report_provider_key");
		}
		return false;
	}
	
	/**
	 * Updates b_position on every row matching the four keys. The result is true only when at
	 * least one row changed, so a caught error and a missing row both give false.
	 */
	private static boolean updatePosition(Context context, String dataName, String tableName, int index, int position) {
		if(context == null
				|| TextUtils.isEmpty(dataName)
				|| TextUtils.isEmpty(tableName)
				|| index <= 0
				|| position < 0) {
			return false;
		}
		
		StringBuilder selectionBuilder = new StringBuilder();
		selectionBuilder.append(COLUMN_TY).append("=").append(TYPE_3).append(" AND ");
		selectionBuilder.append(COLUMN_B_ID).append("=").append(index).append(" AND ");
		selectionBuilder.append(COLUMN_B_DBNAME1).append("=").append("'").append(dataName).append("'").append(" AND ");
		selectionBuilder.append(COLUMN_B_TNAME1).append("=").append("'").append(tableName).append("'");
		
		ContentValues values = new ContentValues();
		values.put(NewWordDao.COLUMN_B_POSITION, position);
		int count = 0;
		try {
			count = context.getContentResolver().update(DictProvider.MY_NEW_WORD_URI, values, selectionBuilder.toString(), null);
		} catch (Exception e) {
			StackTraceElement ste = new Throwable().getStackTrace()[0];
			Analytics.reportError(ste.getFileName() + ":" + ste.getLineNumber(), e.toString(), "error_report_provider", "error_report_provider_key");
		}
		if(count > 0) {
			return true;
		}
		return false;
	}
	
}
