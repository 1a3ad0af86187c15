#!/usr/bin/env bash
# Developer aid: compile the given source files (and whatever they reference, found through
# -sourcepath) into a scratch folder, without touching target/classes. Needs one `mvn compile` first.
# Usage: build/check.sh OUTDIR File.java...
set -eu
cd "$(dirname "$0")/.."
out=$1; shift
[ -f target/cp.txt ] || mvn -q -o -B dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test >/dev/null
mkdir -p "$out"
javac -nowarn -encoding UTF-8 -source 8 -target 8 -Xmaxerrs 500 -implicit:class -d "$out" \
  -cp "target/aar-classes:$(cat target/cp.txt)" \
  -sourcepath "src/main/java:stubs/java:target/generated-sources/r:src/test/java:stubs/server" "$@" 2>&1 | grep -v '^warning: \[options\]' || true
