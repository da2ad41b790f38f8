#!/usr/bin/env bash
# Starts the stand-in Recorder and the app in Robolectric (see README.md), in a network namespace
# with only loopback up, then reads commands from standard input.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/test-classpath.txt </dev/null >&2
exec src/test/netns/bin/java -Drobolectric.usePreinstrumentedJars=false \
    "-Dorg.robolectric.classesToNotInstrumentRegex=$(sed -n 's|.*<not.instrumented>\(.*\)</not.instrumented>.*|\1|p' pom.xml)" \
    "$@" -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" \
    org.junit.runner.JUnitCore au.com.pribetia.wirelesstiming.StartApp
