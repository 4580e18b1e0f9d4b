package com.calvono.ysmartcmslinkage.main;

import com.calvono.ysmartcmslinkage.db.DBConn;
import com.calvono.ysmartcmslinkage.db.DBConnVO;
import com.calvono.ysmartcmslinkage.db.DBDataType;
import com.calvono.ysmartcmslinkage.login.Login;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SmartCMS {
	/**
	 * Shared by all calls. The debug overloads only ever set it to true, so once it is on it stays
	 * on for the rest of the process.
	 */
	private static Boolean IS_DEBUG = false;
	
	public static void main(String[] args) {
		System.out.println(SmartCMS.setLogin("testuser", "개발팀", "10", "portal,mayor", true));
	}
	
	/**
	 * CMS 로그인을 위한 로그인키를 생성합니다.
	 * @param userId
	 * @param userName
	 * @param userLevel
	 * @return
	 */
	public static String setLogin(String userId, String userName, String userLevel) {
		String loginKey = Login.makeLoginKey();
		
		DBConn db = DBConn.getInstance();
		
		ArrayList<DBConnVO> params = new ArrayList<DBConnVO>();
		
		// The params list is reused. The login key added for the DELETE stays first, and the
		// values appended after it fill the remaining INSERT placeholders in order. The key is
		// freshly random, so the DELETE normally matches no row.
		params.add(new DBConnVO(loginKey, DBDataType.STRING));
		db.update("DELETE FROM linkage_info WHERE login_key = ?", params, IS_DEBUG);
		
		params.add(new DBConnVO(userId, DBDataType.STRING));
		params.add(new DBConnVO(userName, DBDataType.STRING));
		params.add(new DBConnVO(userLevel, DBDataType.STRING));
		
		db.update("INSERT INTO linkage_info (login_key, user_id, user_name, user_level, reg_date) VALUES ( ?, ?, ?, ?, NOW())", params, IS_DEBUG);
		
		return loginKey;
	}

	/**
	 * CMS 로그인을 위한 로그인키와 사이트 관리 권한을 생성합니다.
	 * @param userId
	 * @param userName
	 * @param userLevel
	 * @param siteCodes
	 * @return
	 */
	public static String setLogin(String userId, String userName, String userLevel, String siteCodes) {
		String loginKey = Login.makeLoginKey();
		DBConn db = DBConn.getInstance();
		ArrayList<DBConnVO> params = new ArrayList<DBConnVO>();
		
		params.add(new DBConnVO(loginKey, DBDataType.STRING));
		db.update("DELETE FROM linkage_info WHERE login_key=?", params, IS_DEBUG);
		
		params.add(new DBConnVO(userId, DBDataType.STRING));
		params.add(new DBConnVO(userName, DBDataType.STRING));
		params.add(new DBConnVO(userLevel, DBDataType.STRING));
		// siteCodes is bound after NOW() to match the last placeholder, and it is stored as one
		// string, for example "portal,mayor".
		params.add(new DBConnVO(siteCodes, DBDataType.STRING));
		
		db.update("INSERT INTO linkage_info (login_key, user_id, user_name, user_level, reg_date, sitecode) VALUES ( ?, ?, ?, ?, NOW(), ?)", params, IS_DEBUG);
		
		return loginKey;
	}
	
	/**
	 * CMS 페이지 권한 등록을 진행합니다.
	 * @param userId
	 * @param siteCode
	 * @param pageId
	 * @return
	 */
	public static String setContentsAuth(String userId, String siteCode, String pageId) {
		// Resolves site_code to site.idx, then folder_code within that site to site_folder.idx,
		// using only the first row of each lookup. A lookup with no rows prints a message and
		// returns "error". A failed lookup or INSERT throws from DBConn and returns "error".
		try {
			DBConn db = DBConn.getInstance();
			ArrayList<DBConnVO> params = new ArrayList<DBConnVO>();
			
			// site idx 가져오기
			params.add(new DBConnVO(siteCode, DBDataType.STRING));

			List<Map<String, Object>> site = db.select("SELECT idx FROM site WHERE site_code = ?", params, IS_DEBUG);
			
			if(site != null && site.size() > 0) {
				params.clear();
				
				// site_folder idx 가져오기
				params.add(new DBConnVO(pageId, DBDataType.STRING));
				// DBConn returns idx as text, so it is parsed to an int. A parse failure is caught
				// below and returns "error".
				params.add(new DBConnVO(Integer.parseInt(site.get(0).get("idx").toString()), DBDataType.INTEGER));
				List<Map<String, Object>> folder = db.select("SELECT idx FROM site_folder WHERE folder_code = ? AND site_idx = ?", params, IS_DEBUG);
				
				if(folder != null && folder.size() > 0) {
					params.clear();
					params.add(new DBConnVO(userId, DBDataType.STRING));
					params.add(new DBConnVO(Integer.parseInt(folder.get(0).get("idx").toString()), DBDataType.INTEGER));
					// Only folder_idx is set. site_idx and page_idx stay NULL, and idx comes from
					// the sequence.
					db.update("INSERT INTO admin_auth (idx, admin_id, site_idx, folder_idx, page_idx, reg_date)VALUES(NEXTVAL('admin_auth_idx_seq'), ?, NULL, ?, NULL, CURRENT_TIMESTAMP)", params, IS_DEBUG);
					
				} else {
					System.err.println(":: (y-SmartCMS) setContentsAuth 페이지 ID 정보가 올바르지 않습니다.");
					return "error";
				}
				
			} else {
				System.err.println(":: (y-SmartCMS) setContentsAuth 사이트 코드 정보가 올바르지 않습니다.");
				return "error";
			}
			
		} catch(Exception e) {
			System.err.println(e.getMessage());
			return "error";
		}
		
		return "success";
	}
	
	/**
	 * CMS 페이지 권한 삭제를 진행합니다.
	 * @param siteCode
	 * @param pageId
	 * @return
	 */
	public static String setDeleteContentsAuth(String siteCode, String pageId) {
		try {
			DBConn db = DBConn.getInstance();
			ArrayList<DBConnVO> params = new ArrayList<DBConnVO>();
			params.add(new DBConnVO(pageId, DBDataType.STRING));
			params.add(new DBConnVO(siteCode, DBDataType.STRING));

			// pageId is bound first because folder_code comes first in the statement. If either
			// code matches no row, the subquery is NULL and nothing is deleted.
			db.update("DELETE FROM admin_auth WHERE folder_idx = (SELECT idx FROM site_folder WHERE folder_code = ? AND site_idx = (SELECT idx FROM site WHERE site_code = ?))", params, IS_DEBUG);
		} catch(Exception e) {
			System.err.println(e.getMessage());
			return "error";
		}
		
		return "success";
	}
	
	/**
	 * 유저 아이디에 등록된 관리자 정보를 삭제합니다.
	 * @param userId
	 * @return
	 */
	public static String userDataDelete(String userId) {
		try {
			DBConn db = DBConn.getInstance();
			ArrayList<DBConnVO> params = new ArrayList<DBConnVO>();
			params.add(new DBConnVO(userId, DBDataType.STRING));

			db.update("DELETE FROM admin_auth WHERE admin_id = ?", params, IS_DEBUG);
			
			// Printed even when no row matched.
			System.out.println(":: (y-SmartCMS) 관리자 정보가 삭제 되었습니다. ::");
		} catch(Exception e) {
			System.err.println(e.getMessage());
			return "error";
		}
		
		return "success";
	}
	
	
	/**
	 * CMS 로그인을 위한 로그인키를 생성합니다.
	 * @param userId
	 * @param userName
	 * @param userLevel
	 * @param debug
	 * @return
	 */
	public static String setLogin(String userId, String userName, String userLevel, Boolean debug) {
		// A null debug throws NullPointerException here, outside any catch.
		if (debug) {
			IS_DEBUG = debug;
			System.out.println(":: (y-SmartCMS) userId : "+ userId);
			System.out.println(":: (y-SmartCMS) userName : "+ userName);
			System.out.println(":: (y-SmartCMS) userLevel : "+ userLevel);
		}
		
		return SmartCMS.setLogin(userId, userName, userLevel);
	}
	
	/**
	 * CMS 로그인을 위한 로그인키와 사이트 관리 권한을 생성합니다.
	 * @param userId
	 * @param userName
	 * @param userLevel
	 * @param siteCodes
	 * @param debug
	 * @return
	 */
	public static String setLogin(String userId, String userName, String userLevel, String siteCodes, Boolean debug) {
		if (debug) {
			IS_DEBUG = debug;
			System.out.println(":: (y-SmartCMS) userId : "+ userId);
			System.out.println(":: (y-SmartCMS) userName : "+ userName);
			System.out.println(":: (y-SmartCMS) userLevel : "+ userLevel);
			System.out.println(":: (y-SmartCMS) siteCodes : "+ siteCodes);
		}
		
		return SmartCMS.setLogin(userId, userName, userLevel, siteCodes);
	}
	
	/**
	 * CMS 페이지 권한 등록을 진행합니다.
	 * @param userId
	 * @param siteCode
	 * @param pageId
	 * @param debug
	 * @return
	 */
	public static String setContentsAuth(String userId, String siteCode, String pageId, Boolean debug) {
		if (debug) {
			IS_DEBUG = debug;
			System.out.println(":: (y-SmartCMS) userId : "+ userId);
			System.out.println(":: (y-SmartCMS) siteCode : "+ siteCode);
			System.out.println(":: (y-SmartCMS) pageId : "+ pageId);
		}
		
		return SmartCMS.setContentsAuth(userId, siteCode, pageId);
	}
	
	/**
	 * CMS 페이지 권한 삭제를 진행합니다.
	 * @param siteCode
	 * @param pageId
	 * @param debug
	 * @return
	 */
	public static String setDeleteContentsAuth(String siteCode, String pageId, Boolean debug) {
		if (debug) {
			IS_DEBUG = debug;
			System.out.println(":: (y-SmartCMS) siteCode : "+ siteCode);
			System.out.println(":: (y-SmartCMS) pageId : "+ pageId);
		}
		
		return SmartCMS.setDeleteContentsAuth(siteCode, pageId);
	}
	
	/**
	 * 유저 아이디에 등록된 관리자 정보를 삭제합니다.
	 * @param userId
	 * @param debug
	 * @return
	 */
	public static String userDataDelete(String userId, Boolean debug) {
		if (debug) {
			IS_DEBUG = debug;
			System.out.println(":: (y-SmartCMS) userId : "+ userId);
		}
		
		return SmartCMS.userDataDelete(userId);
	}
}
