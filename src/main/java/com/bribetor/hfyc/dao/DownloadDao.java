/*
 * Persists per-user, per-app download progress in the SQLite table app_download_info, opened
 * through DBHelper. Rows are written with saveInfo or saveInfos, progress and state are changed
 * with updataInfos and updataInfosState, and the getInfos variants read rows back into
 * DownloadInfo objects by column position. Each database method opens a handle, does its work and
 * closes it; exceptions are caught and printed, so a failed call yields an empty list, false, or
 * nothing instead of throwing. changeMapToEntity builds a DownloadInfo from a map without touching
 * the database.
 */
package com.bribetor.hfyc.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bribetor.hfyc.model.DownloadInfo;
import com.bribetor.hfyc.utils.DBHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 下载dao
 * @ClassName: DownloadDao 
 */
public class DownloadDao {
	/**
	 * Shared by all methods: each takes a database handle from it per call. closeDb closes the
	 * helper itself.
	 */
	private DBHelper dbHelper;

	public DownloadDao(Context context) {
		// The null name, null factory and version 0 are handed to DBHelper, which decides how they
		// are used.
		dbHelper = new DBHelper(context, null, null, 0);
	}
	
	/**
	 * 是否不存在此条应用数据（存在记录或出错时返回false）
	 * @param userId 用户id
	 * @param appId 应用id
	 * @return
	 */
	public boolean hasNoInfos(String userId, String appId) {
		// Starts true and flips to false when at least one row matches or any exception occurs, so
		// false means either that rows exist or that the lookup failed.
		boolean result = true;
		try {
			
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			String sql = "select count(*)  from app_download_info where user_id=? and app_id=?";
			Cursor cursor = database.rawQuery(sql, new String[] { userId, appId });
			// count(*) yields exactly one row, so moving to the first row and reading column 0
			// gives the match count, e.g. 2 when two rows were saved for this user and app.
			cursor.moveToFirst();
			int count = cursor.getInt(0);
			cursor.close();
			database.close();
			if (count != 0) {
				result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	/**
	 * 保存下载集合信息
	 * @param infos 下载集合实体
	 */
	public void saveInfos(List<DownloadInfo> infos) {
		try {
			SQLiteDatabase database = dbHelper.getWritableDatabase();
			// Each entry is inserted with its own execSQL and no transaction, so rows inserted
			// before an exception stay in the table. An empty list inserts nothing.
			for (DownloadInfo info : infos) {
				String sql = "insert into app_download_info( thread_id, start_pos, end_pos, compelete_size, url, user_id, app_id, app_name, app_type, app_download_time, app_file_path, state,file_size) values (?,?,?,?,?,?,?,?,?,?,?,?,?)";
				// Values bind by position, so this array must follow the 13-column order of the
				// insert statement exactly.
				Object[] bindArgs = {info.getThreadId(), info.getStartPos(),
						info.getEndPos(), info.getCompeleteSize(),
						info.getUrl(), info.getUserId(), info.getAppId(),info.getAppName(), info.getAppType(), info.getAppDownloadTime(), info.getAppFilePath(), info.getState(), info.getFileSize() };
				database.execSQL(sql, bindArgs);
			}
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 保存下载单条信息
	 * @param info 单条实体
	 */
	public void saveInfo(DownloadInfo info) {
		try {
			SQLiteDatabase database = dbHelper.getWritableDatabase();
			// Same statement and bind order as saveInfos; keep the two in step whenever columns
			// change.
			String sql = "insert into app_download_info( thread_id, start_pos, end_pos, compelete_size, url, user_id, app_id, app_name, app_type, app_download_time, app_file_path, state,file_size) values (?,?,?,?,?,?,?,?,?,?,?,?,?)";
			Object[] bindArgs = {info.getThreadId(), info.getStartPos(),
					info.getEndPos(), info.getCompeleteSize(),
					info.getUrl(), info.getUserId(), info.getAppId(),info.getAppName(), info.getAppType(), info.getAppDownloadTime(), info.getAppFilePath(), info.getState(), info.getFileSize() };
			database.execSQL(sql, bindArgs);
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 通过用户id和应用id删除单条数据
	 * @param userId 用户id
	 * @param appId 应用id
	 */
	public void delete(String userId, String appId) {
		try {
			
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			// Removes all rows for this user and app, however many were saved.
			database.delete("app_download_info", "user_id=? and app_id = ?", new String[]{userId, appId});
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除所有数据
	 */
	public void deleteAll() {
		try {
			
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			// An empty where clause adds no WHERE condition, so every row of app_download_info is
			// removed, for all users.
			database.delete("app_download_info", "", new String[]{});
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取下载列表信息
	 * @param userId 用户id
	 * @param appId 应用id
	 * @return
	 */
	public List<DownloadInfo> getInfos(String userId, String appId) {
		List<DownloadInfo> list = new ArrayList<DownloadInfo>();
		try {
			SQLiteDatabase database = dbHelper.getReadableDatabase();

			String sql = "select * from app_download_info where user_id=? and app_id = ?";

			Cursor cursor = database.rawQuery(sql, new String[] { userId, appId });
			DownloadInfo info = null;
			// Columns are read by position from select *, starting at index 1 and skipping index
			// 0. The table's column order must therefore match these indexes: thread_id at 1
			// through file_size at 13.
			while (cursor.moveToNext()) {
				info = new DownloadInfo();
				info.setThreadId(cursor.getInt(1));
				info.setStartPos(cursor.getInt(2));
				info.setEndPos(cursor.getInt(3));
				info.setCompeleteSize(cursor.getInt(4));
				info.setUrl(cursor.getString(5));
				info.setUserId(cursor.getString(6));
				info.setAppId(cursor.getString(7));
				info.setAppName(cursor.getString(8));
				info.setAppType(cursor.getString(9));
				info.setAppDownloadTime(cursor.getString(10));
				info.setAppFilePath(cursor.getString(11));
				info.setState(cursor.getInt(12));
				info.setFileSize(cursor.getInt(13));
				list.add(info);
			}
			cursor.close();
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 获取下载列表信息根据状态
	 * @param userId 用户id
	 * @param state 下载状态
	 * @return
	 */
	public List<DownloadInfo> getInfosByState(String userId, String state) {
		List<DownloadInfo> list = new ArrayList<DownloadInfo>();
		try {
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			// state is bound as a String; rows are mapped with the same positional indexes as
			// getInfos.
			String sql = "select * from app_download_info where user_id=? and state = ?";
			Cursor cursor = database.rawQuery(sql, new String[] { userId, state });
			DownloadInfo info = null;
			while (cursor.moveToNext()) {
				info = new DownloadInfo();
				info.setThreadId(cursor.getInt(1));
				info.setStartPos(cursor.getInt(2));
				info.setEndPos(cursor.getInt(3));
				info.setCompeleteSize(cursor.getInt(4));
				info.setUrl(cursor.getString(5));
				info.setUserId(cursor.getString(6));
				info.setAppId(cursor.getString(7));
				info.setAppName(cursor.getString(8));
				info.setAppType(cursor.getString(9));
				info.setAppDownloadTime(cursor.getString(10));
				info.setAppFilePath(cursor.getString(11));
				info.setState(cursor.getInt(12));
				info.setFileSize(cursor.getInt(13));
				list.add(info);
			}
			cursor.close();
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 获取下载单条数据信息根据状态
     * @param userId 用户id
	 * @param appId 应用id
	 * @param state  下载状态
	 * @return
	 */
	public List<DownloadInfo> getInfosByState(String userId, String appId, String state) {
		List<DownloadInfo> list = new ArrayList<DownloadInfo>();
		try {
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			String sql = "select * from app_download_info where user_id=? and state = ? and app_id = ?";
			// Arguments are bound in the SQL's placeholder order (user_id, state, app_id), which
			// differs from this method's parameter order.
			Cursor cursor = database.rawQuery(sql, new String[] { userId, state, appId });
			DownloadInfo info = null;
			while (cursor.moveToNext()) {
				info = new DownloadInfo();
				info.setThreadId(cursor.getInt(1));
				info.setStartPos(cursor.getInt(2));
				info.setEndPos(cursor.getInt(3));
				info.setCompeleteSize(cursor.getInt(4));
				info.setUrl(cursor.getString(5));
				info.setUserId(cursor.getString(6));
				info.setAppId(cursor.getString(7));
				info.setAppName(cursor.getString(8));
				info.setAppType(cursor.getString(9));
				info.setAppDownloadTime(cursor.getString(10));
				info.setAppFilePath(cursor.getString(11));
				info.setState(cursor.getInt(12));
				info.setFileSize(cursor.getInt(13));
				list.add(info);
			}
			cursor.close();
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 转换map数据成实体
	 * @param map map数据
	 * @return
	 */
	public DownloadInfo changeMapToEntity(Map<String, Object> map) {
		DownloadInfo entity = new DownloadInfo();
		// A null or empty map yields a DownloadInfo with default field values.
		if (map != null && !map.isEmpty()) {
			try {
				// _id is mapped to threadId. It and start_pos are optional and are skipped when
				// null or an empty string.
				if (map.get("_id") != null && !map.get("_id").equals("")) {
					entity.setThreadId(Integer.parseInt(map.get("_id").toString()));
				}
				if (map.get("start_pos") != null && !map.get("start_pos").equals("")) {
					entity.setStartPos(Integer.parseInt(map.get("start_pos").toString()));
				}
				// From here on the keys are required: a missing end_pos or compelete_size throws,
				// the exception is caught, and the entity is returned with only the fields set so
				// far.
				entity.setEndPos(Integer.parseInt(map.get("end_pos").toString()));
				entity.setCompeleteSize(Integer.parseInt(map.get("compelete_size").toString()));
				entity.setUrl((String)map.get("url"));
				entity.setUserId((String)map.get("user_id"));
				entity.setAppId((String)map.get("app_id"));
				entity.setAppName((String)map.get("app_name"));
				entity.setAppType((String)map.get("app_type"));
				// The map keys download_time and file_path differ from the column names
				// app_download_time and app_file_path used in SQL.
				entity.setAppDownloadTime((String)map.get("download_time"));
				entity.setAppFilePath((String)map.get("file_path"));
				// file_size must already be an Integer. Any other type fails the cast, so state is
				// left unset.
				entity.setFileSize((Integer)map.get("file_size"));
				entity.setState(Integer.parseInt(map.get("state").toString()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return entity;
	}
	
	/**
	 * 获取下载列表信息
	 * @param userId 用户id
	 * @return
	 */
	public List<DownloadInfo> getInfosAll(String userId) {
		List<DownloadInfo> list = new ArrayList<DownloadInfo>();
		try {
			

			SQLiteDatabase database = dbHelper.getReadableDatabase();
			// Same positional column mapping as getInfos, filtered by user only, so every app of
			// that user is returned.
			String sql = "select *  from app_download_info where user_id=?";
			Cursor cursor = database.rawQuery(sql, new String[] { userId });
			DownloadInfo info = null;
			while (cursor.moveToNext()) {
				info = new DownloadInfo();
				info.setThreadId(cursor.getInt(1));
				info.setStartPos(cursor.getInt(2));
				info.setEndPos(cursor.getInt(3));
				info.setCompeleteSize(cursor.getInt(4));
				info.setUrl(cursor.getString(5));
				info.setUserId(cursor.getString(6));
				info.setAppId(cursor.getString(7));
				info.setAppName(cursor.getString(8));
				info.setAppType(cursor.getString(9));
				info.setAppDownloadTime(cursor.getString(10));
				info.setAppFilePath(cursor.getString(11));
				info.setState(cursor.getInt(12));
				info.setFileSize(cursor.getInt(13));
				list.add(info);
			}
			cursor.close();
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}
	
	/**
	 * 更新数据库中的下载信息
	 * @param threadId 线程id
	 * @param compeleteSize 已完成大小
	 * @param userId 用户id
	 * @param appId 应用id
	 */
	public void updataInfos(int threadId, int compeleteSize, String userId, String appId) {
		try {
	
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			String sql = "update app_download_info set compelete_size=? where thread_id=? and user_id=? and app_id = ?";
			// Bind order follows the placeholders: the new size first, then thread_id, user_id and
			// app_id. Only rows matching all three keys change.
			Object[] bindArgs = { compeleteSize, threadId, userId, appId };
			database.execSQL(sql, bindArgs);
			database.rawQuery(sql, new String[]{}).close();
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据用户id和应用id更新应用下载状态
	 * @param state 应用下载状态
	 * @param userId 用户id
	 * @param appId 应用id
	 */
	public void updataInfosState(String state, String userId, String appId) {
		try {
			
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			// Sets the same state on every row of this user's app, unlike updataInfos, which also
			// filters on thread_id.
			String sql = "update app_download_info set state=? where user_id =? and app_id =?";
			Object[] bindArgs = { state, userId, appId};
			database.execSQL(sql, bindArgs);
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 关闭数据库
	 */
	public void closeDb() {
		// Closes the database held by the helper. The per-method handles have already been closed
		// by each method on its normal path.
		dbHelper.close();
	}
}
