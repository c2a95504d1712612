#!/usr/bin/env bash
# Installs what a clean Debian machine lacks, starts the servers of stubs/, runs the Maven
# build and its Robolectric tests (extra arguments go to Maven), then stops the servers.
set -u
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || ! command -v mosquitto >/dev/null || ! command -v mosquitto_sub >/dev/null \
    || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    apt-get update -q && apt-get install -y -q aapt android-framework-res mosquitto mosquitto-clients || exit 1
fi
stubs/stubs.sh stop
stubs/stubs.sh || exit 1
trap 'stubs/stubs.sh stop' EXIT
mvn -B test "$@"
