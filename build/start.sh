#!/bin/bash
# Starts the stub server and runs the app from its launcher in Robolectric (host/java/host/AppHost.java),
# printing each screen it reaches. Usage: build/start.sh [app-info collection, default app_info] [user steps...]
# A step is the text of a button or list row to tap, view_id=text to type ({SERVER} is the stub server's
# URL), or Allow / Deny to answer a permission request. The stub server's log is target/server.log.
set -euo pipefail
ROOT="$(cd "$(dirname "$0")/.." && pwd)"
cd "$ROOT"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    apt-get update && apt-get install -y aapt android-framework-res
fi
mkdir -p target
LOG="$ROOT/target/server.log"
java stubs/server/PortalServer.java 0 stubs/server/data > "$LOG" 2>&1 &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
for _ in $(seq 1 100); do grep -q listening "$LOG" && break; sleep 0.2; done
URL="$(grep -o 'http://127.0.0.1:[0-9]*' "$LOG" | head -1)"
echo "stub server: $URL"
rm -f "$ROOT/target/app-screens.txt"
mvn -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false \
    -Dapp.server="$URL" -Dapp.collection="${1:-app_info}" -Dapp.steps="$(IFS="|"; echo "${*:2}")" -Dapp.log="$ROOT/target/app-screens.txt" > target/start.log 2>&1 || { cat "$ROOT/target/app-screens.txt"; grep -m1 -A2 "<<< ERROR" target/start.log; exit 1; }
cat "$ROOT/target/app-screens.txt"
