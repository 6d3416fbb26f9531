#!/usr/bin/env bash
# Builds every stand-in library stubs/native/<Name>.c into <out>/lib<Name>.so with gcc.
# Usage: build.sh <output folder> <java home>
set -euo pipefail
out=$1
jhome=$2
cd "$(dirname "$0")"
mkdir -p "$out"
for src in *.c; do
	[ -e "$src" ] || continue
	name=${src%.c}
	lib="$out/lib$name.so"
	if [ ! -e "$lib" ] || [ "$src" -nt "$lib" ]; then
		gcc -shared -fPIC -O2 -Wall -I"$jhome/include" -I"$jhome/include/linux" -o "$lib" "$src"
	fi
done
