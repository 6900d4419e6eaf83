#!/usr/bin/env bash
# Starts the stand-in server, runs the example game under Robolectric and presents the window.
# usage: ./run-example.sh [identifier] [token|none] [remote configuration JSON]
#   e.g. ./run-example.sh login none '{"maintenance": true}'
set -euo pipefail
cd "$(dirname "$0")"
exec ./build.sh test -Dtest=ExampleHostTest -Dsurefire.failIfNoSpecifiedTests=false \
  "-Dexample.identifier=${1:-}" "-Dexample.token=${2:-game-account-1}" \
  "-Dexample.config=${3:-}"
