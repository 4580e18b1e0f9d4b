/*
 * Integration tests call SmartCMS's static methods and then check the rows they leave by querying
 * linkage_info, admin_auth, site and site_folder directly through one(). Tests seed site and
 * folder rows with INSERT ... RETURNING idx, call SmartCMS, then compare the returned status
 * strings and the stored rows. capture() swaps System.out or System.err so printed debug and error
 * lines can be checked. The last test points the static DBConn.PORT at a closed port and restores
 * it in finally, so later tests still reach the database.
 */
package com.calvono.ysmartcmslinkage.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvono.ysmartcmslinkage.db.DBConn;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Base64;
import java.util.UUID;

import org.junit.Test;

/**
 * Runs against the PostgreSQL that setup-db.sh starts, with DBConn's default settings. Every test
 * makes its own site codes, page ids and user ids, so reruns pass.
 */
public class SmartCMSTest {
	/**
	 * Base-36 nanoTime suffix added to every id and site code, so rows from earlier runs never
	 * collide with this run's rows.
	 */
	private static final String RUN = Long.toString(System.nanoTime(), 36);

	@Test
	public void setLoginStoresKeyWithUser() throws Exception {
		String key = SmartCMS.setLogin("login-" + RUN, "홍길동", "5");

		// A UUID's text is 36 ASCII bytes, and Base64 turns every 3 bytes into 4 characters, so 36
		// / 3 * 4 = 48 characters.
		assertEquals(48, key.length());
		String text = new String(Base64.getDecoder().decode(key), StandardCharsets.UTF_8);
		// The round trip through UUID.fromString only matches if the decoded text is a UUID in
		// canonical lowercase form.
		assertEquals(UUID.fromString(text).toString(), text);
		// concat_ws renders the booleans as t, so "t|t" means reg_date was set and sitecode was
		// left NULL by setLogin.
		assertEquals("login-" + RUN + "|홍길동|5|t|t", one("SELECT concat_ws('|', user_id, user_name, user_level, reg_date IS NOT NULL, sitecode IS NULL) FROM linkage_info WHERE login_key = ?", key));
	}

	@Test
	public void mainPrintsDebugLinesAndKeyWithSiteCodes() throws Exception {
		String out = capture(false, () -> SmartCMS.main(new String[0]));
		String[] lines = out.split("\\R");
		// The login key is taken from the last printed line; the debug lines come before it.
		String key = lines[lines.length - 1];

		assertEquals(48, key.length());
		assertEquals("testuser|개발팀|10|portal,mayor|t", one("SELECT concat_ws('|', user_id, user_name, user_level, sitecode, reg_date IS NOT NULL) FROM linkage_info WHERE login_key = ?", key));
		assertTrue(out.contains(":: (y-SmartCMS) query : INSERT INTO linkage_info (login_key, user_id, user_name, user_level, reg_date, sitecode) VALUES ( ?, ?, ?, ?, NOW(), ?)\n"));
		// Each bound parameter is echoed in insert order with its type, all as STRING here.
		assertTrue(out.contains(":: (y-SmartCMS) " + key + " : STRING\n:: (y-SmartCMS) testuser : STRING\n:: (y-SmartCMS) 개발팀 : STRING\n:: (y-SmartCMS) 10 : STRING\n:: (y-SmartCMS) portal,mayor : STRING\n"));
	}

	@Test
	public void setContentsAuthGrantsFolderOrReturnsError() throws Exception {
		String site = "site-" + RUN;
		// RETURNING idx lets one() hand back the generated key as text, and it is parsed for the
		// folder row.
		String siteIdx = one("INSERT INTO site (site_code) VALUES (?) RETURNING idx", site);
		String folderIdx = one("INSERT INTO site_folder (folder_code, site_idx) VALUES ('page-1', ?) RETURNING idx", Integer.parseInt(siteIdx));

		assertEquals("success", SmartCMS.setContentsAuth("auth-" + RUN, site, "page-1"));
		// The grant is stored by folder_idx only, with site_idx and page_idx left NULL.
		assertEquals(folderIdx + "|t|t", one("SELECT concat_ws('|', folder_idx, site_idx IS NULL, page_idx IS NULL) FROM admin_auth WHERE admin_id = ?", "auth-" + RUN));

		assertEquals("error", SmartCMS.setContentsAuth("none-" + RUN, "nosite-" + RUN, "page-1"));
		assertEquals("error", SmartCMS.setContentsAuth("none-" + RUN, site, "nopage"));
		// A count of 0 shows that neither failed call wrote a partial row.
		assertEquals("0", one("SELECT count(*) FROM admin_auth WHERE admin_id = ?", "none-" + RUN));
	}

	@Test
	public void setDeleteContentsAuthRemovesOnlyThatFolder() throws Exception {
		String site = "del-" + RUN;
		int siteIdx = Integer.parseInt(one("INSERT INTO site (site_code) VALUES (?) RETURNING idx", site));
		// one() runs this two-row INSERT through executeQuery, which RETURNING allows; only the
		// first idx comes back, and it is unused.
		one("INSERT INTO site_folder (folder_code, site_idx) VALUES ('gone', ?), ('kept', ?) RETURNING idx", siteIdx, siteIdx);
		SmartCMS.setContentsAuth("del-" + RUN, site, "gone");
		SmartCMS.setContentsAuth("del-" + RUN, site, "kept");

		assertEquals("success", SmartCMS.setDeleteContentsAuth(site, "gone"));
		// string_agg over the remaining grants yields just "kept", so deleting "gone" did not
		// touch the other folder.
		assertEquals("kept", one("SELECT string_agg(f.folder_code, ',') FROM admin_auth a JOIN site_folder f ON f.idx = a.folder_idx WHERE a.admin_id = ?", "del-" + RUN));
	}

	@Test
	public void userDataDeleteRemovesOnlyThatUser() throws Exception {
		String site = "user-" + RUN;
		int siteIdx = Integer.parseInt(one("INSERT INTO site (site_code) VALUES (?) RETURNING idx", site));
		one("INSERT INTO site_folder (folder_code, site_idx) VALUES ('page-1', ?) RETURNING idx", siteIdx);
		SmartCMS.setContentsAuth("gone-" + RUN, site, "page-1");
		SmartCMS.setContentsAuth("kept-" + RUN, site, "page-1");

		assertEquals("success", SmartCMS.userDataDelete("gone-" + RUN));
		assertEquals("kept-" + RUN, one("SELECT string_agg(admin_id, ',') FROM admin_auth WHERE admin_id IN (?, ?)", "gone-" + RUN, "kept-" + RUN));
	}

	@Test
	public void unreachableDatabaseIsPrintedAndReported() throws Exception {
		String port = DBConn.PORT;
		// Binding port 0 picks a free port, and closing the socket right away leaves nothing
		// listening on it, so connections are refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			DBConn.PORT = Integer.toString(socket.getLocalPort());
		}
		try {
			String[] result = new String[4];
			String err = capture(true, () -> {
				result[0] = SmartCMS.setContentsAuth("down-" + RUN, "site", "page");
				result[1] = SmartCMS.setDeleteContentsAuth("site", "page");
				result[2] = SmartCMS.userDataDelete("down-" + RUN);
				// setLogin is expected to throw rather than return "error", so its exception is
				// caught and recorded.
				try {
					result[3] = SmartCMS.setLogin("down-" + RUN, "홍길동", "5");
				} catch (RuntimeException e) {
					result[3] = "thrown";
				}
			});

			assertEquals("error|error|error|thrown", String.join("|", result));
			assertTrue(err.contains(":: (y-SmartCMS) localhost:" + DBConn.PORT + " DB에 연결하지 못하였습니다."));
		} finally {
			// DBConn.PORT is static and shared, so it must be put back even when an assertion
			// fails.
			DBConn.PORT = port;
		}
	}

	/** The first column of the first row as text, or null when there is no row. */
	private static String one(String sql, Object... values) throws Exception {
		String url = "jdbc:postgresql://" + DBConn.HOST + ":" + DBConn.PORT + "/" + DBConn.DB_NAME;
		// Opens a fresh connection per call with the same static settings SmartCMS uses, so a
		// changed PORT affects both.
		try (Connection conn = DriverManager.getConnection(url, DBConn.ID, DBConn.PASS); PreparedStatement stmt = conn.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				stmt.setObject(i + 1, values[i]);
			}
			ResultSet rset = stmt.executeQuery();
			return rset.next() ? rset.getString(1) : null;
		}
	}

	/** What the call prints to System.out, or to System.err when err is true. */
	private static String capture(boolean err, Runnable call) throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream old = err ? System.err : System.out;
		// Autoflush and UTF-8 keep the Korean text in printed lines intact and fully written
		// before the stream is read.
		PrintStream stream = new PrintStream(buf, true, "UTF-8");
		if (err) { System.setErr(stream); } else { System.setOut(stream); }
		try {
			call.run();
		} finally {
			// Restoring in finally keeps a throwing call from leaving the console redirected for
			// later tests.
			if (err) { System.setErr(old); } else { System.setOut(old); }
		}
		return buf.toString("UTF-8");
	}
}
