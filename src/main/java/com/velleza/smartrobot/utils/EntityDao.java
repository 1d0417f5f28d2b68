/*
 * Maps plain objects to SQLite rows by reflection: the table is the class's simple name, and a
 * column is each declared field that has a setter, named "SMARTROBOT_" plus the field name, except
 * "_id". toContentValues reads values through getters for insertAll and execSql. fromCursor strips
 * the prefix from the column names and writes back through setters for query2. Dates are stored as
 * UTC "yyyy-MM-dd HH:mm:ss.SSS" text. One SmartRobotDbHelper per Context is shared by every
 * EntityDao through a static map, which close empties.
 */
package com.velleza.smartrobot.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velleza.smartrobot.iot.IotManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class EntityDao
{	
	private SmartRobotDbHelper helper;
	/**
	 * Shared by all DAOs and guarded by synchronizing on the map itself in the constructor and in
	 * close.
	 */
	public static final Map<Context, SmartRobotDbHelper> instances = new HashMap<Context, SmartRobotDbHelper>();

	/**
	 * One formatter per thread, because SimpleDateFormat keeps mutable state; all use UTC, so a
	 * Date at epoch 0 is stored as "1970-01-01 00:00:00.000".
	 */
	private static final ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<SimpleDateFormat>()
	{
		@Override
		protected SimpleDateFormat initialValue()
		{
			return createFormat();
		}

		protected SimpleDateFormat createFormat()
		{
			SimpleDateFormat ret = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			ret.setTimeZone(TimeZone.getTimeZone("UTC"));
			return ret;
		}
	};

	/**
	 * Reuses the helper already made for this Context; dbName, factory and newVersion only matter
	 * when no helper exists yet, so a second DAO on the same Context gets the first database.
	 */
	public EntityDao(Context ctxt, String dbName, SQLiteDatabase.CursorFactory factory, int newVersion, int storage)
	{
		synchronized (instances)
		{
			helper = instances.get(ctxt);
			if (helper == null)
			{
				helper = new SmartRobotDbHelper(ctxt, dbName, factory, newVersion);
				instances.put(ctxt, helper);
			}
		}
	}
	
	public <T> void execSql(String tableName, String[] fields, T t){
		SQLiteDatabase db = helper.getWritableDatabase();
		// The tableName argument is passed to execSQL as the statement text, and its placeholders
		// are bound in order to the values from buildBindArgs.
		db.execSQL(tableName, buildBindArgs(fields, t));
	}
	
	/**
	 * The names must be column keys as toContentValues builds them, for example {"_id",
	 * "SMARTROBOT_name"}; a name it did not produce binds null.
	 */
	private <T> Object[] buildBindArgs(String[] fields, T t){
		List<Object> values = new ArrayList();
		ContentValues contentValues = toContentValues(t);

		for(int i = 0; i < fields.length; i++){
			String field = fields[i];
			Object value = contentValues.get(field);
			values.add(value);
		}
		return values.toArray();
	}
	
	/**
	 * 使用事务多表批量插入
	 */
	public <T> void insertAll(List<T> values)
	{
		SQLiteDatabase db = helper.getWritableDatabase();
		// All rows share one transaction. An exception skips setTransactionSuccessful, so the
		// whole batch is rolled back. db.insert reports a failing row by returning -1 rather than
		// throwing, so such rows are only left out.
		db.beginTransaction();
		try
		{
			for (T value : values)
			{
				ContentValues contentValues = EntityDao.toContentValues(value);
				// The table is chosen per element, so one list may hold objects of different
				// classes.
				String table = value.getClass().getSimpleName();
				db.insert(table, null, contentValues);
			}
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			db.endTransaction();
		}
	}

	/**
	 * class中父类中的字段会被忽略
	 */
	public <T> List<T> query2(Class<T> clz, boolean distinct, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having, String orderBy, String limit)
	{
		SQLiteDatabase db = helper.getWritableDatabase();
		// Column names in columns, selection and orderBy must use the prefixed form stored by
		// toContentValues.
		Cursor cursor = db.query(distinct, clz.getSimpleName(), columns, selection, selectionArgs, groupBy, having,
				orderBy, limit);
		return fromCursor(clz, cursor);
	}

	/**
	 * class中父类中的字段会被忽略
	 */
	public static <T> ContentValues toContentValues(T t)
	{
		ContentValues ret = new ContentValues();
		Class<?> clz = t.getClass();
		Method[] methods = clz.getDeclaredMethods();
		Field[] fields = clz.getDeclaredFields();
		int i = 0;
		try
		{
			for (; i < fields.length; i++)
			{
				fields[i].setAccessible(true);
				String fieldName = fields[i].getName();
				String setMethod = JsonUtil.methodName(fieldName, "set");
				String getMethod = JsonUtil.methodName(fieldName, "get");
				// A field is stored only if a setter exists, but its value is read through the
				// public getter; a missing getter throws NoSuchMethodException, which ends the
				// loop and returns the columns gathered so far.
				if (JsonUtil.hasMethod(methods, setMethod))
				{
					Method method = clz.getMethod(getMethod);
					Object v = method.invoke(t);
					if(!fieldName.equals("_id")){
						fieldName = "SMARTROBOT_" + fieldName;
					}
					// A null value, or a type not listed below, matches no branch, so that column
					// is left out of the row.
					if (v instanceof Integer)
					{
						ret.put(fieldName, (Integer)v);
					}
					else if (v instanceof Byte)
					{
						ret.put(fieldName, (Byte)v);
					}
					else if (v instanceof Short)
					{
						ret.put(fieldName, (Short)v);
					}
					else if (v instanceof byte[])
					{
						ret.put(fieldName, (byte[])v);
					}
					else if (v instanceof Double)
					{
						ret.put(fieldName, (Double)v);
					}
					else if (v instanceof Boolean)
					{
						ret.put(fieldName, (Boolean)v);
					}
					else if (v instanceof Float)
					{
						ret.put(fieldName, (Float)v);
					}
					else if (v instanceof Long)
					{
						ret.put(fieldName, (Long)v);
					}
					else if (v instanceof Date)
					{
						ret.put(fieldName, dateFormat.get().format((Date)v));
					}
					else if (v instanceof String)
					{
						ret.put(fieldName, (String)v);
					}
					else if (v instanceof UUID) // _id特殊处理
					{
						// Only the key "_id" keeps its bare name, so this branch covers just that
						// field; the UUID is stored by the field's declared type: hash code for
						// int, most significant bits for long, text for String.
						if ("_id".equals(fieldName))
						{
							Class<?> type = fields[i].getType();
							if (type == Integer.TYPE || type == Integer.class)
							{
								ret.put(fieldName, v.hashCode());
							}
							else if (type == Long.TYPE || type == Long.class)
							{
								ret.put(fieldName, ((UUID) v).getMostSignificantBits());
							}
							else if (type == String.class)
							{
								ret.put(fieldName, v.toString());
							}
						}
						else
						{
							ret.put(fieldName, v.toString());
						}
					}
				}
			}
		}
		catch (SecurityException e)
		{
			// Each reflection failure is only logged, and the partly filled ContentValues is still
			// returned.
			IotManager.log.error("ContentValues()", e);
		}
		catch (NoSuchMethodException e)
		{
			IotManager.log.error("ContentValues()", e);
		}
		catch (IllegalArgumentException e)
		{
			IotManager.log.error("ContentValues()", e);
		}
		catch (IllegalAccessException e)
		{
			IotManager.log.error("ContentValues()", e);
		}
		catch (InvocationTargetException e)
		{
			IotManager.log.error("ContentValues()", e);
		}

		return ret;
	}

	/**
	 * class中父类中的字段会被忽略
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> fromCursor(Class<T> clz, Cursor cursor)
	{
		List<T> ret = new ArrayList<T>();
		Method[] methods = clz.getDeclaredMethods();
		String[] columns = cursor.getColumnNames();
		try
		{
			// 遍历查询返回的cursor 组装属性值设置类
			if (cursor.moveToFirst())
			{
				do
				{
					// Each row needs a no-argument constructor that newInstance can call.
					T t = clz.newInstance();
					for (int i = 0; i < columns.length; i++)
					{
						String field = columns[i];
						if(!field.equals("_id")){
							// For example "SMARTROBOT_name" becomes "name", which must match a
							// declared field and its setter.
							field = field.replace("SMARTROBOT_", "");
						}
						String setMethod = JsonUtil.methodName(field, "set");
						if (JsonUtil.hasMethod(methods, setMethod))
						{
							// A column whose setter exists but whose field is not declared in clz
							// itself throws NoSuchFieldException and stops reading.
							java.lang.reflect.Field f = clz.getDeclaredField(field);
							f.setAccessible(true);
							Class<?> fieldType = f.getType();
							// The setter has to take exactly the field's type, or getMethod fails.
							Method setMethodRef = clz.getMethod(setMethod, fieldType);

							// Field types not listed below, such as byte[], reach the setter as
							// null.
							Object value = null;
							if (fieldType == String.class)
							{
								value = cursor.getString(i);
							}
							else if ((fieldType == Integer.class) || (fieldType == Integer.TYPE))
							{
								value = cursor.getInt(i);
							}
							else if ((fieldType == Short.class) || (fieldType == Short.TYPE))
							{
								value = cursor.getShort(i);
							}
							else if ((fieldType == Long.class) || (fieldType == Long.TYPE))
							{
								value = cursor.getLong(i);
							}
							else if ((fieldType == Double.class) || (fieldType == Double.TYPE))
							{
								value = cursor.getDouble(i);
							}
							else if ((fieldType == Boolean.class) || (fieldType == Boolean.TYPE))
							{
								// Booleans are read as integers where 1 means true, matching how
								// SQLite stores them.
								value = (cursor.getInt(i) == 1);
							}
							else if ((fieldType == Float.class) || (fieldType == Float.TYPE))
							{
								value = cursor.getFloat(i);
							}
							else if (fieldType == Date.class)
							{
								String v_str = cursor.getString(i);
								value = (v_str == null) ? null : dateFormat.get().parse(v_str);
							}

							setMethodRef.invoke(t, value);
						}
					}

					ret.add(t);
				}
				while (cursor.moveToNext());
			}
		}
		catch (IllegalAccessException e1)
		{
			IotManager.log.error("ContentValues()", e1);
		}
		catch (InstantiationException e2)
		{
			IotManager.log.error("ContentValues()", e2);
		}
		catch (SecurityException e)
		{
			IotManager.log.error("ContentValues()", e);
		}
		catch (NoSuchMethodException e)
		{
			IotManager.log.error("ContentValues()", e);
		}
		catch (NoSuchFieldException e2)
		{
			IotManager.log.error("ContentValues()", e2);
		}
		catch (IllegalArgumentException e2)
		{
			IotManager.log.error("ContentValues()", e2);
		}
		catch (InvocationTargetException e2)
		{
			IotManager.log.error("ContentValues()", e2);
		}
		catch (java.text.ParseException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// The cursor is always closed here, so callers must not use it after this returns.
			cursor.close();
		}
		return ret;
	}

	public void close()
	{
		// Closes the database, then forgets the helpers of every Context, so the next EntityDao
		// builds a fresh helper.
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db != null)
		{
			db.close();
		}
		synchronized (instances)
		{
			instances.clear();
		}
	}
}
