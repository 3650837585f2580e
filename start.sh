#!/usr/bin/env bash
# Starts the server stand-in (once) and one phone: the MIDlet in a MicroEmulator window.
# usage: ./start.sh [phone-folder] [own-number]   e.g. ./start.sh ~/phone2 13900000002
# Set HEADLESS=1 for no window (org.microemu.app.Headless).
set -eu
cd "$(dirname "$0")"
phone=${1:-$HOME/.iuu-phone1}; number=${2:-13800000000}
[ -f target/cp.txt ] && [ -d target/classes/server ] ||
  mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
cp=target/classes:$(cat target/cp.txt)
port=${IUU_PORT:-7070}; http=${IUU_HTTP_PORT:-7071}
if ! (exec 3<>/dev/tcp/127.0.0.1/$port) 2>/dev/null; then
  java -Diuu.port=$port -Diuu.httpPort=$http -Diuu.data=target/server-data.txt -cp "$cp" server.ServerStandIn \
    >> target/server.log 2>&1 &
  sleep 1
fi
mkdir -p "$phone"
main=org.microemu.app.Main; [ "${HEADLESS:-}" = 1 ] && main=org.microemu.app.Headless
exec java -Duser.home="$phone" -Diuu.server=localhost:$port -Dhttp.proxyHost=localhost -Dhttp.proxyPort=$http \
  -Diuu.msisdn="$number" -Diuu.phonebook="$phone/phonebook.txt" -cp "$cp" \
  $main --impl org.microemu.cldc.file.FileSystem com.lanriza.IUUMidlet
