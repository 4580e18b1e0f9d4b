-- The CMS tables that SmartCMS writes to and deletes from, only the columns its SQL names.
-- Rerunnable: each table is made only when it is absent.

CREATE TABLE IF NOT EXISTS linkage_info (
	login_key VARCHAR(48) PRIMARY KEY,
	user_id VARCHAR(100),
	user_name VARCHAR(100),
	user_level VARCHAR(20),
	reg_date TIMESTAMP,
	sitecode VARCHAR(1000)
);

CREATE TABLE IF NOT EXISTS site (
	idx SERIAL PRIMARY KEY,
	site_code VARCHAR(100)
);

CREATE TABLE IF NOT EXISTS site_folder (
	idx SERIAL PRIMARY KEY,
	folder_code VARCHAR(100),
	site_idx INTEGER
);

CREATE SEQUENCE IF NOT EXISTS admin_auth_idx_seq;

CREATE TABLE IF NOT EXISTS admin_auth (
	idx INTEGER PRIMARY KEY,
	admin_id VARCHAR(100),
	site_idx INTEGER,
	folder_idx INTEGER,
	page_idx INTEGER,
	reg_date TIMESTAMP
);
