#!/usr/bin/env bash
# Starts the app the way its host does: SplashActivity under Robolectric, followed to the main
# screen, with the stand-in servers of stubs/ running; prints each screen and its visible texts.
set -o pipefail
cd "$(dirname "$0")"
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false | grep -v -e 'Invalid ID 0x' -e '^\[Robolectric\] WARN'
