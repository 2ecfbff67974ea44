#!/bin/bash
# Builds com.intel.core, its stand-ins (stubs/), the example plug-in and the test bundle, and runs them
# inside an Eclipse 4.33 workbench assembled from Maven Central bundles (pom.xml).
# Usage: ./eclipse.sh build | start [WORKSPACE] | test
# Env: BUILD_DIR (default target/build), RUN_DIR (default target/run), DISPLAY (unset: runs under xvfb-run),
#      JAVA_OPTS (extra JVM args), TESTS (test mode: a regex on the test classes to run),
#      SSH_PORT (port of the local sshd that stands in for the board: 22 to start, 2222 for the tests).
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
BUILD=${BUILD_DIR:-$here/target/build}
RUN=${RUN_DIR:-$here/target/run}
mode=${1:-start}; shift || true
if [ "$mode" = test ]; then SSH_PORT=${SSH_PORT:-2222}; else SSH_PORT=${SSH_PORT:-22}; fi

# 1. the Eclipse and third-party bundles (pom.xml picks the SWT fragment per os.arch)
[ -f "$here/target/tools/org.eclipse.equinox.launcher.jar" ] || mvn -q -B -Dstyle.color=never -f "$here/pom.xml" package

# 2. our bundles, each compiled against the Eclipse bundles and the ones built before it
cp=$(ls "$here"/target/plugins/*.jar | tr '\n' ':')
rm -rf "$BUILD"; mkdir -p "$BUILD/dropins"
bundle() { # bundle NAME DIR SOURCES [RESOURCE...]
  local name=$1 dir=$2 src=$3; shift 3
  local bin="$BUILD/classes/$name" ver
  mkdir -p "$bin"
  if ! out=$(javac --release 17 -nowarn -encoding UTF-8 -d "$bin" -cp "$cp" $(find "$dir/$src" -name '*.java') 2>&1); then
    echo "$out" >&2; echo "build of $name failed" >&2; exit 1
  fi
  for r in "$@"; do if [ -e "$dir/$r" ]; then cp -r "$dir/$r" "$bin/"; fi; done
  ver=$(sed -n 's/^Bundle-Version: *//p' "$dir/META-INF/MANIFEST.MF" | tr -d '\r')
  jar --create --file "$BUILD/dropins/${name}_$ver.jar" --manifest "$dir/META-INF/MANIFEST.MF" -C "$bin" .
  cp="$cp:$bin"
}
bundle com.intel.commons "$here/stubs/com.intel.commons" src
bundle org.eclipse.rse "$here/stubs/org.eclipse.rse" src plugin.xml
bundle com.intel.core "$here" src/main/java plugin.xml icons
bundle com.intel.core.example "$here/example" src plugin.xml icons platforms examples
if [ "$mode" = test ]; then bundle com.intel.core.tests "$here/tests/com.intel.core.tests" src plugin.xml data; fi
[ "$mode" = build ] && exit 0

# 3. the board's stand-in: a local OpenSSH server on 127.0.0.1 that accepts this user's key (made here if missing)
start_sshd() {
  local d="$RUN/sshd"
  mkdir -p "$d" ~/.ssh /run/sshd 2>/dev/null || mkdir -p "$d" ~/.ssh
  [ -f ~/.ssh/id_ed25519 ] || ssh-keygen -q -t ed25519 -N '' -f ~/.ssh/id_ed25519
  [ -f "$d/host_key" ] || ssh-keygen -q -t ed25519 -N '' -f "$d/host_key"
  cp ~/.ssh/id_ed25519.pub "$d/authorized_keys"
  printf '%s\n' "ListenAddress 127.0.0.1" "Port $SSH_PORT" "HostKey $d/host_key" "PidFile $d/sshd.pid" \
    "AuthorizedKeysFile $d/authorized_keys" "StrictModes no" "PasswordAuthentication no" "UsePAM no" >"$d/sshd_config"
  if [ -f "$d/sshd.pid" ]; then kill "$(cat "$d/sshd.pid")" 2>/dev/null || true; sleep 0.5; fi
  /usr/sbin/sshd -f "$d/sshd_config" -E "$d/sshd.log" || { cat "$d/sshd.log"; exit 1; }
}
mkdir -p "$RUN"
start_sshd

# 4. configuration/config.ini (wraps batik/xml-apis-ext/jxpath with bnd first)
app=org.eclipse.ui.ide.workbench
[ "$mode" = test ] && app=com.intel.core.tests.testapp
java "$here/tools/ConfigGen.java" --plugins "$here/target/plugins" --extra "$BUILD/dropins" \
  --bnd "$here/target/tools/biz.aQute.bnd.jar" --wrapped "$here/target/wrapped" \
  --out "$RUN/configuration" --app $app 2>"$RUN/configgen.log" || { cat "$RUN/configgen.log"; exit 1; }
fw=$(cat "$RUN/configuration/framework.path")

workspace=${1:-$RUN/workspace}
args=(-configuration "$RUN/configuration" -data "$workspace" -consoleLog -nosplash -clean)
jvm=(-Xmx1g)
if [ "$mode" = test ]; then
  rm -rf "$workspace"
  jvm+=(-Dcom.intel.core.tests.sshPort="$SSH_PORT" -Dcom.intel.core.tests.filter="${TESTS:-.*}")
fi
export NO_AT_BRIDGE=1            # no accessibility bus under Xvfb
# org.eclipse.equinox.launcher's Main shuts down and exits with the application's exit code
cmd=(java "${jvm[@]}" ${JAVA_OPTS:-} -jar "$here/target/tools/org.eclipse.equinox.launcher.jar" -framework "file:$fw" -install "$here"
     "${args[@]}")
if [ -z "${DISPLAY:-}" ]; then
  exec xvfb-run -a -s "-screen 0 1600x1000x24" "${cmd[@]}"
else
  exec "${cmd[@]}"
fi
