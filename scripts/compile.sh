#!/usr/bin/env bash
# Compiles the whole tree into a build folder of one's own: bash scripts/compile.sh NAME
cd "$(dirname "$0")/.." && mvn -q -o -DbuildDir="$PWD/target-${1:?name}" compile 2>&1 | grep -E "ERROR|error:|warning: .*res" | head -80
