#!/usr/bin/env python3
"""Stand-in for the app's web server (app-server.example and api.example), which can't be had here.

It does the server's real work on its own data: it issues user ids (id.html), stores the riddles
users register (regist_oogiri.html) and hands out the rows a client does not have yet
(update.html, update_oogiri.html). Its riddles start from a copy of the app's shipped asset.
It listens on 127.0.0.1, HTTPS on 443 and plain HTTP on 80 (where a test checks that the app does
not fall back to http after a failed TLS handshake), so it must run as root; stubs/hosts and a
trust store that it makes at each start point the app at it (see surefire's argLine in pom.xml).

Usage: python3 stubs/server.py [COMMAND ...]
With a command it starts, runs the command and stops, exiting with the command's status;
without one it serves until it is stopped.
"""
import http.server
import os
import shutil
import sqlite3
import ssl
import subprocess
import sys
import threading
import time

HERE = os.path.dirname(os.path.abspath(__file__))
RUN = os.path.join(HERE, "run")
ASSET = os.path.join(HERE, "..", "src", "main", "assets", "oogiri.db")
PASSWORD = "changeit"

lock = threading.Lock()
db = None


def make_certificate():
    key, cert, store = (os.path.join(RUN, n) for n in ("key.pem", "cert.pem", "trust.p12"))
    subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "30",
                    "-keyout", key, "-out", cert, "-subj", "/CN=app-server.example",
                    "-addext", "subjectAltName=DNS:app-server.example,DNS:api.example"],
                   check=True, capture_output=True)
    if os.path.exists(store):
        os.remove(store)
    subprocess.run(["keytool", "-importcert", "-noprompt", "-alias", "stub", "-file", cert,
                    "-keystore", store, "-storetype", "PKCS12", "-storepass", PASSWORD],
                   check=True, capture_output=True)
    return cert, key


def open_data():
    path = os.path.join(RUN, "server.db")
    shutil.copyfile(ASSET, path)
    conn = sqlite3.connect(path, check_same_thread=False)
    conn.execute("create table if not exists users (id integer primary key autoincrement)")
    return conn


def issue_id(values):
    return str(db.execute("insert into users default values").lastrowid)


def rows_beyond(values):
    rows = db.execute("select * from oogiri order by number limit -1 offset ?",
                      (int(values[0]),)).fetchall()
    if not rows:
        return ""
    return "12" + "".join("<p>" + "".join(("" if c is None else str(c)) + "," for c in row) + "</p>"
                          for row in rows)


def register(values):
    first, second, answer, ending, name, userid = values[:6]
    number = db.execute("select coalesce(max(number), 0) + 1 from oogiri").fetchone()[0]
    db.execute("insert into oogiri values (?, ?, ?, '', ?, ?, '', ?, ?, '', 0, ?)",
               (number, first, second, answer, ending, name, userid, time.strftime("%Y%m%d%H%M%S")))
    return str(number)


PAGES = {"/id.html": issue_id, "/update.html": rows_beyond, "/update_oogiri.html": rows_beyond,
         "/regist_oogiri.html": register}


class Handler(http.server.BaseHTTPRequestHandler):
    def do_POST(self):
        page = PAGES.get(self.path)
        body = self.rfile.read(int(self.headers.get("Content-Length", 0))).decode("utf-8")
        values = body[len("params="):].split(",") if body.startswith("params=") else []
        if page is None:
            self.send_error(404)
            return
        try:
            with lock, db:
                answer = page(values)
        except (ValueError, IndexError) as e:
            self.send_error(400, str(e))
            return
        reply = ("<html><body>" + answer + "</body></html>").encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "text/html; charset=utf-8")
        self.send_header("Content-Length", str(len(reply)))
        self.end_headers()
        self.wfile.write(reply)


def main():
    global db
    os.makedirs(RUN, exist_ok=True)
    cert, key = make_certificate()
    db = open_data()
    https = http.server.ThreadingHTTPServer(("127.0.0.1", 443), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(cert, key)
    https.socket = context.wrap_socket(https.socket, server_side=True)
    plain = http.server.ThreadingHTTPServer(("127.0.0.1", 80), Handler)
    for server in (https, plain):
        threading.Thread(target=server.serve_forever, daemon=True).start()
    print("stand-in server ready on 127.0.0.1:443 and :80", flush=True)
    try:
        if len(sys.argv) > 1:
            return subprocess.call(sys.argv[1:])
        threading.Event().wait()
    except KeyboardInterrupt:
        pass
    finally:
        https.shutdown()
        plain.shutdown()
    return 0


if __name__ == "__main__":
    sys.exit(main())
