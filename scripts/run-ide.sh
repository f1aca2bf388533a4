#!/usr/bin/env bash
# Build the Eclipse IDE with the plug-in installed (mvn -Pide) and start it in a fresh workspace.
# It runs on $DISPLAY; where there is none, on its own Xvfb at :99
# (a screenshot then: DISPLAY=:99 import -window root shot.png).
# Usage: scripts/run-ide.sh [workspace-folder]
set -euo pipefail
here="$(cd "$(dirname "$0")/.." && pwd)"
mvn -B -q -f "$here/releng/pom.xml" verify -Pide -DskipTests
ide="$here/releng/ide/target/products/designer.ide/linux/gtk/$(uname -m)"
ws="${1:-$(mktemp -d /tmp/designer-ws.XXXXXX)}"
if [ -z "${DISPLAY:-}" ]; then
  Xvfb :99 -screen 0 1280x1024x24 -nolisten tcp >/dev/null 2>&1 &
  trap "kill $!" EXIT
  export DISPLAY=:99
  echo "IDE on Xvfb $DISPLAY; screenshot: DISPLAY=:99 import -window root shot.png"
fi
launcher="$(ls "$ide"/plugins/org.eclipse.equinox.launcher_*.jar | head -1)"
cd "$ide"
java -Xmx2g -jar "$launcher" -data "$ws" -consoleLog \
  -pluginCustomization "$here/scripts/plugin_customization.ini"
