#!/usr/bin/env bash
# Builds when needed and opens the game in MicroEmulator's window, with the stand-in for the
# game's server (stubs/GameServer.java) on a free local port as the emulator's HTTP proxy.
# Usage: ./run.sh [VERSION [LINK]]: the latest version the stand-in offers (default 2.0) and its link.
set -e
cd "$(dirname "$0")"
mvn -q -B compile dependency:build-classpath -Dmdep.includeScope=runtime \
    -Dmdep.outputFile=target/classpath.txt
port=$(python3 -c 'import socket; s = socket.socket(); s.bind(("127.0.0.1", 0)); print(s.getsockname()[1])')
java stubs/GameServer.java "$port" "${1:-2.0}" "${2:-http://game-studio.example/alhimik.jar}" &
server=$!
trap 'kill $server' EXIT
java -Dfile.encoding=UTF-8 -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" \
    -cp "target/classes:$(cat target/classpath.txt)" org.microemu.app.Main alhimik
