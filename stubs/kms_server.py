#!/usr/bin/env python3
"""Stand-in for the media portal server, for local runs and tests.

Start it with:  python3 stubs/kms_server.py [port]   (default port 8089, binds 127.0.0.1)

It loads kms_data.json from this folder at start and keeps everything in memory:
playlists created or updated through it live only until it stops. Every request acts
as the one signed-in user of the data file (there is no sign-in). Python 3 stdlib only.
Errors are JSON {"error": "..."}: 400 for bad input, 404 for unknown ids or paths.
"""
import hashlib, json, os, struct, sys, threading, time, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit, unquote

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "kms_data.json"), encoding="utf-8") as f:
    DATA = json.load(f)
USER, CONFIG = DATA["user"], DATA["config"]
CHANNELS = {c["id"]: c for c in DATA["channels"]}
ENTRIES = {e["id"]: e for e in DATA["entries"]}
PLAYLISTS = {p["id"]: dict(p) for p in DATA["playlists"]}  # seed first, then created (memory only)
LOCK, COUNTER = threading.Lock(), [1]
INTERNAL_USER = "__kmsInternalChannelPlaylistUser__"
MIME = {1: "video/mp4", 2: "image/jpeg", 5: "audio/mpeg"}
PALETTE = [(200, 90, 80), (80, 150, 90), (70, 110, 190), (210, 160, 60),
           (150, 90, 180), (60, 160, 170), (190, 110, 150), (120, 120, 120)]
MEDIA_SIZE, CHUNK = 192 * 1024, 16 * 1024
PL_KEYS = ("id", "name", "description", "tags", "detailsView", "entriesCsvList",
           "userDisplayName", "userId", "createdAt", "lastUpdated", "type")


class ApiError(Exception):  # ApiError(status, message)
    pass


def split_csv(s):
    return [t.strip() for t in (s or "").split(",") if t.strip()]


def need(a, key):  # a required parameter: missing or blank -> 400
    v = a.get(key, "").strip()
    if not v:
        raise ApiError(400, "missing or blank parameter: " + key)
    return v


def png(w, h, rgb):
    def chunk(kind, body):
        return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body) & 0xFFFFFFFF)
    raw = (b"\x00" + bytes(rgb) * w) * h  # filter byte 0 + RGB pixels, per row
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))


class Handler(BaseHTTPRequestHandler):
    def log_message(self, *args):  # quiet
        pass

    do_GET = lambda self: self.dispatch("get")
    do_POST = lambda self: self.dispatch("post")

    def dispatch(self, method):
        try:
            parts = urlsplit(self.path)
            n = int(self.headers.get("Content-Length") or 0) if method == "post" else 0
            q = parse_qs(parts.query, keep_blank_values=True)
            q.update(parse_qs(self.rfile.read(n).decode("utf-8", "replace") if n else "", keep_blank_values=True))
            seg = unquote(parts.path).strip("/").split("/")
            route = getattr(self, method + "_" + seg[0], None) if seg[0] else None
            if route is None:
                raise ApiError(404, "not found")
            route(seg[1:], {k: v[-1] for k, v in q.items()})
        except ApiError as e:
            self.send(e.args[0], {"error": e.args[1]})
        except (BrokenPipeError, ConnectionResetError):
            pass

    def send(self, status, body, ctype="application/json"):
        body = body if isinstance(body, bytes) else json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def page(self, title):  # tiny HTML page behind share / page urls
        self.send(200, ("<html><body><h1>%s</h1></body></html>" % title).encode(), "text/html; charset=utf-8")

    def url(self, path):  # absolute url on whatever host:port the client used
        return "http://%s/%s" % (self.headers.get("Host") or "127.0.0.1:%d" % self.server.server_port, path)

    def thumb(self, tid):
        return self.url("thumbnail/entry_id/%s/width/320/height/180/type/3" % tid)

    def entry_json(self, e):
        j = {k: e[k] for k in ("id", "name", "displayName", "duration", "mediaType", "tags")}
        j.update(mediaUrl=self.url("media/" + e["id"]) if e.get("hasMedia", True) else "",
                 shareUrl=self.url("entry/" + e["id"]), thumbnailUrl=self.thumb(e["id"]))
        if "userEntry" in e:
            j["userEntry"] = dict(e["userEntry"])
        return j

    def playlist_json(self, p):
        ids = split_csv(p["entriesCsvList"])
        j = {k: p[k] for k in PL_KEYS}
        j.update(url=self.url("playlist/" + p["id"]), shareUrl=self.url("playlist/" + p["id"]),
                 thumbnailUrl=self.thumb(ids[0] if ids else p["id"]),
                 entries={"objects": [self.entry_json(ENTRIES[i]) for i in ids], "totalCount": len(ids)})
        return j

    # ---- GET ----
    def get_config(self, rest, a):
        self.send(200, CONFIG)

    def get_userAccess(self, rest, a):
        self.send(200, USER)

    def get_channel(self, rest, a):
        c = CHANNELS.get(need(a, "id"))
        if not c:
            raise ApiError(404, "unknown channel")
        try:
            pg, size = int(a.get("page") or 1), int(a.get("pageSize") or 10)
        except ValueError:
            raise ApiError(400, "page and pageSize must be numbers")
        if pg < 1 or size < 1:
            raise ApiError(400, "page and pageSize must be >= 1")
        ents = [e for e in DATA["entries"] if e.get("channelId") == c["id"]]
        with LOCK:
            pls = [self.playlist_json(p) for p in PLAYLISTS.values() if p.get("channelId") == c["id"]]
        self.send(200, {"id": c["id"], "name": c["name"], "description": c["description"],
                        "entries": {"objects": [self.entry_json(e) for e in ents[(pg - 1) * size:pg * size]],
                                    "totalCount": len(ents)}, "playlists": pls})

    def get_playlist(self, rest, a):  # /playlist?id=ID -> json; /playlist/ID -> html page
        with LOCK:
            p = PLAYLISTS.get(rest[0] if rest else need(a, "id"))
            if not p:
                raise ApiError(404, "unknown playlist")
            j = self.playlist_json(p)
        self.page(p["name"]) if rest else self.send(200, j)

    def get_entry(self, rest, a):
        e = ENTRIES.get(rest[0] if rest else "")
        if not e:
            raise ApiError(404, "unknown entry")
        self.page(e["name"])

    def get_tags(self, rest, a):
        with LOCK:
            srcs = [p["tags"] for p in PLAYLISTS.values()] + [e["tags"] for e in DATA["entries"]]
        self.send(200, {"tags": sorted({t for s in srcs for t in split_csv(s)})})

    def get_thumbnail(self, rest, a):  # /thumbnail/entry_id/ID/width/W/height/H/type/R
        kv = dict(zip(rest[0::2], rest[1::2]))
        if not kv.get("entry_id"):
            raise ApiError(400, "missing entry_id")
        try:
            w, h = (max(1, min(1000, int(kv.get(k, d)))) for k, d in (("width", 320), ("height", 180)))
        except ValueError:
            raise ApiError(400, "width and height must be numbers")
        self.send(200, png(w, h, PALETTE[zlib.crc32(kv["entry_id"].encode()) % len(PALETTE)]), "image/png")

    def get_media(self, rest, a):  # 192 KiB in 16 KiB chunks, 0.25 s apart, so progress/cancel is visible
        e = ENTRIES.get(rest[0]) if len(rest) == 1 else None
        if not e or not e.get("hasMedia", True):
            raise ApiError(404, "no media for this entry")
        seed = hashlib.sha256(e["id"].encode()).digest()
        data = (seed * (MEDIA_SIZE // len(seed) + 1))[:MEDIA_SIZE]
        self.send_response(200)
        self.send_header("Content-Type", MIME.get(e["mediaType"], "application/octet-stream"))
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        for i in range(0, len(data), CHUNK):
            self.wfile.write(data[i:i + CHUNK])
            self.wfile.flush()
            if i + CHUNK < len(data):
                time.sleep(0.25)

    # ---- POST /playlist/create | update | addEntry ----
    def entry_ids(self, a):
        ids = split_csv(a.get("entriesIds", ""))
        bad = [i for i in ids if i not in ENTRIES]
        if bad:
            raise ApiError(404, "unknown entry: " + bad[0])
        return ",".join(ids)

    def post_playlist(self, rest, a):
        op, now = rest[0] if len(rest) == 1 else "", int(time.time())
        with LOCK:
            if op == "create":
                name, csv, ch = need(a, "name"), self.entry_ids(a), a.get("channelId", "").strip()
                if ch and ch not in CHANNELS:
                    raise ApiError(404, "unknown channel")
                while "0_pl%04d" % COUNTER[0] in PLAYLISTS:
                    COUNTER[0] += 1
                p = {"id": "0_pl%04d" % COUNTER[0], "name": name, "description": a.get("description", ""),
                     "tags": a.get("tags", ""), "detailsView": "0", "entriesCsvList": csv,
                     "userDisplayName": INTERNAL_USER if ch else USER["userDisplayName"],
                     "userId": USER["userId"], "createdAt": now, "lastUpdated": now, "type": "1", "channelId": ch}
                PLAYLISTS[p["id"]] = p
            elif op == "update":  # fields absent from the request keep their value; name is required
                p = PLAYLISTS.get(need(a, "id"))
                if not p:
                    raise ApiError(404, "unknown playlist")
                name, csv = need(a, "name"), self.entry_ids(a) if "entriesIds" in a else p["entriesCsvList"]
                p.update(name=name, entriesCsvList=csv, lastUpdated=now,
                         description=a.get("description", p["description"]), tags=a.get("tags", p["tags"]))
            elif op == "addEntry":
                p, eid = PLAYLISTS.get(need(a, "playlistId")), need(a, "entryId")
                if not p or eid not in ENTRIES:
                    raise ApiError(404, "unknown playlist" if not p else "unknown entry")
                p.update(entriesCsvList=",".join(split_csv(p["entriesCsvList"]) + [eid]), lastUpdated=now)
            else:
                raise ApiError(404, "not found")
            j = self.playlist_json(p)
        self.send(200, j)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8089
    srv = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("kms stub serving on http://127.0.0.1:%d" % port, flush=True)
    try:
        srv.serve_forever()
    except KeyboardInterrupt:
        pass
