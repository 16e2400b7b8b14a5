# Stand-in for the learning site: serves the files of a folder (its file "feed" answers /feed) over HTTPS on
# 127.0.0.1:443, with the certificate in site.pem for learning-site.example. Usage: python3 stubs/site.py FOLDER
import functools, http.server, os, ssl, sys

handler = functools.partial(http.server.SimpleHTTPRequestHandler, directory=sys.argv[1])
server = http.server.ThreadingHTTPServer(("127.0.0.1", 443), handler)
context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
context.load_cert_chain(os.path.join(os.path.dirname(os.path.abspath(__file__)), "site.pem"))
server.socket = context.wrap_socket(server.socket, server_side=True)
server.serve_forever()
