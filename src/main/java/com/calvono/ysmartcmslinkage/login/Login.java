/*
 * Makes a random login key by Base64-encoding a random UUID's text form in the platform default
 * charset.
 */
package com.calvono.ysmartcmslinkage.login;

import java.util.UUID;

import org.apache.commons.codec.binary.Base64;

public class Login {
	public static String makeLoginKey () {
		UUID uid = UUID.randomUUID();
        byte[] encoded = Base64.encodeBase64(uid.toString().getBytes());
        return new String(encoded);
	}
}
