#!/usr/bin/env bash
# Stand-in for the app's RTMP server: starts or stops Debian's nginx with libnginx-mod-rtmp
# (nginx.conf beside this script) on 127.0.0.1:1935. <dir> holds its pid, log and the
# recordings (<dir>/record/<stream name>.flv).
# Usage: run.sh start|stop <dir>
set -euo pipefail
conf=$(cd "$(dirname "$0")" && pwd)/nginx.conf
dir=$(mkdir -p "$2" && cd "$2" && pwd)
case $1 in
  start)
    # nginx.conf's record_path is relative: the workers resolve it against this directory.
    mkdir -p "$dir/record" && cd "$dir"
    nginx -p "$dir/" -c "$conf" -e "$dir/error.log" >>"$dir/nginx.out" 2>&1 &
    for _ in $(seq 50); do
      (exec 3<>/dev/tcp/127.0.0.1/1935) 2>/dev/null && exit 0
      sleep 0.1
    done
    echo "nginx did not start; see $dir/error.log" >&2; exit 1 ;;
  stop)
    nginx -p "$dir/" -c "$conf" -e "$dir/error.log" -s stop 2>>"$dir/nginx.out"
    # Returns once the port is free again.
    for _ in $(seq 50); do
      (exec 3<>/dev/tcp/127.0.0.1/1935) 2>/dev/null || exit 0
      sleep 0.1
    done
    echo "nginx did not stop; see $dir/error.log" >&2; exit 1 ;;
  *)
    echo "usage: $0 start|stop <dir>" >&2; exit 2 ;;
esac
