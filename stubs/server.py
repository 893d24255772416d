#!/usr/bin/env python3
# Stand-in for the app's server (Const.SERVER_HOST:SERVER_PORT), which can't be had:
#   POST /glpt/registrationAction!registerSubject.action         subject catalogue (catalogue.json)
#   POST /glpt/registrationAction!register.action                licence server: always refuses
#   POST /glpt/registrationAction!registerSubjectByImeiStypeOs.action  restoring registrations: refuses
#   GET  /ExamData/download/<subject id>.zip                     data package, built from the subject's SQL file
#   GET  /ExamData/update/<name>.htm|.zip                        newest app version / update package (update/)
#   GET  /ExamAdmin/zhucemaAction!buyList.action?subject_id=N    billing stand-in: purchase not available
# Standard library only. Run: python3 stubs/server.py [--port 8080]   (binds 127.0.0.1)
import argparse
import html
import io
import json
import os
import re
import secrets
import sqlite3
import struct
import sys
import tempfile
import threading
import time
import zipfile
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
PUBLIC_KEY = "YOUR_ENCRYPTION_KEY"  # the app's Encrypt("YOUR_ENCRYPTION_KEY", 32)
RANDOM_KEY_LENGTH = 32
REFUSALS = {
    "register.action": "注册码无效，注册服务暂不可用",
    "registerSubjectByImeiStypeOs.action": "未找到本机的注册记录，注册服务暂不可用",
}


# ---- the app's cipher (cn/prirenix/app/application/Encrypt.java), ported step by step ----

def buffer_with_string(s):
    raw = s.encode("utf-16-le", "surrogatepass")
    units = struct.unpack("<%dH" % (len(raw) // 2), raw)  # Java chars
    out = []
    for i, c in enumerate(units):
        cp = c  # String.codePointAt(i)
        if 0xD800 <= c <= 0xDBFF and i + 1 < len(units) and 0xDC00 <= units[i + 1] <= 0xDFFF:
            cp = ((c - 0xD800) << 10) + (units[i + 1] - 0xDC00) + 0x10000
        if cp > 127:
            out.append("\\u" + "".join("%X" % ((cp >> (12 - j)) & 0xF) for j in range(0, 16, 4)))
        else:
            out.append(chr(c))
    return "".join(out)


def get_random_key(length):
    return "".join(str(secrets.randbelow(10)) for _ in range(length))


def _shift(t, key, backwards, sign, mask=0xFFFF):
    j = 0
    order = range(len(t) - 1, -1, -1) if backwards else range(len(t))
    for i in order:
        v = t[i] + sign * (ord(key[j]) - 32)
        j += 1
        if j >= len(key):
            j = 0
        if sign > 0 and v > 126:
            v -= 94
        if sign < 0 and v < 32:
            v += 94
        t[i] = v & mask


def encode_json(target_json, private_key, public_key=PUBLIC_KEY, random_key_length=RANDOM_KEY_LENGTH):
    m_key = get_random_key(random_key_length)
    p_key = buffer_with_string(public_key)
    pr_key = buffer_with_string(private_key)
    t = [ord(c) for c in buffer_with_string(target_json).replace("~", "\\u007E")]  # as the app: '~' wraps onto ' '
    _shift(t, m_key, False, 1)
    _shift(t, m_key, True, 1)
    t = [ord(c) for c in "%08X" % (random_key_length & 0xFFFFFFFF) + m_key] + t
    _shift(t, pr_key, True, 1)
    _shift(t, p_key, False, 1)
    return "".join(chr(v) for v in t)


def decode_json(target_json, private_key, public_key=PUBLIC_KEY):
    p_key = buffer_with_string(public_key)
    pr_key = buffer_with_string(private_key)
    t = [ord(c) for c in buffer_with_string(target_json)]
    _shift(t, p_key, False, -1)
    _shift(t, pr_key, True, -1, 0x7F)
    length = 0
    for i in range(8):
        d = t[i] - ord("0")
        if d >= 10:
            d -= ord("A") - ord("0") - 10
        length += d << (4 * (7 - i))
    length = (length + 2 ** 31) % 2 ** 32 - 2 ** 31  # Java int
    if length < 0:
        return None
    m_key = "".join(chr(v) for v in t[8:length + 8])
    t = t[length + 8:]
    _shift(t, m_key, True, -1, 0x7F)
    _shift(t, m_key, False, -1, 0x7F)
    return "".join(chr(v) for v in t)


# ---- data ----

def load_catalogue():
    with open(os.path.join(HERE, "catalogue.json"), encoding="utf-8") as f:
        return json.load(f)["items"]


def placeholder_png(width=240, height=120, rgb=(0xC8, 0xD2, 0xDC)):
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    rows = b"".join(b"\x00" + bytes(rgb) * width for _ in range(height))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


IMG_SRC = re.compile(r"""<img[^>]*?\bsrc\s*=\s*["']*([^"'\s>]+)""", re.I)
_packages = {}
_packages_lock = threading.Lock()


def build_package(subject_id, sql_name):
    """<id>/tydata.db from the SQL file, plus a placeholder for each picture the rows name."""
    sql_path = os.path.join(HERE, sql_name)
    mtime = os.path.getmtime(sql_path)
    with _packages_lock:
        cached = _packages.get(subject_id)
        if cached and cached[0] == mtime:
            return cached[1]
        with tempfile.TemporaryDirectory() as tmp:
            db_path = os.path.join(tmp, "tydata.db")
            con = sqlite3.connect(db_path)
            with open(sql_path, encoding="utf-8") as f:
                con.executescript(f.read())
            con.commit()
            pictures = set()
            for (table,) in con.execute("SELECT name FROM sqlite_master WHERE type = 'table'").fetchall():
                for row in con.execute('SELECT * FROM "%s"' % table):
                    for value in row:
                        if isinstance(value, str):
                            for src in IMG_SRC.findall(value):
                                src = src.replace("\\", "/").lower()  # as HTML.fromHtml looks it up
                                if not (src.startswith("/") or ".." in src or ":" in src):
                                    pictures.add(src)
            con.close()
            with open(db_path, "rb") as f:
                db_bytes = f.read()
        stamp = (max(1980, time.localtime(mtime)[0]),) + time.localtime(mtime)[1:6]
        buf = io.BytesIO()
        with zipfile.ZipFile(buf, "w", zipfile.ZIP_DEFLATED) as z:
            folders = {src.rsplit("/", 1)[0] + "/" for src in pictures if "/" in src}
            for folder in [""] + sorted(folders):
                z.writestr(zipfile.ZipInfo("%d/%s" % (subject_id, folder), stamp), b"")
            z.writestr(zipfile.ZipInfo("%d/tydata.db" % subject_id, stamp), db_bytes, zipfile.ZIP_DEFLATED)
            for src in sorted(pictures):
                z.writestr(zipfile.ZipInfo("%d/%s" % (subject_id, src), stamp), placeholder_png(),
                           zipfile.ZIP_DEFLATED)
        data = buf.getvalue()
        _packages[subject_id] = (mtime, data)
        log("built package %d: tydata.db %d bytes, %d picture(s), zip %d bytes"
            % (subject_id, len(db_bytes), len(pictures), len(data)))
        return data


def log(message):
    sys.stderr.write("[stub] %s\n" % message)


# ---- HTTP ----

class Handler(BaseHTTPRequestHandler):
    server_version = "StubServer/1.0"

    def log_message(self, fmt, *args):
        sys.stderr.write("%s %s\n" % (self.log_date_time_string(), fmt % args))

    def send_body(self, status, body, content_type, headers=()):
        self.send_response(status)  # also sends Date
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        for name, value in headers:
            self.send_header(name, value)
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def send_file(self, body, content_type):
        """200 with the whole body, or 206 for a "Range: bytes=N-" / "bytes=N-M" request."""
        size = len(body)
        m = re.fullmatch(r"\s*bytes=(\d*)-(\d*)\s*", self.headers.get("Range") or "")
        if not m or (m.group(1) == "" and m.group(2) == ""):
            return self.send_body(200, body, content_type, [("Accept-Ranges", "bytes")])
        if m.group(1) == "":  # suffix: the last M bytes
            start, end = max(0, size - int(m.group(2))), size - 1
        else:
            start = int(m.group(1))
            end = min(int(m.group(2)), size - 1) if m.group(2) else size - 1
        if start >= size or start > end:
            return self.send_body(416, b"", content_type, [("Content-Range", "bytes */%d" % size)])
        self.send_body(206, body[start:end + 1], content_type,
                       [("Accept-Ranges", "bytes"), ("Content-Range", "bytes %d-%d/%d" % (start, end, size))])

    def not_found(self):
        self.send_body(404, "404 找不到 %s\n".encode("utf-8") % self.path.encode("utf-8", "replace"),
                       "text/plain; charset=utf-8")

    def do_GET(self):
        url = urlsplit(self.path)
        path = unquote(url.path)
        query = parse_qs(url.query)
        m = re.fullmatch(r"/ExamData/download/(\d+)\.zip", path)
        if m:
            subject_id = int(m.group(1))
            for item in load_catalogue():
                if item.get("subject_type", 0) != 0 and item["subject_id"] == subject_id and item.get("package"):
                    return self.send_file(build_package(subject_id, item["package"]), "application/zip")
            return self.not_found()
        m = re.fullmatch(r"/ExamData/update/([A-Za-z0-9_]+)\.(htm|zip)", path)
        if m:
            file_path = os.path.join(HERE, "update", "%s.%s" % m.groups())
            if not os.path.isfile(file_path):
                return self.not_found()
            with open(file_path, "rb") as f:
                body = f.read()
            if m.group(2) == "htm":
                return self.send_body(200, body, "text/html; charset=utf-8")
            return self.send_file(body, "application/zip")
        if path == "/ExamAdmin/zhucemaAction!buyList.action":
            return self.buy_page((query.get("subject_id") or ["0"])[0])
        self.not_found()

    do_HEAD = do_GET

    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        form = parse_qs(self.rfile.read(length).decode("utf-8", "replace"), keep_blank_values=True)
        params = {k: v[0] for k, v in form.items()}
        path = unquote(urlsplit(self.path).path)
        if path == "/glpt/registrationAction!registerSubject.action":
            return self.catalogue(params.get("software_type_value", ""))
        if path.startswith("/glpt/registrationAction!") and path.split("!", 1)[1] in REFUSALS:
            return self.refuse(REFUSALS[path.split("!", 1)[1]], params)
        self.not_found()

    def catalogue(self, software_type):
        value = int(software_type) if software_type.strip().isdigit() else 0
        items = [{k: v for k, v in item.items() if k != "package"}
                 for item in load_catalogue() if item.get("software_type_value", 0) & value]
        body = json.dumps(items, ensure_ascii=True, separators=(",", ":")).encode("ascii")
        self.send_body(200, body, "application/json; charset=utf-8")

    def refuse(self, message, params):
        try:  # only to show what was asked; the answer is a refusal whatever it holds
            request = decode_json(params.get("data", ""), params.get("key", ""))
            log("licence request (refused): %s" % request)
        except Exception as e:
            log("licence request not readable (%s); refused" % e)
        key = get_random_key(16)
        reply = json.dumps({"success": False, "msg": message}, ensure_ascii=False, separators=(",", ":"))
        body = json.dumps({"data": encode_json(reply, key), "key": key}, separators=(",", ":"))
        self.send_body(200, body.encode("ascii"), "application/json; charset=utf-8")

    def buy_page(self, subject_id):
        name = "全部科目"
        for item in load_catalogue():
            if str(item["subject_id"]) == subject_id and item.get("subject_type", 0) != 0:
                name = item["subject_name"]
        page = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>在线购买</title></head><body>"
                "<h2>在线购买</h2><p>科目：%s</p><p>在线购买暂不可用，请稍后再试。</p></body></html>"
                % html.escape(name))
        self.send_body(200, page.encode("utf-8"), "text/html; charset=utf-8")


def main():
    parser = argparse.ArgumentParser(description="Stand-in for the app's server, on 127.0.0.1.")
    parser.add_argument("--port", type=int, default=8080)
    args = parser.parse_args()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    log("serving on http://127.0.0.1:%d/" % args.port)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    server.server_close()


if __name__ == "__main__":
    main()
