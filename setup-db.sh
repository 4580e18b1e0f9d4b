#!/usr/bin/env bash
# Starts the local PostgreSQL, makes the role and database that DBConn's defaults name when they
# are absent, and loads src/main/resources/schema.sql. Rerunnable; run as root.
set -euo pipefail
cd "$(dirname "$0")"

if ! dpkg -s postgresql >/dev/null 2>&1; then
	apt-get update && apt-get install -y postgresql
fi
service postgresql start

as_postgres() { runuser -u postgres -- "$@"; }
if [ -z "$(as_postgres psql -tAc "SELECT 1 FROM pg_roles WHERE rolname = 'ycmsuser'")" ]; then
	as_postgres psql -c "CREATE ROLE ycmsuser LOGIN PASSWORD 'YOUR_DB_PASSWORD'"
fi
if [ -z "$(as_postgres psql -tAc "SELECT 1 FROM pg_database WHERE datname = 'ycmsdb'")" ]; then
	as_postgres createdb -O ycmsuser -E UTF8 -T template0 ycmsdb
fi

PGOPTIONS="-c client_min_messages=warning" PGPASSWORD=YOUR_DB_PASSWORD psql -q -v ON_ERROR_STOP=1 -h localhost -p 5432 -U ycmsuser -d ycmsdb -f src/main/resources/schema.sql
