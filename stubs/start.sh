#!/usr/bin/env bash
# Starts what the service needs on this machine: MariaDB, standing in for the production database
# server, with the database and user that application.properties names, and the file-server
# stand-in (stubs/FileServer.java) on the port that file_upload_url names, storing in stubs/files.
set -euo pipefail
cd "$(dirname "$0")/.."
props=src/main/resources/application.properties

if ! command -v mariadbd >/dev/null 2>&1; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
if ! mariadb-admin ping --silent >/dev/null 2>&1; then
  service mariadb start
fi
mariadb -e "CREATE DATABASE IF NOT EXISTS announcement;
  CREATE USER IF NOT EXISTS 'announcement'@'localhost' IDENTIFIED BY 'announcement';
  GRANT ALL ON announcement.* TO 'announcement'@'localhost';"

port=$(sed -n 's#^file_upload_url=http://localhost:\([0-9]*\)/.*#\1#p' "$props")
if ! (echo > "/dev/tcp/127.0.0.1/$port") 2>/dev/null; then
  nohup java stubs/FileServer.java "$port" stubs/files > stubs/fileserver.log 2>&1 &
  for _ in $(seq 30); do (echo > "/dev/tcp/127.0.0.1/$port") 2>/dev/null && break; sleep 1; done
fi
echo "MariaDB and the file server (port $port) are running"
