#!/usr/bin/env python3
# Stand-in for the video site that the code names (www.youtube.com, youtube.com and
# v7.lscache7.c.youtube.com, all on port 80), which can't be reached here.
#
#   python3 stubs/videosite.py DIR
#
# serves on 127.0.0.1:80 every video file in DIR; a file's name less its extension is its video
# id. Watch pages and the series list use the markup that PageParserImpl reads.
import hashlib
import os
import shutil
import sys
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

VIDEO_EXTENSIONS = ('.mp4', '.flv', '.mpg', '.webm', '.mkv', '.avi', '.mov', '.3gp')
SITE = 'http://www.youtube.com'
folder = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else '.')


def videos():
    found = {}
    for name in sorted(os.listdir(folder)):
        video_id, extension = os.path.splitext(name)
        if extension.lower() in VIDEO_EXTENSIONS and os.path.isfile(os.path.join(folder, name)):
            found[video_id] = os.path.join(folder, name)
    return found


def token(video_id):
    # hex digits hold no 'o', so a token never reads as a vevo one
    return 'v' + hashlib.sha1(video_id.encode('utf-8')).hexdigest()[:16]


def watch_page(video_id, all_videos):
    path = all_videos[video_id]
    info = os.stat(path)
    others = [other for other in all_videos if other != video_id]
    lines = ['<html><head><title>YouTube - %s</title></head><body>' % video_id,
             '<embed flashvars="video_id=%s&t=%s&fmt=18">' % (video_id, token(video_id)),
             '<a href="/user/%s">%s</a>' % (os.path.basename(folder), os.path.basename(folder)),
             '<p id="eow-description-short" >%s, %d bytes</p>' % (os.path.basename(path), info.st_size),
             '<span id="eow-date-short" class="watch-video-date" >%s</span>'
             % time.strftime('%b %d, %Y', time.localtime(info.st_mtime))]
    if others:
        lines.append('<div id="watch-next" data-watch-next-list-ajax="/watch_next_list">')
    lines.append('<ul>')
    for other in others:
        lines.append('<li class="video-list-item related"><a href="/watch?v=%s&amp;feature=related" '
                     'title="%s"><span class="video-time">0:00</span></a></li>' % (other, other))
    lines.append('</ul></body></html>')
    return '\n'.join(lines) + '\n'


def series_list(all_videos):
    lines = ['<ol>']
    for video_id in all_videos:
        lines.append('<li class="video-in-quicklist"><a href="/watch?v=%s"><span title="%s"></span>'
                     "<img src='http://i1.ytimg.com/vi/%s/default.jpg'></a></li>"
                     % (video_id, video_id, video_id))
    lines.append('</ol>')
    return '\n'.join(lines) + '\n'


class VideoSiteHandler(BaseHTTPRequestHandler):

    def do_GET(self):
        if self.request_version == 'HTTP/0.9':
            self.send_error(400)  # like the real site, a request line must name its HTTP version
            return
        # the path may come in absolute form: GET http://www.youtube.com/... HTTP/1.1
        address = urlsplit(self.path)
        query = {key: values[0] for key, values in parse_qs(address.query).items()}
        all_videos = videos()
        video_id = query.get('v') or query.get('video_id') or query.get('id')
        if address.path == '/watch_next_list':
            self.send_text(series_list(all_videos))
        elif video_id not in all_videos:
            self.send_error(404)
        elif address.path == '/watch':
            self.send_text(watch_page(video_id, all_videos))
        elif address.path == '/get_video' and query.get('t') == token(video_id):
            self.send_response(303)
            self.send_header('Location', SITE + '/videoplayback?id=' + video_id)
            self.send_header('Content-Length', '0')
            self.end_headers()
        elif address.path == '/videoplayback':
            self.send_response(200)
            self.send_header('Content-Type', 'application/octet-stream')
            self.send_header('Content-Length', str(os.path.getsize(all_videos[video_id])))
            self.end_headers()
            try:
                with open(all_videos[video_id], 'rb') as video:
                    shutil.copyfileobj(video, self.wfile)
            except (BrokenPipeError, ConnectionResetError):
                pass  # the client stopped the download
        else:
            self.send_error(404)

    def send_text(self, text):
        body = text.encode('utf-8')
        self.send_response(200)
        self.send_header('Content-Type', 'text/html; charset=utf-8')
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == '__main__':
    server = ThreadingHTTPServer(('127.0.0.1', 80), VideoSiteHandler)
    print('Video site stand-in serving %s on 127.0.0.1:80' % folder, flush=True)
    server.serve_forever()
