#!/usr/bin/env bash
# The start command: builds the app and starts one activity on Robolectric (the Android host):
# BusinessActivity by default, or TabsActivity or SDKTestingActivity. See Start.java.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false -Dtest.redirect=false \
  -Dstart.activity="${1:-BusinessActivity}"
