#!/usr/bin/env bash
# The start command: MainApplication and MainActivity under Robolectric, then plugin calls (one JSON message a line,
# as the web side posts them to the bridge) from the file given, or from stdin; prints each reply as JSON.
#   ./start.sh calls.jsonl        or        echo '{...}' | ./start.sh
set -euo pipefail
input="${1:--}"
[ "$input" = "-" ] || input="$(realpath "$input")"
cd "$(dirname "$0")"
if [ ! -f target/start.cp ] || [ -n "$(find src stubs pom.xml -newer target/start.cp | head -1)" ]; then
  mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/start.cp -Dmdep.includeScope=test >&2
fi
exec java -Drobolectric.usePreinstrumentedJars=false -Djava.library.path=target/jni --add-opens java.base/java.io=ALL-UNNAMED \
  -cp "target/test-classes:target/classes:$(cat target/start.cp)" meldetec.acuity.mobile.start.StartSessionKt "$input"
