#!/bin/bash
# Starts the Eclipse help information center with this project's bundles, in the foreground, on
# 127.0.0.1 and port $PORT (8080). Build first: mvn -B verify (-DskipTests to leave out the tests).
# Arguments: documentation bundles (folders or jars), then any Eclipse options, such as
# -plugincustomization FILE. Its configuration and workspace are kept in $RUN_DIR
# (host/target/run/PORT).
set -e
here=$(cd "$(dirname "$0")" && pwd)
port=${PORT:-8080}
bundles=$here/host/target/bundles
run=${RUN_DIR:-$here/host/target/run/$port}
mkdir -p "$run/configuration" "$run/workspace"
rm -rf "$run/configuration/org.eclipse.osgi"
list=""
for jar in "$bundles"/*.jar; do
	case $(basename "$jar") in
		org.eclipse.osgi-*) ;;
		org.apache.felix.scr-*|org.apache.aries.spifly.dynamic.bundle-*) list="$list,reference:file:$jar@1:start" ;;
		org.eclipse.equinox.common-*|slf4j-simple-*) list="$list,reference:file:$jar@2:start" ;;
		org.eclipse.core.runtime-*) list="$list,reference:file:$jar@start" ;;
		*) list="$list,reference:file:$jar" ;;
	esac
done
while [ $# -gt 0 ] && [ "${1#-}" = "$1" ]; do
	list="$list,reference:file:$(realpath "$1")"
	shift
done
cat > "$run/configuration/config.ini" <<INI
osgi.bundles=${list#,}
osgi.bundles.defaultStartLevel=4
eclipse.application=org.eclipse.help.base.infocenterApplication
osgi.instance.area=$run/workspace
org.eclipse.equinox.http.jetty.autostart=false
org.osgi.framework.bootdelegation=javax.xml.*
org.osgi.framework.system.packages.extra=org.eclipse.osgi.storage.url
INI
exec java -Dserver_port="$port" -Dserver_host=127.0.0.1 -jar "$bundles"/org.eclipse.osgi-*.jar \
	-configuration "$run/configuration" -data "$run/workspace" -consoleLog "$@"
