/*
 * Handles each intent on the IntentService worker. It reads the mail, runs a short SMTP exchange
 * over a plain socket, then removes the cache row on success or stores the mail on failure. send
 * throws on any unexpected reply, timeout or closed connection, and onHandleIntent turns that into
 * the cache decision. command writes one line and reads the reply through expect, so each step
 * must succeed before the next one is sent.
 */
package com.zentafen.library.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Base64;

import androidx.annotation.Nullable;

import com.zentafen.library.data.EmailHelper;
import com.zentafen.library.entity.EmailInfo;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Mails the "emailInfo" extra by plain SMTP. The server and the addresses are settings
 * ("smtpHost", "smtpPort", "mailFrom", "mailTo"), by default the mail receiver on this machine.
 * A mail that fails is kept in the EmailCache table (LauncherActivity sends the cache again on the
 * next start); a cached mail that goes through is deleted from it.
 */
public class SendEmailService extends IntentService {

    public SendEmailService() {
        super("SendEmailService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        EmailInfo emailInfo = intent != null ? intent.getParcelableExtra("emailInfo") : null;
        if (emailInfo == null) {
            return;
        }
        // A new EmailHelper is made for each intent.
        EmailHelper emailHelper = new EmailHelper();
        try {
            send(emailInfo);
            // Only a mail read from the cache, with an id above 0, has a row to delete.
            if (emailInfo.getId() > 0) {
                emailHelper.deleteEmailCache(emailInfo.getId());
            }
        } catch (Exception e) {
            UIHelper.log("send email failed: " + e.getMessage());
            // A mail read from the cache is still there; only a new one is stored.
            if (emailInfo.getId() <= 0) {
                emailHelper.insertEmailCache(emailInfo);
            }
        }
    }

    private void send(EmailInfo emailInfo) throws IOException {
        // The settings are read again on every send, so a changed setting applies to the next
        // mail.
        String host = Tools.getDataParam("smtpHost", "127.0.0.1");
        // A port setting that is not a number throws NumberFormatException before any connection
        // is made.
        int port = Integer.parseInt(Tools.getDataParam("smtpPort", "2525"));
        String from = Tools.getDataParam("mailFrom", "app@localhost");
        String to = Tools.getDataParam("mailTo", "orders@localhost");
        // try-with-resources closes the socket, and with it its streams, both on success and when
        // an exception is thrown.
        try (Socket socket = new Socket()) {
            // The connect gives up after 20 s. The read timeout below makes a silent server throw
            // SocketTimeoutException, which is an IOException, from readLine.
            socket.connect(new InetSocketAddress(host, port), 20 * 1000);
            socket.setSoTimeout(20 * 1000);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = socket.getOutputStream();
            // The server greets first, so its 220 is read before anything is sent.
            expect(in, 220);
            command(out, in, "EHLO localhost", 250);
            command(out, in, "MAIL FROM:<" + from + ">", 250);
            command(out, in, "RCPT TO:<" + to + ">", 250);
            // The commands run in the order SMTP requires: EHLO, MAIL FROM and RCPT TO each expect
            // 250, then DATA expects 354, which asks for the message.
            command(out, in, "DATA", 354);
            StringBuilder mail = new StringBuilder();
            mail.append("From: ").append(from).append("\r\n");
            mail.append("To: ").append(to).append("\r\n");
            // The subject is sent as a UTF-8 encoded word in Base64, so non-ASCII text passes
            // through the header.
            mail.append("Subject: =?UTF-8?B?").append(base64(emailInfo.getSubject())).append("?=\r\n");
            mail.append("MIME-Version: 1.0\r\n");
            mail.append("Content-Type: text/plain; charset=UTF-8\r\n");
            // The empty line ends the headers; everything after it is the body.
            mail.append("Content-Transfer-Encoding: 8bit\r\n\r\n");
            String content = emailInfo.getContent() == null ? "" : emailInfo.getContent();
            // The -1 limit keeps trailing empty strings, so blank lines at the end survive, and
            // every line ends in CRLF. For example, "a\n" becomes "a\r\n\r\n".
            for (String line : content.split("\r?\n", -1)) {
                // A line starting with a dot gets a second one, so it cannot end the data.
                mail.append(line.startsWith(".") ? "." + line : line).append("\r\n");
            }
            // command adds CRLF, so the data ends with CRLF "." CRLF, and a 250 reply means the
            // server accepted the mail.
            mail.append(".");
            command(out, in, mail.toString(), 250);
            // QUIT expects 221 as the server closes; a different reply still throws, and
            // onHandleIntent then stores the mail.
            command(out, in, "QUIT", 221);
        }
    }

    private static String base64(String text) {
        // NO_WRAP keeps the Base64 on one line, as a header needs; a null subject is sent empty.
        return Base64.encodeToString((text == null ? "" : text).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    private static void command(OutputStream out, BufferedReader in, String line, int expected) throws IOException {
        // The command and its CRLF go out in one write and are flushed before the reply is read.
        out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
        expect(in, expected);
    }

    /**
     * Reads one reply, including the "250-" lines of a multi-line one, and checks its code.
     */
    private static void expect(BufferedReader in, int expected) throws IOException {
        String line;
        do {
            line = in.readLine();
            // End of stream, or a line too short to hold a code, counts as a closed connection.
            if (line == null || line.length() < 3) {
                throw new IOException("SMTP connection closed");
            }
        } while (line.length() > 3 && line.charAt(3) == '-');
        // A reply whose first three characters are not digits throws NumberFormatException rather
        // than IOException; onHandleIntent still catches it.
        if (Integer.parseInt(line.substring(0, 3)) != expected) {
            throw new IOException("SMTP: " + line);
        }
    }
}
