#!/usr/bin/env bash
# Builds the SDK and runs all tests from a clean checkout. Installs Debian's aapt, android-framework-res and
# unzip when missing. Arguments replace the Maven goals (default: test).
set -euo pipefail
cd "$(dirname "$0")"
need=()
command -v aapt >/dev/null 2>&1 || need+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || need+=(android-framework-res)
command -v unzip >/dev/null 2>&1 || need+=(unzip)
if [ ${#need[@]} -gt 0 ]; then
  SUDO=; [ "$(id -u)" = 0 ] || SUDO=sudo
  $SUDO apt-get update -qq
  DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -qq --no-install-recommends "${need[@]}"
fi
if [ $# -eq 0 ]; then set -- test; fi
# not -q: it would hide Surefire's "Tests run:" lines
exec mvn -B -ntp "$@"
