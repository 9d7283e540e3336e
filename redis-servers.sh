#!/usr/bin/env bash
# Starts and stops the loopback Redis servers that the tests and the example use:
#   16379 no password, 16380 requirepass, 17000-17002 a cluster, 17010-17012 a cluster with requirepass.
# Usage: redis-servers.sh start | stop | run COMMAND...  (run starts them, runs COMMAND, stops them
# even when it fails, and exits with its code)
set -euo pipefail
cd "$(dirname "$0")"
DIR=$PWD/target/redis
PASS=redispass

server() { # port, then redis-server options
    local port=$1; shift
    mkdir -p "$DIR/$port"
    redis-server --bind 127.0.0.1 --port "$port" --save '' --appendonly no --daemonize yes \
        --dir "$DIR/$port" --pidfile "$DIR/$port.pid" --logfile "$DIR/$port.log" "$@"
    until redis-cli -p "$port" ping 2>/dev/null | grep -qE 'PONG|NOAUTH'; do sleep 0.1; done
}

cluster() { # first port [password]
    local first=$1 pass=${2:-} nodes=() auth=() port
    [ -z "$pass" ] || auth=(-a "$pass" --no-auth-warning)
    for port in $first $((first + 1)) $((first + 2)); do
        server "$port" --cluster-enabled yes ${pass:+--requirepass "$pass" --masterauth "$pass"}
        nodes+=("127.0.0.1:$port")
    done
    redis-cli "${auth[@]}" --cluster create "${nodes[@]}" --cluster-replicas 0 --cluster-yes >"$DIR/$first-create.log"
    for port in $first $((first + 1)) $((first + 2)); do
        until redis-cli -p "$port" "${auth[@]}" cluster info | grep -q 'cluster_state:ok'; do sleep 0.1; done
    done
}

start() {
    stop
    rm -rf "$DIR"
    server 16379
    server 16380 --requirepass "$PASS"
    cluster 17000
    cluster 17010 "$PASS"
}

stop() {
    local pidfile
    for pidfile in "$DIR"/*.pid; do
        [ -f "$pidfile" ] || continue
        kill "$(cat "$pidfile")" 2>/dev/null || true
        while [ -f "$pidfile" ] && kill -0 "$(cat "$pidfile")" 2>/dev/null; do sleep 0.1; done
        rm -f "$pidfile"
    done
}

case "${1:-}" in
    start) start ;;
    stop) stop ;;
    run) shift; start; trap stop EXIT; "$@" ;;
    *) echo "usage: $0 start | stop | run COMMAND..." >&2; exit 2 ;;
esac
