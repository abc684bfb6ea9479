/*
 * Builds one plain-text UTF-8 mail and sends it through an SMTP server with STARTTLS, signing in
 * by XOAUTH2 with the user's address and OAuth token.
 */
package de.fennenex.helper;

import android.util.Log;

import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import app.io.ByteDataSource;

/**
 * Sends a mail over SMTP, signed in with the account's OAuth token (XOAUTH2).
 */
class MailSender {

    /** host:port of the SMTP server; the system property lets a run point it elsewhere. */
    static String server() {
        return System.getProperty("fennenex.smtp_server", "smtp.gmail.com:587");
    }

    /**
     * synchronized, so calls on one instance send one after another. recipients is an address list
     * parsed by InternetAddress.parse.
     */
    synchronized void sendMail(String subject, String body, String user, String oauthToken, String recipients) {
        // Splits the default "smtp.gmail.com:587" into host "smtp.gmail.com" and port 587 for
        // connect.
        String[] server = server().split(":");
        Properties props = new Properties();
        props.put("mail.smtp.starttls.enable", "true");
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.auth.mechanisms", "XOAUTH2");
        Session session = Session.getInstance(props);
        try {
            MimeMessage message = new MimeMessage(session);
            message.setFrom(new InternetAddress(user));
            message.setSubject(subject);
            message.setDataHandler(new DataHandler(new ByteDataSource(body, "text/plain; charset=UTF-8")));
            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
            Transport transport = session.getTransport("smtp");
            // With XOAUTH2 the token takes the place of the password.
            transport.connect(server[0], Integer.parseInt(server[1]), user, oauthToken);
            try {
                transport.sendMessage(message, message.getAllRecipients());
            } finally {
                // Closes the connection even when sending throws.
                transport.close();
            }
        } catch (MessagingException | java.io.UnsupportedEncodingException e) {
            // Failures are only logged, so the caller gets no sign that the mail was not sent.
            Log.e("sosmail", "sending the mail failed", e);
        }
    }
}
