#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the AARs' classes on the class path, makes R and
# the resource package with Debian's aapt, writes Robolectric's test_config.properties, and makes
# the stub server's certificate, truststore and hosts file.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/android

# unpack the AARs that Maven listed; compile ones into target/classes, test-only ones into
# target/test-classes
for kind in main test; do
  { tr ':' '\n' < $T/aars/$kind.txt; echo; } | while read -r aar; do
    [ -n "$aar" ] || continue
    [ $kind = test ] && grep -qF "$aar" $T/aars/main.txt && continue
    dir=$T/aars/$kind/$(basename "$(dirname "$(dirname "$(dirname "$aar")")")")-$(basename "$aar" .aar); mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
  done
done
for d in $T/aars/main/*/; do
  for j in "$d"classes.jar "$d"libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -x 'META-INF/*' -d $T/classes || [ $? = 11 ]; fi
  done
done
for d in $T/aars/test/*/; do
  for j in "$d"classes.jar "$d"libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -x 'META-INF/*' -d $T/test-classes || [ $? = 11 ]; fi
  done
done

# resources: the app's first, then each AAR's; R for the app and for every AAR package with ids
res_args=(-S src/main/res); pkgs=()
for d in $T/aars/main/*/; do
  [ -d "$d"res ] && res_args+=(-S "$d"res)
  if [ -s "$d"R.txt ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  "${res_args[@]}" -A src/main/assets -I $FRAMEWORK --extra-packages "$extra" \
  -J $T/generated-sources/r -F $T/android/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<CFG
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/android/resources.ap_
android_custom_package=com.mellavio.citytransit
CFG

# the stub server's certificate (never committed) and the JVM's view of the three hosts
HOSTS="api.transitdata.example api.appservice.example api.transitmaps.example"
if [ ! -f $T/server.p12 ]; then
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub \
    -ext "san=dns:api.transitdata.example,dns:api.appservice.example,dns:api.transitmaps.example" \
    -keystore $T/server.p12 -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
  keytool -exportcert -alias stub -keystore $T/server.p12 -storepass changeit -file $T/server.cer >/dev/null 2>&1
  rm -f $T/truststore.p12
  keytool -importcert -noprompt -alias stub -file $T/server.cer -keystore $T/truststore.p12 \
    -storetype PKCS12 -storepass changeit >/dev/null 2>&1
fi
{ echo "127.0.0.1 localhost $(hostname) $HOSTS"; echo "::1 localhost"; } > $T/hosts
