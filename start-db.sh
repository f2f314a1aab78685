#!/usr/bin/env bash
# Installs Debian's MariaDB server when it is missing, starts it on localhost:3306
# and creates the user 'versioner' (password 'versioner') who may create databases.
set -e
if ! command -v mariadbd >/dev/null; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
mariadb-admin ping >/dev/null 2>&1 || service mariadb start
mariadb -e "CREATE USER IF NOT EXISTS 'versioner'@'localhost' IDENTIFIED BY 'versioner';
            GRANT ALL PRIVILEGES ON *.* TO 'versioner'@'localhost';"
