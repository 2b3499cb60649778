# Test mail server on aiosmtpd: smtpd.py PORT OUTDIR [USER PASSWORD CERT KEY]
# Saves each message as OUTDIR/N.eml, its envelope recipients first as an
# X-Rcpt-To line; refuses recipients whose address starts with "refused".
# With a user, it speaks implicit TLS and wants AUTH. Prints "ready".
import ssl, sys, threading
from aiosmtpd.controller import Controller
from aiosmtpd.smtp import AuthResult

port, out = int(sys.argv[1]), sys.argv[2]

class Handler:
    count = 0
    async def handle_RCPT(self, server, session, envelope, address, options):
        if address.startswith('refused'):
            return '550 5.1.1 <%s>: Recipient address rejected' % address
        envelope.rcpt_tos.append(address)
        return '250 OK'
    async def handle_DATA(self, server, session, envelope):
        Handler.count += 1
        with open('%s/%d.eml' % (out, Handler.count), 'wb') as f:
            f.write(b'X-Rcpt-To: ' + ','.join(envelope.rcpt_tos).encode() + b'\r\n')
            f.write(envelope.original_content)
        return '250 OK'

kw = {}
if len(sys.argv) > 3:
    user, password = sys.argv[3].encode(), sys.argv[4].encode()
    def check(server, session, envelope, mechanism, data):
        return AuthResult(success=data.login == user and data.password == password, handled=False)
    ctx = ssl.create_default_context(ssl.Purpose.CLIENT_AUTH)
    ctx.load_cert_chain(sys.argv[5], sys.argv[6])
    kw = dict(ssl_context=ctx, authenticator=check, auth_required=True, auth_require_tls=False)
controller = Controller(Handler(), hostname='127.0.0.1', port=port, **kw)
controller.start()
print('ready', flush=True)
threading.Event().wait()
