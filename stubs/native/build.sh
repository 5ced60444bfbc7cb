#!/bin/sh
# Builds the JSomPak stand-in library (see JSomPak.c) into the given folder (default: the working
# directory), where JSomPak (Config.ownPath) and RunCYVONIX (Config.path) look for it.
set -e
OUT=${1:-.}
JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}
BITS=$(java -XshowSettings:properties -version 2>&1 | sed -n 's/.*sun.arch.data.model = //p')
gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" "$(dirname "$0")/JSomPak.c" -o "$OUT/libJSomPak${BITS:-64}.so" -lm
