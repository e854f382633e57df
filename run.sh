#!/usr/bin/env bash
# Starts the stand-in cloud, then Apache Felix with the gateway platform stand-in and the wocloud bundle.
set -eu
cd "$(dirname "$0")"
[ -f wocloud/target/wocloud-1.0.0.jar ] || mvn -q package -DskipTests
java -cp stubs/target/stubs-1.0.0.jar:stubs/target/run/gson.jar stubs.cloud.StubCloud &
cloud=$!
trap 'kill $cloud' EXIT
sleep 1
java -Djdk.net.hosts.file=stubs/hosts -Dfelix.config.properties=file:stubs/felix.properties \
    -jar stubs/target/run/org.apache.felix.main.jar
