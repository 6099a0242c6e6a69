#!/usr/bin/env bash
# Android resource step of the Maven build: unpacks the .aar libraries
# copied by maven-dependency-plugin, rewrites the library resources that Debian's aapt 1 rejects,
# packages all resources and assets into target/resources.ap_ with aapt, writes the R classes and
# the test_config.properties that Robolectric reads.
set -euo pipefail
base=${1:-$(pwd)}
target=$base/target
work=$target/aar
gen=$target/generated-sources/r
framework=/usr/share/android-framework-res/framework-res.apk
# R classes that are committed (their ids are used as numbers in code) and are not generated.
committed="androidx.coordinatorlayout androidx.recyclerview com.elvavia.layouttheme"
# The project's own R packages, written from the app's table.
own="com.elvavia.pdfreader com.elvavia.documentdownloader"

mkdir -p "$work" "$gen" "$target/classes" "$target/test-classes"

unpack() { # $1 folder of aars, $2 classes folder
  local aar name dir
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$work/$name
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir"
      unzip -q -o "$aar" -d "$dir" -x "jni/*"
      [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$2" -x 'META-INF/MANIFEST.MF'
      for jar in "$dir"/libs/*.jar; do
        [ -e "$jar" ] && unzip -qq -o "$jar" -d "$2" -x 'META-INF/MANIFEST.MF'
      done
      [ -d "$dir/res" ] && fixres "$dir/res"
    fi
    echo "$dir" >> "$3"
  done
}

# Rewrites library resources for aapt 1 (API 29).
fixres() {
  local res=$1
  # Folders for API 30 and up (android:lStar, @android:color/system_*).
  find "$res" -maxdepth 1 -type d | perl -ne 'chomp; print "$_\n" if /-v(\d+)(-|$)/ && $1 >= 30' | xargs -r rm -rf
  # Inline <aapt:attr> blocks move to sibling files (innermost first), referenced from the parent.
  grep -rl --include=*.xml '<aapt:attr' "$res" 2>/dev/null | while read -r f; do
    perl -0777 -i -pe '
      my ($dir, $stem) = ($ARGV =~ m{^(.*)/([^/]+)\.xml$}); my $n = 0;
      while (s{(<[\w.:-]+(?:\s[^>]*?)?)>\s*<aapt:attr name="([^"]+)"\s*>\s*((?:(?!<aapt:attr).)*?)\s*</aapt:attr>}{
        my ($open, $attr, $body) = ($1, $2, $3); $n++;
        my $kind = $body =~ /^<(objectAnimator|animator|set|propertyValuesHolder)\b/ ? "animator"
                 : $body =~ /^<gradient\b/ ? "color" : "drawable";
        (my $folder = $dir) =~ s{/[^/]+$}{/$kind};
        mkdir $folder;
        my $name = "${stem}__$n";
        my $ns = q{ xmlns:android="http://schemas.android.com/apk/res/android" xmlns:aapt="http://schemas.android.com/aapt"};
        $body =~ s/^(<[\w.:-]+)/$1$ns/;
        open my $o, ">", "$folder/$name.xml" or die "$folder/$name.xml: $!";
        print $o qq{<?xml version="1.0" encoding="utf-8"?>\n$body\n}; close $o;
        "$open $attr=\"\@$kind/$name\">"
      }se) {}
    ' "$f"
  done || true
  # Files written above may hold nested blocks no more; drop the unused aapt namespace.
  grep -rl --include=*.xml 'xmlns:aapt' "$res" 2>/dev/null | xargs -r grep -L '<aapt:attr' | xargs -r perl -i -pe 's/\s+xmlns:aapt="[^"]*"//g' || true
  # Values files: aapt2-only forms.
  local macros
  macros=$(mktemp)
  grep -rh --include=*.xml -o '<macro name="[^"]*">[^<]*</macro>' "$res" 2>/dev/null > "$macros" || true
  find "$res" -name '*.xml' -print0 | xargs -0 -r perl -i -pe '
    BEGIN { our %m; if (open my $h, "<", "'"$macros"'") { while (<$h>) { $m{$1} = $2 while /<macro name="([^"]*)">([^<]*)<\/macro>/g } } }
    our %m;
    s/<macro name="[^"]*">[^<]*<\/macro>//g;
    s/\@macro\/([\w.]+)/exists $m{$1} ? $m{$1} : "\@macro\/$1"/ge;
    s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
    s/<id name="([^"]+)"\s*>\s*<\/id>/<item type="id" name="$1"\/>/g;
    s/<dimen name="([^"]+)">([\d.]+%)<\/dimen>/<item type="dimen" format="fraction" name="$1">$2<\/item>/g;
    s/(<attr name="android:[\w]+")\s+format="[^"]*"/$1/g;
    s/<attr format="[^"]*"\s+(name="android:[\w]+")/<attr $1/g;
    s/<attr name="android:lStar"\s*\/>/<attr name="lStar" format="float"\/>/g;
  '
  rm -f "$macros"
  # Forward references to ids in library layouts.
  find "$res" -path '*/layout*' -name '*.xml' -print0 | xargs -0 -r perl -i -pe 's/"\@id\/([\w.]+)"/"\@+id\/$1"/g'
}

libs=$target/aar.libs
testlibs=$target/aar.testlibs
: > "$libs"; : > "$testlibs"
unpack "$target/aars/main" "$target/classes" "$libs"
unpack "$target/aars/test" "$target/test-classes" "$testlibs"

# Assets: the app's own, then each library's.
assets=$target/assets
rm -rf "$assets"; mkdir -p "$assets"
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$assets/"
if [ -d "$base/src/main/assets-zip" ]; then
  for d in "$base"/src/main/assets-zip/*/*.zip; do
    [ -d "$d" ] || continue
    rel=${d#$base/src/main/assets-zip/}
    mkdir -p "$assets/$(dirname "$rel")"
    (cd "$d" && rm -f "$assets/$rel" && zip -q -r -X "$assets/$rel" .)
  done
fi
while read -r dir; do [ -d "$dir/assets" ] && cp -rn "$dir/assets/." "$assets/"; done < "$libs"

resargs=(-S "$base/src/main/res")
while read -r dir; do [ -d "$dir/res" ] && resargs+=(-S "$dir/res"); done < "$libs"

rm -rf "$gen"; mkdir -p "$gen"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  "${resargs[@]}" -A "$assets" -J "$gen" -F "$target/resources.ap_" --output-text-symbols "$target"

app=$(perl -ne 'print $1 if /package="([^"]+)"/' "$base/src/main/AndroidManifest.xml")
appr=$gen/$(echo "$app" | tr . /)/R.java

# One R class per package: the app's R.java under the project's own package names, and for each
# library its own symbols with the values of the app's table (missing symbols: 0 or {}).
for pkg in $own; do
  mkdir -p "$gen/$(echo "$pkg" | tr . /)"
  sed "s/^package $app;/package $pkg;/" "$appr" > "$gen/$(echo "$pkg" | tr . /)/R.java"
done
while read -r dir; do
  [ -s "$dir/R.txt" ] || continue
  pkg=$(perl -ne 'print $1 if /package="([^"]+)"/' "$dir/AndroidManifest.xml")
  case " $committed $own $app " in *" $pkg "*) continue;; esac
  out=$gen/$(echo "$pkg" | tr . /)/R.java
  [ -f "$out" ] && continue
  mkdir -p "$(dirname "$out")"
  perl -e '
    my ($pkg, $apptxt, $libtxt) = @ARGV; my %v;
    open my $a, "<", $apptxt or die; while (<$a>) { chomp; my ($t, $k, $n, $val) = split / /, $_, 4; $v{"$k/$n"} = $val; } close $a;
    my %c; open my $l, "<", $libtxt or die;
    while (<$l>) { chomp; my ($t, $k, $n) = split / /, $_, 4; next unless defined $n;
      my $val = $v{"$k/$n"}; $val = ($t eq "int[]" ? "{ }" : "0") unless defined $val;
      push @{$c{$k}}, "    public static " . ($t eq "int[]" ? "final int[] " : "final int ") . "$n = $val;\n"; }
    print "package $pkg;\n\npublic final class R {\n";
    for my $k (sort keys %c) { print "  public static final class $k {\n", @{$c{$k}}, "  }\n"; }
    print "}\n";
  ' "$pkg" "$target/R.txt" "$dir/R.txt" > "$out"
done < "$libs"

# Robolectric's view of the app.
cfg=$target/test-classes/com/android/tools
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$app
EOF
