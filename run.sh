#!/usr/bin/env bash
# The start command: ./run.sh [steps-file]
# Builds the app, starts the backend stand-in on this machine and runs the app on the device
# stand-in (stubs/device), which follows the steps file and prints the screen after each step.
set -euo pipefail
cd "$(dirname "$0")"
steps=""
if [ $# -gt 0 ]; then steps=$(realpath "$1"); fi
mvn -B -q test-compile
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test
cp="target/test-classes:target/classes:$(cat target/classpath.txt)"
export BRISATIA_SERVER_URL=${BRISATIA_SERVER_URL:-http://127.0.0.1:18080}
java -Dstubserver.quiet=true -cp "$cp" stubserver.BackendServer "${BRISATIA_SERVER_URL##*:}" &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for _ in $(seq 50); do curl -s -o /dev/null "$BRISATIA_SERVER_URL/v1/categories" && break; sleep 0.2; done
java -XX:TieredStopAtLevel=1 -Djava.library.path=target/native -Drobolectric.usePreinstrumentedJars=false --enable-native-access=ALL-UNNAMED \
  -Ddevice.steps="$steps" -cp "$cp" device.DeviceRunner
