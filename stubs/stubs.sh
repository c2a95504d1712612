#!/usr/bin/env bash
# Starts (or with "stop", stops) the servers the app talks to, on this machine:
# the bind server stand-in (stubs/BindServer.java, port 8081) and the MQTT broker
# (Debian's mosquitto with stubs/mosquitto.conf: WebSocket 8083, plain 127.0.0.1:1883).
# Run from anywhere; state goes to target/stubs/.
set -e
cd "$(dirname "$0")/.."
dir=target/stubs
if [ "$1" = stop ]; then
    for pid in "$dir"/*.pid; do
        [ -f "$pid" ] && kill "$(cat "$pid")" 2>/dev/null || true
        rm -f "$pid"
    done
    exit 0
fi
mkdir -p "$dir"
mosquitto_passwd -b -c "$dir/passwd" robot robotpwd
mosquitto -c stubs/mosquitto.conf > "$dir/mosquitto.log" 2>&1 &
echo $! > "$dir/mosquitto.pid"
java stubs/BindServer.java 8081 > "$dir/bind.log" 2>&1 &
echo $! > "$dir/bind.pid"
for port in 1883 8083 8081; do
    for _ in $(seq 50); do
        (echo > /dev/tcp/127.0.0.1/$port) 2>/dev/null && continue 2
        sleep 0.2
    done
    echo "stubs: nothing listens on $port (see $dir/*.log)" >&2
    exit 1
done
