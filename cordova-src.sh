#!/bin/sh
# Unpacks the Cordova framework's sources (npm cordova-android 8.1.0, Apache-2.0), which
# KonyCordovaWeb builds on, into target/cordova; pom.xml adds them as a source root.
# npm keeps the package in its cache, so later builds need no network.
set -e
cd target
[ -d cordova/package/framework/src ] && exit 0
mkdir -p cordova && cd cordova
npm pack cordova-android@8.1.0 --prefer-offline --silent >/dev/null
tar xzf cordova-android-8.1.0.tgz package/framework/src
