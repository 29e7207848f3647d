#!/usr/bin/env python3
"""Stand-in for the Zendesk help desk (not the real service), for trying the app on this machine.

POST /api/v2/uploads?filename=NAME stores the body and answers 201 {"upload": {"token": ...}};
POST /api/v2/requests stores the JSON body and answers 201 {"request": {"id": ...}}.
Everything received is kept in the data folder (uploads/TOKEN-NAME, requests/ID.json) and printed.
Usage: python3 stubs/zendesk_stub.py [PORT] [DATA_FOLDER]   (defaults: 8089, zendesk-stub-data)
"""
import json
import os
import sys
import threading
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

PORT = int(sys.argv[1]) if len(sys.argv) > 1 else 8089
DATA = sys.argv[2] if len(sys.argv) > 2 else "zendesk-stub-data"
LOCK = threading.Lock()


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        url = urlparse(self.path)
        body = self.read_body()
        if url.path == "/api/v2/uploads":
            name = os.path.basename(parse_qs(url.query).get("filename", ["upload"])[0])
            token = uuid.uuid4().hex
            self.store("uploads", f"{token}-{name}", body)
            print(f"upload {token}: {name} ({len(body)} bytes)", flush=True)
            self.answer({"upload": {"token": token}})
        elif url.path == "/api/v2/requests":
            with LOCK:
                folder = os.path.join(DATA, "requests")
                os.makedirs(folder, exist_ok=True)
                request_id = len(os.listdir(folder)) + 1
                self.store("requests", f"{request_id}.json", body)
            print(f"request {request_id}: {body.decode()}", flush=True)
            self.answer({"request": {"id": request_id}})
        else:
            self.send_error(404)

    def read_body(self):
        if self.headers.get("Transfer-Encoding", "").lower() != "chunked":
            return self.rfile.read(int(self.headers.get("Content-Length") or 0))
        body = b""
        while True:
            size = int(self.rfile.readline().split(b";")[0], 16)
            if size == 0:
                self.rfile.readline()
                return body
            body += self.rfile.read(size)
            self.rfile.readline()

    def store(self, kind, name, body):
        folder = os.path.join(DATA, kind)
        os.makedirs(folder, exist_ok=True)
        with open(os.path.join(folder, name), "wb") as out:
            out.write(body)

    def answer(self, payload):
        data = json.dumps(payload).encode()
        self.send_response(201)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    print(f"Zendesk stand-in on http://127.0.0.1:{PORT}, storing in {DATA}", flush=True)
    ThreadingHTTPServer(("127.0.0.1", PORT), Handler).serve_forever()
