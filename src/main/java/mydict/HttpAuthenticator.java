/*
 * Answers proxy authentication requests with the user and password last given to setData, and
 * returns null for requests from any other requestor type.
 */
package mydict;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

//プロキシ認証で、設定されたユーザIDとパスワードを返す
public class HttpAuthenticator extends Authenticator {

	private String user = "";
	private String password = "";

	void setData(String user, String password) {
		this.user = user;
		this.password = password;
	}

	protected PasswordAuthentication getPasswordAuthentication() {
		if (getRequestorType() != RequestorType.PROXY) return null;
		return new PasswordAuthentication(user, password.toCharArray());
	}
}
