#!/usr/bin/env bash
# The setup command: Debian's packages that the build, the native code and the stand-ins need.
set -euo pipefail
export DEBIAN_FRONTEND=noninteractive
apt-get update -q
apt-get install -y -q maven default-jdk-headless gcc pkg-config unzip aapt android-framework-res \
  libavformat-dev libavcodec-dev libavutil-dev librtmp-dev \
  nginx libnginx-mod-rtmp \
  python3-gi gir1.2-gst-rtsp-server-1.0 gstreamer1.0-plugins-base gstreamer1.0-plugins-good \
  gstreamer1.0-plugins-ugly
