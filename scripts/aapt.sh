#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unzips the AARs that Maven copied to target/aars,
# puts their classes on the class path (target/classes), makes R for the app package, the own
# packages and every AAR's package with Debian's aapt, and writes com.lormevio.math.BuildConfig.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
gen=$t/generated-sources/r
# target/classes is rebuilt whole: javac would not recompile a class whose inlined R ids changed.
rm -rf $t/aar "$gen" $t/classes $t/kotlin-classes $t/androidx-classes $t/assets
mkdir -p $t/aar $t/classes $t/androidx-classes "$gen" $t/assets
# the app's assets and every AAR's (e.g. jlatexmath's fonts and settings) in one folder
cp -r src/main/assets/. $t/assets/
res=(-S src/main/res)
pkgs=$R_PACKAGES
for aar in $t/aars/*.aar; do
  dir=$t/aar/$(basename "$aar" .aar)
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  # utilcode's androidx classes go on the test class path only: on the compile class path they
  # would turn kotlinx.android.synthetic to androidx fragments
  case "$dir" in */androidx.test.*) out=$t/classes ;; */androidx.*) out=$t/androidx-classes ;; *) out=$t/classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $out
  done
  # androidx's resources repeat the support library's under the same names: their R is made from those
  case "$dir" in */androidx.*) ;; *) [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res") ;; esac
  [ -d "$dir/assets" ] && cp -r "$dir/assets/." $t/assets/
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I "$FRAMEWORK_RES" \
  "${res[@]}" -A $t/assets --extra-packages "$pkgs" -J "$gen" -F $t/resources.ap_

mkdir -p "$gen/${APP_PACKAGE//.//}"
cat > "$gen/${APP_PACKAGE//.//}/BuildConfig.java" <<JAVA
/** Written by scripts/aapt.sh from the build type that pom.xml sets. */
package $APP_PACKAGE;

public final class BuildConfig {
  public static final boolean DEBUG = "debug".equals("$BUILD_TYPE");
  public static final String APPLICATION_ID = "$APP_PACKAGE";
  public static final String BUILD_TYPE = "$BUILD_TYPE";
  public static final int VERSION_CODE = $VERSION_CODE;
  public static final String VERSION_NAME = "$VERSION_NAME";
}
JAVA
