#!/bin/sh
# Builds the stand-in drive library libavmLinux.so (see avmLinux.c) into the folder given as $1
# (default: target/native from the project root). Run with -Djava.library.path=<that folder>.
set -e
here=$(cd "$(dirname "$0")" && pwd)
out=${1:-$here/../../target/native}
jdk=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$out"
gcc -O2 -Wall -shared -fPIC -I"$jdk/include" -I"$jdk/include/linux" -o "$out/libavmLinux.so" "$here/avmLinux.c"
