/*
 * Manages the SQLite file trans.db, which holds four tables: trans and mycard_table store pending
 * orders keyed by orderid, equipment_information stores a device id, and account_token_table
 * stores account token strings. getInstance hands out one shared helper, and every read or write
 * opens the database through getWritableDatabaseM. Any version change drops only the two order
 * tables and then re-runs the four CREATE IF NOT EXISTS statements. Most of the insert, select and
 * remove methods swallow exceptions, so callers see failure only as empty lists, blank objects or
 * missing rows.
 */
package com.zenranex.joy;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.utils.JoySdkLogger;
import com.utils.Native2AsciiUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TransDbHelper extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "trans.db";
	public static final int DATABASE_VERSION = 3;
	/**
	 * Created on the first getInstance call with that caller's Context; contexts passed on later
	 * calls are ignored.
	 */
	public static TransDbHelper transDbHelper = null;

	/**
	 * orderid is the primary key, so inserting an order that is already stored fails.
	 * SQLiteDatabase.insert reports this as -1 rather than throwing, and the row is not changed.
	 */
	private String SQL_CREATE_ENTRIES = "CREATE TABLE IF NOT EXISTS trans (orderid TEXT PRIMARY KEY, sku TEXT,type TEXT, price TEXT, priceAmountMicros TEXT, priceCurrencyCode TEXT, title TEXT, description TEXT, ext TEXT, googlePurchaseData TEXT, googleSignature TEXT, googleOrder TEXT,accountid TEXT )";
	private String SQL_CREATE_MYCARD = "CREATE TABLE IF NOT EXISTS mycard_table(orderid TEXT PRIMARY KEY,productid TEXT, message TEXT, mycardauth TEXT, mycardtradeseq TEXT, ext TEXT,accountid TEXT )";
	/**
	 * This table has no key, so repeated inserts add rows; selectDeviceId returns the value from
	 * the last row it reads.
	 */
	private String SQL_CREATE_EQUIPMENT_INFORMATION = "CREATE TABLE if not exists equipment_information" + " (deviceId VARCHAR  )";
	private String SQL_CREATE_ACCOUNT = "CREATE TABLE if not exists account_token_table (data VARCHAR  )";
	public static final String EQUIPMENT_INFORMATION_TABLE = "equipment_information";
	public static final String ACCOUNT_TABLE = "account_token_table";
	public static final String MycardTable = "mycard_table";
	
	/**
	 * The lock is taken only while the instance is still null, so calls after the first return the
	 * shared helper without synchronizing.
	 */
	public static TransDbHelper getInstance(final Context context) {
		if (transDbHelper == null) {
			synchronized (TransDbHelper.class) {
				if (transDbHelper == null) {
					transDbHelper = new TransDbHelper(context);
				}
			}
		}
		return transDbHelper;
	}

	public TransDbHelper(Context context) {
		// The file is opened lazily; onCreate runs on the first getWritableDatabase call for a new
		// file.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_ENTRIES);
		db.execSQL(SQL_CREATE_MYCARD);
		db.execSQL(SQL_CREATE_EQUIPMENT_INFORMATION);
		db.execSQL(SQL_CREATE_ACCOUNT);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only trans and mycard_table are dropped. Because every CREATE uses IF NOT EXISTS, the
		// device and account tables keep their rows.
		if (newVersion != oldVersion) {
			drop(db);
			db.execSQL(SQL_CREATE_ENTRIES);
			db.execSQL(SQL_CREATE_MYCARD);
			db.execSQL(SQL_CREATE_EQUIPMENT_INFORMATION);
			db.execSQL(SQL_CREATE_ACCOUNT);
		}
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the two order tables are dropped and made again, empty; the device and account tables
		// keep their rows.
		drop(db);
		onCreate(db);
	}

	/**
	 * Maps each TransInf field to its column, with the order field going to orderid. Any exception
	 * is swallowed, so a failed insert is silent.
	 */
	public void insert(TransInf transInf) {
		try {
			SQLiteDatabase db = getWritableDatabaseM();
			ContentValues values = new ContentValues();
			values.put("orderid", transInf.order);
			values.put("sku", transInf.sku);
			values.put("type", transInf.type);
			values.put("price", transInf.price);
			values.put("priceAmountMicros", transInf.priceAmountMicros);
			values.put("priceCurrencyCode", transInf.priceCurrencyCode);
			values.put("title", transInf.title);
			values.put("description", transInf.description);
			values.put("ext", transInf.ext);
			values.put("googlePurchaseData", transInf.googlePurchaseData);
			values.put("googleSignature", transInf.googleSignature);
			values.put("googleOrder", transInf.googleOrder);

			values.put("accountid", transInf.accountid);

			db.insert("trans", null, values);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Uses myCardInf.order as orderid, so the pay-order callback must fill order before calling
	 * this method.
	 */
	public void insert(MyCardInf myCardInf) {
		try {
			SQLiteDatabase db = getWritableDatabaseM();
			ContentValues values = new ContentValues();
			values.put("orderid", myCardInf.order);
			values.put("productid", myCardInf.productid);
			values.put("message", myCardInf.message);
			values.put("mycardauth", myCardInf.mycardauth);
			values.put("mycardtradeseq", myCardInf.mycardtradeseq);
			values.put("ext", myCardInf.ext);

			values.put("accountid", myCardInf.accountid);

			db.insert("mycard_table", null, values);
		} catch (Exception e) {
		}
	}

	/**
	 * A failed DROP is only printed. The CREATE statements that follow it then leave the existing
	 * table and its rows in place.
	 */
	public void drop(SQLiteDatabase db) {
		try {		
			System.out.println("更新数据库表");
			String sqltrans = "DROP TABLE IF EXISTS trans";
			String sql = "DROP TABLE IF EXISTS mycard_table";
			db.execSQL(sqltrans);
			db.execSQL(sql);
		} catch (Exception e) {
			System.out.println("删除表结构错误:" + e.getLocalizedMessage());
		}
	}

	/**
	 * Deletes every row but keeps the table; isInsertDeviceId calls this before storing a new id.
	 */
	public synchronized void deleteTable(String table) {
		SQLiteDatabase db = getWritableDatabaseM();
		db.delete(table, null, null);
	}

	public synchronized void remove(TransInf transInf) {
		try {
			SQLiteDatabase db = getWritableDatabaseM();
			String whereClause = "orderid = ?";
			String[] whereArgs = { transInf.order };
			db.delete("trans", whereClause, whereArgs);
		} catch (Exception e) {
		}
	}
	
	/**
	 * A null argument deletes nothing, but the database is still opened first.
	 */
	public synchronized void removeMyCard(MyCardInf myCardInf){
		SQLiteDatabase db = getWritableDatabaseM();
		if(myCardInf!=null){
			try {
				String whereClause = "orderid = ?";
				String[] whereArgs = { myCardInf.order };
				db.delete("mycard_table", whereClause,
						whereArgs);
			} catch (Exception e) {
			}
		}
	}

	public List<TransInf> select() {
		SQLiteDatabase db = getWritableDatabaseM();
		List<TransInf> transInfs = new ArrayList<TransInf>();
		try {
			boolean existField = false;
			// The result is only printed. The projection below still names accountid, so if that
			// column is missing the query throws and an empty list is returned.
			existField = isExistField(db, "trans", "accountid");
			System.out.println("accountid字段存在否：" + existField);
			String[] projection = { "orderid", "sku", "type", "price", "priceAmountMicros", "priceCurrencyCode", "title", "description", "ext", "googlePurchaseData", "googleSignature", "googleOrder",
					"accountid" };
			Cursor c = db.query("trans", projection, null, null, null, null, null);
			while (c.moveToNext()) {
				TransInf transInf = new TransInf();
				transInf.order = c.getString(c.getColumnIndex("orderid"));
				transInf.sku = c.getString(c.getColumnIndex("sku"));

				transInf.type = c.getString(c.getColumnIndex("type"));
				transInf.price = c.getString(c.getColumnIndex("price"));
				transInf.priceAmountMicros = c.getString(c.getColumnIndex("priceAmountMicros"));
				transInf.priceCurrencyCode = c.getString(c.getColumnIndex("priceCurrencyCode"));
				transInf.title = c.getString(c.getColumnIndex("title"));
				transInf.description = c.getString(c.getColumnIndex("description"));

				transInf.ext = c.getString(c.getColumnIndex("ext"));
				transInf.googlePurchaseData = c.getString(c.getColumnIndex("googlePurchaseData"));
				transInf.googleSignature = c.getString(c.getColumnIndex("googleSignature"));
				transInf.googleOrder = c.getString(c.getColumnIndex("googleOrder"));

				transInf.accountid = c.getString(c.getColumnIndex("accountid"));

				transInfs.add(transInf);
			}
			c.close();
		} catch (Exception e) {
		}

		return transInfs;
	}
	
	public List<MyCardInf> selectMycardList() {
		SQLiteDatabase db = getWritableDatabaseM();
		List<MyCardInf> myCardInfs = new ArrayList<MyCardInf>();
		try {
			String[] projection = { "orderid", "productid", "message", "mycardauth", "mycardtradeseq", "ext", "accountid" };
			Cursor c = db.query("mycard_table", projection, null, null, null, null, null);
			while (c.moveToNext()) {
				MyCardInf myCardInf = new MyCardInf();
				myCardInf.order = c.getString(c.getColumnIndex("orderid"));
				myCardInf.productid = c.getString(c.getColumnIndex("productid"));
				
				myCardInf.ext = c.getString(c.getColumnIndex("ext"));
				myCardInf.message = c.getString(c.getColumnIndex("message"));
				myCardInf.mycardauth = c.getString(c.getColumnIndex("mycardauth"));
				
				myCardInf.mycardtradeseq = c.getString(c.getColumnIndex("mycardtradeseq"));
				myCardInf.accountid = c.getString(c.getColumnIndex("accountid"));

				myCardInfs.add(myCardInf);
			}
			System.out.println("myCardInfs:"+myCardInfs.toString());
			c.close();
		} catch (Exception e) {
		}

		return myCardInfs;
	}

	/**
	 * Always returns a non-null TransInf. When no row matches or the query fails, every field is
	 * left null; since orderid is the key, at most one row can match.
	 */
	public TransInf select(TransInf trans) {
		SQLiteDatabase db = getWritableDatabaseM();
		TransInf transInf = new TransInf();
		try {
			String[] projection = { "orderid", "sku", "type", "price", "priceAmountMicros", "priceCurrencyCode", "title", "description", "ext", "googlePurchaseData", "googleSignature", "googleOrder",
					"accountid" };
			String selection = "orderid = ?";
			String[] selectionArgs = { trans.order };
			Cursor c = db.query("trans", projection, selection, selectionArgs, null, null, null);
			if (c.moveToNext()) {

				transInf.order = c.getString(c.getColumnIndex("orderid"));
				transInf.sku = c.getString(c.getColumnIndex("sku"));

				transInf.type = c.getString(c.getColumnIndex("type"));
				transInf.price = c.getString(c.getColumnIndex("price"));
				transInf.priceAmountMicros = c.getString(c.getColumnIndex("priceAmountMicros"));
				transInf.priceCurrencyCode = c.getString(c.getColumnIndex("priceCurrencyCode"));
				transInf.title = c.getString(c.getColumnIndex("title"));
				transInf.description = c.getString(c.getColumnIndex("description"));

				transInf.ext = c.getString(c.getColumnIndex("ext"));
				transInf.googlePurchaseData = c.getString(c.getColumnIndex("googlePurchaseData"));
				transInf.googleSignature = c.getString(c.getColumnIndex("googleSignature"));
				transInf.googleOrder = c.getString(c.getColumnIndex("googleOrder"));

				transInf.accountid = c.getString(c.getColumnIndex("accountid"));

				System.out.println("查询google支付功能  订单 循环:" + transInf);
			}
			c.close();
		} catch (Exception e) {
		}

		return transInf;
	}

	/**
	 * Appends a row without checking for existing ones; isInsertDeviceId clears the table before
	 * calling this.
	 */
	public synchronized void insertDeviceId(String deviceId) {
		SQLiteDatabase db = getWritableDatabaseM();
		ContentValues cv = new ContentValues();
		cv.put("deviceId", deviceId);
		db.insert(EQUIPMENT_INFORMATION_TABLE, null, cv);
	}

	/**
	 * Tokens are deduplicated by the accountid field inside their JSON, not by the whole string.
	 * For example, with {"accountid":"a1","t":"x"} already stored, {"accountid":"a1","t":"y"} is
	 * skipped and {"accountid":"a2"} is inserted. A null or empty token returns without writing
	 * anything.
	 */
	public synchronized void insertAccount(String accountToken) {
		JoySdkLogger.d("data:"+accountToken);
		List<String> accoList = new ArrayList<String>();
		try {
			if ("".equals(accountToken) || accountToken == null) {
				return;
			}
			List<String> selectAccount = selectAccount();
			if (selectAccount != null && selectAccount.size() > 0) {
				for (int i = 0; i < selectAccount.size(); i++) {
					accoList.add(accountIdOf(selectAccount.get(i)));
				}
				if (!accoList.contains(accountIdOf(accountToken))) {
					insertDataAccount(accountToken);
				}
			} else {
				insertDataAccount(accountToken);
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Returns "" when the data is not JSON or has no accountid. Two such tokens therefore count as
	 * the same account in insertAccount.
	 */
	private String accountIdOf(String data) {
		String strObj = "";
		try {
			JSONObject jsonObj = new JSONObject(data);
			strObj = jsonObj.getString("accountid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return strObj;
	}

	private synchronized void insertDataAccount(String accountToken) {
		SQLiteDatabase db = getWritableDatabaseM();
		ContentValues cv = new ContentValues();
		cv.put("data", accountToken);
		db.insert(ACCOUNT_TABLE, null, cv);
		Log.d("ttt", "" + selectAccount());
	}

	/**
	 * Returns every stored token string, or an empty list if the query fails.
	 */
	public List<String> selectAccount() {
		List<String> accountList = new ArrayList<String>();
		try {
			SQLiteDatabase db = getWritableDatabaseM();
			Cursor c = db.query(ACCOUNT_TABLE, null, null, null, null, null, null);
			while (c.moveToNext()) {
				accountList.add(c.getString(c.getColumnIndex("data")));
			}
			c.close();
			return accountList;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return accountList;
	}

	public synchronized void dropTable(String table) {
		SQLiteDatabase db = getWritableDatabaseM();
		// The table name is placed directly into the SQL. This class recreates a dropped table
		// only when onCreate, onUpgrade or onDowngrade runs.
		final String sql = "DROP TABLE IF EXISTS " + table;
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 获取设备 id
	public synchronized String selectDeviceId() {
		// The loop keeps overwriting the value, so the last row read wins. The result is null when
		// the table is empty or the query fails.
		SQLiteDatabase db = getWritableDatabaseM();
		String StrDeviceId = null;

		try {
			Cursor c = db.query(EQUIPMENT_INFORMATION_TABLE, null, null, null, null, null, null);
			while (c.moveToNext()) {
				StrDeviceId = c.getString(c.getColumnIndex("deviceId"));
			}
			c.close();
			return StrDeviceId;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return StrDeviceId;
	}

	/**
	 * @param activity
	 * @param deviceId
	 * @return 获取设备 id 防止重复获取
	 */
	public String isInsertDeviceId(Activity activity, String deviceId) {
		System.out.println("是否存在设备id，不存在存储，存在就取:" + deviceId);
		// A stored id is replaced only when isUnusableDeviceId returns true for it. Once a value it
		// accepts is stored, later calls return that value and ignore the argument.
		String storedDeviceId = selectDeviceId();
		if (isUnusableDeviceId(storedDeviceId)) {
			deleteTable(EQUIPMENT_INFORMATION_TABLE);
			// When isUnusableDeviceId also returns true for the argument, the id comes from
			// Native2AsciiUtils.getDeviceIdM instead.
			insertDeviceId(isUnusableDeviceId(deviceId) ? Native2AsciiUtils.getDeviceIdM(activity) : deviceId);
		}
		return selectDeviceId();
	}

	public Boolean isUnusableDeviceId(String deviceId) {
		Boolean unusable = false;
		// Returns true for null, for the empty string and for the two literal values below; every
		// other string counts as usable.
		if (deviceId == null || "".equals(deviceId) || "02:00:00:00:00:00".equals(deviceId) || "00:00:00:00:00:00".equals(deviceId)) {
			unusable = true;
		}

		return unusable;
	}

	/**
	 * Matches the whole stored data string exactly, not its accountid. The method returns the
	 * tokens that remain after the delete.
	 */
	public List<String> removeAccount(String accountNumber) {
		SQLiteDatabase db = getWritableDatabaseM();
		String whereClause = "data = ?";
		String[] whereArgs = { accountNumber };

		db.delete(ACCOUNT_TABLE, whereClause, whereArgs);
		return selectAccount();
	}

	/**
	 * 
	 * @field 判断字段是否存在
	 * 
	 * @param db
	 *            SQLiteDatabase 数据库对象
	 * @param strTableName
	 *            String 表名
	 * @param strFieldName
	 *            String 字段名
	 * @return boolean
	 * 
	 */
	private boolean isExistField(final SQLiteDatabase db, final String strTableName, final String strFieldName) {
		StringBuilder sql = new StringBuilder();
		// The selection matches any CREATE statement for the table whose text contains the field
		// name as a substring. For example, "price" also matches a table that has only
		// priceAmountMicros.
		sql.append("name = '").append(strTableName).append("' AND sql LIKE '%").append(strFieldName).append("%'");

		Cursor cursor = null;
		try {
			cursor = db.query("sqlite_master", null, sql.toString(), null, null, null, null);
			return cursor.getCount() > 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Every database method in this class goes through here; synchronized makes calls take the
	 * helper's monitor while the database is obtained.
	 */
	public synchronized SQLiteDatabase getWritableDatabaseM() {
		return getWritableDatabase();
	}

}
