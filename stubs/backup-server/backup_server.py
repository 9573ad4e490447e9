#!/usr/bin/env python3
"""Stand-in for the backup server that the app's BackupClient (POST /register) and SyncWorker
(POST /sync) talk to; no machine here has the real one. Keeps tokens and payments in memory.

Usage: python3 stubs/backup-server/backup_server.py PORT   (listens on 127.0.0.1)
"""
import json
import secrets
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

device_of_token = {}
payments = {}  # (device_id, client_id) -> payment


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        try:
            body = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"{}")
        except ValueError:
            return self.reply(400, {"error": "body is not JSON"})
        if self.path == "/register":
            device = body.get("device_id")
            if not device:
                return self.reply(400, {"error": "device_id is required"})
            for old in [t for t, d in device_of_token.items() if d == device]:
                del device_of_token[old]
            token = secrets.token_hex(16)
            device_of_token[token] = device
            print(f"registered {device} ({body.get('display_name')})", flush=True)
            return self.reply(200, {"api_token": token})
        if self.path == "/sync":
            auth = self.headers.get("Authorization", "")
            device = device_of_token.get(auth[len("Bearer "):]) if auth.startswith("Bearer ") else None
            if device is None:
                return self.reply(401, {"error": "unknown token"})
            for p in body.get("payments", []):
                payments[(device, p["client_id"])] = p
                print(f"stored {device} #{p['client_id']}: {p.get('amount')} {p.get('merchant')} "
                      f"at {p.get('occurred_at')} ({p.get('address')})", flush=True)
            count = sum(1 for d, _ in payments if d == device)
            print(f"{device} now has {count} payments", flush=True)
            return self.reply(200, {"stored": count})
        self.reply(404, {"error": "not found"})

    def reply(self, code, obj):
        data = json.dumps(obj).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
