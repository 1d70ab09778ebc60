#!/usr/bin/env python3
"""Stand-in for Instagram's web and API servers, for running and testing the app here.

HTTPS on 127.0.0.1:443 (port from STANDIN_PORT) with the self-signed certificate in this folder,
for www.instagram.com, i.instagram.com and instagram.com (hosts maps them here). Every answer is
computed from data.json: users and their sessions, who follows whom, stories, highlights, posts and
IGTV videos. API calls need a cookie whose ds_user_id and sessionid match a user. Pictures are small
PNGs made here, videos small files. Prints "ready" once listening; exits when stdin closes.
"""
import json
import os
import re
import ssl
import struct
import sys
import threading
import time
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
MEDIA = "https://i.instagram.com/media/"
POSTS_HASH = "e769aa130647d2354c40ea6a439bfc08"
IGTV_HASH = "bc78b344a68ed16dd5d7f264681c4c76"
FEED_HASH = "be74df6f00b60e676929508979bee98c"

with open(os.path.join(HERE, "data.json")) as f:
    DATA = json.load(f)
USERS = {u["pk"]: u for u in DATA["users"]}


def expand(entries):
    """A list entry with "generate": n stands for n numbered copies of itself."""
    out = []
    for e in entries:
        for i in range(e.get("generate", 1)):
            c = dict(e)
            if "generate" in e:
                c.pop("generate")
                c["id"] = "%s%02d" % (e["id"], i)
                c["age"] = e["age"] + i * 1000
                for key in ("shortcode", "title", "caption"):
                    if c.get(key):
                        c[key] = "%s %d" % (c[key], i + 1) if key != "shortcode" else "%s%02d" % (c[key], i)
            out.append(c)
    return out


POSTS = {pk: expand(v) for pk, v in DATA["posts"].items()}
IGTV = {pk: expand(v) for pk, v in DATA["igtv"].items()}


def png(seed):
    """A 64x64 PNG in one colour taken from seed."""
    h = zlib.crc32(seed.encode())
    colour = bytes([h & 255, (h >> 8) & 255, (h >> 16) & 255])
    raw = b"".join(b"\0" + colour * 64 for _ in range(64))

    def chunk(kind, body):
        return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 64, 64, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def user_json(u):
    pic = MEDIA + "dp_%s.jpg" % u["pk"]
    return {"pk": u["pk"], "id": u["pk"], "username": u["username"], "full_name": u["full_name"],
            "is_private": u["private"], "profile_pic_url": pic, "profile_pic_id": "dp%s" % u["pk"],
            "hd_profile_pic_url_info": {"url": MEDIA + "hd_%s.jpg" % u["pk"]}}


def story_item(s):
    item = {"id": s["id"], "taken_at": int(time.time()) - s["age"],
            "image_versions2": {"candidates": [{"url": MEDIA + "%s.jpg" % s["id"]},
                                               {"url": MEDIA + "%s_small.jpg" % s["id"]}]}}
    if s["video"]:
        item["video_versions"] = [{"url": MEDIA + "%s.mp4" % s["id"]}]
    return item


def caption(text):
    return {"edges": [{"node": {"text": text}}] if text else []}


def media_node(p, owner=None):
    """A post (or child) in the graphql shape."""
    node = {"id": p["id"], "is_video": p["video"], "display_url": MEDIA + "%s.jpg" % p["id"],
            "thumbnail_src": MEDIA + "%s_thumb.jpg" % p["id"],
            "display_resources": [{"src": MEDIA + "%s_%d.jpg" % (p["id"], w)} for w in (320, 640, 1080)]}
    if p["video"]:
        node["video_url"] = MEDIA + "%s.mp4" % p["id"]
    if owner is not None:
        node.update({"shortcode": p["shortcode"], "taken_at_timestamp": int(time.time()) - p["age"],
                     "edge_media_to_caption": caption(p.get("caption")),
                     "owner": {"id": owner["pk"], "username": owner["username"], "full_name": owner["full_name"],
                               "profile_pic_url": MEDIA + "dp_%s.jpg" % owner["pk"]}})
        if p.get("children"):
            node["edge_sidecar_to_children"] = {"edges": [{"node": media_node(c)} for c in p["children"]]}
    return node


def typename(p):
    return "GraphSidecar" if p.get("children") else ("GraphVideo" if p["video"] else "GraphImage")


def page(entries, first, after):
    start = int(after) if after else 0
    end = start + first
    return entries[start:end], {"has_next_page": end < len(entries), "end_cursor": str(end)}


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *args):
        sys.stderr.write("stand-in: %s\n" % (fmt % args))

    def send(self, code, body, kind="application/json", headers=()):
        if not isinstance(body, bytes):
            body = json.dumps(body).encode()
        # A client that lists deflate gets it, as a server may choose.
        if "deflate" in self.headers.get("Accept-Encoding", ""):
            body = zlib.compress(body)
            headers = tuple(headers) + (("Content-Encoding", "deflate"),)
        self.send_response(code)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        for name, value in headers:
            self.send_header(name, value)
        self.end_headers()
        self.wfile.write(body)

    def viewer(self):
        """The user whose ds_user_id and sessionid the cookie carries, or None."""
        cookies = {}
        for part in self.headers.get("Cookie", "").split(";"):
            if "=" in part:
                name, value = part.strip().split("=", 1)
                cookies[name] = unquote(value)
        u = USERS.get(cookies.get("ds_user_id", ""))
        return u if u and u["sessionid"] == cookies.get("sessionid") else None

    def do_POST(self):
        path = urlsplit(self.path).path
        length = int(self.headers.get("Content-Length", 0))
        form = parse_qs(self.rfile.read(length).decode())
        if path == "/accounts/login/":
            name = form.get("username", [""])[0]
            u = next((u for u in USERS.values() if u["username"] == name), None)
            if u:
                return self.send(302, b"", "text/html", [
                    ("Location", "https://www.instagram.com/"),
                    ("Set-Cookie", "ds_user_id=%s; Domain=.instagram.com; Path=/" % u["pk"]),
                    ("Set-Cookie", "sessionid=%s; Domain=.instagram.com; Path=/" % u["sessionid"])])
        return self.send(404, {"status": "fail"})

    def do_GET(self):
        parts = urlsplit(self.path)
        path = parts.path
        # OkHttp sends query values percent-encoded, HttpURLConnection (InstaUtils) sends them raw.
        query = {k: v[0] for k, v in parse_qs(parts.query, keep_blank_values=True).items()}
        if path.startswith("/media/"):
            if path.endswith(".mp4"):
                return self.send(200, b"\0\0\0\x18ftypmp42" + path.encode(), "video/mp4")
            return self.send(200, png(path), "image/png")
        if path in ("/", "/accounts/login/"):
            return self.send(200, b"<html><body><form method='post' action='/accounts/login/'>"
                                  b"<input name='username'><button>Log in</button></form></body></html>", "text/html")
        m = re.fullmatch(r"/p/([^/]+)/", path)
        if m and "__a" in query:
            return self.post_page(m.group(1))
        me = self.viewer()
        if me is None:
            return self.send(403, {"message": "login_required", "status": "fail"})
        if path == "/graphql/query/" or path == "/graphql/query":
            return self.graphql(me, query)
        m = re.fullmatch(r"/api/v1/(.*)", path)
        if not m:
            return self.send(404, {"status": "fail"})
        route = m.group(1)
        if route == "feed/reels_tray/":
            tray = [{"id": pk, "user": user_json(USERS[pk])} for pk in me["follows"] if DATA["stories"].get(pk)]
            return self.send(200, {"tray": tray, "status": "ok"})
        m = re.fullmatch(r"users/(\w+)/info/", route)
        if m and m.group(1) in USERS:
            return self.send(200, {"user": user_json(USERS[m.group(1)]), "status": "ok"})
        m = re.fullmatch(r"feed/user/(\w+)/reel_media/", route)
        if m and m.group(1) in USERS:
            if not self.can_see(me, m.group(1)):
                return self.send(400, {"message": "Not authorized to view user", "status": "fail"})
            return self.send(200, {"items": [story_item(s) for s in DATA["stories"].get(m.group(1), [])], "status": "ok"})
        m = re.fullmatch(r"highlights/(\w+)/highlights_tray", route)
        if m and m.group(1) in USERS:
            owner = USERS[m.group(1)]
            tray = [{"id": "highlight:" + h["id"], "title": h["title"], "user": user_json(owner),
                     "cover_media": {"cropped_image_version": {"url": MEDIA + "cover_%s.jpg" % h["id"]}}}
                    for h in DATA["highlights"].get(owner["pk"], [])] if self.can_see(me, owner["pk"]) else []
            return self.send(200, {"tray": tray, "status": "ok"})
        if route == "feed/reels_media":
            wanted = query.get("user_ids", "")
            reels = [{"id": "highlight:" + h["id"], "items": [story_item(s) for s in h["items"]]}
                     for pk, hs in DATA["highlights"].items() if self.can_see(me, pk)
                     for h in hs if "highlight:" + h["id"] == wanted]
            return self.send(200, {"reels_media": reels, "status": "ok"})
        if route == "users/search":
            q = query.get("q", "").lower()
            found = [{"position": i, "user": user_json(u)} for i, u in enumerate(
                u for u in USERS.values() if q and (q in u["username"].lower() or q in u["full_name"].lower()))]
            return self.send(200, {"users": found, "status": "ok"})
        m = re.fullmatch(r"media/(\w+)/info/", route)
        if m:
            for pk, videos in IGTV.items():
                for v in videos:
                    if v["id"] == m.group(1) and self.can_see(me, pk):
                        return self.send(200, {"items": [{"id": v["id"], "video_versions": [
                            {"url": MEDIA + "%s.mp4" % v["id"]}]}], "status": "ok"})
        return self.send(404, {"message": "not found", "status": "fail"})

    @staticmethod
    def can_see(me, pk):
        return pk == me["pk"] or not USERS[pk]["private"] or pk in me["follows"]

    def graphql(self, me, query):
        variables = json.loads(query.get("variables", "{}"))
        qh = query.get("query_hash")
        if qh in (POSTS_HASH, IGTV_HASH):
            pk = str(variables.get("id"))
            if pk not in USERS or not self.can_see(me, pk):
                return self.send(200, {"data": {"user": None}, "status": "ok"})
            owner = USERS[pk]
            if qh == POSTS_HASH:
                items, info = page(POSTS.get(pk, []), int(variables.get("first", 12)), variables.get("after"))
                key, nodes = "edge_owner_to_timeline_media", [media_node(p, owner) for p in items]
            else:
                items, info = page(IGTV.get(pk, []), int(variables.get("first", 12)), variables.get("after"))
                key, nodes = "edge_felix_video_timeline", []
                for v in items:
                    node = media_node(dict(v, video=True, shortcode=v["id"]), owner)
                    node["title"] = v["title"]
                    nodes.append(node)
            return self.send(200, {"data": {"user": {key: {"edges": [{"node": n} for n in nodes],
                                                           "page_info": info}}}, "status": "ok"})
        if qh == FEED_HASH:
            posts = sorted(((p, USERS[pk]) for pk in me["follows"] for p in POSTS.get(pk, [])), key=lambda x: x[0]["age"])
            items, info = page(posts, int(variables.get("fetch_media_item_count", 12)),
                               variables.get("fetch_media_item_cursor"))
            edges = []
            for p, owner in items:
                node = media_node(p, owner)
                node.update({"__typename": typename(p), "dimensions": {"height": 1080, "width": 1080},
                             "viewer_has_liked": int(p["id"]) % 2 == 0, "viewer_has_saved": False,
                             "edge_media_preview_comment": {"count": 0}, "edge_media_preview_like": {"count": 3}})
                for child in node.get("edge_sidecar_to_children", {}).get("edges", []):
                    child["node"]["__typename"] = "GraphVideo" if child["node"]["is_video"] else "GraphImage"
                edges.append({"node": node})
            if edges and not variables.get("fetch_media_item_cursor"):
                edges.insert(1, {"node": {"__typename": "GraphSuggestedUserFeedUnit"}})
            return self.send(200, {"data": {"user": {
                "id": me["pk"], "username": me["username"], "profile_pic_url": MEDIA + "dp_%s.jpg" % me["pk"],
                "edge_web_feed_timeline": {"edges": edges, "page_info": info}}}, "status": "ok"})
        return self.send(400, {"message": "unknown query", "status": "fail"})

    def post_page(self, shortcode):
        me = self.viewer()
        for pk, posts in POSTS.items():
            for p in posts:
                if p["shortcode"] == shortcode:
                    owner = USERS[pk]
                    if owner["private"] and (me is None or not self.can_see(me, pk)):
                        break
                    node = media_node(p, owner)
                    node["__typename"] = typename(p)
                    return self.send(200, {"graphql": {"shortcode_media": node}})
        return self.send(404, b"<html>Page Not Found</html>", "text/html")


class Server(ThreadingHTTPServer):
    """Each connection's TLS handshake runs in its own thread, so a client that stalls in it
    holds up no other."""
    daemon_threads = True
    request_queue_size = 64

    def finish_request(self, request, client_address):
        request.settimeout(30)
        try:
            tls = self.context.wrap_socket(request, server_side=True)
        except (ssl.SSLError, OSError):
            return
        self.RequestHandlerClass(tls, client_address, self)


def main():
    port = int(os.environ.get("STANDIN_PORT", "443"))
    try:
        server = Server(("127.0.0.1", port), Handler)
    except OSError as e:
        print("stand-in: %s" % e, flush=True)
        sys.exit(1)
    server.context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    server.context.load_cert_chain(os.path.join(HERE, "cert.pem"), os.path.join(HERE, "key.pem"))
    threading.Thread(target=server.serve_forever, daemon=True).start()
    print("stand-in ready on 127.0.0.1:%d" % port, flush=True)
    sys.stdin.read()
    server.shutdown()


if __name__ == "__main__":
    main()
