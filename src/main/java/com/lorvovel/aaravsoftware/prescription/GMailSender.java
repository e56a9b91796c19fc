/*
 * Builds one authenticated SMTP session at construction and reuses it for every message sent
 * through this sender. Host and port come from the JVM properties mail.smtp.host and
 * mail.smtp.port when they are set, so a test can point it at a local SMTP server; otherwise
 * smtp.gmail.com and 587 apply. sendMail builds a UTF-8 plain-text message and hands it to
 * Transport.send.
 */
package com.lorvovel.aaravsoftware.prescription;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/** Sends plain-text mail over SMTP with login; STARTTLS is used when the server offers it. */
public class GMailSender {

    private final Session session;

    public GMailSender(final String user, final String password) {
        Properties props = new Properties();
        props.setProperty("mail.transport.protocol", "smtp");
        // The properties are read once, here; setting them after a sender exists does not change
        // where that sender connects.
        props.setProperty("mail.smtp.host", System.getProperty("mail.smtp.host", "smtp.gmail.com"));
        props.setProperty("mail.smtp.port", System.getProperty("mail.smtp.port", "587"));
        props.setProperty("mail.smtp.auth", "true");
        props.setProperty("mail.smtp.starttls.enable", "true");
        // The Authenticator is asked for credentials when Transport connects, and returns the
        // constructor's user and password each time.
        session = Session.getInstance(props, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(user, password);
            }
        });
    }

    /**
     * Blocking network call: run it off the main thread. recipients may hold several addresses
     * separated by commas.
     */
    public void sendMail(String subject, String body, String sender, String recipients) throws Exception {
        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(sender));
        // InternetAddress.parse throws AddressException on a malformed list, before any connection
        // is made.
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
        message.setSubject(subject, "UTF-8");
        message.setText(body, "UTF-8");
        // Transport.send opens a connection from the session, logs in, sends and closes, and
        // throws MessagingException if the server refuses.
        Transport.send(message);
    }
}
