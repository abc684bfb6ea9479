package de.fennenex.helper;

// skeleton (issue 6 owns it): only the member SendMailTask calls
class MailSender {
    void sendMail(String subject, String body, String user, String oauthToken, String recipients) {
    }
}
