package oracle.xdo.delivery.smtp;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * Gives the mail session the user name and password of the request.
 */
public class PasswordAuthenticator extends Authenticator
{
    private final PasswordAuthentication mAuthentication;

    public PasswordAuthenticator(String pUsername, String pPassword)
    {
        mAuthentication = new PasswordAuthentication(pUsername, pPassword);
    }

    protected PasswordAuthentication getPasswordAuthentication()
    {
        return mAuthentication;
    }
}
