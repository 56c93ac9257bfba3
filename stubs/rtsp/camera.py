#!/usr/bin/python3
"""Stand-in for the Wi-Fi panorama camera's live stream (rtsp://192.168.100.1/stream0).

Serves a moving test pattern as H.264 (SPS and PPS in-band before every key frame) at
rtsp://127.0.0.1:8554/stream0 on Debian's GStreamer RTSP server, for the app's native
startStream. Start: /usr/bin/python3 stubs/rtsp/camera.py (prints "ready" once it listens);
stop: kill the process (SIGTERM or SIGINT).
"""
import signal
import sys

import gi

gi.require_version('Gst', '1.0')
gi.require_version('GstRtspServer', '1.0')
from gi.repository import GLib, Gst, GstRtspServer

PIPELINE = ('( videotestsrc is-live=true pattern=ball ! video/x-raw,width=320,height=160,framerate=15/1'
            ' ! x264enc tune=zerolatency speed-preset=ultrafast bitrate=200 key-int-max=15'
            ' ! video/x-h264,profile=baseline ! rtph264pay name=pay0 pt=96 config-interval=-1 )')


def main():
    Gst.init(None)
    server = GstRtspServer.RTSPServer()
    server.set_address('127.0.0.1')
    server.set_service('8554')
    factory = GstRtspServer.RTSPMediaFactory()
    factory.set_launch(PIPELINE)
    server.get_mount_points().add_factory('/stream0', factory)
    if server.attach(None) == 0:
        sys.exit('camera stand-in: cannot listen on 127.0.0.1:8554')
    loop = GLib.MainLoop()
    for sig in (signal.SIGTERM, signal.SIGINT):
        GLib.unix_signal_add(GLib.PRIORITY_DEFAULT, sig, loop.quit)
    print('ready', flush=True)
    loop.run()


if __name__ == '__main__':
    main()
