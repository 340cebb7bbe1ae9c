// Stand-in backend for the seniors dating app (com.lorvator.seniors): its mail outbox.
// An SMTP receiver on 127.0.0.1 writes every mail it is handed to <data>/outbox/ as a readable
// .eml file; the server's own mails (verification codes) go to the same folder.
package stubserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

class Smtp {

    private static final AtomicLong SEQ = new AtomicLong();
    private final ServerSocket socket;
    private final File outbox;

    Smtp(int port, File outbox) throws IOException {
        this.outbox = outbox;
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    new Thread(() -> session(client), "smtp-session").start();
                } catch (IOException closed) {
                    return;
                }
            }
        }, "smtp");
        t.setDaemon(true);
        t.start();
    }

    int port() {
        return socket.getLocalPort();
    }

    void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    private void session(Socket client) {
        try (Socket c = client;
             BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
             PrintWriter out = new PrintWriter(c.getOutputStream(), true, StandardCharsets.UTF_8)) {
            reply(out, "220 127.0.0.1 stub mail receiver");
            String from = null;
            List<String> to = new ArrayList<>();
            String line;
            while ((line = in.readLine()) != null) {
                String cmd = line.toUpperCase(Locale.ROOT);
                if (cmd.startsWith("EHLO")) {
                    reply(out, "250-127.0.0.1\r\n250-AUTH PLAIN LOGIN\r\n250 8BITMIME");
                } else if (cmd.startsWith("HELO")) {
                    reply(out, "250 127.0.0.1");
                } else if (cmd.startsWith("AUTH LOGIN")) {
                    // credentials are read and not checked: this outbox takes any sender
                    if (cmd.trim().equals("AUTH LOGIN")) {
                        reply(out, "334 VXNlcm5hbWU6");
                        in.readLine();
                    }
                    reply(out, "334 UGFzc3dvcmQ6");
                    in.readLine();
                    reply(out, "235 2.7.0 Authentication successful");
                } else if (cmd.startsWith("AUTH")) {
                    // Any AUTH mechanism other than LOGIN succeeds here too, including ones not
                    // offered in the EHLO reply, and PLAIN credentials are read and dropped. An
                    // SMTP server answers an unsupported mechanism with an error.
                    if (cmd.trim().equals("AUTH PLAIN")) {
                        reply(out, "334 ");
                        in.readLine();
                    }
                    reply(out, "235 2.7.0 Authentication successful");
                } else if (cmd.startsWith("MAIL FROM:")) {
                    from = address(line);
                    to.clear();
                    reply(out, "250 OK");
                } else if (cmd.startsWith("RCPT TO:")) {
                    to.add(address(line));
                    reply(out, "250 OK");
                } else if (cmd.startsWith("DATA")) {
                    // Commands are accepted in any order in this stub: RCPT and DATA work before
                    // MAIL FROM, and DATA works with no recipients, saving a mail with
                    // X-Envelope-From: null. An SMTP server answers such a sequence with 503.
                    reply(out, "354 End data with <CR><LF>.<CR><LF>");
                    StringBuilder data = new StringBuilder();
                    while ((line = in.readLine()) != null && !line.equals(".")) {
                        data.append(line.startsWith("..") ? line.substring(1) : line).append("\r\n");
                    }
                    StringBuilder mail = new StringBuilder("X-Envelope-From: " + from + "\r\n");
                    for (String r : to) mail.append("X-Envelope-To: ").append(r).append("\r\n");
                    save(outbox, mail.append(data).toString());
                    reply(out, "250 OK queued");
                } else if (cmd.startsWith("RSET")) {
                    from = null;
                    to.clear();
                    reply(out, "250 OK");
                } else if (cmd.startsWith("NOOP")) {
                    reply(out, "250 OK");
                } else if (cmd.startsWith("QUIT")) {
                    reply(out, "221 Bye");
                    return;
                } else {
                    reply(out, "502 Command not implemented");
                }
            }
        } catch (IOException ignored) {
            // the client went away
        }
    }

    private static void reply(PrintWriter out, String text) {
        out.print(text + "\r\n");
        out.flush();
    }

    private static String address(String line) {
        String v = line.substring(line.indexOf(':') + 1).trim();
        int lt = v.indexOf('<'), gt = v.indexOf('>');
        return lt >= 0 && gt > lt ? v.substring(lt + 1, gt) : v.split("\\s")[0];
    }

    /** Writes one mail the server itself sends. */
    static void writeMail(File outbox, String from, String to, String subject, String body) {
        String date = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US).format(new Date());
        save(outbox, "From: " + from + "\r\nTo: " + to + "\r\nSubject: " + subject + "\r\nDate: " + date
                + "\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + body);
    }

    private static void save(File outbox, String text) {
        outbox.mkdirs();
        String name = String.format("%d-%06d.eml", System.currentTimeMillis(), SEQ.incrementAndGet());
        try {
            Files.write(new File(outbox, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Lower-case hex MD5, as the app hashes passwords. */
    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
